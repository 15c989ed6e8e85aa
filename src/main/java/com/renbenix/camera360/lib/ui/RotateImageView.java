package com.renbenix.camera360.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image turns against the device orientation, so the icon stays upright while
 * the screen keeps its layout. With animation the image turns the short way round at
 * ANIMATION_SPEED degrees per second.
 */
public class RotateImageView extends ImageView implements Rotatable {
    private static final int ANIMATION_SPEED = 270;

    private int mCurrentDegree = 0;
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        int degree = (orientation % 360 + 360) % 360;
        if (degree == mTargetDegree) {
            return;
        }
        mTargetDegree = degree;
        if (animation) {
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = SystemClock.uptimeMillis();
            int diff = mTargetDegree - mCurrentDegree;
            diff = diff >= 0 ? diff : 360 + diff;
            // Takes the shorter way: more than 180 degrees clockwise is less counterclockwise.
            diff = diff > 180 ? diff - 360 : diff;
            mClockwise = diff >= 0;
            mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
        } else {
            mCurrentDegree = mTargetDegree;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        if (mCurrentDegree != mTargetDegree) {
            long time = SystemClock.uptimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = mStartDegree + ANIMATION_SPEED * (mClockwise ? deltaTime : -deltaTime) / 1000;
                mCurrentDegree = (degree % 360 + 360) % 360;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int saveCount = canvas.save();
        // The device turned clockwise by the orientation, so the image turns back the other way.
        canvas.rotate(-mCurrentDegree, getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
