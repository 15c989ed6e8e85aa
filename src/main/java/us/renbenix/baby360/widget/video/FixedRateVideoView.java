/*
 * Sizes a video view so its height follows from its width and an aspect ratio. A negative rate
 * lets the base view measure, pinning the height to the video's own proportions when the width is
 * exact. Any other rate sets the height to width/rate; setVideoSizeFirst(true) uses the video's
 * width/height ratio instead, once that size is known.
 */
package us.renbenix.baby360.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FixedRateVideoView extends BabyTextureVideoView {
	private float mRate = 1.0f;
	private boolean mVideoSizeFirst = false;

	public FixedRateVideoView(Context context) {
		super(context);
	}

	public FixedRateVideoView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	public FixedRateVideoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRate(float mRate) {
		this.mRate = mRate;
	}
	
	public void setVideoSizeFirst(boolean v) {
		mVideoSizeFirst = v;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(mRate < 0.0f)
        {
        	int videoWidth = getVideoWidth();
        	int videoHeight = getVideoHeight();
    		int width = View.MeasureSpec.getSize(widthMeasureSpec);
            if(videoHeight > 0 && videoWidth > 0 && width > 0 
            		&& View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY){
            	// Example: width 1080 and a 1920x1080 video give 1080 * 0.5625 = 607.5, truncated
            	// to 607.
            	int height = (int) (width * ((float)videoHeight / videoWidth));
            	heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
        	float rate = mRate;
            if(mVideoSizeFirst){
            	int videoWidth = getVideoWidth();
            	int videoHeight = getVideoHeight();
                // While the video size is still 0, mRate stays in use.
                if(videoHeight > 0 && videoWidth > 0){
                	rate = (float) videoWidth / videoHeight;
                }
            }
    		int width = View.MeasureSpec.getSize(widthMeasureSpec);
    		// Example: width 720 and rate 1.5 give height 480; in this branch the incoming height
    		// spec is ignored.
    		int height = (int) (width / rate);
            setMeasuredDimension(width, height);
        }
    }
}
