/*
 * Posts a status bar notification that opens the given intent when tapped. It reads the title,
 * message and id from extras the caller put on that intent.
 */
package us.renbenix.baby360.push.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.R;
import us.renbenix.baby360.utils.Statistics;

public final class PushNotify {

    private static final String TAG = "newpush";

    public static final String KEY_TITLE = "notify_title";

    public static final String KEY_MSG = "notify_msg";

    public static final String KEY_ID = "notify_id";

    private PushNotify() {
    }

    public static boolean showNotify(Context context, Intent intent, int notifyid) {
        String title, msg;
        // The notification id used when the intent carries no KEY_ID extra.
        int id = 360000;
        boolean result = false;
        try {
            title = intent.getStringExtra(KEY_TITLE);
            msg = intent.getStringExtra(KEY_MSG) + "\n\n";
            id = intent.getIntExtra(KEY_ID, id);
        } catch (Exception e) {
            e.printStackTrace();
            GLogger.e(TAG, "notify error: " + e);
            return result;
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // notifyid is the PendingIntent request code, and FLAG_UPDATE_CURRENT replaces the extras
        // of an earlier PendingIntent with the same code. The id passed to notify comes from the
        // extra instead, and PushSimpleBean sets both to the same value.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyid, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(msg);
        mBuilder.setContentIntent(pendingIntent);
        Notification notification = mBuilder.getNotification();
        // Assigning rather than OR-ing sets only auto-cancel, so the notification is removed when
        // tapped. Sound is the only default enabled.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notificationManager.notify(id, notification); // 发送通知
        // Returns true once notify is posted; the only false result comes from reading the extras
        // throwing.
        result = true;
        Statistics.onEvent("推送", "PUSH消息展示");

        return result;
    }

}
