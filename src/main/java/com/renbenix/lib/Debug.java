/*
 * Compile-time switches for debug logging and performance tracing, all off, with a refresh time of
 * 5 * 1000 = 5000.
 */
package com.renbenix.lib;

@SuppressWarnings("unused")
public final class Debug {
    public static final boolean DEBUG = false;

    public static final boolean DEBUG_LOG = false;
    public static final boolean PERFORMANCE_DEBUG = false;
    public static final int PERFORMANCE_REFRESH_TIME = 5 * 1000;
}
