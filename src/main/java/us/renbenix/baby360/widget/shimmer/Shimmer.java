package us.renbenix.baby360.widget.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Runs the shimmer on a ShimmerTextView: one sweep of the reflection band per run, repeated
 * repeatCount more times, after which the text is drawn plainly again.
 */
public class Shimmer {

    private static final long DURATION = 1000;

    private int mRepeatCount;
    private ValueAnimator mAnimator;

    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    public void start(final ShimmerTextView view) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(mRepeatCount);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setShimmerProgress((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setShimmering(false);
            }
        });
        view.setShimmering(true);
        mAnimator.start();
    }
}
