package us.renbenix.baby360.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The cover of the timeline header. It is centre cropped, so it fills the header while the list
 * stretches it, and loads its image through the image loader, reporting to the listener set.
 */
public class StickyImageView extends ImageView {
    private SimpleImageLoadingListener mLoadingListener;

    public StickyImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public StickyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public StickyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setSimpleImageLoadingListener(SimpleImageLoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * The default image shows while loading, for an empty URI and when loading fails.
     */
    public void setImageUri(String uri, int defaultResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .build();
        ImageLoader.getInstance().displayImage(uri, this, options, mLoadingListener);
    }
}
