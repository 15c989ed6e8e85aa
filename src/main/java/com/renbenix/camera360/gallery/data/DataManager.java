/*
 * Resolves Path values to media objects and routes delete, cancel-delete and change-notification
 * requests to them. getMediaObject returns the object a Path already holds; otherwise it builds
 * one from the path's type code. getMediaSet, deleteSingle, deleteBatch and cancelDelete all
 * resolve through getMediaObject. Content changes on a Uri reach registered ChangeNotifier
 * instances through one NotifyBroker per Uri, and its callbacks run on the application's main
 * looper. getC360PhotoTimes separately reads one timestamp column from the C360 photo provider.
 */
package com.renbenix.camera360.gallery.data;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.Utils;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.lib.log.GLogger;

import java.util.Comparator;
import java.util.HashMap;
import java.util.WeakHashMap;

import us.renbenix.baby360.Baby360Application;

public class DataManager {

    private static final String TAG = "DataManager";

    /**
     * Type codes compared against path.getType() in createMediaObject; MEDIA_TYPE_SYSTEM_VIDEO has
     * no case there.
     */
    public static final int MEDIA_TYPE_ALBUM_SET = 1001;
    public static final int MEDIA_TYPE_C360_ALBUM = 1002;
    public static final int MEDIA_TYPE_SYSTEM_ALBUM = 1003;
    public static final int MEDIA_TYPE_C360_IMAGE = 1004;
    public static final int MEDIA_TYPE_SYSTEM_IMAGE = 1005;
    public static final int MEDIA_TYPE_SYSTEM_VIDEO = 1006;

    public static final String MEDIA_PATH_ID = "media-path-id";
    public static final String MEDIA_TYPE = "media-type";
    public static final String MEDIA_NAME = "media-name";

    public static final String MEDIA_PATH_ID_C360 = "path-c360";
    public static final String MEDIA_PATH_ID_SET = "path-set";

    private Baby360Application mApplication;

    private final Handler mDefaultMainHandler;
    /**
     * Holds one broker per observed Uri; access is guarded by synchronizing on the map itself.
     */
    private HashMap<Uri, NotifyBroker> mNotifierMap = new HashMap<Uri, NotifyBroker>();

    public DataManager(Baby360Application application) {
        mApplication = application;
        // Observers built with this handler deliver onChange on the main thread.
        mDefaultMainHandler = new Handler(application.getMainLooper());
    }

    public MediaSet getMediaSet(Path path, String albumTag) {
        return (MediaSet) getMediaObject(path, albumTag);
    }

    public static final Object LOCK = new Object();

    /**
     * Picks the class from the path's type code, and only the system album receives albumTag. A
     * code with no case, such as 1006 (MEDIA_TYPE_SYSTEM_VIDEO), leaves object null, and null is
     * returned.
     */
    private MediaObject createMediaObject(Path path, String albumTag) {
        MediaObject object = null;
        switch (path.getType()) {
            case MEDIA_TYPE_ALBUM_SET:
                object = new AlbumSet(this.mApplication, path);
                break;
            case MEDIA_TYPE_C360_ALBUM:
                object = new C360Album(this.mApplication, path);
                break;
            case MEDIA_TYPE_SYSTEM_ALBUM:
                object = new Album(this.mApplication, path, albumTag);
                break;
            case MEDIA_TYPE_C360_IMAGE:
                object = new C360Image(this.mApplication, path);
                break;
            case MEDIA_TYPE_SYSTEM_IMAGE:
                object = new Image(this.mApplication, path);
                break;
        }
        return object;
    }

    public MediaObject getMediaObject(Path path, String albumTag) {
        // An object already attached to the path takes precedence, so albumTag only matters when a
        // new object is created.
        MediaObject obj = path.getObject();
        if (obj != null) {
            return obj;
        }
        obj = createMediaObject(path, albumTag);
        return obj;
    }

