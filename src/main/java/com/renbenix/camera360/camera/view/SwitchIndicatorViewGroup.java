/*
 * Lays out a switch indicator: a square SwitchIconView on the left, with a name bar image and a
 * centered white label extending to its right and overlapping the circle's right edge. initViews
 * creates and adds the three children and sizes the icon from the declared layout_height.
 * onMeasure derives the square side from the height spec, measures the label, and stores the bar
 * size and the overlap delta in fields. onLayout then reads those fields to place each child, so
 * layout depends on a prior measure pass. rotateTo and setContentStr forward icon and text changes
 * to the children.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.R;

public class SwitchIndicatorViewGroup extends ViewGroup {

    private static final String TAG = "SwitchIndicatorViewGroup";
    private SwitchIconView mRotateImage = null;
    private ImageView mIndicatorImage = null;
    private TextView mModeName = null;

    private int mNameBarBgId = R.drawable.bg_snap_switch_context_namebar;

    public SwitchIndicatorViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SwitchIndicatorViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * With no attributes there is no declared layout_height, so the icon is sized as if it were
     * unset.
     */
    public SwitchIndicatorViewGroup(Context context) {
        super(context);
        initViews(context, null);
    }

    /**
     * Loads the label from a string resource; layout is requested because the label width sets the
     * bar width in onMeasure.
     */
    private void setContent(int tId) {
        String mContent = getResources().getString(tId);
        mModeName.setText(mContent);
        requestLayout();
        invalidate();
    }

    public void setContentStr(String content) {
        mModeName.setText(content);
        requestLayout();
        invalidate();
    }

    public void rotateTo(int iconId) {
        if (null != mRotateImage) {
            mRotateImage.rotateTo(iconId);
        }
    }

    /**
     * Reads only layout_height (index 3, -1 when absent) and uses it both for the icon's image
     * sizing and for its square layout params. Children are added in the order icon, bar, label,
     * so the bar draws over the icon's edge and the label over the bar.
     */
    private void initViews(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {//
                android.R.attr.id,//
                android.R.attr.background,//
                android.R.attr.layout_width,//
                android.R.attr.layout_height });

        int layout_height = ta.getDimensionPixelSize(3, -1);

        ta.recycle();

        mRotateImage = new SwitchIconView(context);

        mRotateImage.initImgSize(layout_height);

        LayoutParams params = new LayoutParams(layout_height, layout_height);
        addView(mRotateImage, params);

        mIndicatorImage = new ImageView(context);
        mIndicatorImage.setImageResource(mNameBarBgId);
        mIndicatorImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mIndicatorImage, params1);

        mModeName = new TextView(context);
        mModeName.setGravity(Gravity.CENTER);
        mModeName.setTextColor(Color.WHITE);
        mModeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mModeName, params2);

        // Starts with a default label so the first measure pass has a text width.
        setContent(R.string.str_camera_mode_easy);
    }

    /**
     * Sizes computed in onMeasure and read by onLayout: r for the round icon, i for the bar and t
     * for the label; radio is the icon's radius and delta the overlap.
     */
    int rDestWidth = 0;
    int rDestHeight = 0;
    int iDestWidth = 0;
    int iDestHeight = 0;
    int tDestWidth = 0;
    int tDestHeight = 0;
    float radio = 0.0f;
    float delta = 0.0f;

    private int mSpecWidth = 0;
    private int mSpecHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height falls back to 100 px when the spec is unspecified and is capped at 100 under
        // AT_MOST; the width spec is ignored and the width follows from the content.
        int desiredHeight = 100;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            mSpecHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            mSpecHeight = Math.min(desiredHeight, heightSize);
        } else {
            mSpecHeight = desiredHeight;
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Only the label is measured in this loop, with its layout-param sizes in UNSPECIFIED
            // mode; the other two children are measured with explicit sizes below.
            if (child instanceof TextView) {
                LayoutParams lp = child.getLayoutParams();
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.UNSPECIFIED);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }

        tDestWidth = mModeName.getMeasuredWidth();
        tDestHeight = mModeName.getMeasuredHeight();

        rDestWidth = mSpecHeight;
        rDestHeight = mSpecHeight;

        iDestHeight = rDestHeight * 3 / 4;
        radio = rDestWidth / 2.0f;
        // delta = r - sqrt(r^2 - (h/2)^2), which is how far left of the circle's rightmost point
        // the bar's top and bottom edges cross the circle. With height 100: r = 50, h = 75,
        // sqrt(4375) = 66.1, half of that is 33.1, so delta is about 16.9.
        delta = (float) (radio - Math.sqrt(4 * radio * radio - iDestHeight * iDestHeight) / 2);

        GLogger.e(TAG, String.format("[%d, %d]%f", tDestWidth, tDestHeight, delta));
        // The bar spans the label plus the overlap plus 20 px of margin.
        iDestWidth = (int) (tDestWidth + delta + 20);

        mRotateImage.measure(rDestWidth, rDestHeight);
        mIndicatorImage.measure(iDestWidth, iDestHeight);

        // The measured width is the icon side plus the bar width.
        mSpecWidth = rDestWidth + iDestWidth;

        setMeasuredDimension(mSpecWidth, mSpecHeight);
    }

    /**
     * Places children relative to this view's own origin from the measured fields, ignoring the l,
     * t, r, b arguments. With height 100 and delta 16.9, the icon spans 0..100, the bar starts at
     * x 91 and y 12 and is 75 high, and the label starts at x 116, centered in the bar's height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rImg_left = 0;
        int rImg_top = 0;
        int rImg_right = rImg_left + rDestWidth;
        int rImg_bottom = rImg_top + rDestHeight;

        // Starting the bar half of delta inside the icon makes it overlap the circle's edge, while
        // the label starts a full delta past the icon so it stays clear of the circle.
        int iImg_left = (int) (rImg_right - delta / 2);
        int iImg_top = (int) (rImg_top + (rDestHeight - iDestHeight) / 2.0f);
        int iImg_right = iImg_left + iDestWidth;
        int iImg_bottom = iImg_top + iDestHeight;

        int tv_left = (int) (rImg_right + delta);
        int tv_top = (int) (iImg_top + (iDestHeight - tDestHeight) / 2.0f);
        int tv_right = tv_left + tDestWidth;
        int tv_bottom = tv_top + tDestHeight;

        GLogger.e(TAG, String.format("%n[%d, %d, %d, %d]%n[%d, %d, %d, %d]%n[%d, %d, %d, %d]", rImg_left, rImg_top,
                rImg_right, rImg_bottom, iImg_left, iImg_top, iImg_right, iImg_bottom, tv_left, tv_top, tv_right,
                tv_bottom));

        mRotateImage.layout(rImg_left, rImg_top, rImg_right, rImg_bottom);
        mIndicatorImage.layout(iImg_left, iImg_top, iImg_right, iImg_bottom);
        mModeName.layout(tv_left, tv_top, tv_right, tv_bottom);
    }

}
