/*
 * Loads a banner express ad through the bytedance SDK and places its rendered view in a
 * RelativeLayout. showBanner goes ahead only when AdConfig has stored a tou_banner_channel.
 * loadBanner then requests ads with AdHelper.bannerCodeId and keeps the first result. The render
 * listener attached by bindAd adds the view once rendering succeeds. A dislike dialog attached to
 * the ad removes and hides the banner as soon as the dialog opens.
 */
package selritra.pailuanqi.jisuan.adcommon;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.base.App;

public class BannerAdHelper {

    private static BannerAdHelper instance = null;

    /**
     * Holds the last loaded ad; each successful load replaces it.
     */
    private TTNativeExpressAd ad;

    public static BannerAdHelper getInstance() {
        if (instance == null) {
            instance = new BannerAdHelper();
        }
        return instance;
    }


    public void showBanner(RelativeLayout container, int retryCount) {
        // With no stored channel nothing is loaded and the container stays as it is.
        String channel = PrefUtil.getString(App.getInstance(), "tou_banner_channel");
        if (!TextUtils.isEmpty(channel)) {
            loadBanner(container, retryCount);
        }

    }

    public void loadBanner(RelativeLayout container, int retryCount) {

        if (container == null) {
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) container.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The screen width in dp is passed as the express width. When the display reports 0, 500 is used.
        float widthDp = dm.widthPixels / dm.density;
        // Example: 1080 px at density 3.0 gives 360 dp as the express width, with a fixed 50 dp
        // height.
        if (widthDp == 0) {
            widthDp = 500f;
        }

        // If the SDK is not initialised, the method returns without touching the container.
        if (!AdSdkManager.isInitialized()) {
            return;
        }

        TTAdNative mTTAdNative = AdSdkManager.getAdManager().createAdNative(container.getContext());

        int w = 640;
        int h = 320;
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AdHelper.bannerCodeId)
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(widthDp, 50f)
                .setImageAcceptedSize(w, h)
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On error the container is emptied, so any banner it showed before disappears.
                container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }

                //只取第一条广告
                BannerAdHelper.this.ad = ads.get(0);
                // The listener is attached before render() so that onRenderSuccess is caught.
                renderAd(BannerAdHelper.this.ad,container);

                BannerAdHelper.this.ad.render();


                ExitAppDialog.DislikeDialog dislikeDialog = new ExitAppDialog.DislikeDialog(container.getContext());



                BannerAdHelper.this.ad.setDislikeDialog(dislikeDialog);


                // The dialog closes itself at once, and the banner is removed and set to GONE, so
                // opening dislike simply takes the ad away.
                dislikeDialog.setOnShowListener(dialogInterface -> {
                    dislikeDialog.dismiss();
                    container.removeAllViews();
                    container.setVisibility(View.GONE);
                });

            }
        });

    }


    public interface BannerCallback {
        void onResult(String platform, Object message, int code);
    }

    private void renderAd(TTNativeExpressAd data, RelativeLayout container) {
        this.bindAd(data,container);
    }

    private void bindAd(TTNativeExpressAd ad,RelativeLayout container) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            //广告展示后的回调
            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Replaces the container's contents and sets it VISIBLE again, which undoes a GONE
                // left by an earlier dislike.
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(view);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }
        });
        ad.getInteractionType();
    }


}
