/*
 * Drives MainActivity under Robolectric to check the three ad placements: the home banner, the
 * interstitial shown at start, and the exit dialog on back. setUp sets the app key and starts
 * AdSdkManager before any activity opens. It then resets the static code ids and chances, so only
 * the fields a test sets turn a placement on. It also replaces all saved MenstrualPeriod rows with
 * one, so each test opens the main screen with the same data. openMain idles the main looper so
 * posted ad loading and rendering finish before the assertions run.
 */
package selritra.pailuanqi.jisuan.adcommon;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lantetia.lijia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home banner, the start interstitial and the exit dialog on the main screen, with the stand-in ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        AdHelper.appKey = "5000001";
        AdSdkManager.init(RuntimeEnvironment.getApplication());
        // Null code ids and -1 chances leave every placement off unless the test itself switches
        // it on.
        InterstitialAd.codeId = null;
        InterstitialAd.fallbackCodeId = null;
        InterstitialAd.chance = -1;
        InterstitialAd.customClose = false;
        ExitAdManager.exitCodeId = null;
        ExitAdManager.adChancePercent = -1;
        // The exit test depends on this 1000 ms: confirm stays disabled until that much looper
        // time has passed.
        ExitAdManager.delayMillis = 1000;
        // deleteAll first, so exactly one period row exists however many tests ran before.
        LitePal.deleteAll(MenstrualPeriod.class);
        MenstrualPeriod period = new MenstrualPeriod();
        period.setStartTime("2026-12-01");
        period.setKey("3");
        period.setNum("5");
        period.setRe("28");
        period.save();
    }

    private static MainActivity openMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Ad callbacks are posted to the main looper; without idling, the banner or dialog would
        // not be there yet.
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerShownAndDislikeHidesIt() {
        // The banner only loads when the stored banner channel equals the build's channel, as
        // AdConfigTest shows for the mismatched case.
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "tou_banner_channel", "lantetia");
        AdHelper.bannerCodeId = "946000001";

        RelativeLayout ad2 = openMain().findViewById(R.id.ad2);
        assertEquals(View.VISIBLE, ad2.getVisibility());
        // Exactly one child: the rendered banner view added into the ad2 container.
        assertEquals(1, ad2.getChildCount());
        // the banner takes the screen's width
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels,
                ad2.getChildAt(0).getLayoutParams().width);

        // the ad's dislike mark opens the fake dislike dialog, which hides the banner
        ((ViewGroup) ad2.getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertEquals(View.GONE, ad2.getVisibility());
    }

    @Test
    public void interstitialShownAfterRenderAndClosed() {
        InterstitialAd.codeId = "946000002";
        // A chance of 100 makes the start interstitial show on every run.
        InterstitialAd.chance = 100;
        InterstitialAd.customClose = true;

        openMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With customClose true the tip layout stays hidden, and the dialog's own close view is
        // used in the next step.
        assertEquals(View.GONE, dialog.findViewById(R.id.tiplayout).getVisibility());
        assertEquals(1, ((RelativeLayout) dialog.findViewById(R.id.ad2)).getChildCount());

        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitDialogOnBackConfirmAfterDelayThenExits() {
        ExitAdManager.exitCodeId = "946000003";
        // A chance of 100 makes the exit dialog appear on every back press.
        ExitAdManager.adChancePercent = 100;
        MainActivity main = openMain();

        main.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ((RelativeLayout) dialog.findViewById(R.id.ad2)).getChildCount());
        View confirm = dialog.findViewById(R.id.confirm);
        // Confirm starts disabled, because the 1000 ms delay from setUp has not passed yet.
        assertFalse(confirm.isEnabled());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog; the activity keeps running.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        // Advancing the looper by the full 1000 ms delay enables confirm, so the click that
        // follows finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }
}
