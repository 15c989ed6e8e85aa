/*
 * Shows a photo from a URI through Universal Image Loader, using a rounded colour background that
 * holds the loading colour while a load runs or after it fails, and turns transparent once an
 * image arrives. Every setImageUri variant ends in the three-argument setImageUri. That method may
 * first add size parameters to the URI and records the cache keys. It then either re-shows the
 * bitmap already on screen for the same URI or calls displayImage with a wrapper listener that
 * forwards each event to the optional client listener. PhotoAware gives the loader its target
 * size, which feeds both the thumbnail URI and the memory-cache key.
 */
package us.renbenix.baby360.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.DisplayUtil;

import java.io.File;

import us.renbenix.baby360.R;
import us.renbenix.uilext.CenterCropDecoder;
import us.renbenix.uilext.displayer.CenterCropRoundedBitmapDisplayer;
import us.renbenix.uilext.util.PhotoUtil;

public class PhotoImageView extends ImageView {
    private static final String TAG = PhotoImageView.class.getSimpleName();

    private RoundedColorDrawable mBgDrawable;
    /**
     * Static and shared by every instance. It is built by the first init call and never rebuilt,
     * together with mRoundCornerRadius.
     */
    private static DisplayImageOptions displayImageOptions;
    private int mScreenWidth;
    private int mScreenHeight;
    PhotoAware imageViewAware;
    private int mLoadingColor;
    private SimpleImageLoadingListener mSimpleImageLoadingListener;
    /**
     * Read from the context of the first instance only, so all instances share one corner radius.
     */
    private static int mRoundCornerRadius;
    /**
     * Set in the completion callback and compared on the next load, so that a repeat of the same
     * URI can skip the loader.
     */
    private String mCurShowingUri;
    private int mDefaultColor;
    /**
     * Recomputed on every load with a non-null URI; memoryCacheKey combines the URI with the
     * current PhotoAware size.
     */
    public String diskCacheKey;
    public String memoryCacheKey;

