/*
 * Turns requests from any thread into a software frame: requestRender marks a render as pending
 * and posts an invalidate, and onDraw then takes the render lock, runs renderFrame (which lays the
 * content pane out again when asked, when the bitmap is resized or when the compensation changes)
 * and copies the frame bitmap to the screen. Touches go the other way, through the inverted
 * compensation matrix into the content pane, under the same lock. The flags are guarded by
 * mRenderLock, while the idle listener list has its own monitor, so listeners can be queued
 * without waiting for a frame.
 */
package com.renbenix.album.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.album.animations.AnimationTime;
import com.renbenix.album.opengles.GLESCanvas;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The GL root done in software: a plain View whose onDraw lays out and renders the content pane
 * into a frame bitmap through a GLESCanvas, then shows the frame. While frozen, paused or told to
 * skip one render, it shows the last frame again. The render lock is a ReentrantLock held for each
 * frame, each touch and each idle callback, so page code that holds it sees no frame in between.
 * Idle listeners run after the next frame; added on the main thread (which renders), they run at
 * once, because the caller may wait for them.
 */
public class GLRenderView extends View implements GLController {

    private final ReentrantLock mRenderLock = new ReentrantLock();
    private final ArrayList<OnGLIdleListener> mIdleListeners = new ArrayList<OnGLIdleListener>();

    private GLBaseView mContentPane;
    private OrientationSource mOrientationSource;
    private int mCompensation;
    private final Matrix mCompensationMatrix = new Matrix();

    private Bitmap mFrame;
    /**
     * Volatile because requestRender may set it from any thread; renderFrame clears it and idle
     * listeners receive it as renderRequested.
     */
    private volatile boolean mRenderRequested;
    private boolean mLayoutRequested;
    private boolean mFreeze;
    private boolean mCancelNextRender;
    private boolean mPaused;
    /**
     * Static and set only while the content pane renders, so a listener added from inside render
     * code is not run in the middle of the pass.
     */
    private static boolean sInRender;
    /**
     * True from a handled ACTION_DOWN until UP or CANCEL; it decides whether later moves reach the
     * pane and whether a replaced pane needs a cancel.
     */
    private boolean mInDownState;

    private final Runnable mIdleRunner = new Runnable() {
        @Override
        public void run() {
            runIdleListeners();
        }
    };

    public GLRenderView(Context context) {
        this(context, null);
    }

    public GLRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    @Override
    public void addOnGLIdleListener(OnGLIdleListener listener) {
        synchronized (mIdleListeners) {
            mIdleListeners.add(listener);
        }
        // Off the main thread, or during a render, the listener waits: the requested frame makes
        // onDraw post mIdleRunner.
        if (Looper.myLooper() == Looper.getMainLooper() && !sInRender) {
            runIdleListeners();
        } else {
            requestRender();
        }
    }

    /**
     * Whether a render pass is running (on the main thread, which renders here).
     */
    public static boolean isInRenderPass() {
        return sInRender;
    }

    @Override
    public void requestRender() {
        mRenderRequested = true;
        // postInvalidate may be called from any thread; onDraw then runs on the main thread.
        postInvalidate();
    }

    @Override
    public void requestLayoutContentPane() {
        mRenderLock.lock();
        try {
            mLayoutRequested = true;
        } finally {
            mRenderLock.unlock();
        }
        requestRender();
    }

    @Override
    public void lockRenderThread() {
        mRenderLock.lock();
    }

    @Override
    public void unlockRenderThread() {
        mRenderLock.unlock();
    }

    @Override
    public void setContentPane(GLBaseView content) {
        mRenderLock.lock();
        try {
            if (mContentPane == content) return;
            if (mContentPane != null) {
                // The old pane ends its gesture with a synthetic cancel before it is detached, so
                // its motion targets do not stay set.
                if (mInDownState) {
                    long now = android.os.SystemClock.uptimeMillis();
                    MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    mContentPane.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    mInDownState = false;
                }
                mContentPane.detachFromRoot();
            }
            mContentPane = content;
            if (content != null) {
                content.attachToRoot(this);
            }
            mLayoutRequested = true;
        } finally {
            mRenderLock.unlock();
        }
        requestRender();
    }

    @Override
    public void setOrientationSource(OrientationSource source) {
        mRenderLock.lock();
        try {
            mOrientationSource = source;
        } finally {
            mRenderLock.unlock();
        }
        requestRender();
    }

