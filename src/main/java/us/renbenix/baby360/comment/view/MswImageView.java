/*
 * Sizes an ImageView to a bitmap shown at full screen width. Unless the scale type is
 * CENTER_INSIDE, it scales the bitmap's height by the same ratio, stores the result in mDstRect
 * and writes it into the layout height. For example, a 1080×720 bitmap on a 1440px-wide screen
 * gives a scale of 0.75 and a height of 960.
 */
package us.renbenix.baby360.comment.view;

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

    private Rect mDstRect = new Rect();

    private Bitmap mBitmap;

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
        // CENTER_INSIDE skips the sizing entirely and leaves the layout height untouched.
        if (getScaleType() == ScaleType.CENTER_INSIDE) {
            super.setImageDrawable(drawable);
            invalidate();
        } else {
            if (mDstRect == null) {
                mDstRect = new Rect();
            }
            int screenWidth = DisplayUtil.getScreenWidth(getContext());

            Bitmap bm = null;
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bm = ((BitmapDrawable) drawable).getBitmap();
            }

            // Drawables that are not bitmaps, and null, leave mDstRect as it was, so the height
            // from the previous bitmap is applied again.
            if (bm != null) {
                float scale = (float) bm.getWidth() / screenWidth;
                float height = (float) bm.getHeight() / scale;
                mDstRect.right = screenWidth;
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
     * Does nothing while the view has no layout params. The height is only written when it
     * changes, which avoids an extra layout request.
     */
    public void updateHeight() {
        float h = getImageHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        if (lp.height != (int) h) {
            lp.height = (int) h;
            setLayoutParams(lp);
        }
    }

    /**
     * Uses a height supplied by the caller instead of the one derived from the bitmap.
     */
    public void updateHeight(float h) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp.height != (int) h) {
            lp.height = (int) h;
            setLayoutParams(lp);
        }
    }
}
