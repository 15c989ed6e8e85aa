/*
 * Custom view that draws a gray full ring, a green arc for the current progress and, optionally, a
 * percentage label. The arc starts at twelve o'clock and sweeps clockwise. progress runs up to
 * 100: setProgress caps it there and triggers a redraw. The stroke width is given in dp and
 * converted to pixels with the display density captured in init. setStrokeWidth and
 * setShowProgressText do not invalidate, so their changes appear on the next redraw.
 */
package com.renbenix.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CircleProgressBarView extends View {

    private static final String TAG = "CircleProgressBarView";

    // 默认的圆环颜色
    private static final int DEFAULT_CIRCLE_COLOR = 0xFFCFCFCF;

    // 默认的进度条颜色
    private static final int DEFAULT_ARC_COLOR = 0xFF2DAF67;

    // 默认的字体颜色
    private static final int DEFAULT_TEXT_COLOR = 0xFF2DAF67;

    // 最大进度
    private static final int MAX_PROGRESS = 100;

    // Paint
    private Paint paint;

    // 圆环所在矩形
    private RectF oval;

    // 当前进度
    private int progress = 0;

    // 圆环宽度
    private int strokeWidth = 2;

    // 是否展示进度
    private boolean mShowProgressText = true;

    private Rect textRect = new Rect();

    private float mDensity = 0;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        Log.i(TAG, "setProgress progress = " + progress);
        // Only the upper bound is capped. For example, 150 becomes 100, while smaller values are
        // stored unchanged.
        this.progress = progress >= MAX_PROGRESS ? MAX_PROGRESS : progress;
        invalidate();
    }

    public CircleProgressBarView(Context context) {

        super(context);
        init(context);
    }

    public CircleProgressBarView(Context context, AttributeSet atters) {

        super(context, atters);
        init(context);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        oval = new RectF();
        progress = 0;

        // Density converts dp to pixels. For example, a stroke of 2 dp at density 3 draws 6 px
        // wide.
        mDensity = context.getResources().getDisplayMetrics().density;
        Log.i(TAG, "mDensity = " + mDensity);

    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setShowProgressText(boolean showProgressText) {
        mShowProgressText = showProgressText;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // 总宽度
        int measuredWidth = getMeasuredWidth();
        // 总高度
        int measuredHeight = getMeasuredHeight();

        // 半径
        float radius = measuredWidth / 2 - strokeWidth * mDensity / 2;
        // 圆心x坐标
        float centerX = measuredWidth / 2;
        // 圆心y坐标
        float centerY = measuredHeight / 2;
        // 消除锯齿
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // 填充整个圆环
        paint.setColor(DEFAULT_CIRCLE_COLOR);
        // The stroke is centered on the circle's path, which is why the radius is pulled in by
        // half the stroke. For example, width 100 px and a 6 px stroke give radius 50 - 3 = 47, so
        // the outer edge touches the view's edge.
        paint.setStrokeWidth(strokeWidth * mDensity);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // 填充弧度
        paint.setColor(DEFAULT_ARC_COLOR);
        // The arc uses the same center and radius as the ring, so it lies exactly on top of it.
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // A start of -90 degrees is twelve o'clock. The sweep uses integer math: progress 37 gives
        // 37*360/100 = 133 degrees.
        canvas.drawArc(oval, -90, progress * 360 / MAX_PROGRESS, false, paint);

        if (mShowProgressText) {
            // reset clears the STROKE style and the stroke width, so the text is drawn filled;
            // anti-aliasing then has to be set again.
            paint.reset();
            paint.setAntiAlias(true);
            // The text size is 20 dp, scaled by density like the stroke.
            paint.setTextSize(20 * mDensity);
            paint.setColor(DEFAULT_TEXT_COLOR);
            String progressText;
            if (progress >= MAX_PROGRESS) {
                progressText = "100" + "%";
            } else {
                progressText = progress + "%";
            }
            paint.getTextBounds(progressText, 0, progressText.length(), textRect);
            // The text is centered on the midpoint of its measured bounds, which can start away
            // from x = 0. For example, bounds 2..58 in a 100 px view give textLeft = 50 - 30 = 20.
            int textLeft = measuredWidth / 2 - (textRect.left + textRect.right) / 2;

            // The baseline sits at four fifths of the height, for example y = 80 in a 100 px view,
            // which places the label below the center.
            int baseLine = measuredHeight * 4 / 5;
            canvas.drawText(progressText, textLeft, baseLine, paint);
        }
    }

}
