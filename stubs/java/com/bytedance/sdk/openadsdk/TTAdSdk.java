// Stand-in for the Pangle (bytedance) ad SDK, which no registry serves: only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {

    private static TTAdManager manager;

    public interface InitCallback {
        void success();

        void fail(int errcode, String errmsg);
    }

    /** Ready for an app id; an empty one is refused. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (TextUtils.isEmpty(config.getAppId())) {
            callback.fail(4000, "empty app id");
            return;
        }
        callback.success();
    }

    public static TTAdManager getAdManager() {
        if (manager == null) {
            manager = StandInAdNative::new;
        }
        return manager;
    }
}
