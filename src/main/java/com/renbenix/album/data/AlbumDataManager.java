/*
 * Resolves media paths to objects through media sources keyed by the first prefix segment, turns
 * type flags into top-level path strings, and fans content changes out to listeners. The source
 * map starts empty, so initializeSourceMap must run before getMediaObject can resolve anything not
 * already held by a path. resume and pause share a counter: sources resume when it goes from 0 to
 * 1 and pause when it returns to 0. registerDataNotifier shares one ContentObserver per Uri among
 * many weakly held notifiers, with callbacks posted through a main-looper handler.
 */
package com.renbenix.album.data;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.source.CloudSource;
import com.renbenix.album.data.source.LocalSource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

public class AlbumDataManager {
    private static final String TAG = "DataManager";

    private static final String ACTION_DELETE_PICTURE =
            "com.android.gallery3d.action.DELETE_PICTURE";

    public static final Object LOCK = new Object();

    /**
     * Item flags put the location in the high bits (0x40 local, 0x80 cloud) and the kind in 0x10
     * image, 0x20 video, 0x30 both; for example INCLUDE_LOCAL_VIDEO_ONLY is 0x40 | 0x20 = 0x60.
     */
    public static final int INCLUDE_LOCAL_ONLY = 0x40;
    public static final int INCLUDE_LOCAL_ALL_ONLY =
            INCLUDE_LOCAL_ONLY | 0x30;
    public static final int INCLUDE_LOCAL_VIDEO_ONLY =
            INCLUDE_LOCAL_ONLY | 0x20;
    public static final int INCLUDE_LOCAL_IMAGE_ONLY =
            INCLUDE_LOCAL_ONLY | 0x10;

    public static final int INCLUDE_CLOUD_ONLY = 0x80;
    public static final int INCLUDE_CLOUD_ALL_ONLY =
            INCLUDE_CLOUD_ONLY | 0x30;
    public static final int INCLUDE_CLOUD_VIDEO_ONLY =
            INCLUDE_CLOUD_ONLY | 0x20;
    public static final int INCLUDE_CLOUD_IMAGE_ONLY =
            INCLUDE_CLOUD_ONLY | 0x10;

    /**
     * Set flags use the low bits instead: 0x4 local, 0x8 cloud, with 0x1 image, 0x2 video, 0x3
     * both; for example INCLUDE_CLOUD_ALL_SET_ONLY is 0x8 | 0x3 = 0xB.
     */
    public static final int INCLUDE_LOCAL_IMAGE_SET_ONLY = 0x4 | 0x1;
    public static final int INCLUDE_CLOUD_IMAGE_SET_ONLY = 0x8 | 0x1;
    public static final int INCLUDE_LOCAL_VIDEO_SET_ONLY = 0x4 | 0x2;
    public static final int INCLUDE_CLOUD_VIDEO_SET_ONLY = 0x8 | 0x2;
    public static final int INCLUDE_LOCAL_ALL_SET_ONLY = 0x4 | 0x3;
    public static final int INCLUDE_CLOUD_ALL_SET_ONLY = 0x8 | 0x3;

    /**
     * The kind bits alone, without a location bit, select the combined local-plus-cloud paths in
     * getTopSetPath.
     */
    public static final int INCLUDE_LOCAL_SET_ONLY = 0x4;
    public static final int INCLUDE_CLOUD_SET_ONLY = 0x8;
    public static final int INCLUDE_IMAGE_SET = 0x1;
    public static final int INCLUDE_VIDEO_SET = 0x2;
    public static final int INCLUDE_ALL_SET = 0x3;
    public static final int INCLUDE_IMAGE = 0x10;
    public static final int INCLUDE_VIDEO = 0x20;
    public static final int INCLUDE_ALL = 0x30;

    private PGAlbumApp mApplication;
    /**
     * Keyed by each source's prefix; LinkedHashMap keeps insertion order, so resume and pause
     * reach the local source before the cloud one.
     */
    private HashMap<String, MediaSource> mSourceMap =
            new LinkedHashMap<String, MediaSource>();

    /**
     * One observer per Uri; access is guarded by synchronizing on this map itself.
     */
    private HashMap<Uri, DataObserver> mNotifierMap =
            new HashMap<Uri, DataObserver>();

    /**
     * Number of resume calls not yet matched by pause.
     */
    private int mActiveCount = 0;

