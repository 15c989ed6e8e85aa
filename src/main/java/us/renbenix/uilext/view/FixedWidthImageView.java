package us.renbenix.uilext.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView whose width is set by its layout and whose height follows the picture: each
 * drawable it is given sets the height to width x the drawable's height / width. Until a
 * picture arrives, updateHeight sets the height the caller expects.
 */
public class FixedWidthImageView extends ImageView {
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public FixedWidthImageView(Context context) {
        super(context);
    }

    public FixedWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updateHeight(float height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = (int) height;
        setLayoutParams(params);
    }

    public void setImageUri(String uri) {
        ImageLoader.getInstance().displayImage(uri, this, OPTIONS);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            // Before the first layout the width is not known yet; the layout fills the screen
            // width then.
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            updateHeightByDrawable(width, drawable);
        }
    }

    /**
     * Sets the height for drawable shown width pixels wide. A drawable without a size (such as a
     * colour) leaves the height as it is.
     */
    protected void updateHeightByDrawable(int width, Drawable drawable) {
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth > 0 && drawableHeight > 0) {
            updateHeight((float) width * drawableHeight / drawableWidth);
        }
    }
}
