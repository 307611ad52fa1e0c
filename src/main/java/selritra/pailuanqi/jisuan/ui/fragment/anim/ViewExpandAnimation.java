package selritra.pailuanqi.jisuan.ui.fragment.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from one value to another.
 */
public class ViewExpandAnimation extends Animation {
    private final View target;
    private final int fromHeight;
    private final int toHeight;

    public ViewExpandAnimation(View target, int fromHeight, int toHeight) {
        this.target = target;
        // A MATCH_PARENT or WRAP_CONTENT height starts from the laid-out height.
        this.fromHeight = fromHeight < 0 ? target.getHeight() : fromHeight;
        this.toHeight = toHeight;
        setDuration(200);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        target.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        target.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
