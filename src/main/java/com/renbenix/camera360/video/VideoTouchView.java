/*
 * A view that only turns raw touches into single taps and pinch-scale steps and forwards them to a
 * VideoGestureListener. onTouchEvent sends each event to a tap detector first and to a scale
 * detector only when the first does not consume it. Every callback checks for a listener, and with
 * none set onTouchEvent returns false, so the view takes no gesture.
 */
package com.renbenix.camera360.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class VideoTouchView extends View {

    /**
     * Public, so it can also be assigned directly instead of through setGestureListener.
     */
    public VideoGestureListener mListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    public VideoTouchView(Context context) {
        super(context);
        init();
    }

    public VideoTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setGestureListener(VideoGestureListener listener) {
        mListener = listener;
    }

    public interface VideoGestureListener {
        public boolean onSingleTapUp(MotionEvent event);
        public boolean onScaleBegin(ScaleGestureDetector detector);
        public boolean onScale(ScaleGestureDetector detector);
        public void onScaleEnd(ScaleGestureDetector detector);
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mListener != null && mListener.onSingleTapUp(e);
            }
        });

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return mListener != null && mListener.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return mListener != null && mListener.onScale(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.onScaleEnd(detector);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (mGestureDetector != null) {
            // Short-circuit order matters: the scale detector only sees events the tap detector
            // returned false for, so the down event accepted by onDown never reaches it.
            if (mListener != null && mGestureDetector.onTouchEvent(event)) {
                ret = true;
            } else if (mListener != null && mScaleGestureDetector.onTouchEvent(event)) {
                ret = true;
            }
        } else {
            return super.onTouchEvent(event);
        }
        return ret;
    }
}
