package com.renbenix.lib.log;

import android.util.Log;

/**
 * The app's logger: thin static front of android.util.Log.
 * A null message is logged as "null": callers log values that may be null.
 */
public final class GLogger {

    private GLogger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, Throwable tr) {
        Log.d(tag, Log.getStackTraceString(tr));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, Throwable tr) {
        Log.i(tag, Log.getStackTraceString(tr));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, Log.getStackTraceString(tr));
    }

    /**
     * Logs the stack of the calling thread at this point, to see who called.
     */
    public static void printStackTrace(String tag) {
        Log.d(tag, Log.getStackTraceString(new Throwable("stack trace")));
    }

    /**
     * Logs the name of the calling method, tagged with its class.
     */
    public static void logMethodName() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(caller.getClassName(), caller.getMethodName());
    }
}
