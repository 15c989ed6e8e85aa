package com.renbenix.album;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.renbenix.lib.util.Util;

/**
 * Where the user's eye is in front of the screen, for a parallax of the GL album: the eye starts
 * centred at 0.3 m (z = -distance in pixels) and moves as the gyroscope turns the device, as if
 * the device turned under a still eye (at most 30 degrees off the centre). The listener gets every
 * change.
 */
public class EyePosition {

    private static final float MAX_ANGLE = (float) Math.toRadians(30);
    private static final float NANOSECOND = 1e-9f;
    private static final float USER_DISTANCE_METER = 0.3f;

    public interface EyePositionListener {
        void onEyePositionChanged(float x, float y, float z);
    }

    private final Context mContext;
    private final EyePositionListener mListener;
    private final Display mDisplay;
    private final Sensor mSensor;
    private final float mUserDistance;
    private final PositionListener mPositionListener = new PositionListener();

    private long mStartTime = -1;
    private float mAngleX;
    private float mAngleY;
    private float mX;
    private float mY;
    private float mZ;

    public EyePosition(Context context, EyePositionListener listener) {
        mContext = context;
        mListener = listener;
        mUserDistance = Util.meterToPixel(USER_DISTANCE_METER);
        WindowManager wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = wManager.getDefaultDisplay();
        SensorManager sManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mSensor = sManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    /**
     * Puts the eye back in the centre and tells the listener.
     */
    public void resetPosition() {
        mStartTime = -1;
        mAngleX = mAngleY = 0;
        mX = mY = 0;
        mZ = -mUserDistance;
        mListener.onEyePositionChanged(mX, mY, mZ);
    }

    /**
     * Turns the eye by the device's rotation rates (rad/s) over the time since the last reading,
     * within 30 degrees of the centre each way.
     */
    private void onGyroscopeChanged(float gx, float gy, long timestampNanos) {
        if (mStartTime < 0) {
            mStartTime = timestampNanos;
            return;
        }
        float dt = (timestampNanos - mStartTime) * NANOSECOND;
        mStartTime = timestampNanos;

        // Rates around the device axes, turned into the screen's axes for the display rotation.
        float rx = gy;
        float ry = gx;
        switch (mDisplay.getRotation()) {
            case Surface.ROTATION_90:
                rx = -gx;
                ry = gy;
                break;
            case Surface.ROTATION_180:
                rx = -gy;
                ry = -gx;
                break;
            case Surface.ROTATION_270:
                rx = gx;
                ry = -gy;
                break;
        }
        mAngleX = clampAngle(mAngleX - rx * dt);
        mAngleY = clampAngle(mAngleY - ry * dt);

        mX = mUserDistance * (float) Math.sin(mAngleX);
        mY = mUserDistance * (float) Math.sin(mAngleY);
        mZ = -(float) Math.sqrt(Math.max(0, mUserDistance * mUserDistance - mX * mX - mY * mY));
        mListener.onEyePositionChanged(mX, mY, mZ);
    }

    private static float clampAngle(float angle) {
        return Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
    }

    /**
     * Starts following the gyroscope (if the device has one) from the centre.
     */
    public void resume() {
        if (mSensor != null) {
            SensorManager sManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            sManager.registerListener(mPositionListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        mStartTime = -1;
        mAngleX = mAngleY = 0;
        mX = mY = 0;
        mZ = -mUserDistance;
        mListener.onEyePositionChanged(mX, mY, mZ);
    }

    public void pause() {
        if (mSensor != null) {
            SensorManager sManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            sManager.unregisterListener(mPositionListener);
        }
    }

    private class PositionListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            onGyroscopeChanged(event.values[0], event.values[1], event.timestamp);
        }
    }
}
