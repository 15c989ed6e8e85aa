/*
 * Helpers that change a view's alpha, clickability or visibility, mostly through AlphaAnimation.
 * setViewAlpha uses View.setAlpha from Honeycomb on and otherwise holds the alpha with a
 * zero-length animation. The fade methods act only when the visibility needs changing: fadeIn
 * makes a non-visible view visible and animates its alpha. The fade-outs animate a visible view to
 * transparent while setting it INVISIBLE or GONE. fadeIn(View) and fadeOut(View) delegate with a
 * 400 ms duration and no listener.
 */
package com.renbenix.lib.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Some common utilities for programing with views
 */
public class ViewUtils {
    public static final float ALPHA_OPAQUE = 1F;

    public static final float ALPHA_10P = 0.18F;

    private static final float ALPHA_TRANSLUCENT = 0.5F;

    private static final int COLOR_NORMAL = Color.rgb(171, 178, 186);
    private static final int COLOR_DISABLE = Color.rgb(112, 125, 120);

    /**
     * Set view alpha
     *
     * @param view  view
     * @param alpha if {@code alpha} <= 0f, the view is invisible
     */
    @SuppressLint("NewApi")
    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                view.setAlpha(alpha);

            } else {
                // Start and end alpha are equal, so the view jumps straight to the target alpha
                // instead of animating towards it.
                Animation alphaAnim = new AlphaAnimation(alpha, alpha);

                alphaAnim.setDuration(0);

                // Set fill enabled and fill after so the alpha is kept after the animation
                alphaAnim.setFillEnabled(true);
                alphaAnim.setFillAfter(true);
                view.startAnimation(alphaAnim);
            }
        }
    }

    /**
     * Set clickable after a delay
     *
     * @param view view
     */
    public static void setDelayedClickable(final View view, final boolean clickable, int delayMillis) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread; the view is held until the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(clickable);
            }
        }, delayMillis);
    }

    /**
     * set clickable and set corresponding text color in one param
     *
     * @param textView
     * @param clickable
     */
    public static void setViewClickable(TextView textView, boolean clickable) {
        if (textView != null) {
            if (clickable) {
                textView.setTextColor(COLOR_NORMAL);
            } else {
                textView.setTextColor(COLOR_DISABLE);
            }
            textView.setClickable(clickable);
        }
    }

    public static void fadeIn(View _view, float fromAlpha, float toAlpha, long duration,
                              Animation.AnimationListener listener) {
        // A view that is already VISIBLE is left untouched, so no animation runs and the listener
        // is never called.
        if (_view.getVisibility() != View.VISIBLE) {
            _view.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
            if (listener != null) {
                animation.setAnimationListener(listener);
            }
            animation.setDuration(duration);
            _view.startAnimation(animation);
        }
    }

    public static void fadeIn(View _view) {
        // Fades from fully transparent to opaque over 400 ms.
        fadeIn(_view, 0F, 1F, 400, null);
    }

    public static void fadeOut(View _view) {
        fadeOutWithListener(_view, null);
    }

    public static void fadeOutWithInvisiable(View _view) {
        if (_view.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1F, 0F);
            animation.setDuration(400);
            _view.startAnimation(animation);
            // Visibility changes as soon as the animation starts, not in an animation callback.
            _view.setVisibility(View.INVISIBLE);
        }
    }

    public static void fadeOutWithListener(View _view, Animation.AnimationListener listener) {
        if (_view.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1F, 0F);
            if (listener != null) {
                animation.setAnimationListener(listener);
            }
            animation.setDuration(400);
            _view.startAnimation(animation);
            // Unlike fadeOutWithInvisiable, the view ends GONE and gives up its layout space; a
            // view that is not VISIBLE gets no animation and its listener is never called.
            _view.setVisibility(View.GONE);
        }
    }
}
