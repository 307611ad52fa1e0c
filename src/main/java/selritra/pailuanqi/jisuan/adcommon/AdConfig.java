/*
 * Applies a remote JSON ad configuration to shared state. That state is the preference keys read
 * by AdHelper.show and BannerAdHelper.showBanner, plus public static fields on AdHelper,
 * InterstitialAd, ExitAdManager, VipDialog, StartActivity, MainActivity, the home page fragments
 * and CityAdBlock. parseConfig picks the entry for the running app version and sets the VIP fields
 * from it. It sets the ad fields only when that entry's channel matches the running channel.
 * clearConfig undoes part of the ad setup for VIP users, so it only has effect when it runs after
 * parseConfig. Both methods only write; readers pick the values up the next time they run.
 */
package selritra.pailuanqi.jisuan.adcommon;

import android.content.Context;

import com.lantetia.lijia.net.data.UserManager;
import com.lantetia.lijia.pay.VipDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;
import region.CityAdBlock;
import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.base.App;
import selritra.pailuanqi.jisuan.ui.activity.MainActivity;
import selritra.pailuanqi.jisuan.ui.activity.StartActivity;
import selritra.pailuanqi.jisuan.ui.fragment.HomeNewPageFragment;
import selritra.pailuanqi.jisuan.ui.fragment.HomePageFragment;

public class AdConfig {


    /**
     * Returns at once for non-VIP users. For VIP users the three channel keys become empty, so
     * AdHelper.show reports noAd and showBanner loads nothing, and InterstitialAd.chance of -1
     * makes showInterstitial report and return. The toutiao id preference keys and
     * InterstitialAd.codeId keep their values.
     */
    public static void clearConfig(Context mainActivity) {
        boolean vip = UserManager.isVip();

        if (!vip) {
            return;
        }
        PrefUtil.putString(mainActivity, "check_info", "");
        PrefUtil.putString(mainActivity, "tou_channel", "");
        PrefUtil.putString(mainActivity, "tou_banner_channel", "");
        AdHelper.splashCodeId = null;
        AdHelper.bannerCodeId = null;
        AdHelper.appKey = null;
        HomePageFragment.home_book_url = null;
        HomeNewPageFragment.home_book_url = null;
        InterstitialAd.chance = -1;
        ExitAdManager.adChancePercent = -1;

    }

