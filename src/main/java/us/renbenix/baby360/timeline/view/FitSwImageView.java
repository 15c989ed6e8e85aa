/*
 * Image view whose measured width follows the screen width minus its own and its parent's
 * horizontal padding. Its height is scaled to keep the current drawable's aspect ratio. Images
 * load through Universal Image Loader with one set of options shared by all instances. These
 * options cache in memory and on disk and display through FitSwRoundedBitmapDisplayer with a
 * corner radius taken from resources. The view shows a gray background while loading or on
 * failure. On success it clears the background and requests a layout, so onMeasure can use the new
 * image's proportions.
 */
package us.renbenix.baby360.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renbenix.lib.util.DisplayUtil;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

// 图片根据屏幕尺寸适配
public class FitSwImageView extends ImageView {


    /**
     * Read once, when the class is first used, through the application's static context, which
     * must already exist at that point.
     */
    private static int mRoundCornerRadius = Baby360Application.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.timeline_radius);

    /**
     * Static, so every instance shares the same cache and rounded-corner settings.
     */
    private static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FitSwRoundedBitmapDisplayer(mRoundCornerRadius, 300, true, true, false))
            .build();

    public FitSwImageView(Context context) {
        super(context);
    }

    public FitSwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSwImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable draw = getDrawable();
        // With no drawable yet, the size from super.onMeasure is kept.
        if (null != draw) {
            RectF r;
            // The rounded drawable supplies its bitmap rectangle; any other drawable falls back to
            // its bounds.
            if (draw instanceof FitSwRoundedBitmapDisplayer.FitSwRoundedDrawable) {
                FitSwRoundedBitmapDisplayer.FitSwRoundedDrawable d = (FitSwRoundedBitmapDisplayer
                        .FitSwRoundedDrawable) draw;
                r = d.getBitmapRect();
            } else {
                r = new RectF(draw.getBounds());
            }
            // 宽度根据屏幕来，减去自身和父 view 的 padding
            View parentView = (View) getParent();
            int w = DisplayUtil.getScreenWidth(getContext()) - getPaddingLeft() - getPaddingRight();
            if (null != parentView) {
                // Parent padding is subtracted only when there is a parent; the cast assumes the
                // parent is a View.
                w = w - parentView.getPaddingLeft() - parentView.getPaddingRight();
            }
            // Keeps the image ratio: for example w = 1000 with a 400x300 rect gives 1000 / 400 *
            // 300 = 750.
            int h = (int) (w / r.width() * r.height());
            setMeasuredDimension(w, h);
        }
    }

    public void setImageUri(String uri) {
        ImageLoader.getInstance().displayImage(uri, this, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
                FitSwImageView.this.setBackgroundColor(0x00000000);
                // Layout is requested again so onMeasure recomputes the height from the freshly
                // loaded drawable.
                requestLayout();
            }
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                FitSwImageView.this.setBackgroundColor(Color.GRAY);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                FitSwImageView.this.setBackgroundColor(Color.GRAY);
            }
        });
    }
}
