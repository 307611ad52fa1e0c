/*
 * Sets the activity's status bar colour. For white text it clears the light-status-bar flag so the
 * system draws light icons and text.
 */
package selritra.pailuanqi.jisuan.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatesBarControlUtil {

    public enum StateWordColors {
        WHITE_STATE_WORD_COLOR
    }

    public static void setStatusBarColor(Activity activity, int color, StateWordColors wordColors) {
        Window window = activity.getWindow();
        // The window paints the bar colour only while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        if (wordColors == StateWordColors.WHITE_STATE_WORD_COLOR) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
