/*
 * Turns device tilt into a rotation that the gallery's GL root applies to its content. resume and
 * pause switch an OrientationEventListener on and off. Each reading is rounded into mOrientation.
 * When the activity has pinned its display orientation, the compensation is that orientation plus
 * the current display rotation, mod 360; otherwise it is 0. Only a change of the compensation
 * reaches the registered listeners, which are called one after another from a copy of the list.
 */
package com.renbenix.camera360.gallery;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.renbenix.album.views.GLController;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;

/**
 * The orientation source of the gallery's GL root. While resumed it follows the device; when the
 * activity holds its display in one orientation, the compensation (0, 90, 180, 270 degrees) is
 * what turns the content upright again; when the display follows the device it stays 0.
 * Listeners hear each change of the compensation.
 */
public class OrientationManager implements GLController.OrientationSource {

    public interface Listener {
        public void onOrientationCompensationChanged();
    }

    private final Activity mActivity;
    /**
     * Guarded by its own monitor, so listeners may be added or removed from any thread.
     */
    private final ArrayList<Listener> mListeners = new ArrayList<Listener>();
    private final MyOrientationEventListener mOrientationListener;

    /**
     * Last rounded device orientation in degrees. It starts as ORIENTATION_UNKNOWN and is passed
     * back to Util.roundOrientation as the previous value.
     */
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private int mOrientationCompensation = 0;

    public OrientationManager(Activity activity) {
        mActivity = activity;
        mOrientationListener = new MyOrientationEventListener(activity);
    }

    public void resume() {
        mOrientationListener.enable();
    }

    public void pause() {
        mOrientationListener.disable();
    }

    public void addListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    public int getCompensation() {
        return mOrientationCompensation;
    }

    private int getDisplayRotation() {
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * True for any requested orientation other than the four that let the display follow the
     * sensor or the user's setting, for example a fixed portrait request.
     */
    private boolean isDisplayHeld() {
        int requested = mActivity.getRequestedOrientation();
        return requested != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                && requested != ActivityInfo.SCREEN_ORIENTATION_SENSOR
                && requested != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                && requested != ActivityInfo.SCREEN_ORIENTATION_USER;
    }

    private class MyOrientationEventListener extends OrientationEventListener {

        public MyOrientationEventListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Readings with no usable tilt, such as when the device lies flat, leave both the
            // orientation and the compensation as they are.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            mOrientation = Util.roundOrientation(orientation, mOrientation);
            // Example: with a held display, a rounded orientation of 180 and a display rotation of
            // 90 give (180 + 90) % 360 = 270. A display that follows the device yields 0.
            int compensation = isDisplayHeld()
                    ? (mOrientation + getDisplayRotation()) % 360 : 0;
            if (compensation != mOrientationCompensation) {
                mOrientationCompensation = compensation;
                // Listeners run from a snapshot taken under the lock, so one may remove itself
                // during the callback without disturbing the loop, and no lock is held while they
                // run.
                ArrayList<Listener> listeners;
                synchronized (mListeners) {
                    listeners = new ArrayList<Listener>(mListeners);
                }
                for (Listener listener : listeners) {
                    listener.onOrientationCompensationChanged();
                }
            }
        }
    }
}
