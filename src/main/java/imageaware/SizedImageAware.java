/*
 * Stands in for a view when only a target size and scale type are needed. It reports a fixed
 * ImageSize and scale type, has no wrapped view and is never collected. It accepts every image
 * call without displaying anything and returns true.
 */
package imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * ViewAware的实现者，具有显式的大小，不显示图片
 */
public class SizedImageAware implements ViewAware {

    public final String uri;
    public final ImageSize imageSize;

    public final ViewScaleType scaleType;

    /**
     * Constructor
     * @param imageSize 用于显示的图像的大小
     * @param scaleType scaleType
     */
    public SizedImageAware(ImageSize imageSize, ViewScaleType scaleType) {
        this(null, imageSize, scaleType);
    }

    /**
     * Constructor
     * @param uri 用于加载图片的Uri对象，该字符传经过hashCode()得到的整数作为ID
     * @param imageSize 用于显示的图像的大小
     * @param scaleType scaleType
     */
    public SizedImageAware(String uri, ImageSize imageSize, ViewScaleType scaleType) {
        // The getters return size and scale type without null checks, so both are required here;
        // the uri may be null.
        if (imageSize == null) throw new IllegalArgumentException("imageSize must not be null");
        if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");

        this.uri = uri;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }

    @Override
    public int getWidth() {
        return imageSize.getWidth();
    }

    @Override
    public int getHeight() {
        return imageSize.getHeight();
    }

    @Override
    public ViewScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public int getId() {
        // Every instance built with the same non-empty uri shares one ID. Without a uri, the
        // identity-based Object hash keeps each instance separate.
        return TextUtils.isEmpty(uri) ? super.hashCode() : uri.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        return true;
    }
}
