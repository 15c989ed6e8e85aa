package com.renbenix.share.bind;

import android.content.BroadcastReceiver;

/**
 * Receiver of the "FetchCloudBindInfoService.MyBroadCastReceiver" broadcast. curRan is the random
 * number of the latest sync request; subclasses accept only a broadcast carrying it ("rannum").
 */
public abstract class MyBroadCastReceiver extends BroadcastReceiver {

    protected long curRan;

    public void setRanNum(long ranNum) {
        curRan = ranNum;
    }
}
