/*
 * Builds one TextView per item in a vertical LinearLayout, padded with offset blank rows at each
 * end so the first and last real items can reach the middle. Every scroll recomputes the selected
 * row from scrollY and recolours the rows. After a finger lifts, a task polls scrollY every 50ms
 * until it stops, then snaps to the nearest row and reports it. setOffset must come before
 * setItems, since setItems adds the padding rows.
 */
package selritra.pailuanqi.jisuan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: offset blank rows above and below, the middle row is the
 * selection. It snaps to a row when scrolling stops and reports the row's index counted with the
 * offset rows (the first item is index offset).
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    /**
     * Blank rows above and below; the view is 2*offset+1 rows tall, so the default shows three
     * rows.
     */
    private int offset = 1;
    /**
     * Index into items with the padding counted: at scrollY 0 the middle row is index offset.
     */
    private int selectedIndex = 1;
    private final int itemHeight;
    private OnWheelViewListener onWheelViewListener;
    /**
     * -1 makes the first poll after release record the position and wait, rather than snap at
     * once.
     */
    private int lastScrollY = -1;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Still moving, as in a fling, so it checks again in 50ms; only an unchanged position
            // counts as stopped.
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            // Rounds to the nearest row: with 120px rows, scrollY 190 gives 1.58, so row 2, and
            // the view snaps to 240.
            int index = Math.round(y / (float) itemHeight);
            smoothScrollTo(0, index * itemHeight);
            // The row at the top of the viewport is index, so the middle row is offset rows
            // further down.
            selectedIndex = index + offset;
            refreshItems();
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        views.removeAllViews();
        // Padding at both ends lets scrollY 0 put the first item in the middle and the largest
        // scroll put the last item there.
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(18);
            tv.setGravity(Gravity.CENTER);
            views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Selects the first real item without telling the listener.
        selectedIndex = offset;
        refreshItems();
    }

    /** Selects the item at position (counted without the offset rows). */
    public void setSeletion(int position) {
        selectedIndex = position + offset;
        refreshItems();
        // Posted so the scroll runs after the pending layout; the onScrollChanged it triggers
        // computes the same index.
        post(() -> scrollTo(0, position * itemHeight));
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly the rows shown, whatever the parent asks.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Resetting means a fling that has only just started is not taken as stopped on the
            // first poll.
            lastScrollY = -1;
            post(scrollerTask);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Keeps the highlight in step while dragging and flinging; the listener hears only from
        // scrollerTask.
        selectedIndex = Math.round(t / (float) itemHeight) + offset;
        refreshItems();
    }

    private void refreshItems() {
        // Recolours every row, padding included; only the row at selectedIndex takes the accent
        // colour.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#FF6690") : Color.parseColor("#999999"));
        }
    }
}
