/*
 * Tests the first-run screen, which collects the last start date, period length and cycle length,
 * saves them, and moves on to MainActivity. The wheels are driven through the Wheels helpers. The
 * test checks the saved setting, the cycle records generated from it, and the refusal toast for
 * each missing value. A last test checks the static getDateStr helper across a daylight-saving
 * change.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.lantetia.lijia.R;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.view.Wheels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewLoadActivityTest {

    @Test
    public void startStoresTheSettingAndOneCyclePerCycleLengthUpToToday() {
        NewLoadActivity activity = Robolectric.buildActivity(NewLoadActivity.class).setup().get();
        // The inline notes show the period wheel starting at 7 and the cycle wheel at 28, so -2
        // and +2 steps give 5 and 30.
        activity.findViewById(R.id.rl_date).performClick();
        Wheels.tap(Wheels.wheel(R.id.picker_year), -1);           // last year, same month and day
        Wheels.click(R.id.yes);
        activity.findViewById(R.id.rl_number).performClick();
        Wheels.tap(Wheels.wheel(R.id.num_wheel), -2);             // 7 -> 5
        Wheels.click(R.id.yes);
        activity.findViewById(R.id.rl_cycle).performClick();
        Wheels.tap(Wheels.wheel(R.id.num_wheel), 2);              // 28 -> 30
        Wheels.click(R.id.yes);
        String date = ((TextView) activity.findViewById(R.id.tv_date)).getText().toString();
        assertEquals(new LocalDate().minusYears(1).toString("yyyy-MM-dd"), date);
        assertEquals("5天", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());

        activity.findViewById(R.id.tv_start_app).performClick();

        // All three picks go to the single setting row as strings, together with the key "3".
        MenstrualPeriod period = LitePal.findFirst(MenstrualPeriod.class);
        assertEquals("3", period.getKey());
        assertEquals(date, period.getStartTime());
        assertEquals("5", period.getNum());
        assertEquals("30", period.getRe());
        List<MenstruationTime> times = MenstruationTimeRepository.getInstance().findAll();
        // Integer division counts the full 30-day steps between the start and today, and +1 adds
        // the start record itself. For a 365-day gap that is 365 / 30 + 1 = 13 records, at offsets
        // 0, 30, … 360 days.
        int days = Days.daysBetween(LocalDate.parse(date), new LocalDate()).getDays();
        assertEquals(days / 30 + 1, times.size());
        for (int i = 0; i < times.size(); i++) {
            assertEquals(LocalDate.parse(date).plusDays(30 * i).toString(), times.get(i).getStartTime());
            assertEquals(5, times.get(i).getCycle());
            assertEquals(30, times.get(i).getMenCount());
        }
        // The last generated start may be today but never later, so no record is made for a future
        // cycle.
        assertTrue(!LocalDate.parse(times.get(times.size() - 1).getStartTime()).isAfter(new LocalDate()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startRefusesUntilEachValueIsChosen() {
        NewLoadActivity activity = Robolectric.buildActivity(NewLoadActivity.class).setup().get();
        activity.findViewById(R.id.tv_start_app).performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_date).performClick();
        Wheels.click(R.id.yes);
        activity.findViewById(R.id.tv_start_app).performClick();
        assertEquals("请选择经期天数", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_number).performClick();
        Wheels.click(R.id.yes);
        activity.findViewById(R.id.tv_start_app).performClick();
        assertEquals("请选择周期天数", ShadowToast.getTextOfLatestToast());

        // After three refusals nothing has been saved and no screen has been started.
        assertNull(LitePal.findFirst(MenstrualPeriod.class));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addedDaysKeepTheDateAcrossTheAutumnClockChange() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals("2023-10-30", NewLoadActivity.getDateStr("2023-10-01", 29));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
