package com.renbenix.camera360.gallery.data;

import android.graphics.Rect;
import android.net.Uri;

import com.renbenix.album.Future;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of media items (an album), or a set of sets (the album list). Items are read in pages;
 * the set's data version changes when reload() sees that its content changed, and content
 * listeners hear about changes through notifyContentChanged().
 */
public abstract class MediaSet extends MediaObject {

    public static final int SYNC_RESULT_SUCCESS = 0;
    public static final int SYNC_RESULT_CANCELLED = 1;
    public static final int SYNC_RESULT_ERROR = 2;

    private final WeakHashMap<ContentListener, Object> mListeners = new WeakHashMap<ContentListener, Object>();

    public MediaSet(Path path, long version) {
        super(path, version);
    }

    /**
     * Items start..start+count-1, newest first; fewer when the set ends earlier.
     */
    public abstract ArrayList<MediaItem> getMediaItem(int start, int count);

    public abstract int getMediaItemCount();

    public abstract String getName();

    /**
     * Picks up content changes and returns the data version.
     */
    public abstract long reload();

    /**
     * The paths of the items whose slots are checked; slot i is item i.
     */
    public abstract ArrayList<Path> getMediaItem(ArrayList<BaseSlotLayout.SlotPos> slotPos, int checkedCount);

    /**
     * The items whose files are gone from storage.
     */
    public abstract ArrayList<Path> getMediaItemNeedSync();

    public abstract boolean deleteBatch(Path[] paths, boolean isFromUser);

    public abstract boolean deleteByPath(String path);

    public MediaSet getSubMediaSet(int index) {
        throw new IndexOutOfBoundsException();
    }

    public int getSubMediaSetCount() {
        return 0;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLeafAlbum() {
        return false;
    }

    public Uri getContentUri() {
        return null;
    }

    /**
     * Sets that keep no hidden list ignore the request.
     */
    public void hidePhotoList(ArrayList<Path> hideList) {
    }

    /**
     * Fills list with the date sections of the set and returns the number of items counted. A set
     * without sections adds none and counts all its items.
     */
    public int analysisSortTags(ArrayList<SortTag> list) {
        return getMediaItemCount();
    }

    /**
     * The first item of the set, else the cover of its first sub set that has one.
     */
    public MediaItem getCoverMediaItem() {
        ArrayList<MediaItem> items = getMediaItem(0, 1);
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            MediaItem cover = getSubMediaSet(i).getCoverMediaItem();
            if (cover != null) {
                return cover;
            }
        }
        return null;
    }

    /**
     * Local sets have nothing to fetch: the listener hears at once that the sync is done, and
     * there is no task to cancel (null).
     */
    public Future<Integer> requestSync(SyncListener listener) {
        listener.onSyncDone(this, SYNC_RESULT_SUCCESS);
        return null;
    }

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

    /**
     * Tells every content listener that the set is dirty; they call reload() to pick it up.
     */
    public void notifyContentChanged() {
        ArrayList<ContentListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<ContentListener>(mListeners.keySet());
        }
        for (ContentListener listener : listeners) {
            listener.onContentDirty();
        }
    }

    /**
     * One date section of a set: its title (time), the index of its first item, the number of
     * items (count), whether it is a year header, whether the user checked all of it, and where
     * the slot layout put it (offsetSlotCount, pos).
     */
    public static class SortTag {
        public String time;
        public int index;
        public boolean isYearTag;
        public boolean checked;
        public int count;
        public int offsetSlotCount;
        public Rect pos;
    }
}
