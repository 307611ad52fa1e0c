/*
 * Window and view helpers for status bar styling, capturing a view as a bitmap, writing a bitmap
 * to a file, and rounded float arithmetic for pixel sizes. dpToPx and captureView need
 * AppUtils.density and AppUtils.screenWidth to already hold the screen metrics.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 公共工具类
 */
public class DisplayUtils {


    /**
     * Looks up a vendor window flag by reflection and applies it through setExtraFlags(value,
     * mask), where a value of 0 clears just those bits. Returns true only when the class, field
     * and method all exist and the call succeeds; a null activity or any reflection failure
     * returns false.
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean darkmode) {
        if (activity != null) {
            Window window = activity.getWindow();
            Class windowClass = activity.getWindow().getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = windowClass.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {//状态栏亮色且黑色字体
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {//清除黑色字体
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static int dpToPx(float value) {
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number, so
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (value * AppUtils.density + 0.5f);
    }

    /**
     * 截屏
     */
    public static Bitmap captureView(View v) {
        Rect frame = new Rect();
        v.getWindowVisibleDisplayFrame(frame);
        v.setDrawingCacheEnabled(true);
        // Measures the view at exactly the screen width with unbounded height before building the
        // cache; the returned bitmap is the view's own drawing cache, and caching stays enabled
        // afterwards.
        v.measure(View.MeasureSpec.makeMeasureSpec(
                AppUtils.screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    public static void setStatusBarTransparent(Activity activity, boolean isDark) {
        // Does nothing below API 23; isDark sets the light-status-bar flag, which draws dark
        // icons, and false clears it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View v = activity.getWindow().getDecorView();
            if (v != null) {
                int vis = v.getSystemUiVisibility();
                if (isDark)
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                else vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                v.setSystemUiVisibility(vis);
            }
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 保存Bitmap
     */
    public static void saveBitmap(String path, String fileName, Bitmap bmp) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        // path and fileName are joined with no separator, so path needs a trailing slash: "shots/"
        // with "a.png" gives "shots/a.png". Any existing file of that name is deleted first.
        File imgFile = new File(path + fileName);
        if (imgFile.exists()) {
            imgFile.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imgFile);
            if (fileName != null && !"".equals(fileName)) {
                int i = fileName.lastIndexOf(".");
                if (i != -1 && (i + 1 < fileName.length())) {
                    // The extension is matched case-insensitively, so png writes PNG and jpg or
                    // jpeg writes JPEG at quality 100; any other extension, or none, leaves the
                    // file opened above empty.
                    String type = fileName.substring(i + 1).toLowerCase();
                    if (("png").equals(type)) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);//100表示压缩质量
                    } else if (("jpg").equals(type) || ("jpeg").equals(type)) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    }
                    fileOutputStream.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public static int multiplyRounded(float a, float b) {
        // These helpers round by adding 0.5 and truncating, so 3 × 1.5 = 4.5 becomes 5; a negative
        // result truncates toward zero, so -2.7 becomes -2.
        return (int) (a * b + 0.5f);
    }

    public static int divideRounded(float a, float b) {
        // 7 / 2 = 3.5 rounds to 4; dividing a positive value by 0 gives infinity, which the cast
        // turns into Integer.MAX_VALUE.
        return (int) (a / b + 0.5f);
    }

    public static int ratioRounded(float a, float b) {
        return (int) (a / b + 0.5f);
    }

    public static int multiplyRoundedSize(float a, float b) {
        return (int) (a * b + 0.5f);
    }

}
