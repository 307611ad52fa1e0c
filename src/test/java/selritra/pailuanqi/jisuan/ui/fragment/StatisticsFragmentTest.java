/*
 * Hosts StatisticsFragment in a bare FragmentActivity and checks its per-day list, the day tap,
 * the export intent and the refresh after new records. Tests seed LitePal rows first.
 * openMarch2023 then waits for the first load, turns the year and month wheels back to March 2023
 * and waits for its 31 rows. Results arrive from a background load, so each check after an action
 * goes through await, which sleeps and idles the main looper until the list matches. Rows are
 * newest first, and day() and the export indexes both rely on that order.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lantetia.lijia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import selritra.pailuanqi.jisuan.bean.ExportDay;
import selritra.pailuanqi.jisuan.bean.Flow;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.bean.Mood;
import selritra.pailuanqi.jisuan.ui.activity.EditSettingActivity;
import selritra.pailuanqi.jisuan.ui.activity.ExcelActivity;
import selritra.pailuanqi.jisuan.view.NumberPickerView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    private FragmentActivity activity;
    private StatisticsFragment fragment;

    /** Settings of 5 and 28 days, periods from 2023-02-05 and 2023-03-05; March 2023 on show. */
    private void openMarch2023(String firstSetting) throws Exception {
        // The settings row carries the first-setting day passed in; eachDayShowsItsPhase passes a
        // later one than the other tests to limit how far back phases appear.
        MenstrualPeriod settings = new MenstrualPeriod();
        settings.setStartTime(firstSetting);
        settings.setNum("5");
        settings.setRe("28");
        settings.save();
        for (String start : new String[]{"2023-02-05", "2023-03-05"}) {
            MenstruationTime t = new MenstruationTime();
            t.setStartTime(start);
            t.setCycle(5);
            t.setMenCount(28);
            t.save();
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new StatisticsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Before a month is picked the list shows the current month up to today, so its size
        // equals today's day of month.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        await(() -> list().getAdapter().getCount() == today);

        fragment.getView().findViewById(R.id.ll_check_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        // Each row dragged is one year earlier, so the distance is the current year minus 2023.
        drag(dialog.findViewById(R.id.dialog_nian), now.get(Calendar.YEAR) - 2023);
        // Calendar.MONTH is zero-based, so March is 2; when the current month is June (5) the
        // wheel moves 3 rows back.
        drag(dialog.findViewById(R.id.dialog_yue), now.get(Calendar.MONTH) - 2);
        dialog.findViewById(R.id.dialog_btn_enter).performClick();
        // A count of 31 marks that March, not the month shown before, has loaded.
        await(() -> list().getAdapter().getCount() == 31);
    }

    /** Drags a wheel down by rows (earlier values). */
    private static void drag(NumberPickerView picker, int rows) {
        // One wheel row is taken as 40 dp in pixels; at density 1.5 that is 60 px, so 3 rows move
        // the finger from y 100 to 280.
        float row = 40 * picker.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and x, giving a straight vertical drag; zero rows
        // produces no movement.
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + rows * row, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + rows * row, 0));
    }

    /** Lets the background load run until its result reaches the list. */
    private void await(BooleanSupplier loaded) throws Exception {
        // Up to 400 polls 50 ms apart, about 20 s; on timeout it returns quietly and the next
        // assertion reports the failure.
        for (int i = 0; i < 400 && !loaded.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling lets a result posted to the main thread reach the adapter.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Saves a mood on 7 March 2023 and refreshes the tab until the day shows it. */
    private void refreshAfterAMoodOnThe7th() throws Exception {
        Mood mood = new Mood();
        mood.setTime("2023-03-07");
        mood.setIndex("2");
        mood.save();
        fragment.refreshData();
        // Waits on the 7th's tip rather than the row count, since the count stays 31 across a
        // refresh.
        await(() -> text(day(7), R.id.tv_content_tip).equals("开心"));
    }

    private ListView list() {
        return fragment.getView().findViewById(R.id.lv_aiai_list);
    }

    /** Row of day d of March (the list is newest first). */
    private View day(int d) {
        // Only valid with March's 31 rows: day 31 is position 0 and day 6 is 31 - 6 = 25; getView
        // builds a fresh row on each call.
        return list().getAdapter().getView(31 - d, null, list());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheChosenMonthOpensADayAndExportsIt() throws Exception {
        // A flow record with index "3" on the 6th, expected to show as that day's content tip.
        Flow flow = new Flow();
        flow.setTime("2023-03-06");
        flow.setIndex("3");
        flow.save();
        openMarch2023("2023-02-05");
        assertEquals("2023年03月", ((TextView) fragment.getView().findViewById(R.id.time_local)).getText().toString());
        assertEquals(31, list().getAdapter().getCount());
        View row = day(6);
        assertEquals("06日", text(row, R.id.tv_start_tip));
        assertEquals("月经期", text(row, R.id.tv_end_tip));
        assertEquals("量多", text(row, R.id.tv_content_tip));

        // Position 25 matches day(6); the edit screen receives that day as a pickTime string.
        list().performItemClick(row, 31 - 6, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditSettingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("2023-03-06", edit.getStringExtra("pickTime"));

        fragment.getView().findViewById(R.id.download).performClick();
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExcelActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("2023年03月", export.getStringExtra("date"));
        // The export holds one ExportDay per listed day in the same newest-first order, with
        // dotted dates, so index 25 is the 6th here too.
        ArrayList<ExportDay> days = export.getParcelableArrayListExtra("list2");
        assertEquals(31, days.size());
        assertEquals("2023.03.06", days.get(31 - 6).date);
        assertEquals("月经期", days.get(31 - 6).phase);

        // A record added elsewhere shows once the tab is told to refresh.
        refreshAfterAMoodOnThe7th();
        assertEquals("开心", text(day(7), R.id.tv_content_tip));
    }

    /** A pick dismissed without confirming leaves the shown month, list and export as they were. */
    @Test
    public void dismissedPickKeepsTheShownMonth() throws Exception {
        openMarch2023("2023-02-05");
        fragment.getView().findViewById(R.id.ll_check_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.dialog_yue), 1);
        // cancel rather than the enter button leaves the dragged month unconfirmed; the idle runs
        // the dismissal.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // Even after a refresh the list still holds March's 31 rows, not the dragged month's.
        refreshAfterAMoodOnThe7th();
        assertEquals(31, list().getAdapter().getCount());
        fragment.getView().findViewById(R.id.download).performClick();
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals("2023年03月", export.getStringExtra("date"));
        // Index 30 is the 1st, the last row in newest-first order.
        assertEquals("2023.03.01", export.<ExportDay>getParcelableArrayListExtra("list2").get(30).date);
    }

    /** Before any setting is saved the days are listed with no phase, on screen and in the export. */
    @Test
    public void listsDaysWithoutPhasesBeforeAnySetting() throws Exception {
        // No settings or cycle rows are saved here, unlike openMarch2023.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new StatisticsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        await(() -> list().getAdapter().getCount() == today);
        // Position 0 is today; its phase tip is expected empty.
        assertEquals("", text(list().getAdapter().getView(0, null, list()), R.id.tv_end_tip));
        fragment.getView().findViewById(R.id.download).performClick();
        ArrayList<ExportDay> days = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra("list2");
        assertEquals(today, days.size());
        assertEquals("", days.get(0).phase);
    }

    /** Next start 04-02: period 03-05~03-09, fertile 03-14~03-23 with ovulation on 03-19, else safe. */
    @Test
    public void eachDayShowsItsPhase() throws Exception {
        // With the first setting on the 28th, day 5 lies 23 days before it, right at the re - num
        // limit, and still shows its phase, while day 3 lies 25 days before and shows none.
        openMarch2023("2023-03-28");
        assertEquals("月经期", text(day(5), R.id.tv_end_tip));
        assertEquals("月经期", text(day(9), R.id.tv_end_tip));
        assertEquals("安全期", text(day(10), R.id.tv_end_tip));
        assertEquals("易孕期", text(day(14), R.id.tv_end_tip));
        // The 19th is 14 days before the next start; fertile days run from 5 days before it to 4
        // after, the 14th to the 23rd.
        assertEquals("排卵日", text(day(19), R.id.tv_end_tip));
        assertEquals("易孕期", text(day(23), R.id.tv_end_tip));
        assertEquals("安全期", text(day(24), R.id.tv_end_tip));
        // More than re - num (23) days before the first setting: no phase shown.
        assertEquals("", text(day(3), R.id.tv_end_tip));
    }
}
