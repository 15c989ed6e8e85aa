/*
 * Lays out gallery thumbnails in a grid split by sort tags. Each tag becomes a header band above
 * the row where its group starts, and the first group can be shifted to leave an empty leading
 * cell, which getCameraRect reports. The public initLayoutParameters sizes slots from the spec and
 * view size. It then rebuilds mSlotPositions and each tag's pos and count through
 * computeSortTagOffsets, and finally recomputes which tags and slots fall in the scrolled window.
 * Those ranges are reported to the SlotRenderer and refreshed on each scroll change, and hit tests
 * map touch points into content coordinates before searching the stored rectangles.
 */
package com.renbenix.camera360.gallery.ui.layout;

import android.graphics.Rect;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.data.MediaSet;

import java.util.ArrayList;

public class AddExtraSlotLayout extends ExpandSlotLayout {

    private static final String TAG = "AddExtraSlotLayout";

    /**
     * Tags in list order, each holding the slot index where its group begins; null makes slots
     * taller by tagHeight. computeSortTagOffsets writes offsetSlotCount and count into these
     * objects, and the position pass writes pos.
     */
    protected ArrayList<MediaSet.SortTag> mSortTags;
    // The range of tags being viewed.
    protected int mVisibleTagStart, mVisibleTagEnd;

    @Override
    protected void initLayoutParameters() {
        // Landscape when wider than tall. Example: width 1080, 4 columns, gap 4 gives (1080 - 12)
        // / 4 = 267; the max keeps the width at least 1 on tiny views.
        int cols = (mWidth > mHeight) ? mSpec.columsLand : mSpec.columsPort;
        mSlotGap = mSpec.slotGap;
        mSlotWidth = Math.max(1, (mWidth - (cols - 1) * mSlotGap) / cols);
        if (mSortTags == null) {
            // 没有排序tags时, slot高度包含tag高度
            mSlotHeight = mSlotWidth + mSpec.tagHeight;
        } else {
            mSlotHeight = mSlotWidth;
        }
        mCloumCount = cols;

        if (mSlotRenderer != null) {
            mSlotRenderer.onSlotSizeChanged(mSlotWidth, mSlotHeight);
        }

        // Positions must be rebuilt before the two range updates, since both read the new slot
        // rects and tag pos values; the callee works from mWidth and mHeight.
        initLayoutParameters(mHeight, mWidth);

        updateVisibleTagRange();
        updateVisibleSlotRange();
    }

    /**
     * Needs a non-null, non-empty mSortTags, since element 0 is read first. Sets each tag's
     * offsetSlotCount, the empty cells inserted before its slots so later groups start in column
     * 0, and its count, the next tag's index minus its own. The last tag's count runs up to
     * mSlotCount, and with one tag it gets every slot and offset 0.
     */
    public void computeSortTagOffsets() {

        //长度为1的话，表示没有sorttag，无需处理
        int tagSize = mSortTags.size();

        MediaSet.SortTag tagNext = null;
        MediaSet.SortTag tagPre = null;
        //初始化
        tagPre = mSortTags.get(0);
        tagPre.offsetSlotCount = 0;

        if (tagSize == 1) {
            mSortTags.get(0).count = mSlotCount;
        } else {
            int interval = 0;
            for (int i = 1; i < tagSize; i++) {
                //更新offset
                tagNext = mSortTags.get(i);
                tagPre = mSortTags.get(i - 1);
                //首例判断
                if (i == 1) {
                    // A leading normal tag gets one empty cell before slot 0; with a leading year
                    // tag the first offset stays 0 and the second tag is set to 1 below, replacing
                    // its aligned value.
                    if (!tagPre.isYearTag) {
                        tagPre.offsetSlotCount = 1;
                    }
                }
                //对齐时候计算偏移量
                interval = mCloumCount - (tagNext.index + tagPre.offsetSlotCount) % mCloumCount;
                // Pads to the next row start. Example with 4 columns, previous offset 1 and next
                // index 5: (5 + 1) % 4 = 2, so interval is 2, the next offset is 3 and its first
                // slot lands in cell 8, column 0. When already aligned, interval equals the column
                // count and the modulo makes the padding 0.
                tagNext.offsetSlotCount = tagPre.offsetSlotCount + interval % mCloumCount;
                //首例判断
                if (i == 1) {
                    if (tagPre.isYearTag) {
                        tagNext.offsetSlotCount = 1;
                    }
                }
                //计算步长
                tagPre.count = tagNext.index - tagPre.index;
                if (i == tagSize - 1) {//以下最后一个情况
                    tagNext.count = mSlotCount - tagNext.index;
                }
            }
        }
    }

