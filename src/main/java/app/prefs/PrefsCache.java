/*
 * Reads and writes string values in one shared preferences file named "Star", opened lazily on
 * first use and kept in a static field that all three methods share.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences缓存
 */
public class PrefsCache {

    public static SharedPreferences preferences;

    /**
     * 仅在首次初始化时清空缓存
     */
    public static void clearCache(Context context) {
        // Clears the file only when this call is the first to open it; once getValue or putValue
        // has set the field, later calls change nothing.
        if (preferences == null) {
            preferences = context.getSharedPreferences("Star", Context.MODE_MULTI_PROCESS);
            preferences.edit().clear().commit();
        }
    }

    public static String getValue(Context context, final String key) {
        if (preferences == null)
            preferences = context.getSharedPreferences("Star", Context.MODE_MULTI_PROCESS);
        return preferences.getString(key, "");
    }

    public static void putValue(Context context, final String key, final String value) {
        if (preferences == null)
            preferences = context.getSharedPreferences("Star", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
