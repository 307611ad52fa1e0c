package imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/** 视图接口，用于统一操作 View 或者 View Wrapper. */
public interface ViewAware {
    /**
     * ImageViewTarget falls back to the view's reflected max size when this is not positive, while
     * SizedImageAware returns its fixed ImageSize.
     */
    int getWidth();

    int getHeight();

    ViewScaleType getScaleType();

    /**
     * Returns wrapped view. Image will be loaded and displayed into this view. <br>
     * Can return <b>null</b> if there is no one wrapped view instead this object is only size holder (ImageSize).
     */
    View getWrappedView();

    boolean isCollected();

    int getId();

    boolean setImageDrawable(Drawable drawable);

    boolean setImageBitmap(Bitmap bitmap);
}
