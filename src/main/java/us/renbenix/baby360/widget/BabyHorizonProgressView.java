/*
 * Draws progress as a horizontal bar: a translucent fill over the whole view, then a left-aligned
 * fill as wide as the progress fraction; animation and clamping are inherited unchanged.
 */
package us.renbenix.baby360.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 水平的ProgressBar
 */
public class BabyHorizonProgressView extends BabyProgressView implements Runnable {

    /**
     * These colours are separate from the parent's private fields of the same names.
     */
    private int mProgressColor = 0xf2ffffff;

    private int mBgColor = 0x33000000;

    public BabyHorizonProgressView(Context context) {
        super(context);

    }

    public BabyHorizonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BabyHorizonProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mBgColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

        mPaint.setColor(mProgressColor);
        mPaint.setStyle(Paint.Style.FILL);
        // With mProgress 30 and mMax 120, rate 0.25 fills the left quarter of the width.
        float rate = (float)mProgress/(float)mMax;
        canvas.drawRect(0, 0, getWidth()*rate, getHeight(), mPaint);
    }
}
