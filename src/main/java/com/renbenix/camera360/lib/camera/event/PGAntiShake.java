/*
 * Detects camera shake from accelerometer readings and reports when the device has stayed still
 * long enough to shoot. The constructor registers for sensor data, and each event goes to the
 * current state object, which ignores it while paused. While running, it turns the largest
 * per-axis change into a level that can raise attenuationValue. startAntiShakeFunction starts a
 * handler loop, one tick every DETECT_TIME ms, that drains attenuationValue as time passes and
 * reports level changes. The loop ends with isCanTakePicture(true) once the level reaches 0, or
 * with antiShakeTimeout after TIME_OUT ms.
 */
package com.renbenix.camera360.lib.camera.event;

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

public class PGAntiShake implements SensorEventListener{

    private static final String TAG = PGAntiShake.class.getName();
    /**
     * 定时检测时间间隔
     */
    private static final int DETECT_TIME = 75;
    /**
     * 主线程检测
     */
    private static final int MSG_LOOP_SHAKE = 0;
    /**
     * 超时
     */
    private static final int MSG_TIME_OUT = 1;
    /**
     * 拍照命令发送时间
     */
    private static final int MSG_CAPTURE_DELAY = 2;
    /**
     * 步长
     */
    private static final int STEP = 5;
    /**
     * 超时时间
     */
    private static final int TIME_OUT = 10000;
    /**
     * 震动等级对应的阈值
     */
    private static final float[] SHAKE_STEP_VALUES = new float[]{0.10f, 0.23f, 0.4f, 0.7f, 1f, 1.35f, 1.75f};

    /**
     * Every callback comes from the handler loop without a null check, so a listener must be set
     * before startAntiShakeFunction.
     */
    public interface AntiShakeStateChangeListener {
        public void isCanTakePicture(boolean isCanTakePicture);
        public void isCameraShaking(boolean isShaking, int shakeLevel);
        public void antiShakeTimeout();
    }

    /**
     * Held in curState; the outer onSensorChanged delegates to it, so choosing runningState or
     * pauseState decides whether readings affect attenuationValue.
     */
    private interface ModeAntiShakeState {
        public void onSensorChanged(SensorEvent event);
    }

    /**
     * 震动检测结果回调
     */
    private AntiShakeStateChangeListener mAntiShakeStateChangeListener;
    /**
     * 当前震动的状态
     */
    private ModeAntiShakeState curState;
    /**
     * 开始检测
     */
    private ModeAntiShakeState runningState;
    /**
     * 休眠
     */
    private ModeAntiShakeState pauseState;
    /**
     * 前一个数据x的值
     */
    private float mLastSensorX = 0;
    /**
     * 前一个数据y的值
     */
    private float mLastSensorY = 0;
    /**
     * 前一个数据z的值
     */
    private float mLastSensorZ = 0;

    private static final int DATA_X = 0;
    private static final int DATA_Y = 1;
    private static final int DATA_Z = 2;

    /**
     * 数据衰减时间
     */
    private int attenuationValue = STEP * SHAKE_STEP_VALUES.length + STEP;

    /**
     * 最小的传感器值(默认0.2f)
     */
    private float minSensor = 0.2f;

    /**
     * Level last reported to the listener. reset() leaves it alone, so the first tick of a new run
     * is compared against the level the previous run ended on.
     */
    private int oldLevel = 0;
    /**
     * 获取重力传感器对象
     */
    private Sensor mAccelerometerSensor = null;
    /**
     * 管理传感器系统
     */
    private SensorManager mSensorManager;
    /**
     * 震动持续时间
     */
    private long mShakeContinueTime = 0;
    /**
     * 记录第一次震动的时间
     */
    private long mFirstTimeMill = 0;
    /**
     * 上一次震动的持续时间
     */
    private long mLastShakeContinueTime = 0;
    /**
     * 防抖是否开始
     */
    private boolean isCaptureStarted = false;

