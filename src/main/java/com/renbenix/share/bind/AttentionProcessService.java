/*
 * Handles each incoming intent on the IntentService worker thread. It reads the "data" bundle and,
 * when its CMD value is 0, passes the URL and SITES strings to ServiceConnection.setAttention and
 * logs the reply. Other CMD values do nothing, and any exception from the call is printed and
 * dropped.
 */
package com.renbenix.share.bind;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.net.ServiceConnection;

public class AttentionProcessService extends IntentService{
    public static final String TAG = "AttentionProcessService";
    public static final String CALL_ACTION = "com.renbenix.camera360.share.bind.AttentionProcessService";
    public static final String CMD="CMD";
    public static final String URL="URL";
    public static final String SITES="SITES";

    public AttentionProcessService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle data = intent.getBundleExtra("data");
        int cmd = data.getInt(CMD);
        switch (cmd){
            case 0:
                // The URL entry is what setAttention receives as its first argument.
                String uid =  data.getString(URL);
                String sites =  data.getString(SITES);
                try {
                   String result = ServiceConnection.setAttention(uid, sites);
                    GLogger.i(TAG,"result = "+result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }
}
