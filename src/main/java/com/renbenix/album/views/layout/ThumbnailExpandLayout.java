package com.renbenix.album.views.layout;

import android.graphics.Rect;

import com.renbenix.album.data.MediaSet;

import java.util.ArrayList;

/**
 * A ThumbnailLayout split in sections by sort tags: each tag gets a band labelHeight tall across
 * the view (tag.pos), and its thumbnails start on a new row under it. A year tag is followed by
 * the day tag of the same index, so its band stands right above the day's band. Each tag's count
 * is set here: the thumbnails up to the next tag.
 */
public class ThumbnailExpandLayout extends ThumbnailLayout {

    private ArrayList<MediaSet.SortTag> mSortTags;
    private int mVisibleTagStart;
    private int mVisibleTagEnd;

    public ThumbnailExpandLayout(ThumbnailLayoutSpec spec) {
        super(spec);
    }

    public void setSortTags(ArrayList<MediaSet.SortTag> tags) {
        mSortTags = tags;
        initLayoutParameters();
    }

    public ArrayList<MediaSet.SortTag> getSortTags() {
        return mSortTags;
    }

    @Override
    protected int layoutPositions() {
        if (mSortTags == null || mSortTags.isEmpty()) {
            return super.layoutPositions();
        }
        int tagHeight = Math.max(0, mSpec.labelHeight);
        int size = mSortTags.size();
        int y = 0;
        // Thumbnails before the first tag, if any, come first without a band.
        int first = Math.min(mSortTags.get(0).index, mThumbnailCount);
        y = layoutRun(0, first, y);
        for (int i = 0; i < size; i++) {
            MediaSet.SortTag tag = mSortTags.get(i);
            int start = Math.min(Math.max(tag.index, 0), mThumbnailCount);
            int end = i + 1 < size ? Math.min(mSortTags.get(i + 1).index, mThumbnailCount) : mThumbnailCount;
            tag.count = Math.max(0, end - start);
            if (tag.pos == null) tag.pos = new Rect();
            tag.pos.set(0, y, mWidth, y + tagHeight);
            y += tagHeight;
            y = layoutRun(start, tag.count, y);
        }
        return y + Math.max(0, mSpec.footer_height) + mExtraLengthInBottom;
    }

    @Override
    protected void updateVisibleRange() {
        super.updateVisibleRange();
        int start = 0;
        int end = 0;
        if (mSortTags != null) {
            int top = mScrollPosition;
            int bottom = mScrollPosition + mHeight;
            start = mSortTags.size();
            for (int i = 0; i < mSortTags.size(); i++) {
                Rect r = mSortTags.get(i).pos;
                if (r == null) continue;
                if (r.bottom > top && r.top < bottom) {
                    if (i < start) start = i;
                    end = i + 1;
                }
            }
            if (start >= end) {
                start = 0;
                end = 0;
            }
        }
        mVisibleTagStart = start;
        mVisibleTagEnd = end;
    }

    public int getVisibleTagStart() {
        return mVisibleTagStart;
    }

    public int getVisibleTagEnd() {
        return mVisibleTagEnd;
    }

    /**
     * The tag whose band is under a point of the view, or -1.
     */
    public int getTagIndexByPosition(float x, float y) {
        int absX = Math.round(x);
        int absY = Math.round(y) + mScrollPosition;
        for (int i = mVisibleTagStart; i < mVisibleTagEnd; i++) {
            Rect r = mSortTags.get(i).pos;
            if (r != null && r.contains(absX, absY)) return i;
        }
        return -1;
    }
}