    /**
     * 回调结果的Hanlder
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // A timeout stops the loop through cancelCapture before notifying, so no further level
            // callbacks follow antiShakeTimeout.
            if (msg.what == MSG_TIME_OUT) {
                cancelCapture();
                mAntiShakeStateChangeListener.antiShakeTimeout();
                isCaptureStarted = false;
            } else if (msg.what == MSG_LOOP_SHAKE) {

                long curTimeMill = System.currentTimeMillis();
                // reset() zeroes mFirstTimeMill, so the first tick of a session stamps the start
                // time that elapsed time is measured from.
                if (0 == mFirstTimeMill) {
                    mFirstTimeMill = curTimeMill;
                }
                mShakeContinueTime = curTimeMill - mFirstTimeMill;

                // Once TIME_OUT (10000 ms) has elapsed, the timeout is posted instead of another
                // tick, which ends the loop.
                if (mShakeContinueTime >= TIME_OUT) {
                    sendEmptyMessage(MSG_TIME_OUT);
                    return;
                }

                // Converts the time since the previous tick into whole DETECT_TIME periods: 75 ms
                // gives 1, 230 ms gives 3. A delayed loop therefore still drains attenuationValue
                // in proportion to the time that has passed.
                long mShakeInterval = mShakeContinueTime - mLastShakeContinueTime;
                int curLevel = getLevel((int) (mShakeInterval / DETECT_TIME));
                GLogger.i(TAG, "curLevel = " + curLevel + " oldLevel = " + oldLevel);
                mLastShakeContinueTime = mShakeContinueTime;

                // Only changes are reported: a rise reports shaking at the new level, and a fall
                // reports not shaking at the new level.
                if (oldLevel != curLevel) {
                    if (curLevel > oldLevel) {
                        mAntiShakeStateChangeListener.isCameraShaking(true, curLevel);
                    } else {
                        mAntiShakeStateChangeListener.isCameraShaking(false, curLevel);
                    }
                    oldLevel = curLevel;

                }

                // Level 0 means attenuationValue has drained to 0, so detection pauses, counters
                // reset and capture is allowed. Any other level re-posts the tick.
                if (curLevel == 0) {
                    setState(pauseState);
                    reset();
                    isCaptureStarted = false;
                    mAntiShakeStateChangeListener.isCanTakePicture(true);
                } else {
                    // 每隔DETECT_TIME毫秒进行一次定时检测
                    sendEmptyMessageDelayed(MSG_LOOP_SHAKE, DETECT_TIME);
                }
            }
            super.handleMessage(msg);
        }
    };

    public PGAntiShake() {
        // 初始化管理传感器
        mSensorManager = (SensorManager) Baby360Application.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        // 获取重力传感器对象
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 第一个参数是监听器对象,第二个参数是要监听的传感器类型,第三个参数是触发频率
        mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        runningState = new RunningState();
        pauseState = new PauseState();
        setState(pauseState);
        // minSensor comes from business settings and is added to every threshold in level().
        minSensor = CameraBusinessSettingModel.instance().getMinSensorValue();

    }

    public void cancelCapture() {
        handler.removeMessages(MSG_LOOP_SHAKE);
        setState(pauseState);
        reset();
        isCaptureStarted = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Measures shake as the largest absolute change on any axis between this reading and the
     * previous one.
     */
    private class RunningState implements ModeAntiShakeState {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 获取事件的数据
            float fX = event.values[DATA_X] - mLastSensorX;
            float fY = event.values[DATA_Y] - mLastSensorY;
            float fZ = event.values[DATA_Z] - mLastSensorZ;
            // 取绝对值，计算变化的大小
            float fDeltaX = Math.abs(fX);
            float fDeltaY = Math.abs(fY);
            float fDeltaZ = Math.abs(fZ);
            // 将当前时间的数据赋给前一个数据
            mLastSensorX = event.values[DATA_X];
            mLastSensorY = event.values[DATA_Y];
            mLastSensorZ = event.values[DATA_Z];

