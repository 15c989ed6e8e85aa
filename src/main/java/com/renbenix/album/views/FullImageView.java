/*
 * Draws the current photo and its two neighbours side by side, each fitted and centred, shifted by
 * a horizontal drag offset, over a black background. Touch events go through a GestureDetector:
 * scrolls add to mScrollOffset and redraw, while a fling or the finger lifting calls settle, which
 * picks a direction, asks the Model to move and resets the offset. mCurrentShown makes sure
 * onCurrentImageUpdated fires once per photo, on the first frame its texture is drawn. setModel
 * must be called before render shows anything.
 */
package com.renbenix.album.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.Texture;

/**
 * Shows the current photo of a Model full screen, fitted and centred, with its neighbours beside
 * it while it is dragged sideways. A drag past a quarter of the width, or a fling, moves to the
 * neighbour; a single tap goes to the listener (the page toggles its bars).
 */
public class FullImageView extends GLBaseView {

    private static final int BACKGROUND_COLOR = 0xFF000000;
    /**
     * Pixels between neighbouring photos: with a view 1080 wide, each neighbour sits 1100 pixels
     * from the current one.
     */
    private static final int GAP = 20;

    /**
     * The photos around the current one: offset 0 is the current photo, -1 and 1 its neighbours.
     */
    public interface Model {
        MediaItem getMediaItem(int offset);

        /**
         * The image of the photo at offset, or null while it loads.
         */
        Texture getTexture(int offset);

        int getCurrentIndex();

        void moveTo(int index);
    }

    public interface Listener {
        void onSingleTapConfirmed(int x, int y);

        void onFullScreenChanged(boolean full);

        void onDeleteImage(MediaPath path, int offset);

        void onCommitDeleteImage();

        void onCurrentImageUpdated();

        void onFilmModeChanged(boolean enabled);

        void onPictureCenter(boolean isCamera);
    }

    private Model mModel;
    private Listener mListener;
    private boolean mFilmMode;
    /**
     * Reset by resume and by a move, so the listener hears once per photo, when its texture first
     * exists.
     */
    private boolean mCurrentShown;

    private final GestureDetector mGestureDetector;
    /**
     * Horizontal drag distance, positive when dragged right; 0 at rest.
     */
    private float mScrollOffset;

    public FullImageView(PGBaseFragment fragment) {
        Context context = fragment.getAndroidContext();
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setModel(Model model) {
        mModel = model;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean getFilmMode() {
        return mFilmMode;
    }

    public void setFilmMode(boolean enabled) {
        if (mFilmMode == enabled) return;
        mFilmMode = enabled;
        if (mListener != null) mListener.onFilmModeChanged(enabled);
        invalidate();
    }

    public void resume() {
        mScrollOffset = 0;
        mCurrentShown = false;
        invalidate();
    }

    public void pause() {
        mScrollOffset = 0;
    }

    /**
     * Called by the model when its photos or their images changed.
     */
    public void notifyDataChange() {
        invalidate();
    }

    @Override
    public void render(GLESCanvas canvas) {
        canvas.fillRect(0, 0, getWidth(), getHeight(), BACKGROUND_COLOR);
        if (mModel == null) return;
        // With width 1080 and offset -200, the next photo is drawn at 900 and the previous one at
        // -1300.
        int step = getWidth() + GAP;
        for (int offset = -1; offset <= 1; offset++) {
            Texture texture = mModel.getTexture(offset);
            if (texture == null) continue;
            drawFitted(canvas, texture, Math.round(offset * step + mScrollOffset));
            if (offset == 0 && !mCurrentShown) {
                mCurrentShown = true;
                if (mListener != null) mListener.onCurrentImageUpdated();
            }
        }
        super.render(canvas);
    }

    private void drawFitted(GLESCanvas canvas, Texture texture, int dx) {
        int w = texture.getWidth();
        int h = texture.getHeight();
        if (w <= 0 || h <= 0) return;
        // A 4000 x 3000 photo in a 1080 x 1920 view gets scale min(0.27, 0.64) = 0.27 and is drawn
        // 1080 x 810 at y = 555.
        float scale = Math.min((float) getWidth() / w, (float) getHeight() / h);
        int dw = Math.round(w * scale);
        int dh = Math.round(h * scale);
        texture.draw(canvas, dx + (getWidth() - dw) / 2, (getHeight() - dh) / 2, dw, dh);
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // The detector runs first, so a fling has already settled and zeroed the offset before the
        // release check, and one gesture settles only once.
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mScrollOffset != 0) {
                settle(0);
            }
        }
        return true;
    }

    /**
     * Moves to the neighbour the drag or fling points at (if there is one) and recentres.
     */
    private void settle(float velocityX) {
        int direction = 0;
        // A negative offset means a leftward drag that pulls in the next photo (offset 1). With
        // width 1080, -300 passes the 270 threshold; -100 moves on only with a leftward fling, and
        // a plain release from settle(0) uses the threshold alone.
        if (mScrollOffset < -getWidth() / 4f || velocityX < 0 && mScrollOffset < 0) {
            direction = 1;
        } else if (mScrollOffset > getWidth() / 4f || velocityX > 0 && mScrollOffset > 0) {
            direction = -1;
        }
        mScrollOffset = 0;
        // When there is no neighbour that way, the photo only snaps back; a pending delete is
        // committed before the move.
        if (direction != 0 && mModel != null && mModel.getMediaItem(direction) != null) {
            if (mListener != null) mListener.onCommitDeleteImage();
            mCurrentShown = false;
            mModel.moveTo(mModel.getCurrentIndex() + direction);
        }
        invalidate();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here lets the detector go on to report scrolls, flings and taps for
            // this gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mListener != null) {
                mListener.onSingleTapConfirmed((int) e.getX(), (int) e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the new x, so subtracting it makes the photos
            // follow the finger.
            mScrollOffset -= distanceX;
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            settle(velocityX);
            return true;
        }
    }
}
