/*
 * ColorDrawable that paints its color as an anti-aliased, filled rounded rectangle over its
 * bounds, using one radius for both corner axes.
 */
package us.renbenix.baby360.timeline.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

/**
 * 带圆角的色块
 *
 */
class RoundedColorDrawable extends ColorDrawable {

    private float mRadius;
    private Paint mPaint = new Paint();
    private RectF mRect = new RectF();

    /**
     * Constructor.
     * @param color 颜色
     * @param radius 圆角 radius
     */
    public RoundedColorDrawable(int color, float radius) {
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mRadius = radius;
        setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());
        // The color is read again from getColor on each draw, so a later setColor takes effect and
        // the paint color set in the constructor is overwritten.
        mPaint.setColor(getColor());
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

}
