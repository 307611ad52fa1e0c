/*
 * Exercises CaclActivity, which takes a longest cycle, a shortest cycle and a start date, each
 * picked from a wheel dialog. On start it checks them and opens RewardActivity with the window's
 * first and last dates in the extras s1 and s2. choose accepts a wheel's default value, and turn
 * moves it first. From the defaults, 35, 28 and today, the window is 10 to 24 days ahead. The last
 * test checks the static getDateStr across a daylight-saving change.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.view.Wheels;

@RunWith(RobolectricTestRunner.class)
public class CaclActivityTest {

    /**
     * Opens the row's dialog and confirms without turning, so the wheel's default (35, 28 or
     * today) is taken; idling lets the posted result land.
     */
    private static void choose(CaclActivity activity, int row) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the row's wheel, turns it by rows (two a tap) and presses button. */
    private static void turn(CaclActivity activity, int row, int rows, int button) {
        activity.findViewById(row).performClick();
        // The tap count is the absolute row count halved, so an odd count loses one row: 3 gives
        // one tap of 2.
        for (int i = 0; i < Math.abs(rows) / 2; i++) {
            Wheels.tap(Wheels.wheel(R.id.num_wheel), Integer.signum(rows) * 2);
        }
        Wheels.click(button);
    }

    /** Presses start; the window is 10 to 24 days from today, as for 35 and 28. */
    private static void assertDefaultWindow(CaclActivity activity) {
        activity.findViewById(R.id.start).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(new LocalDate().plusDays(10).toString("yyyy-MM-dd"), next.getStringExtra("s1"));
        assertEquals(new LocalDate().plusDays(24).toString("yyyy-MM-dd"), next.getStringExtra("s2"));
    }

    @Test
    public void checksThenShowsTheFertileWindow() {
        CaclActivity activity = Robolectric.buildActivity(CaclActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        // The longest cycle is checked first, so start with nothing chosen reports that one.
        assertEquals("请选择最长周期", ShadowToast.getTextOfLatestToast());
        choose(activity, R.id.ss2);
        // Picking the shortest cycle before the longest is refused with its own message.
        assertEquals("请先填写最长周期天数！", ShadowToast.getTextOfLatestToast());

        choose(activity, R.id.ss1);   // 35
        choose(activity, R.id.ss2);   // 28
        activity.findViewById(R.id.start).performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        choose(activity, R.id.ss3);   // today
        activity.findViewById(R.id.start).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        LocalDate today = new LocalDate();
        assertEquals(today.plusDays(10).toString("yyyy-MM-dd"), next.getStringExtra("s1"));
        assertEquals(today.plusDays(24).toString("yyyy-MM-dd"), next.getStringExtra("s2"));
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, next).setup().get();
        // RewardActivity shows the same first date, but in the yyyy年MM月dd日 format.
        assertEquals(today.plusDays(10).toString("yyyy年MM月dd日"), ((TextView) reward.findViewById(R.id.t1)).getText().toString());
    }

    @Test
    public void cancelledOrRefusedChoicesKeepTheConfirmedCycles() {
        CaclActivity activity = Robolectric.buildActivity(CaclActivity.class).setup().get();
        choose(activity, R.id.ss1);   // 35
        choose(activity, R.id.ss2);   // 28
        choose(activity, R.id.ss3);   // today
        // A cancelled wheel leaves the confirmed 35 in place, so the window stays 10 to 24.
        turn(activity, R.id.ss1, 2, R.id.cancel);    // 37, cancelled
        assertDefaultWindow(activity);
        // A shortest cycle of 36 exceeds the longest, 35, and is refused, keeping 28.
        turn(activity, R.id.ss2, 8, R.id.yes);       // 36, above the maximum
        assertDefaultWindow(activity);
        // A longest cycle of 27 falls below the shortest, 28, so it is refused with a toast and 35
        // stays.
        turn(activity, R.id.ss1, -10, R.id.yes);     // 27, below the minimum
        assertEquals("最长周期天数不得小于最短周期天数，请重新选择！", ShadowToast.getTextOfLatestToast());
        assertDefaultWindow(activity);
    }

    @Test
    public void addedDaysKeepTheDateAcrossTheAutumnClockChange() {
        TimeZone zone = TimeZone.getDefault();
        // Berlin leaves summer time on 2023-10-29, so that day has 25 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Adding 29 × 24 h from 2023-10-01 00:00 would reach 2023-10-29 23:00; the expected
            // 10-30 needs calendar-day arithmetic.
            assertEquals("2023-10-30", CaclActivity.getDateStr("2023-10-01", 29));
        } finally {
            // Restored in finally, so a failed assertion cannot leave the JVM in the Berlin zone.
            TimeZone.setDefault(zone);
        }
    }
}
