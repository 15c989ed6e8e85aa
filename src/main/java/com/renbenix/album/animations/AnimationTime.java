package com.renbenix.album.animations;

import android.os.SystemClock;

/**
 * The time of the frame being drawn. The render view sets it once per frame, so every animation of
 * one frame computes from the same moment.
 */
public final class AnimationTime {

    private static volatile long sTime;

    private AnimationTime() {
    }

    /**
     * Takes the current uptime as the time of the frame.
     */
    public static void update() {
        sTime = SystemClock.uptimeMillis();
    }

    /**
     * The time of the current frame, in uptime milliseconds.
     */
    public static long get() {
        return sTime;
    }
}
