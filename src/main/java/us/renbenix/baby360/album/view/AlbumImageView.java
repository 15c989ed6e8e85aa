/*
 * Draws a photo clipped to a mask bitmap with a border bitmap on top, at one of three fixed sizes
 * chosen by the thumbnail_type attribute. init picks the mask, the border and the pixel size, and
 * onMeasure forces that size and records the destination rectangle that onDraw uses. The setImage
 * methods check the ImageLoader memory cache first, otherwise load asynchronously, and store the
 * result in mBitmap. onDraw composites mask, photo and border in an offscreen layer.
 */
package us.renbenix.baby360.album.view;

import android.content.Context;
import android.content.res.TypedArray;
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

public class AlbumImageView extends ImageView{

    //控件的大小的常量
    public static final String LARGE = "large";
    public static final String SMALL = "small";
    public static final String MIDDLE = "middle";

    /**
     * Sizes are in dp and are converted to pixels by dp2Px in init. For example, SMALL at density
     * 2.0 becomes 224 by 278 pixels.
     */
    public static final int LARGE_HEIGHT = 235;
    public static final int LARGE_WIDTH = 190;

    public static final int MIDDLE_HEIGHT = 169;
    public static final int MIDDLE_WIDTH = 135;

    public static final int SMALL_HEIGHT = 139;
    public static final int SMALL_WIDTH = 112;

    //控件的大小
    private String mSize = SMALL;

    private Context mContext;

    private int mWidth;
    private int mHeight;

    /**
     * mBitmap is the photo drawn through the mask. mBitmapBorder and mBitmapMask are decoded once
     * in init for the chosen size.
     */
    private Bitmap mBitmap;
    private Bitmap mBitmapBorder;
    private Bitmap mBitmapMask;

    /**
     * SRC_IN keeps the photo only where the already drawn mask is opaque, scaled by the mask's
     * alpha.
     */
    private PorterDuffXfermode mXfermode;

    private Paint mPaint;
    /**
     * Reused by the draw steps; setRectToRect replaces its contents each time.
     */
    private Matrix mMatrix = new Matrix();
    private float mRate = 1.0f;

    private RectF mSrcRect = new RectF();
    private RectF mDstRect = new RectF();

    private boolean mIsShowCover = false;

