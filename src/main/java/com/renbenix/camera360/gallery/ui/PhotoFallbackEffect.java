/*
 * Animates the photo page's closing picture back into the grid. The page adds one entry per
 * picture with the rectangle it filled on screen, and sets a PositionProvider that maps a path to
 * a grid index and rectangle. Each draw call advances the animation, whose onCalculate stores the
 * eased progress, then draws every entry either moving from its source rectangle towards the
 * target or fading where it was. The effect lasts 300 ms with a decelerating curve.
 */
package com.renbenix.camera360.gallery.ui;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import com.renbenix.album.animations.Animation;
import com.renbenix.album.animations.AnimationTime;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.camera360.gallery.data.Path;

import java.util.ArrayList;

/**
 * The photo page's last picture shrinking from where it was shown into its slot of the page that
 * resumes; a photo the grid does not show fades out in place.
 */
public class PhotoFallbackEffect extends Animation {

    private static final int ANIM_DURATION = 300;

    public interface PositionProvider {
        public Rect getPosition(int index);

        public int getItemIndex(Path path);
    }

    private static class Entry {
        final Path path;
        final Rect source;
        final ScreenNail picture;

        Entry(Path path, Rect source, ScreenNail picture) {
            this.path = path;
            this.source = source;
            this.picture = picture;
        }
    }

    private final ArrayList<Entry> mList = new ArrayList<Entry>();
    private PositionProvider mPositionProvider;
    /**
     * Eased progress from 0 to 1, as set by onCalculate.
     */
    private float mProgress;

    public PhotoFallbackEffect() {
        setDuration(ANIM_DURATION);
        setInterpolator(new DecelerateInterpolator(2));
    }

    public void addEntry(Path path, Rect source, ScreenNail picture) {
        mList.add(new Entry(path, source, picture));
    }

    public void setPositionProvider(PositionProvider provider) {
        mPositionProvider = provider;
    }

    @Override
    protected void onCalculate(float progress) {
        mProgress = progress;
    }

    /**
     * Draws one frame; false once the effect has ended.
     */
    public boolean draw(GLESCanvas canvas) {
        boolean more = calculate(AnimationTime.get());
        for (Entry entry : mList) {
            // A path the provider cannot place (negative index), or a missing provider, leaves
            // target null and the entry fades.
            int index = mPositionProvider == null ? -1 : mPositionProvider.getItemIndex(entry.path);
            Rect target = index < 0 ? null : mPositionProvider.getPosition(index);
            Rect source = entry.source;
            canvas.save();
            if (target == null) {
                // Alpha falls from 1 to 0 as progress runs; save and restore keep it from reaching
                // later drawing.
                canvas.setAlpha(1f - mProgress);
                entry.picture.draw(canvas, source.left, source.top, source.width(), source.height());
            } else {
                float p = mProgress;
                // Each edge moves linearly with progress: a left of 0 going to 100 is at 50 when p
                // is 0.5.
                int left = Math.round(source.left + (target.left - source.left) * p);
                int top = Math.round(source.top + (target.top - source.top) * p);
                int right = Math.round(source.right + (target.right - source.right) * p);
                int bottom = Math.round(source.bottom + (target.bottom - source.bottom) * p);
                entry.picture.draw(canvas, left, top, right - left, bottom - top);
            }
            canvas.restore();
        }
        return more;
    }
}
