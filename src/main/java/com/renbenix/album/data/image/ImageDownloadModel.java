/*
 * A single shared instance turns chosen cloud items into download requests for
 * ImageDownloadService and passes the service's progress on to listeners. downloadImage builds one
 * Request per cloud item, with a save path that is free both on disk and within the same batch,
 * and starts the service with the list. Pages call resume and pause in pairs: the first resume
 * registers a broadcast receiver and the last pause removes it. Each broadcast then hands every
 * listener the downloading and failed counts read from the service.
 */
package com.renbenix.album.data.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.cache.CloudImageRequest;
import com.renbenix.album.data.image.download.ImageDownloadService;

import java.io.File;
import java.util.ArrayList;

import us.renbenix.baby360.download.Request;

/**
 * Saves cloud photos to the device through ImageDownloadService, and tells the album pages how
 * many downloads are still running or failed (the cloud-task badge). Counts are followed from the
 * service's broadcasts while a page is resumed.
 */
public class ImageDownloadModel {
    private static final String TAG = "ImageDownloadModel";

    /**
     * Resolved once, when the class is loaded.
     */
    public static final String DOWNLOAD_PICTURE_SAVE_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/DCIM/BabyPics/";

    public interface ImageDownloadListener {
        void onDownloadingCountChanged(int downloadingCount, int errorCount);
    }

    private static ImageDownloadModel sInstance;

    private final ArrayList<ImageDownloadListener> mListeners = new ArrayList<ImageDownloadListener>();
    /**
     * Number of resume calls not yet matched by pause; the receiver stays registered while it is
     * above zero.
     */
    private int mResumeCount = 0;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyCountChanged();
        }
    };

    /**
     * Synchronized so two threads calling at once cannot make two instances.
     */
    public static synchronized ImageDownloadModel instance() {
        if (sInstance == null) {
            sInstance = new ImageDownloadModel();
        }
        return sInstance;
    }

    private ImageDownloadModel() {
    }

    /**
     * Queues the original of each cloud item, saved as DCIM/BabyPics/<photo id>.jpg (with _2, _3...
     * when the name is taken). Items that are not cloud items are skipped.
     */
    public void downloadImage(Context context, ArrayList<MediaItem> items) {
        if (items == null || items.isEmpty()) return;
        ArrayList<Request> requests = new ArrayList<Request>(items.size());
        for (MediaItem item : items) {
            if (!(item instanceof CloudMediaItem)) continue;
            CloudMediaItem cloudItem = (CloudMediaItem) item;
            // The original is fetched by photo key under the CDN prefix, without the thumbnail
            // suffix that getUri adds.
            String uri = CloudImageRequest.HTTPS_PREFFIX + cloudItem.photoKey;
            // Passing the requests built so far lets freeSavePath skip names taken earlier in this
            // batch, for example by two items with the same photo id.
            requests.add(new Request(uri, freeSavePath(cloudItem.photoId, requests)));
        }
        PGLog.i(TAG, "downloadImage count = " + requests.size());
        // When no item was a cloud item, the service is not started.
        if (requests.isEmpty()) return;
        Intent intent = new Intent(context, ImageDownloadService.class);
        intent.setAction(ImageDownloadService.ACTION_DOWNLOAD_PICTURE);
        intent.putParcelableArrayListExtra(ImageDownloadService.EXTRA_PICTURE_MEDIA_PATH, requests);
        context.startService(intent);
    }

    /**
     * Tries name.jpg, then name_2.jpg, name_3.jpg and so on, until a path is neither on disk nor
     * queued. Example: if 7.jpg exists and 7_2.jpg is already queued, the result is 7_3.jpg.
     */
    private static String freeSavePath(String name, ArrayList<Request> queued) {
        String base = DOWNLOAD_PICTURE_SAVE_PATH + name;
        String path = base + ".jpg";
        int padding = 2;
        while (new File(path).exists() || isQueued(path, queued)) {
            path = base + "_" + padding + ".jpg";
            padding++;
        }
        return path;
    }

    private static boolean isQueued(String path, ArrayList<Request> queued) {
        for (Request r : queued) {
            if (path.equals(r.saveFilePath)) return true;
        }
        return false;
    }

    public int getDownloadingImageCount() {
        // While the service has no instance, both counts read as zero.
        ImageDownloadService service = ImageDownloadService.instance();
        return service == null ? 0 : service.getDownloadingPicCount();
    }

    public int getDownloadFailImageCount() {
        ImageDownloadService service = ImageDownloadService.instance();
        return service == null ? 0 : service.getDownloadFailPicCount();
    }

    public synchronized void addImageDownloadListener(ImageDownloadListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public synchronized void removeImageDownloadListener(ImageDownloadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Starts following the service's broadcasts; calls nest, matched by pause.
     */
    public void resume(Context context) {
        synchronized (this) {
            // Only the first of nested resumes registers; later ones only raise the count.
            if (mResumeCount++ > 0) return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ImageDownloadService.ACTION_DOWNLOAD_REMAIN_CHANGE);
        filter.addAction(ImageDownloadService.INTENT_ACTION_DOWNLOAD_STATE);
        // The application context is used both here and in pause, so the receiver is removed from
        // the same context whichever page calls.
        context.getApplicationContext().registerReceiver(mReceiver, filter);
    }

    public void pause(Context context) {
        synchronized (this) {
            // A pause with no open resume does nothing, and only the pause that brings the count
            // to zero unregisters.
            if (mResumeCount == 0 || --mResumeCount > 0) return;
        }
        context.getApplicationContext().unregisterReceiver(mReceiver);
    }

    private void notifyCountChanged() {
        // The counts are read once, so every listener gets the same pair.
        int downloading = getDownloadingImageCount();
        int failed = getDownloadFailImageCount();
        ArrayList<ImageDownloadListener> listeners;
        synchronized (this) {
            // The list is copied under the lock, so a listener may add or remove listeners inside
            // its callback without changing the list being iterated.
            listeners = new ArrayList<ImageDownloadListener>(mListeners);
        }
        for (ImageDownloadListener l : listeners) {
            l.onDownloadingCountChanged(downloading, failed);
        }
    }
}
