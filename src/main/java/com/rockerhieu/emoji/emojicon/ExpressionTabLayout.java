/*
 * Builds a horizontal strip of emoji tabs whose height is held to at most 50 dp. Each addTabView
 * call appends one fixed-width cell with a centred icon, then a 1-pixel divider. setSelection
 * colours one cell's background as selected and resets all the others. The first tab added is
 * selected straight away.
 */
package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.renbenix.lib.util.DisplayUtil;

class ExpressionTabLayout extends LinearLayout implements View.OnClickListener {
    private static final int DEFAULT_TAB_COLOR = Color.TRANSPARENT;
    private static final int SELECTED_TAB_COLOR = 0xffd8d8d8;

    private static final int MAX_HEIGHT_DP = 50;
    private static final int tabWidthDP = 70;

    private ViewPager tabViewPager;

    private int mMaxHeight;

    private Context mContext;

    public ExpressionTabLayout(Context context, ViewPager viewPager) {
        super(context);
        mContext =context;
        tabViewPager = viewPager;
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // The height cap is turned into pixels once here, because onMeasure compares it with
        // measured pixel heights.
        mMaxHeight = DisplayUtil.dpToPx(mContext, MAX_HEIGHT_DP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureHeight = getMeasuredHeight();
        // The cap is applied after the normal measure and only lowers the height. For example, if
        // the cap is 150 px and the measure gives 180 px, the height becomes 150 px. A measured
        // 120 px is left as it is, and the width is never changed.
        if (getMeasuredHeight() > mMaxHeight) {
            measureHeight = mMaxHeight;
            setMeasuredDimension(getMeasuredWidth(), measureHeight);
        }
    }

    /**
     * This list holds only the tab cells, not the dividers. A setSelection index therefore counts
     * tabs, not child views.
     */
    private List<View> tabViewList = new ArrayList<>();

    public int getTabCount() {
        return tabViewList.size();
    }

    public void addTabView(Drawable dr, final Drawable drActive) {

        ImageView tabIV = new ImageView(mContext);
        tabIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tabIV.setImageDrawable(dr);
        int measure = DisplayUtil.dpToPx(mContext, 25);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(measure, measure);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setBackgroundColor(DEFAULT_TAB_COLOR);
        rl.addView(tabIV, params);
        int tabWidth = DisplayUtil.dpToPx(mContext, tabWidthDP);
        this.addView(rl, tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView cutOffLine = new ImageView(mContext);
        cutOffLine.setBackgroundColor(ExpressionPagerView.cutofflineColor);
        // Every tab, including the last, is followed by a divider 1 pixel wide that fills the
        // strip's height.
        this.addView(cutOffLine, 1, ViewGroup.LayoutParams.MATCH_PARENT);
        tabViewList.add(rl);
        tabIV.setOnClickListener(this);

        // Only the first tab added triggers a selection, so tab 0 starts highlighted.
        if (tabViewList.size() == 1) {
            setSelection(0);
        }

    }

    /**
     * An index that matches no tab, such as -1 or getTabCount(), leaves every tab in the default
     * colour.
     */
    public void setSelection(int index) {
        for (int i = 0; i < tabViewList.size(); i++) {
            View v = tabViewList.get(i);
            if (i == index) {
                v.setBackgroundColor(SELECTED_TAB_COLOR);
            } else {
                v.setBackgroundColor(DEFAULT_TAB_COLOR);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
