package region;

import android.text.TextUtils;

import java.util.TimeZone;

import selritra.pailuanqi.jisuan.adcommon.AdHelper;
import selritra.pailuanqi.jisuan.adcommon.ExitAdManager;
import selritra.pailuanqi.jisuan.adcommon.InterstitialAd;
import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.base.App;
import selritra.pailuanqi.jisuan.ui.fragment.HomeNewPageFragment;
import selritra.pailuanqi.jisuan.ui.fragment.HomePageFragment;

/**
 * Turns ads off in the cities the config forbids. forbidCity lists cities, forbidAd the ad kinds, in
 * the words exception_ad uses (chaping, exit, noval) plus splash and banner.
 */
public class CityAdBlock {

    public static String forbidCity;
    public static String forbidAd;

    /** The device's city: the city part of its time zone, e.g. "Shanghai" for Asia/Shanghai. */
    static String deviceCity() {
        String zone = TimeZone.getDefault().getID();
        return zone.substring(zone.lastIndexOf('/') + 1);
    }

    public static void applyRules() {
        String city = deviceCity();
        if (TextUtils.isEmpty(forbidCity) || TextUtils.isEmpty(forbidAd) || !forbidCity.contains(city)) {
            return;
        }
        if (forbidAd.contains("splash")) {
            PrefUtil.putString(App.getInstance(), "tou_channel", "");
        }
        if (forbidAd.contains("banner")) {
            PrefUtil.putString(App.getInstance(), "tou_banner_channel", "");
        }
        if (forbidAd.contains("chaping")) {
            InterstitialAd.chance = -1;
        }
        if (forbidAd.contains("exit")) {
            ExitAdManager.adChancePercent = -1;
        }
        if (forbidAd.contains("noval")) {
            HomePageFragment.home_book_url = null;
            HomeNewPageFragment.home_book_url = null;
        }
    }
}
