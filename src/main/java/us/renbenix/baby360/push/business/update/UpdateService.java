/*
 * Downloads an APK on a background thread, shows its progress in one notification and opens the
 * package installer when it completes. onStartCommand checks the intent, the url extra and the
 * download folder, posts the first notification, then starts UpdateThread. MyDownloadProcess
 * receives FileUtils.downloadFile's callbacks (file name, percentage, finish) and updates the same
 * notification from that thread. The running flag, set under lock, turns away a second start until
 * onDestroy clears it. At ICE_CREAM_SANDWICH or later mBuilder is used; earlier versions use
 * notify with a RemoteViews layout.
 */
package us.renbenix.baby360.push.business.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.io.IOException;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.push.utils.FileUtils;
import us.renbenix.baby360.push.utils.IDownloadProcess;
import us.renbenix.baby360.push.utils.PushUtils;

public class UpdateService extends Service {


    private static final String TAG = "newpush";

    /**
     * Serves as both notification id and PendingIntent request code. Each update therefore
     * replaces one notification, and FLAG_UPDATE_CURRENT rewrites one pending intent.
     */
    public static final int DOWNLOADING = 360603;


    /**
     * Intent extra keys read by onStartCommand. The url is required; a missing title leaves the
     * notification title null.
     */
    public static final String URL = "url";
    public static final String DOWNLOADING_TITLE = "download_title";

    /**
     * Fixed at class load and chooses the Notification.Builder path or the hand-built Notification
     * path in every method here.
     */
    public static final boolean IS_4X0 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * Handed to the download code through getUpdateInterval.
     */
    private static final int UPDATE_INTERVAL = 1000;//每秒刷新一次进度

    /**
     * The progress bar maximum; rate values are drawn against this, so 100 means complete.
     */
    private static final int MAX_RATE = 100;//百分比

    /**
     * ARGB text colour applied only on the legacy path; the error path replaces it with red.
     */
    private static final int TEXT_COLOR = 0xff707070;

    private NotificationManager manager = null;

    private Notification.Builder mBuilder = null;

    private Notification notify = null;

    /**
     * Set to true only inside the lock; onDestroy sets it back to false.
     */
    private boolean running = false;

    /**
     * A zero-length array used only as the monitor for running.
     */
    private byte[] lock = new byte[0];

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent carries no url, so nothing is started and running is not touched.
        if (intent == null) {
            stopSelfResult(-1);
            return super.onStartCommand(intent, flags, startId);
        }

        GLogger.v(TAG, "UpdateService---> Start");

        // The check and set share one lock, so two start commands cannot both pass. The later one
        // gets the push_downloading toast.
        synchronized (lock) {
            if (running) {
                CommonToast.makeText(this, getResources().getString(R.string.push_downloading), Toast.LENGTH_LONG).show();
                stopSelfResult(-1);
                return super.onStartCommand(intent, flags, startId);
            }
            running = true;
        }

        String url = intent.getStringExtra(URL);
        if (url == null) {
            stopSelfResult(-1);
            return super.onStartCommand(intent, flags, startId);
        }

        GLogger.i(TAG, "url: " + url);
        // A null folder means there is nowhere to save the file, so a toast is shown and no
        // download starts.
        String downloadFolder = PushUtils.getDownLoadPath(this);

        if (downloadFolder == null) {
            CommonToast.makeText(this, getResources().getString(R.string.push_path_error), Toast.LENGTH_SHORT).show();
            stopSelfResult(-1);
            return super.onStartCommand(intent, flags, startId);
        }


        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String downLoadTitle = intent.getStringExtra(DOWNLOADING_TITLE);
        // The empty intent is only a placeholder; finish swaps in the install intent under the
        // same request code.
        Intent push = new Intent();
        PendingIntent pending = PendingIntent.getActivity(
                this,
                DOWNLOADING,
                push,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String text = getResources().getString(R.string.push_start_download);
        // Starts a determinate bar at 0 of MAX_RATE that rate later advances.
        if (IS_4X0) {
            // 4.0+
            mBuilder = new Notification.Builder(this);
            mBuilder.setSmallIcon(R.drawable.image_download);
            mBuilder.setContentTitle(downLoadTitle);
            mBuilder.setContentText(text);
            mBuilder.setProgress(MAX_RATE, 0, false);
            mBuilder.setContentIntent(pending);
            manager.notify(DOWNLOADING, mBuilder.getNotification());
        } else {
            // 4.0-

            notify = new Notification();
            notify.icon = R.drawable.image_download;
            notify.tickerText = downLoadTitle;
            notify.contentIntent = pending;
            notify.contentView = new RemoteViews(getPackageName(), R.layout.push_update_notify);
            notify.contentView.setTextColor(R.id.tv_push_noti_update, TEXT_COLOR);
            notify.contentView.setTextViewText(R.id.tv_push_noti_update, text);
            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
            notify.flags = Notification.FLAG_AUTO_CANCEL;
            manager.notify(DOWNLOADING, notify);
        }
        // The download blocks only UpdateThread, so onStartCommand returns at once.
        new UpdateThread(url, downloadFolder).start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        GLogger.v(TAG, "UpdateService---> End");
        // Clearing the flag lets the next start command begin a new download.
        running = false;
        super.onDestroy();
    }

