package com.renbenix.album.animations;

import android.graphics.Rect;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.RelativePosition;

/**
 * Thumbnails fly out from one point (the place the user opened the album from) to their rects,
 * later items from farther back, and fade in on the way.
 */
public class ThumbnailScatteringAnim extends ThumbnailAnim {

    private static final int PHOTO_DISTANCE = 1000;

    private final RelativePosition mCenter;

    public ThumbnailScatteringAnim(RelativePosition center) {
        mCenter = center;
    }

    @Override
    public void apply(GLESCanvas canvas, int index, Rect target) {
        canvas.translate(
                (mCenter.getX() - target.centerX()) * (1 - mProgress),
                (mCenter.getY() - target.centerY()) * (1 - mProgress),
                index * PHOTO_DISTANCE * (1 - mProgress));
        canvas.setAlpha(mProgress);
    }
}
