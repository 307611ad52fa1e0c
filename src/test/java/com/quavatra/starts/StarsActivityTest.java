/*
 * Exercises StarsActivity end to end. Each test starts a StarFileServer, writes the aries files it
 * needs (the screen opens on aries), builds the activity and waits until a given text is shown.
 * The tests walk the five period tabs, the expand toggle and the sign picker, a failed load and
 * its retry, and pages filled only from today's cached entries in PrefsCache. The shown and find
 * helpers search the window's views for a text view with exactly a given text, and count it only
 * if it is visible.
 */
package com.quavatra.starts;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.prefs.PrefsCache;
import app.stars.StarFetcher;
import app.stars.StarFileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selritra.pailuanqi.jisuan.ui.fragment.star.StarFrameViewTest.waitFor;

/**
 * The full horoscope screen, fed by a loopback server over a folder of star files the tests write.
 */
@RunWith(RobolectricTestRunner.class)
public class StarsActivityTest {
    private StarFileServer server;
    private StarsActivity activity;

    @Before
    public void setUp() throws Exception {
        // PrefsCache keeps its preferences in a static field. Clearing it makes each test read the
        // current application's preferences rather than those of an earlier test.
        PrefsCache.preferences = null;
        server = new StarFileServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pagesShowEachPeriodAndHeaderChangesSign() throws Exception {
        JSONObject today = server.write("aries_today");
        JSONObject tomorrow = server.write("aries_tomorrow");
        JSONObject week = server.write("aries_week");
        JSONObject month = server.write("aries_month");
        JSONObject year = server.write("aries_year");
        activity = Robolectric.buildActivity(StarsActivity.class).setup().get();
        // The page fills after the fetch, so the test waits for a text instead of checking at
        // once.
        waitFor(() -> shown(today.optString("zongheSummary")));
        // The lucky number line reads "幸运数字：9" because the written file's luckyNumber is '9'.
        assertTrue(shown("幸运数字：" + today.getString("luckyNumber")));
        assertTrue(shown(today.getString("loveSummary")));

        TabLayout tabs = activity.findViewById(R.id.starsTabs);
        // Tabs 1 to 4 show tomorrow, week, month and year, each fetched from its own file. Every
        // written text carries its file name, so each wait matches only that period's page.
        tabs.getTabAt(1).select();
        waitFor(() -> shown(tomorrow.optString("wealthSummary")));
        tabs.getTabAt(2).select();
        waitFor(() -> shown(week.optString("loveSummary")));
        assertTrue(shown(week.getString("jobSummary")));
        tabs.getTabAt(3).select();
        waitFor(() -> shown(month.optString("healthSummary")));
        tabs.getTabAt(4).select();
        waitFor(() -> shown(year.optString("zongheSummary")));

        TextView more = activity.findViewById(R.id.tvStarsMore);
        // Tapping the toggle lifts starsPoint's line limit to Integer.MAX_VALUE and relabels the
        // toggle "  收起  ", spaces included.
        more.performClick();
        assertEquals(Integer.MAX_VALUE, ((TextView) activity.findViewById(R.id.starsPoint)).getMaxLines());
        assertEquals("  收起  ", more.getText().toString());

        // The year tab stays selected, so choosing aquarius needs aquarius_year, which is written
        // before the pick.
        String aquarius = server.write("aquarius_year").getString("zongheSummary");
        activity.findViewById(R.id.tvStarsName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), "水瓶座").performClick();
        waitFor(() -> shown(aquarius));
        // The header's date range follows the chosen sign.
        assertEquals("1.20-2.18", text(R.id.tvDate));
    }

    @Test
    public void missingFileShowsLoadAgainAndLoadsOnceWritten() throws Exception {
        activity = Robolectric.buildActivity(StarsActivity.class).setup().get();
        // With no file written, the fetch fails and tvLoading shows the load-again text.
        waitFor(() -> text(R.id.tvLoading).equals(activity.getString(R.string.stars_detail_load_again)));

        String summary = server.write("aries_today").getString("zongheSummary");
        // Tapping tvLoading retries. Once the file exists, the page shows its summary and
        // tvLoading is set to GONE.
        activity.findViewById(R.id.tvLoading).performClick();
        waitFor(() -> shown(summary));
        assertEquals(View.GONE, activity.findViewById(R.id.tvLoading).getVisibility());
    }

    @Test
    public void pagesShowTodaysCachedEntries() throws Exception {
        // Cache keys are today's key, then the sign name, then the period suffix. Setting "date"
        // to today's key makes these entries current. No file is written, so every text must come
        // from the cache.
        String star = StarFetcher.getTodayKey() + "白羊座";
        PrefsCache.putValue(RuntimeEnvironment.getApplication(), "date", StarFetcher.getTodayKey());
        PrefsCache.putValue(RuntimeEnvironment.getApplication(), star + "_today", "{\"all\":\"60\",\"number\":8,\"summary\":\"今日缓存\",\"loveSummary\":\"恋爱缓存\"}");
        PrefsCache.putValue(RuntimeEnvironment.getApplication(), star + "_tomorrow", "{\"summary\":\"明日缓存\"}");
        // The week entry holds "恋爱：本周缓存" but a view shows exactly "本周缓存". Likewise the year's "[
        // 今年缓存 ]" shows as "今年缓存", because the label and the brackets are stripped for display.
        PrefsCache.putValue(RuntimeEnvironment.getApplication(), star + "_week", "{\"love\":\"恋爱：本周缓存\"}");
        PrefsCache.putValue(RuntimeEnvironment.getApplication(), star + "_month", "{\"health\":\"本月缓存\"}");
        PrefsCache.putValue(RuntimeEnvironment.getApplication(), star + "_year", "{\"mima\":\"[ 今年缓存 ]\"}");
        activity = Robolectric.buildActivity(StarsActivity.class).setup().get();
        waitFor(() -> shown("今日缓存"));
        assertTrue(shown("幸运数字：8") && shown("恋爱缓存"));

        TabLayout tabs = activity.findViewById(R.id.starsTabs);
        tabs.getTabAt(1).select();
        waitFor(() -> shown("明日缓存"));
        tabs.getTabAt(2).select();
        waitFor(() -> shown("本周缓存"));
        tabs.getTabAt(3).select();
        waitFor(() -> shown("本月缓存"));
        tabs.getTabAt(4).select();
        waitFor(() -> shown("今年缓存"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a text view on screen, in a page that is shown, shows exactly this text. */
    private boolean shown(String text) {
        TextView view = find(activity.getWindow().getDecorView(), text);
        // isShown also checks every ancestor's visibility, so a match inside a hidden pager page
        // does not count.
        return view != null && view.isShown();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given one, or null
     * when none does. Visibility is not checked here.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
