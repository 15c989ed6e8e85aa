/*
 * Displays a loaded bitmap through the image loader by wrapping it in a drawable that scales it to
 * the width of its bounds and clips it to a rounded rectangle. display sets that drawable first
 * and only then may start a fade-in on the wrapped view. The drawable keeps no view state: each
 * bounds change recomputes one scale, the visible rectangle and the shader matrix, and draw only
 * paints that rectangle with the shader-backed paint.
 */
package us.renbenix.baby360.timeline.view;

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

/**
 * Shows a loaded bitmap scaled to fit the width of its bounds ("fit screen width"), keeping its
 * aspect ratio, with rounded corners; optionally fades it in, depending on where it was loaded
 * from.
 */
public class FitSwRoundedBitmapDisplayer implements BitmapDisplayer {
    private final int mCornerRadius;
    private final int mDurationMillis;
    private final boolean mAnimateFromNetwork;
    private final boolean mAnimateFromDisk;
    private final boolean mAnimateFromMemory;

    public FitSwRoundedBitmapDisplayer(int cornerRadiusPixels, int durationMillis, boolean animateFromNetwork,
                                       boolean animateFromDisk, boolean animateFromMemory) {
        mCornerRadius = cornerRadiusPixels;
        mDurationMillis = durationMillis;
        mAnimateFromNetwork = animateFromNetwork;
        mAnimateFromDisk = animateFromDisk;
        mAnimateFromMemory = animateFromMemory;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new FitSwRoundedDrawable(bitmap, mCornerRadius));
        // The fade runs only with a positive duration and a source whose flag is on; e.g. 300 ms
        // with animateFromNetwork true but a DISC_CACHE load and animateFromDisk false shows the
        // image at once.
        if (mDurationMillis > 0
                && ((mAnimateFromNetwork && loadedFrom == LoadedFrom.NETWORK)
                || (mAnimateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE)
                || (mAnimateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE))) {
            FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), mDurationMillis);
        }
    }

    /**
     * Draws its bitmap scaled to the width of its bounds with rounded corners. Its intrinsic size
     * is the bitmap's, so views size themselves by the bitmap's aspect ratio.
     */
    public static class FitSwRoundedDrawable extends Drawable {
        private final int mCornerRadius;
        private final RectF mBitmapRect;
        /**
         * Stays empty until the first bounds change, so drawing before then paints nothing.
         */
        private final RectF mRect = new RectF();
        private final Matrix mShaderMatrix = new Matrix();
        private final BitmapShader mBitmapShader;
        private final Paint mPaint;
        private final int mWidth;
        private final int mHeight;

        public FitSwRoundedDrawable(Bitmap bitmap, int cornerRadius) {
            mCornerRadius = cornerRadius;
            mWidth = bitmap.getWidth();
            mHeight = bitmap.getHeight();
            mBitmapRect = new RectF(0, 0, mWidth, mHeight);
            // CLAMP repeats edge pixels past the bitmap, but the drawn rectangle never reaches
            // beyond the scaled bitmap.
            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setShader(mBitmapShader);
        }

        /** The bitmap's own rectangle (0, 0, width, height). */
        public RectF getBitmapRect() {
            return mBitmapRect;
        }

        @Override
        public int getIntrinsicWidth() {
            return mWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // One scale for both axes keeps the aspect ratio, and a zero-width bitmap falls back
            // to 1 instead of dividing by zero. Example: a 400x300 bitmap in bounds (0, 0, 800,
            // 1000) gives scale 2 and a rectangle bottom of min(1000, 600) = 600; in bounds 500
            // high the bottom is 500 and the lower part of the image is cut off.
            float scale = mWidth > 0 ? (float) bounds.width() / mWidth : 1f;
            mRect.set(bounds.left, bounds.top, bounds.right,
                    Math.min(bounds.bottom, bounds.top + mHeight * scale));
            // Scale first, then translate, so the offset to the bounds' top-left corner is not
            // itself scaled.
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(bounds.left, bounds.top);
            mBitmapShader.setLocalMatrix(mShaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }

        @Override
        public int getOpacity() {
            // Rounded corners leave transparent pixels, so the drawable can never be opaque.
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
