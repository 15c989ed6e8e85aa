package com.renbenix.album;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.renbenix.album.views.GLController;

/**
 * The display orientation of an album activity, as the GL root sees it. The screen follows the
 * device; nothing here holds the display in one orientation, so the GL content never needs
 * turning (compensation 0).
 */
public class OrientationManager implements GLController.OrientationSource {

    private final Activity mActivity;

    public OrientationManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Lets the screen follow the device again.
     */
    public void unlockOrientation() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public int getCompensation() {
        return 0;
    }
}
