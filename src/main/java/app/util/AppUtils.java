/*
 * Holds process-wide static values shared across screens, plus two helpers that check for and open
 * another installed app by package name. DisplayUtils reads density and screenWidth for pixel
 * conversion and view capture.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 公共工具类
 */
public class AppUtils {

    public static String displayText = "";
    public static String versionName = "";
    public static String summaryText = "";
    public static String tipText = "";
    public static String channelName = "";
    /**
     * Stays 0 until assigned, and until then dpToPx returns 0 for every input, since 0 plus 0.5
     * truncates to 0.
     */
    public static float density;
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;


    /**
     * 判断指定包名的第三方应用是否已经安装
     */
    public static final boolean isAppInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开指定包名的第三方应用
     */
    public static void launchApp(Activity context, String packagename) {
        // Any exception while resolving or starting the launch intent is swallowed and shown as a
        // short toast instead of reaching the caller.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
        }
    }

}
