package selritra.pailuanqi.jisuan.ui.fragment.util;

import android.graphics.Color;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Image loader options for the user's avatar.
 */
public class ImageOption {

    /**
     * Shows the avatar as a circle with a white border of the given width in pixels.
     */
    public static class Displayer extends CircleBitmapDisplayer {
        public Displayer(int strokeWidth) {
            super(Color.WHITE, strokeWidth);
        }
    }
}
