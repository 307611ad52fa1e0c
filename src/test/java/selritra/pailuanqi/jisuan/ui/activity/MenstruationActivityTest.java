/*
 * Tests the settings screen, which edits the stored period setting and rewrites the cycle records
 * that depend on it. Before each test, one MenstrualPeriod row and two MenstruationTime records
 * (40 and 10 days back) are stored and the screen is opened. A test clicks a row found by its
 * label text, answers the dialogs through the Wheels helpers, and reads LitePal and the repository
 * back to see what changed. Tests that change a value also check the result code 111 the screen
 * sets. The looper is paused, so helpers drain it after clicks.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantetia.lijia.R;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.utils.PreferenceHelper;
import selritra.pailuanqi.jisuan.view.Wheels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MenstruationActivityTest {

    /**
     * The first stored record starts on this same day, so the setting and the record history
     * agree.
     */
    private final String firstStart = new LocalDate().minusDays(40).toString();
    private MenstruationActivity activity;

    @Before
    public void storeTwoCycles() {
        // The key is stored as "3", the same value NewLoadActivityTest expects the setup screen to
        // save.
        MenstrualPeriod period = new MenstrualPeriod();
        period.setKey("3");
        period.setStartTime(firstStart);
        period.setNum("5");
        period.setRe("30");
        period.save();
        // i = 0 gives a start 40 days back and i = 1 gives one 10 days back, so the records are
        // exactly one 30-day cycle apart. setCycle takes the period length (5) and setMenCount the
        // cycle length (30), as the asserts in these tests read them.
        for (int i = 0; i < 2; i++) {
            MenstruationTime time = new MenstruationTime();
            time.setStartTime(new LocalDate().minusDays(40 - 30 * i).toString());
            time.setCycle(5);
            time.setMenCount(30);
            time.save();
        }
        activity = Robolectric.buildActivity(MenstruationActivity.class).setup().get();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose whole text equals the
     * label. It returns null when none matches, and clickRow then fails with a
     * NullPointerException.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the label's parent view, the row that holds it, rather than the label itself. It then
     * drains the looper so the dialog the click opens is showing.
     */
    private void clickRow(String label) {
        ((View) findText(activity.getWindow().getDecorView(), label).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text of a view inside the window that Wheels.front() returns, the dialog currently
     * on top.
     */
    private static String frontText(int id) {
        return ((TextView) Wheels.front().findViewById(id)).getText().toString();
    }

    @Test
    public void resettingTheStartDateRebuildsEveryCycle() {
        // Changing the start date first shows a warning that earlier records will be cleared and
        // the analysis recounted. tv_yes accepts it, then the year wheel is moved one step back
        // and the date is confirmed.
        clickRow("最近一次月经开始时间");
        assertEquals("之前记录的月经时间都清零，分析也重新统计。", frontText(R.id.tv_message));
        Wheels.click(R.id.tv_yes);
        Wheels.tap(Wheels.wheel(R.id.picker_year), -1);
        Wheels.click(R.id.yes);

        // The new start is exactly one year back. The records are rebuilt from it in steps of the
        // stored 30-day cycle, so the second record starts 30 days later. A year holds at least 12
        // such steps, which gives at least 12 records.
        String start = new LocalDate().minusYears(1).toString();
        MenstrualPeriod period = LitePal.findFirst(MenstrualPeriod.class);
        assertEquals(start, period.getStartTime());
        List<MenstruationTime> times = MenstruationTimeRepository.getInstance().findAll();
        assertEquals(start, times.get(0).getStartTime());
        assertEquals(new LocalDate().minusYears(1).plusDays(30).toString(), times.get(1).getStartTime());
        assertTrue(times.size() >= 12);
        assertEquals(111, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void periodAndCycleLengthGoToTheLastCycleAndTheSetting() {
        // Two confirmations are needed: one for the warning and one for the wheel. A success
        // dialog then appears, and queding_Text closes it.
        clickRow("经期天数");
        Wheels.click(R.id.tv_yes);
        Wheels.click(R.id.yes);                                    // not scrolled: the stored 5 stays
        assertEquals("操作成功", frontText(R.id.tv_title));
        Wheels.click(R.id.queding_Text);
        assertEquals("5", LitePal.findFirst(MenstrualPeriod.class).getNum());

        // The cycle-length row shows the ww5 string resource as its warning before the wheel
        // opens.
        clickRow("周期天数");
        assertEquals(activity.getString(R.string.ww5), frontText(R.id.tv_message));
        Wheels.click(R.id.tv_yes);
        Wheels.tap(Wheels.wheel(R.id.num_wheel), 1);               // 30 -> 31
        Wheels.click(R.id.yes);

        // The new length goes to the setting and to the last record only. The older record keeps
        // its 30 days, because its cycle has already ended.
        assertEquals("31", LitePal.findFirst(MenstrualPeriod.class).getRe());
        List<MenstruationTime> times = MenstruationTimeRepository.getInstance().findAll();
        assertEquals(30, times.get(0).getMenCount());
        assertEquals(31, times.get(1).getMenCount());
        assertEquals("31天", ((TextView) activity.findViewById(R.id.tv_cycle)).getText().toString());
        assertEquals(111, shadowOf(activity).getResultCode());
    }

    @Test
    public void periodLengthPickedBeforeAnySettingIsKeptForTheStartDate() {
        // With no setting row, the screen starts its wheels from defaults. The inline note shows
        // the period-length wheel starting at 7.
        LitePal.deleteAll(MenstrualPeriod.class);
        activity = Robolectric.buildActivity(MenstruationActivity.class).setup().get();
        clickRow("经期天数");
        Wheels.click(R.id.tv_yes);
        Wheels.tap(Wheels.wheel(R.id.num_wheel), 1);               // 7 -> 8
        Wheels.click(R.id.yes);
        Wheels.click(R.id.queding_Text);
        assertEquals("8天", ((TextView) activity.findViewById(R.id.tv_Tday)).getText().toString());

        // Setting the start date creates the setting row. The 8 picked earlier must be saved with
        // it rather than lost.
        clickRow("最近一次月经开始时间");
        Wheels.click(R.id.tv_yes);
        Wheels.click(R.id.yes);
        assertEquals("8", LitePal.findFirst(MenstrualPeriod.class).getNum());
    }

    @Test
    public void adultSwitchDrivesTheDisplaySwitch() {
        // Turning the switchCompat2 switch off also turns the Switch preference off and shows the
        // toast. The two preferences are read with defaults opposite to the expected values, so a
        // missing key would fail the assert.
        activity.findViewById(R.id.switchCompat2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceHelper.getBoolean(activity, "AGE", true));
        assertFalse(PreferenceHelper.getBoolean(activity, "Switch", true));
        assertEquals(View.GONE, activity.findViewById(R.id.e1).getVisibility());
        assertEquals("已为您关闭安全期和易孕期显示", ShadowToast.getTextOfLatestToast());

        // After switchCompat2 is turned back on and switchCompat is clicked, AGE is true and
        // Switch is false, and textSwitch shows the off label.
        activity.findViewById(R.id.switchCompat2).performClick();
        activity.findViewById(R.id.switchCompat).performClick();
        assertTrue(PreferenceHelper.getBoolean(activity, "AGE", false));
        assertFalse(PreferenceHelper.getBoolean(activity, "Switch", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e1).getVisibility());
        assertEquals("已关闭", ((TextView) activity.findViewById(R.id.textSwitch)).getText().toString());
        assertEquals(111, shadowOf(activity).getResultCode());
    }

    @Test
    public void linksOpenTheirPages() {
        // Each started intent is fed to the page it targets, so the test checks that the extras it
        // carries are enough for that page. The agreement page must show the matching title, and
        // the WebView must load the intent's "url" extra.
        clickRow("用户协议");
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(NoticeInfoActivity.class, agreement).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        clickRow("隐私政策");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertEquals(privacy.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        clickRow("经期知识");
        assertEquals(KnowledgeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clicking the hp view is expected to end in the toast below.
        activity.findViewById(R.id.hp).performClick();
        assertEquals("无法打开应用市场", ShadowToast.getTextOfLatestToast());
    }
}
