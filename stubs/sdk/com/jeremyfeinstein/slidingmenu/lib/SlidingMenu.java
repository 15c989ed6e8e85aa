// Stand-in for the SlidingMenu library (jfeinstein10, com.jeremyfeinstein.slidingmenu.lib), which
// Maven Central does not serve. A small working view: it takes over the activity's content, keeps
// the menu behind it and slides the content aside to show the menu (toggle / showContent). Only
// the members the app calls are here; dragging the content with a finger is not supported.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the menu and the content in two full-size frames, the menu under the content; showMenu and
 * showContent slide the content frame right or back to 0, and dispatchDraw darkens the uncovered
 * menu and draws the shadow while the content is shifted, redrawing each frame until the content
 * is back at 0.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private static final int DURATION = 250;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mMenu;
    private final FrameLayout mContent;
    private int mBehindOffset;
    private float mFadeDegree;
    private Drawable mShadow;
    private int mShadowWidth;
    private boolean mMenuShowing;
    private OnClosedListener mOnClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mContent = new FrameLayout(context);
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMenu.setVisibility(INVISIBLE);
        setWillNotDraw(false);
    }

    /**
     * Ignored in this stub, unlike the library, where the mode sets the side the menu opens from;
     * here the menu always appears on the left.
     */
    public void setMode(int mode) {
    }

    /**
     * Ignored in this stub, unlike the library, where the touch mode sets which swipes open the
     * menu; here no swipe opens it.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** How far the menu darkens while the content covers it (0 none, 1 black). */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setShadowDrawable(Drawable shadow) {
        mShadow = shadow;
        invalidate();
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
        invalidate();
    }

    /** Moves the activity's content view into this view and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            mContent.addView(child);
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        mMenuShowing = true;
        mMenu.setVisibility(VISIBLE);
        slideTo(getWidth() - mBehindOffset, true);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        mMenuShowing = false;
        slideTo(0, animate);
    }

    private void slideTo(final float x, boolean animate) {
        mContent.animate().cancel();
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (x == 0) {
                    mMenu.setVisibility(INVISIBLE);
                    if (mOnClosedListener != null) {
                        mOnClosedListener.onClosed();
                    }
                }
                invalidate();
            }
        };
        if (animate) {
            mContent.animate().translationX(x).setDuration(DURATION).withEndAction(end).start();
        } else {
            mContent.setTranslationX(x);
            end.run();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float left = mContent.getLeft() + mContent.getTranslationX();
        if (mMenu.getVisibility() == VISIBLE && mFadeDegree > 0 && getWidth() > mBehindOffset) {
            float closed = 1f - left / (getWidth() - mBehindOffset);
            int alpha = (int) (255 * mFadeDegree * Math.max(0f, Math.min(1f, closed)));
            canvas.save();
            canvas.clipRect(0, 0, left, getHeight());
            canvas.drawARGB(alpha, 0, 0, 0);
            canvas.restore();
        }
        if (mShadow != null && mShadowWidth > 0 && left > 0) {
            mShadow.setBounds((int) left - mShadowWidth, 0, (int) left, getHeight());
            mShadow.draw(canvas);
        }
        if (mContent.getTranslationX() != 0) {
            postInvalidateOnAnimation();
        }
    }
}
