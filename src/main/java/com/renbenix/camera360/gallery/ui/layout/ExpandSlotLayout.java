/*
 * Builds the rects of a grid split into sections. Slots before the first tag's index come first,
 * with no band. Then each tag gets a full-width band followed by its own slots, wrapped into rows
 * of the column count. initLayoutParameters derives square slot sizes from the width and column
 * count, rebuilds every position, then recomputes the visible tag and slot ranges;
 * setScrollPosition only recomputes those ranges. The renderer is told of size changes and of
 * range changes. Hit tests add the scroll position to view coordinates and scan the stored rects
 * in order.
 */
package com.renbenix.camera360.gallery.ui.layout;

import android.graphics.Rect;

import com.renbenix.camera360.gallery.data.MediaSet;

import java.util.ArrayList;

/**
 * Grid with sort-tag bands: each tag's group of slots starts on a new row under a band of
 * tagHeight that shows the tag (a year tag shares its index with the month tag after it, so its
 * band stands on its own above that month's band). Slot and tag positions are kept in content
 * coordinates, before scrolling.
 */
public class ExpandSlotLayout extends BaseSlotLayout {

    /**
     * The list is the caller's, and layoutSlots writes pos, count and offsetSlotCount into its tag
     * objects in place.
     */
    protected ArrayList<MediaSet.SortTag> mSortTags;
    /**
     * A half-open range [start, end), set to 0,0 when nothing is visible.
     */
    protected int mVisibleTagStart, mVisibleTagEnd;

    @Override
    protected void initLayoutParameters() {
        // A square view counts as portrait.
        int cols = (mWidth > mHeight) ? mSpec.columsLand : mSpec.columsPort;
        mSlotGap = mSpec.slotGap;
        // For example, width 1080, 4 columns and gap 6 give (1080 - 18) / 4 = 265 wide; Math.max
        // keeps the slot at least 1 pixel wide when the view is too narrow.
        mSlotWidth = Math.max(1, (mWidth - (cols - 1) * mSlotGap) / cols);
        mSlotHeight = mSlotWidth;
        mCloumCount = cols;

        if (mSlotRenderer != null) {
            mSlotRenderer.onSlotSizeChanged(mSlotWidth, mSlotHeight);
        }

        // Positions must be rebuilt before the ranges, because both range updates scan them.
        layoutSlots();

        updateVisibleTagRange();
        updateVisibleSlotRange();
    }

    private void layoutSlots() {
        mSlotPositions = new ArrayList<SlotPos>();
        int tagGap = mSpec.tagHeight + mSlotGap;
        int y = 0;
        int next = 0;
        int tagCount = mSortTags == null ? 0 : mSortTags.size();
        // The pass with t = -1 places the slots that come before the first tag's index, with no
        // band above them.
        for (int t = -1; t < tagCount; t++) {
            int end = mSlotCount;
            if (t + 1 < tagCount) {
                // A group ends at the next tag's index, capped at the slot count. A year tag that
                // shares its index with the following month gets end equal to its own index, so
                // its count is 0 and it gets a band with no rows.
                end = Math.min(mSlotCount, mSortTags.get(t + 1).index);
            }
            if (t >= 0) {
                MediaSet.SortTag tag = mSortTags.get(t);
                tag.offsetSlotCount = 0;
                // For example, a tag at index 5 with the next tag at 12 gets count 7; a tag whose
                // index lies past the slot count gets 0.
                tag.count = Math.max(0, end - tag.index);
                tag.pos = new Rect(0, y, mWidth, y + mSpec.tagHeight);
                y += tagGap;
            }
            // Slots from the previous end up to the next tag's index (before the first tag: the
            // slots that no tag covers).
            int rows = 0;
            // Starting at next rather than at the tag's index means no slot is placed twice, even
            // when a tag's index is smaller than the previous group's end.
            for (int i = next; i < end; i++) {
                // k starts from 0 again in each group, so each group begins on a fresh row; with 4
                // columns, 7 slots take rows 0 and 1, giving rows = 2.
                int k = i - next;
                int row = k / mCloumCount;
                int col = k % mCloumCount;
                int x = col * (mSlotWidth + mSlotGap);
                int top = y + row * (mSlotHeight + mSlotGap);
                mSlotPositions.add(new SlotPos(false,
                        new Rect(x, top, x + mSlotWidth, top + mSlotHeight), false));
                rows = row + 1;
            }
            // A group without slots moves y only by the band's tagGap.
            y += rows * (mSlotHeight + mSlotGap);
            next = Math.max(next, end);
        }
        mContentLength = y + mSpec.rooter_bar_height * 2;
    }

