/*
 * Process-wide singleton holding the result code and intent that a screen of the intent camera
 * sets, for IntentCameraActivity.finish to pass to setResult. Each setIntent call overwrites all
 * three fields, and the shown code never resets them, so a value lasts until the next call.
 */
package com.renbenix.camera360.camera.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Intent 的缓存, 传递onActivityResult 的参数
 */
public class IntentBufferDataManager {
    private static final IntentBufferDataManager INSTANCE = new IntentBufferDataManager();

    private IntentBufferDataManager() {
    }

    public static IntentBufferDataManager get() {
        return INSTANCE;
    }

    private Intent intent = null;
    private boolean dataReceive = false;
    private int resultCode = Activity.RESULT_CANCELED;

    public void setIntent(int resultCode, Intent intent) {
        this.intent = intent;
        // True only when a non-null intent was given, whatever the result code.
        this.dataReceive = this.intent != null;
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean dataReceive() {
        return dataReceive;
    }
}
