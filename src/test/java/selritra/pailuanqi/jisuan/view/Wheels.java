package selritra.pailuanqi.jisuan.view;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: acts on the dialog in front as a user would. */
public class Wheels {

    /** Taps the row `rows` below (negative: above) the middle of the wheel. */
    public static void tap(NumberPickerView wheel, int rows) {
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
    }

    public static NumberPickerView wheel(int id) {
        return front().findViewById(id);
    }

    public static View front() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** Clicks the view of the dialog in front and lets the main looper run. */
    public static void click(int id) {
        front().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
