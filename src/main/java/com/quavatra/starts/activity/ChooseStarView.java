/*
 * Builds a four-column grid of twelve tappable items, each a name with its icon above it, from two
 * parallel arrays. A tap goes to the single listener set through setStarListener with the item's
 * array index; taps before a listener is set are dropped.
 */
package com.quavatra.starts.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.quavatra.starts.R;

/**
 * The twelve signs (icon and name) in a grid; a tap reports the sign's index 0..11 in the order
 * 白羊座 ... 双鱼座.
 */
public class ChooseStarView extends GridLayout {
    private static final String[] NAMES = new String[]{"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    /**
     * Must keep the same length and order as NAMES, since item i takes NAMES[i] and ICONS[i].
     */
    private static final int[] ICONS = new int[]{R.drawable.zl_baiyangzuo, R.drawable.zl_jinniuzuo, R.drawable.zl_shuangzizuo, R.drawable.zl_juxiezuo, R.drawable.zl_shizizuo, R.drawable.zl_chunvzuo, R.drawable.zl_tianchengzuo, R.drawable.zl_tianxiezuo, R.drawable.zl_sheshouzuo, R.drawable.zl_mojiezuo, R.drawable.zl_shuipingzuo, R.drawable.zl_shuangyuzuo};
    private OnStarSelectListener starListener;

    public interface OnStarSelectListener {
        void onStarSelect(int index);
    }

    public ChooseStarView(Context context) {
        super(context);
        setColumnCount(4);
        // 8dp in pixels, used both around the grid and inside each item.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        for (int i = 0; i < NAMES.length; i++) {
            // A final copy of the loop index, so each click lambda reports its own item.
            final int index = i;
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[i], 0, 0);
            item.setOnClickListener(v -> {
                if (starListener != null) {
                    starListener.onStarSelect(index);
                }
            });
            LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
            // Width 0 with a column weight of 1 splits the row width equally over the four
            // columns; rows also carry a weight of 1.
            params.width = 0;
            addView(item, params);
        }
    }

    public void setStarListener(OnStarSelectListener listener) {
        this.starListener = listener;
    }
}
