/*
 * Draws a round button that shows either a play bitmap or a pie-shaped progress fill inside a thin
 * circular border, chosen by setProgressMode. onMeasure computes three concentric squares from the
 * smaller side: the border, the progress pie at 0.8 of the radius and the bitmap area at 0.5.
 * Progress clamping, base-rate mapping and the 20 ms stepping loop driven by run() work as in
 * BabyProgressView. Detach and attach stop and resume that loop, and the pie is redrawn at each
 * step.
 */
package us.renbenix.baby360.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.lib.util.DisplayUtil;

/**
 * Baby360 video progress view
 */
public class BabyVideoProgressView extends View implements Runnable {

    private static final int DELAY = 20; //20ms

    private static final int DEFAULT_SPEED = 2;//默认increment

    private int mSpeed = DEFAULT_SPEED;

    protected int mMax;

    protected int mProgress;

    //画笔
    protected Paint mPaint;

    //view 占视图的大小
    private float size;
    //圆外接矩形
    private RectF mRect;
    //半径
    private float radius;
    //圆心X坐标,Y坐标
    private float cx, cy;
    //view 画笔颜色
    private int mColor = 0xe5ffffff;
    //朝一个进度动，进度结束值
    private int mProgressTo;

    //是否正在动画
    private boolean mIsRunning;
    //set when detached mid-animation, so that attaching resumes it
    private boolean mResumeOnAttach;
    //base progress
    private float mBaseRate;
    private float mStrokeWidth;

    private RectF mTriangleRect;

    private float mTriangleRadiusRate = 0.5f;

    private RectF mProgressCircleRect;

    /**
     * Leaves a gap between the progress pie and the border.
     */
    private float mProgressCircleRadiusRate = 0.8f;

    //开始角度
    private int mStartAngle = -90;

    /**
     * Chooses what onDraw paints inside the border; false shows the play bitmap.
     */
    private boolean mIsProgressMode = false;

    //play bitmap
    private static Bitmap mPlayBitmap;
    //center offset
    private int mOffset;

    public BabyVideoProgressView(Context context) {
        super(context);
        init();
    }

