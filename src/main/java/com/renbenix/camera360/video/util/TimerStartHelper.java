/*
 * Runs a whole-second countdown on the Handler of the thread that creates it and reports each step
 * to a TimerListener. startTimerTake arms it, the runnable ticks once per second, and
 * stopTimerTake cancels it. For a count of 3 the listener gets onTimerStart, then onTimerDecrement
 * with 3, 2 and 1 one second apart, then onTimerFinished about three seconds after the start.
 */
package com.renbenix.camera360.video.util;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TimerStartHelper {
  private Handler mTimerHandler = new Handler();
  private Runnable mTimerRunnable = null;
  private AtomicBoolean mTimerStopped = new AtomicBoolean(true);
  private TimerListener mTimerListener = null;
  private int mTimeCount = 3;
  private AtomicInteger mTimeValue = new AtomicInteger(mTimeCount);

  public TimerStartHelper() {
    initTimerRunnable();
  }

  public void startTimerTake(int timeInSeconds, TimerListener listener) {
    setTimeCount(timeInSeconds);
    mTimerListener = listener;
    // When a countdown is already running, no second runnable is posted; only the value is reset,
    // so the running loop restarts from the new count.
    if (mTimerStopped.get()) {
      mTimeValue.set(mTimeCount);
      setTimerStopped(false);
      mTimerHandler.post(mTimerRunnable);
      if (mTimerListener != null)
        mTimerListener.onTimerStart();
    } else {
      mTimeValue.set(mTimeCount);
    }
  }

  public boolean isTimerRunning() {
    // Returns false right after a start, until the first tick lowers the value below the count.
    return !mTimerStopped.get() && mTimeValue.get() >= 0 && mTimeValue.get() < mTimeCount;
  }

  public void stopTimerTake() {
    setTimerStopped(true);
    mTimeValue.set(0);
    mTimerHandler.removeCallbacks(mTimerRunnable);
    // The stop callback fires even when no countdown was running.
    if (mTimerListener != null)
      mTimerListener.onTimerStop();
  }

  private void setTimerStopped(boolean stop) {
    mTimerStopped.set(stop);
  }

  private void setTimeCount(int count) {
    mTimeValue.set(count);
    mTimeCount = count;
  }

  private void initTimerRunnable() {
    mTimerRunnable = new Runnable() {

      @Override
      public void run() {
        if (!mTimerStopped.get()) {
          // Reaching zero stops the timer without rescheduling, which ends the loop.
          if (mTimeValue.get() < 1) {
            setTimerStopped(true);
            if (mTimerListener != null)
              mTimerListener.onTimerFinished();
          } else {
            if (mTimerListener != null)
              mTimerListener.onTimerDecrement(mTimeValue.get());
            mTimeValue.decrementAndGet();
            mTimerHandler.postDelayed(mTimerRunnable, 1000);
          }
        }
      }
    };
  }

  public interface TimerListener {
    void onTimerDecrement(int value);

    void onTimerStart();

    void onTimerStop();

    void onTimerFinished();
  }

}
