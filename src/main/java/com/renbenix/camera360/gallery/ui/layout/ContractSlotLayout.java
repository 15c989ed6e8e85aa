/*
 * Lays out slots as a uniform grid in which each slot is as tall as it is wide plus tagHeight,
 * without storing positions. Rects, hit tests and the visible range all come from row and column
 * arithmetic over the sizes that initLayoutParameters derives from mSpec and the view size.
 */
package com.renbenix.camera360.gallery.ui.layout;

import android.graphics.Rect;

public class ContractSlotLayout extends BaseSlotLayout {

    private static final String TAG = "ContractSlotLayout";

    protected void initLayoutParameters() {

        int cols = (mWidth > mHeight) ? mSpec.columsLand : mSpec.columsPort;

        mSlotGap = mSpec.slotGap;
        mSlotWidth = Math.max(1, (mWidth - (cols - 1) * mSlotGap) / cols);
        mSlotHeight = mSlotWidth + mSpec.tagHeight;
        mCloumCount = cols;

        if (mSlotRenderer != null) {
            mSlotRenderer.onSlotSizeChanged(mSlotWidth, mSlotHeight);
        }

        // Rows are rounded up: 10 slots in 4 columns make 3 rows, so content is 3 slot heights, 2
        // gaps and one footer bar.
        int row = (mSlotCount + mCloumCount - 1) / mCloumCount;
        mContentLength = mSlotHeight * row + (row - 1) * mSlotGap;
        //添加底部的空间
        mContentLength += mSpec.rooter_bar_height;
        updateVisibleSlotRange();
    }

    @Override
    protected void updateVisibleSlotRange() {
        int position = mScrollPosition;

        // The first row touching the window, and the end row rounded up. Example with row pitch
        // 300, scroll 450 and height 1000: rows 1 to 5, so slots 4 to 20 with 4 columns, clamped
        // to mSlotCount.
        int start = position / (mSlotHeight + mSlotGap);
        int end = (mHeight + position + mSlotHeight + mSlotGap - 1) / (mSlotHeight + mSlotGap);

        setVisibleRange(Math.max(0, mCloumCount * start), Math.min(mSlotCount, mCloumCount * end));
    }

    @Override
    public int getSlotIndexByPosition(float xf, float yf) {
        int hOffset = 0;

        int x = Math.round(xf) + hOffset;
        int y = Math.round(yf) + mScrollPosition;

        int slotIndex = -1;
        // Points left of or above the content, inside a gap, or past the last slot return -1.
        // Example with pitch 271 and width 267: x 540 gives column 1, but 540 % 271 = 269, which
        // is past 267, so it falls in a gap.
        if (0 <= x && 0 <= y) {
            int columnIdx = x / (mSlotWidth + mSlotGap);
            int rowIdx = y / (mSlotHeight + mSlotGap);
            boolean inBounds = columnIdx < mCloumCount
                    && x % (mSlotWidth + mSlotGap) < mSlotWidth
                    && y % (mSlotHeight + mSlotGap) < mSlotHeight;

            if (inBounds) {
                slotIndex = rowIdx * mCloumCount + columnIdx;
                if (slotIndex >= mSlotCount) {
                    slotIndex = -1;
                }
            }
        }
        return slotIndex;
    }

    @Override
    public Rect getSlotRect(int index, Rect rect) {

        // Fills and returns the caller's rect; row and column come from the index alone.
        int row = index / mCloumCount;
        int col = index - mCloumCount * row;
        int x = col * (mSlotWidth + mSlotGap);
        int y = row * (mSlotHeight + mSlotGap);

        rect.set(x, y, x + mSlotWidth, y + mSlotHeight);
        return rect;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        initLayoutParameters();
    }
}
