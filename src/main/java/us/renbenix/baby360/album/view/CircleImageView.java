/*
 * ImageView that shows its image as a center-cropped circle with a white ring, loading images
 * through Universal Image Loader. Every path that yields a bitmap passes it to setCircleBitmap,
 * which wraps it in CenterCropCircleDrawable: the XML image attribute, a cache hit, a placeholder,
 * an async result, or a BitmapDrawable given to setImageDrawable. mCurImageUri holds the latest
 * requested URI, and async results for any other URI are dropped, so a late response cannot
 * overwrite a newer image. onDraw refits the drawable to the padded area on every frame and paints
 * a cover circle while pressed. onMeasure forces the XML size when a size attribute was given.
 */
package us.renbenix.baby360.album.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.renbenix.album.common.PGLog;
import com.renbenix.lib.util.DisplayUtil;

import java.io.File;

import us.renbenix.baby360.R;
import us.renbenix.uilext.util.PhotoUtil;

public class CircleImageView extends ImageView implements ImageLoadingListener {
    private static final int MODE_CIRCLE = 0;
    private static final int MODE_DEFAULT = 1;

    /**
     * Controls whether setImageDrawable converts bitmap drawables to circles; setCircleBitmap
     * always switches it back to circle mode.
     */
    private int mMode = MODE_CIRCLE;
    /**
     * 用户所操作的XML宽度，在onMeasure()方法中会被覆盖，所以在此记录;
     */
    private int mXmlWidth;
    /**
     * 用户所操作的XML高度;
     */
    private int mXmlHeight;

    private static final String SMALL = "small";
    private static final String MEDIUM = "medium";
    private static final String LARGE = "large";
    private static final String XLARGE = "xlarge";

    /**
     * Sizes are in dp and converted to pixels in init.
     */
    private static final int SIZE_DEFAULT = 80;
    private static final int SIZE_SMALL = 40;
    private static final int SIZE_MEDIUM = 80;
    private static final int SIZE_LARGE = 112;
    private static final int SIZE_XLARGE = 176;

    /**
     * Static and shared by every instance: memory and disk caching on. Resource loads pass these
     * options through PhotoUtil.getResDisplayImageOptions.
     */
    private static DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Ring thickness in pixels, 2 dp by default. It is copied into each drawable when the drawable
     * is built, so changing it affects only images set afterwards.
     */
    private int mStrokeWidth;
    private ImageViewAware mImageViewAware;
    /**
     * Latest URI requested through setImage; load callbacks compare against it to ignore stale
     * results.
     */
    private String mCurImageUri;
    /**
     * Reused in onDraw so that drawing does not allocate a Rect each frame.
     */
    private Rect mRect = new Rect();

