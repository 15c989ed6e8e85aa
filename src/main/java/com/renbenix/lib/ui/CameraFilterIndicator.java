/*
 * Draws a centered row of mCount dots whose diameter is the view's content height. setCount and
 * setCurrentItem each store their value and invalidate, so onDraw repaints, and the dot at
 * mCurrentItem gets the opaque color.
 */
package com.renbenix.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots that shows which of the filters is on: one dot per filter, the current one filled.
 */
public class CameraFilterIndicator extends View {

    // 选中的圆点颜色
    private static final int SELECTED_COLOR = 0xFFFFFFFF;
    // 未选中的圆点颜色
    private static final int NORMAL_COLOR = 0x80FFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mCurrentItem;

    public CameraFilterIndicator(Context context) {
        super(context);
    }

    public CameraFilterIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraFilterIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCount(int count) {
        mCount = count;
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2f;
        float gap = radius * 2;
        // The row is mCount diameters wide plus a one-diameter gap between each pair of dots. With
        // a content height of 10 px and 3 dots, a radius of 5 and gaps of 10 give 50 px. In a 100
        // px wide view the centers then fall at 30, 50 and 70.
        float total = mCount * radius * 2 + (mCount - 1) * gap;
        float x = (getWidth() - total) / 2 + radius;
        float y = getPaddingTop() + radius;
        for (int i = 0; i < mCount; i++) {
            // An mCurrentItem outside 0 to mCount-1 leaves every dot unfilled.
            mPaint.setColor(i == mCurrentItem ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(x, y, radius, mPaint);
            x += radius * 2 + gap;
        }
    }
}
