package com.renbenix.album.animations;

/**
 * A value going linearly from one number to another over a duration.
 */
public class FloatAnim extends Animation {

    private final float mFrom;
    private final float mTo;
    private float mCurrent;

    public FloatAnim(float from, float to, int duration) {
        mFrom = from;
        mTo = to;
        mCurrent = from;
        setDuration(duration);
    }

    @Override
    protected void onCalculate(float progress) {
        mCurrent = mFrom + (mTo - mFrom) * progress;
    }

    public float get() {
        return mCurrent;
    }
}
