package com.renbenix.camera360.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations of the camera screens.
 */
public final class AnimUtils {

    private static final long DURATION = 400;

    private AnimUtils() {
    }

    /**
     * Fades a visible view out and leaves it gone.
     */
    public static void fadeOut(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = new AlphaAnimation(1F, 0F);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Slides a view up from below its place into it (e.g. a new thumbnail over the old one).
     */
    public static void moveUpToCenter(View view) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
