package com.renbenix.camera360.camera.focus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells when the phone has moved enough for the focus to be redone: it watches the accelerometer
 * and compares each reading with the values kept when the last focus started.
 */
public class FocusDistanceChecker implements SensorEventListener {

    /**
     * Change of acceleration on one axis (m/s^2) that counts as a move.
     */
    private static final float DISTANCE_THRESHOLD = 1.5f;

    public interface DistanceCheckerListener {
        /**
         * False when no refocus may be asked now; the reading is then dropped.
         */
        boolean preCheck();

        void onDistanceChanged();
    }

    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private final DistanceCheckerListener mListener;
    private boolean mRegistered;

    private final float[] mCurrentValues = new float[3];
    private final float[] mLastValues = new float[3];
    private boolean mHasCurrent;
    private boolean mHasLast;

    public FocusDistanceChecker(Context context, DistanceCheckerListener listener) {
        mListener = listener;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = (mSensorManager == null) ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void register() {
        if (mRegistered || mSensor == null) {
            return;
        }
        reset();
        mRegistered = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegister() {
        if (mRegistered) {
            mSensorManager.unregisterListener(this);
            mRegistered = false;
        }
    }

    /**
     * Forgets the kept values: the next reading becomes the new reference.
     */
    public void reset() {
        mHasLast = false;
        mHasCurrent = false;
    }

    /**
     * Keeps the latest reading as the reference that later moves are measured from.
     */
    public void updateLastSensorValues() {
        if (mHasCurrent) {
            System.arraycopy(mCurrentValues, 0, mLastValues, 0, 3);
            mHasLast = true;
        } else {
            mHasLast = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values == null || event.values.length < 3) {
            return;
        }
        System.arraycopy(event.values, 0, mCurrentValues, 0, 3);
        mHasCurrent = true;
        if (!mHasLast) {
            updateLastSensorValues();
            return;
        }
        if (!mListener.preCheck()) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (Math.abs(mCurrentValues[i] - mLastValues[i]) > DISTANCE_THRESHOLD) {
                updateLastSensorValues();
                mListener.onDistanceChanged();
                return;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
