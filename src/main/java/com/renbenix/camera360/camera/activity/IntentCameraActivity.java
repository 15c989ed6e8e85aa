/*
 * Camera activity for the intent capture flow: it substitutes the intent versions of the camera
 * and preview fragments. On finish it returns whatever result code and intent the screens last
 * stored in IntentBufferDataManager.
 */
package com.renbenix.camera360.camera.activity;

import android.view.KeyEvent;

import com.renbenix.camera360.camera.controller.PGCameraFragment;
import com.renbenix.camera360.camera.controller.PicturePreviewFragment;
import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.activity.CameraActivity;

/**
 * intent的CameraActivity
 */
public class IntentCameraActivity extends CameraActivity {
    private static final String TAG = "IntentCameraActivity";

    @Override
    public PGCameraFragment createPGCameraFragment() {
        return new IntentPGCameraFragment();
    }

    @Override
    public PicturePreviewFragment createPicturePreviewFragment() {
        GLogger.i(TAG,"createPicturePreviewFragment");
        return new IntentPicturePreviewFragment();
    }

    /**
     * The caller gets the result the screens buffered: the picture, or RESULT_CANCELED.
     */
    @Override
    public void finish() {
        setResult(IntentBufferDataManager.get().getResultCode(), IntentBufferDataManager.get().getIntent());
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stores RESULT_CANCELED with the launching intent before calling finish, so finish
        // reports a cancel. Menu is consumed and does nothing, and every other key goes to
        // CameraActivity.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                IntentBufferDataManager.get().setIntent(RESULT_CANCELED,getIntent());
                finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
