package com.renbenix.camera360.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageLoaderView that takes the width it is given and sets its height to width / rate, so it
 * keeps a fixed aspect ratio (rate = width / height), e.g. to cover a video of the same ratio.
 */
public class FixedRateImageLoaderView extends ImageLoaderView {
    private float mRate = 1.0f;

    public FixedRateImageLoaderView(Context context) {
        super(context);
    }

    public FixedRateImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRateImageLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRate(float rate) {
        mRate = rate;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width / mRate);
        setMeasuredDimension(width, height);
    }
}
