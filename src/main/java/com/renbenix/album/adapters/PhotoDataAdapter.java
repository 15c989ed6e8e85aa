/*
 * Keeps three slots for the full-image view: the photo at mCurrentIndex and its two neighbours. A
 * ReloadTask thread is woken by resume, content changes and moveTo. It reloads the set, reads its
 * count and the items around the current index, and posts them as an UpdateInfo. applyUpdate,
 * running on the SynchronizedHandler, fills the slots and submits one image request per new item
 * to the AlbumThreadPool; each ImageReady result comes back through the same handler and becomes a
 * texture. resume() must come before anything loads, and pause() stops the thread and frees every
 * slot.
 */
package com.renbenix.album.adapters;

import android.graphics.Bitmap;
import android.os.Message;
import android.os.Process;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.Future;
import com.renbenix.album.FutureListener;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.ContentListener;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.loader.DataLoadingListener;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.fragment.PGFullImageFragment;
import com.renbenix.album.opengles.BitmapTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.FullImageView;

import java.util.ArrayList;

/**
 * The model of the full-image page: the current photo of a media set and its two neighbours,
 * read on a background thread whenever the position or the set changes, with their 640 px images
 * loaded on the AlbumThreadPool.
 */
public class PhotoDataAdapter implements PGFullImageFragment.Model, ContentListener {
    private static final String TAG = "PhotoDataAdapter";

    /**
     * Codes of the messages that the reload thread and the image loads post to mMainHandler.
     */
    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_UPDATE = 3;
    private static final int MSG_IMAGE_READY = 4;

    /**
     * Loading events, and the photo now shown with its index.
     */
    public interface DataListener extends DataLoadingListener {
        void onPhotoChanged(int index, MediaPath item);
    }

    /**
     * One slot: texture stays null until its image arrives, and task is non-null while that load
     * is pending.
     */
    private static class Entry {
        MediaItem item;
        BitmapTexture texture;
        Future<Bitmap> task;
    }

    private final MediaSet mSource;
    private final FullImageView mPhotoView;
    private final AlbumThreadPool mThreadPool;
    private final SynchronizedHandler mMainHandler;
    private DataListener mDataListener;

    /**
     * Entries for offsets -1, 0 and 1.
     */
    private final Entry[] mEntries = new Entry[3];
    /**
     * Volatile because the reload thread reads it to choose which items to fetch.
     */
    private volatile int mCurrentIndex;
    private MediaPath mItemPath;
    /**
     * Count from the last applied update; it is 0 until the first one arrives, so until then
     * moveTo ignores every index.
     */
    private int mSize = 0;
    /**
     * False after pause, so an update still queued from the reload thread is dropped.
     */
    private boolean mIsActive;
    private ReloadTask mReloadTask;

