/*
 * Checks StarFrameView's texts, star level and saved sign as the fortune is fetched from
 * StarFileServer, taken from a cached preference entry, or replaced by the fallback when no file
 * exists. Each test builds a fresh card as the content of a plain Activity and waits with waitFor
 * until the fetched result is on screen. Sign changes go through the chooser dialog in pickLeo and
 * are checked in PrefsCache. The server is stopped after every test.
 */
package selritra.pailuanqi.jisuan.ui.fragment.star;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantetia.lijia.R;
import com.quavatra.starts.StarsActivity;
import com.quavatra.starts.activity.ChooseStarView;
import com.quavatra.zl_stars.view.ZlStarLevelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import app.prefs.PrefsCache;
import app.stars.StarFetcher;
import app.stars.StarFileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home card, fed by a loopback server over a folder of star files the tests write.
 */
@RunWith(RobolectricTestRunner.class)
public class StarFrameViewTest {
    private StarFileServer server;
    private Activity activity;
    private StarFrameView card;
    /**
     * The JSON written for the Aries file, which tests compare the card's texts against.
     */
    private JSONObject aries;

    @Before
    public void setUp() throws Exception {
        // Clears the static preferences field so values held from an earlier test are not reused.
        PrefsCache.preferences = null;
        server = new StarFileServer();
        // Written before the card is built, so the first fetch for the default sign finds a file.
        aries = server.write("aries_today");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        card = new StarFrameView(activity, null);
        activity.setContentView(card);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void cardShowsTodaysFetchedFortuneAndOpensTheFullScreen() throws Exception {
        waitFor(() -> text(R.id.tvFrameDes).equals(aries.optString("zongheSummary")));
        assertEquals("白羊座", text(R.id.tvStarFrame));
        assertEquals("幸运数字：" + aries.getString("luckyNumber"), text(R.id.tvFrameNum));
        assertEquals("幸运颜色：" + aries.getString("luckyColor"), text(R.id.tvFrameColor));
        assertEquals("速配星座：" + aries.getString("luckyStar"), text(R.id.tvMatchStar));
        // The level is compared to the file's zongheStar within 0.001.
        assertEquals(aries.getInt("zongheStar"), ((ZlStarLevelView) card.findViewById(R.id.rbFrameFortune)).getLevel(), 0.001);

        card.findViewById(R.id.layoutStarFrame).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StarsActivity.class.getName(), started.getComponent().getClassName());
        // Opening from the card passes "0" as more_item_type.
        assertEquals("0", started.getStringExtra("more_item_type"));
    }

    @Test
    public void changingTheSignKeepsItAndShowsItsFortuneOrTheFallbackWithoutAFile() throws Exception {
        waitFor(() -> text(R.id.tvFrameDes).equals(aries.optString("zongheSummary")));
        // With no Leo file written yet, the card falls back to entry 4 of stars_point and a lucky
        // number of 7.
        pickLeo();
        String leoPoint = activity.getResources().getStringArray(R.array.stars_point)[4];
        waitFor(() -> text(R.id.tvFrameDes).equals(leoPoint));
        assertEquals("幸运数字：7", text(R.id.tvFrameNum));

        String leo = server.write("leo_today").getString("zongheSummary");
        // Picking Leo again once its file exists fetches it, and the choice is saved as both the
        // name and index "4".
        pickLeo();
        waitFor(() -> text(R.id.tvFrameDes).equals(leo));
        assertEquals("狮子座", PrefsCache.getValue(activity, "select_stars"));
        assertEquals("4", PrefsCache.getValue(activity, "select_stars_index"));
        // A new card shows the saved sign right after construction, without any wait.
        StarFrameView again = new StarFrameView(activity, null);
        assertEquals("狮子座", ((TextView) again.findViewById(R.id.tvStarFrame)).getText().toString());
    }

    @Test
    public void cachedFortuneWithoutScoresShowsWithLevelZero() throws Exception {
        waitFor(() -> text(R.id.tvFrameDes).equals(aries.optString("zongheSummary")));
        // The cache key is today's key, the sign name and "_today"; this entry has a summary and a
        // number but no scores.
        PrefsCache.putValue(activity, StarFetcher.getTodayKey() + "狮子座_today", "{\"all\":\"\",\"summary\":\"狮子缓存\",\"number\":6}");
        pickLeo();
        // Checked without waitFor, so the cached entry must be shown at once on the pick; with no
        // score the level stays at 0.
        assertEquals("狮子缓存", text(R.id.tvFrameDes));
        assertEquals("幸运数字：6", text(R.id.tvFrameNum));
        assertEquals(0, ((ZlStarLevelView) card.findViewById(R.id.rbFrameFortune)).getLevel(), 0.001);
    }

    private void pickLeo() {
        card.findViewById(R.id.tvChangeStars).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Child 4 of the chooser is Leo, matching index 4 in stars_point and the saved index.
        findChooser(dialog.getWindow().getDecorView()).getChildAt(4).performClick();
        assertFalse(dialog.isShowing());
    }

    private String text(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static ViewGroup findChooser(View view) {
        // Depth-first search of the dialog's views; a null result would make pickLeo fail on
        // getChildAt.
        if (view instanceof ChooseStarView) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = findChooser(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the fetch's result is shown (20 s at most). */
    public static void waitFor(BooleanSupplier shown) throws InterruptedException {
        // Idles before each check so posted results land, sleeps 20 ms between tries and fails
        // through assertTrue once 20 s have passed.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shown.getAsBoolean()) {
                return;
            }
            assertTrue("not shown in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
