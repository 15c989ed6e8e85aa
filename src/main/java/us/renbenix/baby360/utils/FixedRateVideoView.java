/*
 * VideoView whose height comes from the width it is offered divided by a width-to-height rate,
 * ignoring the height spec and the video's own size.
 */
package us.renbenix.baby360.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class FixedRateVideoView extends VideoView {

    private float mRate = 1;

    public FixedRateVideoView(Context context) {
        super(context);
    }

    public FixedRateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FixedRateVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRate(float rate) {
        mRate = rate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 按宽度和比例指定高度
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1080 with a rate of 16/9 gives 607; the default rate of 1 gives a
        // square.
        int height = (int) (width / mRate);
        setMeasuredDimension(width, height);
    }
}
