/*
 * Draws a camera focus indicator and moves it through a small state machine. showStart enters the
 * focusing state and starts a Scroller, which onDraw reads to grow two half-circle arcs over 200
 * ms. showSuccess and showFail recolour the indicator and can post the Disappear runnable, while
 * clear fades it out at once. Each non-idle state paints the corners of a small inner rounded
 * square plus the outer circle. When the arcs close, or a result arrives first, onDraw notifies
 * the DrawFocusViewDoneListener, so the listener must be set before drawing in a non-idle state.
 */
package com.renbenix.camera360.camera.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.Util;

public class FocusIndicatorView extends View implements IFocusIndicator {
    private static final String TAG = FocusIndicatorView.class.getName();

    private static final int CIRCLE_ANGLE = 360;
    private static final int STROKE_WIDTH = 2;
    private static final int FOCUS_VIEW_MARGIN_TO_PARENT = 2;

    private static final int FOCUS_START_COLOR = 0xffffffff;//白色
    private static final int FOCUS_SUC_COLOR = 0xff41d2ff;//蓝色
    private static final int FOCUS_FAIL_COLOR = 0xffff5400;//红色

    /**
     * Serves as the arc sweep duration and as both the delay and the length of the fade-out, in
     * milliseconds.
     */
    private static final int DISAPPEAR_TIMEOUT = 200;

    private static final int STATE_IDLE = 0;//对焦完成后恢复到初始状态
    private static final int STATE_FOCUSING = 1;//正在对焦
    private static final int STATE_FOCUS_SUCCESS = 2;//对焦成功
    private static final int STATE_FOCUS_FAIL = 3;//对焦失败


    /**
     * Save flags for the offscreen layer in onDraw, so the DST_OUT pass erases only pixels inside
     * that layer and not what is already on the canvas.
     */
    private static int sCanvasFlag;
    private static final int ROUND_RADIUS = 5;
    private static final int ROUND_REC_RADIUS = 8;
    private static final int ROUND_REC_STROKE_WIDTH = 1;
    private DrawFocusViewDoneListener mDrawFocusViewDoneCallback;

    static {
        sCanvasFlag = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
    }

    public interface DrawFocusViewDoneListener {
        void drawFocusViewDone();
    }

    private Paint mPaint;

    /**
     * Outer circle stroke. The oval is inset by mFocusViewMarginToParent, which uses the same dp
     * value, so the half of this stroke lying outside the oval edge stays inside the view.
     */
    private float mStrokeWidth = Util.dpToPixel(STROKE_WIDTH);
    private Runnable mDisappear = new Disappear();

    private int mState;
    /**
     * Current sweep of each outer arc in degrees, from 0 to 180, read from mScroller while
     * focusing.
     */
    private float mSweep;
    /**
     * Set once the done callback has fired in this cycle, so redraws in the success or fail state
     * do not fire it again; showStart clears it.
     */
    private boolean mIsDoingAnimation;
    /**
     * Android measures angles clockwise from 3 o'clock, so 270 is the top and 90 the bottom. Each
     * arc sweeps a negative angle (counter-clockwise), so the two arcs cover the left and right
     * halves and meet when each reaches 180.
     */
    private float mStartLeftRec = 270.0f;
    private float mStartRightRec = 90.0f;

