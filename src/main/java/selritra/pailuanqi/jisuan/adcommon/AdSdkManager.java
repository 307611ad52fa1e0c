/*
 * Keeps one process-wide record of whether the ad SDK has been started. init builds a fixed
 * configuration from AdHelper.appKey and starts the SDK, and getAdManager hands out the SDK's
 * manager only after that, so init must be called first or getAdManager throws.
 */
package selritra.pailuanqi.jisuan.adcommon;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 可以用一个单例来保存TTAdManager实例，在需要初始化sdk的时候调用
 */
public class AdSdkManager {

    private static boolean sdkInitialized;

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(AdHelper.appKey)
                .useTextureView(true)
                .appName("个性签名网名分组")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build();
    }

    private static void initSdk(Context context) {
        if (!sdkInitialized) {
            TTAdSdk.init(context, buildConfig(context), new TTAdSdk.InitCallback(){
                public void success() {

                }
                public void fail(int errcode, String errmsg) {

                }
            });
            // Set as soon as init has been called, whatever the success or fail callback later
            // reports, and never reset, so any later init call does nothing.
            sdkInitialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        if (!sdkInitialized)
            throw new RuntimeException("TTAdSdk is not init, please check.");
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
            initSdk(context);
    }

    public static boolean isInitialized() {
        return sdkInitialized;
    }
}
