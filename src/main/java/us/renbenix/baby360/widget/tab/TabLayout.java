/*
 * Tabs are kept in the order they are added, and each is wrapped in a FrameLayout that gets an
 * equal share of the row through a weight of 1. A click on a tab's frame, or addTab with
 * setSelected, goes through selectTab. selectTab moves the selected state between frames, tells
 * the listener, and invalidates so that dispatchDraw paints the indicator under the new tab. The
 * indicator is drawn after the children, so it lies over them along the bottom edge.
 */
package us.renbenix.baby360.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs of equal width, like the design library's TabLayout in fixed mode. The selected
 * tab's view is in the selected state (so a ColorStateList on its text follows it) and a line in
 * the selected text colour is drawn under it, indicatorVisibleWidth wide and centred.
 */
public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * Made through newTab. mTabView is set only once addTab wraps the tab, so a content
     * description given before that is stored and copied onto the frame when the tab is added.
     */
    public class Tab {
        private View mCustomView;
        private CharSequence mContentDescription;
        private FrameLayout mTabView;

        Tab() {
        }

        public Tab setCustomView(View view) {
            mCustomView = view;
            return this;
        }

        public Tab setContentDescription(CharSequence contentDescription) {
            mContentDescription = contentDescription;
            if (mTabView != null) {
                mTabView.setContentDescription(contentDescription);
            }
            return this;
        }

        public CharSequence getContentDescription() {
            return mContentDescription;
        }
    }

    /**
     * The order in which tabs were added; getTabCount reads its size.
     */
    private final List<Tab> mTabs = new ArrayList<Tab>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 2dp in pixels, rounded; at a density of 3 the line is 6 px high.
     */
    private final int mIndicatorHeight;
    /**
     * Null until the first selection; dispatchDraw draws no indicator until then.
     */
    private Tab mSelectedTab;
    private float mIndicatorVisibleWidth;
    private OnTabSelectedListener mOnTabSelectedListener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
        // Black until setTabTextColors gives the selected colour.
        mIndicatorPaint.setColor(0xff000000);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(final Tab tab, boolean setSelected) {
        FrameLayout tabView = new FrameLayout(getContext());
        if (tab.mCustomView != null) {
            // A view can have only one parent, and addView throws if the custom view is still
            // attached elsewhere.
            if (tab.mCustomView.getParent() != null) {
                ((ViewGroup) tab.mCustomView.getParent()).removeView(tab.mCustomView);
            }
            tabView.addView(tab.mCustomView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        tabView.setContentDescription(tab.mContentDescription);
        // The listener keeps this tab, so a click on the tab that is already selected reaches
        // selectTab and gives onTabReselected.
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab);
            }
        });
        tab.mTabView = tabView;
        mTabs.add(tab);
        // A width of 0 with weight 1 splits the row evenly; three tabs in a 1080 px row get 360 px
        // each.
        addView(tabView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (setSelected) {
            // Selection runs after the frame is added, and a listener set before addTab hears
            // onTabSelected at once.
            selectTab(tab);
        }
    }

    public int getTabCount() {
        return mTabs.size();
    }

    /** The selected colour is the indicator's colour. */
    public void setTabTextColors(int normalColor, int selectedColor) {
        mIndicatorPaint.setColor(selectedColor);
        invalidate();
    }

    /** Width in pixels of the line under the selected tab (0: the tab's whole width). */
    public void setIndicatorVisibleWidth(float width) {
        mIndicatorVisibleWidth = width;
        invalidate();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mOnTabSelectedListener = listener;
    }

    /**
     * The old tab's onTabUnselected is called before the new tab's onTabSelected. A reselect
     * returns early, without a redraw or a state change.
     */
    private void selectTab(Tab tab) {
        Tab previous = mSelectedTab;
        if (previous == tab) {
            if (mOnTabSelectedListener != null) {
                mOnTabSelectedListener.onTabReselected(tab);
            }
            return;
        }
        mSelectedTab = tab;
        if (previous != null) {
            previous.mTabView.setSelected(false);
            if (mOnTabSelectedListener != null) {
                mOnTabSelectedListener.onTabUnselected(previous);
            }
        }
        tab.mTabView.setSelected(true);
        invalidate();
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.onTabSelected(tab);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelectedTab != null && mSelectedTab.mTabView.getWidth() > 0) {
            View tabView = mSelectedTab.mTabView;
            // A non-positive visible width means the full tab width; otherwise it is capped at the
            // tab. For a 360 px tab, 120 gives a line starting 120 px into the tab, and 500 is cut
            // down to 360.
            float width = mIndicatorVisibleWidth > 0 ? Math.min(mIndicatorVisibleWidth, tabView.getWidth())
                    : tabView.getWidth();
            float left = tabView.getLeft() + (tabView.getWidth() - width) / 2f;
            // A strip mIndicatorHeight high along the bottom edge of the whole layout.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, left + width, getHeight(), mIndicatorPaint);
        }
    }
}