    /**
     * One slot wide, directly left of slot 0 in its row; null before any positions exist. Example
     * with width 267, gap 4 and slot 0 at left 271: left 0, right 275.
     */
    public Rect getCameraRect() {
        Rect rect = null;
        if (mSlotPositions != null && mSlotPositions.size() != 0) {
            Rect r = mSlotPositions.get(0).rect;
            rect = new Rect(r.left - mSlotWidth - mSlotGap, r.top, r.left + mSlotGap, r.bottom);
        }
        return rect;
    }

    /**
     * Rebuilds mSlotPositions from scratch, one rect per slot in index order, then sets each tag's
     * pos and mContentLength. It relies on slot size and mCloumCount already being set by the
     * public initLayoutParameters.
     */
    private void initLayoutParameters(int width, int height) {

        mSlotPositions = new ArrayList<SlotPos>();

        // With no tags, slots form a plain grid with no reserved cell or tag bands. With no slots,
        // mContentLength keeps its old value.
        if (mSortTags == null || mSortTags.size() == 0) {
            for (int i = 0; i < mSlotCount; i++) {
                int x = (i % mCloumCount) * (mSlotWidth + mSlotGap);
                int y = (i / mCloumCount) * (mSlotHeight + mSlotGap);
                mSlotPositions.add(new SlotPos(false, new Rect(x, y, x + mSlotWidth, y + mSlotHeight), false));
            }
            if (mSlotPositions.size() > 0) {
                mContentLength = mSlotPositions.get(mSlotPositions.size() - 1).rect.bottom + mSpec.rooter_bar_height * 2;
            }
            return;
        }

        long starttime = System.currentTimeMillis();

        //步长计算
        computeSortTagOffsets();

        PGLog.i(TAG, "-------------compute tags spend time" + (System.currentTimeMillis() - starttime));

        // slotOffsets is the cell shift of the group slot i belongs to. tagOffset is the list
        // index of the next tag to reach, and because it starts at 1 it also counts the band for
        // tag 0. tagYearOffset adds one more band per year tag passed.
        int slotOffsets = 0;
        int tagOffset = 1;
        int tagYearOffset = 0;

        int slotColumGap = mSlotWidth + mSlotGap;
        int slotRowGap = mSlotHeight + mSlotGap;
        int tagGap = mSpec.tagHeight + mSlotGap;

        PGLog.i(TAG, "------------1111111111111111111-----------" + "slotCount:" + mSlotCount + " tag size:" + mSortTags.size());

        for (int i = 0; i < mSlotCount; i++) {
            PGLog.i(TAG, "------------2222222222222222222-----------" + " i = :" + i + " mSortTags.size() = " + mSortTags.size() + " sortTagOffset = " + tagOffset);
            // With a single tag, every slot shifts by one cell under one header band, and count is
            // rewritten to mSlotCount on each pass.
            if(mSortTags.size() != 1){
				/*当前标签与slot错位*/
                if (tagOffset < mSortTags.size()) {
                    MediaSet.SortTag currentTag = mSortTags.get(tagOffset);
                    PGLog.i(TAG, "------------333333333333-----------" + " i = :" + i + " tag.index = " + currentTag.index  + " sortTagOffset = " + tagOffset);
                    // Slots before the next tag's index keep the previous tag's shift. When i
                    // reaches that index the shift switches and tagOffset advances by one, or by
                    // two after a year tag, so the tag right after a year tag is never compared
                    // with i. Once tagOffset passes the list end, the last shift carries over to
                    // the remaining slots.
                    if (i < currentTag.index) {

                        //当前为下一步标签之前的slot或者tag，offset使用前一步的tag
                        slotOffsets = mSortTags.get(tagOffset - 1).offsetSlotCount;
                        PGLog.i(TAG, "------------44444444444-----------" + " i = :" + i + " slotOffsets = " +slotOffsets + " sortTagOffset = " + tagOffset);
                    } else {
                        slotOffsets = currentTag.offsetSlotCount;
                        PGLog.i(TAG, "------------555555555-----------" + " i = :" + i + " slotOffsets = " +slotOffsets + " tag.offsetSlotCount = " + currentTag.offsetSlotCount);
						/*多了一个tag*/
                        if (!currentTag.isYearTag) {
                            tagOffset++;
                        } else {
                            tagOffset += 2;//从标签后移动两格
                        }
                        //yearoffset使用
                        if (currentTag.isYearTag) {
                            tagYearOffset++;
                        }
                    }
                }
            }else{
                mSortTags.get(0).count = mSlotCount;
                slotOffsets = 1;
            }
            PGLog.i(TAG, "------------66666666666666-----------" + " NEW i = :" + i + " slotOffsets = " +slotOffsets + " mCloumCount = " + mCloumCount);

            //修正index
            int ii = 0;
            ii = i + slotOffsets;
            PGLog.i(TAG, "-----------7777777777777-----------" + " realSlotIndex = :" + ii);

            int row = ii / mCloumCount;
            int col = ii - mCloumCount * row;

            int x = col * slotColumGap;
            // Each normal tag passed adds one tagGap to every later row, while a year tag adds
            // three. Example with 4 columns and tags at index 0 and 3, both offset 1: slot 2 goes
            // to cell 3 (row 0, y = tagGap), and slot 3 to cell 4 (row 1, column 0, y = slotRowGap
            // + 2 * tagGap).
            int y = row * slotRowGap + (tagOffset + tagYearOffset) * tagGap;

            PGLog.i(TAG, "88888888888" + " x = " + x + " y = " + y + " col = " + col + " row = " + row + " slotOffsets = " + slotOffsets);
            Rect r = new Rect();
            r.set(x, y, x + mSlotWidth, y + mSlotHeight);

            mSlotPositions.add(new SlotPos(false, r, false));
        }

        int maxLength = 0;
        // maxLength is at least mWidth in both orientations, so a tag rect spans at least the view
        // width from its left edge.
        if (mWidth > mHeight) {
            maxLength = mWidth;
        } else {
            maxLength = mHeight + mSpec.header_bar_height;
        }


        //Add positison for tags
        for (int i = 0; i < mSortTags.size(); i++) {
            MediaSet.SortTag sortTag = mSortTags.get(i);
            // Each tag rect sits in the band just above the slot at its index, so every tag index
            // must be below mSlotCount. Normal tags are tagHeight tall (parent.top - tagGap to
            // parent.top - slotGap), and year tags reach 2.5 tagGaps up. The first normal tag, or
            // the one right after a leading year tag, starts one slot plus gap further left over
            // the leading cell.
            Rect parent = mSlotPositions.get(sortTag.index).rect;
            PGLog.i(TAG, "aaaaaaaaaaaaaaaaa" + " rect = " + parent.toString());
            if (!sortTag.isYearTag) {
                if (i == 0 || (i == 1 && mSortTags.get(0).isYearTag)) {
                    sortTag.pos = new Rect(parent.left - mSlotWidth - mSlotGap, parent.top - tagGap,
                            parent.left + maxLength, parent.top - mSpec.slotGap);
                    PGLog.i(TAG, "bbbbbbbbbbbb" + " i = " + i + " tag.pos =" + sortTag.pos.toString());
                    PGLog.i(TAG, "rect.pos = " + parent.toString());
                    PGLog.i(TAG, "tag.pos = " + sortTag.pos.toString());
                } else {
                    sortTag.pos = new Rect(parent.left, parent.top - tagGap,
                            parent.left + maxLength, parent.top - mSpec.slotGap);
                    PGLog.i(TAG, "cccccccccccccc" + " i = " + i + " tag.pos =" + sortTag.pos.toString());
                }
            } else {
                // 第一个年份tag放在第一个slot左侧
                if (i == 0) {
                    sortTag.pos = new Rect(parent.left - mSlotWidth - mSlotGap, parent.top - tagGap * 5 / 2,
                            parent.left, parent.top - mSpec.slotGap);
                } else {
                    sortTag.pos = new Rect(parent.left, parent.top - tagGap * 5 / 2,
                            parent.left + maxLength, parent.top - mSpec.slotGap);
                }
                PGLog.i(TAG, "ddddddddd" + " i = " + i + " tag.pos =" + sortTag.pos.toString());
            }
        }


        if (mSlotPositions.size() > 0) {
            Rect lastRectSlot = mSlotPositions.get(mSlotPositions.size() - 1).rect;
            //底部距离为两个底部bar的高度
            mContentLength = lastRectSlot.bottom + mSpec.rooter_bar_height * 2;
        }

        PGLog.i(TAG, "-------------compute all poss spend time" + (System.currentTimeMillis() - starttime));
    }