    /**
     * @param itemPath   the photo to open, found at indexHint
     * @param cameraIndex, isPanorama, isStaticCamera: the cloud album has no camera preview or
     *                   panoramas; the page passes 0, false, false.
     */
    public PhotoDataAdapter(PGBaseFragment fragment, FullImageView view, MediaSet mediaSet,
                            MediaPath itemPath, int indexHint, int cameraIndex,
                            boolean isPanorama, boolean isStaticCamera) {
        mSource = mediaSet;
        mPhotoView = view;
        mItemPath = itemPath;
        mCurrentIndex = indexHint;
        mThreadPool = ((PGAlbumApp) fragment.getActivity().getApplication()).getAlbumThreadPool();
        // Messages run under the render lock, so the slots never change while a frame is drawing
        // them.
        mMainHandler = new SynchronizedHandler(fragment.getGLController()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_START:
                        if (mDataListener != null) mDataListener.onLoadingStarted();
                        return;
                    case MSG_LOAD_FINISH:
                        if (mDataListener != null) mDataListener.onLoadingFinished(false);
                        return;
                    case MSG_UPDATE:
                        applyUpdate((UpdateInfo) message.obj);
                        return;
                    case MSG_IMAGE_READY:
                        ((ImageReady) message.obj).apply();
                        return;
                }
            }
        };
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    @Override
    public MediaItem getMediaItem(int offset) {
        // Offsets -1, 0 and 1 map to array slots 0, 1 and 2; any other offset gets null.
        if (offset < -1 || offset > 1) return null;
        Entry e = mEntries[offset + 1];
        return e == null ? null : e.item;
    }

    @Override
    public Texture getTexture(int offset) {
        if (offset < -1 || offset > 1) return null;
        Entry e = mEntries[offset + 1];
        return e == null ? null : e.texture;
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public void moveTo(int index) {
        // Moving from 5 to 6 gives shift 1: slot 0 takes old slot 1, slot 1 takes old slot 2, and
        // slot 2 is left empty. A jump of two or more leaves all three empty.
        if (index == mCurrentIndex || index < 0 || index >= mSize) return;
        // The entries already loaded shift along; the new neighbour comes with the next reload.
        int shift = index - mCurrentIndex;
        Entry[] old = mEntries.clone();
        for (int i = 0; i < 3; i++) {
            int from = i + shift;
            mEntries[i] = from >= 0 && from < 3 ? old[from] : null;
        }
        // An entry the shift no longer holds has its pending load cancelled and its texture
        // recycled.
        for (Entry e : old) {
            boolean kept = false;
            for (Entry n : mEntries) if (n == e) kept = true;
            if (!kept) freeEntry(e);
        }
        mCurrentIndex = index;
        MediaItem current = getMediaItem(0);
        // After a jump of two or more the centre slot is empty, so mItemPath stays null until the
        // reload fills it.
        mItemPath = current == null ? null : current.getPath();
        if (mDataListener != null) mDataListener.onPhotoChanged(mCurrentIndex, mItemPath);
        mPhotoView.notifyDataChange();
        // Wakes the reload thread to fetch the items around the new index.
        if (mReloadTask != null) mReloadTask.notifyDirty();
    }

    @Override
    public boolean isEmpty() {
        return mSize == 0;
    }

    @Override
    public void resume() {
        mIsActive = true;
        mSource.addContentListener(this);
        // A fresh task starts dirty, so its first loop reloads at once.
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    @Override
    public void pause() {
        mIsActive = false;
        if (mReloadTask != null) {
            // A reload already under way may still post an update; mIsActive, cleared above, makes
            // applyUpdate ignore it.
            mReloadTask.terminate();
            mReloadTask = null;
        }
        mSource.removeContentListener(this);
        // A load that finishes later finds no slot holding its entry, so its bitmap is recycled in
        // ImageReady.apply.
        for (int i = 0; i < 3; i++) {
            freeEntry(mEntries[i]);
            mEntries[i] = null;
        }
    }

    @Override
    public void onContentDirty() {
        if (mReloadTask != null) mReloadTask.notifyDirty();
    }

    private void freeEntry(Entry e) {
        if (e == null) return;
        if (e.task != null) e.task.cancel();
        if (e.texture != null) e.texture.recycle();
    }

    /**
     * Snapshot taken on the reload thread: the clamped index it used, the set's count, and the
     * items read from start, at most three.
     */
    private static class UpdateInfo {
        int index;
        int size;
        int start;
        ArrayList<MediaItem> items;
    }

    private void applyUpdate(UpdateInfo info) {
        if (!mIsActive) return;
        boolean countChanged = mSize != info.size;
        mSize = info.size;
        // A position past the end (photos were deleted) moves to the last photo.
        if (mCurrentIndex >= mSize) mCurrentIndex = info.index;
        if (info.index != mCurrentIndex) {
            // The user moved meanwhile: the reload task runs again for the new position.
            return;
        }
        MediaPath before = mItemPath;
        for (int offset = -1; offset <= 1; offset++) {
            // Position in items of the item at this offset. At index 5 the list starts at 4, so
            // offsets -1, 0 and 1 read items 0, 1 and 2. At index 0 the list starts at 0 and
            // offset -1 gives -1, an empty slot. At the last photo the list is shorter, and offset
            // 1 falls past its end.
            int pos = info.index + offset - info.start;
            MediaItem item = pos >= 0 && pos < info.items.size() ? info.items.get(pos) : null;
            Entry e = mEntries[offset + 1];
            // The same item object keeps its slot, texture and pending load; a reload that yields
            // new item objects gets them requested again.
            if (e != null && e.item == item && e.item != null) continue;
            freeEntry(e);
            e = null;
            if (item != null) {
                e = new Entry();
                e.item = item;
                e.task = mThreadPool.submit(item.requestImage(MediaItem.TYPE_THUMBNAIL, false),
                        new ImageReady(e));
            }
            mEntries[offset + 1] = e;
        }
        MediaItem current = getMediaItem(0);
        mItemPath = current == null ? null : current.getPath();
        // The listener hears only of a real change: a new count, a first path, or a different
        // path.
        if (mDataListener != null && (countChanged || before == null || !before.equals(mItemPath))) {
            mDataListener.onPhotoChanged(mCurrentIndex, mItemPath);
        }
        mPhotoView.notifyDataChange();
    }

    /**
     * Carries a finished load from the pool to the handler; the bitmap waits in mBitmap between
     * the two.
     */
    private class ImageReady implements FutureListener<Bitmap> {
        private final Entry mEntry;
        private Bitmap mBitmap;

        ImageReady(Entry entry) {
            mEntry = entry;
        }

        @Override
        public void onFutureDone(Future<Bitmap> future) {
            mBitmap = future.get();
            // A cancelled load posts no message, and its bitmap, if any, is recycled here.
            if (future.isCancelled()) {
                if (mBitmap != null) mBitmap.recycle();
                return;
            }
            mMainHandler.obtainMessage(MSG_IMAGE_READY, this).sendToTarget();
        }

        /**
         * Runs on the handler. The entry may have been shifted out or replaced since the request;
         * in that case the bitmap is recycled instead of becoming a texture.
         */
        void apply() {
            mEntry.task = null;
            boolean inUse = false;
            for (Entry e : mEntries) if (e == mEntry) inUse = true;
            if (!inUse || mBitmap == null) {
                if (mBitmap != null) mBitmap.recycle();
                return;
            }
            mEntry.texture = new BitmapTexture(mBitmap);
            mPhotoView.notifyDataChange();
        }
    }

    /**
     * Reads the size of the set and the items around the current index.
     */
    private class ReloadTask extends Thread {
        /**
         * mActive is read outside the lock, hence volatile. mDirty is only touched inside
         * synchronized blocks and starts true, so the first pass reloads.
         */
        private volatile boolean mActive = true;
        private boolean mDirty = true;

        ReloadTask() {
            super("PhotoDataAdapter.ReloadTask");
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (mActive) {
                // When idle, the thread reports loading finished and sleeps until notifyDirty or
                // terminate wakes it; the loop then checks mActive again.
                synchronized (this) {
                    if (!mDirty && mActive) {
                        mMainHandler.sendEmptyMessage(MSG_LOAD_FINISH);
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                    // Cleared before reading, so a change during the reload marks the task dirty
                    // again and causes one more pass.
                    mDirty = false;
                }
                mMainHandler.sendEmptyMessage(MSG_LOAD_START);
                try {
                    mSource.reload();
                    UpdateInfo info = new UpdateInfo();
                    info.index = mCurrentIndex;
                    info.size = mSource.getMediaItemCount();
                    // An index past the end clamps to the last item: size 10 and index 12 give 9,
                    // and an empty set gives 0.
                    if (info.index >= info.size) info.index = Math.max(0, info.size - 1);
                    // Starts one before the index so the previous photo is included, or at 0 for
                    // the first photo.
                    info.start = Math.max(0, info.index - 1);
                    info.items = mSource.getMediaItem(info.start, 3);
                    mMainHandler.obtainMessage(MSG_UPDATE, info).sendToTarget();
                } catch (RuntimeException e) {
                    PGLog.w(TAG, "reload failed", e);
                }
            }
        }

        public synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        public synchronized void terminate() {
            mActive = false;
            notifyAll();
        }
    }
}
