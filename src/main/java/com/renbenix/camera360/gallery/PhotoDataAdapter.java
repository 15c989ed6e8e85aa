/*
 * Supplies the photo page with a MediaSet's items and with decoded pictures for the current photo
 * and the photos on either side. resume registers for content changes and starts a ReloadTask
 * thread that reloads the set whenever it is marked dirty; pause stops that thread, cancels
 * pending decodes and drops the pictures. The reload thread and the thread-pool decodes do no work
 * on the page's state themselves; they only post messages to mMainHandler. There, onItemsLoaded
 * swaps in the new list and keeps the current photo, and onPictureDecoded stores a picture and
 * tells PhotoView which slot changed. Navigation goes through moveTo, which refreshes the
 * three-picture window and fires onPhotoChanged.
 */
package com.renbenix.camera360.gallery;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.renbenix.album.Future;
import com.renbenix.album.FutureListener;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.camera360.gallery.data.ContentListener;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.ui.PhotoView;
import com.renbenix.camera360.gallery.ui.ScreenNail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The photo page's model: the items of a MediaSet, loaded on a background thread while resumed
 * (and again when the set changes), and the decoded pictures of the current photo and its two
 * neighbours. Listener calls come on the GL root's handler.
 */
public class PhotoDataAdapter implements PhotoPage.Model {

    @SuppressWarnings("unused")
    private static final String TAG = "PhotoDataAdapter";

    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_PICTURE_DONE = 3;

    public interface DataListener extends LoadingListener {
        /** The current photo is now index; item is its path id. */
        public void onPhotoChanged(int index, String item);
    }

    private final RootActivity mActivity;
    private final PhotoView mPhotoView;
    private final MediaSet mSource;
    private final Handler mMainHandler;

    /**
     * Replaced as a whole on each finished load, not edited in place. mCurrentIndex indexes it and
     * is 0 on an empty list.
     */
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    private int mCurrentIndex;
    private DataListener mDataListener;
    private ReloadTask mReloadTask;
    /**
     * True between resume and pause; updatePictures and onPictureDecoded do nothing while it is
     * false.
     */
    private boolean mActive;

