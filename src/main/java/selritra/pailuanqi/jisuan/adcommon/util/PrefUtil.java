/*
 * Reads and writes single string and boolean values in the private preferences file "pref_util".
 * Every call goes through the application context, so any context reaches the same file. Writes
 * use apply, which queues the disk write, while reads in the same process see the new value at
 * once.
 */
package selritra.pailuanqi.jisuan.adcommon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad configuration, account and sync state, kept in one preferences file. Absent texts read as "",
 * absent flags as false.
 */
public class PrefUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("pref_util", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Unlike getString, the caller chooses what a missing key returns, and that choice may be
     * null.
     */
    public static String getStringOrDefault(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
