/*
 * Adds two capture helpers to the camera model: a self-timer that counts down in one-second ticks
 * on a Handler, and a wrapper around PGAntiShake that passes its callbacks on to an
 * AntiShakeListener. The timer state is the stopped flag plus the remaining count, which
 * isTimerRunning reads and stopTimerTake zeroes. startAntiShake does nothing until
 * openAntiShakeFunction has created an instance. stopAntiShake keeps the instance but marks it to
 * be rebuilt on the next start, while closeAntiShakeFunction drops it.
 */
package com.renbenix.camera360.video;

import android.os.Handler;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.TimeUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PGCameraBase extends CameraModel implements PGAntiShake.AntiShakeStateChangeListener{

    private static final String TAG = PGCameraBase.class.getSimpleName();

    /**
     * 默认3秒间隔
     */
    private static final int DEFAULT_TIME_COUNT = 3;

    //timer mode
    private Handler mTimerHandler = new Handler();
    private Runnable mTimerRunnable = null;
    /**
     * Starts true, so the first startTimerTake takes the starting branch.
     */
    private AtomicBoolean mTimerStopped = new AtomicBoolean(true);
    private int mTimeCount = DEFAULT_TIME_COUNT;
    /**
     * Remaining seconds, initialized from the default count of 3.
     */
    private AtomicInteger mTimeValue = new AtomicInteger(mTimeCount);

    //anti-shake
    private PGAntiShake mAntiShakeInstance = null;
    private AntiShakeListener mAntiShakeListener = null;
    private boolean mAntiShakeStopped = false;
    private TimerCameraListener mTimerCameraListener = null;

    /**
     * Called on every startTimerTake. The running chain reposts whatever the field holds, so
     * replacing the runnable does not start a second chain.
     */
    private void initTimerRunnable(){
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mTimerStopped.get()) {
                    // With a count of 3, the ticks report 3, 2 and 1 one second apart, and the
                    // next tick sees 0, stops and reports finished.
                    if (mTimeValue.get() < 1) {
                        setTimerStopped(true);
                        if (mTimerCameraListener != null) {
                            mTimerCameraListener.onTimerFinished();
                        }
                    } else {
                        GLogger.i(TAG,String.valueOf(mTimeValue.get()));
                        GLogger.i(TAG, TimeUtils.getStringDate(System.currentTimeMillis(), "yyyyMMdd-HH:mm:ss.SSS"));
                        if (mTimerCameraListener != null) {
                            mTimerCameraListener.onTimerDecrement(mTimeValue.get());
                        }
                        mTimeValue.decrementAndGet();
                        // Posts the field rather than this, which is why a runnable built later
                        // takes over the chain.
                        mTimerHandler.postDelayed(mTimerRunnable, 1000);
                    }
                }
            }
        };
    }


    public void setTimerStopped(boolean flag){
        mTimerStopped.set(flag);
    }

    public boolean isTimerRunning(){
        if(!mTimerStopped.get()){
            GLogger.i("isTimerRunning", "timeValue=" + mTimeValue);
            // Reports false just after a start, while the value still equals the count, and after
            // stopTimerTake sets it to 0.
            return mTimeValue.get() >= 0 && mTimeValue.get() < mTimeCount;
        }else {
            return false;
        }
    }

    /**
     * Also overwrites the remaining value, so calling this during a countdown changes the count in
     * progress.
     */
    public void setTimeCount(int v){
        mTimeValue.set(v);
        mTimeCount = v;
    }


    /************************ anti-shake mode *******************************/
    public void openAntiShakeFunction(){
        // Creates the instance only once; later calls keep the existing one.
        if (mAntiShakeInstance == null) {
            mAntiShakeInstance = new PGAntiShake();
            mAntiShakeInstance.setAntiShakeStateChangeListener(this);
            mAntiShakeStopped = false;
        }
    }

    public void startAntiShake(AntiShakeListener listener){
        if(mAntiShakeInstance != null){
            // A stopped instance has unregistered its sensor, so a fresh one is built before
            // starting again.
            if (mAntiShakeStopped) {
                mAntiShakeInstance = new PGAntiShake();
                mAntiShakeInstance.setAntiShakeStateChangeListener(this);
                mAntiShakeStopped = false;
            }
            mAntiShakeListener = listener;
            // onStart is called before the run begins, and the listener must be non-null here.
            mAntiShakeListener.onStart();
            mAntiShakeInstance.startAntiShakeFunction();
        }
    }

    public void stopAntiShake(){
        if(mAntiShakeInstance != null){
            mAntiShakeInstance.stopAntiShakeFunction();
            mAntiShakeStopped = true;
            if(mAntiShakeListener != null){
                mAntiShakeListener.onStop();
            }
        }
    }

    public boolean isAntiShakeRunning(){
        return mAntiShakeInstance != null && mAntiShakeInstance.isAntiShakeRunning();
    }

    public void startTimerTake(TimerCameraListener listener){
        mTimerCameraListener = listener;
        initTimerRunnable();
        if(mTimerStopped.get()){
            mTimeValue.set(mTimeCount);
            setTimerStopped(false);
            mTimerHandler.post(mTimerRunnable);
            if (mTimerCameraListener != null) {
                mTimerCameraListener.onTimerStart();
            }
        } else {
            mTimeValue.set(mTimeCount);
        }
    }

    public void stopTimerTake(){
        setTimerStopped(true);
        mTimeValue.set(0);
        // Only the runnable currently held is removed; any other pending one sees the stopped flag
        // and does nothing.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        if (mTimerCameraListener != null) {
            mTimerCameraListener.onTimerStop();
        }
    }

    /**
     * Unlike stopAntiShake, this drops the instance, so openAntiShakeFunction is needed before the
     * next start.
     */
    public void closeAntiShakeFunction(){
        if(mAntiShakeInstance!=null){
            mAntiShakeInstance.stopAntiShakeFunction();
            mAntiShakeInstance = null;
            if(mAntiShakeListener != null){
                mAntiShakeListener.onStop();
            }
        }
    }

    /**
     * Requires openAntiShakeFunction to have been called first, since the instance is used without
     * a check.
     */
    public void cancelAntiShakeTakePicture(){
        mAntiShakeInstance.cancelCapture();
        if(mAntiShakeListener != null){
            mAntiShakeListener.onClose();
        }
    }

    /**
     * Reported as onClose whatever the flag's value.
     */
    @Override
    public void isCanTakePicture(boolean isTakePicture) {
        if(mAntiShakeListener!=null) {
            mAntiShakeListener.onClose();
        }
    }

    @Override
    public void isCameraShaking(boolean isShake,int level) {
        // Rising and falling levels both arrive as onUpdate; the direction flag is not passed on.
        if(mAntiShakeListener!=null){
            mAntiShakeListener.onUpdate(level);
        }
    }

    @Override
    public void antiShakeTimeout() {
        if(mAntiShakeListener !=null){
            mAntiShakeListener.onTimeout();
        }
    }

    public int getCameraFacing(){
        // Looks up the camera info array by the current camera id.
        return CameraManager.instance().getCameraInfo()[getCurCameraId()].facing;
    }

    public interface AntiShakeListener {
        void onStart();
        void onUpdate(int level);
        void onTimeout();
        void onClose();
        void onStop();
    }

    public interface TimerCameraListener {
        void onTimerStart();
        void onTimerDecrement(int timeValue);
        void onTimerFinished();
        void onTimerStop();
    }


}