    /**
     * Pictures decoded here, keyed by path, for items that have no screen nail of their own.
     * updatePictures trims it to the current item and its two neighbours.
     */
    private final HashMap<Path, ScreenNail> mPictures = new HashMap<Path, ScreenNail>();
    /**
     * Decodes still running, keyed by path. An entry is removed when its result arrives or when
     * its path leaves the window.
     */
    private final HashMap<Path, Future<Bitmap>> mLoading = new HashMap<Path, Future<Bitmap>>();

    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            // Null while paused, so changes that arrive then are not queued. The next resume
            // reloads anyway, because a new task starts dirty.
            if (mReloadTask != null) {
                mReloadTask.notifyDirty();
            }
        }
    };

    public PhotoDataAdapter(RootActivity activity, PhotoView view, MediaSet mediaSet,
            int indexHint) {
        mActivity = activity;
        mPhotoView = view;
        mSource = mediaSet;
        mCurrentIndex = indexHint;
        // Each background thread reports only through this handler, so neither the reload thread
        // nor the decode threads touch mItems, mPictures or mLoading.
        mMainHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_START:
                        if (mDataListener != null) {
                            mDataListener.onLoadingStarted();
                        }
                        break;
                    case MSG_LOAD_FINISH:
                        onItemsLoaded((ArrayList<MediaItem>) message.obj);
                        break;
                    case MSG_PICTURE_DONE:
                        onPictureDecoded((PictureResult) message.obj);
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

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public void resume() {
        mActive = true;
        mSource.addContentListener(mSourceListener);
        // A fresh thread is made on every resume, since a Thread cannot be started twice. It
        // starts dirty, so its first pass loads the set at once.
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    @Override
    public void pause() {
        mActive = false;
        // Stops the loop after any reload already in progress; a result finishing after this point
        // is not posted.
        mReloadTask.terminate();
        mReloadTask = null;
        mSource.removeContentListener(mSourceListener);
        // Cancelled decodes still report through onFutureDone, with a null bitmap, and
        // onPictureDecoded then drops that result.
        for (Future<Bitmap> future : mLoading.values()) {
            future.cancel();
        }
        mLoading.clear();
        // The pictures are only dropped, not recycled: the fall-back effect may still draw one.
        mPictures.clear();
    }

    @Override
    public MediaItem getMediaItem(int offset) {
        // Example: a current index of 5 and an offset of -1 give item 4. Offsets that reach before
        // 0 or past the last item give null.
        int index = mCurrentIndex + offset;
        if (index < 0 || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    @Override
    public ScreenNail getScreenNail(int offset) {
        MediaItem item = getMediaItem(offset);
        if (item == null) {
            return null;
        }
        ScreenNail nail = item.getScreenNail();
        // An item's own screen nail is preferred; the decoded picture is used only when the item
        // has none.
        return nail != null ? nail : mPictures.get(item.getPath());
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public void moveTo(int index) {
        // Out-of-range indexes and the current index are ignored, so no change event fires for
        // them.
        if (index < 0 || index >= mItems.size() || index == mCurrentIndex) {
            return;
        }
        mCurrentIndex = index;
        updatePictures();
        mPhotoView.notifyImageChange(0);
        firePhotoChanged();
    }

    private void firePhotoChanged() {
        MediaItem item = getMediaItem(0);
        if (mDataListener != null && item != null) {
            mDataListener.onPhotoChanged(mCurrentIndex, item.getPath().getPathId());
        }
    }

    private void onItemsLoaded(ArrayList<MediaItem> items) {
        if (items != null) {
            // Read before mItems is replaced, so it is the photo shown under the old list.
            MediaItem current = getMediaItem(0);
            mItems = items;
            // Stay on the same photo when it is still there.
            if (current != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getPath().equals(current.getPath())) {
                        mCurrentIndex = i;
                        break;
                    }
                }
            }
            // If the photo is gone and the old index is past the end, the last item is shown. For
            // example, index 7 in a new list of 5 items becomes 4, and an empty list gives 0.
            if (mCurrentIndex >= mItems.size()) {
                mCurrentIndex = Math.max(0, mItems.size() - 1);
            }
            updatePictures();
            mPhotoView.notifyImageChange(0);
        }
        // Sent even when no list was given, so the listener sees loading end either way.
        if (mDataListener != null) {
            mDataListener.onLoadingFinished();
        }
    }

    /**
     * Keeps the pictures of the current photo and its neighbours, and decodes the missing ones.
     */
    private void updatePictures() {
        // Nothing is decoded while paused, which also keeps a moveTo made then from starting work.
        if (!mActive) {
            return;
        }
        HashMap<Path, Boolean> keep = new HashMap<Path, Boolean>();
        for (int offset = -1; offset <= 1; offset++) {
            MediaItem item = getMediaItem(offset);
            if (item != null) {
                keep.put(item.getPath(), Boolean.TRUE);
            }
        }
        // Pictures that leave the window are dropped from the map without being recycled.
        mPictures.keySet().retainAll(keep.keySet());
        // Iterates a copy of the keys because entries are removed inside the loop; each removed
        // future is cancelled.
        for (Path path : new ArrayList<Path>(mLoading.keySet())) {
            if (!keep.containsKey(path)) {
                mLoading.remove(path).cancel();
            }
        }
        // The current photo is requested first, then the next one, then the previous one.
        for (int offset : new int[]{0, 1, -1}) {
            MediaItem item = getMediaItem(offset);
            if (item == null || item.getScreenNail() != null) {
                continue;
            }
            final Path path = item.getPath();
            // Prevents a second decode for a path that is already shown or pending.
            if (mPictures.containsKey(path) || mLoading.containsKey(path)) {
                continue;
            }
            mLoading.put(path, mActivity.getThreadPool().submit(
                    item.requestImage(MediaItem.TYPE_THUMBNAIL),
                    new FutureListener<Bitmap>() {
                        @Override
                        public void onFutureDone(Future<Bitmap> future) {
                            // Runs on a thread-pool thread and only builds a result and posts it;
                            // a cancelled job posts a null bitmap.
                            PictureResult result = new PictureResult();
                            result.path = path;
                            result.bitmap = future.isCancelled() ? null : future.get();
                            mMainHandler.obtainMessage(MSG_PICTURE_DONE, result).sendToTarget();
                        }
                    }));
        }
    }

    private void onPictureDecoded(PictureResult result) {
        // The pending entry is cleared first, even when the result is then dropped, so the path
        // can be requested again.
        mLoading.remove(result.path);
        if (!mActive || result.bitmap == null) {
            return;
        }
        mPictures.put(result.path, new BitmapScreenNail(result.bitmap));
        // Redraws each slot of the window that shows this path.
        for (int offset = -1; offset <= 1; offset++) {
            MediaItem item = getMediaItem(offset);
            if (item != null && item.getPath().equals(result.path)) {
                mPhotoView.notifyImageChange(offset);
            }
        }
    }

    private static class PictureResult {
        Path path;
        Bitmap bitmap;
    }

    /** A decoded picture. */
    private static class BitmapScreenNail implements ScreenNail {
        private Bitmap mBitmap;

        BitmapScreenNail(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        public int getWidth() {
            // Width and height report 0 once the bitmap has been recycled.
            return mBitmap == null ? 0 : mBitmap.getWidth();
        }

        @Override
        public int getHeight() {
            return mBitmap == null ? 0 : mBitmap.getHeight();
        }

        @Override
        public void draw(GLESCanvas canvas, int x, int y, int width, int height) {
            canvas.drawBitmap(mBitmap, x, y, width, height);
        }

        @Override
        public void recycle() {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }

    private class ReloadTask extends Thread {
        /**
         * Both flags are volatile and are changed under the task's monitor, so the loop sees a
         * stop or reload request made from another thread.
         */
        private volatile boolean mRunning = true;
        private volatile boolean mDirty = true;

        ReloadTask() {
            super("PhotoDataAdapter-reload");
        }

        @Override
        public void run() {
            while (mRunning) {
                synchronized (this) {
                    // Waits only while running and not dirty. After any wake-up, including an
                    // interrupt, continue rechecks both flags.
                    if (mRunning && !mDirty) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // woken to stop or reload
                        }
                        continue;
                    }
                    // Cleared before loading, so a notifyDirty that arrives during the load causes
                    // one more pass.
                    mDirty = false;
                }
                mMainHandler.sendEmptyMessage(MSG_LOAD_START);
                ArrayList<MediaItem> items;
                // The reload and the item fetch happen inside one hold of DataManager.LOCK, so the
                // count and the items are read right after this reload.
                synchronized (DataManager.LOCK) {
                    mSource.reload();
                    int count = mSource.getMediaItemCount();
                    // A set with no items gives null here, which is then posted as an empty list.
                    items = count > 0 ? mSource.getMediaItem(0, count) : null;
                }
                // A task terminated during the load exits without posting its result.
                if (!mRunning) {
                    break;
                }
                mMainHandler.obtainMessage(MSG_LOAD_FINISH,
                        items == null ? new ArrayList<MediaItem>() : items).sendToTarget();
            }
        }

        /**
         * Called from the content listener; it wakes the loop for another reload.
         */
        synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        synchronized void terminate() {
            mRunning = false;
            notifyAll();
        }
    }
}
