/*
 * Unless the scale type is CENTER_INSIDE, fits a bitmap drawable to the screen width and sets the
 * view's layout height to the bitmap's scaled height. setImageDrawable computes the target
 * rectangle in mDstRect, and updateHeight applies its bottom edge as the height.
 */
package us.renbenix.baby360.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbenix.lib.util.DisplayUtil;

public class MswImageView extends ImageView {

    private Bitmap mBitmap;
    private Rect mDstRect = new Rect();

    public MswImageView(Context context) {
        super(context);
    }

    public MswImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MswImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // CENTER_INSIDE keeps the default handling and leaves the layout height alone.
        if (getScaleType() == ScaleType.CENTER_INSIDE) {
            super.setImageDrawable(drawable);
            invalidate();
        } else {
            // 按屏幕宽度等比缩放，算出图片显示的高度
            if (mDstRect == null) {
                mDstRect = new Rect();
            }
            int width = DisplayUtil.getScreenWidth(getContext());
            Bitmap bm = null;
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bm = ((BitmapDrawable) drawable).getBitmap();
            }
            // Example: a 1080x720 bitmap on a 540 px wide screen gives ratio 2.0 and height 360,
            // so the bounds become 0,0,540,360. Drawables that are not bitmaps leave mDstRect as
            // it was, so the previous height (0 at first) is used.
            if (bm != null) {
                float ratio = bm.getWidth() / (float) width;
                float height = bm.getHeight() / ratio;
                mDstRect.right = width;
                mDstRect.bottom = (int) height;
                mBitmap = bm;
                drawable.setBounds(mDstRect);
            }
            super.setImageDrawable(drawable);
            updateHeight();
        }
    }


    private int getImageHeight() {
        return mDstRect.bottom;
    }

    /**
     * Does nothing until layout params are set. setLayoutParams runs only when the height really
     * changes.
     */
    public void updateHeight() {
        float height = getImageHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        if (lp.height != (int) height) {
            lp.height = (int) height;
            setLayoutParams(lp);
        }
    }

    /**
     * Sets an explicit height, truncated to int; unlike the no-argument version it needs layout
     * params to be set already.
     */
    public void updateHeight(float h) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp.height != (int) h) {
            lp.height = (int) h;
            setLayoutParams(lp);
        }
    }
}
