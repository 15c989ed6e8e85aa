package com.renbenix.camera360.app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.renbenix.lib.log.GLogger;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.Baby360Application;

/**
 * Downloads an app update (PushUpdateDialog "update now") through the system DownloadManager.
 */
public class AppDownloadManager {
    private static final String TAG = "AppDownloadManager";

    private static AppDownloadManager sInstance;

    /** url -> id of the download already running for it */
    private final Map<String, Long> mDownloads = new HashMap<String, Long>();

    public static synchronized AppDownloadManager get() {
        if (sInstance == null) {
            sInstance = new AppDownloadManager();
        }
        return sInstance;
    }

    /**
     * Starts the download of url into the public Download folder as name + ".apk", with its
     * progress shown in the notification bar. When the same url is already being downloaded
     * (e.g. silently), it is not started again (its notification is already shown).
     *
     * @param md5  the server's MD5 of the file, may be null; kept in the download's description
     * @param from where the download was asked for (goes to the log)
     */
    public void downloadAppIfSilentSwitchFront(String url, String md5, String name, int from) {
        Context context = Baby360Application.getAppContext();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        GLogger.i(TAG, "download " + url + " from " + from);
        Long running = mDownloads.get(url);
        if (running != null) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(running);
            android.database.Cursor c = dm.query(query);
            try {
                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING
                            || status == DownloadManager.STATUS_PAUSED) {
                        return;
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        if (md5 != null) {
            request.setDescription(md5);
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + ".apk");
        mDownloads.put(url, dm.enqueue(request));
    }
}
