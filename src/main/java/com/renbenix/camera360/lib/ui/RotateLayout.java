package com.renbenix.camera360.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one child and shows it turned against the device orientation. At 90 and 270 degrees the
 * child is measured and laid out with width and height swapped, then turned about its centre, so
 * it fills this layout upright for the user. Touches follow the turned child.
 */
public class RotateLayout extends ViewGroup implements Rotatable {
    private View mChild;
    private int mOrientation;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChild = getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width;
        int height;
        if (mOrientation == 90 || mOrientation == 270) {
            measureChild(mChild, heightSpec, widthSpec);
            width = mChild.getMeasuredHeight();
            height = mChild.getMeasuredWidth();
        } else {
            measureChild(mChild, widthSpec, heightSpec);
            width = mChild.getMeasuredWidth();
            height = mChild.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int childWidth = (mOrientation == 90 || mOrientation == 270) ? height : width;
        int childHeight = (mOrientation == 90 || mOrientation == 270) ? width : height;
        mChild.layout(0, 0, childWidth, childHeight);
        mChild.setPivotX(childWidth / 2f);
        mChild.setPivotY(childHeight / 2f);
        mChild.setRotation(-mOrientation);
        // Moves the child's centre onto this layout's centre.
        mChild.setTranslationX((width - childWidth) / 2f);
        mChild.setTranslationY((height - childHeight) / 2f);
    }

    /**
     * The new orientation takes effect at the next layout, at once; the swap of width and height
     * is not animated.
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        orientation = (orientation % 360 + 360) % 360;
        if (mOrientation == orientation) {
            return;
        }
        mOrientation = orientation;
        requestLayout();
    }
}