    public void deleteSingle(Path path, boolean isFromUser) {
        // The empty tag is used only if the path has no object yet.
        MediaObject mediaObject = getMediaObject(path, "");
        mediaObject.delete(isFromUser);
    }

    public void deleteBatch(Path[] pathArray, Path albumPath, MediaObject.SyncListener listener, boolean isFromUser) {
        PGLog.i(TAG, "deleteBatch albumPath : " + albumPath + " size:" + pathArray.length + ", is fromUser = " + isFromUser);
        // An empty array skips the lookup entirely, so the listener is not attached either.
        if (pathArray.length > 0) {
            MediaObject mediaSetObject = getMediaObject(albumPath, "");
            // The listener is set before the type check, so an object that is not a MediaSet gets
            // the listener but no deletion.
            mediaSetObject.setSyncListener(listener);
            if (mediaSetObject instanceof MediaSet) {
                MediaSet mediaSet = (MediaSet) mediaSetObject;
                mediaSet.deleteBatch(pathArray, isFromUser);
            }
        }
    }

    public void cancelDelete(Path albumPath) {
        GLogger.v(TAG, "cancelDelete albumPath : " + albumPath);
        MediaObject mediaSetObject = getMediaObject(albumPath, "");
        mediaSetObject.cancelDelete();
    }

    public void registerChangeNotifier(Uri uri, ChangeNotifier notifier) {
        NotifyBroker broker;
        // Lookup and insert happen under one lock, so two callers for the same Uri cannot register
        // two observers.
        synchronized (mNotifierMap) {
            broker = mNotifierMap.get(uri);
            if (broker == null) {
                broker = new NotifyBroker(mDefaultMainHandler);
                mApplication.getContentResolver().registerContentObserver(
                        uri, true, broker);
                mNotifierMap.put(uri, broker);
            }
        }
        // Runs outside the map lock, because the broker synchronizes its own notifier set.
        broker.registerNotifier(notifier);
    }

    public long[] getC360PhotoTimes() {
        ContentResolver resolver = mApplication.getContentResolver();

        Cursor cursor = resolver.query(C360Photo.CONTENT_URI,
                new String[]{"tokenMillis"}, null, null, null);
        long[] ret;

        // A null cursor yields an empty array rather than null.
        if (null == cursor) {
            ret = new long[0];
        } else {
            // The array is sized from the row count and filled from column 0, tokenMillis, in
            // cursor order.
            ret = new long[cursor.getCount()];
            int i = 0;
            try {
                while (cursor.moveToNext()) {
                    ret[i++] = cursor.getLong(0);
                }
            } finally {
                // The cursor is closed even if reading throws.
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Fans one ContentObserver callback out to every registered notifier. Notifiers are
     * WeakHashMap keys, so one that is no longer strongly referenced elsewhere can drop out
     * without being unregistered.
     */
    private static class NotifyBroker extends ContentObserver {

        // the map is to assure the same parameter is only registered once.
        private WeakHashMap<ChangeNotifier, Object> mNotifiers = new WeakHashMap<ChangeNotifier, Object>();

        public NotifyBroker(Handler handler) {
            super(handler);
        }

        public synchronized void registerNotifier(ChangeNotifier notifier) {
            mNotifiers.put(notifier, null);
        }

        @Override
        public synchronized void onChange(boolean selfChange) {
            // Iteration holds the broker's lock, so a concurrent registerNotifier waits until
            // every notifier has run.
            for (ChangeNotifier notifier : mNotifiers.keySet()) {
                notifier.onChange(selfChange);
            }
        }
    }

    private static class DateTakenComparator implements Comparator<MediaItem> {

        @Override
        public int compare(MediaItem item1, MediaItem item2) {
            // Negating the result reverses Utils.compare's order on getDateInMs. If that method
            // ranks smaller values first, later dates come first.
            return -Utils.compare(item1.getDateInMs(), item2.getDateInMs());
        }
    }
}