    /**
     * Needs each tag's pos, so it must run after positions are built. start is the first tag whose
     * top is no more than three tagHeights above the scroll top, and end follows the last tag
     * whose bottom is within three tagHeights below the window. If no tag qualifies for start,
     * start becomes the list size, which setVisibleTagRange stores as 0..0.
     */
    protected void updateVisibleTagRange() {
        if (mSortTags == null || mSortTags.size() == 0) {
            return;
        }
        /*
         * 更新排序所有的TAG
		 */
        int position = mScrollPosition;
        int start = 0;
        int end = 0;
        boolean isSetStart = false;

        for (int i = 0; i < mSortTags.size(); i++) {
            //防止抖动,在向上滑动的时候关闭顶层的TAG,需要预加载
            if (!isSetStart && mSortTags.get(i).pos.top >= position - mSpec.tagHeight * 3) {//tag 向上多算3格
                start = i;
                isSetStart = true;
            }

            if (mSortTags.get(i).pos.bottom <= mHeight + position + mSpec.tagHeight * 3) {//tag向下多算3格
                end = i + 1;
            }
        }

        // If we haven't set start yet, that means all tags are above the
        // current screen. So the start should be set to the end of the list.
        if (!isSetStart) {
            start = mSortTags.size();
        }
        setVisibleTagRange(start, end);
    }

