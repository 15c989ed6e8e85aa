/*
 * Runs a cloud bind-info sync on the IntentService worker thread, which handles one queued intent
 * at a time. On success it broadcasts ACTION_RESULT carrying back the caller's "rannum", so a
 * MyBroadCastReceiver can ignore answers to older requests.
 */
package com.renbenix.share.bind;

import android.app.IntentService;
import android.content.Intent;

import com.renbenix.lib.log.GLogger;

/**
 * Syncs the bind infos of the logged-in cloud user (BindManager.syncBindInfosOfCloud), then
 * broadcasts "FetchCloudBindInfoService.MyBroadCastReceiver" with the "rannum" of the request.
 * Only command 0 (extra "CMD") does any work.
 */
public class FetchCloudBindInfoService extends IntentService {
    public static final String TAG = "FetchCloudBindInfoService";
    public static final String ACTION_RESULT = "FetchCloudBindInfoService.MyBroadCastReceiver";

    public FetchCloudBindInfoService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int cmd = intent.getIntExtra("CMD", 0);
        // Declared final so the anonymous callback below can capture it. A missing "rannum" extra
        // yields 0, and a missing "CMD" also yields 0, so such an intent still runs the sync.
        final long rannum = intent.getLongExtra("rannum", 0);
        switch (cmd) {
            case 0:
                BindManager.syncBindInfosOfCloud(getApplicationContext(), new IBindProcess() {
                    @Override
                    public void beforeThread() {
                    }

                    @Override
                    public void stopProgress() {
                    }

                    @Override
                    public void finishBind() {
                        Intent result = new Intent(ACTION_RESULT);
                        result.putExtra("rannum", rannum);
                        sendBroadcast(result);
                    }

                    @Override
                    public void fail() {
                        // Failure only logs and sends no broadcast, so a waiting receiver hears
                        // nothing for this request.
                        GLogger.e(TAG, "sync bind infos failed");
                    }
                });
                break;
        }
    }
}