    /**
     * The config is a JSON array of objects, each needing "version" and "channel". Only the first
     * entry whose version equals AppUtils.versionName is applied, then the loop stops. Any
     * exception ends parsing and keeps whatever was already set.
     */
    public static void parseConfig(String config, Context mainActivity) {
        try {
            JSONArray jsonArray = new JSONArray(config);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString throws when either key is missing. That ends the whole parse, so such
                // an entry also blocks every entry after it.
                String version = jsonObject.getString("version");
                String channel = jsonObject.getString("channel");


                // The vip_price and vip_type values below apply whenever the version matches, even
                // if the channel check that follows fails.
                if (AppUtils.versionName.equals(version)) {
                    if (jsonObject.has("vip_price")) {
                        String vip_price = jsonObject.getString("vip_price");
                        VipDialog.price = vip_price;
                    }
                    if (jsonObject.has("vip_type")) {
                        String vip_type = jsonObject.getString("vip_type");
                        VipDialog.adMode = vip_type;
                    }

                    // Ad settings apply only when the channel contains AppUtils.channelName as a
                    // substring.
                    if (channel.contains(AppUtils.channelName)) {
                        // The full channel string from the config is stored, not
                        // AppUtils.channelName.
                        PrefUtil.putString(mainActivity, "check_info", channel);

                        if (jsonObject.has("tou_channel")) {   // 穿山甲展示开屏广告
                            String touChannel = jsonObject.getString("tou_channel");
                            // Stored only if this value also contains channelName. Otherwise the
                            // earlier stored value stays.
                            if (touChannel.contains(AppUtils.channelName)) {
                                PrefUtil.putString(mainActivity, "tou_channel", jsonObject.getString("tou_channel"));
                            }
                        }

                        if (jsonObject.has("tou_banner_channel")) {  // banner
                            String touChannel = jsonObject.getString("tou_banner_channel");
                            if (touChannel.contains(AppUtils.channelName)) {
                                PrefUtil.putString(mainActivity, "tou_banner_channel", jsonObject.getString("tou_banner_channel"));
                            }
                        }

                        if (jsonObject.has("toutiao_splash_id")) {
                            PrefUtil.putString(mainActivity, "toutiao_splash_id", jsonObject.getString("toutiao_splash_id"));
                            AdHelper.splashCodeId = jsonObject.getString("toutiao_splash_id");
                        }

                        if (jsonObject.has("toutiao_banner_id")) {
                            PrefUtil.putString(mainActivity, "toutiao_banner_id", jsonObject.getString("toutiao_banner_id"));
                            AdHelper.bannerCodeId = jsonObject.getString("toutiao_banner_id");
                        }

                        if (jsonObject.has("toutiao_app_key")) {
                            PrefUtil.putString(mainActivity, "toutiao_app_key", jsonObject.getString("toutiao_app_key"));
                            AdHelper.appKey = jsonObject.getString("toutiao_app_key");
                        }

                        if (jsonObject.has("first_load_ad")) {
                            // Only the exact text "true" sets the flag. Any other value leaves it
                            // as it was, so this never resets it to false.
                            if (jsonObject.getString("first_load_ad").equals("true")) {
                                StartActivity.firstLoadShowAd = true;
                            }
                        }

                        if (jsonObject.has("home_book_url")) {
                            HomePageFragment.home_book_url = jsonObject.getString("home_book_url");
                            HomeNewPageFragment.home_book_url = jsonObject.getString("home_book_url");
                        }

                        if (jsonObject.has("chaping_chance")) {
                            // getInt throws on a non-numeric value, which stops parsing and leaves
                            // every later key in this entry unapplied.
                            InterstitialAd.chance = jsonObject.getInt("chaping_chance");
                        }

                        if (jsonObject.has("chaping_toutiao_id")) {
                            InterstitialAd.codeId = jsonObject.getString("chaping_toutiao_id");
                        }

                        if (jsonObject.has("chaping_toutiao_new_id")) {
                            InterstitialAd.fallbackCodeId = jsonObject.getString("chaping_toutiao_new_id");
                        }
                        if (jsonObject.has("chaping_custom_close")) {
                            String customClose = jsonObject.getString("chaping_custom_close");
                            // Only "true" turns customClose on; nothing here turns it off.
                            if (!customClose.isEmpty() && customClose.equals("true")) {
                                InterstitialAd.customClose = true;
                            }
                        }


                        if (jsonObject.has("chaping_delay")) {
                            MainActivity.chapingDelay = jsonObject.getString("chaping_delay");
                        }


                        if (jsonObject.has("exit_chance")) {
                            ExitAdManager.adChancePercent = jsonObject.getInt("exit_chance");
                        }

                        if (jsonObject.has("tou_exit_id")) {
                            ExitAdManager.exitCodeId = jsonObject.getString("tou_exit_id");
                        }

                        if (jsonObject.has("exit_enable_delay")) {
                            ExitAdManager.delayMillis = jsonObject.getInt("exit_enable_delay");
                        }

                        // open_offset counts days. It is held in a long so the millisecond product
                        // below is computed in long arithmetic. Without the key it stays 0.
                        long open_delay = 0;
                        if (jsonObject.has("open_offset")) {
                            open_delay = jsonObject.getInt("open_offset");
                        }


                        if (jsonObject.has("exception_ad")) {
                            String exception_ad = jsonObject.getString("exception_ad");

                            boolean newUser = exception_ad.contains("newUser");
                            if (newUser) {
                                long differentMillis = System.currentTimeMillis() - App.getFirstOpenTime();
                                // Example: open_offset 3 gives 3 × 86,400,000 = 259,200,000 ms. A
                                // first open two days ago (172,800,000 ms) still counts as new,
                                // while one four days ago does not. With an offset of 0, a user
                                // counts as new only when no time has passed.
                                newUser = !(differentMillis > open_delay * 24 * 60 * 60 * 1000);
                            }


                            // Also needs channelName in exception_ad. These run after the chances
                            // above were read, so they override them.
                            if (newUser && exception_ad.contains(AppUtils.channelName)) {

                                if (exception_ad.contains("chaping")) {
                                    InterstitialAd.chance = -1;
                                }

                                if (exception_ad.contains("exit")) {
                                    ExitAdManager.adChancePercent = -1;
                                }


                                if (exception_ad.contains("noval")) {
                                    HomePageFragment.home_book_url = null;
                                    HomeNewPageFragment.home_book_url = null;
                                }
                            }
                        }

                        if (jsonObject.has("forbid_city")) {
                            String forbid_city = jsonObject.getString("forbid_city");
                            // forbid_ad is read with getString, so an entry with forbid_city but
                            // no forbid_ad throws here and CityAdBlock keeps its previous values.
                            String forbid_ad = jsonObject.getString("forbid_ad");

                            CityAdBlock.forbidCity = forbid_city;
                            CityAdBlock.forbidAd = forbid_ad;


                            // Runs only after both CityAdBlock fields are assigned, so the rules
                            // see the pair from the same entry.
                            CityAdBlock.applyRules();
                        }

                    }
                    // Reached on any version match, whether or not the channel matched, so later
                    // entries with the same version are never read.
                    break;
                }

            }
        } catch (Exception e) {
            // The error is only printed. Every value assigned before the failing key remains in
            // effect.
            e.printStackTrace();
        }
    }

}
