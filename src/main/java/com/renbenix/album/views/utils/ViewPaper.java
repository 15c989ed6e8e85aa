package com.renbenix.album.views.utils;

import android.graphics.Rect;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * The "paper" over-scroll effect of a scrolling grid: pulling past an end, or a fling hitting it,
 * tilts the items like a sheet of paper bent at that end (up to 45 degrees); on release the tilt
 * eases back. getTransform() gives the matrix that places one item, tilted, at its rect.
 */
public class ViewPaper {

    private static final int ROTATE_FACTOR = 4;

    private final EdgeAnimation mAnimationStart = new EdgeAnimation();
    private final EdgeAnimation mAnimationEnd = new EdgeAnimation();
    private int mWidth;
    private int mHeight;
    private boolean mHorizontal;
    private final float[] mMatrix = new float[16];

    private int getLength() {
        int length = mHorizontal ? mWidth : mHeight;
        return length > 0 ? length : 1;
    }

    /**
     * A drag past an end by distance pixels: negative past the start, positive past the end.
     */
    public void overScroll(float distance) {
        distance /= getLength();
        if (distance < 0) {
            mAnimationStart.onPull(-distance);
        } else {
            mAnimationEnd.onPull(distance);
        }
    }

    /**
     * A fling reached an end with the velocity (pixels per second, positive at the start).
     */
    public void edgeReached(float velocity) {
        velocity /= getLength();
        if (velocity < 0) {
            mAnimationEnd.onAbsorb(-velocity);
        } else {
            mAnimationStart.onAbsorb(velocity);
        }
    }

    public void onRelease() {
        mAnimationStart.onRelease();
        mAnimationEnd.onRelease();
    }

    /**
     * Moves both ends on; returns whether either still moves.
     */
    public boolean advanceAnimation() {
        return mAnimationStart.update() | mAnimationEnd.update();
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The matrix that draws an item of the rect (content coordinates) tilted by the effect, for the
     * given scroll; horizontal tells the scroll axis. The tilt blends linearly from the start's to
     * the end's over the item's place on screen, from -1/4 to 5/4 of the length.
     */
    public float[] getTransform(boolean horizontal, Rect rect, float scroll) {
        mHorizontal = horizontal;
        float start = mAnimationStart.getValue();
        float end = mAnimationEnd.getValue();
        int length = getLength();
        float screen = (horizontal ? rect.centerX() : rect.centerY()) - scroll;
        float x = screen + length / 4;
        int range = 3 * length / 2;
        float t = ((range - x) * start - x * end) / range;
        // compress t to (-1, 1) and scale to (-45, 45) degrees
        float degrees = (1 / (1 + (float) Math.exp(-t * ROTATE_FACTOR)) - 0.5f) * 2 * -45;
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.translateM(mMatrix, 0, rect.centerX(), rect.centerY(), 0);
        if (horizontal) {
            Matrix.rotateM(mMatrix, 0, degrees, 0, 1, 0);
        } else {
            Matrix.rotateM(mMatrix, 0, -degrees, 1, 0, 0);
        }
        Matrix.translateM(mMatrix, 0, -rect.width() / 2, -rect.height() / 2, 0);
        return mMatrix;
    }

    /**
     * The bend at one end, a value from 0 to 1: a pull adds to it, an absorbed fling pushes it up
     * for a moment, a release lets it ease back to 0.
     */
    private static class EdgeAnimation {

        private static final int STATE_IDLE = 0;
        private static final int STATE_PULL = 1;
        private static final int STATE_RELEASE = 2;
        private static final int STATE_ABSORB = 3;

        private static final int RELEASE_TIME = 500;
        private static final float VELOCITY_FACTOR = 0.1f;
        private static final float MAX_VALUE = 1f;

        private final Interpolator mInterpolator = new DecelerateInterpolator();
        private int mState = STATE_IDLE;
        private float mValue;
        private float mValueStart;
        private float mValueFinish;
        private long mStartTime;
        private long mDuration;

        private void startAnimation(float start, float finish, long duration, int state) {
            mValueStart = start;
            mValueFinish = finish;
            mDuration = duration;
            mStartTime = SystemClock.uptimeMillis();
            mState = state;
        }

        void onPull(float deltaDistance) {
            if (mState == STATE_ABSORB) return;
            mValue = Math.min(MAX_VALUE, Math.max(0, mValue + deltaDistance));
            mState = STATE_PULL;
        }

        void onRelease() {
            if (mState == STATE_IDLE || mState == STATE_ABSORB) return;
            startAnimation(mValue, 0, RELEASE_TIME, STATE_RELEASE);
        }

        void onAbsorb(float velocity) {
            float finish = Math.min(MAX_VALUE, Math.max(0, velocity * VELOCITY_FACTOR));
            startAnimation(mValue, finish, (long) (0.1f * 1000 + Math.min(velocity, 1000) * 0.3f),
                    STATE_ABSORB);
        }

        boolean update() {
            if (mState == STATE_IDLE) return false;
            if (mState == STATE_PULL) return true;
            float t = mDuration <= 0 ? 1f
                    : Math.min((SystemClock.uptimeMillis() - mStartTime) / (float) mDuration, 1f);
            mValue = mValueStart + (mValueFinish - mValueStart) * mInterpolator.getInterpolation(t);
            if (t >= 1f) {
                if (mState == STATE_ABSORB) {
                    startAnimation(mValue, 0, RELEASE_TIME, STATE_RELEASE);
                } else {
                    mState = STATE_IDLE;
                }
            }
            return true;
        }

        float getValue() {
            return mValue;
        }
    }
}
