/*
 * Shows an image as a photo with rounded corners set inside a decorative frame bitmap, at one
 * fixed output size. Every source, whether the background or a resource decoded in init, a
 * resource id, or a path loaded asynchronously through Universal Image Loader, becomes a Drawable
 * and goes through getRoundPhoto. That method takes a rounded copy from cropImage, draws it inset
 * by fixed paddings, lays the frame over the whole area and hands the result to setImageBitmap.
 */
package us.renbenix.baby360.album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renbenix.album.common.PGLog;
import com.renbenix.lib.util.DisplayUtil;

import us.renbenix.baby360.R;

public class RoundCorrnerImageView extends ImageView {
    public RoundCorrnerImageView(Context context) {
        super(context);
        init();
    }

    public RoundCorrnerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Pixel insets of the photo inside the frame, measured from the edges of the output bitmap.
     */
    private int mPaddingLeft = 4;
    private int mPaddingTop = 6;
    private int mPaddingRight = 4;
    private int mPaddingBottom = 6;

    /**
     * Corner radius of the rounded photo, in pixels.
     */
    private float mRadius = 13;
    private Drawable mDrawable;
    private int mHeight;
    private int mWidth;
    /**
     * Frame overlay, decoded once in init and stretched over every output.
     */
    private Bitmap bitmap;

    private class CustomImageLoadingListener extends SimpleImageLoadingListener {
        ImageLoader imageLoader;
        String path;
        ImageSize imageSize;

        public CustomImageLoadingListener(String path, ImageLoader imageLoader, ImageSize imageSize) {
            this.path = path;
            this.imageLoader = imageLoader;
            this.imageSize = imageSize;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (null != loadedImage) {
                mDrawable = new BitmapDrawable(loadedImage);
                setImageBitmap(getRoundPhoto(mWidth, mHeight, mDrawable));
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled load is requested again with this same listener, without the display
            // options setImage passed.
            imageLoader.loadImage(path, imageSize, this);
        }
    }

    /**
     * Runs from both constructors: sizes the output, then shows the background or a decoded
     * resource, falling back to the launcher icon when the decode yields null.
     */
    public void init() {

        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.baby_album_book_bg);

        mWidth = DisplayUtil.dpToPx(getResources(),DisplayUtil.px2dip(getResources(), 200f));
        mHeight = DisplayUtil.dpToPx(getResources(), DisplayUtil.px2dip(getResources(),259f));
        PGLog.i("alexlee", "bitmap:mWidth: "+mWidth+" mHeight"+mHeight);

        mBitmap = BitmapFactory.decodeResource(getResources(), mImageResId);
        if(mBitmap == null){
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }

        // A background, when set, is preferred over the decoded resource.
        Drawable drawable = getBackground();

        if (null != drawable) {
            mDrawable = drawable;
        } else {
           mDrawable = new BitmapDrawable(mBitmap);
        }
        setImageBitmap(getRoundPhoto(mWidth, mHeight, mDrawable));
    }

    /**
     * Composes the output: the rounded photo scaled into the padded inner rect, then the frame
     * stretched across the full x by y area on top. The photo itself is always built at mWidth by
     * mHeight before this scaling.
     */
    private Bitmap getRoundPhoto(int x, int y, Drawable drawable) {
        Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final RectF outerRect = new RectF(0, 0, x, y);
        final RectF rectF = new RectF(mPaddingLeft, mPaddingTop, x - mPaddingRight, y - mPaddingBottom);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffff0000);

        Bitmap bmp = cropImage(mWidth, mHeight, drawable, mRadius);
        canvas.drawBitmap(bmp, null, rectF, paint);
        canvas.drawBitmap(bitmap, null, outerRect, null);
        canvas.saveLayer(outerRect, paint, Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return output;
    }

    /**
     * Returns an x by y copy of the drawable with its corners cut to transparent.
     */
    private Bitmap cropImage(int x, int y, Drawable image, float yRadius) {
        Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final RectF outerRect = new RectF(0, 0, x, y);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        // The opaque white rounded rect serves as the mask.
        canvas.drawRoundRect(outerRect, yRadius, yRadius, paint);

        // When the layer is restored it is composited with SRC_IN, so the drawable survives only
        // where the mask is opaque and the corners stay clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The drawable is stretched to the full size, so its aspect ratio is not kept.
        image.setBounds(0, 0, x, y);
        canvas.saveLayer(outerRect, paint, Canvas.ALL_SAVE_FLAG);
        image.draw(canvas);
        canvas.restore();

        return output;
    }

    private Bitmap mBitmap;
    private int mImageResId;

    /**
     * Only init reads the stored id; a later call shows the plain resource through the superclass,
     * without rounding or frame.
     */
    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);

        mImageResId = resId;
    }

    /**
     * Density times dp plus 0.5, left as a float: 10 dp at density 2 gives 20.5.
     */
    private float dp2Px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return dp * density + 0.5f;
    }

    public void setImage(final String path) {
        PGLog.e("RoundCorrnerImageView", "path:" + path);

        // Cached in memory and on disk, decoded as ARGB_8888.
        final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        final ImageLoader imageLoader = ImageLoader.getInstance();

        // Asks the loader for the same size as the fixed output.
        final ImageSize imageSize = new ImageSize(mWidth, mHeight);
        imageLoader.loadImage(path, imageSize, options, new CustomImageLoadingListener(path, imageLoader, imageSize));
    }

    /**
     * Decodes the resource synchronously and rebuilds the framed image from it.
     */
    public void setImageResId(final int resId) {
        final Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), resId);

        mDrawable = new BitmapDrawable(bmp);
        setImageBitmap(getRoundPhoto(mWidth,mHeight, mDrawable));
    }
}
