/*
 * Tests the analysis tab, which lists the recorded cycles of one chosen year and splits each into
 * period, safe and fertile spans. The helpers save MenstruationTime records and a MenstrualPeriod
 * setting, host the fragment in a bare FragmentActivity, and build list rows straight from the
 * adapter. The tests cover choosing a year in the picker dialog, the export intent to
 * ExcelActivity, the reload after a new record, the empty state, and where the fertile window
 * falls.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lantetia.lijia.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import selritra.pailuanqi.jisuan.bean.ExportPeriod;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.ui.activity.ExcelActivity;
import selritra.pailuanqi.jisuan.view.WheelView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalysisFragmentTest {

    /**
     * setCycle receives the period length and setMenCount the cycle length.
     */
    private static void period(String start, int periodDays, int cycleDays) {
        MenstruationTime t = new MenstruationTime();
        t.setStartTime(start);
        t.setCycle(periodDays);
        t.setMenCount(cycleDays);
        t.save();
    }

    private static FragmentActivity host(AnalysisFragment fragment) {
        MenstrualPeriod settings = new MenstrualPeriod();
        settings.setStartTime("2022-12-04");
        settings.setNum("5");
        settings.setRe("28");
        settings.save();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists when the looper is drained
        // and when the test reads it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Asks the adapter for a new row view, passing null as the view to reuse. The test then reads
     * the text bound to that position without the list having to lay itself out.
     */
    private static View row(AnalysisFragment fragment, int position) {
        ListView list = fragment.getView().findViewById(R.id.lv_analysis);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheChosenYearsCyclesAndExportsThem() {
        // Four back-to-back 28-day cycles, the first in the year before the other three, and one
        // more record starting today.
        for (String start : new String[]{"2022-12-04", "2023-01-01", "2023-01-29", "2023-02-26"}) {
            period(start, 5, 28);
        }
        period(new LocalDate().toString(), 5, 28);
        AnalysisFragment fragment = new AnalysisFragment();
        FragmentActivity activity = host(fragment);
        View root = fragment.getView();
        assertEquals("2023年", ((TextView) root.findViewById(R.id.time_local)).getText().toString());
        ListView list = root.findViewById(R.id.lv_analysis);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1's record is followed by one starting 28 days later, on day 29. Days 1–5 are the
        // period. The fertile window runs 19 to 10 days before the next start, which is days
        // 10–19. The safe spans fill the gaps: days 6–9 and days 20–28.
        View cycle = row(fragment, 1);
        assertEquals("经期 5 天", text(cycle, R.id.tv_re_day));
        assertEquals("周期 28 天", text(cycle, R.id.tv_all_day));
        assertEquals("月经期\n01-29~02-02", text(cycle, R.id.tv_yjq));
        assertEquals("安全期\n02-03~02-06", text(cycle, R.id.tv_aqq_start));
        assertEquals("易孕期\n02-07~02-16", text(cycle, R.id.tv_yyq));
        assertEquals("安全期\n02-17~02-25", text(cycle, R.id.tv_aqq_end));

        // The year picker: scroll the wheel one row down to 2022 and confirm.
        root.findViewById(R.id.ll_check_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = dialog.findViewById(R.id.yuear_wheel);
        // A third of the wheel's height is taken as one row. Lifting the finger lets the wheel
        // settle on that row, and the 500 ms idle lets the settling finish before the choice is
        // confirmed.
        wheel.scrollTo(0, wheel.getHeight() / 3);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dialog.findViewById(R.id.bt_determine).performClick();
        assertEquals("2022年", ((TextView) root.findViewById(R.id.time_local)).getText().toString());
        // The earlier year holds a single record. Its successor starts 28 days later, so the
        // fertile window is again days 10–19.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("易孕期\n12-13~12-22", text(row(fragment, 0), R.id.tv_yyq));

        root.findViewById(R.id.download).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExcelActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<ExportPeriod> rows = intent.getParcelableArrayListExtra("list1");
        // The export carries all five records, whatever year is shown. Entry 1 is the second
        // record, labelled by its year and month.
        assertEquals(5, rows.size());
        assertEquals("2023.01", rows.get(1).date);

        // A new record shows once the tab is told to refresh.
        period("2022-11-06", 5, 28);
        fragment.refreshData();
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Before any period is recorded the tab shows the current year with nothing to list. */
    @Test
    public void showsTheCurrentYearEmptyBeforeAnyPeriod() {
        AnalysisFragment fragment = new AnalysisFragment();
        host(fragment);
        View root = fragment.getView();
        // Only the setting is saved here, with no period records, so the header falls back to the
        // current year.
        assertEquals(new LocalDate().getYear() + "年", text(root, R.id.time_local));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_empty_state).getVisibility());
    }

    /** The fertile window runs 19 to 10 days before the next start, on screen and in the export. */
    @Test
    public void fertileWindowIsAnchoredOnTheNextStart() {
        // Cycles of 21 days with 7-day periods: each next start is day 22. The fertile window is
        // therefore days 3–12, which overlaps the period on days 3–7. The later safe span covers
        // days 13–21.
        period("2023-05-01", 7, 21);
        period("2023-05-22", 7, 21);
        period("2023-06-12", 7, 21);
        LocalDate today = new LocalDate();
        period(today.toString(), 7, 21);
        AnalysisFragment fragment = new AnalysisFragment();
        host(fragment);
        // Of the three rows for that year, row 2 holds the earliest record, so the rows run newest
        // first.
        View cycle = row(fragment, 2);
        assertEquals("易孕期\n05-03~05-12", text(cycle, R.id.tv_yyq));
        // The period (05-01~05-07) runs into the window: no safe span before it.
        assertEquals(View.GONE, cycle.findViewById(R.id.tv_aqq_start).getVisibility());
        assertEquals("安全期\n05-13~05-21", text(cycle, R.id.tv_aqq_end));

        // list1 is a static list that runs oldest first: index 0 is the earliest record and index
        // 3 is today's. Its entries hold the range without the label.
        assertEquals("05-03~05-12", AnalysisFragment.list1.get(0).fertileRange);
        // The last record has no successor: its own cycle length predicts the next start.
        assertEquals(today.plusDays(2).toString("MM-dd") + "~" + today.plusDays(11).toString("MM-dd"), AnalysisFragment.list1.get(3).fertileRange);
    }
}
