/*
 * Stand-in for the Umeng social sign-in SDK (not served): WeChat/QQ sign-in. It answers with the
 * identity that the system properties umeng.signin.uid, umeng.signin.name and umeng.signin.iconurl
 * name, and cancels when umeng.signin.uid is not set.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(media);
            String uid = System.getProperty("umeng.signin.uid", "");
            if (uid.isEmpty()) {
                listener.onCancel(media, 0);
                return;
            }
            Map<String, String> info = new HashMap<>();
            info.put("uid", uid);
            info.put("name", System.getProperty("umeng.signin.name", uid));
            info.put("iconurl", System.getProperty("umeng.signin.iconurl", ""));
            listener.onComplete(media, 0, info);
        });
    }
}
