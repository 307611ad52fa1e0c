/*
 * Adapts an ImageView to the image loader's base view wrapper. Bitmaps and drawables are written
 * straight into the ImageView, and the scale type is taken from the view while viewRef still holds
 * it. When the base class reports a width or height of zero or less, the view's max width or max
 * height is used instead, read by reflection from ImageView's fields.
 */
package imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

/** 图片显示到 {@code ImageView} 的类 */
public class ImageViewTarget extends com.nostra13.universalimageloader.core.imageaware.ViewAware {
    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    /**
     * @param imageView
     *            wrapper of target {@link ImageView}
     * @param checkActualViewSize
     *            passed on to the base class
     */
    public ImageViewTarget(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    /** 通过反射读取 {@code mMaxWidth} 或者 {@code mMaxHeight}，失败或无效时返回 0 */
    private static int readMaxDimension(Object object, String drawableParam) {
        int maxDrawableSize = 0;
        try {
            Field field = ImageView.class.getDeclaredField(drawableParam);
            // setAccessible lets the read succeed on a non-public field; a missing field or
            // blocked access lands in the catch and leaves the result at 0.
            field.setAccessible(true);
            int value = (Integer) field.get(object);
            // A limit of 0 or Integer.MAX_VALUE is not a usable size, so it leaves the result at 0
            // and the caller keeps its own non-positive value.
            if (value > 0 && value < Integer.MAX_VALUE) {
                maxDrawableSize = value;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return maxDrawableSize;
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView imageView = (ImageView) viewRef.get();
        // Once viewRef no longer holds the view, the base class decides the scale type.
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        return super.getScaleType();
    }

    @Override
    public void setImageBitmapInto(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawableInto(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        // Only a non-positive size from the base class triggers the fallback, so a measured height
        // always wins over maxHeight.
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                height = readMaxDimension(imageView, "mMaxHeight"); // Check maxHeight parameter
            }
        }
        return height;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        // Same fallback as getHeight, using mMaxWidth.
        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                width = readMaxDimension(imageView, "mMaxWidth"); // Check maxWidth parameter
            }
        }
        return width;
    }

    @Override
    public ImageView getWrappedView() {
        return (ImageView) super.getWrappedView();
    }
}
