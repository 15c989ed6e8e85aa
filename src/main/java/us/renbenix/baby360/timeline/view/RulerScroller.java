/*
 * Animates a RulerView's scroll over 400 ms with a decelerating curve by posting itself back to
 * the view every 10 ms. A start comes either from a fling velocity (distance = -velocity × 0.4 s)
 * or from a target value (the difference between the scroll positions of the current and target
 * values). Each frame scrolls to the start position plus the distance times the interpolated
 * progress, then notifies the view. The run ends on timeout, on stop(), or once a fling passes the
 * allowed overshoot; it then rebounds to 0 or max by starting a scroll-to-value animation.
 */
package us.renbenix.baby360.timeline.view;

import android.view.animation.DecelerateInterpolator;

class RulerScroller implements Runnable {
    private boolean mStop;
    private float mDistance;
    private long mStartTime;
    private float mStartScrollX;
    private float mStartScrollY;
    private DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private int mDuration = 400; // 持续400毫秒
    private RulerView mRulerView;
    private int mOrientation;

    /**
     * A fling may go past either end by 40% of the value span visible on screen before it is cut
     * short.
     */
    private final float MAX_EXCEED_RATE = 0.4f;
    private boolean mIsScrolling;
    private boolean mIsRebounding;

    public RulerScroller(RulerView rulerView, int orientation) {
        mRulerView = rulerView;
        mOrientation = orientation;
    }

    public void startByVelocityX(float velocityX) {
        // For example, a velocity of -1000 px/s gives a distance of 400 px over the 400 ms
        // animation.
        mDistance = -velocityX * (mDuration / 1000f);
        initStartStatus();
    }

    public void startByVelocityY(float velocityY) {
        mDistance = -velocityY * (mDuration / 1000f);
        initStartStatus();
    }

    public void initStartStatus() {
        // Zero tells run() to take its first frame's time as the start, so any delay before the
        // first post runs is not counted.
        mStartTime = 0;
        mStop = false;
        mStartScrollX = mRulerView.getScrollX();
        mStartScrollY = mRulerView.getScrollY();
        mRulerView.post(this);
        mIsScrolling = true;
        mIsRebounding = false;
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    public void stop() {
        mStop = true;
    }

    public void startScrollToValue(float toValue) {
        float fromValue = mRulerView.getRealValue();
        float fromScroll = mRulerView.getScrollbyValue(fromValue);
        float toScroll = mRulerView.getScrollbyValue(toValue);
        mDistance = (toScroll - fromScroll);
        initStartStatus();
    }

    public boolean checkFlingBoundary() {
        float curValue = mRulerView.getRealValue();
        // For example, with 50 values visible on screen and max 100, the allowed range is -20 to
        // 120.
        float overScrollValueMax = mRulerView.getValueLenInScreen() * MAX_EXCEED_RATE;
        if (curValue < -overScrollValueMax || curValue > (mRulerView.getMax() + overScrollValueMax)) {
            return true;
        } else {
            return false;
        }

    }

    public void checkForRebound() {
        if (isScrolling()) {
            return;
        }
        float curValue = mRulerView.getRealValue();
        if (curValue < 0) {
            startScrollToValue(0);
            // This must be set after startScrollToValue, because initStartStatus clears
            // mIsRebounding.
            mIsRebounding = true;
        } else if (curValue > mRulerView.getMax()) {
            startScrollToValue(mRulerView.getMax());
            mIsRebounding = true;
        }
    }

    @Override
    public void run() {
        if (mRulerView == null || mStop) {
            mIsScrolling = false;
            checkForRebound();
            return;
        }
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }
        long curTime = System.currentTimeMillis();
        long elapsedTime = curTime - mStartTime;
        // The last frame snaps to the exact end position instead of an interpolated one.
        if (elapsedTime > mDuration) {
            if (mOrientation == RulerView.VERTICAL) {
                mRulerView.scrollTo(0, (int) (mStartScrollY + mDistance));
            } else {
                mRulerView.scrollTo((int) (mStartScrollX + mDistance), 0);
            }
            mRulerView.notifyScrolled();
            mIsScrolling = false;
            checkForRebound();
            return;
        }
        float rate = (float) (elapsedTime) / mDuration;
        rate = interpolator.getInterpolation(rate);
        // orientation 1 scrolls vertically, anything else horizontally
        if (mOrientation == RulerView.VERTICAL) {
            float scrollY = mDistance * rate;
            mRulerView.scrollTo(0, (int) (mStartScrollY + scrollY));
        } else {
            float scrollX = mDistance * rate;
            mRulerView.scrollTo((int) (mStartScrollX + scrollX), 0);
        }
        mRulerView.notifyScrolled();
        // A rebound skips the boundary check so it can travel back in from beyond the limit.
        if (!mIsRebounding && checkFlingBoundary()) {
            mIsScrolling = false;
            checkForRebound();
        } else {
            mRulerView.postDelayed(this, 10);
        }
    }
}
