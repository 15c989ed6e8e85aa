/*
 * Shows the current photo full screen and turns touches into zoom, pan and paging. Each touch goes
 * first to the scale detector, which clamps mUserScale, and then to the gesture detector, which
 * pans when zoomed in, else adds to mSlideX, and pages on a horizontal fling. On release a slide
 * past a third of the width pages. render draws the current picture, plus both neighbours shifted
 * by one view width while a slide is in progress, all placed by getPictureRect. The listener hears
 * of taps, presses, scaling, full-screen changes and the first draw of each new current picture.
 */
package com.renbenix.camera360.gallery.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.camera360.gallery.RootActivity;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.Path;

/**
 * The full-screen photo: the model's current picture fitted into the view, scaled by the page's
 * zoom (smaller while the bars show) and by pinching when scalable; a horizontal swipe past a
 * third of the width, or a fling, moves to the next or previous photo.
 */
public class PhotoView extends GLBaseView {

    @SuppressWarnings("unused")
    private static final String TAG = "PhotoView";

    private static final float MAX_USER_SCALE = 4f;

    public interface Model {
        /** The item at offset from the current one (0 = current), or null. */
        public MediaItem getMediaItem(int offset);

        /** Its picture, or null while it is not decoded. */
        public ScreenNail getScreenNail(int offset);

        public int getCurrentIndex();

        public void moveTo(int index);
    }

    public interface ViewListener {
        public void onSingleTapConfirmed(int x, int y);

        public void onLongPress();

        public void lockOrientation();

        public void unlockOrientation();

        public void onFullScreenChanged(boolean full);

        public void onCurrentImageUpdated();

        public void onDeleteImage(Path path, int offset);

        public void onCommitDeleteImage();

        public void onDown();

        public void onUp();

        public void onScaleBegin();

        public void onScaleEnd();
    }

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    private Model mModel;
    private ViewListener mListener;

    private boolean mScalable = true;
    // This gallery has no film strip; the photo page asks so it can ignore taps meant for one.
    private final boolean mFilmMode = false;
    /**
     * Set by the page through setzoomScale and applied to every picture drawn.
     */
    private float mZoomScale = 1f;
    /**
     * Pinch scale of the current picture, kept between 1 and MAX_USER_SCALE; 1 counts as full
     * screen.
     */
    private float mUserScale = 1f;
    private float mCenterX, mCenterY;   // pan of the zoomed picture, in view pixels
    private float mSlideX;              // horizontal drag between photos
    private boolean mScaling;
    /**
     * Whether onCurrentImageUpdated has already fired for the current picture.
     */
    private boolean mCurrentShown;
    private final Rect mTempRect = new Rect();

