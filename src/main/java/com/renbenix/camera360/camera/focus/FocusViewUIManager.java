/*
 * Positions and animates the focus indicator held in a RotateLayout. Callers run initFocusView
 * first, then showFocusStart for each focus, followed by showFocusSuccess or showFocusFail. They
 * may move the box with setFocusArea or recentre it with resetFocus. The manager registers itself
 * as the indicator's done listener, so when the indicator closes its arcs or draws a result, the
 * blow-up animation plays on the whole layout and is followed by a short settling scale.
 */
package com.renbenix.camera360.camera.focus;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.lib.ui.RotateLayout;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.Util;

import us.renbenix.baby360.R;

/**
 * Description: 管理对焦框的显示
 * <p/>
 */
public class FocusViewUIManager implements FocusIndicatorView.DrawFocusViewDoneListener {
    private static final String TAG = FocusViewUIManager.class.getName();
    private FocusIndicatorView mFocusIndicatorView;
    private Animation mAnimation;
    private RotateLayout mFocusAreaIndicator;

    /**
     * Both views are looked up once and cached. The indicator is searched inside the rotate
     * layout, so that layout must be found in v first.
     */
    public void initFocusView(View v) {
        if (mFocusAreaIndicator == null) {
            mFocusAreaIndicator = (RotateLayout) v.findViewById(R.id.focus_indicator_rotate_layout);
        }
        if (mFocusIndicatorView == null) {
            mFocusIndicatorView = (FocusIndicatorView) mFocusAreaIndicator.findViewById(R.id.focus_indicator);
        }
    }

    /**
     * 接口，对焦成功
     */
    public void showFocusSuccess(boolean clear) {
        if (mFocusIndicatorView != null) {
            mFocusIndicatorView.showSuccess(clear);
        }
    }

    /**
     * 接口，对焦失败
     */
    public void showFocusFail(boolean clear) {
        if (mFocusIndicatorView != null) {
            mFocusIndicatorView.showFail(clear);
        }
    }


    /**
     * 接口，开始对焦
     */
    public void showFocusStart(Context context) {

        if (context == null || mFocusIndicatorView == null) {
            return;
        }

        // A fresh animation object is loaded for each focus, so its hasStarted is false for
        // drawFocusViewDone; fill-after keeps its final frame. It is only started later, by the
        // indicator's callback.
        mFocusAreaIndicator.clearAnimation();
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.blow_up_scale_down);
        mAnimation.setFillEnabled(true);
        mAnimation.setFillAfter(true);

        // Must be set before showStart, because onDraw calls the listener without checking it.
        mFocusIndicatorView.setDrawFocusViewDoneCallback(this);

        mFocusIndicatorView.showStart();
    }

    /**
     * 取消对焦。焦点框消失
     */
    public void clearFocus() {
        if (mFocusIndicatorView != null) {
            mFocusIndicatorView.clear();
        }
    }


    /**
     * 设置焦点的位置，没有改变焦点的尺寸
     */
    public void setFocusArea(int x, int y, int width, int height) {
        // Requires initFocusView, since neither view is null-checked here. The left margin is the
        // tap point minus half the indicator width: a 100 px indicator tapped at x 30 gets -20.
        // That value is clamped with bounds of -50 and the given width, and the top margin is
        // computed the same way.
        int focusWidth = mFocusIndicatorView.getWidth();
        int focusHeight = mFocusIndicatorView.getHeight();

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusAreaIndicator.getLayoutParams();
        int left = Util.clamp(x - focusWidth / 2, -focusWidth / 2, width);
        int top = Util.clamp(y - focusHeight / 2, -focusHeight / 2, height);
        p.setMargins(left, top, 0, 0);
        // Clearing CENTER_IN_PARENT lets the margins place the layout; resetFocus sets the rule
        // back.
        p.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;
        mFocusAreaIndicator.requestLayout();
    }

    /**
     * 使对焦控件在正中央
     */
    public void resetFocus() {
        if (mFocusAreaIndicator != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusAreaIndicator.getLayoutParams();
            p.getRules()[RelativeLayout.CENTER_IN_PARENT] = RelativeLayout.TRUE;
            p.setMargins(0, 0, 0, 0);
            mFocusAreaIndicator.requestLayout();
        }
    }

    public Point getFocusSize() {
        Point ret = new Point();
        // Returns 0 x 0 before initFocusView, or before the layout has been measured.
        if (mFocusAreaIndicator != null) {
            ret.x = mFocusAreaIndicator.getWidth();
            ret.y = mFocusAreaIndicator.getHeight();
        }
        return ret;
    }

    public void setFocusSize(int width, int height) {
    }

    @Override
    public void drawFocusViewDone() {

        GLogger.i(TAG, "start focus view animation");
        // The indicator can report done on several redraws. The hasStarted check turns later calls
        // into no-ops once this cycle's animation has begun running.
        if (mAnimation != null && !mAnimation.hasStarted()) {
            mAnimation.setAnimationListener(animationListener);
            mFocusAreaIndicator.startAnimation(mAnimation);
        }
    }

    Animation.AnimationListener animationListener = new AnimationAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Settles the layout into a scale from 0.6 to 0.7 over 100 ms about its centre, held
            // by fill-after. The pivots are absolute pixels at half the layout size.
            Animation animation1 = new ScaleAnimation(0.6f, 0.7f, 0.6f, 0.7f, mFocusAreaIndicator.getWidth() / 2, mFocusAreaIndicator.getHeight() / 2);
            animation1.setDuration(100);
            animation1.setFillEnabled(true);
            animation1.setFillAfter(true);
            mFocusAreaIndicator.startAnimation(animation1);
        }
    };
}
