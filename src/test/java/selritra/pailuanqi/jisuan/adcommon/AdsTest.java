package selritra.pailuanqi.jisuan.adcommon;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.lantetia.lijia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home banner, the start interstitial and the exit dialog, with the stand-in ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Activity activity;

    @Before
    public void setUp() {
        AdHelper.appKey = "5000001";
        AdSdkManager.init(Robolectric.setupActivity(Activity.class).getApplicationContext());
        InterstitialAd.codeId = null;
        InterstitialAd.fallbackCodeId = null;
        InterstitialAd.chance = -1;
        InterstitialAd.customClose = false;
        ExitAdManager.exitCodeId = null;
        ExitAdManager.adChancePercent = -1;
        ExitAdManager.delayMillis = 1000;
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerShownAndDislikeHidesIt() {
        PrefUtil.putString(activity, "tou_banner_channel", "lantetia");
        AdHelper.bannerCodeId = "946000001";
        RelativeLayout ad2 = new RelativeLayout(activity);
        activity.setContentView(ad2);

        BannerAdHelper.getInstance().showBanner(ad2, 50);
        idle();
        assertEquals(View.VISIBLE, ad2.getVisibility());
        assertEquals(1, ad2.getChildCount());

        // the ad's dislike mark opens the fake dislike dialog, which hides the banner
        ((android.view.ViewGroup) ad2.getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertEquals(View.GONE, ad2.getVisibility());
    }

    @Test
    public void interstitialShownAfterRenderAndClosed() {
        InterstitialAd.codeId = "946000002";
        InterstitialAd.chance = 100;
        InterstitialAd.customClose = true;

        InterstitialAd.showInterstitial(activity, (tag, data, code) -> { });
        assertNull(ShadowDialog.getLatestDialog());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.tiplayout).getVisibility());
        assertEquals(1, ((RelativeLayout) dialog.findViewById(R.id.ad2)).getChildCount());

        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitDialogShownConfirmAfterDelayThenExits() {
        ExitAdManager.exitCodeId = "946000003";
        ExitAdManager.adChancePercent = 100;
        boolean[] exited = {false};

        ExitAdManager.handleBackPress(activity, () -> exited[0] = true);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ((RelativeLayout) dialog.findViewById(R.id.ad2)).getChildCount());
        View confirm = dialog.findViewById(R.id.confirm);
        assertFalse(confirm.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(confirm.isEnabled());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(exited[0]);

        ExitAdManager.handleBackPress(activity, () -> exited[0] = true);
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        second.findViewById(R.id.confirm).performClick();
        assertFalse(second.isShowing());
        assertTrue(exited[0]);
    }

    @Test
    public void withoutExitAdBackTwiceExits() {
        ExitAdManager.exitCodeId = "946000003";
        boolean[] exited = {false};

        ExitAdManager.handleBackPress(activity, () -> exited[0] = true);
        idle();
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(exited[0]);
        ExitAdManager.handleBackPress(activity, () -> exited[0] = true);
        assertTrue(exited[0]);
    }
}
