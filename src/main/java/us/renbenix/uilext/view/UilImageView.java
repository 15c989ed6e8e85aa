package us.renbenix.uilext.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that shows an image URI through the image loader, cached in memory and on disk.
 */
public class UilImageView extends ImageView {

    public UilImageView(Context context) {
        super(context);
    }

    public UilImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UilImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
        ImageLoader.getInstance().displayImage(uri, this, options);
    }
}
