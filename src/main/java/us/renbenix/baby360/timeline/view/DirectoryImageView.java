/*
 * Draws a bitmap clipped to the shape of a mask drawable and overlaid with a border drawable, with
 * the view's height tied to its width. Images reach mBitmap by one of three paths: setResourseId
 * decodes a drawable synchronously, setImage checks the image loader's memory cache and otherwise
 * starts an asynchronous load whose callback stores the bitmap, and setDiskImage evicts both
 * caches before reloading. mCurShowingUri records what mBitmap currently holds, so repeated
 * requests for the same path or resource skip work. onDraw composites mask, picture and border in
 * an offscreen layer sized by onMeasure.
 */
package us.renbenix.baby360.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.renbenix.album.common.PGLog;

import us.renbenix.baby360.R;
import us.renbenix.uilext.CenterCropDecoder;
import us.renbenix.uilext.util.PhotoUtil;

public class DirectoryImageView extends ImageView {

    /**
     * Default size in dp, turned into pixels in init. These values hold until onMeasure replaces
     * mWidth and mHeight, and until then they also form the memory-cache key used by tryLoadCache.
     */
    public static final int LARGE_WIDTH = 190;
    public static final int LARGE_HEIGHT = 235;

    private Paint mPaint;
    private PorterDuffXfermode mXfermode;
    private Matrix mMatrix = new Matrix();
    private Bitmap mBitmapBorder;

    private int mWidth;
    private int mHeight;

    /**
     * The picture drawn inside the mask. While it is null or recycled, onDraw draws nothing at
     * all.
     */
    private Bitmap mBitmap;
    /**
     * Holds either a path or a resource id turned into a string, and is compared with new requests
     * so the same image is not loaded twice.
     */
    private String mCurShowingUri;
    private Context mContext;
    private RectF mSrcRect = new RectF();
    private RectF mDstRect = new RectF();
    private Bitmap mBitmapMask;

    /**
     * Shared by every instance: loads are cached in memory and on disk and decoded as ARGB_8888,
     * which keeps the alpha channel the mask compositing works on.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setCenterCrop(false).setUseDefault(false))
            .build();


    public DirectoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DirectoryImageView(Context context) {
        this(context, (AttributeSet)null);
        init(context, null);
    }

    public DirectoryImageView(Context context, AttributeSet attrs, int style) {
        this(context, attrs);
        init(context, attrs);
    }

    /**
     * Runs from every constructor. It decodes the border and mask drawables synchronously through
     * the image loader so they are ready before the first draw, and sets up an antialiased,
     * filtering paint plus the blend mode used to clip the picture.
     */
    public void init(Context context, AttributeSet attrs) {
        mContext = context;
        int borderResId = R.drawable.timeline_directory_bg;
        int maskResId = R.drawable.timeline_directory_mask;

        mWidth = (int)dp2Px(LARGE_WIDTH);
        mHeight = (int)dp2Px(LARGE_HEIGHT);

        mBitmapBorder = decodeBitmap(borderResId);
        mBitmapMask = decodeBitmap(maskResId);
        PGLog.i("tag_dev","width:"+mWidth+",heigh:"+mHeight);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        // SRC_IN keeps incoming pixels only where the layer already has alpha, which is where the
        // mask was drawn.
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores heightMeasureSpec and follows the width at a fixed 457:562 ratio; a width
        // of 1124 gives 1124 * 457 / 562.0 = 914.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = (int)(mWidth * 457 / 562.0f);
        setMeasuredDimension(mWidth, mHeight);
        // The padded content box that both mask and border are fitted into.
        mDstRect.set(getPaddingLeft(), getPaddingTop(), mWidth - getPaddingRight(),
                mHeight - getPaddingBottom());
    }

    private Bitmap decodeBitmap(int resId) {
        return ImageLoader.getInstance().loadImageSync("drawable://" + resId, PhotoUtil.getResDisplayImageOptions(options));
    }

    /**
     * Skips decoding when the same resource id is already showing. Otherwise it decodes
     * synchronously, stores the id as a string in mCurShowingUri and redraws.
     */
    public void setResourseId(int resourseId) {
        boolean needInvalid = false;
        if ( !(mCurShowingUri != null && mCurShowingUri.equals(String.valueOf(resourseId)))) {
            mBitmap = decodeBitmap(resourseId);
            mCurShowingUri = String.valueOf(resourseId);
            needInvalid = true;
        }

        if (needInvalid) {
            invalidate();
        }
    }

