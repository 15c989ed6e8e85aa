/*
 * Turns accelerometer readings into a decaying shake level and tells a listener when the camera is
 * steady enough to take a picture. The sensor is registered at construction, but only RunningState
 * measures events: it raises a shared attenuation budget when the largest per-axis change is big.
 * A Handler loop started by startAntiShakeFunction drains that budget about every 75 ms and maps
 * it to a level. At level 0 the loop pauses, resets and reports isCanTakePicture(true); after 10 s
 * it reports a timeout instead. stopAntiShakeFunction unregisters the sensor, and nothing
 * registers it again.
 */
package com.renbenix.camera360.video;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.Baby360Application;

public class PGAntiShake implements SensorEventListener {
    /**
     * Ascending thresholds for level(); each is offset by minSensor before it is compared with a
     * reading's change.
     */
    private static final float[] SHAKE_STEP_VALUES = new float[]{0.1f, 0.23f, 0.4f, 0.7f, 1f, 1.35f, 1.75f};

    private static final String TAG = PGAntiShake.class.getName();
    private static final int DATA_X = 0;
    private static final int DATA_Y = 1;
    private static final int DATA_Z = 2;
    /**
     * Loop period in ms, and also the divisor that turns the elapsed time into a budget decrement.
     */
    private static final int DETECT_TIME = 75;
    /**
     * Budget units per level; getLevel divides the budget by this.
     */
    private static final int STEP = 5;
    /**
     * Milliseconds since the first loop tick after which the run times out.
     */
    private static final int TIME_OUT = 10000;

    private Sensor mAccelerometerSensor = null;
    private long mShakeContinueTime = 0;
    private long mFirstTimeMill = 0;
    private long mLastShakeContinueTime = 0;
    private SensorManager mSensorManager;
    private float mLastSensorX = 0;
    private float mLastSensorY = 0;
    private float mLastSensorZ = 0;
    /**
     * Starts at 7 * 5 + 5 = 40, the same value a maximum-level reading sets, so the first tick
     * gives 39 / 5 = level 7.
     */
    private int attenuationValue = SHAKE_STEP_VALUES.length * STEP + STEP;
    /**
     * Overwritten in the constructor with the value from camera settings.
     */
    private float minSensor = 0.2f;  //抖动值 过滤阀值

    private static final int MSG_LOOP_SHAKE = 0;
    private static final int MSG_TIME_OUT = 1;
    private static final int MSG_CAPTURE_DELAY = 2;
    /**
     * Last level reported to the listener. reset() does not touch it, so it carries over between
     * runs.
     */
    private int oldLevel = 0;
    private ModeAntiShakeState runningState;
    private ModeAntiShakeState pauseState;

    private ModeAntiShakeState curState;
    private AntiShakeStateChangeListener mAntiShakeStateChangeListener;

    private boolean isCaptureStarted = false;

    /**
     * Bound to the Looper of the thread that constructs the instance; the loop, timeout and state
     * changes all run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Timeout cancels the run before notifying; the listener must already be set by then.
            if(msg.what==MSG_TIME_OUT){
                cancelCapture();
                mAntiShakeStateChangeListener.antiShakeTimeout();
                isCaptureStarted = false;
            }else if (msg.what == MSG_LOOP_SHAKE){
                long curTimeMill = System.currentTimeMillis();
                // The first tick of a run records its start time; reset() clears it to 0 so the
                // next run starts a new 10 s window.
                if (0 == mFirstTimeMill) {
                    mFirstTimeMill = curTimeMill;
                }
                mShakeContinueTime = (curTimeMill - mFirstTimeMill);
                if (mShakeContinueTime >= TIME_OUT) {
                    this.sendEmptyMessage(MSG_TIME_OUT);
                    return;
                }
                // Usually about 75 ms between ticks, so the divisor gives 1 and the budget drops
                // by 1; a tick that arrives 300 ms late gives 4.
                long mShakeInterval = mShakeContinueTime - mLastShakeContinueTime;
                int curLevel = getLevel((int) (mShakeInterval / DETECT_TIME));
                GLogger.i(TAG,"curLevel = "+ curLevel +" oldLevel = "+oldLevel);
                mLastShakeContinueTime = mShakeContinueTime;
                // Listeners are told only on change: true when the level rose, false when it fell.
                if (oldLevel!=curLevel){
                    if (curLevel>oldLevel){
                        mAntiShakeStateChangeListener.isCameraShaking(true,curLevel);
                    }else{
                        mAntiShakeStateChangeListener.isCameraShaking(false,curLevel);
                    }
                    oldLevel = curLevel;
                }
                // Level 0 needs a budget of 0 or less. From 40 with no new shaking, that takes
                // about 40 ticks, or roughly 3 s.
                if (curLevel == 0) {
                    setState(pauseState);
                    reset();
                    isCaptureStarted = false;
                    mAntiShakeStateChangeListener.isCanTakePicture(true);
                } else {
                    sendEmptyMessageDelayed(MSG_LOOP_SHAKE,DETECT_TIME);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Registers for accelerometer events right away but starts paused, so events are ignored until
     * startAntiShakeFunction.
     */
    public PGAntiShake() {
        mSensorManager = (SensorManager) Baby360Application.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        runningState = new RunningState();
        pauseState = new PauseState();
        setState(pauseState);
        minSensor = CameraBusinessSettingModel.instance().getMinSensorValue();
    }

