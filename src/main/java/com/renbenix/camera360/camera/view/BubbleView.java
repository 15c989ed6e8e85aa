/*
 * Lays out a speech-bubble popup from two children: the first child is the content panel and the
 * second must be an ImageView used as the pointer, or anchor. onMeasure picks up both children by
 * index, sizes each exactly to its layout params, and reports the bubble as the content's width by
 * the content height plus the anchor height. onLayout then stacks the anchor above or below the
 * content according to mTop. It also slides the anchor sideways so its centre sits mMarginRight
 * pixels from the content's right edge. Nothing is positioned until setMarginRight has stored a
 * positive value.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.R;

/**
 * 气泡界面
 */
public class BubbleView extends ViewGroup {

    private static final String TAG = "BubbleView";

    /**
     * Set from the second child during onMeasure and null until the first measure pass, so the
     * constructors' calls to initCustomedChilds set no image.
     */
    private ImageView mAncorView = null;
    private View mContentView = null;

    //气泡界面是否位于菜单的下方
    private boolean mTop = true;
    ///ancore view 移动的方向,默认为居右
    ///0：up, 90:right, 180:down, 270：left
    private float mOrientation = 90.0f;
    /**
     * Ratio of mMarginRight to the content width, recomputed on every onLayout that passes its
     * guard; holds 0.08 until then.
     */
    private float pivotYValue = 0.08f;

    public BubbleView(Context context)
    {
        super(context);
        initCustomedChilds(context);
    }

    public BubbleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray tArr = context.obtainStyledAttributes(attrs, R.styleable.BubbleView);
        if(tArr != null) {
            // Reads the first attribute of the BubbleView styleable; true, the default, puts the
            // anchor above the content, and false puts it below.
            mTop = tArr.getBoolean(0, true);
            tArr.recycle();
        }
        initCustomedChilds(context);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initCustomedChilds(context);
    }

    /**
     * 根据左上角距离右侧的像素来计算
     * @param margin pixel
     */
    public void setMarginRight(float margin) {
        // Only stored here; it takes effect at the next layout pass, and zero or less keeps
        // onLayout from positioning the children at all.
        mMarginRight = margin;
    }

    private float mMarginRight = 0;
    /**
     *
     * @param orientation 0:up,90:right,180:down,270:left
     */
    public void setOrientation(float orientation) {
        mOrientation = orientation;
    }

    public float getPivotYValue() {
        return pivotYValue;
    }

    /**
     * Picks the anchor drawable to match mTop; it acts only once mAncorView is known, which
     * onMeasure handles by calling this again whenever the second child changes.
     */
    private void initCustomedChilds(Context context) {
        if(mAncorView != null) {
            GLogger.e(TAG, "initCustomedChilds " + mTop);
            if(mTop) {
                mAncorView.setImageResource(R.drawable.menubar_popup_ancor_top);
            } else {
                mAncorView.setImageResource(R.drawable.mode_picker_info_anchor_bottom);
            }
        }

    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Both axes must arrive as EXACTLY or AT_MOST; an UNSPECIFIED spec on either one throws.
        if(widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)
        {
            throw new IllegalArgumentException("不合法的MeasureSpec mode");
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(i == 0) {
                mContentView = child;
            }
            if(i == 1) {
                if(mAncorView != child) {
                    mAncorView = (ImageView) child;
                    initCustomedChilds(getContext());
                }
            }
            LayoutParams lp = child.getLayoutParams();
            // Children are measured exactly at their layout-param width and height, ignoring this
            // view's own specs, so those params are expected to hold concrete pixel sizes.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // Assumes at least two children; with fewer, mContentView or mAncorView is still null at
        // this point.
        int contentWidth = mContentView.getMeasuredWidth();
        int contentHeight = mContentView.getMeasuredHeight();
        int anchorHeight = mAncorView.getMeasuredHeight();

        // The anchor adds only height; the bubble is exactly as wide as the content.
        int cWidth = contentWidth + 0;
        int cHeight = contentHeight + anchorHeight;
        setMeasuredDimension(cWidth, cHeight);
    }

    @Override
    protected void onLayout(boolean bln, int l, int t, int r, int b) {
        if (mMarginRight <= 0 || mAncorView == null || mContentView == null)
            return;

        // Centres the anchor mMarginRight pixels left of the content's right edge: with content
        // width 400, margin 100 and anchor width 40, aleft = 400 - 100 - 20 = 280 and aright =
        // 320, and pivotYValue = 100 / 400 = 0.25.
        int aleft = (int) (mContentView.getMeasuredWidth() - mMarginRight - mAncorView.getMeasuredWidth() * .5f);
        pivotYValue = mMarginRight / mContentView.getMeasuredWidth();
        int aright;
        int atop;
        int abottom;

        int cleft;
        int cright;
        int ctop;
        int cbottom;
        // When mTop is set the anchor comes first and the content sits below it; otherwise the
        // content starts at the top and the anchor hangs directly under it. The content always
        // starts at x = 0.
        if(mTop) {
            atop = 0;
            abottom = mAncorView.getMeasuredHeight();
            ctop = abottom;
            cbottom = ctop + mContentView.getMeasuredHeight();

        } else {
            atop = mContentView.getMeasuredHeight();
            abottom = atop + mAncorView.getMeasuredHeight();
            ctop = 0;
            cbottom = ctop + mContentView.getMeasuredHeight();
        }

        aright = aleft + mAncorView.getMeasuredWidth();
        cleft = 0;
        cright = cleft + mContentView.getMeasuredWidth();
        GLogger.e(TAG, String.format("[%d, %d, %d, %d][%d, %d, %d, %d]",aleft, atop ,
                aright, abottom,
                cleft, ctop, cright, cbottom
        ));
        mAncorView.layout(aleft, atop ,
                aright, abottom);
        mContentView.layout(cleft, ctop, cright, cbottom );

    }

}