    private static final String TOP_SET_PATH = "/combo/{/local/all,/cloud/all}";
    private static final String TOP_IMAGE_SET_PATH = "/combo/{/local/image,/cloud/image}";
    private static final String TOP_VIDEO_SET_PATH = "/combo/{/local/video,/cloud/video}";

    private static final String TOP_PATH = "/combo/{/local/all/*,/cloud/all/*}";
    private static final String TOP_IMAGE_PATH = "/combo/{/local/image/*,/cloud/image/*}";
    private static final String TOP_VIDEO_PATH = "/combo/{/local/video/*,/cloud/video/*}";

    private static final String TOP_LOCAL_PATH = "/local/all/*";
    private static final String TOP_LOCAL_IMAGE_PATH = "/local/image/*";
    private static final String TOP_LOCAL_VIDEO_PATH = "/local/video/*";
    private static final String TOP_LOCAL_SET_PATH = "/local/all";
    private static final String TOP_LOCAL_IMAGE_SET_PATH = "/local/image";
    private static final String TOP_LOCAL_VIDEO_SET_PATH = "/local/video";

    private static final String TOP_CLOUD_PATH = "/cloud/all/*";
    private static final String TOP_CLOUD_IMAGE_PATH = "/cloud/image/*";
    private static final String TOP_CLOUD_VIDEO_PATH = "/cloud/video/*";
    private static final String TOP_CLOUD_SET_PATH = "/cloud/all";
    private static final String TOP_CLOUD_IMAGE_SET_PATH = "/cloud/image";
    private static final String TOP_CLOUD_VIDEO_SET_PATH = "/cloud/video";

    private final Handler mMainHandler;

    public AlbumDataManager(PGAlbumApp application) {
        mApplication = application;
        // Binds the handler to the main looper, so observer callbacks are delivered on the main
        // thread.
        mMainHandler = new Handler(application.getMainLooper());
    }

    private void addSource(MediaSource source) {
        PGLog.i(TAG, "addSource:" + source.getPrefix());
        // A second source with the same prefix would replace the first.
        mSourceMap.put(source.getPrefix(), source);
    }

    public synchronized void initializeSourceMap() {
        // Once any source is registered, later calls return at once, so sources are created only
        // once.
        if (!mSourceMap.isEmpty()) return;

        addSource(new LocalSource(mApplication));
        addSource(new CloudSource(mApplication));

        // Earlier resume calls made while the map was empty reached no source, so new sources are
        // resumed here to match a positive count.
        if (mActiveCount > 0) {
            for (MediaSource source : mSourceMap.values()) {
                source.resume();
            }
        }
    }

    public MediaObject getMediaObject(MediaPath path) {
        // A path that already holds its object skips the source lookup entirely.
        MediaObject object = path.getObject();
        if (object == null){
            PGLog.i(TAG,"getMediaObject:" + path.getPrefix()+":" +path.getPrefix().split("/")[1]);
            // The key is the segment after the leading slash: "/local/image" splits into "",
            // "local", "image", so element 1, "local", selects the source. The prefix must
            // therefore start with a slash followed by a segment.
            MediaSource source = mSourceMap.get(path.getPrefix().split("/")[1]);
            if (source == null) {
                PGLog.w(TAG, "cannot find media source for path: " + path);
                return null;
            }
            // Exceptions from the source are logged and turned into null; a null result is logged
            // but still returned.
            try {
                object = source.createMediaObject(path);
                if (object == null){
                    PGLog.w(TAG,"cannot create media object: "+path);
                }
            } catch (Throwable t) {
                PGLog.w(TAG, "exception in creating media object: " + path, t);
                return null;
            }
        }
        return object;
    }

    public MediaObject getMediaObject(String prefix, String identity){
        return getMediaObject(new MediaPath(prefix, identity));
    }

    public MediaSet getMediaSet(MediaPath path) {
        // The cast passes null through but throws ClassCastException if the path resolves to an
        // object that is not a MediaSet.
        return (MediaSet) getMediaObject(path);
    }

    public MediaSet getMediaSet(String prefix, String identity) {
        return (MediaSet) getMediaObject(prefix, identity);
    }

    public void delete(MediaPath path) {
        // A path that resolves to nothing is ignored without a log line.
        MediaObject o = getMediaObject(path);
        if (o != null) {
            o.delete();
        }
    }

