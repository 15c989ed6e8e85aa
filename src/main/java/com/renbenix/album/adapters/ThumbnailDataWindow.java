/*
 * Holds GL textures for the thumbnails of a grid and for its sort-tag labels, around the part in
 * view. setActiveWindow sets the visible range and derives from it a content window of at most
 * cacheSize slots. Entries for the content window live in a ring array and are filled from
 * ThumbnailDataLoader, whose own window is set to the same range, and only visible slots get
 * micro-thumbnail loads on the AlbumThreadPool. Labels for the active tag range are made by
 * ThumbnailSortTagMaker. Finished loads return through the SynchronizedHandler and become textures
 * if their entry is still current; stale bitmaps go back to PGAlbumBitmapPool. While paused, only
 * window bounds are kept.
 */
package com.renbenix.album.adapters;

import android.graphics.Bitmap;
import android.os.Message;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.Future;
import com.renbenix.album.FutureListener;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.loader.ThumbnailDataLoader;
import com.renbenix.album.data.utils.PGAlbumBitmapPool;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.opengles.BitmapTexture;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.render.ThumbnailRenderer;
import com.renbenix.album.views.render.ThumbnailSortTagMaker;

import java.util.ArrayList;

/**
 * The textures of the thumbnails and sort tags around the part of the grid in view. It asks the
 * loader for the items of its window, loads their micro thumbnails and the tag labels on the
 * AlbumThreadPool, and tells the renderer when something new can be drawn.
 */
public class ThumbnailDataWindow implements ThumbnailDataLoader.DataListener {

    /**
     * Codes for finished thumbnail and tag loads posted to mHandler.
     */
    private static final int MSG_UPDATE_ENTRY = 0;
    private static final int MSG_UPDATE_TAG_ENTRY = 1;

    public interface DataListener {
        void onContentChanged();

        void onSizeChanged(int size, ArrayList<MediaSet.SortTag> allSortTag);
    }

    /**
     * rotation is always set to 0 here. contentLoader is non-null while a load is pending, and
     * bitmapTexture stays null until that load completes.
     */
    public static class AlbumEntry {
        public MediaItem item;
        public MediaPath path;
        public int rotation;
        public BitmapTexture bitmapTexture;
        private Future<Bitmap> contentLoader;
    }

    public static class SortTagEntry {
        public BitmapTexture bitmapTexture;
        private Future<Bitmap> contentLoader;
    }

    private final ThumbnailDataLoader mSource;
    private final AlbumThreadPool mThreadPool;
    private final ThumbnailSortTagMaker mTagMaker;
    private final SynchronizedHandler mHandler;
    private DataListener mListener;

    /**
     * Ring buffer: slot i lives at i % cacheSize. The content window is never longer than the
     * array, so no two of its slots share a position.
     */
    private final AlbumEntry[] mData;
    private int mSize;
    /**
     * Entries exist for [mContentStart, mContentEnd); [mActiveStart, mActiveEnd) is the visible
     * range set by the caller.
     */
    private int mContentStart = 0;
    private int mContentEnd = 0;
    private int mActiveStart = 0;
    private int mActiveEnd = 0;

    private ArrayList<MediaSet.SortTag> mSortTags = new ArrayList<MediaSet.SortTag>();
    /**
     * One entry per sort tag, in the order of mSortTags; the array is replaced whenever the tag
     * list is.
     */
    private SortTagEntry[] mTagData = new SortTagEntry[0];
    private int mActiveTagStart = 0;
    private int mActiveTagEnd = 0;

    /**
     * While false, no entries exist and nothing is loaded; only window bounds are recorded.
     */
    private boolean mIsActive = false;

