/*
 * Follows device orientation with a sensor listener and turns it into an orientation compensation
 * in degrees, which subclasses apply through setOrientationIndicator. The listener exists only
 * while the activity is active: onStart or onResume creates it if absent, and onPause, onStop or
 * onDestroy disables and drops it. The compensation is written to the application object on each
 * change and on pause or stop. It is read back on create and whenever the listener is recreated,
 * so a new activity starts from the last known angle instead of 0.
 */
package com.renbenix.camera360.base;

import android.content.Context;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.lib.util.Util;

import us.renbenix.baby360.Baby360Application;

public abstract class BaseRotateActivity extends BaseActivity {

    private MyOrientationEventListener mOrientationListener;
    /**
     * Last rounded sensor angle; it starts as ORIENTATION_UNKNOWN and goes back into
     * Util.roundOrientation as the previous value.
     */
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Baby360Application gapp = (Baby360Application) getApplication();
        mOrientationCompensation = gapp.getOrientation();
    }

    @Override
    protected void onStart() {

        // onStart and onResume run the same check, so whichever comes first creates the listener
        // and the other finds it set; after onPause drops it, the next onResume builds a new one.
        if (mOrientationListener == null) {
            mOrientationListener = new MyOrientationEventListener(this);
            mOrientationListener.enable();
            Baby360Application gapp = (Baby360Application) getApplication();
            mOrientationCompensation = gapp.getOrientation();
        }
        // Applied every time, without animation, so the views match the stored angle before any
        // sensor event arrives.
        setOrientationIndicator(mOrientationCompensation,false);
        super.onStart();
    }

    @Override
    protected void onResume() {

        if (mOrientationListener == null) {
            mOrientationListener = new MyOrientationEventListener(this);
            mOrientationListener.enable();
            Baby360Application gapp = (Baby360Application) getApplication();
            mOrientationCompensation = gapp.getOrientation();
        }
        setOrientationIndicator(mOrientationCompensation,false);
        super.onResume();
    }

    protected abstract void setOrientationIndicator(int mOrientationCompensation,boolean animation);

    @Override
    protected void onPause() {

        // Saves the angle before dropping the listener; once onPause has run the field is null, so
        // the same block in onStop does nothing.
        if (mOrientationListener != null) {
            Baby360Application gapp = (Baby360Application) getApplication();
            gapp.setOrientation(mOrientationCompensation);
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mOrientationListener != null) {
            Baby360Application gapp = (Baby360Application) getApplication();
            gapp.setOrientation(mOrientationCompensation);
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only disables the listener; unlike onPause and onStop, it does not save the angle.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        super.onDestroy();
    }

    private class MyOrientationEventListener
            extends OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
            mOrientation = Util.roundOrientation(orientation, mOrientation);
            // When the screen is unlocked, display rotation may change. Always
            // calculate the up-to-date orientationCompensation.
            int orientationCompensation = (mOrientation+ Util.getDisplayRotation(BaseRotateActivity.this)) % 360;
            // Example: a rounded sensor angle of 90 with a display rotation of 270 gives
            // (90+270)%360 = 0. Only a changed value is stored and pushed to the views, so
            // repeated sensor events at the same angle cost nothing.
            if (mOrientationCompensation != orientationCompensation) {
                mOrientationCompensation = orientationCompensation;
                Baby360Application gapp = (Baby360Application) getApplication();
                gapp.setOrientation(mOrientationCompensation);
                // When GAdapter.isAccelerometerRotation is false, the views get
                // GAdapter.getDefaultSceneRotation() instead, though the sensor value is still
                // saved above.
                if (GAdapter.isAccelerometerRotation(BaseRotateActivity.this)) {
                    setOrientationIndicator(mOrientationCompensation,false);
                }
                else {
                    setOrientationIndicator(GAdapter.getDefaultSceneRotation(),false);
                }
            }
        }
    }
}
