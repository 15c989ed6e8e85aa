/*
 * Lays out a popup with two children. Child 0 is an anchor arrow image added in the constructor,
 * and child 1 is a content view added afterwards. Callers set the anchor point, the content point
 * and the alignment, then call redraw. onLayout puts the anchor's top at the anchor point,
 * centered on its x, and places the content directly below it. The content is either centered
 * under the anchor or has its right edge at the content point's x. Layout does nothing until both
 * points are set.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import us.renbenix.baby360.R;

/**
 *    弹出窗口的内容重定义，主要包括锚点定义以及内容布局等
 *
 */
public class CameraMenuBarPopupView extends ViewGroup {
    private static final String TAG = "CameraMenuBarPopupView";

    /**
     * This is always child 0, because it is added in every constructor before any other child.
     */
    private ImageView mAncorView = null;
    private View mContentView = null;
    /**
     * Coordinates are in this view's own space, since they go straight to child.layout; for the
     * content point only x is used.
     */
    private Point mAncorTopPoint = null;
    private Point mContentTopPoint = null;
    private boolean mAlignCenter = false;

    public CameraMenuBarPopupView(Context context) {
        super(context);
        initCustomedChilds(context);
    }

    public CameraMenuBarPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomedChilds(context);
    }

    public CameraMenuBarPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomedChilds(context);
    }

    /**
     * True centers the content under the anchor; false right-aligns it to the content point's x.
     */
    public void setAlign(boolean alignCenter) {
        mAlignCenter = alignCenter;
    }

    /**
     * The setters do not request layout themselves, so call this after changing the points or the
     * alignment.
     */
    public void redraw() {
        requestLayout();
    }

    public void setAncorTopPoint(Point ancorPoint) {
        mAncorTopPoint = ancorPoint;
    }

    public void setContentTopPoint(Point contentPoint) {
        mContentTopPoint = contentPoint;
    }

    private void initCustomedChilds(Context context) {
        // 第一个元素为锚点view
        if (mAncorView == null) {
            mAncorView = new ImageView(context);
            ViewGroup.LayoutParams vlParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            mAncorView.setImageResource(R.drawable.menubar_popup_ancor);
            addView(mAncorView, vlParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The measured size is taken straight from the specs, so both must be bounded; an
        // unbounded spec, such as the height a ScrollView passes, throws.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalArgumentException("不合法的MeasureSpec mode");
        }

        int count = getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            // Child 1 is recorded as the content view only during measuring; any children after it
            // are measured but never positioned.
            if (i == 1) {
                mContentView = child;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Each child is sized from its own layout params: an exact size as it is, a
            // wrap-content child up to this view's size.
            int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
            int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        // The view always claims the full size offered by the parent, whatever size its children
        // need.
        setMeasuredDimension(widthSize, heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if ((mAncorTopPoint == null) || (mContentTopPoint == null)) {
            return;
        }
        int atop = mAncorTopPoint.y;
        int abottom = atop + mAncorView.getMeasuredHeight();
        // Example: anchor point x 300 and anchor width 40 give aleft 280 and aright 320, so the
        // anchor is centered on x.
        int aleft = mAncorTopPoint.x - mAncorView.getMeasuredWidth() / 2;
        int aright = aleft + mAncorView.getMeasuredWidth();

        // The content starts at the anchor's bottom edge, so there is no gap between them.
        int ctop = abottom;
        int cbottom = ctop + mContentView.getMeasuredHeight();
        int cleft = 0;
        int cright = 0;
        if (mAlignCenter) {
            // Example: content width 200 gives cleft = 280 - 100 + 20 = 200 and cright 400, which
            // centers the content on x 300.
            cleft = aleft - mContentView.getMeasuredWidth() / 2 + mAncorView.getMeasuredWidth() / 2;
            cright = cleft + mContentView.getMeasuredWidth();
        }
        else {
            // Example: content point x 500 and content width 200 give cright 500 and cleft 300.
            cright = mContentTopPoint.x;
            cleft = cright - mContentView.getMeasuredWidth();
        }

        mAncorView.layout(aleft, atop, aright, abottom);
        mContentView.layout(cleft, ctop, cright, cbottom);
    }
}
