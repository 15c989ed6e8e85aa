package com.renbenix.album.views.layout;

import android.graphics.Rect;

import com.renbenix.album.views.ThumbnailView;

import java.util.ArrayList;

/**
 * Places the thumbnails of a ThumbnailView in a grid of square cells: rowsPort cells a row in
 * portrait, rowsLand in landscape, thumbnailGap between them. Positions are in content
 * coordinates (0 at the top of the content); the visible range follows the scroll position.
 */
public class ThumbnailLayout {

    /**
     * The cell of one thumbnail, and whether it is checked in selection mode.
     */
    public static class ThumbnailPos {
        public boolean isChecked;
        public Rect rect;

        public ThumbnailPos(boolean isChecked, Rect rect) {
            this.isChecked = isChecked;
            this.rect = rect;
        }
    }

    protected final ThumbnailLayoutSpec mSpec;
    protected ThumbnailView.Renderer mRenderer;

    protected int mWidth;
    protected int mHeight;
    protected int mColumns = 1;
    protected int mGap;
    protected int mThumbnailWidth;
    protected int mThumbnailHeight;

    protected int mThumbnailCount;
    protected int mScrollPosition;
    protected int mContentLength;
    protected int mExtraLengthInBottom;

    protected int mVisibleStart;
    protected int mVisibleEnd;

    protected ArrayList<ThumbnailPos> mPositions = new ArrayList<ThumbnailPos>();

    public ThumbnailLayout(ThumbnailLayoutSpec spec) {
        mSpec = spec;
    }

    public void setRenderer(ThumbnailView.Renderer renderer) {
        mRenderer = renderer;
        if (mRenderer != null) {
            mRenderer.onThumbnailSizeChanged(mThumbnailWidth, mThumbnailHeight);
        }
    }

    public void setThumbnailViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        initLayoutParameters();
    }

    /**
     * Keeps the checked state of the cells that remain.
     */
    public void setThumbnailCount(int count) {
        if (count == mThumbnailCount && mPositions.size() == count) return;
        mThumbnailCount = count;
        ArrayList<ThumbnailPos> positions = new ArrayList<ThumbnailPos>(count);
        for (int i = 0; i < count; i++) {
            boolean checked = i < mPositions.size() && mPositions.get(i).isChecked;
            positions.add(new ThumbnailPos(checked, new Rect()));
        }
        mPositions = positions;
        initLayoutParameters();
    }

    protected void initLayoutParameters() {
        int cols = mWidth > mHeight ? mSpec.rowsLand : mSpec.rowsPort;
        mColumns = Math.max(1, cols);
        mGap = Math.max(0, mSpec.thumbnailGap);
        mThumbnailWidth = Math.max(1, (mWidth - (mColumns - 1) * mGap) / mColumns);
        mThumbnailHeight = mThumbnailWidth;
        if (mRenderer != null) {
            mRenderer.onThumbnailSizeChanged(mThumbnailWidth, mThumbnailHeight);
        }
        mContentLength = layoutPositions();
        updateVisibleRange();
    }

    /**
     * Sets the cell of every thumbnail and returns the content length, bottom space included.
     */
    protected int layoutPositions() {
        int bottom = layoutRun(0, mThumbnailCount, 0);
        return bottom + footerHeight() + mExtraLengthInBottom;
    }

    /**
     * Lays thumbnails start .. start + count - 1 in rows from y; returns the y below them.
     */
    protected int layoutRun(int start, int count, int y) {
        int rows = 0;
        for (int i = 0; i < count; i++) {
            int row = i / mColumns;
            int col = i % mColumns;
            int x = col * (mThumbnailWidth + mGap);
            int top = y + row * (mThumbnailHeight + mGap);
            mPositions.get(start + i).rect.set(x, top, x + mThumbnailWidth, top + mThumbnailHeight);
            rows = row + 1;
        }
        return y + rows * (mThumbnailHeight + mGap);
    }

    private int footerHeight() {
        return Math.max(0, mSpec.footer_height);
    }

    public void setExtraLengthInBottom(int extraLengthInBottom) {
        mContentLength += extraLengthInBottom - mExtraLengthInBottom;
        mExtraLengthInBottom = extraLengthInBottom;
    }

    public void setScrollPosition(int position) {
        if (mScrollPosition == position) return;
        mScrollPosition = position;
        updateVisibleRange();
    }

    protected void updateVisibleRange() {
        int top = mScrollPosition;
        int bottom = mScrollPosition + mHeight;
        int start = mThumbnailCount;
        int end = 0;
        for (int i = 0; i < mThumbnailCount; i++) {
            Rect r = mPositions.get(i).rect;
            if (r.bottom > top && r.top < bottom) {
                if (i < start) start = i;
                end = i + 1;
            } else if (r.top >= bottom) {
                break;
            }
        }
        if (start >= end) {
            start = 0;
            end = 0;
        }
        mVisibleStart = start;
        mVisibleEnd = end;
    }

    /**
     * No layout animation: the scroller does the moving.
     */
    public boolean advanceAnimation(long currentTimeMillis) {
        return false;
    }

    public Rect getThumbnailRect(int index, Rect rect) {
        if (index < 0 || index >= mPositions.size()) {
            rect.set(0, 0, 0, 0);
        } else {
            rect.set(mPositions.get(index).rect);
        }
        return rect;
    }

    /**
     * The thumbnail under a point of the view (x, y relative to its top left), or -1.
     */
    public int getThumbnailIndexByPosition(float x, float y) {
        int absX = Math.round(x);
        int absY = Math.round(y) + mScrollPosition;
        for (int i = mVisibleStart; i < mVisibleEnd; i++) {
            if (mPositions.get(i).rect.contains(absX, absY)) return i;
        }
        return -1;
    }

    /**
     * How far the content scrolls; negative when it is shorter than the view.
     */
    public int getScrollLimit() {
        return mContentLength - mHeight;
    }

    public boolean isBegin() {
        return mScrollPosition <= 0;
    }

    public boolean isEnd() {
        return mScrollPosition >= getScrollLimit();
    }

    /**
     * Scrolled into the extra space added at the bottom (under the bottom bar).
     */
    public boolean isScrollPositionExpand() {
        return mExtraLengthInBottom > 0 && mScrollPosition > getScrollLimit() - mExtraLengthInBottom;
    }

    public boolean isLastThumbnailShow() {
        return mThumbnailCount > 0 && mVisibleEnd == mThumbnailCount;
    }

    public ArrayList<ThumbnailPos> getThumbnailPos() {
        return mPositions;
    }

    public int getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    public int getThumbnailCount() {
        return mThumbnailCount;
    }

    public int getVisibleStart() {
        return mVisibleStart;
    }

    public int getVisibleEnd() {
        return mVisibleEnd;
    }
}
