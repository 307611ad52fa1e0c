/*
 * Loads a splash ad through the bytedance open ad SDK into a caller's container and reports the
 * outcome through one AdCallback. show stores the container, callback and context on the shared
 * instance and resets the callback state. It calls loadSplashAd only when the tou_channel
 * preference written by AdConfig is non-empty. The SDK listeners read the container and callback
 * back through the static accessors, and each report first checks that the state is not TIMEOUT. A
 * caller who sets TIMEOUT through setCallbackState therefore silences late results.
 */
package selritra.pailuanqi.jisuan.adcommon;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.Random;

import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.base.App;

public class AdHelper {

    //是否开启广告
    public static boolean enabled = true;
    /**
     * Read when loadSplashAd runs, so a value set by AdConfig after show has no effect on that
     * load.
     */
    public static String splashCodeId;
    public static String bannerCodeId;
    public static String appKey;


    private AdCallback callback;
    private Context context;
    private ViewGroup container;
    /**
     * Lazily created single instance. Every show call shares its fields, so a second show replaces
     * the callback and container that pending listeners will use.
     */
    private static AdHelper instance = null;
    private CallbackEnum callbackState = CallbackEnum.NONE;

    public enum CallbackEnum {
        TIMEOUT, SHOW, CLICK, ERROR, CLOSE, NONE
    }

    public interface AdCallback {
        void onResult(String platform, Object message, int code);
    }

    /**
     * These accessors read the fields at call time, not at the time the listener was created.
     */
    public static CallbackEnum getCallbackState(AdHelper helper) {
        return helper.callbackState;
    }

    public static CallbackEnum setCallbackState(AdHelper helper, CallbackEnum state) {
        helper.callbackState = state;
        return state;
    }

    public static AdCallback getCallback(AdHelper helper) {
        return helper.callback;
    }

    public static ViewGroup getContainer(AdHelper helper) {
        return helper.container;
    }

    public static AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    /**
     * Returns true whenever enabled is set. Otherwise ra is 0..99 and passes when ra <= chace, so
     * a chace of 9 lets 10 of 100 values through.
     */
    private boolean shouldShowAd(int chace) {
        if (enabled) {
            return true;
        }

        int ra = new Random().nextInt(100);
        return ra <= chace;
    }

    public void show(ViewGroup container, AdCallback callback) {

        // Reset here so a TIMEOUT left over from an earlier show does not suppress this show's
        // results.
        this.callbackState = CallbackEnum.NONE;

        this.callback = callback;
        this.container = container;
        this.context = container.getContext();


        String channel = PrefUtil.getStringOrDefault(App.getInstance(), "tou_channel", "");

        if(!TextUtils.isEmpty(channel)){
            loadSplashAd(0);
        }else if(callback!=null){
            // -1024 is the code for every result in this class, so only the platform and message
            // strings tell the results apart.
            callback.onResult("noAd","noAd", -1024);
        }


    }

    private void loadSplashAd(int retryCount) {

        // Reports at once when no splash id is set or the SDK is not ready, without making a
        // request.
        if (TextUtils.isEmpty(splashCodeId) || !AdSdkManager.isInitialized()) {
            callback.onResult("touSplash", "no spalsh id", -1024);
            return;
        }

        TTAdNative mTTAdNative = AdSdkManager.getAdManager().createAdNative(context);

        // The requested image size is in pixels.
        int w = 1080;
        int h = 1536;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(splashCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(w, h)
                .build();

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @MainThread
            @Override
            public void onError(int code, String message) {
                if (getCallbackState(AdHelper.this) != CallbackEnum.TIMEOUT) {
                    if (getCallback(AdHelper.this) != null) {
                        setCallbackState(AdHelper.this, CallbackEnum.ERROR);
                        getCallback(AdHelper.this).onResult("touSplash", "onNoAD code = " + code, -1024);
                    }
                }
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {

                // A null ad produces no callback, so the caller hears nothing for this load.
                if (ad == null) {
                    return;
                }
                View view = ad.getSplashView();
                // Clearing the container first means only one splash view is ever inside it.
                getContainer(AdHelper.this).removeAllViews();
                getContainer(AdHelper.this).addView(view);

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (getCallbackState(AdHelper.this) != CallbackEnum.TIMEOUT) {
                            if (getCallback(AdHelper.this) != null) {
                                setCallbackState(AdHelper.this, CallbackEnum.CLICK);
                                getCallback(AdHelper.this).onResult("touSplash", "click", -1024);
                            }
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Stores the show time as a millisecond string under last_ad_time. The
                        // state becomes SHOW without a callback.
                        PrefUtil.putString(App.getInstance(), "last_ad_time", "" + System.currentTimeMillis());
                        setCallbackState(AdHelper.this, CallbackEnum.SHOW);
                    }

                    @Override
                    public void onAdSkip() {
                        if (getCallbackState(AdHelper.this) != CallbackEnum.TIMEOUT) {
                            if (getCallback(AdHelper.this) != null) {
                                setCallbackState(AdHelper.this, CallbackEnum.CLOSE);
                                getCallback(AdHelper.this).onResult("touSplash", "closed", -1024);
                            }
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        // The countdown ending is reported exactly like a skip, with the message
                        // "closed".
                        onAdSkip();
                    }
                });

            }

            @MainThread
            @Override
            public void onTimeout() {
                if (getCallbackState(AdHelper.this) != CallbackEnum.TIMEOUT) {
                    if (getCallback(AdHelper.this) != null) {
                        // A timeout is recorded as ERROR, not TIMEOUT, so later listener calls for
                        // this load still get through.
                        setCallbackState(AdHelper.this, CallbackEnum.ERROR);

                        getCallback(AdHelper.this).onResult("touSplash", "onNoAD", -1024);
                    }
                }
            }
        }, 2000);
    }
}
