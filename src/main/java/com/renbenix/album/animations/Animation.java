package com.renbenix.album.animations;

import android.view.animation.Interpolator;

import com.renbenix.album.utils.Utils;

/**
 * A timed progress from 0 to 1 for GL drawing. start() arms it; the first calculate() after that
 * takes its time as the start, so an animation begins with the frame that first draws it.
 */
public abstract class Animation {

    private static final long ANIMATION_START = -1;
    private static final long NO_ANIMATION = -2;

    private long mStartTime = NO_ANIMATION;
    private int mDuration;
    private Interpolator mInterpolator;

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void start() {
        mStartTime = ANIMATION_START;
    }

    public boolean isActive() {
        return mStartTime != NO_ANIMATION;
    }

    /**
     * Computes the state for the given time and returns whether the animation still runs after it.
     */
    public boolean calculate(long currentTimeMillis) {
        if (mStartTime == NO_ANIMATION) return false;
        if (mStartTime == ANIMATION_START) mStartTime = currentTimeMillis;
        int elapse = (int) (currentTimeMillis - mStartTime);
        float x = mDuration <= 0 ? 1f : Utils.clamp(elapse, 0, mDuration) / (float) mDuration;
        Interpolator i = mInterpolator;
        onCalculate(i != null ? i.getInterpolation(x) : x);
        if (elapse >= mDuration) mStartTime = NO_ANIMATION;
        return mStartTime != NO_ANIMATION;
    }

    protected abstract void onCalculate(float progress);
}