    public CircleImageView(Context context) {
        super(context);
        init(null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mStrokeWidth = DisplayUtil.dpToPx(getContext(), 2);
        mImageViewAware = new ImageViewAware(this);
        // With the code-only constructor attrs is null, so neither attribute is found and the view
        // keeps normal measuring and no initial image.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BootstrapCircleThumbnail);

        // 索引1为图片资源，索引2为尺寸
        int imageId = 0;
        // A non-null string means the attribute was set in XML; only then is its resource id read.
        if (a.getString(R.styleable.BootstrapCircleThumbnail_thumbnail_image) != null) {
            imageId = a.getResourceId(R.styleable.BootstrapCircleThumbnail_thumbnail_image, 0);
        }
        if (a.getString(R.styleable.BootstrapCircleThumbnail_thumbnail_size) != null) {
            String size = a.getString(R.styleable.BootstrapCircleThumbnail_thumbnail_size);
            // An unrecognised size string leaves both XML sizes at 0, so onMeasure keeps the
            // measured size.
            if (size.equals(SMALL)) {
                mXmlWidth = mXmlHeight = DisplayUtil.dpToPx(getContext(), SIZE_SMALL);
            } else if (size.equals(MEDIUM)) {
                mXmlWidth = mXmlHeight = DisplayUtil.dpToPx(getContext(), SIZE_MEDIUM);
            } else if (size.equals(LARGE)) {
                mXmlWidth = mXmlHeight = DisplayUtil.dpToPx(getContext(), SIZE_LARGE);
            } else if (size.equals(XLARGE)) {
                mXmlWidth = mXmlHeight = DisplayUtil.dpToPx(getContext(), SIZE_XLARGE);
            }
        }
        // Recycled before any image loading, since no further attributes are read.
        a.recycle();


        if (imageId != 0) {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + imageId, PhotoUtil.getResDisplayImageOptions(mDisplayImageOptions));
            setCircleBitmap(bitmap);

        }
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public void setBorderWidth(int borderWidth) {
        setStrokeWidth(borderWidth);
    }

    public void setImageUri(String uri) {
        setImage(uri);
    }

    public void setImageUri(String uri, int resId) {
        setImage(uri, resId);
    }

    public void setImageUri(String uri, int resId, boolean syncLoadFileCache) {
        setImage(uri, resId, syncLoadFileCache);
    }

    /**
     * set the image view by resource id
     *
     * @param res
     */
    public void setImageByResouceId(final int res) {
        setImage("drawable://" + res);
    }

    public void setImage(final String uri) {
        PGLog.e("CircleImageView", "path:" + uri);
        mCurImageUri = uri;
        // The request targets the view's current size, and the result arrives in onLoadingComplete
        // because this view is the listener.
        ImageLoader.getInstance().loadImage(uri, new ImageSize(mImageViewAware.getWidth(), mImageViewAware.getHeight()), mDisplayImageOptions, this);
    }

    /**
     * The memory key is built from the same path and view size that tryLoadCache and setImage use,
     * so removal hits the entry a normal load would find.
     */
    public void setImage(String path, boolean ignoreCache) {
        if (ignoreCache) {
            ImageSize imageSize = new ImageSize(mImageViewAware.getWidth(), mImageViewAware.getHeight());
            String key = MemoryCacheUtils.generateKey(path, imageSize);
            ImageLoader.getInstance().getMemoryCache().remove(key);
            ImageLoader.getInstance().getDiskCache().remove(path);
        }

        setImage(path);
    }

    /**
     * 给ImageView设置一张默认图片，在uri指定的图片加载完毕后，自动替换ImageView的图片
     *
     * @param uri
     * @param resId
     */
    public void setImage(String uri, int resId) {
        this.setImage(uri, resId, false);
    }

    /**
     * A cache hit shows at once and returns without a network request. Otherwise the resource
     * placeholder is shown synchronously and the async load replaces it later.
     */
    public void setImage(String uri, int resId, boolean syncLoadFileCache) {
        PGLog.e("CircleImageView", "uri:" + uri);
        // Set before the cache check so that any async result for an older URI is already stale.
        mCurImageUri = uri;
        //调用同步加载缓存逻辑
        if (tryLoadCache(uri, syncLoadFileCache)) {
            return;
        }
        ImageSize imageSize = new ImageSize(mImageViewAware.getWidth(), mImageViewAware.getHeight());
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + resId, imageSize, PhotoUtil.getResDisplayImageOptions(mDisplayImageOptions));
        setCircleBitmap(bitmap);
        setImage(uri);
    }