    public ThumbnailDataWindow(PGBaseFragment fragment, ThumbnailDataLoader source, int cacheSize,
                               ThumbnailRenderer.SortTagSpec sortTagSpec, int tagWidth, int tagHeight) {
        source.setDataListener(this);
        mSource = source;
        // cacheSize must be positive, since slot positions are taken modulo it.
        mData = new AlbumEntry[cacheSize];
        mSize = source.size();
        mThreadPool = ((PGAlbumApp) fragment.getActivity().getApplication()).getAlbumThreadPool();
        mTagMaker = new ThumbnailSortTagMaker(fragment.getActivity(), sortTagSpec, tagWidth, tagHeight);

        // Messages run under the render lock, so entries change only between frames.
        mHandler = new SynchronizedHandler(fragment.getGLController()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MSG_UPDATE_ENTRY) {
                    ((EntryUpdater) message.obj).updateEntry();
                } else if (message.what == MSG_UPDATE_TAG_ENTRY) {
                    ((TagUpdater) message.obj).updateEntry();
                }
            }
        };
    }

    public void setListener(DataListener listener) {
        mListener = listener;
    }

    public AlbumEntry get(int index) {
        // Returns null outside the visible range, even when the content window still holds an
        // entry there.
        if (!isActiveThumbnail(index)) return null;
        return mData[index % mData.length];
    }

    public boolean isActiveThumbnail(int index) {
        return index >= mActiveStart && index < mActiveEnd;
    }

    public SortTagEntry getSortTagEntry(int index) {
        if (index < 0 || index >= mTagData.length) return null;
        return mTagData[index];
    }

    public MediaSet.SortTag getSortTag(int index) {
        // No range check here: an index outside mSortTags throws from the list.
        return mSortTags.get(index);
    }

    /**
     * The thumbnails start .. end - 1 are in view; the window keeps up to cacheSize around them.
     */
    public void setActiveWindow(int start, int end) {
        // The visible range must be ordered, no longer than cacheSize and inside the set; a
        // violation goes to Utils.fail.
        if (!(start <= end && end - start <= mData.length && end <= mSize)) {
            Utils.fail("%s, %s, %s, %s", start, end, mData.length, mSize);
        }
        AlbumEntry[] data = mData;

        mActiveStart = start;
        mActiveEnd = end;

        // Centres the content window on the visible range, clamped to the set. With cacheSize 64
        // and 200 items, view 30..50 gives 40 - 32 = 8, so the window is 8..72. View 190..200
        // gives 163, clamped to 136, so 136..200. With only 20 items the window is 0..20.
        int contentStart = Utils.clamp((start + end) / 2 - data.length / 2,
                0, Math.max(0, mSize - data.length));
        int contentEnd = Math.min(contentStart + data.length, mSize);
        setContentWindow(contentStart, contentEnd);
        updateAllImageRequests();
    }

    public void setActiveTagWindow(int start, int end) {
        // The range is clamped to the existing tags, and labels load only while the window is
        // active.
        mActiveTagStart = Math.max(0, start);
        mActiveTagEnd = Math.min(end, mTagData.length);
        if (mIsActive) {
            for (int i = mActiveTagStart; i < mActiveTagEnd; i++) {
                requestTag(i);
            }
        }
    }

    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) return;

        if (!mIsActive) {
            mContentStart = contentStart;
            mContentEnd = contentEnd;
            mSource.setActiveWindow(contentStart, contentEnd);
            return;
        }

        // Disjoint windows: free all the old slots, then prepare all the new ones.
        if (contentStart >= mContentEnd || mContentStart >= contentEnd) {
            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                freeSlotContent(i);
            }
            // The loader's window moves before new slots are prepared, so mSource.get is asked
            // only within it.
            mSource.setActiveWindow(contentStart, contentEnd);
            for (int i = contentStart; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        } else {
            // Overlapping windows: free only the old slots outside the new window, and prepare
            // only the new slots outside the old. Freeing comes first because an old slot and a
            // new slot cacheSize apart share a ring position, and freeing afterwards would erase
            // the new entry.
            for (int i = mContentStart; i < contentStart; ++i) {
                freeSlotContent(i);
            }
            for (int i = contentEnd, n = mContentEnd; i < n; ++i) {
                freeSlotContent(i);
            }
            mSource.setActiveWindow(contentStart, contentEnd);
            for (int i = contentStart, n = mContentStart; i < n; ++i) {
                prepareSlotContent(i);
            }
            for (int i = mContentEnd; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        }

        mContentStart = contentStart;
        mContentEnd = contentEnd;
    }

    /**
     * Clears the ring position even when it held no entry.
     */
    private void freeSlotContent(int slotIndex) {
        AlbumEntry[] data = mData;
        int index = slotIndex % data.length;
        AlbumEntry entry = data[index];
        if (entry != null) {
            if (entry.contentLoader != null) entry.contentLoader.cancel();
            if (entry.bitmapTexture != null) entry.bitmapTexture.recycle();
        }
        data[index] = null;
    }

    /**
     * The entry holds a null item while the loader has none for that index. No image is requested
     * here; requests come only for visible slots, through requestSlotImage.
     */
    private void prepareSlotContent(int slotIndex) {
        AlbumEntry entry = new AlbumEntry();
        MediaItem item = mSource.get(slotIndex);
        entry.item = item;
        entry.path = item == null ? null : item.getPath();
        entry.rotation = 0;
        mData[slotIndex % mData.length] = entry;
    }

    private void updateAllImageRequests() {
        if (!mIsActive) return;
        for (int i = mActiveStart; i < mActiveEnd; ++i) {
            requestSlotImage(i);
        }
    }

    private void requestSlotImage(int slotIndex) {
        // A request is made only for a slot inside the content window whose entry has an item and
        // no texture or pending load.
        if (slotIndex < mContentStart || slotIndex >= mContentEnd) return;
        AlbumEntry entry = mData[slotIndex % mData.length];
        if (entry == null || entry.item == null) return;
        if (entry.bitmapTexture != null || entry.contentLoader != null) return;
        final EntryUpdater updater = new EntryUpdater(slotIndex, entry);
        entry.contentLoader = mThreadPool.submit(
                entry.item.requestImage(MediaItem.TYPE_MICROTHUMBNAIL, false), updater);
    }

    /**
     * Entries are made on first request; an existing texture or pending load prevents a second
     * request.
     */
    private void requestTag(int tagIndex) {
        SortTagEntry entry = mTagData[tagIndex];
        if (entry == null) {
            entry = new SortTagEntry();
            mTagData[tagIndex] = entry;
        }
        if (entry.bitmapTexture != null || entry.contentLoader != null) return;
        TagUpdater updater = new TagUpdater(tagIndex, entry);
        entry.contentLoader = mThreadPool.submit(mTagMaker.requestTag(mSortTags.get(tagIndex)), updater);
    }

    /**
     * Cancels loads and recycles textures but leaves the array in place; the callers then replace
     * mTagData.
     */
    private void freeTags() {
        for (SortTagEntry entry : mTagData) {
            if (entry == null) continue;
            if (entry.contentLoader != null) entry.contentLoader.cancel();
            if (entry.bitmapTexture != null) entry.bitmapTexture.recycle();
        }
    }

    private class EntryUpdater implements FutureListener<Bitmap> {
        private final int mSlotIndex;
        private final AlbumEntry mEntry;
        private Bitmap mBitmap;

        public EntryUpdater(int slotIndex, AlbumEntry entry) {
            mSlotIndex = slotIndex;
            mEntry = entry;
        }

        @Override
        public void onFutureDone(Future<Bitmap> future) {
            mBitmap = future.get();
            // A cancelled load hands its bitmap back to the pool. A cancelled load with no bitmap
            // still posts, and updateEntry then ignores it.
            if (future.isCancelled() && mBitmap != null) {
                PGAlbumBitmapPool.getInstance().put(mBitmap);
                return;
            }
            mHandler.obtainMessage(MSG_UPDATE_ENTRY, this).sendToTarget();
        }

        public void updateEntry() {
            // Cleared first, so a load that produced no bitmap leaves the slot free to be
            // requested again.
            mEntry.contentLoader = null;
            // The entry may have left the window meanwhile.
            if (mData[mSlotIndex % mData.length] != mEntry || mBitmap == null) {
                if (mBitmap != null) PGAlbumBitmapPool.getInstance().put(mBitmap);
                return;
            }
            mEntry.bitmapTexture = new BitmapTexture(mBitmap);
            // A redraw is asked for only when the slot is visible.
            if (mListener != null && isActiveThumbnail(mSlotIndex)) {
                mListener.onContentChanged();
            }
        }
    }

    private class TagUpdater implements FutureListener<Bitmap> {
        private final int mTagIndex;
        private final SortTagEntry mEntry;
        private Bitmap mBitmap;

        public TagUpdater(int tagIndex, SortTagEntry entry) {
            mTagIndex = tagIndex;
            mEntry = entry;
        }

        @Override
        public void onFutureDone(Future<Bitmap> future) {
            mBitmap = future.get();
            if (future.isCancelled()) {
                if (mBitmap != null) PGAlbumBitmapPool.getInstance().put(mBitmap);
                return;
            }
            mHandler.obtainMessage(MSG_UPDATE_TAG_ENTRY, this).sendToTarget();
        }

        public void updateEntry() {
            mEntry.contentLoader = null;
            // The tag list may have been replaced since the request, leaving the index past the
            // new array's end or the array holding a different entry.
            if (mTagIndex >= mTagData.length || mTagData[mTagIndex] != mEntry || mBitmap == null) {
                if (mBitmap != null) PGAlbumBitmapPool.getInstance().put(mBitmap);
                return;
            }
            mEntry.bitmapTexture = new BitmapTexture(mBitmap);
            if (mListener != null) mListener.onContentChanged();
        }
    }

    @Override
    public void onSizeChanged(int size, ArrayList<MediaSet.SortTag> tags) {
        // Lists are compared by identity. A new list cancels the old labels, gets one empty entry
        // per tag, and has the tag window clamped into it.
        if (mSortTags != tags) {
            freeTags();
            mSortTags = tags;
            mTagData = new SortTagEntry[tags.size()];
            mActiveTagEnd = Math.min(mActiveTagEnd, mTagData.length);
            mActiveTagStart = Math.min(mActiveTagStart, mActiveTagEnd);
        }
        if (mSize != size) {
            mSize = size;
            // Ends past the new size are cut back; the next setActiveWindow recomputes both
            // windows.
            if (mContentEnd > mSize) mContentEnd = mSize;
            if (mActiveEnd > mSize) mActiveEnd = mSize;
        }
        if (mListener != null) mListener.onSizeChanged(mSize, mSortTags);
        // Requests labels for the active tag range; requestTag skips those already loaded or
        // pending.
        if (mIsActive) {
            for (int i = mActiveTagStart; i < mActiveTagEnd; i++) {
                requestTag(i);
            }
        }
    }

    @Override
    public void onContentChanged(int index) {
        // Only a slot in the content window is rebuilt from the loader, and only while active. Its
        // image is requested, and the listener told, only when the slot is visible.
        if (index >= mContentStart && index < mContentEnd && mIsActive) {
            freeSlotContent(index);
            prepareSlotContent(index);
            if (index >= mActiveStart && index < mActiveEnd) {
                requestSlotImage(index);
                if (mListener != null) mListener.onContentChanged();
            }
        }
    }

    /**
     * Rebuilds entries for the recorded content window, then requests the visible images and the
     * active labels.
     */
    public void resume() {
        mIsActive = true;
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            prepareSlotContent(i);
        }
        updateAllImageRequests();
        for (int i = mActiveTagStart; i < mActiveTagEnd; i++) {
            requestTag(i);
        }
    }

    public void pause() {
        mIsActive = false;
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            freeSlotContent(i);
        }
        freeTags();
        // A fresh empty tag array makes resume request every active label again.
        mTagData = new SortTagEntry[mSortTags.size()];
    }
}
