/*
 * Draws a circular progress indicator and animates it toward a target value. onMeasure derives the
 * centre, radius and ring bounds from the measured size, and onDraw paints a filled disc, a grey
 * ring and a swept arc from them. Incoming progress is clamped and optionally lifted by a base
 * rate. Animated changes run through run(), which re-posts itself every 20 ms until the target is
 * reached, and detach and attach stop and resume that loop.
 */
package us.renbenix.baby360.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renbenix.lib.util.DisplayUtil;

/**
 * Baby360 Progress View
 */
public class BabyProgressView extends View implements Runnable {

    private static final int DELAY = 20; //20ms

    private static final int DEFAULT_SPEED = 2;//默认increment

    /**
     * Step size per tick; end() may raise it, and run() resets it to the default on reaching the
     * target.
     */
    private int mSpeed = DEFAULT_SPEED;

    protected int mMax;

    protected int mProgress;

    //画笔
    protected Paint mPaint;

    //view 占视图的大小
    private float size;
    //progress 圆弧外接矩形
    private RectF mRect;
    //半径
    private float radius;
    //圆心X坐标,Y坐标
    private float cx, cy;
    //view 默认背景颜色
    private int mBgColor = 0x66000000;
    //朝一个进度动，进度结束值
    private int mProgressTo;

    //是否正在动画
    private boolean mIsRunning;
    //set when detached mid-animation, so that attaching resumes it
    private boolean mResumeOnAttach;
    //base progress
    private float mBaseRate;
    private float mStrokeWidth;
    //圆形外部环背景颜色
    private int mCircleBgColor = 0xff777777;
    //圆形内部progress填充颜色
    private int mProgressColor = 0xffffffff;

    //progress 外部环的半径率
    private float mProgressRadiusRate = 0.77f;

    //开始角度
    private int mStartAngle = -90;

    public BabyProgressView(Context context) {
        super(context);
        init();
    }

    public BabyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BabyProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mStrokeWidth = DisplayUtil.dpToPx(getContext(), 5);
        mRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 200x100 view gives size 100, centre (100, 50) and radius 50, so the disc fits the
        // smaller side.
        size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        cx = getMeasuredWidth()/2f;
        cy = getMeasuredHeight()/2f;
        radius = size/2f;

        //圆的外接矩形
        mRect.set(cx-radius, cy-radius, cx+radius, cy+radius);

        //缩放到progress环的大小
        Matrix matrix = new Matrix();
        // Scaling about the centre shrinks the rect so the arc lies on the grey ring: radius 50 at
        // rate 0.77 gives 38.5.
        matrix.setScale(mProgressRadiusRate, mProgressRadiusRate, cx, cy);
        matrix.mapRect(mRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 画 圆背景
        mPaint.setColor(mBgColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius, mPaint);

        //画 圆环背景
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mCircleBgColor);
        canvas.drawCircle(cx,cy,radius*mProgressRadiusRate,mPaint);

        //画 Sweep Angle
        float sweepAngle = mMax==0?0:(mProgress/(float)mMax)*360;
        //draw arc
        mPaint.setColor(mProgressColor);
        // The sweep is the progress share of 360 degrees, 0 when mMax is 0, starting at the top
        // and running clockwise.
        canvas.drawArc(mRect, mStartAngle, sweepAngle, false, mPaint);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setAnimProgress(int progress) {
        mProgressTo =  getProcessedProgress(progress);
        startProgressTo();
    }

    /**
     * Speed is the remaining distance divided by the number of 20 ms steps in duration: from 20 of
     * 100 in 800 ms, 80 / 40 = 2; in 200 ms, 80 / 10 = 8. Results below the default are raised to
     * it, so long durations can finish sooner.
     */
    public void end(long duration){
        mProgressTo = mMax;
        mSpeed = (int) ((mProgressTo - mProgress) / ((float)duration / DELAY));
        mSpeed = mSpeed >= DEFAULT_SPEED?mSpeed: DEFAULT_SPEED;
        startProgressTo();
    }

    public void setProgress(int progress) {
        this.mProgress =  getProcessedProgress(progress);
        invalidate();
    }

    /**
     * With mMax 100 and base rate 0.3, input 50 becomes 30 + 70 * 0.5 = 65 and input 0 becomes 30.
     */
    private int getProcessedProgress(int progress){
        if(progress<0) {
            progress = 0;
        }
        if(progress>mMax) {
            progress = mMax;
        }
        if(mBaseRate>0) {
            int baseProgress = (int)(mMax*mBaseRate);
            float progressRate = progress/(float)mMax;
            return  (int)(baseProgress+(mMax-baseProgress)*progressRate);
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
        if(baseRate<0) {
            baseRate = 0;
        }
        baseRate = baseRate>1?1:baseRate;
        this.mBaseRate = baseRate;
    }

    /**
     * The flag stops a second loop from being posted; a target changed meanwhile is picked up by
     * the loop already running.
     */
    public void startProgressTo() {
        if (!mIsRunning) {
            mIsRunning = true;
            post(this);
        }
    }

    /**
     * Snaps to the target when the gap is under one step; when already equal it stops without
     * re-posting.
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
     * Clearing mIsRunning after saving it lets startProgressTo post a fresh loop on reattach.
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