    /**
     * Wraps PushUtils.getInstallIntent for the file in an activity PendingIntent, reusing request
     * code DOWNLOADING so it replaces the placeholder.
     */
    private PendingIntent getFinishPendingIntent(String file) {
        Intent intent = PushUtils.getInstallIntent(file);
        return PendingIntent.getActivity(this, DOWNLOADING, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Receives the download callbacks on UpdateThread. fileName stays null until setFileName is
     * called, and the progress text and the final path are built from it.
     */
    private class MyDownloadProcess implements IDownloadProcess {

        private String downloadFolder = null;
        private String fileName = null;

        public MyDownloadProcess(String downloadFolder) {
            this.downloadFolder = downloadFolder;
        }

        @Override
        public int getUpdateInterval() {
            return UPDATE_INTERVAL;
        }

        @Override
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        @Override
        public void rate(int rate) {
            // For example, rate 42 with file name a.apk shows "42%, a.apk" and a bar at 42 of 100.
            String text = rate + "%, " + fileName;
            if (IS_4X0) {
                // 4.0+
                mBuilder.setContentText(text);
                mBuilder.setSmallIcon(R.drawable.image_download);
                mBuilder.setProgress(MAX_RATE, rate, false);
                manager.notify(DOWNLOADING, mBuilder.getNotification());
            } else {
                // 4.0-

                notify.contentView.setTextViewText(R.id.tv_push_noti_update, text);
                notify.icon = R.drawable.image_download;
                notify.contentView.setProgressBar(R.id.pb_push_noti_update, MAX_RATE, rate, false);
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                manager.notify(DOWNLOADING, notify);
            }
        }

        @Override
        public void finish() {
            // Builds the path as folder, separator, then file name. It opens the installer at once
            // and also makes the notification open it on tap. stopSelf then leads to onDestroy,
            // which clears running.
            PendingIntent pending = getFinishPendingIntent(downloadFolder + File.separator + fileName);
            String text = getResources().getString(R.string.push_download_finish) + " (" + fileName + ")";
            startAppInstall(UpdateService.this, downloadFolder + File.separator + fileName);
            if (IS_4X0) {
                // 4.0+
                mBuilder.setSmallIcon(R.drawable.image_download);
                mBuilder.setContentText(text);
                mBuilder.setProgress(MAX_RATE, MAX_RATE, false);
                mBuilder.setContentIntent(pending);
                mBuilder.setAutoCancel(true);
                manager.notify(DOWNLOADING, mBuilder.getNotification());
            } else {
                // 4.0-
                notify.icon = R.drawable.image_download;
                notify.contentView.setTextViewText(R.id.tv_push_noti_update, text);
                notify.contentView.setProgressBar(R.id.pb_push_noti_update, MAX_RATE, MAX_RATE, false);
                notify.contentIntent = pending;
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                manager.notify(DOWNLOADING, notify);
            }
            stopSelf();
        }

        /**
         * Only an existing file is opened. FLAG_ACTIVITY_NEW_TASK is needed because the context is
         * a Service, not an Activity. The data is a file URI from Uri.fromFile with the APK MIME
         * type.
         */
        private void startAppInstall(final Context context, final String apkPath) {
            File mAppFile = new File(apkPath);
            GLogger.i(TAG, "mAppFile: " + mAppFile);
            if (mAppFile.exists()) {
                Log.v(TAG, "startAppInstall");
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(mAppFile), "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                Log.v(TAG, "The apk not exist!");
            }
        }
    }

    private class UpdateThread extends Thread {

        private String url = null;
        private String downloadFolder = null;

        public UpdateThread(String url, String downloadFolder) {
            this.url = url;
            this.downloadFolder = downloadFolder;
            // Puts the url in the thread name so it can be told apart in thread listings.
            setName("Apk download Thread,url=" + url);
        }

        @Override
        public void run() {
            MyDownloadProcess process = new MyDownloadProcess(downloadFolder);
            try {
                FileUtils.downloadFile(url, downloadFolder, process);
            } catch (IOException e) {

                // Deletes the partial file when a name was reported. A failure before setFileName
                // leaves nothing to delete.
                String fileName = process.getFileName();
                if (fileName != null) {
                    new File(downloadFolder + File.separator + fileName).delete();
                }

                String text = getResources().getString(R.string.push_download_error);
                // Shows the error text and leaves the progress bar where it stopped. Only the
                // legacy path turns the text red.
                if (IS_4X0) {
                    // 4.0+
                    mBuilder.setContentText(text);
                    mBuilder.setSmallIcon(R.drawable.image_download);
                    mBuilder.setAutoCancel(true);
                    manager.notify(DOWNLOADING, mBuilder.getNotification());
                } else {
                    // 4.0-
                    notify.icon = R.drawable.image_download;
                    notify.contentView.setTextViewText(R.id.tv_push_noti_update, text);
                    notify.contentView.setTextColor(R.id.tv_push_noti_update, Color.RED);
                    notify.flags = Notification.FLAG_AUTO_CANCEL;
                    manager.notify(DOWNLOADING, notify);
                }
                // Stopping the service leads to onDestroy, which clears running so the download
                // can be retried.
                stopSelf();
            }
        }
    }


}