    @Override
    public void freeze() {
        mRenderLock.lock();
        try {
            mFreeze = true;
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public void unfreeze() {
        mRenderLock.lock();
        try {
            mFreeze = false;
        } finally {
            mRenderLock.unlock();
        }
        requestRender();
    }

    @Override
    public void cancelNextRender() {
        mRenderLock.lock();
        try {
            mCancelNextRender = true;
        } finally {
            mRenderLock.unlock();
        }
    }

    /**
     * Stops rendering (the last frame stays shown) until onResume.
     */
    public void onPause() {
        mRenderLock.lock();
        try {
            mPaused = true;
        } finally {
            mRenderLock.unlock();
        }
    }

    public void onResume() {
        mRenderLock.lock();
        try {
            mPaused = false;
            mLayoutRequested = true;
        } finally {
            mRenderLock.unlock();
        }
        requestRender();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestLayoutContentPane();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AnimationTime.update();
        mRenderLock.lock();
        try {
            // A cancelled render is used up by one onDraw even when frozen or paused too.
            boolean skip = mFreeze || mPaused || mCancelNextRender;
            mCancelNextRender = false;
            if (!skip) {
                renderFrame();
            }
            // A skipped render shows the previous frame again; before the first render nothing is
            // drawn.
            if (mFrame != null) {
                canvas.drawBitmap(mFrame, 0, 0, null);
            }
        } finally {
            mRenderLock.unlock();
        }
        // Listeners are posted rather than run here, so they start after onDraw returns and the
        // render lock is free.
        synchronized (mIdleListeners) {
            if (!mIdleListeners.isEmpty()) {
                post(mIdleRunner);
            }
        }
    }

    private void renderFrame() {
        int width = getWidth();
        int height = getHeight();
        // With no size nothing is rendered and mRenderRequested stays set.
        if (width <= 0 || height <= 0) return;
        if (mFrame == null || mFrame.getWidth() != width || mFrame.getHeight() != height) {
            mFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A new bitmap means a new size, so the pane is laid out again.
            mLayoutRequested = true;
        }
        mRenderRequested = false;
        // A changed compensation swaps width and height for 90 and 270, which also needs a new
        // layout.
        int compensation = mOrientationSource == null ? 0 : mOrientationSource.getCompensation();
        if (compensation != mCompensation) {
            mCompensation = compensation;
            mLayoutRequested = true;
        }
        if (mLayoutRequested) {
            layoutContentPane();
        }
        // The frame is cleared before the null check, so a missing pane gives an empty frame.
        GLESCanvas glCanvas = new GLESCanvas(new Canvas(mFrame));
        glCanvas.clearBuffer();
        if (mContentPane == null) return;
        sInRender = true;
        try {
            // For a 1080x1920 view turned 90: move to the centre (540, 960), rotate, then move
            // back by (-960, -540), centring the pane's 1920x1080 frame.
            if (mCompensation != 0) {
                glCanvas.translate(width / 2, height / 2);
                glCanvas.rotate(mCompensation, 0, 0, 1);
                if (mCompensation % 180 != 0) {
                    glCanvas.translate(-height / 2, -width / 2);
                } else {
                    glCanvas.translate(-width / 2, -height / 2);
                }
            }
            mContentPane.render(glCanvas);
        } finally {
            sInRender = false;
        }
    }

    private void layoutContentPane() {
        mLayoutRequested = false;
        int w = getWidth();
        int h = getHeight();
        // The content pane is laid out in the turned frame; touches are mapped into it.
        mCompensationMatrix.reset();
        if (mCompensation != 0) {
            // For 90 or 270 the pane gets the view's height as its width and the reverse, matching
            // the translate in renderFrame.
            int cw = mCompensation % 180 != 0 ? h : w;
            int ch = mCompensation % 180 != 0 ? w : h;
            // Built as the same pane-to-view transform that renderFrame applies, then inverted in
            // place so that it maps view touches into pane coordinates.
            mCompensationMatrix.preTranslate(w / 2, h / 2);
            mCompensationMatrix.preRotate(mCompensation);
            mCompensationMatrix.preTranslate(-cw / 2, -ch / 2);
            mCompensationMatrix.invert(mCompensationMatrix);
            w = cw;
            h = ch;
        }
        if (mContentPane != null && w != 0 && h != 0) {
            mContentPane.layout(0, 0, w, h);
        }
    }

    private void runIdleListeners() {
        ArrayList<OnGLIdleListener> listeners;
        synchronized (mIdleListeners) {
            if (mIdleListeners.isEmpty()) return;
            // Copied and cleared under the monitor, so a listener may add listeners without
            // touching the list being walked; those wait for the next idle.
            listeners = new ArrayList<OnGLIdleListener>(mIdleListeners);
            mIdleListeners.clear();
        }
        ArrayList<OnGLIdleListener> keep = new ArrayList<OnGLIdleListener>();
        mRenderLock.lock();
        try {
            if (mFrame == null) {
                // At least 1x1 so a listener has a canvas even before the first frame.
                mFrame = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                        Bitmap.Config.ARGB_8888);
            }
            for (OnGLIdleListener listener : listeners) {
                // Each listener gets its own canvas on the shared frame.
                GLESCanvas glCanvas = new GLESCanvas(new Canvas(mFrame));
                if (listener.onGLIdle(glCanvas, mRenderRequested)) {
                    keep.add(listener);
                }
            }
        } finally {
            mRenderLock.unlock();
        }
        if (!keep.isEmpty()) {
            synchronized (mIdleListeners) {
                // Kept listeners go back after any added while the others ran.
                mIdleListeners.addAll(keep);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mInDownState = false;
        } else if (!mInDownState && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // The event is copied because transform changes it in place; the copy is recycled in the
        // finally block.
        boolean copied = mCompensation != 0;
        if (copied) {
            event = MotionEvent.obtain(event);
            event.transform(mCompensationMatrix);
        }
        mRenderLock.lock();
        try {
            boolean handled = mContentPane != null && mContentPane.dispatchTouchEvent(event);
            // Only a handled down starts the gesture, so later moves of an unhandled one return at
            // the check above.
            if (action == MotionEvent.ACTION_DOWN && handled) {
                mInDownState = true;
            }
            return handled;
        } finally {
            mRenderLock.unlock();
            if (copied) event.recycle();
        }
    }
}
