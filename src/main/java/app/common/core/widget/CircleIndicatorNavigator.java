/*
 * Draws a centred row of dots for a pager, one per page, and colours the one matching the page
 * last reported selected. The MagicIndicator host feeds page events in, while the caller sets the
 * dot count and colours, each setter triggering a redraw. Taps are handled only while a click
 * listener is set, and map the touch x back to a dot index with the same geometry the drawing
 * uses.
 */
package app.common.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of dots, one a page; the dot of the page shown is filled with the selected colour. With a
 * click listener set, a tap on a dot reports its index.
 */
public class CircleIndicatorNavigator extends View implements IPagerNavigator {

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int circleCount;
    private int normalCircleColor = Color.LTGRAY;
    private int selectedCircleColor = Color.GRAY;
    private int currentIndex;
    private OnCircleClickListener circleClickListener;

    public CircleIndicatorNavigator(Context context) {
        super(context);
        // The radius is 4dp in pixels and centres sit four radii apart, so neighbouring dots leave
        // a gap of two radii.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        spacing = radius * 4;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        invalidate();
    }

    public void setNormalCircleColor(int normalCircleColor) {
        this.normalCircleColor = normalCircleColor;
        invalidate();
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        this.selectedCircleColor = selectedCircleColor;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        this.circleClickListener = circleClickListener;
    }

    /**
     * Centre x of dot 0 that centres the row: with width 200px, spacing 32px and 3 dots it is 100
     * - 32 = 68, giving centres 68, 100 and 132.
     */
    private float firstCenterX() {
        return getWidth() / 2f - spacing * (circleCount - 1) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = firstCenterX();
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == currentIndex ? selectedCircleColor : normalCircleColor);
            canvas.drawCircle(x + i * spacing, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, touches go to the default View handling.
        if (circleClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && circleCount > 0) {
            // Rounds to the nearest centre: in the example above a tap at x = 90 gives round(22 /
            // 32) = 1. Taps past either end give an out-of-range index and are ignored.
            int index = Math.round((event.getX() - firstCenterX()) / spacing);
            if (index >= 0 && index < circleCount) {
                circleClickListener.onClick(index);
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets the later ACTION_UP reach this
        // view.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only selection moves the filled dot; scroll offsets are ignored, so it jumps rather than
        // slides.
        currentIndex = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
        invalidate();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }
}