    /**
     * No callback when the range is unchanged; a range whose start is not below its end is stored
     * and reported as 0..0.
     */
    private void setVisibleTagRange(int start, int end) {
        if (start == mVisibleTagStart && end == mVisibleTagEnd) return;
        if (start < end) {
            mVisibleTagStart = start;
            mVisibleTagEnd = end;
        } else {
            mVisibleTagEnd = mVisibleTagStart = 0;
        }
        if (mSlotRenderer != null) {
            mSlotRenderer.onVisibleTagRangeChanged(mVisibleTagStart, mVisibleTagEnd);
        }
    }

    @Override
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        initLayoutParameters();
    }

    /**
     * Same scan as for tags, with a one slot height margin. Example: scroll 1000, slot height 267
     * and view height 1920 take the first slot with top at least 733 as start, and end one past
     * the last slot whose bottom is at most 3187.
     */
    protected void updateVisibleSlotRange() {
        int position = mScrollPosition;
        int start = 0;
        int end = 0;
        boolean isSetStart = false;

        for (int i = 0; i < mSlotPositions.size(); i++) {
            //防止抖动,在向上滑动的时候关闭顶层的ITEM,需要预加载
            if (!isSetStart && mSlotPositions.get(i).rect.top >= position - mSlotHeight) {
                start = i;
                isSetStart = true;
            }

            if (mSlotPositions.get(i).rect.bottom <= mHeight + position + mSlotHeight) {
                end = i + 1;
            }
        }

        // If we haven't set start yet, that means all photos are above the
        // current screen. So the start should be set to the end of the list.
        if (!isSetStart) {
            start = mSlotCount;
        }

        setVisibleRange(start, end);
    }

    /**
     * Refreshes tags first, then slots; each update calls the renderer only when its range
     * changes.
     */
    public void setScrollPosition(int position) {
        if (mScrollPosition == position) return;
        mScrollPosition = position;

        updateVisibleTagRange();
        updateVisibleSlotRange();
    }

    @Override
    public void setSortTags(ArrayList<MediaSet.SortTag> tags) {
        mSortTags = tags;
    }

    @Override
    public ArrayList<MediaSet.SortTag> getSortTags() {
        return mSortTags;
    }

    @Override
    public ArrayList<SlotPos> getSlotPos() {
        return mSlotPositions;
    }


    @Override
    public int getSlotIndexByPosition(float xf, float yf) {
        int hOffset = 0;
        // vOffset is the part of the header view still on screen. Example: header 200 and scroll
        // 50 give vOffset 150, so y maps to y - 100 and a touch at 100 hits content y 0. The first
        // stored rect containing the point wins; otherwise the result is -2 for the camera rect,
        // else -1.
        int vOffset = mHeaderViewHeight > mScrollPosition ? mHeaderViewHeight - mScrollPosition : 0;

        int x = Math.round(xf) + hOffset;
        int y = Math.round(yf) + (mScrollPosition - vOffset);

        int index = -1;
        for (int i = 0; i < mSlotPositions.size(); i++) {
            if (mSlotPositions.get(i).rect.contains(x, y)) {
                index = i;
                break;
            }
        }

        if (index == -1 && getCameraRect() != null && getCameraRect().contains(x, y)) {
            index = -2;
        }

        return index;
    }

    @Override
    public int getTagIndexByPosition(float xf, float yf) {
        if (mSortTags == null) {
            return -1;
        }
        int hOffset = 0;
        int vOffset = mHeaderViewHeight > mScrollPosition ? mHeaderViewHeight - mScrollPosition : 0;

        int x = Math.round(xf) + hOffset;
        int y = Math.round(yf) + (mScrollPosition - vOffset);

        // Uses the same mapping as slot hits, but x is moved left by half the view width before
        // testing; returns the first matching normal tag, else -1.
        for (int i = 0; i < mSortTags.size(); i++) {
            MediaSet.SortTag tag = mSortTags.get(i);
            //年份TAG不参与点击判断
            if (!tag.isYearTag && tag.pos.contains((x - mWidth / 2), y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Rect getSlotRect(int index, Rect rect) {
        // Returns the stored Rect object itself rather than filling rect, or a new empty Rect
        // before any layout; index must be within mSlotPositions.
        return mSlotPositions.size() > 0 ? mSlotPositions.get(index).rect : new Rect();
    }

    public int getVisibleTagStart() {
        return mVisibleTagStart;
    }

    public int getVisibleTagEnd() {
        return mVisibleTagEnd;
    }
}
