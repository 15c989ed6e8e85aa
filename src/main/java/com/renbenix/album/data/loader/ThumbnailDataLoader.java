/*
 * Keeps a moving window of a media set's items for the grid. setActiveWindow takes the visible
 * range, picks a content window of up to 1000 items around it, clears the slots that leave it and
 * wakes the ReloadTask thread. That thread reloads the set and asks the handler side, through
 * GetUpdateInfo, what is stale. It loads the size, the sort tags and a batch of up to 64 items on
 * its own thread, then hands them back through UpdateContent to be stored and announced to the
 * DataListener. The reload thread reads and writes the windows, mData, mItemVersion, mSize and
 * mSortTags only inside callables it posts through the handler and waits for. resume registers for
 * change notices and starts a reload thread; pause stops that thread and unregisters.
 */
package com.renbenix.album.data.loader;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.ContentListener;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Keeps the items of a media set around the part of the grid in view (the active window), with
 * the set's size and sort tags. A thread reloads the set whenever it changes and hands the
 * results to the GL thread side (through a SynchronizedHandler), where the window reads them.
 */
public class ThumbnailDataLoader implements ContentListener {
    private static final String TAG = "ThumbnailDataLoader";

    /**
     * Index i is kept in slot i % 1000; because the content window never spans more than this many
     * items, no two indices in it share a slot.
     */
    private static final int DATA_CACHE_SIZE = 1000;
    /**
     * Largest batch fetched per pass, and also how far the ideal window start may drift before the
     * content window is moved.
     */
    private static final int MAX_LOAD_COUNT = 64;

    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_RUN_OBJECT = 3;

    /**
     * Told on the GL side when items or the size change.
     */
    public interface DataListener {
        void onContentChanged(int index);

        void onSizeChanged(int size, ArrayList<MediaSet.SortTag> tags);
    }

    private final MediaSet mSource;
    private final MediaItem[] mData = new MediaItem[DATA_CACHE_SIZE];
    /**
     * Per slot, the set version the item was loaded at; -1 marks an empty slot. GetUpdateInfo
     * reloads every slot whose version differs from the set's current one.
     */
    private final long[] mItemVersion = new long[DATA_CACHE_SIZE];

    /**
     * Active is the range the grid asked for; content is the range kept loaded. For any non-empty
     * range, setActiveWindow leaves the content range covering the active one.
     */
    private int mActiveStart = 0;
    private int mActiveEnd = 0;
    private int mContentStart = 0;
    private int mContentEnd = 0;

    /**
     * Starts at -1, so unless the set reports that same number, the first pass reads the size and
     * tags.
     */
    private long mSourceVersion = -1;
    private int mSize = 0;
    private ArrayList<MediaSet.SortTag> mSortTags = new ArrayList<MediaSet.SortTag>();

    private final Handler mMainHandler;
    private DataListener mDataListener;
    private DataLoadingListener mLoadingListener;
    private ReloadTask mReloadTask;

