/*
 * On each connectivity-change broadcast, flushes the album when a network is available. Only
 * between 08:00 and 23:00 local standard time, it then runs two throttled jobs. The first shows a
 * wake-up notification that opens the camera screen once more than the stored number of days
 * (default 30) have passed since the stored last-launch time. The second starts PushService when a
 * network is available and over 30 minutes have passed since it last did so. Both jobs write their
 * timestamps to one PushPreference, which is committed once and only if either changed.
 */
package us.renbenix.baby360.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.TimeZone;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.push.utils.PushNotify;
import us.renbenix.baby360.push.utils.PushPreference;
import us.renbenix.lib.network.NetworkUtils;

public class PushNewReceiver extends BroadcastReceiver {
	public static final String KEY_WEAK_UP_DAYS = "key_weak_up_days";
	public static final String KEY_WEAK_UP_TITLE = "key_weak_up_title";
	public static final String KEY_WEAK_UP_MSG = "key_weak_up_msg";
	public static final int DEFAULT_WEAK_DAYS = 30;
	public static final String KEY_LAST_LUNCH_TIME = "key_last_lunch_time";
	public static final int WEAK_UP_NOTIFY_ID = 360998;
	public static final String KEY_LAST_PUSH_TIME = "key_last_push_time";
	
	/**
	 * Millisecond offsets from local midnight; both ends of the window are excluded.
	 */
	private static final long START_CLOCK = 8 * 60 * 60 * 1000; // 8:00
	private static final long END_CLOCK = 23 * 60 * 60 * 1000; // 23:00
	private static final long DAY_TIME = 24 * 60 * 60 * 1000;
	/**
	 * Raw offset, with no daylight-saving adjustment, read once when the class loads.
	 */
	private static final long ZONE_OFFSET = TimeZone.getDefault().getRawOffset();
	private static final long ONE_MIN = 60 * 1000;

	private ConnectivityManager cm = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			if (cm == null) {
				// Fetched lazily on the first connectivity broadcast this instance sees.
				cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			if (network()) {
				Baby360.getMyAlbum().flush();
			}
			long nowTime = System.currentTimeMillis();
			// Shifting to local time lets integer division give local midnight: with a +8h offset
			// and 02:00 UTC, local time is 10:00, todayStart is local midnight, and 10:00 lies
			// between 08:00 and 23:00.
			long nowPushTime = nowTime + ZONE_OFFSET;
			long todayStart = nowPushTime / DAY_TIME * DAY_TIME;
			long todayEnd = todayStart + END_CLOCK;
			long todayStart8 = todayStart + START_CLOCK;

			boolean nowPush = false;
			if (nowPushTime > todayStart8 && nowPushTime < todayEnd) {
				nowPush = true;
			}

			if (nowPush) {
				PushPreference preference = new PushPreference(context);
				// With no stored launch time the default is now, so the elapsed time is 0 and no
				// wake-up notification is shown.
				long lastTime = preference.getLong(KEY_LAST_LUNCH_TIME, nowTime);
				int outTime = preference.getInt(KEY_WEAK_UP_DAYS, DEFAULT_WEAK_DAYS);
				boolean needCommit = false;
				// outTime is widened to long by DAY_TIME; for 30 days the threshold is
				// 2,592,000,000 ms.
				if (nowTime - lastTime > outTime * DAY_TIME) {
					// The stored time is reset to now, so the next wake-up can come no sooner than
					// outTime days later.
					preference.putLong(KEY_LAST_LUNCH_TIME, nowTime);
					needCommit = true;
					String title = preference.getString(KEY_WEAK_UP_TITLE,
							context.getResources().getString(R.string.str_weak_up_title));
					String msg = preference.getString(KEY_WEAK_UP_MSG,
							context.getResources().getString(R.string.str_weak_up_msg));
					
					Intent cameraIntent = Baby360Application.getStartCameraIntent(context);
					cameraIntent.putExtra("notify_title", title);
					cameraIntent.putExtra("notify_id", WEAK_UP_NOTIFY_ID);
					cameraIntent.putExtra("notify_msg", msg);
					PushNotify.showNotify(context, cameraIntent, WEAK_UP_NOTIFY_ID);
				}
				
				if (network()) {
					// A default of 0 lets the first check pass at once.
					long lastNotityTime = preference.getLong(KEY_LAST_PUSH_TIME, 0);
					if (nowTime - lastNotityTime > ONE_MIN * 30) {
						Intent pushIntent = new Intent(context, PushService.class);
						context.startService(pushIntent);
						preference.putLong(KEY_LAST_PUSH_TIME, nowTime);
						needCommit = true;
					}
				}

				// Both jobs share one commit, and it is skipped when neither wrote anything.
				if (needCommit) {
					preference.commit();
				}
			}
		}
	}

	private boolean network() {
		return (cm == null) ? false : NetworkUtils.isAvailableNetWork(cm);
	}

}
