package com.renbenix.lib.util;

import com.renbenix.lib.log.GLogger;

/**
 * Logs how long the steps of one piece of work take: start it, mark each step, end it.
 */
public class DebugHelper {

    private static final String TAG = DebugHelper.class.getSimpleName();

    private String mName;
    private long mStartTime;
    private long mLastTime;

    public void start(String name) {
        mName = name;
        mStartTime = System.currentTimeMillis();
        mLastTime = mStartTime;
        GLogger.d(TAG, mName + " start");
    }

    /**
     * Logs the time since the last mark (or the start).
     */
    public void mark(String step) {
        long now = System.currentTimeMillis();
        GLogger.d(TAG, mName + " " + step + ": " + (now - mLastTime) + " ms");
        mLastTime = now;
    }

    /**
     * Logs the time since the start.
     */
    public void end() {
        GLogger.d(TAG, mName + " end, total: " + (System.currentTimeMillis() - mStartTime) + " ms");
    }
}
