/*
 * Base activity that tints the status bar with the app background colour and white status-bar
 * text, right after the superclass onCreate. A subclass skips this by overriding isCustomStateBar
 * to return true.
 */
package selritra.pailuanqi.jisuan.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil;

public class BasicActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called during onCreate, so an override cannot rely on fields the subclass sets later in
        // its own onCreate.
        if (!isCustomStateBar()) {
            StatesBarControlUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_background),
                    StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR);
        }
    }

    /**
     * True when the activity colours the status bar itself.
     */
    public boolean isCustomStateBar() {
        return false;
    }
}