    /**
     * The paths are not resolved here; the set deletes them itself, and a null set means nothing
     * happens.
     */
    public void delete(MediaPath[] paths, MediaSet mediaSet) {
        if (mediaSet != null) {
            mediaSet.delete(paths);
        }
    }

    public void resume() {
        // Only the 0-to-1 step resumes sources; nested resume calls just count.
        if (++mActiveCount == 1) {
            for (MediaSource source : mSourceMap.values()) {
                source.resume();
            }
        }
    }

    public void pause() {
        // Only the step back to 0 pauses sources; each pause must pair an earlier resume, or the
        // count drops below zero and the next resume no longer reaches 1.
        if (--mActiveCount == 0) {
            for (MediaSource source : mSourceMap.values()) {
                source.pause();
            }
        }
    }

    public String getTopSetPath(int typeBits) {
        switch (typeBits) {
            case INCLUDE_ALL_SET:
                return TOP_SET_PATH;
            case INCLUDE_IMAGE_SET:
                return TOP_IMAGE_SET_PATH;
            case INCLUDE_VIDEO_SET:
                return TOP_VIDEO_SET_PATH;
            case INCLUDE_LOCAL_ALL_SET_ONLY:
                return TOP_LOCAL_SET_PATH;
            case INCLUDE_LOCAL_IMAGE_SET_ONLY:
                return TOP_LOCAL_IMAGE_SET_PATH;
            case INCLUDE_LOCAL_VIDEO_SET_ONLY:
                return TOP_LOCAL_VIDEO_SET_PATH;
            case INCLUDE_CLOUD_ALL_SET_ONLY:
                return TOP_CLOUD_SET_PATH;
            case INCLUDE_CLOUD_IMAGE_SET_ONLY:
                return TOP_CLOUD_IMAGE_SET_PATH;
            case INCLUDE_CLOUD_VIDEO_SET_ONLY:
                return TOP_CLOUD_VIDEO_SET_PATH;

            case INCLUDE_ALL:
                return TOP_PATH;
            case INCLUDE_IMAGE:
                return TOP_IMAGE_PATH;
            case INCLUDE_VIDEO:
                return TOP_VIDEO_PATH;
            case INCLUDE_LOCAL_ALL_ONLY:
                return TOP_LOCAL_PATH;
            case INCLUDE_LOCAL_IMAGE_ONLY:
                return TOP_LOCAL_IMAGE_PATH;
            case INCLUDE_LOCAL_VIDEO_ONLY:
                return TOP_LOCAL_VIDEO_PATH;
            case INCLUDE_CLOUD_ALL_ONLY:
                return TOP_CLOUD_PATH;
            case INCLUDE_CLOUD_IMAGE_ONLY:
                return TOP_CLOUD_IMAGE_PATH;
            case INCLUDE_CLOUD_VIDEO_ONLY:
                return TOP_CLOUD_VIDEO_PATH;

            default:
            throw new IllegalArgumentException();
        }
    }

    public void broadcastLocalDeletion() {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the intent.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mApplication.getAndroidContext());
        Intent intent = new Intent(ACTION_DELETE_PICTURE);
        manager.sendBroadcast(intent);
    }

    public void registerDataNotifier(Uri u, DataNotifier notifier) {
        DataObserver observer = null;
        synchronized (mNotifierMap) {
            observer = mNotifierMap.get(u);
            if (observer == null) {
                observer = new DataObserver(mMainHandler);
                // Passing true also reports changes to Uris below u; the observer is registered
                // only on the first request for each Uri.
                mApplication.getContentResolver().registerContentObserver(u, true, observer);
                mNotifierMap.put(u, observer);
            }
        }
        // Called outside the map lock; DataObserver uses its own lock for its notifier set.
        observer.registerNotifier(notifier);
    }

    private static class DataObserver extends ContentObserver {
        /**
         * Weak keys let a notifier be collected without being unregistered; the null values carry
         * nothing.
         */
        private WeakHashMap<DataNotifier, Object> mNotifiers =
                new WeakHashMap<DataNotifier, Object>();

        public DataObserver(Handler handler) {
            super(handler);
        }

        public synchronized void registerNotifier(DataNotifier notifier) {
            mNotifiers.put(notifier, null);
        }

        @Override
        public synchronized void onChange(boolean selfChange) {
            // Synchronized like registerNotifier, so a registration from another thread waits
            // until this loop finishes.
            for (DataNotifier notifier : mNotifiers.keySet()) {
                notifier.onChange(selfChange);
            }
        }
    }
}
