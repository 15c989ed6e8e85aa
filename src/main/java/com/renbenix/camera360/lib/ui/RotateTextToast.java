/*
 * Shows a rotatable text message that is inflated from a layout straight into an activity's decor
 * view or a view's root view, then removes it after a delay. Each constructor inflates and
 * attaches the view at once and creates a Handler on the calling thread. show makes the view
 * visible and schedules the shared runnable, which fades out, detaches and drops the view unless
 * destory has set the stop flag. cancel posts the same runnable to run without delay, and
 * setOrientation forwards to the layout only while it still exists.
 */
package com.renbenix.camera360.lib.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.renbenix.camera360.ui.AnimUtils;

import us.renbenix.baby360.R;

public class RotateTextToast implements Rotatable {

    /**
     * Default auto-dismiss delay in milliseconds used by show(); 3000 is three seconds.
     */
    public static final int TOAST_DURATION = 3000;
    public static final int TOAST_DURATION_SHORT = 1500;

    RotateLayout mToast;
    ViewGroup mLayoutRoot;
    Handler mHandler;

    /**
     * Set by destory and cleared again by show; while true, the dismiss runnable does nothing, so
     * the view stays attached.
     */
    private boolean stopAnimation;

    /**
     * 自动消失
     */
    private final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (!stopAnimation) {
                AnimUtils.fadeOut(mToast);
                // After removal mToast is null, so setOrientation and destory skip it.
                mLayoutRoot.removeView(mToast);
                mToast = null;
            }
        }
    };

    public RotateTextToast(Activity activity, int textId, int orientation) {
        CharSequence text = activity.getResources().getText(textId);
        initToast(activity, text, orientation);
    }

    public RotateTextToast(Activity activity, CharSequence text, int orientation) {
        initToast(activity, text, orientation);
    }

    public RotateTextToast(View view, int textId, int orientation) {
        CharSequence text = view.getResources().getText(textId);
        initToast(view, text, orientation);
    }

    /**
     * 显示TOAST，显示后自动消失
     */
    public void show() {
        show(TOAST_DURATION);
    }

    /**
     * 显示TOAST，显示后自动消失
     *
     * @param duration 自动消失时间
     */
    public void show(int duration) {
        mToast.setVisibility(View.VISIBLE);
        stopAnimation = false;
        // The Handler was created in initToast, so the runnable runs on the constructing thread's
        // looper after duration milliseconds.
        mHandler.postDelayed(mRunnable, duration);
    }

    /**
     * 关闭TOAST
     */
    public void cancel() {
        if (mHandler != null) {
            // Posts with no delay; the runnable still honors the stop flag, exactly as the timed
            // dismissal does.
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void setOrientation(int degrees, boolean animation) {
        if (mToast != null) {
            mToast.setOrientation(degrees, animation);
        }
    }

    private void initToast(Activity activity, CharSequence text, int orientation) {
        mLayoutRoot = (ViewGroup) activity.getWindow().getDecorView();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated against the root so it gets layout params, but with attachToRoot false, then
        // added explicitly so the toast overlays the whole window.
        View toastView = inflater.inflate(R.layout.rotate_text_toast, mLayoutRoot, false);
        mLayoutRoot.addView(toastView);
        mToast = (RotateLayout) toastView.findViewById(R.id.rotate_toast);
        TextView tv = (TextView) mToast.findViewById(R.id.message);
        tv.setText(text);
        // Passing false applies the starting rotation without animating it.
        mToast.setOrientation(orientation, false);
        mHandler = new Handler();
    }

    private void initToast(View view, CharSequence text, int orientation) {
        mLayoutRoot = (ViewGroup) view.getRootView();
        View toastView = LayoutInflater.from(view.getContext()).inflate(R.layout.rotate_text_toast, mLayoutRoot, false);
        mLayoutRoot.addView(toastView);
        mToast = (RotateLayout) toastView.findViewById(R.id.rotate_toast);
        TextView tv = (TextView) mToast.findViewById(R.id.message);
        tv.setText(text);
        mToast.setOrientation(orientation, false);
        mHandler = new Handler();
    }

    public void destory() {
        this.stopAnimation = true;
        if (mToast != null) {
            // Clears any running animation and detaches its listener; the view itself stays
            // attached.
            Animation anima = mToast.getAnimation();
            if (anima != null) {
                mToast.clearAnimation();
                anima.setAnimationListener(null);
            }
        }
    }
}
