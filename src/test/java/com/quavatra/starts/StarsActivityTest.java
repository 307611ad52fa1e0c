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
import org.robolectric.shadows.ShadowAlertDialog;

import app.prefs.PrefsCache;
import app.stars.StarServerHarness;

import static org.junit.Assert.assertEquals;
import static selritra.pailuanqi.jisuan.ui.fragment.star.StarFrameViewTest.waitFor;

/**
 * The full horoscope screen, fed by the stand-in star server running in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StarsActivityTest {
    private StarServerHarness server;
    private StarsActivity activity;

    @Before
    public void freshProcess() {
        PrefsCache.preferences = null;
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("stars.url");
    }

    @Test
    public void pagesShowEachPeriodAndHeaderChangesSign() throws Exception {
        server = new StarServerHarness(StarServerHarness.freePort());
        StarServerHarness.pointAppAt(server.port);
        activity = Robolectric.buildActivity(StarsActivity.class).setup().get();
        JSONObject today = new JSONObject(server.file("aries_today"));
        waitFor(() -> text(R.id.tvTodayContent).equals(today.optString("zongheSummary")));
        assertEquals("幸运数字：" + today.getString("luckyNumber"), text(R.id.tvLuckyNumber));
        assertEquals(today.getString("loveSummary"), text(R.id.tvTodayLove));

        TabLayout tabs = activity.findViewById(R.id.starsTabs);
        tabs.getTabAt(2).select();
        JSONObject week = new JSONObject(server.file("aries_week"));
        waitFor(() -> text(R.id.tvWeekLove).equals(week.optString("loveSummary").replace("恋爱：", "")));
        tabs.getTabAt(3).select();
        String month = new JSONObject(server.file("aries_month")).getString("healthSummary");
        waitFor(() -> text(R.id.tvMonthHealthy).equals(month));
        tabs.getTabAt(4).select();
        String year = new JSONObject(server.file("aries_year")).getString("zongheSummary");
        waitFor(() -> text(R.id.tvYearAll).equals(year));

        TextView more = activity.findViewById(R.id.tvStarsMore);
        more.performClick();
        assertEquals(Integer.MAX_VALUE, ((TextView) activity.findViewById(R.id.starsPoint)).getMaxLines());
        assertEquals("  收起  ", more.getText().toString());

        activity.findViewById(R.id.tvStarsName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        clickText(dialog.getWindow().getDecorView(), "水瓶座");
        String aquarius = new JSONObject(server.file("aquarius_year")).getString("zongheSummary");
        waitFor(() -> text(R.id.tvYearAll).equals(aquarius));
        assertEquals("1.20-2.18", text(R.id.tvDate));
    }

    @Test
    public void failedLoadCanBeLoadedAgain() throws Exception {
        int port = StarServerHarness.freePort();
        StarServerHarness.pointAppAt(port);
        activity = Robolectric.buildActivity(StarsActivity.class).setup().get();
        waitFor(() -> text(R.id.tvLoading).equals(activity.getString(R.string.stars_detail_load_again)));

        server = new StarServerHarness(port);
        activity.findViewById(R.id.tvLoading).performClick();
        String summary = new JSONObject(server.file("aries_today")).getString("zongheSummary");
        waitFor(() -> text(R.id.tvTodayContent).equals(summary));
        assertEquals(View.GONE, activity.findViewById(R.id.tvLoading).getVisibility());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean clickText(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}

