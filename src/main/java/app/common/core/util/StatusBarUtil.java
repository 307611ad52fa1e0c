package app.common.core.util;

import android.content.Context;

/**
 * Status bar helpers.
 */
public class StatusBarUtil {

    /** The status bar height in px, or 0 when the system does not define it. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
