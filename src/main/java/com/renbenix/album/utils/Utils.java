package com.renbenix.album.utils;

import android.graphics.Color;

import com.renbenix.album.common.PGLog;
import com.renbenix.lib.Debug;
import com.renbenix.lib.util.Util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers of the album and gallery code: checks, number and colour conversions, quiet
 * closing and waiting.
 */
public final class Utils {

    private static final String TAG = "Utils";

    /**
     * What {@link #maskDebugInfo(Object)} shows instead of the text outside debug builds.
     */
    private static final String MASK_STRING = "********************************";

    private Utils() {
    }

    /**
     * Throws an AssertionError if the condition is false.
     */
    public static void assertTrue(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    /**
     * Throws an AssertionError with the message formatted from the arguments.
     */
    public static void fail(String message, Object... args) {
        throw new AssertionError(args.length == 0 ? message : String.format(message, args));
    }

    /**
     * The smallest power of two that is not below n, for n from 1 to 2^30. 3 gives 4; 4 gives 4.
     */
    public static int nextPowerOf2(int n) {
        if (n <= 0 || n > (1 << 30)) {
            throw new IllegalArgumentException("n is invalid: " + n);
        }
        n -= 1;
        n |= n >> 16;
        n |= n >> 8;
        n |= n >> 4;
        n |= n >> 2;
        n |= n >> 1;
        return n + 1;
    }

    public static int clamp(int x, int min, int max) {
        return Util.clamp(x, min, max);
    }

    public static int compare(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * The colour's alpha, red, green and blue, each from 0 to 1, in that order.
     */
    public static float[] intColorToFloatARGBArray(int color) {
        return new float[]{
                Color.alpha(color) / 255f,
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f};
    }

    /**
     * Closes the stream, if any, and only logs a failure.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            PGLog.w(TAG, "close fail", e);
        }
    }

    /**
     * Waits on the object's monitor (the caller holds it) until notified; an interrupt only ends
     * this wait, so callers loop on their own condition.
     */
    public static void waitWithoutInterrupt(Object object) {
        try {
            object.wait();
        } catch (InterruptedException e) {
            PGLog.w(TAG, "unexpected interrupt: " + object);
        }
    }

    /**
     * The text as is in debug builds; otherwise as many stars as it has characters (at most 32),
     * so that names of the user's albums stay out of the log. Null stays null.
     */
    public static String maskDebugInfo(Object info) {
        if (info == null) {
            return null;
        }
        String s = info.toString();
        int length = Math.min(s.length(), MASK_STRING.length());
        return Debug.DEBUG ? s : MASK_STRING.substring(0, length);
    }
}
