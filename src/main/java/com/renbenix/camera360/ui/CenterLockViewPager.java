package com.renbenix.camera360.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A ViewPager that keeps the current page in its centre. With center lock enabled, each page is
 * as wide as its adapter's getPageWidth fraction and sits centred in its slot; slots overlap so
 * the neighbours show at both sides. A PageTransformer gets each page's offset from the centre
 * (0 centred, -1/1 one page to the left/right) while scrolling.
 */
public class CenterLockViewPager extends ViewPager {

    /**
     * Page change callbacks, as ViewPager's.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private boolean mCenterLock;
    private PageTransformer mPageTransformer;
    private int mPageWidth;
    private int mInset;

    public CenterLockViewPager(Context context) {
        super(context);
    }

    public CenterLockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows or hides the glow at the first and last page.
     */
    public void setIsShowEdge(boolean showEdge) {
        setOverScrollMode(showEdge ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /**
     * Pages take their adapter's width and the current one is kept in the centre.
     */
    public void enableCenterLockOfChilds() {
        mCenterLock = true;
        setOffscreenPageLimit(2);
        requestLayout();
    }

    public void setCurrentItemInCenter(int item) {
        setCurrentItem(item, false);
    }

    /**
     * reverseDrawingOrder: draw the pages so that the one nearest the centre is on top.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mPageTransformer = transformer;
        setChildrenDrawingOrderEnabled(reverseDrawingOrder);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        float fraction = 1f;
        if (mCenterLock && getAdapter() instanceof CenterLockViewPagerAdapter) {
            fraction = ((CenterLockViewPagerAdapter) getAdapter()).getPageWidth(getCurrentItem());
        }
        mPageWidth = (int) (width * fraction);
        mInset = (width - mPageWidth) / 2;
        if (getPageMargin() != mPageWidth - width) {
            // Slots step by the page width, so the pages overlap by the rest of the pager.
            setPageMargin(mPageWidth - width);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mInset > 0) {
            int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mPageWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mInset > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(child.getLeft() + mInset, child.getTop(),
                        child.getLeft() + mInset + child.getMeasuredWidth(), child.getBottom());
            }
        }
        transformPages();
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        transformPages();
    }

    private void transformPages() {
        if (mPageTransformer == null || mPageWidth <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mPageTransformer.transformPage(child, offsetFromCenter(child));
        }
    }

    private float offsetFromCenter(View child) {
        return (child.getLeft() - mInset - getPaddingLeft() - getScrollX()) / (float) mPageWidth;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        Integer[] order = new Integer[childCount];
        for (int k = 0; k < childCount; k++) {
            order[k] = k;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(Math.abs(offsetFromCenter(getChildAt(b))),
                        Math.abs(offsetFromCenter(getChildAt(a))));
            }
        });
        return order[i];
    }
}
