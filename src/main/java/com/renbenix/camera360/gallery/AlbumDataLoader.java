/*
 * Keeps an in-memory list of one MediaSet's items in step with the set. resume registers a content
 * listener and starts a ReloadTask thread, which sleeps until marked dirty, then reloads the set
 * under DataManager.LOCK and posts an UpdateInfo snapshot only when the returned version differs
 * from the last applied one. The snapshot is applied on the handler's thread, so mItems and
 * mSourceVersion are replaced there while the worker reads mSourceVersion for its comparison.
 * Every reload pass is bracketed by start and finish messages, even when nothing changed. pause
 * stops the thread and unregisters the listener.
 */
package com.renbenix.camera360.gallery;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.data.ContentListener;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;

import java.util.ArrayList;

/**
 * Loads the items and sort tags of one MediaSet on a background thread while resumed, and again
 * whenever the set reports new content. The results are handed over on the GL root's handler
 * (render lock held): first to the DataListener (the renderer lays the grid out), then to the
 * LoadingListener.
 */
public class AlbumDataLoader {

    private static final String TAG = "AlbumDataLoader";

    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_UPDATE_CONTENT = 3;

    /**
     * Starting value of mSourceVersion, so the first reload's version differs from it unless the
     * set itself reports -1.
     */
    private static final long INVALID_VERSION = -1;

    /**
     * Told of each new content: the number of items and the sort tags (null for a set without tags).
     */
    public interface DataListener {
        public void onContentChanged(int size, ArrayList<MediaSet.SortTag> tags);
    }

    private final MediaSet mSource;
    private final Handler mMainHandler;

    /**
     * Replaced whole, never changed in place, by UpdateInfo.apply; get and size read whichever
     * list was last applied.
     */
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    private long mSourceVersion = INVALID_VERSION;

    private DataListener mDataListener;
    private LoadingListener mLoadingListener;
    private ReloadTask mReloadTask;

    /**
     * Between pause and resume mReloadTask is null and notices are dropped; a new task starts
     * dirty anyway, so nothing is missed.
     */
    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            if (mReloadTask != null) {
                mReloadTask.notifyDirty();
            }
        }
    };

    public AlbumDataLoader(RootActivity activity, MediaSet mediaSet) {
        mSource = mediaSet;
        // Messages are handled in the order the worker sent them, so listeners always see start,
        // then content, then finish for one pass.
        mMainHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_START:
                        if (mLoadingListener != null) {
                            mLoadingListener.onLoadingStarted();
                        }
                        break;
                    case MSG_LOAD_FINISH:
                        if (mLoadingListener != null) {
                            mLoadingListener.onLoadingFinished();
                        }
                        break;
                    case MSG_UPDATE_CONTENT:
                        ((UpdateInfo) message.obj).apply();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Each call starts a new thread whose mDirty starts true, so the set is reloaded at once; pair
     * each call with one pause.
     */
    public void resume() {
        mSource.addContentListener(mSourceListener);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    /**
     * A page that closes itself (a pick, the camera cell) pauses before its activity pauses it.
     */
    public void pause() {
        // A second pause, or a pause before any resume, does nothing.
        if (mReloadTask == null) {
            return;
        }
        // terminate only wakes the thread; a reload already under way finishes, its content is not
        // posted, but its finish message still is.
        mReloadTask.terminate();
        mReloadTask = null;
        mSource.removeContentListener(mSourceListener);
    }

    /**
     * The item at index, or null when nothing is loaded there.
     */
    public MediaItem get(int index) {
        if (index < 0 || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    public int size() {
        return mItems.size();
    }

    private class UpdateInfo {
        long version;
        ArrayList<MediaItem> items;
        ArrayList<MediaSet.SortTag> tags;

        /**
         * Runs on the handler's thread; the version is stored before listeners are told, so if the
         * next reload returns the same version (e.g. 5 then 5) no second update is posted.
         */
        void apply() {
            mSourceVersion = version;
            mItems = items;
            if (mDataListener != null) {
                mDataListener.onContentChanged(items.size(), tags);
            }
        }
    }

    private class ReloadTask extends Thread {

        /**
         * Volatile because terminate and notifyDirty write these from another thread while the
         * loop reads them.
         */
        private volatile boolean mActive = true;
        private volatile boolean mDirty = true;

        public ReloadTask() {
            super("AlbumDataLoader-reload");
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (mActive) {
                // The test and the wait share the task's monitor with notifyDirty and terminate,
                // so a notice given between the test and the wait cannot be lost; continue
                // rechecks mActive after every wake.
                synchronized (this) {
                    if (mActive && !mDirty) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // woken to stop or reload
                        }
                        continue;
                    }
                    // Cleared before the reload, so a dirty notice that arrives during the reload
                    // leads to one more pass.
                    mDirty = false;
                }
                mMainHandler.sendEmptyMessage(MSG_LOAD_START);
                UpdateInfo info = null;
                synchronized (DataManager.LOCK) {
                    long version = mSource.reload();
                    if (version != mSourceVersion) {
                        info = new UpdateInfo();
                        info.version = version;
                        int count = mSource.getMediaItemCount();
                        ArrayList<MediaSet.SortTag> tags = new ArrayList<MediaSet.SortTag>();
                        mSource.analysisSortTags(tags);
                        info.tags = tags;
                        // For a count of 0 no items are requested, and a null result becomes an
                        // empty list, so apply never sees null items; tags here is always a list,
                        // possibly empty.
                        ArrayList<MediaItem> items = count > 0
                                ? mSource.getMediaItem(0, count) : null;
                        info.items = items == null ? new ArrayList<MediaItem>() : items;
                    }
                }
                // Content loaded after terminate is discarded.
                if (info != null && mActive) {
                    PGLog.d(TAG, "loaded " + info.items.size() + " items, "
                            + info.tags.size() + " tags");
                    mMainHandler.obtainMessage(MSG_UPDATE_CONTENT, info).sendToTarget();
                }
                mMainHandler.sendEmptyMessage(MSG_LOAD_FINISH);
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
