/*
 * A single-line TextView set up to scroll its text without end; stopRoll halts the scroll.
 */
package selritra.pailuanqi.jisuan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls sideways while it rolls.
 */
public class MarqueeView extends AppCompatTextView {

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        // The marquee runs only while the view is selected, so this starts it and stopRoll's
        // deselect stops it.
        setSelected(true);
    }

    public void stopRoll() {
        setSelected(false);
    }
}
