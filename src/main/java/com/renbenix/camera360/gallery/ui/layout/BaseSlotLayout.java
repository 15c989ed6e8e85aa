/*
 * Holds the state shared by slot grid layouts: view size, slot size and gap, column count, scroll
 * position, content length and the visible slot range. Subclasses supply initLayoutParameters,
 * which derives the geometry, and updateVisibleSlotRange, which picks the slots in the scrolled
 * window. setSlotCount and setScrollPosition call these when their values change. The subclasses
 * read mSpec there and getPaddingTop reads it too, so setSlotSpec has to come before a size or
 * count is set.
 */
package com.renbenix.camera360.gallery.ui.layout;

import android.graphics.Rect;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.ui.SlotView;

import java.util.ArrayList;

public abstract class BaseSlotLayout {

    private static final String TAG = "BaseSlotLayout";

    protected int mWidth;
    protected int mHeight;

    // The gap between slots (mSlotWidth + mSlotGap = actual space it takes)
    protected int mSlotGap;
    protected int mSlotWidth;
    protected int mSlotHeight;
    protected int mCloumCount;

    /**
     * Top of the viewport in content pixels; added to touch y in hit tests.
     */
    protected int mScrollPosition;
    /**
     * Total scrollable height in pixels, set by subclasses; drives getScrollLimit and
     * getGLContentLength.
     */
    protected int mContentLength;

    // The set of images being viewed.
    protected int mVisibleSlotStart, mVisibleSlotEnd;
    protected int mHeaderViewHeight;

    protected SlotView.SlotRenderer mSlotRenderer;

    protected SlotView.Spec mSpec;

    protected int mSlotCount;

    /**
     * Per-slot rectangles for layouts that store them; ContractSlotLayout computes rects instead
     * and never fills this.
     */
    protected ArrayList<SlotPos> mSlotPositions;

    /**
     * A slot's rectangle in content coordinates plus two flags; AddExtraSlotLayout passes both
     * flags as false wherever it creates one.
     */
    public static class SlotPos {
        public boolean isChecked;
        public Rect rect;
        public boolean isWaittingForTag;

        public SlotPos(boolean isChecked, Rect r, boolean isWaittingForTag) {
            this.isChecked = isChecked;
            this.rect = r;
            this.isWaittingForTag = isWaittingForTag;
        }
    }

    protected abstract void updateVisibleSlotRange();

    public abstract int getSlotIndexByPosition(float xf, float yf);

    public abstract Rect getSlotRect(int index, Rect rect);

    protected abstract void initLayoutParameters();

    public void setSlotRender(SlotView.SlotRenderer slotDrawer) {
        mSlotRenderer = slotDrawer;
    }

    /**
     * end is exclusive. The callback is skipped when the range is unchanged, and an empty or
     * inverted range is stored and reported as 0..0.
     */
    protected void setVisibleRange(int start, int end) {
        if (start == mVisibleSlotStart && end == mVisibleSlotEnd) {
            return;
        }
        if (start < end) {
            mVisibleSlotStart = start;
            mVisibleSlotEnd = end;
        } else {
            mVisibleSlotEnd = mVisibleSlotStart = 0;
        }
        if (mSlotRenderer != null) {
            mSlotRenderer.onVisibleSlotRangeChanged(mVisibleSlotStart, mVisibleSlotEnd);
        }
    }

    public void setSlotSpec(SlotView.Spec spec) {
        mSpec = spec;
    }

    public SlotView.Spec getSlotSpec(SlotView.Spec spec) {
        return mSpec;
    }

    public void setHeaderViewHeight(int height) {
        mHeaderViewHeight = height;
    }

    public int getHeaderViewHeight() {
        return mHeaderViewHeight;
    }

    public abstract void setSize(int width, int height);

    /**
     * Layout is rebuilt only when the count changes; the result is false in every case.
     */
    public boolean setSlotCount(int slotCount) {
        if (slotCount != mSlotCount) {
            PGLog.i(TAG, "---------setSlotCount ,with slotCount:" + slotCount);
            mSlotCount = slotCount;
            initLayoutParameters();
        }
        return false;
    }

    public void setScrollPosition(int position) {
        if (mScrollPosition == position) return;
        mScrollPosition = position;
        updateVisibleSlotRange();
    }

    public int getScrollPosition() {
        return mScrollPosition;
    }

    /**
     * Example: content 3000 with height 1920 gives a limit of 1080; content shorter than the view
     * gives 0.
     */
    public int getScrollLimit() {
        int limit = mContentLength - mHeight;
        if (limit <= 0) limit = 0;
        return limit;
    }

    public boolean advanceAnimation(long currentTimeMillis) {
        return false;
    }

    public int getSlotWidth() {
        return mSlotWidth;
    }

    public int getSlotHeight() {
        return mSlotHeight;
    }


    public int getSlotPadding() {
        return mSlotGap;
    }

    public int getPaddingTop() {
        return mSpec.paddingTop;
    }

    public int getGLCanvasWidth() {
        return mWidth;
    }

    public int getGLCanvasHeight() {
        return mHeight;
    }

    public int getVisibleSlotStart() {
        return mVisibleSlotStart;
    }

    public int getVisibleSlotEnd() {
        return mVisibleSlotEnd;
    }

    /**
     * Never less than the view height, so short content still spans the full canvas.
     */
    public int getGLContentLength() {
        return Math.max(mContentLength, mHeight);
    }

    public int getSlotCount() {
        return mSlotCount;
    }
}
