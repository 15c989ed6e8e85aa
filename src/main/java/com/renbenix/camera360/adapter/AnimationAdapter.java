package com.renbenix.camera360.adapter;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing, so callers override only the callbacks they need.
 */
public class AnimationAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
