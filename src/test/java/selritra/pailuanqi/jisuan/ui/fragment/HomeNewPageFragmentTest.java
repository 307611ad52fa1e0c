/*
 * Tests the home tab's day panel, the marks that start or end a period, the cycle-length picker,
 * and closing the last-cycle banner. Before each test, all settings, cycle records and Flow rows
 * are cleared. The helpers then store a setting and records as offsets from today, host the
 * fragment, and answer dialogs through Wheels.click. The tests read the records back through the
 * repository to see how each mark rewrote start dates, period lengths (getCycle) and cycle lengths
 * (getMenCount).
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lantetia.lijia.R;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import selritra.pailuanqi.jisuan.bean.Flow;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.ui.activity.EditSettingActivity;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.utils.PreferenceHelper;
import selritra.pailuanqi.jisuan.view.NumberPickerView;
import selritra.pailuanqi.jisuan.view.Wheels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: day panel, start/end marks, cycle length, last-cycle banner. Today is selected on opening. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewPageFragmentTest {

    /**
     * Today, fixed when the class loads. Every date in these tests is an offset from it.
     */
    private static final LocalDate T = new LocalDate();
    /**
     * The toast that endMarkRefusals expects for both of its refused marks.
     */
    private static final String REFUSE_END = "月经期不得低于2天以及大于15天";
    private HomeNewPageFragment fragment;
    private FragmentActivity activity;

    @Before
    public void clear() {
        LitePal.deleteAll(MenstrualPeriod.class);
        LitePal.deleteAll(MenstruationTime.class);
        LitePal.deleteAll(Flow.class);
    }

    private static void settings(LocalDate start, int num, int re) {
        MenstrualPeriod p = new MenstrualPeriod();
        p.setStartTime(start.toString());
        p.setNum("" + num);
        p.setRe("" + re);
        p.save();
    }

    /**
     * menCount is the cycle length and days is the period length, matching the argument order
     * reload uses.
     */
    private static void cycle(LocalDate start, int menCount, int days) {
        MenstruationTime t = new MenstruationTime();
        t.setStartTime(start.toString());
        t.setMenCount(menCount);
        t.setCycle(days);
        t.save();
    }

    private static List<MenstruationTime> rows() {
        return MenstruationTimeRepository.getInstance().findAll();
    }

    private void open() {
        fragment = new HomeNewPageFragment();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Replaces the stored cycles and lets the tab reload them, today still selected. */
    private void reload(LocalDate... starts) {
        LitePal.deleteAll(MenstruationTime.class);
        for (int i = 0; i < starts.length; i++) {
            cycle(starts[i], 30, 5);
        }
        fragment.refreshData();
    }

    /**
     * Clicks a mark on the tab and answers the dialog it opens with the given button.
     */
    private void mark(int markId, int answerId) {
        fragment.getView().findViewById(markId).performClick();
        Wheels.click(answerId);
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void selectingADayFillsThePanelAndTheEditedRecordShowsOnReturn() {
        // The 1st of this month, or the 2nd when today is the 1st, so the picked day is never
        // today.
        LocalDate day = T.withDayOfMonth(T.getDayOfMonth() == 1 ? 2 : 1);
        settings(day, 5, 30);
        cycle(day, 30, 5);
        open();
        // Joda numbers Monday 1 to Sunday 7, and % 7 turns Sunday into 0. So the grid starts its
        // weeks on Sunday, with that many blank cells first. For example, if the month's 1st is a
        // Wednesday, there are 3 blanks and the 1st sits at position 3.
        int blanks = day.getDayOfWeek() % 7;
        ((android.widget.GridView) fragment.getView().findViewById(R.id.mgridview))
                .performItemClick(null, blanks + day.getDayOfMonth() - 1, 0);
        assertEquals("第1天", text(R.id.tv_state1));
        assertEquals("月经期: 不宜同房", text(R.id.tv_state3));
        assertEquals(day.toString("yyyy年MM月"), text(R.id.time_local));
        assertEquals("去添加", text(R.id.tv_go_fix));

        fragment.getView().findViewById(R.id.tv_go_fix).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditSettingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(day.toString(), edit.getStringExtra("pickTime"));
        // Stands in for the flow the edit screen saves for that day. Handing back
        // RESULT_REFRESH_CODE then makes the tab reload its panel, which shows the saved flow and
        // the changed button label.
        Flow flow = new Flow();
        flow.setTime(day.toString());
        flow.setIndex("2");
        flow.save();
        shadowOf(activity).receiveResult(edit, EditSettingActivity.RESULT_REFRESH_CODE, null);
        assertEquals("正常", text(R.id.tv_content_tip));
        assertEquals("去修改", text(R.id.tv_go_fix));
    }

    @Test
    public void markStartThenNotCome() {
        settings(T.minusDays(50), 5, 30);
        cycle(T.minusDays(50), 30, 5); // the tab appends the next one at T-20
        open();
        // Marking a start today closes the record from 20 days back at 20 days and adds a new
        // record starting today.
        mark(R.id.image_ystart, R.id.tv_yes);
        List<MenstruationTime> rows = rows();
        assertEquals(3, rows.size());
        assertEquals(20, rows.get(1).getMenCount());
        assertEquals(T.toString(), rows.get(2).getStartTime());

        // The same mark on the same day asks whether the period did not come after all. Answering
        // yes moves the start to tomorrow, and the previous cycle grows to 21 days.
        mark(R.id.image_ystart, R.id.tv_yes); // "did it not come today?"
        rows = rows();
        assertEquals(21, rows.get(1).getMenCount());
        assertEquals(T.plusDays(1).toString(), rows.get(2).getStartTime());
    }

    @Test
    public void startMarkRules() {
        settings(T.minusDays(40), 5, 30);
        open();
        // Ten days after the last start (under 18): the user picks which start was real.
        reload(T.minusDays(40), T.minusDays(10));
        // The prompt offers both starts. tv_no drops the one from 10 days back and moves the last
        // start to today, which stretches the first cycle to 40 days.
        mark(R.id.image_ystart, R.id.tv_yes);
        Wheels.click(R.id.tv_no); // the earlier one: the last start moves to today
        List<MenstruationTime> rows = rows();
        assertEquals(2, rows.size());
        assertEquals(40, rows.get(0).getMenCount());
        assertEquals(T.toString(), rows.get(1).getStartTime());

        // Still inside the last period: its start moves to today.
        reload(T.minusDays(40), T.minusDays(3));
        mark(R.id.image_ystart, R.id.tv_yes);
        rows = rows();
        assertEquals(33, rows.get(0).getMenCount());
        assertEquals(T.toString(), rows.get(1).getStartTime());

        // "Did not come" would make the previous cycle 100 days.
        LitePal.deleteAll(MenstruationTime.class);
        cycle(T.minusDays(99), 99, 5);
        cycle(T, 30, 5);
        fragment.refreshData();
        // The record from 99 days back plus a start moved to tomorrow would span 100 days. The
        // move is refused with the toast, and the start stays today.
        mark(R.id.image_ystart, R.id.tv_yes);
        assertEquals("周期暂不能设置超过100天您否记错了", ShadowToast.getTextOfLatestToast());
        assertEquals(T.toString(), rows().get(1).getStartTime());
    }

    @Test
    public void markEndThenNotEnd() {
        settings(T.minusDays(3), 5, 30);
        cycle(T.minusDays(3), 30, 5);
        open();
        // The period began 3 days back, so ending it today counts both ends and gives 4 days.
        // Marking again answers that it has not ended, which extends it through tomorrow to 5
        // days.
        mark(R.id.image_ystop, R.id.tv_yes);
        assertEquals(4, rows().get(0).getCycle());
        mark(R.id.image_ystop, R.id.tv_yes); // "has it not ended today?"
        assertEquals(5, rows().get(0).getCycle());
    }

    @Test
    public void endMarkRefusals() {
        settings(T.minusDays(16), 5, 30);
        cycle(T.minusDays(16), 30, 5);
        open();
        // A start 16 days back makes a period ending today 17 days long, which is refused; the
        // stored 5 stays.
        mark(R.id.image_ystop, R.id.tv_yes); // a 17-day period
        assertEquals(REFUSE_END, ShadowToast.getTextOfLatestToast());
        assertEquals(5, rows().get(0).getCycle());

        LitePal.deleteAll(MenstruationTime.class);
        cycle(T.minusDays(16), 30, 17); // today is its last day: "not ended" would make 18
        fragment.refreshData();
        // Clears the first toast, so the next assert can only pass on a new refusal.
        ShadowToast.reset();
        mark(R.id.image_ystop, R.id.tv_yes);
        assertEquals(REFUSE_END, ShadowToast.getTextOfLatestToast());
        assertEquals(17, rows().get(0).getCycle());
    }

    @Test
    public void cycleLengthSetFromHome() {
        settings(T.minusDays(3), 5, 30);
        cycle(T.minusDays(3), 30, 5);
        open();
        fragment.getView().findViewById(R.id.modify).performClick();
        // The wheel opens on the stored 30, and confirming it unchanged writes 30 back to the
        // setting and the record.
        Wheels.click(R.id.yes); // the value shown, the wheel left alone
        assertEquals("30", LitePal.findFirst(MenstrualPeriod.class).getRe());
        assertEquals(30, rows().get(0).getMenCount());

        fragment.getView().findViewById(R.id.modify).performClick();
        NumberPickerView wheel = Wheels.wheel(R.id.num_wheel);
        Wheels.tap(wheel, 1);
        // The wheel is left to settle after the tap, before the value is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        Wheels.click(R.id.yes);
        // The new length goes to both the setting and the current record.
        assertEquals("31", LitePal.findFirst(MenstrualPeriod.class).getRe());
        assertEquals(31, rows().get(0).getMenCount());
    }

    @Test
    public void lastCycleBannerCloses() {
        // An ended cycle of this year, shorter than the setting (needs a day of this year behind today).
        int back = Math.min(25, T.getDayOfYear() - 1);
        org.junit.Assume.assumeTrue("on 1 January no cycle of this year has ended yet", back > 0);
        settings(T.minusDays(back), 5, 30);
        // The record's cycle is `back` days long, which is shorter than the 30-day setting. For
        // back = 25 the banner reports it as 5 days early.
        cycle(T.minusDays(back), back, 5);
        open();
        View banner = fragment.getView().findViewById(R.id.cl_home_ad_4);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(text(R.id.tv_top_last_cycle_info).endsWith("比设置提前了" + (30 - back) + "天"));
        fragment.getView().findViewById(R.id.iv_top_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Closing the banner stores the start date of the reported record. After a reload the
        // banner stays hidden, because that same record is still the latest one ended.
        assertEquals(T.minusDays(back).toString(), PreferenceHelper.getString(activity, PreferenceHelper.keyTopTipDate));
        fragment.refreshData();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