    /**
     * 同步加载缓存逻辑
     * 逻辑(分两种情况)：
     * 1. 存在内存缓存，直接同步加载显示
     * 2. 存在文件缓存，同步加载显示
     *
     * @param uri
     * @param syncLoadFileCache 是否同步加载文件缓存
     * @return
     */
    private boolean tryLoadCache(final String uri, boolean syncLoadFileCache) {
        // An empty or null URI skips both caches and returns false.
        boolean ret = false;
        //先同步加载缓存
        if (!TextUtils.isEmpty(uri)) {
            //获取内存缓存
            ImageSize imageSize = new ImageSize(mImageViewAware.getWidth(), mImageViewAware.getHeight());
            // Memory entries are keyed by URI plus target size, so a hit needs an earlier load at
            // the same view size.
            String memoryKey = MemoryCacheUtils.generateKey(uri, imageSize);
            Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryKey);

            if (bitmap != null) {
                setCircleBitmap(bitmap);
                ret = true;
            } else if (syncLoadFileCache) { //同步加载文件缓存,bitmap不存在，找文件缓存可能
                File targetFile = ImageLoader.getInstance().getDiskCache().get(uri);
                if (targetFile != null && targetFile.exists()) {
                    bitmap = ImageLoader.getInstance().loadImageSync
                            ("file://" + targetFile.getAbsolutePath(), imageSize, mDisplayImageOptions);
                    setCircleBitmap(bitmap);
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * A null bitmap is ignored, so the previous image stays. Each call builds a new drawable with
     * the current stroke width.
     */
    private void setCircleBitmap(Bitmap loadedImage) {
        if (loadedImage != null) {
            mMode = MODE_CIRCLE;
            CenterCropCircleDrawable circleDrawable = new CenterCropCircleDrawable(loadedImage, mStrokeWidth);
            setImageDrawable(circleDrawable);
        }
    }

    /**
     * 欲恢复成一个普通的ImageView，直接调用这个接口，在setImageDrawable()方法中直接恢复
     */
    public void setDefaultImageView() {
        // The next setImageDrawable call passes straight to ImageView; any later setCircleBitmap
        // call restores circle mode.
        mMode = MODE_DEFAULT;
    }

    /**
     * true as setDefaultImageView(); false turns circle mode back on for the next drawable.
     */
    public void setDefaultImageView(boolean isDefault) {
        mMode = isDefault ? MODE_DEFAULT : MODE_CIRCLE;
    }


    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only BitmapDrawable is converted. CenterCropCircleDrawable is not one, so
        // setCircleBitmap's own call lands in the else branch instead of recursing.
        if (mMode == MODE_CIRCLE && drawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
            if (bm != null) {
                setCircleBitmap(bm);
            }
        } else {
            super.setImageDrawable(drawable);
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        invalidate(); // 如果没有刷新，第一次点击不会变暗
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Bounds come from the padded content box, but onBoundsChange uses only their width and
        // height. For example, a 100x120 view with 10 px padding gives an 80x100 box, and the
        // circle square becomes x 0..80, y 10..90.
        if (getDrawable() instanceof CenterCropCircleDrawable) {
            //解决图片显示位置因上、下边距设置导致的偏移问题
            mRect.set(getPaddingLeft(), getPaddingTop(), this.getMeasuredWidth() - getPaddingRight(), this.getMeasuredHeight() - getPaddingBottom());
            ((CenterCropCircleDrawable) getDrawable()).onBoundsChange(mRect);
        }

        super.onDraw(canvas);
        if (isPressed() && isEnabled()) {
            //选中效果
            int th = mStrokeWidth; // 圆圈厚度
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            int r;
            // Radius comes from the smaller side minus both ring widths. For w=100, h=120 and
            // th=4, r=(100-8)/2=46 and the cover circle is drawn at radius 4/2+46=48.
            if (w > h) {
                r = (h - th * 2) / 2;
            } else {
                r = (w - th * 2) / 2;
            }
            Paint mPressedPaint = new Paint();
            mPressedPaint.setColor(getResources().getColor(R.color.cover_color));
            mPressedPaint.setStyle(Paint.Style.FILL);
            mPressedPaint.setAntiAlias(true);

            canvas.drawCircle(w / 2, h / 2, th / 2 + r, mPressedPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both values are set together by the size attribute, and they override whatever ImageView
        // measured.
        if (mXmlHeight > 0 && mXmlWidth > 0) {
            this.setMeasuredDimension(mXmlWidth, mXmlHeight);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Results for URIs other than the latest request are dropped. The accepted bitmap is kept
        // for getBitmap.
        if (loadedImage != null && TextUtils.equals(imageUri, mCurImageUri)) {
            setCircleBitmap(loadedImage);
            mBitmap = loadedImage;
        }
    }

    /**
     * Set only by async completion; cache hits and placeholders do not update it, so getBitmap can
     * return null or an earlier image.
     */
    private Bitmap mBitmap;

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // A cancelled load is restarted only if it is still the current URI.
        if (!TextUtils.isEmpty(imageUri) && imageUri.equals(mCurImageUri)) {
            setImage(imageUri);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Draws a bitmap's central square as a circle inside its bounds, with a white ring of the
     * given stroke width on the edge.
     */
    public static class CenterCropCircleDrawable extends Drawable {

        protected final RectF mRect = new RectF();
        protected final BitmapShader bitmapShader;
        protected final RectF mBitmapRect;
        protected final int mStrokeWidth;

        protected final Paint mBitmapPaint;
        protected final Paint mFramePaint;

        private float left;
        private float right;
        private float top;
        private float bottom;

        public CenterCropCircleDrawable(Bitmap bitmap, int strokeWidth) {
            mStrokeWidth = strokeWidth;
            //查看左最大边距和右最大边距
            if (bitmap.getWidth() < bitmap.getHeight()) {
                left = 0;
                right = bitmap.getWidth();

                top = bitmap.getHeight() / 2.0F - bitmap.getWidth() / 2;
                bottom = bitmap.getHeight() / 2.0F + bitmap.getWidth() / 2;

            } else {
                // Integer division applies on this branch: a 301x200 bitmap gives left 150-100=50
                // and right 250.
                left = bitmap.getWidth() / 2 - bitmap.getHeight() / 2;
                right = bitmap.getWidth() / 2 + bitmap.getHeight() / 2;

                top = 0;
                bottom = bitmap.getHeight();
            }


            // CLAMP repeats edge pixels if the mapped shader area extends past the bitmap.
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(left + mStrokeWidth, top + mStrokeWidth,
                    right - mStrokeWidth, bottom - mStrokeWidth);

            // 图像显示画笔
            mBitmapPaint = new Paint();
            mBitmapPaint.setAntiAlias(true);
            mBitmapPaint.setFilterBitmap(true);
            mBitmapPaint.setShader(bitmapShader);

            // 图像边框画笔
            mFramePaint = new Paint();
            mFramePaint.setAntiAlias(true);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(mStrokeWidth);
            mFramePaint.setColor(Color.WHITE);
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            //查看左最大边距和右最大边距
            if (bounds.width() < bounds.height()) {
                left = 0;
                right = bounds.width();

                top = bounds.height() / 2.0F - bounds.width() / 2;
                bottom = bounds.height() / 2.0F + bounds.width() / 2;

            } else {
                left = bounds.width() / 2 - bounds.height() / 2;
                right = bounds.width() / 2 + bounds.height() / 2;

                top = 0;
                bottom = bounds.height();
            }
            // Target square inside the bounds, inset by the stroke width on each side. draw()
            // reads this, so nothing shows until bounds have been set.
            mRect.set(left + mStrokeWidth, top + mStrokeWidth,
                    right - mStrokeWidth, bottom - mStrokeWidth);

            // 调整缩放位置
            Matrix shaderMatrix = new Matrix();
            // FILL maps the cropped source square onto the target square. Both are square when
            // built from square crops, so scaling stays uniform.
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);
        }

        /**
         * The image circle and the ring share center and radius. A STROKE paint is centered on the
         * path, so half the ring covers the image edge.
         */
        @Override
        public void draw(Canvas canvas) {
            // draw the bitmap
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() / 2, mBitmapPaint);
            // draw the frame
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() / 2, mFramePaint);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners outside the circle stay transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter apply only to the image paint; the white ring is unaffected.
            mBitmapPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mBitmapPaint.setColorFilter(cf);
        }
    }
}
