/*
 * Checks how AdConfig.parseConfig turns a JSON array of per-version, per-channel entries into ad
 * settings. It writes to static fields on InterstitialAd, ExitAdManager, AdHelper, VipDialog and
 * HomeNewPageFragment, and to preferences read back through PrefUtil. Because those statics
 * outlive a test, setUp puts each chance back to -1 and clears the book URL first. The tests cover
 * entry selection, channel overrides, sparing new users by first-open age, and dropping named ads
 * for a forbidden city taken from the default time zone.
 */
package selritra.pailuanqi.jisuan.adcommon;

import android.content.Context;

import com.lantetia.lijia.pay.VipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.ui.fragment.HomeNewPageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules of the ad configuration (version 1.0 and channel lantetia in this build). */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    private Context context;
    /**
     * Default time zone from before the test, kept so tearDown can restore it after
     * forbiddenCityLosesTheNamedAds changes it.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
        // -1 is the value the assertions read as "no ad configured", so each test starts from it.
        InterstitialAd.chance = -1;
        ExitAdManager.adChancePercent = -1;
        HomeNewPageFragment.home_book_url = null;
    }

    @After
    public void tearDown() {
        // TimeZone.setDefault is JVM-wide, so without this a changed zone would leak into later
        // tests.
        TimeZone.setDefault(zone);
    }

    /**
     * Backdates the first-open time that parseConfig compares with open_offset; 24L forces long
     * arithmetic, so 2 days is 172,800,000 ms.
     */
    private void firstOpenDaysAgo(int days) {
        // commit() writes synchronously, so the value is already stored when parseConfig runs on
        // the next line.
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putLong("first_open_time", System.currentTimeMillis() - days * 24L * 60 * 60 * 1000).commit();
    }

    @Test
    public void firstEntryOfThisVersionDecidesAndOtherChannelsGetNoAds() {
        // The 0.9 entry is skipped for its version; the first 1.0 entry has another channel and
        // wins over the matching 1.0 entry listed after it.
        AdConfig.parseConfig("[{\"version\":\"0.9\",\"channel\":\"lantetia\",\"chaping_chance\":10},"
                + "{\"version\":\"1.0\",\"channel\":\"other\",\"vip_price\":\"30\",\"chaping_chance\":20},"
                + "{\"version\":\"1.0\",\"channel\":\"lantetia\",\"chaping_chance\":30}]", context);
        // The price from the mismatched-channel entry is still applied, while its chaping_chance
        // of 20 is not.
        assertEquals("30", VipDialog.price);
        assertEquals(-1, InterstitialAd.chance);
        assertEquals("", PrefUtil.getString(context, "check_info"));
    }

    @Test
    public void matchingEntrySetsIdsAndChances() {
        // The entry's channel adds a suffix to the build's channel and still matches; tou_channel
        // equals the build's channel while tou_banner_channel does not.
        AdConfig.parseConfig("[{\"version\":\"1.0\",\"channel\":\"lantetia_store\",\"tou_channel\":\"lantetia\","
                + "\"tou_banner_channel\":\"other\",\"toutiao_splash_id\":\"s1\",\"chaping_chance\":30,"
                + "\"exit_chance\":50,\"tou_exit_id\":\"e1\",\"exit_enable_delay\":0}]", context);
        assertEquals("lantetia", PrefUtil.getString(context, "tou_channel"));
        // A banner channel other than the build's is stored as empty rather than as given.
        assertEquals("", PrefUtil.getString(context, "tou_banner_channel"));
        assertEquals("s1", AdHelper.splashCodeId);
        assertEquals(30, InterstitialAd.chance);
        assertEquals(50, ExitAdManager.adChancePercent);
        assertEquals("e1", ExitAdManager.exitCodeId);
        // exit_enable_delay 0 becomes a delay of 0 ms, overriding any earlier value.
        assertEquals(0, ExitAdManager.delayMillis);
    }

    @Test
    public void newUsersAreSparedWithinTheOffsetOnly() {
        // exception_ad lists the ads withheld from new users (interstitial, exit and the book
        // link); open_offset 1 marks users opened within one day as new.
        String config = "[{\"version\":\"1.0\",\"channel\":\"lantetia\",\"chaping_chance\":30,\"exit_chance\":50,"
                + "\"home_book_url\":\"http://book.example/\",\"open_offset\":1,"
                + "\"exception_ad\":\"newUser,chaping,exit,noval,lantetia\"}]";
        // Opened today, 0 days is within the 1-day offset, so the listed ads stay off.
        firstOpenDaysAgo(0);
        AdConfig.parseConfig(config, context);
        assertEquals(-1, InterstitialAd.chance);
        assertEquals(-1, ExitAdManager.adChancePercent);
        assertNull(HomeNewPageFragment.home_book_url);

        // Two days ago is past the 1-day offset, so the same config now applies every chance and
        // the book URL.
        firstOpenDaysAgo(2);
        AdConfig.parseConfig(config, context);
        assertEquals(30, InterstitialAd.chance);
        assertEquals(50, ExitAdManager.adChancePercent);
        assertEquals("http://book.example/", HomeNewPageFragment.home_book_url);
    }

    @Test
    public void forbiddenCityLosesTheNamedAds() {
        // The city is derived from the default zone; Shanghai is in forbid_city, so forbid_ad
        // applies.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        AdConfig.parseConfig("[{\"version\":\"1.0\",\"channel\":\"lantetia\",\"tou_banner_channel\":\"lantetia\","
                + "\"chaping_chance\":30,\"exit_chance\":50,"
                + "\"forbid_city\":\"Beijing,Shanghai\",\"forbid_ad\":\"chaping,banner\"}]", context);
        assertEquals(-1, InterstitialAd.chance);
        // The exit ad is not named in forbid_ad, so its 50 survives while chaping and banner are
        // removed.
        assertEquals(50, ExitAdManager.adChancePercent);
        assertEquals("", PrefUtil.getString(context, "tou_banner_channel"));
    }
}