    /**
     * Used only as a linear timer: onDraw takes its current x as the sweep angle.
     */
    Scroller mScroller = new Scroller(getContext(), new LinearInterpolator());
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);

    private float mRoundRecRadius = Util.dpToPixel(ROUND_REC_RADIUS);
    private float mRoundRadius = Util.dpToPixel(ROUND_RADIUS);
    private float mFocusViewMarginToParent = Util.dpToPixel(FOCUS_VIEW_MARGIN_TO_PARENT);
    private float mRoundRecWidth = Util.dpToPixel(ROUND_REC_STROKE_WIDTH);
    /**
     * Length of the corner pieces kept by the mask. If mRoundRecRadius were 24 px, the inner
     * square would be 48 px wide and this value 16, leaving 16 px corner squares after the two
     * cross-shaped erase rectangles.
     */
    private int mOneThird_RoundRec = (int) (mRoundRecRadius * 2 / 3);

    public FocusIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

        GLogger.i(TAG, "mRoundRadius = " + mRoundRadius + " mRoundRecRadius = " + mRoundRecRadius + "  mFocusViewMarginToParent = " + mFocusViewMarginToParent);
    }

    public void setDrawFocusViewDoneCallback(DrawFocusViewDoneListener callback) {
        mDrawFocusViewDoneCallback = callback;
    }


    /**
     * Starts a new cycle. It stops any running fade so the view is opaque again, rewinds the
     * sweep, and starts a 200 ms scroll from 0 to 180; the invalidate then starts the redraw loop
     * in onDraw.
     */
    @Override
    public void showStart() {
        mIsDoingAnimation = false;
        GLogger.i(TAG, "show focus View start " + mState);
        mSweep = 0;
        clearAnimation();
        mState = STATE_FOCUSING;
        // 两段弧各扫过半圈
        mScroller.startScroll(0, 0, CIRCLE_ANGLE >> 1, 0, DISAPPEAR_TIMEOUT);
        setPaintColor(FOCUS_START_COLOR);
        invalidate();
    }

    /**
     * 对焦成功
     */
    @Override
    public void showSuccess(boolean clear) {
        GLogger.i(TAG, "show focus View success " + mState);
        // Results apply only while focusing, so a second result, or a late one after clear() or
        // Disappear has set the idle state, is ignored.
        if (mState == STATE_FOCUSING) {
            mState = STATE_FOCUS_SUCCESS;
            setPaintColor(FOCUS_SUC_COLOR);
            invalidate();
            // With clear, the result colour shows for 200 ms before Disappear fades the view.
            if (clear) {
                postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            }
        }
    }

    /**
     * 对焦失败
     */
    @Override
    public void showFail(boolean clear) {
        GLogger.i(TAG, "show focus View fail " + mState);
        if (mState == STATE_FOCUSING) {
            mState = STATE_FOCUS_FAIL;
            setPaintColor(FOCUS_FAIL_COLOR);
            invalidate();

            if (clear) {
                postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            }
        }
    }

    /**
     * 清理
     */
    @Override
    public void clear() {
        GLogger.i(TAG, "clear focus View " + mState);

        Animation animation = new AlphaAnimation(1f, 0);
        animation.setDuration(DISAPPEAR_TIMEOUT);
        animation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                invalidate();
            }
        });
        // The state goes idle before the fade, so the redraw at the end of the animation paints
        // nothing. An AlphaAnimation without fill-after leaves the view opaque again once it ends,
        // and the empty idle draw keeps it hidden.
        mState = STATE_IDLE;
        startAnimation(animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Half size by shift; for example, a width of 101 gives a centre of 50.
        int centerX = w >> 1;
        int centerY = h >> 1;

        //这里因为粒子圆很大，大于5px，所以使用 int 避免像素不精准 间的导致的误差。
        int left = (int) (centerX - mRoundRecRadius);
        int top = (int) (centerY - mRoundRecRadius);
        int right = (int) (centerX + mRoundRecRadius);
        int bottom = (int) (centerY + mRoundRecRadius);
        GLogger.i(TAG, "width = " + w + " height = " + h + "state = " + mState + " mOneThird_RoundRec =" + mOneThird_RoundRec);

        if (mDrawFilter != null) {
            canvas.setDrawFilter(mDrawFilter);
        }

        int saveCount;
        RectF oval;
        switch (mState) {
            case STATE_FOCUSING:

                // Advances the scroller to the current time; after 200 ms its x value stays at
                // 180.
                mScroller.computeScrollOffset();
                mSweep = mScroller.getCurrX();

                mPaint.setStrokeWidth(mRoundRecWidth);

                // Draws into an offscreen layer the size of the inner square, so the erase pass
                // below affects only this square.
                saveCount = canvas.saveLayer(left,
                        top, right, bottom, null, sCanvasFlag);
                // draw only rect corner

                //draw inner round rect
                final RectF rect = new RectF(left, top, right, bottom);

                canvas.drawRoundRect(rect, mRoundRadius, mRoundRadius, mPaint);
                //用一个和 markView 大小一样 的图，把markview多余的白色部分刷掉。
                //use square background. mask draw rect outter rect inner side

                //Keep polygon inside the oval
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                //下句就是红色部分。并直接和canvas 混合在一起。
                PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
                // DST_OUT removes layer pixels wherever the two cross rectangles are drawn,
                // leaving only the corner segments of the rounded square's stroke.
                mPaint.setXfermode(mode);

                //上下点画遮罩
                //模拟 圆角: round corner
                canvas.drawRect(mOneThird_RoundRec + left, top, right - mOneThird_RoundRec, bottom, mPaint);
                canvas.drawRect(left, mOneThird_RoundRec + top, right, bottom - mOneThird_RoundRec, mPaint);

                // The xfermode here and the style below must be reset before the arcs, otherwise
                // the arcs would erase filled areas instead of painting strokes.
                mPaint.setXfermode(null);
                //盖上红体部分
                canvas.restoreToCount(saveCount);
                //画外边框
                //draw stroke

                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);

                // Inset on every side by the margin so the outer circle fits within the view.
                oval = new RectF(mFocusViewMarginToParent,
                        mFocusViewMarginToParent,
                        w - mFocusViewMarginToParent,
                        h - mFocusViewMarginToParent);
                //画外框左边的弧度（白色）
                canvas.drawArc(oval, mStartLeftRec, -mSweep, false, mPaint);

                oval = new RectF(mFocusViewMarginToParent,
                        mFocusViewMarginToParent,
                        w - mFocusViewMarginToParent,
                        h - mFocusViewMarginToParent);
                //画外框右边的弧度（白色）
                canvas.drawArc(oval, mStartRightRec, -mSweep, false, mPaint);

                // At 180 degrees each arc has finished its half and the circle is closed, so the
                // listener is notified and no further frame is requested. This branch notifies
                // again on any later redraw while still focusing; before that point, invalidate
                // keeps the sweep running.
                if (mSweep >= CIRCLE_ANGLE >> 1) {
                    GLogger.i(TAG, "start the focus view animation" + mSweep);
                    mDrawFocusViewDoneCallback.drawFocusViewDone();
                    mIsDoingAnimation = true;
                } else {
                    invalidate();
                }
                break;

            case STATE_FOCUS_SUCCESS:
            case STATE_FOCUS_FAIL:

                // A result can arrive before the sweep finishes. In that case the listener is
                // notified here instead, once per cycle.
                if (!mIsDoingAnimation) {
                    mDrawFocusViewDoneCallback.drawFocusViewDone();
                    mIsDoingAnimation = true;
                    GLogger.i(TAG, "Not start focus animation. just do it in success or fail state.");
                }

                // Uses the same corner mask as the focusing branch, but in the result colour and
                // with a full closed circle instead of the growing arcs.
                mPaint.setStrokeWidth(mRoundRecWidth);

                saveCount = canvas.saveLayer(left, top, right, bottom, null, sCanvasFlag);
                // draw only rect corner

                //draw inner round rect
                final RectF rect2 = new RectF(left, top, right, bottom);
                canvas.drawRoundRect(rect2, mRoundRadius, mRoundRadius, mPaint);
                //根据对焦结果，画上中间的颜色

                //use square background. mask draw rect outter rect inner side
                //Keep polygon inside the oval
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                //下句就是红色部分。并直接和canvas 混合在一起。
                mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
                mPaint.setXfermode(mode);

                //上下点画遮罩
                //模拟 圆角: round corner
                canvas.drawRect(mOneThird_RoundRec + left, top, right - mOneThird_RoundRec, bottom, mPaint);
                canvas.drawRect(left, mOneThird_RoundRec + top, right, bottom - mOneThird_RoundRec, mPaint);

                mPaint.setXfermode(null);
                //盖上红体部分
                canvas.restoreToCount(saveCount);
                //画外边框
                //draw stroke
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);
                oval = new RectF(mFocusViewMarginToParent,
                        mFocusViewMarginToParent,
                        w - mFocusViewMarginToParent,
                        h - mFocusViewMarginToParent);
                //画外框一圈弧度
                canvas.drawArc(oval, 0, CIRCLE_ANGLE, false, mPaint);

                break;

            // The idle state draws nothing, which is how the indicator stays hidden.
            default:
                break;
        }
    }


    /**
     * The paint starts as a stroke at the outer width. onDraw changes style and width for each
     * pass, and both drawing branches leave it as STROKE at the end.
     */
    private void initPaint() {
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(mStrokeWidth);

        mPaint.setAntiAlias(true);
    }

    private void setPaintColor(int color) {
        if (mPaint != null) {
            mPaint.setColor(color);
        }
    }

    /**
     * Fades the indicator after a result. At the end of the fade the background is removed only if
     * the state is still idle, meaning no new showStart has begun in the meantime.
     */
    private class Disappear implements Runnable {
        @Override
        public void run() {
            Animation animation = new AlphaAnimation(1f, 0);
            animation.setDuration(DISAPPEAR_TIMEOUT);
            animation.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mState == STATE_IDLE) {
                        setBackgroundDrawable(null);
                    }
                }
            });
            startAnimation(animation);
            mState = STATE_IDLE;
        }
    }

}