    public PhotoView(RootActivity activity) {
        mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the detector following the gesture, so scroll, fling and
                // long press arrive.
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
            public void onLongPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.onLongPress();
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Finger movement during a pinch neither pans nor slides.
                if (mScaling) {
                    return true;
                }
                if (mUserScale > 1f) {
                    mCenterX -= dx;
                    mCenterY -= dy;
                } else {
                    // dx is the distance since the previous event, so a rightward drag makes
                    // mSlideX positive and brings the previous photo in.
                    mSlideX -= dx;
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling pages only at scale 1 and outside a pinch.
                if (mUserScale > 1f || mScaling) {
                    return false;
                }
                if (Math.abs(vx) > Math.abs(vy)) {
                    // A leftward fling (vx < 0) goes to the next photo, a rightward one to the
                    // previous.
                    switchPhoto(vx < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        mScaleDetector = new ScaleGestureDetector(activity,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Refusing here means the pinch is ignored entirely while not scalable.
                        if (!mScalable) {
                            return false;
                        }
                        mScaling = true;
                        if (mListener != null) {
                            mListener.onScaleBegin();
                        }
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        boolean wasFull = mUserScale <= 1f;
                        // Example: 3 times a factor of 1.5 is 4.5, clamped to 4; 1 times 0.8 is
                        // clamped up to 1.
                        mUserScale = Math.max(1f, Math.min(MAX_USER_SCALE,
                                mUserScale * detector.getScaleFactor()));
                        // Back at scale 1 the pan is cleared so the picture centres again.
                        if (mUserScale <= 1f) {
                            mCenterX = mCenterY = 0;
                        }
                        boolean isFull = mUserScale <= 1f;
                        // The listener hears only when the scale crosses between 1 and above, not
                        // on every step.
                        if (wasFull != isFull && mListener != null) {
                            mListener.onFullScreenChanged(isFull);
                        }
                        invalidate();
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        mScaling = false;
                        if (mListener != null) {
                            mListener.onScaleEnd();
                        }
                    }
                });
    }

    public void setModel(Model model) {
        mModel = model;
    }

    public void setViewListener(ViewListener listener) {
        mListener = listener;
    }

    public void setScalable(boolean scalable) {
        mScalable = scalable;
        // Switching scaling off also undoes any zoom and pan at once.
        if (!scalable && mUserScale != 1f) {
            mUserScale = 1f;
            mCenterX = mCenterY = 0;
            invalidate();
        }
    }

    public boolean getFilmMode() {
        return mFilmMode;
    }

    /**
     * The page's own scale of the picture (e.g. 0.9 while the bars show, 1 without).
     */
    public void setzoomScale(float scale) {
        mZoomScale = scale;
        invalidate();
    }

    /**
     * Told by the model that the picture at offset changed (decoded, or another photo).
     */
    public void notifyImageChange(int offset) {
        // A change at offset 0 re-arms onCurrentImageUpdated for the next draw; neighbour changes
        // only redraw.
        if (offset == 0) {
            mCurrentShown = false;
        }
        invalidate();
    }

    /**
     * Drops any slide in progress and the pinch flag.
     */
    public void pause() {
        mScaling = false;
        mSlideX = 0;
    }

    public void resume() {
        mCurrentShown = false;
        invalidate();
    }

    private void switchPhoto(int step) {
        if (mModel == null) {
            mSlideX = 0;
            return;
        }
        // Pages only when the model has a neighbour at that step; otherwise the slide snaps back.
        if (mModel.getMediaItem(step) != null) {
            mUserScale = 1f;
            mCenterX = mCenterY = 0;
            mModel.moveTo(mModel.getCurrentIndex() + step);
        }
        mSlideX = 0;
        invalidate();
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // The scale detector runs first so mScaling is already set when onScroll sees the same
        // event.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onDown();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: in a 1080 px view the threshold is 360; a 400 px drag to the right
                // pages back.
                if (mSlideX > getWidth() / 3f) {
                    switchPhoto(-1);
                } else if (mSlideX < -getWidth() / 3f) {
                    switchPhoto(1);
                } else if (mSlideX != 0) {
                    mSlideX = 0;
                    invalidate();
                }
                if (mListener != null) {
                    mListener.onUp();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Where the picture at offset is drawn, fitted into the view and centred.
     */
    private Rect getPictureRect(ScreenNail nail, int offset, Rect out) {
        int w = getWidth();
        int h = getHeight();
        // Example: a 4000x3000 picture in a 1080x1920 view fits at min(0.27, 0.64) = 0.27, giving
        // 1080x810; a zoom scale of 0.9 then makes it 972x729.
        float fit = Math.min(w / (float) nail.getWidth(), h / (float) nail.getHeight());
        float scale = fit * mZoomScale * (offset == 0 ? mUserScale : 1f);
        int dw = Math.round(nail.getWidth() * scale);
        int dh = Math.round(nail.getHeight() * scale);
        // Neighbours sit one view width to each side and move with the slide; only the current
        // picture takes the pan.
        float cx = w / 2f + mSlideX + offset * w + (offset == 0 ? mCenterX : 0);
        float cy = h / 2f + (offset == 0 ? mCenterY : 0);
        out.set(Math.round(cx - dw / 2f), Math.round(cy - dh / 2f),
                Math.round(cx + dw / 2f), Math.round(cy + dh / 2f));
        return out;
    }

    @Override
    public void render(GLESCanvas canvas) {
        super.render(canvas);
        if (mModel == null) {
            return;
        }
        for (int offset = -1; offset <= 1; offset++) {
            // Neighbours are drawn only while a slide is in progress.
            if (offset != 0 && mSlideX == 0) {
                continue;
            }
            ScreenNail nail = mModel.getScreenNail(offset);
            // An undecoded or empty picture is skipped, which also keeps getPictureRect from
            // dividing by zero.
            if (nail == null || nail.getWidth() <= 0 || nail.getHeight() <= 0) {
                continue;
            }
            Rect r = getPictureRect(nail, offset, mTempRect);
            nail.draw(canvas, r.left, r.top, r.width(), r.height());
            // Fires once after the current picture is first drawn following a change or resume.
            if (offset == 0 && !mCurrentShown) {
                mCurrentShown = true;
                if (mListener != null) {
                    mListener.onCurrentImageUpdated();
                }
            }
        }
    }

    /**
     * The effect that carries the current picture from where it is shown into the grid.
     */
    public PhotoFallbackEffect buildFallbackEffect(GLBaseView root, GLESCanvas canvas) {
        PhotoFallbackEffect effect = new PhotoFallbackEffect();
        // With no model or no drawable current picture the effect has no entries.
        if (mModel == null) {
            return effect;
        }
        MediaItem item = mModel.getMediaItem(0);
        ScreenNail nail = mModel.getScreenNail(0);
        if (item == null || nail == null || nail.getWidth() <= 0 || nail.getHeight() <= 0) {
            return effect;
        }
        // The rectangle is copied because mTempRect is reused on every render.
        effect.addEntry(item.getPath(), new Rect(getPictureRect(nail, 0, mTempRect)), nail);
        return effect;
    }
}