    public PhotoImageView(Context context) {
        super(context);
        init();
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (displayImageOptions == null) {
            mRoundCornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.timeline_radius);
            displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setCenterCrop(false).setUseDefault(false))
                    .displayer(new CenterCropRoundedBitmapDisplayer(mRoundCornerRadius, 0, 400, true, false, false))
                    .considerExifParams(true).resetViewBeforeLoading(true).build();
        }
        // mDefaultColor keeps the resource colour so that setLoadingColor(Color.BLACK) can restore
        // it later.
        mDefaultColor = mLoadingColor = getResources().getColor(R.color.loading_color);
        mScreenWidth = DisplayUtil.getScreenWidth(getContext());
        imageViewAware = new PhotoAware(this);
        setScaleType(ScaleType.CENTER_CROP);
        // Starts with colour 0 (fully transparent) until the first load starts.
        mBgDrawable = new RoundedColorDrawable(0, mRoundCornerRadius);
        setBackgroundDrawable(mBgDrawable);
    }


    public void setImageUri(String uri) {
        setImageUri(uri, true);

    }

    public void setLoadingColor(int color) {
        // Black is not kept as a loading colour; passing it resets to the default instead.
        if (color != Color.BLACK) {
            GLogger.v(TAG, "setLoadingColor:" + color);
            mLoadingColor = color;
        } else {
            mLoadingColor = mDefaultColor;
        }
    }


    public void setImageUri(String uri, boolean addSuffix) {
        setImageUri(uri, addSuffix, displayImageOptions);
    }

    public void setImageUri(String uri, int defaultResId, DisplayImageOptions options) {
        // Checks the memory cache only (false skips the disk lookup). On a hit the bitmap is shown
        // at once and no load is started.
        if (!tryLoadCache(uri, false)) {
            ImageSize imageSize = new ImageSize(imageViewAware.getWidth(), imageViewAware.getHeight());
            // Decodes the placeholder resource synchronously on the calling thread, at the same
            // target size the real image will use.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + defaultResId, imageSize,
                    PhotoUtil.getResDisplayImageOptions(options));
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            // This local copy hides the static field. The caller's options are cloned, and the
            // placeholder is set for the empty-URI, loading and failure states.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cloneFrom(options).showImageForEmptyUri(drawable).showImageOnLoading(drawable).showImageOnFail(drawable).build();
            setImageUri(uri, true, displayImageOptions);
        }
        L.i(TAG, toString() + " 成功加载缓存 uri:" + uri);
    }
    
    public void setStoryImageUri(String uri, int defaultResId, DisplayImageOptions options) {
        if (!tryLoadCache(uri, false)) {
            ImageSize imageSize = new ImageSize(imageViewAware.getWidth(), imageViewAware.getHeight());
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + defaultResId, imageSize,
                    PhotoUtil.getResDisplayImageOptions(options));
            // Same flow as setImageUri with a resource, but the placeholder is wrapped in a
            // rounded drawable using the shared corner radius.
            Drawable drawable = new FitSwRoundedCropBitmapDisplayer.FitSwRoundedCropDrawable(bitmap, mRoundCornerRadius, 0);
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cloneFrom(options).showImageForEmptyUri(drawable).showImageOnLoading(drawable).showImageOnFail(drawable).build();
            setImageUri(uri, true, displayImageOptions);
        }
        L.i(TAG, toString() + " 成功加载缓存 uri:" + uri);
    }

    public void setImageUri(String uri, boolean addSuffix, DisplayImageOptions options) {
        // A null URI does nothing at all: no keys are updated and no load is cancelled or started.
        if (uri != null) {

            if (addSuffix) {
                uri = getThumbnailUri(uri);
				GLogger.v(TAG,"getThumbnailUri:" + uri);
            }
            diskCacheKey = uri;
            // Built from the same URI and size pair that tryLoadCache uses for its lookup, so both
            // find the same entry.
            memoryCacheKey = MemoryCacheUtils.generateKey(uri, new ImageSize(imageViewAware.getWidth(), imageViewAware.getHeight()));
            setScaleType(ScaleType.CENTER_CROP);
            // The same URI can reuse the current bitmap only if the drawable is a
            // CenterCropRoundedDrawable and its bitmap is not recycled. Otherwise the code falls
            // through to a full load.
            if (mCurShowingUri != null && mCurShowingUri.equals(uri)) {
                Bitmap bitmap = null;
                if (getDrawable() instanceof CenterCropRoundedBitmapDisplayer.CenterCropRoundedDrawable) {
                    bitmap = ((CenterCropRoundedBitmapDisplayer.CenterCropRoundedDrawable) getDrawable()).getBitmap();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (mSimpleImageLoadingListener != null) {
                        mSimpleImageLoadingListener.onLoadingComplete(mCurShowingUri, this, bitmap);
                    }
                    // The bitmap is wrapped again in a fresh rounded drawable and the listener is
                    // told synchronously, without any call to the loader.
                    setImageDrawable(new CenterCropRoundedBitmapDisplayer.CenterCropRoundedDrawable(bitmap, mRoundCornerRadius, 0));
                    return;
                }
            }

            ImageLoader.getInstance().displayImage(uri, imageViewAware, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Clears the background so its colour does not show around the rounded corners
                    // of the loaded image.
                    mBgDrawable.setColor(Color.TRANSPARENT);
                    if (mSimpleImageLoadingListener != null) {
                        mSimpleImageLoadingListener.onLoadingComplete(s, view, bitmap);
                    }
                    mCurShowingUri = s;

                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    mBgDrawable.setColor(mLoadingColor);
                    if (mSimpleImageLoadingListener != null) {
                        mSimpleImageLoadingListener.onLoadingStarted(s, view);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed load leaves the loading colour showing as the placeholder
                    // background.
                    mBgDrawable.setColor(mLoadingColor);
                    if (mSimpleImageLoadingListener != null) {
                        mSimpleImageLoadingListener.onLoadingFailed(s, view, failReason);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    super.onLoadingCancelled(s, view);
                    if (mSimpleImageLoadingListener != null) {
                        mSimpleImageLoadingListener.onLoadingCancelled(s, view);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when a bitmap was shown, either from memory or, when the flag is set, from
     * the disk cache. An empty or null URI returns false.
     */
    private boolean tryLoadCache(String uri, boolean loadImageFromFileCache) {
        boolean ret = false;
        if (!TextUtils.isEmpty(uri)) {
            ImageSize imageSize = new ImageSize(imageViewAware.getWidth(), imageViewAware.getHeight());
            String memoryCache = MemoryCacheUtils.generateKey(uri, imageSize);
            Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryCache);
            if (bitmap != null) {
                setImageBitmap(bitmap);
                if (mSimpleImageLoadingListener != null) {
                    mSimpleImageLoadingListener.onLoadingComplete(uri, this, bitmap);
                }
                ret = true;
            } else if (loadImageFromFileCache) {
                File f = ImageLoader.getInstance().getDiskCache().get(uri);
                if (f != null && f.exists()) {
                    bitmap = ImageLoader.getInstance().loadImageSync("file://" + f.getAbsolutePath(), imageSize, displayImageOptions);
                    setImageBitmap(bitmap);
                    if (mSimpleImageLoadingListener != null) {
                        mSimpleImageLoadingListener.onLoadingComplete(uri, this, bitmap);
                    }
                    ret = true;
                }
            }
        }
        return ret;
    }


    public void setSimpleImageLoadingListener(SimpleImageLoadingListener simpleImageLoadingListener) {
        mSimpleImageLoadingListener = simpleImageLoadingListener;
    }

    /**
     * Tells the loader what size to decode to; an explicit size set through setImageSize takes
     * priority over the view's measurement.
     */
    static class PhotoAware extends ImageViewAware {


        public PhotoAware(ImageView imageView) {
            super(imageView);
        }

        private int mWidth;
        private int mHeight;

        public void setImageSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }


        @Override
        public int getWidth() {
            ImageView imageView = getWrappedView();
            // For example, mWidth 200 gives 200. mWidth 0 with a measured width of 480 gives 480.
            // mWidth 0 with the view not yet measured gives the screen width. If the wrapped view
            // is gone, it gives 0.
            return mWidth == 0 ? (imageView == null ? 0 : (imageView.getMeasuredWidth() == 0 ? DisplayUtil.getScreenWidth(imageView.getContext()) : imageView.getMeasuredWidth())) : mWidth;
        }

        @Override
        public int getHeight() {
            ImageView imageView = getWrappedView();
            // An unmeasured height also falls back to the screen width, so an unmeasured view with
            // no explicit size asks for a square.
            return mHeight == 0 ? (imageView == null ? 0 : (imageView.getMeasuredHeight() == 0 ? DisplayUtil.getScreenWidth(imageView.getContext()) : imageView.getMeasuredHeight())) : mHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refreshed on each measure pass; getThumbnailUri falls back on these values.
        // mScreenHeight stays 0 until the first measure.
        mScreenWidth = DisplayUtil.getScreenWidth(getContext());
        mScreenHeight = DisplayUtil.getScreenHeight(getContext());
    }


    public DisplayImageOptions getDisplayImageOptions() {
        return displayImageOptions;
    }

    public int getRoundCorner() {
        return mRoundCornerRadius;
    }


    /**
     * Paints its current colour as a filled, antialiased rounded rectangle over its bounds,
     * instead of the plain rectangle ColorDrawable draws.
     */
    public static class RoundedColorDrawable extends ColorDrawable {
        private Paint mPaint;
        private RectF mRect;
        private float mRadius;

        public RoundedColorDrawable(int color, float radius) {
            super();
            mRect = new RectF();
            mPaint = new Paint();
            mPaint.setColor(color);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mRadius = radius;
            setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            mRect.set(getBounds());
            // The colour is read again on every draw, so a setColor from the load listeners shows
            // on the next draw.
            mPaint.setColor(getColor());
            canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        }
    }

    private String getThumbnailUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        // Prefers the PhotoAware size, then the measured size, then the cached screen size when
        // the value is still not positive.
        int width = imageViewAware.getWidth() == 0 ? getMeasuredWidth() : imageViewAware.getWidth();
        int height = imageViewAware.getHeight() == 0 ? getMeasuredHeight() : imageViewAware.getHeight();
        width = width > 0 ? width : mScreenWidth;
        height = height > 0 ? height : mScreenHeight;
        if (uri.startsWith("http://")) {
            uri += "?imageView/3/h/" + height + "/w/" + width + "/q/100";
        }
        return uri;
    }

    /**
     * Call this before setImageUri so that both the thumbnail URI and the memory-cache key use
     * this size.
     */
    public void setImageSize(int width, int height) {
        imageViewAware.setImageSize(width, height);
    }

    public void cancelTask() {
        // Cancels any pending display task bound to this view's aware wrapper.
        if (imageViewAware != null) {
            GLogger.i(TAG, "cancelTask:" + toString());
            ImageLoader.getInstance().cancelDisplayTask(imageViewAware);
        }
    }
}
