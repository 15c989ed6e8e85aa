/*
 * Shows every adapter row side by side in one scrolled strip. Each data change rebuilds all
 * children, giving getView the old row at the same position to reuse; onMeasure gives rows their
 * own width and an exact height, and onLayout places them end to end shifted by mScrollX. All
 * touches are intercepted and fed to a GestureDetector, whose scrolls move mScrollX and whose
 * confirmed taps become item clicks.
 */
package com.renbenix.album.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A list laid out left to right that scrolls sideways (the web targets of the share menu). Each
 * row of the adapter is measured at its own width and the full height; a tap on a row goes to
 * the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Kept between 0 and max(0, mContentWidth - getWidth()) by scrollContent.
     */
    private int mScrollX;
    private int mContentWidth;
    private final GestureDetector mGesture;
    private final ArrayList<View> mRows = new ArrayList<View>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the scroll so
                // later rows come into view.
                scrollContent(Math.round(distanceX));
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Children carry the scroll in their left and right, so no offset is needed; child
                // i is adapter row i because rebuild adds them in order. With rows at 0-100 and
                // 100-220, a tap at x 150 clicks row 1.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
        // A new adapter starts at the first row.
        mScrollX = 0;
        rebuild();
    }

    private void rebuild() {
        removeAllViewsInLayout();
        ArrayList<View> old = new ArrayList<View>(mRows);
        mRows.clear();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // Old rows are offered back by position; extra positions get null.
                View convert = i < old.size() ? old.get(i) : null;
                View child = mAdapter.getView(i, convert, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Adding in layout skips a layout request per row; the single requestLayout below
                // covers them all.
                addViewInLayout(child, -1, params, true);
                mRows.add(child);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // An unspecified width lets each row choose its own width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = -mScrollX;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Rows are centred vertically when their measured height differs from the strip's.
            int y = (height - h) / 2;
            child.layout(x, y, x + w, y + h);
            x += w;
        }
        // Undoes the scroll offset: with scroll 50 and rows 100 and 120 wide, x ends at 170 and
        // the content width is 220.
        mContentWidth = x + mScrollX;
    }

    private void scrollContent(int dx) {
        int max = Math.max(0, mContentWidth - getWidth());
        // Clamped at both ends: content 220 in a 200-wide view allows 20, so scroll 15 plus 10
        // becomes 20.
        int next = Math.max(0, Math.min(max, mScrollX + dx));
        if (next == mScrollX) return;
        mScrollX = next;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event comes here, so taps and drags over a row reach the detector and rows never
        // see touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
