/*
 * Decides whether to show an interstitial ad, using the codeId, fallbackCodeId and chance that
 * AdConfig.parseConfig sets. showInterstitial checks the id and the chance, then draws a random
 * number against the chance. If the draw passes, it either loads a full-screen video ad with
 * fallbackCodeId or passes codeId to ExitAppDialog.showExitDialog.
 */
package selritra.pailuanqi.jisuan.adcommon;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.Random;

public class InterstitialAd {
    public static String codeId;
    public static String fallbackCodeId; // 第二个代码id
    /**
     * A percentage threshold compared with a draw of 0..99; -1 turns the ad off.
     */
    public static int chance = -1; // 默认-1
    public static boolean customClose = false;


    public static void showInterstitial(Activity activity, AdHelper.AdCallback callback) {

        // callback is called directly on these two early exits, so callers pass a non-null one.
        if(TextUtils.isEmpty(codeId)) {
            callback.onResult("no Code Id","没有设置插屏id", -1024);
            return;
        }

        // chance == -1 不弹广告
        if (chance == -1) {
            callback.onResult("关闭插屏广告", "chaping_chance == -1", -1024);
            return;
        }

        // 按照概率显示广告

        int ra = new Random().nextInt(100);

        // Example: chance 30 lets draws 0 through 30 pass, 31 of 100, and a chance of 99 or more
        // always passes. A failed draw returns without calling the callback.
        if (ra > chance) {
            return;
        }


        //chance >= 100 百分百显示广告

        if(!TextUtils.isEmpty(fallbackCodeId)){
            // Passes adType 0, so errors from this load never reach the callback.
            loadVideoAd(activity, fallbackCodeId, 0, callback);
        }else {
            ExitAppDialog.showExitDialog(activity,codeId);
        }


    }


    private static void loadVideoAd(Activity activity, String codeId, int adType, AdHelper.AdCallback callback) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(450, 300)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        //请求广告
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only adType 1 forwards load errors to the callback.
                if (adType == 1) {
                    callback.onResult("toutiao_chaping", message, code);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {


            }

            @Override
            public void onFullScreenVideoCached() {

            }


            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {


                if (ttFullScreenVideoAd != null) {

                    ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {

                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                    // Shown from the cached callback, so the video plays once its download
                    // finishes, with GAME_GIFT_BONUS as the scene and no extra scene string.
                    ttFullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                }

            }
        });
    }
}
