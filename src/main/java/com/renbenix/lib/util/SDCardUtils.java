package com.renbenix.lib.util;

import android.content.Context;

import java.io.File;

/**
 * The app's own folders on external storage.
 */
public final class SDCardUtils {

    private SDCardUtils() {
    }

    /**
     * The app's external folder of that name, created when missing.
     *
     * @return null when external storage is not available
     */
    public static File getSDCardDir(Context context, String name) {
        return context.getExternalFilesDir(name);
    }
}
