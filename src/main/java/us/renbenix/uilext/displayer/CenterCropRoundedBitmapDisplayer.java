/*
 * Shows a loaded bitmap through a drawable that paints it centre cropped into a rounded rectangle,
 * inset by a margin, and fades the view in when the bitmap came from a source chosen for
 * animation. The displayer only holds settings; the drawable recomputes the crop whenever its
 * bounds change, and draw paints with a shader that already carries that crop.
 */
package us.renbenix.uilext.displayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import us.renbenix.uilext.util.PhotoUtil;

/**
 * Shows a loaded bitmap centre cropped into the view with rounded corners, optionally fading it
 * in, depending on where it was loaded from.
 */
public class CenterCropRoundedBitmapDisplayer implements BitmapDisplayer {
    private final int mCornerRadius;
    private final int mMargin;
    private final int mDurationMillis;
    private final boolean mAnimateFromNetwork;
    private final boolean mAnimateFromDisk;
    private final boolean mAnimateFromMemory;

    /**
     * Corner radius only: no margin and no fade, since a duration of 0 disables the fade whatever
     * the flags say.
     */
    public CenterCropRoundedBitmapDisplayer(int cornerRadiusPixels) {
        this(cornerRadiusPixels, 0, 0, false, false, false);
    }

    public CenterCropRoundedBitmapDisplayer(int cornerRadiusPixels, int marginPixels, int durationMillis,
                                            boolean animateFromNetwork, boolean animateFromDisk,
                                            boolean animateFromMemory) {
        mCornerRadius = cornerRadiusPixels;
        mMargin = marginPixels;
        mDurationMillis = durationMillis;
        mAnimateFromNetwork = animateFromNetwork;
        mAnimateFromDisk = animateFromDisk;
        mAnimateFromMemory = animateFromMemory;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new CenterCropRoundedDrawable(bitmap, mCornerRadius, mMargin));
        // The fade needs a positive duration and a flag matching the bitmap's source; e.g.
        // duration 300 with only animateFromNetwork true fades network loads but not disc or
        // memory cache hits.
        if (mDurationMillis > 0
                && ((mAnimateFromNetwork && loadedFrom == LoadedFrom.NETWORK)
                || (mAnimateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE)
                || (mAnimateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE))) {
            FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), mDurationMillis);
        }
    }

    /**
     * Draws its bitmap centre cropped into its bounds less the margin, with rounded corners.
     */
    public static class CenterCropRoundedDrawable extends Drawable {
        private final Bitmap mBitmap;
        private final int mCornerRadius;
        private final int mMargin;
        private final RectF mRect = new RectF();
        private final Matrix mShaderMatrix = new Matrix();
        private final BitmapShader mBitmapShader;
        private final Paint mPaint;

        /**
         * The shader carries the image, so drawRoundRect fills the rounded shape with the bitmap;
         * filtering smooths it when the matrix scales it.
         */
        public CenterCropRoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            mBitmap = bitmap;
            mCornerRadius = cornerRadius;
            mMargin = margin;
            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setShader(mBitmapShader);
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The drawing rectangle is the bounds inset by the margin on every side; e.g. bounds
            // 0,0,200,100 with margin 10 give 10,10,190,90, a 180 by 80 area.
            mRect.set(bounds.left + mMargin, bounds.top + mMargin, bounds.right - mMargin, bounds.bottom - mMargin);
            // The crop matrix is worked out for a rectangle at the origin, so it is then shifted
            // to the rectangle's corner; the shader's local matrix maps bitmap pixels into canvas
            // space.
            PhotoUtil.getCenterCropMatrix(mShaderMatrix, mBitmap.getWidth(), mBitmap.getHeight(),
                    (int) mRect.width(), (int) mRect.height());
            mShaderMatrix.postTranslate(mRect.left, mRect.top);
            mBitmapShader.setLocalMatrix(mShaderMatrix);
        }

        /**
         * Depends on onBoundsChange having run; before bounds are set the rectangle is empty and
         * nothing is drawn.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded corners and the margin leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }
    }
}