    protected void updateVisibleTagRange() {
        if (mSortTags == null || mSortTags.size() == 0) {
            setVisibleTagRange(0, 0);
            return;
        }
        int start = mSortTags.size();
        int end = 0;
        boolean isSetStart = false;
        for (int i = 0; i < mSortTags.size(); i++) {
            Rect pos = mSortTags.get(i).pos;
            if (pos == null) {
                continue;
            }
            // The first tag whose bottom reaches the top of the window starts the range, and the
            // last tag whose top is at or above the bottom of the window ends it. For example,
            // scroll 1000 with height 1920 gives a window of 1000 to 2920.
            if (!isSetStart && pos.bottom >= mScrollPosition) {
                start = i;
                isSetStart = true;
            }
            if (pos.top <= mScrollPosition + mHeight) {
                end = i + 1;
            }
        }
        setVisibleTagRange(start, end);
    }

    private void setVisibleTagRange(int start, int end) {
        // An empty or inverted range becomes 0,0, so an unchanged empty range fires no callback.
        if (start >= end) {
            start = end = 0;
        }
        if (start == mVisibleTagStart && end == mVisibleTagEnd) {
            return;
        }
        mVisibleTagStart = start;
        mVisibleTagEnd = end;
        if (mSlotRenderer != null) {
            mSlotRenderer.onVisibleTagRangeChanged(mVisibleTagStart, mVisibleTagEnd);
        }
    }

    @Override
    protected void updateVisibleSlotRange() {
        // Before the first layout there are no positions, and the previous range is kept.
        if (mSlotPositions == null) {
            return;
        }
        int start = mSlotPositions.size();
        int end = 0;
        boolean isSetStart = false;
        for (int i = 0; i < mSlotPositions.size(); i++) {
            Rect rect = mSlotPositions.get(i).rect;
            // The same window test as for tags; each scroll step rescans every slot.
            if (!isSetStart && rect.bottom >= mScrollPosition) {
                start = i;
                isSetStart = true;
            }
            if (rect.top <= mScrollPosition + mHeight) {
                end = i + 1;
            }
        }
        setVisibleRange(start, end);
    }

    @Override
    public void setScrollPosition(int position) {
        // An unchanged position costs nothing, and neither range is recomputed.
        if (mScrollPosition == position) return;
        mScrollPosition = position;
        updateVisibleTagRange();
        updateVisibleSlotRange();
    }

    @Override
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        initLayoutParameters();
    }

    public void setSortTags(ArrayList<MediaSet.SortTag> tags) {
        mSortTags = tags;
    }

    public ArrayList<MediaSet.SortTag> getSortTags() {
        return mSortTags;
    }

    public ArrayList<SlotPos> getSlotPos() {
        return mSlotPositions;
    }

    @Override
    public int getSlotIndexByPosition(float xf, float yf) {
        int x = Math.round(xf);
        // Converts the view y into content y by adding the scroll position.
        int y = Math.round(yf) + mScrollPosition;
        if (mSlotPositions == null) {
            return -1;
        }
        for (int i = 0; i < mSlotPositions.size(); i++) {
            if (mSlotPositions.get(i).rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public int getTagIndexByPosition(float xf, float yf) {
        if (mSortTags == null) {
            return -1;
        }
        int x = Math.round(xf);
        int y = Math.round(yf) + mScrollPosition;
        for (int i = 0; i < mSortTags.size(); i++) {
            MediaSet.SortTag tag = mSortTags.get(i);
            // Year tags never match, so a tap on a year band returns -1.
            if (!tag.isYearTag && tag.pos != null && tag.pos.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Rect getSlotRect(int index, Rect rect) {
        // The index must be below the number of positions, or ArrayList throws.
        rect.set(mSlotPositions.get(index).rect);
        return rect;
    }

    public int getVisibleTagStart() {
        return mVisibleTagStart;
    }

    public int getVisibleTagEnd() {
        return mVisibleTagEnd;
    }
}
