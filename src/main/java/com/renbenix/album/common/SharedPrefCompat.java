package com.renbenix.album.common;

import android.content.SharedPreferences;

/**
 * Saves preference edits without blocking the caller.
 */
public class SharedPrefCompat {

    /**
     * Writes in the background (apply); the in-memory values change at once.
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