    /**
     * Shared by all instances: memory and disk caching, plus ARGB_8888 so decoded images keep an
     * alpha channel.
     */
    private static  DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setCenterCrop(false).setUseDefault(false))
            .build();

    public AlbumImageView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context,attrs);
    }



    public AlbumImageView(Context context) {
        this(context,null);
        init(context,null);

    }

    public AlbumImageView(Context context, AttributeSet attrs, int defStyle) {
        this(context,attrs);
        init(context,attrs);
    }

    /**
     * Reads the size attribute, decodes the matching mask and border, and computes the pixel size.
     * It must run before drawing, since onDraw reads both bitmaps without null checks.
     */
    public void init(Context context , AttributeSet attrs){
        mContext = context;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BootstrapCircleThumbnail);

        if (a.getString(R.styleable.BootstrapCircleThumbnail_thumbnail_type) != null){
            String type = a.getString(R.styleable.BootstrapCircleThumbnail_thumbnail_type);
            if (type.equals(LARGE)){
                mSize = LARGE;
            }
            else if (type.equals(SMALL)){
                mSize = SMALL;
            }
            else if (type.equals(MIDDLE)){
                mSize = MIDDLE;
            }
            else {
                mSize = SMALL;
            }
        }
        a.recycle();

        //portrait mask
        int maskRid;

        //portrait bg
        int bgRid;

        if (mSize.equals(SMALL)){
            maskRid = R.drawable.baby_album_book_mask;
            bgRid = R.drawable.baby_album_book_bg;
            mWidth = (int) dp2Px(SMALL_WIDTH);
            mHeight = (int) dp2Px(SMALL_HEIGHT);

        }
        else if (mSize.equals(LARGE)){
            maskRid = R.drawable.baby_album_book_mask_large;
            bgRid = R.drawable.baby_album_book_bg_large;
            mWidth = (int) dp2Px(LARGE_WIDTH);
            mHeight = (int) dp2Px(LARGE_HEIGHT);
        }
        else if (mSize.equals(MIDDLE)){
            maskRid = R.drawable.baby_album_book_mask_middle;
            bgRid = R.drawable.baby_album_book_bg_middle;
            mWidth = (int) dp2Px(MIDDLE_WIDTH);
            mHeight = (int) dp2Px(MIDDLE_HEIGHT);
        }
        else {
            maskRid = R.drawable.baby_album_book_mask;
            bgRid = R.drawable.baby_album_book_bg;
            mWidth = (int) dp2Px(SMALL_WIDTH);
            mHeight = (int) dp2Px(SMALL_HEIGHT);
        }

        //decode borderBitmap
        mBitmapBorder = decodeBitmap(bgRid);

        //decode maskBitmap
        mBitmapMask = decodeBitmap(maskRid);

        PGLog.i("zhouwei","width:"+mWidth+",heigh:"+mHeight);

        //init paint
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        //PorterDuffXfermode
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the fixed size from init. onDraw
        // relies on mDstRect being set here.
        setMeasuredDimension(mWidth, mHeight);
        mDstRect.set(0, 0, mWidth, mHeight);
    }

    private Bitmap decodeBitmap(int resId){
        return ImageLoader.getInstance().loadImageSync("drawable://"+resId, PhotoUtil.getResDisplayImageOptions(options));
    }

    public void setResourseId(int resId){
        // The invalidate is needed because onDraw paints mBitmap rather than the ImageView's own
        // drawable.
        mBitmap = decodeBitmap(resId);
        invalidate();
    }

    public void setResourseBitmap(Bitmap bitmap){
        mBitmap = bitmap;
        invalidate();
    }

    /**
     * 获取可使用的缓存图片
     * @param uri
     * @return
     */
    private boolean tryLoadCache(String uri) {
        boolean result = false;
        // Returns true only when the uri is non-empty, its bitmap sits in the memory cache under
        // this view's pixel size, and that bitmap is not recycled. A hit is shown at once with no
        // load.
        if (!TextUtils.isEmpty(uri)) {

            ImageSize imageSize = new ImageSize(mWidth, mHeight);
            String memoyrCacheKey = MemoryCacheUtils.generateKey(uri, imageSize);

            Bitmap cacheImage = ImageLoader.getInstance().getMemoryCache().get(memoyrCacheKey);
            if (cacheImage != null && !cacheImage.isRecycled()) {
                mBitmap = cacheImage;
                invalidate();
                result = true;
            }
        }
        return result;
    }

    public void setImage(String uri, boolean obtainDefault) {
        if(!tryLoadCache(uri)){
            // On a miss the default placeholder shows while the real image loads, and the load
            // starts even when the placeholder is skipped.
            if(obtainDefault) {
                // 对于自定义默认图片，首先显示默认图片再加载自定义图片。
                setResourseId(R.drawable.baby_album_book_bg_default);
            }
            setImage(uri);
        }
    }

    public void setImage(String uri, int defaultImage) {
        // A defaultImage of 0 means no placeholder. Any other value is decoded synchronously
        // before the asynchronous load starts.
        if(!tryLoadCache(uri)){
            // 对于自定义默认图片，首先显示默认图片再加载自定义图片。
            if (defaultImage != 0)
                setResourseId(defaultImage);
            setImage(uri);
        }

    }

    private void setImage(String uri) {
        PGLog.i("AlbumImageView","path:"+uri);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The view is the display target, but the listener also copies the result into mBitmap,
        // since that is what onDraw uses. Failures and cancellations leave the previous bitmap in
        // place.
        imageLoader.displayImage(uri, this, options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri,View view , Bitmap bitmap){
                if(bitmap != null){
                    mBitmap = bitmap;
                    invalidate();
                }
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    public Bitmap getAvatarBitmap(){
        return mBitmap;
    }

    public void setDiskImage(String imagePath){
        ImageSize imageSize = new ImageSize(mWidth, mHeight);
        String memoyrCacheKey = MemoryCacheUtils.generateKey(imagePath, imageSize);
        // Both cache entries are evicted first, so an image rewritten at the same path is read
        // again instead of being served stale. Only the memory entry for this view's size is
        // removed.
        ImageLoader.getInstance().getMemoryCache().remove(memoyrCacheKey);
        ImageLoader.getInstance().getDiskCache().remove(imagePath);
        setImage(imagePath);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Without a photo nothing is drawn at all, not even the border.
        if (mBitmap == null || mBitmap.isRecycled() == true){
            return;
        }

        // The offscreen layer makes SRC_IN combine the photo with the mask alone, not with what is
        // already on the canvas. The restore at the end composites the layer back.
        canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG
        );

        //draw mask
        mSrcRect.set(0, 0, mBitmapMask.getWidth(), mBitmapMask.getHeight());
        // Mask and border scale uniformly to fit and centre in the view, so a mismatched aspect
        // ratio leaves empty margins.
        mMatrix.setRectToRect(mSrcRect, mDstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(mBitmapMask, mMatrix, mPaint);

        //draw src
        mPaint.setXfermode(mXfermode);

        // The photo matrix is built by PhotoUtil from the bitmap's and the view's sizes.
        PhotoUtil.getCenterCropMatrix(mMatrix, mBitmap.getWidth(), mBitmap.getHeight(), mWidth, mHeight);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        mPaint.setXfermode(null);

        // draw border
        mSrcRect.set(0, 0, mBitmapBorder.getWidth(), mBitmapBorder.getHeight());
        mMatrix.setRectToRect(mSrcRect, mDstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(mBitmapBorder, mMatrix, mPaint);

        //draw cover if needed
        if (mIsShowCover){
            // The cover is drawn only for the SMALL size, even when mIsShowCover is set.
            if (mSize.equals(SMALL)){
                drawCover(canvas);
            }
        }

        canvas.restore();
    }

    private void drawCover(Canvas canvas) {
        mPaint.setXfermode(null);

        // Decoded on every draw while the cover is shown, through the same synchronous loader used
        // in init.
        Bitmap tempBmp = decodeBitmap(R.drawable.slide_menu_invite_cover);
        //draw cover
        RectF tempSrcRect = new RectF();
        tempSrcRect.set(0, 0, tempBmp.getWidth(), tempBmp.getHeight());
        mMatrix.setRectToRect(tempSrcRect, mDstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(tempBmp,mMatrix,mPaint);

    }

    /**
     * Scales by the larger of the width and height ratios so the result covers the view. For a 100
     * by 200 source and a 224 by 278 view, scale is max(2.24, 1.39) = 2.24, which gives 224 by
     * 448.
     */
    public Bitmap scaleBitmap(Bitmap src) {
        Matrix m = new Matrix();
        int width = src.getWidth();
        int height = src.getHeight();

        float scaleWidth = mWidth / (src.getWidth() * 1.0f);
        float scaleHeight = mHeight/(src.getHeight() * 1.0f);

        float scale = scaleWidth>scaleHeight ? scaleWidth : scaleHeight;
        m.postScale(scale, scale, width / 2.0f, height / 2.0f);

        return Bitmap.createBitmap(src, 0, 0, width, height, m, true);
    }

    /**
     * Arguments are height, then width. A 100 by 200 source into 224 wide by 278 high scales by
     * 2.24 to 224 by 448. top is then (278 - 448) / 2 = -85, so only the middle 278 rows remain.
     */
    private Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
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

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    private float dp2Px(int dp){
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the caller's int cast rounds to the nearest pixel instead of
        // truncating.
        return dp * scale + 0.5f;
    }

    public void setIsShowCover(boolean isShowCover){
        // Does not invalidate, so the change appears on the next draw.
        mIsShowCover = isShowCover;
    }
}
