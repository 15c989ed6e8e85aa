/*
 * Adds a countdown timer for delayed capture and an anti-shake gate on top of the camera model.
 * The timer is a self-reposting Runnable on a Handler: each tick reports the current count,
 * decrements it and reschedules after one second until the count falls below 1, then stops and
 * reports completion. An atomic stopped flag and counter are shared by the runnable, the
 * start/stop methods and isTimerRunning. Anti-shake wraps a lazily created PGAntiShake; its state
 * callbacks are relayed to the caller's AntiShakeListener. openAntiShakeFunction must run before
 * startAntiShake has any effect.
 */
package com.renbenix.camera360.camera.model;

import android.os.Handler;

import com.renbenix.camera360.lib.camera.event.PGAntiShake;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.TimeUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PGCameraBase extends CameraModel implements PGAntiShake.AntiShakeStateChangeListener {
    private static final String TAG = PGCameraBase.class.getSimpleName();

    private static final int DEFAULT_TIME_COUNT = 3;

    /**
     * Created with no Looper argument, so ticks run on the thread that constructed this object.
     */
    private Handler mTimerHandler = new Handler();

    private Runnable mTimerRunnable = null;

    /**
     * Starts true so the first startTimerTake takes the fresh-start branch.
     */
    private AtomicBoolean mTimerStopped = new AtomicBoolean(true);

    private int mTimeCount = DEFAULT_TIME_COUNT;

    private AtomicInteger mTimeValue = new AtomicInteger(mTimeCount);

    private PGAntiShake mAntiShakeInstance = null;

    private AntiShakeListener mAntiShakeListener = null;

    private boolean mAntiShakeStopped = false;

    private TimerCameraListener mTimerCameraListener = null;

    /**
     * Trace with count 3: ticks report 3, 2, 1 one second apart, and the tick after 1 sees 0, sets
     * stopped and calls onTimerFinished, about three seconds after start.
     */
    private void initTimerRunnable() {
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // A tick already queued when stopTimerTake ran exits here without reposting.
                if (mTimerStopped.get())
                    return;
                if (mTimeValue.get() < 1) {
                    setTimerStopped(true);
                    if (null != mTimerCameraListener)
                        mTimerCameraListener.onTimerFinished();
                } else {
                    GLogger.i(TAG, String.valueOf(mTimeValue.get()));
                    GLogger.i(TAG, TimeUtils.getStringDate(System.currentTimeMillis(), "yyyyMMdd-HH:mm:ss.SSS"));
                    if (null != mTimerCameraListener)
                        mTimerCameraListener.onTimerDecrement(mTimeValue.get());
                    mTimeValue.decrementAndGet();
                    mTimerHandler.postDelayed(mTimerRunnable, 1000);
                }
            }
        };
    }

    public void setTimerStopped(boolean stopped) {
        mTimerStopped.set(stopped);
    }

    /**
     * True only between ticks: with count 3 the value is 3 right after start (false), then 2, 1
     * and 0 (true), and false again once stopped.
     */
    public boolean isTimerRunning() {
        boolean result = false;
        if (!mTimerStopped.get()) {
            GLogger.i("isTimerRunning", "timeValue=" + mTimeValue);
            result = (mTimeValue.get() >= 0 && mTimeValue.get() < mTimeCount);
        }
        return result;
    }

    /**
     * 设置延时倒数秒数
     *
     * @param timeCount 秒数
     */
    public void setTimeCount(int timeCount) {
        // Only affects a running countdown through the current value; the next start resets from
        // the new count.
        mTimeValue.set(timeCount);
        mTimeCount = timeCount;
    }

    public void openAntiShakeFunction() {
        if (null == mAntiShakeInstance) {
            mAntiShakeInstance = new PGAntiShake();
            mAntiShakeInstance.setAntiShakeStateChangeListener(this);
            mAntiShakeStopped = false;
        }
    }

    /**
     * Does nothing until openAntiShakeFunction has created the instance. After stopAntiShake a
     * fresh PGAntiShake replaces the stopped one. The listener must be non-null, since onStart is
     * called on it directly.
     */
    public void startAntiShake(AntiShakeListener l) {
        if (null != mAntiShakeInstance) {
            if (mAntiShakeStopped) {
                mAntiShakeInstance = new PGAntiShake();
                mAntiShakeInstance.setAntiShakeStateChangeListener(this);
                mAntiShakeStopped = false;
            }
            mAntiShakeListener = l;
            mAntiShakeListener.onStart();
            mAntiShakeInstance.startAntiShakeFunction();
        }
    }

    public void stopAntiShake() {
        if (null != mAntiShakeInstance) {
            mAntiShakeInstance.stopAntiShakeFunction();
            mAntiShakeStopped = true;
            if (null != mAntiShakeListener) {
                mAntiShakeListener.onStop();
            }
        }
    }

    public boolean isAntiShakeRunning() {
        return null != mAntiShakeInstance && mAntiShakeInstance.isAntiShakeRunning();
    }

    /**
     * The runnable is rebuilt on every call. If a countdown is already running it is not reposted
     * and no start callback fires; only the value resets, restarting the count.
     */
    public void startTimerTake(TimerCameraListener l) {
        mTimerCameraListener = l;
        initTimerRunnable();
        if (mTimerStopped.get()) {
            mTimeValue.set(mTimeCount);
            setTimerStopped(false);
            mTimerHandler.post(mTimerRunnable);
            if (null != mTimerCameraListener)
                mTimerCameraListener.onTimerStart();
        } else {
            mTimeValue.set(mTimeCount);
        }
    }

    public void stopTimerTake() {
        // Marking stopped first and zeroing the value keeps isTimerRunning false even if a tick
        // slips past removeCallbacks.
        setTimerStopped(true);
        mTimeValue.set(0);
        mTimerHandler.removeCallbacks(mTimerRunnable);
        if (null != mTimerCameraListener)
            mTimerCameraListener.onTimerStop();
    }

    /**
     * Unlike stopAntiShake, this drops the instance, so startAntiShake stays inert until
     * openAntiShakeFunction runs again.
     */
    public void closeAntiShakeFunction() {
        if (null != mAntiShakeInstance) {
            mAntiShakeInstance.stopAntiShakeFunction();
            mAntiShakeInstance = null;
            if (null != mAntiShakeListener) {
                mAntiShakeListener.onStop();
            }
        }
    }

    public void cancelAntiShakeTakePicture() {
        mAntiShakeInstance.cancelCapture();
        if (null != mAntiShakeListener) {
            mAntiShakeListener.onClose();
        }
    }

    /**
     * PGAntiShake state callbacks map onto the listener: this one to onClose, shaking updates to
     * onUpdate with the angle, timeout to onTimeout.
     */
    @Override
    public void isCanTakePicture(boolean isCanTake) {
        if (null != mAntiShakeListener) {
            mAntiShakeListener.onClose();
        }
    }

    @Override
    public void isCameraShaking(boolean isShaking, int angle) {
        if (null != mAntiShakeListener) {
            mAntiShakeListener.onUpdate(angle);
        }
    }

    @Override
    public void antiShakeTimeout() {
        if (null != mAntiShakeListener) {
            mAntiShakeListener.onTimeout();
        }
    }

    public interface AntiShakeListener {
        void onStart();

        void onUpdate(int angle);

        void onTimeout();

        void onClose();

        void onStop();
    }

    public interface TimerCameraListener {

        void onTimerStart();

        void onTimerDecrement(int count);

        void onTimerStop();

        void onTimerFinished();
    }

    public int getCameraFacing() {
        // Indexes the camera info array by the current camera id, so that id must be a valid
        // index.
        return CameraManager.instance().getCameraInfo()[getCurCameraId()].facing;
    }
}