            float fMaxDelta = max(fDeltaX, fDeltaY, fDeltaZ);

            GLogger.i(TAG, "fMaxDelta = " + fMaxDelta);
            int level = level(fMaxDelta);
            if (level != 0) {
                // A reading can only raise attenuationValue, never lower it. Level 7 gives 7*5+5 =
                // 40, the reset value; level 1 gives 10, which about ten on-time ticks (roughly
                // 750 ms) drain to 0.
                int temp = (level * STEP) + STEP;
                if (temp > attenuationValue) {
                    GLogger.i(TAG, "temp = " + temp + " attenuationValue = " + attenuationValue);
                    attenuationValue = temp;
                }
            }

        }
    }

    private static class PauseState implements ModeAntiShakeState{

        @Override
        public void onSensorChanged(SensorEvent event) {
            //什么都不干
        }
    }

    /**
     * 获取防抖等级
     *
     * @param fDelta 传感器变化值
     * @return 震动的等级
     */
    private int level(float fDelta) {
        // Returns the index of the first threshold that fDelta does not exceed once minSensor is
        // added, or 7 when it exceeds all of them. With minSensor 0.2f, a delta of 0.5f passes
        // 0.30f and 0.43f and stops at 0.6f, giving 2.
        int i = 0;
        while (i < SHAKE_STEP_VALUES.length) {
            if (fDelta <= SHAKE_STEP_VALUES[i] + minSensor) {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Subtracts the elapsed periods (at least 1) from attenuationValue, then maps what is left to
     * a level. Above STEP the level is attenuationValue / STEP; from 1 to STEP it is 1; at 0 or
     * below the value is clamped to 0 and the level is 0. From 40, the first tick leaves 39 and
     * returns 7.
     */
    public int getLevel(int delta) {

        if (delta <= 1) {
            attenuationValue--;
        } else {
            attenuationValue = attenuationValue - (delta);
        }
        int step = 0;
        if (attenuationValue > STEP) {
            step = attenuationValue / STEP;
        } else if (attenuationValue <= 0) {
            attenuationValue = 0;
            step = 0;
        } else {
            step = 1;
        }

        return step;
    }

    /**
     * Restores the drain counter to 40 and clears the previous reading and all timing; oldLevel
     * and isCaptureStarted are left as they are.
     */
    private void reset() {
        attenuationValue = STEP * SHAKE_STEP_VALUES.length + STEP;
        mLastSensorX = 0f;
        mLastSensorY = 0f;
        mLastSensorZ = 0f;
        mFirstTimeMill = 0;
        mShakeContinueTime = 0;
        mLastShakeContinueTime = 0;
    }

    private void setState(ModeAntiShakeState state) {
        curState = state;
    }

    private float max(float x, float y, float z) {
        float max = x > y ? x : y;
        return max < z ? z : max;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        curState.onSensorChanged(event);
    }

    /**
     * Posts the first tick at once without removing pending ones, so calling it during a run adds
     * a second tick chain.
     */
    public void startAntiShakeFunction() {
        reset();
        isCaptureStarted = true;
        setState(runningState);
        handler.sendEmptyMessage(MSG_LOOP_SHAKE);
    }

    /**
     * The constructor is the only place that registers, so after this call the instance receives
     * no readings.
     */
    public void stopAntiShakeFunction() {
        handler.removeMessages(MSG_TIME_OUT);
        handler.removeMessages(MSG_LOOP_SHAKE);
        handler.removeMessages(MSG_CAPTURE_DELAY);
        mSensorManager.unregisterListener(this);
        mAccelerometerSensor = null;
        isCaptureStarted = false;
    }

    public boolean isAntiShakeRunning() {
        return isCaptureStarted;
    }

    public void setAntiShakeStateChangeListener(AntiShakeStateChangeListener listener) {
        mAntiShakeStateChangeListener = listener;
    }
}
