/*
 * Keeps the items and a picked index. A drag adds to offset, and each time offset passes half an
 * item the pick shifts by one and offset is pulled back by a whole item, so the pick follows the
 * finger. Release or cancel zeroes offset and reports the pick. setData returns to the first item
 * without reporting. Drawing places up to four items on each side of the pick, scaling size and
 * alpha by distance from the centre.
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

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The picked item sits in the middle, larger and in the accent
 * colour; the others fade and shrink towards the edges. Dragging scrolls the wheel; on release it
 * settles on the middle item and reports it through onSelectListener, as does setSelected(String).
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private onSelectListener selectListener;
    private int selected;
    // How far the wheel is dragged away from the picked item, in px.
    private float offset;
    private float lastY;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> items) {
        data.clear();
        data.addAll(items);
        // New data starts at the first item, and the listener is not told.
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    /** Picks the given item, if the wheel holds it, and reports it. */
    public void setSelected(String item) {
        int index = data.indexOf(item);
        if (index >= 0) {
            selected = index;
            offset = 0;
            invalidate();
            performSelect();
        }
    }

    private void performSelect() {
        // An empty wheel has no item at selected, so nothing is reported.
        if (selectListener != null && !data.isEmpty()) {
            selectListener.onSelect(data.get(selected));
        }
    }

    private float itemHeight() {
        // Rows are 2.2 text sizes high, and the measured height asks for five of them.
        return textSize * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * 5), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        // At least 1, so the scale division below has a non-zero divisor before the view has a
        // height.
        float half = Math.max(1, center);
        for (int k = -4; k <= 4; k++) {
            int index = selected + k;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = center + k * itemHeight() + offset;
            // scale is 1 at the centre and falls linearly to 0 at the edge. With center 200, an
            // item at y=300 gets 0.5, so its text is drawn at 80% size with alpha 157.
            float scale = Math.max(0, 1 - Math.abs(y - center) / half);
            paint.setTextSize(textSize * (0.6f + 0.4f * scale));
            // The colour goes by k, not position, so only the picked item takes the accent colour,
            // even mid-drag. setAlpha must come after this line because setColor replaces the
            // alpha.
            paint.setColor(k == 0 ? Color.parseColor("#FF6F91") : Color.parseColor("#999999"));
            paint.setAlpha((int) (60 + 195 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Both loops stop at the first and last items, so at either end offset can grow
                // past half an item and the items drift until release zeroes it.
                while (offset > itemHeight() / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight();
                }
                while (offset < -itemHeight() / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps to the picked item and reports it even when the pick did not
                // change.
                offset = 0;
                invalidate();
                performSelect();
                break;
        }
        return true;
    }
}
