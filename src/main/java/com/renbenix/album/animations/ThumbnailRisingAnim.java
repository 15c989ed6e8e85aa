package com.renbenix.album.animations;

import android.graphics.Rect;

import com.renbenix.album.opengles.GLESCanvas;

/**
 * Thumbnails rise from behind the screen (away from the eye) to their place.
 */
public class ThumbnailRisingAnim extends ThumbnailAnim {

    private static final int RISING_DISTANCE = 128;

    @Override
    public void apply(GLESCanvas canvas, int index, Rect target) {
        canvas.translate(0, 0, RISING_DISTANCE * (1 - mProgress));
    }
}