    /**
     * Returns false when a usable bitmap for uri was found in memory and shown at once, and true
     * when the caller still has to load it; an empty uri always returns true. The key combines uri
     * with the current mWidth x mHeight, so only an entry stored under that size matches.
     */
    private boolean tryLoadCache(String uri) {
        boolean continueLoad = true;
        if (!TextUtils.isEmpty(uri)) {
            ImageSize imageSize = new ImageSize(mWidth, mHeight);
            String memoryKey = MemoryCacheUtils.generateKey(uri, imageSize);
            Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                mCurShowingUri = uri;
                mBitmap = bitmap;
                invalidate();
                continueLoad = false;
            }
        }
        return continueLoad;
    }

    /**
     * Does nothing if path is already showing. On a cache miss, showDefaultImage puts the default
     * drawable up at once while the asynchronous load runs.
     */
    public void setImage(String path, boolean showDefaultImage) {
        boolean continueLoad = true;
        if ( !(mCurShowingUri != null && mCurShowingUri.equals(path))) {
            continueLoad = tryLoadCache(path);
            if (continueLoad) {
                if (showDefaultImage) {
                    setResourseId(R.drawable.timeline_directory_default);
                }
                setImage(path);
            }
        }
    }

    /**
     * A loaded bitmap is kept only when it is non-null. mCurShowingUri changes only in the
     * callback, so until then a repeated setImage with the same path starts another load. A
     * cancelled load leaves the current bitmap in place.
     */
    private void setImage(String path) {
        PGLog.e("AlbumImageView", "path:" + path);
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(path, this, options,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            mCurShowingUri = path;
                            mBitmap = loadedImage;
                            invalidate();
                        }
                    }


                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    /**
     * Returns whatever mBitmap holds, which may be null or a decoded drawable rather than a loaded
     * photo.
     */
    public Bitmap getAvatarBitmap() {
        return mBitmap;
    }

    /**
     * Drops the memory entry for path at the current size and its disk-cache file, then reloads
     * through the private setImage. This bypasses the same-path check, so changed file contents
     * are shown.
     */
    public void setDiskImage(String path) {
        ImageSize imageSize = new ImageSize(mWidth, mHeight);
        String memoryKey = MemoryCacheUtils.generateKey(path, imageSize);
        ImageLoader.getInstance().getMemoryCache().remove(memoryKey);
        ImageLoader.getInstance().getDiskCache().remove(path);
        setImage(path);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a picture, neither mask nor border is drawn.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        // Drawing into a separate layer confines the SRC_IN blend to the mask drawn here, instead
        // of whatever the parent painted beneath this view.
        canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        //绘制mask
        mSrcRect.set(0,0, mBitmapMask.getWidth(), mBitmapMask.getHeight());
        // Scales the mask to fit inside mDstRect, keeping its aspect ratio and centering it.
        mMatrix.setRectToRect(mSrcRect, mDstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(mBitmapMask, mMatrix, mPaint);
        //设置图形混合模式
        mPaint.setXfermode(mXfermode);

        //绘制图片，居中裁剪

        PhotoUtil.getCenterCropMatrix(mMatrix, mBitmap.getWidth(), mBitmap.getHeight(), mWidth, mHeight);
        // Drawn with the matrix that PhotoUtil.getCenterCropMatrix filled in for the full mWidth x
        // mHeight. With SRC_IN set, only the pixels under the mask survive.
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);

        // The blend mode is cleared before the border is drawn; if it stayed set, the border would
        // be clipped to the mask as well.
        mPaint.setXfermode(null);

        //绘制边框
        mSrcRect.set(0,0, mBitmapBorder.getWidth(), mBitmapBorder.getHeight());
        mMatrix.setRectToRect(mSrcRect, mDstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(mBitmapBorder, mMatrix, mPaint);

        // Restoring composites the layer back onto the view's canvas.
        canvas.restore();
    }

    /**
     * Scales about the center by the larger of the two ratios, so the result covers mWidth x
     * mHeight. For example, a 100x200 bitmap in a 500x400 view gives ws 5, hs 2, scale 5 and a
     * 500x1000 result.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap newbmp;
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float ws = mWidth / (bitmap.getWidth()* 1.0f);
        float hs = mHeight / (bitmap.getHeight()* 1.0f);
        float tempScale = (ws > hs ? ws : hs);
        matrix.postScale(tempScale, tempScale, width / 2f,
                height / 2f);
        newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return newbmp;
    }


    /**
     * Parameters come as height, then width. Worked case: a 200x100 source into 100x100 gives
     * xScale 0.5, yScale 1 and scale 1, so the scaled size is 200x100 and left is -50, which trims
     * 50 px from each side.
     */
    private Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width,
        // respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source
        // bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top
                + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
                source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }


    /**
     * Adding 0.5 makes the later int cast round to nearest; at density 2, 190 dp gives 380.5,
     * which casts to 380.
     */
    private float dp2Px(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }


}
