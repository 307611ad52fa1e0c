package selritra.pailuanqi.jisuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.util.DisplayUtils;

/**
 * A grid that does not scroll: it takes the height of all its rows.
 */
public class MaxGridView extends GridView {

    public MaxGridView(Context context) {
        super(context);
    }

    public MaxGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * 10dp plus the height of each row of seven cells, measured from the row's first cell.
     */
    public int getListViewHeightBasedOnChildren() {
        ListAdapter adapter = getAdapter();
        int total = DisplayUtils.dpToPx(10);
        if (adapter == null) {
            return total;
        }
        for (int i = 0; i < adapter.getCount(); i += 7) {
            View item = adapter.getView(i, null, this);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        return total;
    }
}