    public BabyVideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BabyVideoProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mStrokeWidth = DisplayUtil.dpToPx(getContext(), 1);
        // Horizontal shift, 4 dp, applied to the bitmap only while it is drawn.
        mOffset = DisplayUtil.dpToPx(getContext(), 4);
        mPaint = new Paint();
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        mRect = new RectF();
        // The bitmap is static, so it is loaded synchronously once and shared by every instance;
        // the edit-mode check skips loading in the layout preview, where onDraw then draws only
        // the border.
        if(mPlayBitmap==null && !isInEditMode()) {
            mPlayBitmap = ImageLoader.getInstance().loadImageSync("drawable://2130837722");
        }
        mTriangleRect = new RectF();
        mProgressCircleRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        cx = getMeasuredWidth() / 2f;
        cy = getMeasuredHeight() / 2f;
        // Subtracting the stroke width keeps the border inside the view, since the stroke
        // straddles the circle: size 100 with a 2 px stroke gives radius 49 and an outer edge at
        // 50.
        radius = (size - mStrokeWidth) / 2f;
        float progressCircleDis = radius * mProgressCircleRadiusRate;
        float triangleDis = radius * mTriangleRadiusRate;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // With radius 49 the pie square extends 39.2 each side of the centre and the bitmap square
        // 24.5.
        mProgressCircleRect.set(cx - progressCircleDis, cy - progressCircleDis, cx + progressCircleDis, cy + progressCircleDis);
        mTriangleRect.set(cx - triangleDis, cy - triangleDis, cx + triangleDis, cy + triangleDis);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Border Circle
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, mPaint);

        if (mIsProgressMode) {
            // 填充 Circle
            mPaint.setStyle(Paint.Style.FILL);
            //画 Sweep Angle
            float sweepAngle = mMax == 0 ? 0 : (mProgress / (float) mMax) * 360;
            // useCenter true closes the arc through the centre, so the fill style paints a pie
            // wedge growing clockwise from the top.
            canvas.drawArc(mProgressCircleRect, mStartAngle, sweepAngle, true, mPaint);
        } else {
            //draw the play bitmap
            if (mPlayBitmap != null) {
                // The rect is shifted right for drawing and shifted back at once, so the bounds
                // from onMeasure stay unchanged for the next frame.
                mTriangleRect.offset(mOffset, 0);
                canvas.drawBitmap(mPlayBitmap, null, mTriangleRect, null);
                mTriangleRect.offset(-mOffset, 0);
            }
        }
    }

    //progress mode ,draw a circle fill mode ,default is play bitmap mode
    public void setProgressMode(boolean isProgressMode) {
        // Redraws at once; progress and any running animation carry on unchanged in either mode.
        this.mIsProgressMode = isProgressMode;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setAnimProgress(int progress) {
        mProgressTo = getProcessedProgress(progress);
        startProgressTo();
    }

    /**
     * Speed is the remaining distance per 20 ms step, at least the default 2: from 40 of 100 in
     * 300 ms there are 15 steps, so speed is 4.
     */
    public void end(long duration) {
        mProgressTo = mMax;
        mSpeed = (int) ((mProgressTo - mProgress) / ((float) duration / DELAY));
        mSpeed = mSpeed >= DEFAULT_SPEED ? mSpeed : DEFAULT_SPEED;
        startProgressTo();
    }

    public void setProgress(int progress) {
        this.mProgress = getProcessedProgress(progress);
        invalidate();
    }

    /**
     * Clamps into 0..mMax; a positive base rate then maps that range onto base..mMax, so with mMax
     * 200 and rate 0.25 an input of 100 becomes 50 + 150 * 0.5 = 125.
     */
    private int getProcessedProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        if (mBaseRate > 0) {
            int baseProgress = (int) (mMax * mBaseRate);
            float progressRate = progress / (float) mMax;
            return (int) (baseProgress + (mMax - baseProgress) * progressRate);
        }
        return progress;
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        this.mMax = max;
    }

    public float getBaseRate() {
        return mBaseRate;
    }

    public void setBaseRate(float baseRate) {
        if (baseRate < 0) {
            baseRate = 0;
        }
        baseRate = baseRate > 1 ? 1 : baseRate;
        this.mBaseRate = baseRate;
    }

    /**
     * Posts only when no loop is running, so repeated calls never start a second one.
     */
    public void startProgressTo() {
        if (!mIsRunning) {
            mIsRunning = true;
            post(this);
        }
    }

    /**
     * Snaps to the target when closer than one step; once equal it resets the speed and stops
     * without re-posting.
     */
    @Override
    public void run() {
        if (mProgress < mProgressTo) {
            if (mProgressTo - mProgress < mSpeed) {
                mProgress = mProgressTo;
            } else {
                mProgress += mSpeed;
            }
        } else if (mProgress > mProgressTo) {
            if (mProgress - mProgressTo > mSpeed) {
                mProgress -= mSpeed;
            } else {
                mProgress = mProgressTo;
            }
        } else {
            mSpeed = DEFAULT_SPEED;
            mIsRunning = false;
            return;
        }

        invalidate();
        postDelayed(this, DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the loop that onDetachedFromWindow stopped.
        if (mResumeOnAttach) {
            mResumeOnAttach = false;
            startProgressTo();
        }
    }

    /**
     * Removes the pending step and remembers whether the loop was running, so onAttachedToWindow
     * can restart it; clearing mIsRunning lets startProgressTo post again.
     */
    @Override
    protected void onDetachedFromWindow() {
        // 停循环
        removeCallbacks(this);
        mResumeOnAttach = mIsRunning;
        mIsRunning = false;
        super.onDetachedFromWindow();
    }
}
