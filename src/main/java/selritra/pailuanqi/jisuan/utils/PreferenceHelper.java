package selritra.pailuanqi.jisuan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and marks, kept in one preferences file.
 */
public class PreferenceHelper {
    /** Start date of the cycle whose top banner the user closed. */
    public static final String keyTopTipDate = "key_top_tip_date";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("preference_helper", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /** The stored text, or null when the key was never written. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
