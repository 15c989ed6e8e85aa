/*
 * Draws five translucent circles spaced evenly around the view's center and animates them between
 * two states. When open, the circles sit near the left edge at angle 0. When closed, they sit
 * nearer the center and the ring is turned 270 degrees. One Scroller drives both values: its X is
 * the circle offset and its Y is the rotation in degrees. onDraw reads the Scroller and keeps
 * invalidating until it finishes. open, close and switchState start a 400 ms linear animation.
 * Measurement must happen first, because it computes the closed X.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import us.renbenix.baby360.R;

public class AnimCircleView extends View {

    /**
     * Alpha 0xD9 is 217 of 255, about 85% opacity; the array length sets how many circles are
     * drawn.
     */
    private final static int[] COLORS = new int[] { 0xD95E56C9, 0xD95EBEE1, 0xD98EDE40, 0xD9FCE12A, 0xD9E94F61 };

    /**
     * A fixed rotation added on every frame before the animated or resting angle.
     */
    private final static float mStartDegreeCorrection = 89.5f;
    private final static int END_DEGREE = 270;

    private final int mCircleCount = COLORS.length;

    public static final int ANIM_TIME = 400;

    private Paint mPaint;
    private float mMoveRate = 2.2f;     // 移动速率
    private float mCircleRadius = 20.0f;
    private int mPadding = 3;  // 控件到边的距离
    private int mWidth;
    private int mHeight;
    private int mStartDegree = 0;
    /**
     * The angle used when no animation runs; close sets it to 270 and open sets it to 0.
     */
    private int mStillnessDegree;  // 静止点的角度
    /**
     * -1 marks "not yet set"; the first draw replaces it with mEndX, so the view first appears
     * closed.
     */
    private int mStillnessX = -1; // 静止状态X
    private int mStartX;        // 开始X
    private int mEndX;          // 结束X

    private Scroller mScroller;

    private int mCurrentState;
    public static final int STATE_CLOSE = 0x0;
    public static final int STATE_OPEN = 0x1;

    public AnimCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mCircleRadius = getResources().getDimensionPixelSize(R.dimen.anim_circle_radius);
        mPadding = getResources().getDimensionPixelSize(R.dimen.anim_circle_padding);
        mCurrentState = STATE_CLOSE;
        mStillnessDegree = END_DEGREE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        mStartX = mPadding;
        // Example: width 400, radius 20 and padding 3 give mEndX = 200 - 44 = 156. After the
        // translate in onDraw, the closed circle center lands at 23 + 156 = 179, which is 21 px
        // left of the middle. The open circle center lands at 23 + 3 = 26.
        mEndX = (int)(mWidth / 2.0f - mCircleRadius * mMoveRate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStillnessX == -1) {
            mStillnessX = mEndX;
        }
        canvas.save();
        canvas.rotate(mStartDegreeCorrection, (float)mWidth / 2, (float)mHeight / 2);
        // computeScrollOffset advances the animation to the current time and returns false once it
        // has ended, at which point the resting angle is used.
        if (mScroller != null && mScroller.computeScrollOffset()) {
            canvas.rotate(mScroller.getCurrY(), (float)mWidth / 2, (float)mHeight / 2);
        } else {
            canvas.rotate(mStillnessDegree, (float)mWidth / 2, (float)mHeight / 2);
        }
        // After each circle the canvas turns by 360 / 5 = 72 degrees about the center, so the five
        // circles end up 72 degrees apart.
        for (int i = 0; i < mCircleCount; ++i) {
            mPaint.setColor(COLORS[i]);
            canvas.save();
            canvas.translate(mCircleRadius + mPadding, (float)this.getMeasuredHeight() / 2);
            drawCircle(canvas);
            canvas.restore();


            float degree = 360.0f / mCircleCount;//degree表示角度
            //以圆形的中心为圆点
            canvas.rotate(degree, (float) this.getMeasuredWidth() / 2, (float) this.getHeight() / 2);
        }
        canvas.restore();
        // Redraws keep being scheduled until the scroller finishes, which is what advances the
        // animation frame by frame.
        if (mScroller != null && !mScroller.isFinished()) {
            invalidate();
        }

    }

    /**
     * The origin here is the translated left-middle point, so X is a horizontal offset from that
     * point before rotation.
     */
    private void drawCircle(Canvas canvas) {
        if (mScroller != null && !mScroller.isFinished()) {
            canvas.drawCircle(mScroller.getCurrX(), 0, mCircleRadius, mPaint);
        } else {
            canvas.drawCircle(mStillnessX, 0, mCircleRadius, mPaint);
        }
    }

    public void close() {
        // A call in the current state is ignored. A call in the other state replaces the scroller,
        // and the new animation starts from the full opposite end rather than from the current
        // position.
        if (mCurrentState != STATE_CLOSE) {
            Interpolator interpolator = new LinearInterpolator();
            mCurrentState = STATE_CLOSE;
                mStillnessX = mEndX;
                mStillnessDegree = END_DEGREE;
                mScroller = new Scroller(getContext(), interpolator);
                // The resting values are set before the animation starts, so once the scroller
                // ends the view stays at mEndX and 270 degrees.
                mScroller.startScroll(mStartX, mStartDegree, mEndX - mStartX, END_DEGREE - mStartDegree, ANIM_TIME);

            invalidate();
        }
    }

    public void open() {
        if (mCurrentState != STATE_OPEN) {
            Interpolator interpolator = new LinearInterpolator();
            mCurrentState = STATE_OPEN;
                mStillnessX = mStartX;
                mStillnessDegree = mStartDegree;
                mScroller = new Scroller(getContext(), interpolator);
                // This mirrors close: X runs from mEndX to mStartX and the angle from 270 to 0.
                mScroller.startScroll(mEndX, END_DEGREE, mStartX - mEndX, mStartDegree - END_DEGREE, ANIM_TIME);

            invalidate();
        }
    }

    public void switchState() {
        if (mCurrentState == STATE_CLOSE) {
            open();
        } else {
            close();
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    private static class  BreathInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float v) {
            return 0;
        }
    }
}
