package us.renbenix.baby360.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renbenix.lib.log.GLogger;

/**
 * Handles pushes off the main thread. PushGeTuiReceiver starts it with the payload in the "json"
 * extra; PushNewReceiver starts it with no extra so that stored pushes are handled again. Each
 * start hands its push to a PushThread, which stops the service when it has worked through the
 * stored and the queued pushes.
 */
public class PushService extends Service {
    private static final String TAG_JSON = "json";

    private PushThread mPushThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GLogger.i("newpush", "push service start");
        String json = intent != null ? intent.getStringExtra(TAG_JSON) : null;
        PushBean pushBean = PushBean.getPushBean(json);
        // A thread runs once: while one is working it takes the new push into its queue,
        // otherwise a new thread is started.
        if (mPushThread != null && mPushThread.isAlive()) {
            mPushThread.addPushBean(pushBean);
        } else {
            mPushThread = new PushThread(this);
            mPushThread.addPushBean(pushBean);
            mPushThread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mPushThread != null) {
            mPushThread.clear();
            mPushThread = null;
        }
        super.onDestroy();
    }
}
