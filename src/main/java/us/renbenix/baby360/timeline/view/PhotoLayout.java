package us.renbenix.baby360.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import us.renbenix.baby360.R;

/**
 * One photo cell of the timeline: the photo (photo_img) with the video, upload and comment marks
 * over it. With a height/width rate set and no exact height given, its height is its width times
 * the rate.
 */
public class PhotoLayout extends FrameLayout {
    public PhotoImageView photoImageView;
    private float mHwRate;

    public PhotoLayout(Context context) {
        super(context);
    }

    public PhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photoImageView = (PhotoImageView) findViewById(R.id.photo_img);
    }

    public float getHwRate() {
        return mHwRate;
    }

    public void setHwRate(float hwRate) {
        mHwRate = hwRate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHwRate > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * mHwRate), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