    public void cancelCapture(){
        handler.removeMessages(MSG_LOOP_SHAKE);
        setState(pauseState);
        reset();
        isCaptureStarted = false;
    }

    private interface ModeAntiShakeState {
        void onSensorChanged(SensorEvent event);
    }

    public interface AntiShakeStateChangeListener {
        void isCanTakePicture(boolean isTakePicture);
        void isCameraShaking(boolean isShake,int level);
        void antiShakeTimeout();
    }

    /**
     * Ignores readings so the budget only changes while a run is active.
     */
    private static class PauseState implements ModeAntiShakeState {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }
    }

    private class RunningState implements ModeAntiShakeState {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Changes are measured against the previous reading; after reset() that is zero, so
            // the first change equals the raw value.
            float fdx = event.values[DATA_X] - mLastSensorX;
            float fdy = event.values[DATA_Y] - mLastSensorY;
            float fdz = event.values[DATA_Z] - mLastSensorZ;
            float fDeltaX = Math.abs(fdx);
            float fDeltaY = Math.abs(fdy);
            float fDeltaZ = Math.abs(fdz);

            mLastSensorX = event.values[DATA_X];
            mLastSensorY = event.values[DATA_Y];
            mLastSensorZ = event.values[DATA_Z];
            float fMaxDelta = max(fDeltaX, fDeltaY, fDeltaZ);
            GLogger.i(TAG,"fMaxDelta = "+ fMaxDelta);
            // The budget only ever rises here. For example, level 2 gives 2 * 5 + 5 = 15, which
            // replaces the budget only if it is below 15.
            int level = level(fMaxDelta);
            if (level != 0) {
                int temp = level * STEP + STEP;
                if (temp > attenuationValue) {
                    GLogger.i(TAG,"temp = "+temp+" attenuationValue = "+ attenuationValue);
                    attenuationValue = temp;
                }
            }
        }
    }

    /**
     * @param fDelta 获取Delta里面最大值
     * @return 梯度
     */
    private int level(float fDelta) {
        int level;
        // Returns the first threshold index whose threshold exceeds the change, or 7 if none does.
        // With minSensor 0.2, a change of 0.5 passes 0.3 and 0.43 and stops at 0.6, giving level
        // 2.
        for (level = 0; level < SHAKE_STEP_VALUES.length; level++) {
            if (fDelta <= (SHAKE_STEP_VALUES[level]+minSensor)) {
                break;
            }
        }
        return level;
    }

    /**
     * @param delta 递减值
     */
    public int getLevel(int delta) {
        // Starts at 1, so budgets from 1 to 5 still report level 1 and only a budget of 0 or less
        // reports 0.
        int level = 1;
        if (delta <= 1) {
            // A delta of 0 or 1 still removes one unit, so the budget keeps draining even when
            // ticks come early.
            attenuationValue = attenuationValue - 1;
        } else {
            attenuationValue = attenuationValue - delta;
        }
        if (attenuationValue > STEP) {
            // For example, a budget of 39 gives level 7, and 12 gives level 2.
            level = (attenuationValue / STEP);
        } else if (attenuationValue <= 0) {
            attenuationValue = 0;
            level = 0;
        }
        return level;
    }

    /**
     * Restores the starting budget and timing; oldLevel and isCaptureStarted are left to the
     * callers.
     */
    private void reset() {
        attenuationValue = SHAKE_STEP_VALUES.length * STEP + STEP;
        mLastSensorX = 0;
        mLastSensorY = 0;
        mLastSensorZ = 0;
        mFirstTimeMill = 0;
        mShakeContinueTime = 0;
        mLastShakeContinueTime = 0;
    }

    private void setState(ModeAntiShakeState state) {
        curState = state;
    }

    private float max(float f1, float f2, float f3) {
        float f = f1 > f2 ? f1 : f2;
        f = f < f3 ? f3 : f;
        return f;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Forwards to the current state object, so pausing needs only a state swap and no
        // unregistering.
        curState.onSensorChanged(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * reset() runs first so that readings and timing left from a previous run do not count toward
     * this one.
     */
    public void startAntiShakeFunction(){
        reset();
        isCaptureStarted = true;
        setState(runningState);
        handler.sendEmptyMessage(MSG_LOOP_SHAKE);
    }

    /**
     * Removes all three message kinds and unregisters the sensor; this instance then receives no
     * more readings.
     */
    public void stopAntiShakeFunction(){
        handler.removeMessages(MSG_TIME_OUT);
        handler.removeMessages(MSG_LOOP_SHAKE);
        handler.removeMessages(MSG_CAPTURE_DELAY);
        mSensorManager.unregisterListener(this);
        mAccelerometerSensor = null;
        isCaptureStarted = false;
    }

    public boolean isAntiShakeRunning(){
        return isCaptureStarted;
    }

    public void setAntiShakeStateChangeListener(AntiShakeStateChangeListener listener) {
        this.mAntiShakeStateChangeListener = listener;
    }

}
