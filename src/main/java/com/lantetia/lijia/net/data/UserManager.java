/*
 * Holds the signed-in user's profile and status in preferences, and runs the two sync classes plus
 * the VIP check on one background HandlerThread. Download, upload and account deletion are each
 * posted to the same handler, so they run one after another, never at the same time. Listeners and
 * callbacks run on that background thread.
 */
package com.lantetia.lijia.net.data;

import android.os.Handler;
import android.os.HandlerThread;

import cn.leancloud.LCException;

import java.util.Map;

import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.base.App;

public class UserManager {

    public static final String loginStatusKey = "local_key_user_login_status";
    public static final String userIdKey = "local_key_user_id";
    public static final String userNameKey = "local_key_user_name";
    public static final String iconUrlKey = "local_key_user_icon_url";
    public static final String vipKey = "local_key_vip";

    private static HandlerThread uploadThread = new HandlerThread(" upload_thread");
    private static Handler uploadHandler = null;

    private static MenstruationSync menstruationSync;
    private static OtherDataSync otherDataSync;

    static {
        // The thread must be started before getLooper, because HandlerThread has no looper until
        // it runs.
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());

        menstruationSync = new MenstruationSync();
        otherDataSync = new OtherDataSync();
    }

    public static void downloadAllAsync(Runnable listener) {
        if (!isLoggedIn()) {
            return;
        }
        // Does nothing when logged out; the listener is then never called.
        uploadHandler.post(()->downloadAll(listener));
    }

    public static String getUserIconUrl() {
        return PrefUtil.getString(App.getContext(), iconUrlKey);
    }

    public static String getUserId() {
        // Falls back to "default" when no id is stored; every cloud query filters on this value.
        return PrefUtil.getStringOrDefault(App.getContext(), userIdKey, "default");
    }

    public static String getUserName() {
        return PrefUtil.getString(App.getContext(), userNameKey);
    }

    public static boolean isLoggedIn() {
        return PrefUtil.getBoolean(App.getContext(), loginStatusKey);
    }

    public static boolean isVip() {
        return PrefUtil.getBoolean(App.getContext(), vipKey);
    }

    /**
     * Pulls period data first, then the other records, then the VIP status. The listener runs on
     * the upload thread afterwards.
     */
    private static void downloadAll(Runnable listener) {
        menstruationSync.pullFromServer();
        otherDataSync.pullFromServer();

        VipChecker.checkVipStatus();
        if (listener != null) {
            listener.run();
        }
    }

    public interface DeleteCallback {
        void success();
        void failed(Exception e);
    }

    /**
     * logout runs only if both cloud deletes succeed. An LCException from either delete skips
     * logout and reports failure.
     */
    private static void deleteAllData(DeleteCallback callback) {
        try {
            menstruationSync.deleteCloudData();
            otherDataSync.deleteCloudData();
            logout();
            callback.success();
        } catch (LCException e) {
            e.printStackTrace();
            callback.failed(e);
        }
    }

    private static void uploadAll(Runnable listener) {
        menstruationSync.uploadToServer();
        otherDataSync.uploadToServer();
        if (listener != null) {
            listener.run();
        }
    }

    public static void deleteAccountAsync(DeleteCallback callback) {
        uploadHandler.post(()->deleteAllData(callback));
    }

    /**
     * Only the login flag and sync state are reset; the stored id, name and icon stay in
     * preferences.
     */
    public static void logout() {
        PrefUtil.putBoolean(App.getContext(), loginStatusKey, false);
        menstruationSync.resetSyncState();
        otherDataSync.resetSyncState();
    }

    /**
     * Reads the map keys "iconurl", "name" and "uid"; the login flag is set last.
     */
    public static void saveUserInfo(Map<String, String> auth) {
        PrefUtil.putString(App.getContext(), iconUrlKey, auth.get("iconurl"));
        PrefUtil.putString(App.getContext(), userNameKey, auth.get("name"));
        PrefUtil.putString(App.getContext(), userIdKey, auth.get("uid"));
        PrefUtil.putBoolean(App.getContext(), loginStatusKey, true);
    }

    public static void setVip(boolean isVip) {
        PrefUtil.putBoolean(App.getContext(), vipKey, isVip);
    }

    /**
     * Only MenstruationSync.forceUpdateKey gates the upload of both data sets. Passing true sets
     * it, and it stays set until a menstruation upload succeeds.
     */
    public static void uploadAllIfNeeded(boolean forceUpdate, Runnable listener) {
        if (!isLoggedIn()) {
            return;
        }
        if (forceUpdate) {
            PrefUtil.putBoolean(App.getContext(), MenstruationSync.forceUpdateKey, true);
        }
        if (PrefUtil.getBoolean(App.getContext(), MenstruationSync.forceUpdateKey)) {
            uploadHandler.post(()->uploadAll(listener));
        }
    }

}
