/*
 * Tests how the launch screen routes and sets up ads. setUp resets the static firstLoadShowAd flag
 * and deletes the setting, so each test chooses its own state. storePeriod saves a setting, which
 * sends the screen to MainActivity instead of NewLoadActivity. The tests check the splash view and
 * the hand-off when the timeout ends. They also check that the VIP preference turns the ad values
 * off.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.lantetia.lijia.R;

import org.litepal.LitePal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import selritra.pailuanqi.jisuan.adcommon.ExitAdManager;
import selritra.pailuanqi.jisuan.adcommon.InterstitialAd;
import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: ad configuration, splash, and the hand-on. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        // A static field keeps its value between tests in the same JVM, so it must be reset before
        // each one.
        StartActivity.firstLoadShowAd = false;
        LitePal.deleteAll(MenstrualPeriod.class);
    }

    private static void storePeriod() {
        MenstrualPeriod period = new MenstrualPeriod();
        // Only a start date is stored; the rest of the setting stays unset.
        period.setStartTime("2026-12-01");
        period.save();
    }

    /**
     * Returns null when nothing has been started, so a test can assert that no hand-off has
     * happened yet.
     */
    private static String next(StartActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashShownThenHandsOnToMain() {
        storePeriod();
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the splash is shown, its container holds one child and nothing has been started.
        // Only moving the clock forward by SPLASH_TIMEOUT triggers the move to MainActivity.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.splash_container)).getChildCount());
        assertNull(next(activity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.SPLASH_TIMEOUT));
        assertEquals(MainActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchSkipsSplashUnlessConfigAsks() {
        // Without a stored setting, the screen goes straight to the setup screen and adds nothing
        // to the splash container.
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        assertEquals(NewLoadActivity.class.getName(), next(activity));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.splash_container)).getChildCount());
    }

    @Test
    public void vipGetsNoAds() {
        // The VIP flag is written before launch, so the screen reads it during setup. It then sets
        // both ad chance values to -1 and clears the banner channel preference.
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "local_key_vip", true);
        storePeriod();
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        assertEquals(MainActivity.class.getName(), next(activity));
        assertEquals(-1, InterstitialAd.chance);
        assertEquals(-1, ExitAdManager.adChancePercent);
        assertEquals("", PrefUtil.getString(activity, "tou_banner_channel"));
    }
}
