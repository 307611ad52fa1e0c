/*
 * Draws the values itself. The picked value sits between two accent lines in a larger bold paint,
 * and neighbours up to three rows away appear above and below. A touch is tracked from down to up;
 * once it moves past the slop it becomes a drag, and its offset shifts every row. On release, the
 * drag length or the tap position is rounded to whole rows and handed to pick. pick clamps the
 * index and calls the listener only when the index changed. The refresh and set methods clamp too,
 * but they never call the listener.
 */
package selritra.pailuanqi.jisuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of string values. Dragging moves the wheel and it settles on the nearest row; a tap on a
 * row above or below the middle picks that row. Indexes are positions in the displayed values.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    /**
     * The number of rows the measured height makes room for: with 40dp rows the view asks for
     * 200dp plus padding.
     */
    private static final int SHOWN_ROWS = 5;

    /**
     * Never empty, because refreshByNewDisplayedValues puts {"0"} in place of a null or empty
     * array, so pickedIndex has a value to point at.
     */
    private String[] displayedValues = {"0"};
    private int pickedIndex;
    private OnValueChangeListener listener;

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pickedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int rowHeight;
    private final int touchSlop;

    private float downY;
    /**
     * Vertical distance of the current drag from the touch-down point in px, positive when
     * dragging down. It is reset to 0 by every pick, refresh, set or cancel.
     */
    private float dragOffset;
    private boolean dragging;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rowHeight = dp(40);
        touchSlop = dp(6);
        normalPaint.setColor(Color.parseColor("#999999"));
        normalPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        normalPaint.setTextAlign(Paint.Align.CENTER);
        pickedPaint.setColor(Color.parseColor("#FF6690"));
        pickedPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        pickedPaint.setTextAlign(Paint.Align.CENTER);
        pickedPaint.setFakeBoldText(true);
        linePaint.setColor(Color.parseColor("#FF6690"));
        linePaint.setStrokeWidth(dp(1));
        setClickable(true);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the values; the picked index stays where it was, or moves to the last value.
     */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values == null || values.length == 0 ? new String[]{"0"} : values;
        // Clamping keeps the old index valid for the new values: index 8 with 5 new values becomes
        // 4.
        pickedIndex = Math.max(0, Math.min(pickedIndex, displayedValues.length - 1));
        dragOffset = 0;
        invalidate();
    }

    /**
     * Picks a row without telling the listener.
     */
    public void setPickedIndexRelativeToRaw(int index) {
        pickedIndex = Math.max(0, Math.min(index, displayedValues.length - 1));
        dragOffset = 0;
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public String getContentByCurrValue() {
        return displayedValues[pickedIndex];
    }

    /**
     * The value the wheel shows now. Callers pass the position they last heard of, which can be
     * stale after the values were refreshed; the wheel's own pick is what the user sees, so it wins.
     */
    public String getCurrentValue(int position) {
        return getContentByCurrValue();
    }

    private void pick(int index) {
        int newIndex = Math.max(0, Math.min(index, displayedValues.length - 1));
        int oldIndex = pickedIndex;
        pickedIndex = newIndex;
        dragOffset = 0;
        invalidate();
        if (oldIndex != newIndex && listener != null) {
            listener.onValueChange(this, oldIndex, newIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the wanted height unless the parent's spec caps it or fixes it.
        int height = resolveSize(rowHeight * SHOWN_ROWS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(dp(80), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture, so vertical drags reach
                // the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within the slop still counts as a tap. Once the slop is passed,
                // dragging stays true until the next down.
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    dragOffset = event.getY() - downY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Dragging down brings earlier values into the middle, hence the minus. A 90px
                    // drag with 40px rows rounds to 2 rows, so index 5 becomes 3.
                    pick(pickedIndex - Math.round(dragOffset / rowHeight));
                } else {
                    // A tap picks by its distance from the centre. At height 200 with 40px rows, a
                    // tap at y=185 is 85px below the centre, which rounds to 2 rows, so the pick
                    // moves two down.
                    pick(pickedIndex + Math.round((event.getY() - getHeight() / 2f) / rowHeight));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps back to the current pick without calling the listener.
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, linePaint);
        // Draws one row beyond the shown half on each side, so a row dragged in from the edge is
        // already there: 5/2+1 gives rows -3 to 3.
        int half = SHOWN_ROWS / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = pickedIndex + row;
            if (index < 0 || index >= displayedValues.length) {
                continue;
            }
            float y = centerY + row * rowHeight + dragOffset;
            // The paint follows position, not index: mid-drag, whichever row lies within half a
            // row of the centre takes the picked style.
            Paint paint = Math.abs(y - centerY) < rowHeight / 2f ? pickedPaint : normalPaint;
            // Subtracting half of descent plus ascent centres the glyphs vertically on y.
            canvas.drawText(displayedValues[index], centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
