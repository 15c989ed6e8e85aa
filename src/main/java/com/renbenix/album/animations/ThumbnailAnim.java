package com.renbenix.album.animations;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import com.renbenix.album.opengles.GLESCanvas;

/**
 * An animation of every thumbnail of a grid: apply() moves one item, already placed at its rect,
 * by the current progress. It decelerates over 1.5 s.
 */
public abstract class ThumbnailAnim extends Animation {

    protected float mProgress = 0;

    public ThumbnailAnim() {
        setInterpolator(new DecelerateInterpolator(4));
        setDuration(1500);
    }

    @Override
    protected void onCalculate(float progress) {
        mProgress = progress;
    }

    public abstract void apply(GLESCanvas canvas, int index, Rect target);
}
