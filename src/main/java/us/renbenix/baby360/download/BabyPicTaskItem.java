/*
 * Builds a download request for one BabyPhoto. Its save path is unique against files on disk and
 * against paths already handed out in this process. The item also holds observable download state
 * and byte progress. Each on* method sets the state, marks the object changed and notifies
 * observers.
 */
package us.renbenix.baby360.download;

import android.os.Environment;
import android.util.Log;

import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

import us.renbenix.baby360.timeline.model.BabyPhoto;

public class BabyPicTaskItem extends Observable {
    private static final String TAG = "CloudDownloadingItem";
    /**
     * Process-wide set of paths already claimed, guarded by its own lock. Nothing removes entries,
     * so a path stays reserved for the life of the process, even after its file is gone.
     */
    private static final Set<String> sReservedPaths = new HashSet<String>();
    public static final String DOWNLOAD_PICTURE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/BabyPics/";

    /**
     * Codes for mDownloadingState, numbered apart from the service's DownloadState.
     */
    public interface DownloadState {
        int DOWNLOAD_PROGRESS = 0;
        int DOWNLOAD_WAITING = 1;
        int DOWNLOAD_CANCEL = 2;
        int DOWNLOAD_COMPLETE = 3;
        int DOWNLOAD_ERROR = 4;
    }
    private BabyPhoto mBabyPhoto;
    private int mTotal;
    private int mDownloaded;
    public Request request;
    public int mDownloadingState = DownloadState.DOWNLOAD_WAITING;

    public BabyPicTaskItem(BabyPhoto babyPhoto) {
        mBabyPhoto = babyPhoto;
    }

    /**
     * Tries id.jpg, then id_2.jpg, id_3.jpg and so on, until a path neither exists on disk nor is
     * reserved. For example, with id.jpg on disk and id_2.jpg reserved earlier, it returns
     * id_3.jpg. The new request is also kept in the public request field.
     */
    public  Request newAndSetRequest() {
        if (mBabyPhoto == null) {
            // Thrown when the item was built with a null photo.
            throw new NullPointerException("mMediaItem不能为空");
        }
        String identity = mBabyPhoto.getBabyId();
        String downloadKey = mBabyPhoto.getUri();
        String pathWithoutSuffix = BabyImageDownloadModel.DOWNLOAD_PICTURE_SAVE_PATH + identity;
        String path = pathWithoutSuffix +".jpg";

        GLogger.i(TAG,"identity = "+identity+" downloadKey = "+downloadKey + " pathWithoutSuffix = "+pathWithoutSuffix +" path = "+path);
        int padding = 1;
        while (true) {
            if (padding != 1) {
                path = pathWithoutSuffix + "_" + padding +".jpg";
            }
            File file = new File(path);
            boolean exists = file.exists();
            // reservePath runs only for paths not on disk. A false result means another item
            // claimed the path first, so the next suffix is tried.
            if (!exists && reservePath(path)) {
                request = new Request(downloadKey,path);
                return request;
            }
            padding++;
        }

    }
    public BabyPhoto getMediaItem(){
        return mBabyPhoto;
    }

    /**
     * Set.add returns false for a path already present, so checking and claiming happen as one
     * step under the lock.
     */
    private static boolean reservePath(String path) {
        synchronized (sReservedPaths) {
            return sReservedPaths.add(path);
        }
    }

    public int getTotal() {
        return mTotal;
    }

    public int getDownloaded() {
        return mDownloaded;
    }

    /**
     * setChanged must come first, because notifyObservers does nothing unless the object is marked
     * changed.
     */
    public void onDownloadProgress(int downloaded, int total) {
        Log.i(TAG,"onDownloadProgress total = "+total+" downloaded = "+downloaded);
        mDownloadingState = DownloadState.DOWNLOAD_PROGRESS;
        mTotal = total;
        mDownloaded = downloaded;
        setChanged();
        notifyObservers();
    }

    public void onDownloadComplete() {
        Log.i(TAG,"onDownloadComplete");
        mDownloadingState = DownloadState.DOWNLOAD_COMPLETE;
        setChanged();
        notifyObservers();
    }
    public void onDownloadCancel() {
        Log.i(TAG,"onDownloadCancel");
        mDownloadingState = DownloadState.DOWNLOAD_CANCEL;
        setChanged();
        notifyObservers();
    }
    public void onDownloadWaiting() {
        Log.i(TAG,"onDownloadWaiting");
        mDownloadingState = DownloadState.DOWNLOAD_WAITING;
        setChanged();
        notifyObservers();
    }

    public void onDownloadError() {
        Log.i(TAG,"onDownloadError");
        mDownloadingState = DownloadState.DOWNLOAD_ERROR;
        setChanged();
        notifyObservers();
    }
}
