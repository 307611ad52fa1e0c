/*
 * Sets up process-wide state when the process starts. It stores the first-launch time once and
 * fills AppUtils with screen metrics, status-bar height, version and channel. It then initialises
 * the database, the image loader and cloud sync. The static instance assigned in onCreate backs
 * getInstance, getContext and getAppContext, so those return null before onCreate runs. One
 * main-thread handler serves both delayed posts and the sync library's result scheduler.
 */
package selritra.pailuanqi.jisuan.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.lantetia.lijia.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePal;

import cn.leancloud.cache.InMemorySetting;
import cn.leancloud.core.AppConfiguration;
import cn.leancloud.core.LeanCloud;
import io.reactivex.schedulers.Schedulers;

import app.util.AppUtils;

public class App extends Application {

    private static App instance;
    /**
     * Built on the main looper at class load, so runnables posted from any thread run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Epoch milliseconds of the first launch, kept in prefs from then on.
     */
    public static long getFirstOpenTime() {
        // The current-time fallback applies only while the key is absent; once onCreate has stored
        // it, every call returns that stored value.
        return instance.getSharedPreferences("app", MODE_PRIVATE).getLong("first_open_time", System.currentTimeMillis());
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the static accessors already work for anything the later setup steps
        // call.
        instance = this;
        SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
        // The contains check keeps the first value; without it, the first-open time would reset on
        // every launch.
        if (!prefs.contains("first_open_time")) {
            prefs.edit().putLong("first_open_time", System.currentTimeMillis()).apply();
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppUtils.density = metrics.density;
        AppUtils.screenWidth = metrics.widthPixels;
        AppUtils.screenHeight = metrics.heightPixels;
        // Looks up the platform dimen by name; an id of 0 means it was not found, and the height
        // becomes 0.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        AppUtils.statusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;
        try {
            AppUtils.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // With no meta-data bundle at all, the channel is the empty string.
            AppUtils.channelName = metaData == null ? "" : String.valueOf(metaData.get("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged; startup continues without assigning the remaining
            // values in this block.
            e.printStackTrace();
        }

        LitePal.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Cloud sync (com.lantetia.lijia.net.data): caches under the app's files, results on the
        // main thread, and the server URL a setting: system property leancloud.server, else the
        // string leancloud_server_url.
        String cloudDir = getFilesDir() + "/leancloud/";
        AppConfiguration.configCacheSettings(cloudDir + "persist", cloudDir + "data", cloudDir + "file",
                cloudDir + "query", cloudDir + "command", cloudDir + "stats", new InMemorySetting());
        AppConfiguration.config(true, () -> Schedulers.from(mainHandler::post));
        LeanCloud.initialize(getString(R.string.leancloud_app_id), getString(R.string.leancloud_app_key),
                System.getProperty("leancloud.server", getString(R.string.leancloud_server_url)));
    }
}