    public ThumbnailDataLoader(PGBaseFragment fragment, MediaSet mediaSet) {
        mSource = mediaSet;
        for (int i = 0; i < DATA_CACHE_SIZE; i++) mItemVersion[i] = -1;

        // Callables posted by the reload thread are run by this handler, through the fragment's GL
        // controller, instead of on the reload thread.
        mMainHandler = new SynchronizedHandler(fragment.getGLController()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_RUN_OBJECT:
                        ((Runnable) message.obj).run();
                        return;
                    case MSG_LOAD_START:
                        if (mLoadingListener != null) mLoadingListener.onLoadingStarted();
                        return;
                    case MSG_LOAD_FINISH:
                        // arg1 carries mLoadFailed from updateLoading: 1 means the last pass
                        // threw.
                        if (mLoadingListener != null) mLoadingListener.onLoadingFinished(message.arg1 != 0);
                        return;
                }
            }
        };
    }

    public void setLoadingListener(DataLoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    public void resume() {
        mSource.addContentListener(this);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    public void pause() {
        if (mReloadTask != null) {
            mReloadTask.terminate();
            mReloadTask = null;
        }
        mSource.removeContentListener(this);
    }

    /**
     * The item at index, or null while it is outside the loaded window or not loaded yet.
     */
    public MediaItem get(int index) {
        if (!isActive(index)) return null;
        // Example: with content window 1000..1999, index 1200 reads slot 200.
        return mData[index % mData.length];
    }

    public boolean isActive(int index) {
        return index >= mActiveStart && index < mActiveEnd;
    }

    public int size() {
        return mSize;
    }

    public ArrayList<MediaSet.SortTag> getSortTags() {
        return mSortTags;
    }

    private void clearSlot(int slotIndex) {
        mData[slotIndex] = null;
        mItemVersion[slotIndex] = -1;
    }

    /**
     * Example: moving from 0..1000 to 100..1100 clears only the slots of indices 0..99, and the
     * overlap keeps its items; moving to 2000..3000 has no overlap, so all of 0..999 are cleared.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) return;
        int end = mContentEnd;
        int start = mContentStart;

        // Items that leave the window are dropped, the new part is loaded by the reload task.
        synchronized (this) {
            mContentStart = contentStart;
            mContentEnd = contentEnd;
        }
        if (contentStart >= end || start >= contentEnd) {
            for (int i = start; i < end; ++i) {
                clearSlot(i % DATA_CACHE_SIZE);
            }
        } else {
            for (int i = start; i < contentStart; ++i) {
                clearSlot(i % DATA_CACHE_SIZE);
            }
            for (int i = contentEnd; i < end; ++i) {
                clearSlot(i % DATA_CACHE_SIZE);
            }
        }
        // Wakes the reload task so it fills the newly uncovered part.
        if (mReloadTask != null) mReloadTask.notifyDirty();
    }

    /**
     * The range start .. end - 1 is wanted; the loaded window is centred on it, up to
     * DATA_CACHE_SIZE items.
     */
    public void setActiveWindow(int start, int end) {
        if (start == mActiveStart && end == mActiveEnd) return;
        // Preconditions: the range is ordered, no longer than the cache and inside the current
        // size.
        Utils.assertTrue(start <= end && end - start <= mData.length && end <= mSize);

        mActiveStart = start;
        mActiveEnd = end;

        // An empty range keeps the current window.
        if (start == end) return;

        // Centres the window on the middle of the range and clamps its start to 0..size-1000.
        // Example: size 5000 and range 2000..2040 give content 1520..2520; size 300 gives 0..300.
        int contentStart = Utils.clamp((start + end) / 2 - mData.length / 2,
                0, Math.max(0, mSize - mData.length));
        int contentEnd = Math.min(contentStart + mData.length, mSize);
        // The window moves only when the range is no longer covered or the ideal start has drifted
        // by more than 64, so small scrolls keep the loaded items. Example: with content
        // 1520..2520, range 2100..2140 gives ideal start 1620, a drift of 100, so it moves.
        if (mContentStart > start || mContentEnd < end
                || Math.abs(contentStart - mContentStart) > MAX_LOAD_COUNT) {
            setContentWindow(contentStart, contentEnd);
        }
    }

    @Override
    public void onContentDirty() {
        if (mReloadTask != null) mReloadTask.notifyDirty();
    }

    /**
     * Runs callable through the handler and blocks the reload thread until it has run; an
     * interrupt returns null, and an exception from the callable comes back as a RuntimeException
     * that the reload loop catches.
     */
    private <T> T executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RUN_OBJECT, task));
        try {
            return task.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * What the reload task reads on the GL side and gives back with what it loaded.
     */
    private static class UpdateInfo {
        public long version;
        public int reloadStart;
        /**
         * Zero means no items are fetched in this pass, only the size and tags.
         */
        public int reloadCount;
        public int size;
        public ArrayList<MediaSet.SortTag> tags;
        public ArrayList<MediaItem> items;
    }

    /**
     * Finds one pass of work. The first slot in the content window whose version is not the
     * reloaded one starts a batch of up to 64 items. If no slot is stale, it returns null when the
     * version is already current, or a request for size and tags only. Example: content 0..300
     * with 0..127 current gives reloadStart 128 and reloadCount 64.
     */
    private class GetUpdateInfo implements Callable<UpdateInfo> {
        private final long mVersion;

        public GetUpdateInfo(long version) {
            mVersion = version;
        }

        @Override
        public UpdateInfo call() throws Exception {
            UpdateInfo info = new UpdateInfo();
            long version = mVersion;
            // Carries the loader's old version, so the reload thread can tell whether size and
            // tags must be read again.
            info.version = mSourceVersion;
            info.size = mSize;
            long[] setVersion = mItemVersion;
            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                int index = i % DATA_CACHE_SIZE;
                if (setVersion[index] != version) {
                    info.reloadStart = i;
                    info.reloadCount = Math.min(MAX_LOAD_COUNT, n - i);
                    return info;
                }
            }
            return mSourceVersion == mVersion ? null : info;
        }
    }

    private class UpdateContent implements Callable<Void> {
        private final UpdateInfo mUpdateInfo;

        public UpdateContent(UpdateInfo info) {
            mUpdateInfo = info;
        }

        @Override
        public Void call() throws Exception {
            UpdateInfo info = mUpdateInfo;
            mSourceVersion = info.version;
            if (info.tags != null) {
                mSortTags = info.tags;
            }
            // New tags always trigger onSizeChanged, even at the same size, because sections may
            // have moved; both windows are trimmed so they do not pass the end of a smaller set.
            if (mSize != info.size || info.tags != null) {
                mSize = info.size;
                if (mContentEnd > mSize) mContentEnd = mSize;
                if (mActiveEnd > mSize) mActiveEnd = mSize;
                if (mDataListener != null) mDataListener.onSizeChanged(mSize, mSortTags);
            }

            ArrayList<MediaItem> items = info.items;
            if (items == null) return null;
            // The window may have moved while the batch loaded, so only items still inside it are
            // stored. Example: batch 128..191 with content now starting at 150 stores 150..191.
            int start = Math.max(info.reloadStart, mContentStart);
            int end = Math.min(info.reloadStart + items.size(), mContentEnd);

            for (int i = start; i < end; ++i) {
                int index = i % DATA_CACHE_SIZE;
                mItemVersion[index] = info.version;
                MediaItem updateItem = items.get(i - info.reloadStart);
                mData[index] = updateItem;
                // Only indices in the active range are announced, since only those can be read
                // through get.
                if (mDataListener != null && i >= mActiveStart && i < mActiveEnd) {
                    mDataListener.onContentChanged(i);
                }
            }
            return null;
        }
    }

    /**
     * Reloads the set while it is dirty: first its size and tags when its version moved, then the
     * missing items of the window, a batch at a time.
     */
    private class ReloadTask extends Thread {
        private volatile boolean mActive = true;
        private volatile boolean mDirty = true;
        /**
         * Touched only by the reload thread itself, unlike the volatile flags.
         */
        private boolean mIsLoading = false;
        private boolean mLoadFailed = false;

        public ReloadTask() {
            super("ThumbnailDataLoader.ReloadTask");
        }

        /**
         * A message is sent only when the state flips, so the listener sees started and finished
         * alternate.
         */
        private void updateLoading(boolean loading) {
            if (mIsLoading == loading) return;
            mIsLoading = loading;
            mMainHandler.sendMessage(mMainHandler.obtainMessage(
                    loading ? MSG_LOAD_START : MSG_LOAD_FINISH, mLoadFailed ? 1 : 0, 0));
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            boolean updateComplete = false;
            while (mActive) {
                synchronized (this) {
                    // The thread sleeps only after a pass found nothing to do and no dirty mark
                    // has arrived since. The check and the wait share the lock of notifyDirty and
                    // terminate, so a wakeup between them cannot be lost.
                    if (mActive && !mDirty && updateComplete) {
                        updateLoading(false);
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                    // Cleared before loading, so a change that arrives during this pass sets it
                    // again and forces another pass.
                    mDirty = false;
                }
                updateLoading(true);
                long version;
                try {
                    // Called on every pass, including the passes that only fetch more items, so
                    // GetUpdateInfo compares against the current version.
                    version = mSource.reload();
                    UpdateInfo info = executeAndWait(new GetUpdateInfo(version));
                    updateComplete = info == null;
                    if (updateComplete) mLoadFailed = false;
                    // Only one batch is loaded per pass; the loop asks again until no slot is
                    // stale.
                    if (updateComplete) continue;
                    if (info.version != version) {
                        ArrayList<MediaSet.SortTag> tags = new ArrayList<MediaSet.SortTag>();
                        // Size and tags are read here, off the handler side, only when the version
                        // changed.
                        info.size = mSource.analysisSortTags(tags);
                        info.tags = tags;
                        info.version = version;
                    }
                    if (info.reloadCount > 0) {
                        info.items = mSource.getMediaItem(info.reloadStart, info.reloadCount);
                    }
                    executeAndWait(new UpdateContent(info));
                } catch (RuntimeException e) {
                    PGLog.w(TAG, "reload failed", e);
                    mLoadFailed = true;
                    updateComplete = true;
                }
            }
            // Sends a finish message when the thread ends in the middle of loading.
            updateLoading(false);
        }

        public synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        /**
         * Ends the loop; a pass already under way still runs to its end first.
         */
        public synchronized void terminate() {
            mActive = false;
            notifyAll();
        }
    }
}
