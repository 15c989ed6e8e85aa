package com.renbenix.album.data;

import android.graphics.Rect;

import com.renbenix.album.views.layout.ThumbnailLayout;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of media items (the cloud album) read in ranges, with the date tags that split it into
 * sections. Listeners are told when the content changes (DataNotifier).
 */
public abstract class MediaSet extends MediaObject {

    /**
     * A section header of a set: the items index .. index + count - 1 taken on one day (or a named
     * group of days). A year tag marks the first section of a year. Dates are yyyyMMdd strings;
     * beginTimeLong is the same date as a number. pos is where the layout put the header, and
     * drawBeginPos the vertical offset of its label.
     */
    public static class SortTag {
        public int index;
        public int count;
        public boolean checked;
        public boolean isYearTag;
        public String beginTime;
        public long beginTimeLong;
        public String endTime;
        public String week;
        public String tagName;
        public String crc32s;
        public float drawBeginPos;
        public Rect pos;

        public SortTag() {
        }

        public SortTag(SortTag other) {
            index = other.index;
            count = other.count;
            checked = other.checked;
            isYearTag = other.isYearTag;
            beginTime = other.beginTime;
            beginTimeLong = other.beginTimeLong;
            endTime = other.endTime;
            week = other.week;
            tagName = other.tagName;
            crc32s = other.crc32s;
            drawBeginPos = other.drawBeginPos;
            pos = other.pos == null ? null : new Rect(other.pos);
        }
    }

    private final WeakHashMap<ContentListener, Object> mListeners =
            new WeakHashMap<ContentListener, Object>();

    public MediaSet(MediaPath path, long version) {
        super(path, version);
    }

    public abstract String getName();

    /**
     * Brings the set up to date with its source and returns its data version, which changes only
     * when the content did.
     */
    public abstract long reload();

    /**
     * Fills tags with the section headers and returns the number of items.
     */
    public abstract int analysisSortTags(ArrayList<SortTag> tags);

    public abstract int getMediaItemCount();

    public abstract int getMediaItemCountWithoutCache();

    public abstract ArrayList<MediaItem> getMediaItem(int start, int count);

    /**
     * The paths of the items whose positions are checked.
     */
    public abstract ArrayList<MediaPath> getMediaItem(ArrayList<ThumbnailLayout.ThumbnailPos> thumbnailPos,
                                                      int checkedCount);

    public abstract ArrayList<MediaItem> getMediaItemByIds(MediaPath[] paths);

    public abstract void delete(MediaPath[] paths);

    public abstract void closeCursor();

    public void addContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.put(listener, null);
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void notifyContentChanged() {
        ArrayList<ContentListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<ContentListener>(mListeners.keySet());
        }
        for (ContentListener listener : listeners) {
            listener.onContentDirty();
        }
    }
}
