/*
 * Holds source-type constants; identifySourceType ignores its set and returns TYPE_NOT_CATEGORIZED
 * (0) for every input.
 */
package com.renbenix.album.data;

public final class DataSourceType {
    public static final int TYPE_NOT_CATEGORIZED = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_PICASA = 2;
    public static final int TYPE_CAMERA = 3;

    public static int identifySourceType(MediaSet set) {
        return TYPE_NOT_CATEGORIZED;
    }
}
