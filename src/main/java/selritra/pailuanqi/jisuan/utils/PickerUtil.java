/*
 * Converts dp to pixels and restyles the platform NumberPicker by hiding its selection dividers
 * and colouring its values. On Android 10 (Q) and later, both restyling methods use the public
 * setters. On earlier releases they reach the picker's private fields by reflection; a failure
 * there is printed, and the picker keeps its look.
 */
package selritra.pailuanqi.jisuan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * Size and picker helpers for the dialogs.
 */
public class PickerUtil {

    private static final int PICKER_TEXT_COLOR = Color.parseColor("#FF6F91");

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 1.5dp at
        // density 3 gives 4.5 + 0.5, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Removes the two divider lines around the picked value. */
    public static void hideDivider(NumberPicker picker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setSelectionDividerHeight(0);
            return;
        }
        try {
            // Older releases offer no setter, so the drawable held in this private field is
            // swapped for a transparent one.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Draws the picker's values in the accent colour. */
    public static void setPickerTextColor(NumberPicker picker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(PICKER_TEXT_COLOR);
            return;
        }
        try {
            // The rolled values are drawn with this private Paint; the EditText children are
            // coloured separately below.
            Field field = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            field.setAccessible(true);
            ((Paint) field.get(picker)).setColor(PICKER_TEXT_COLOR);
            for (int i = 0; i < picker.getChildCount(); i++) {
                if (picker.getChildAt(i) instanceof EditText) {
                    ((EditText) picker.getChildAt(i)).setTextColor(PICKER_TEXT_COLOR);
                }
            }
            // Repaints so the new colour shows at once.
            picker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
