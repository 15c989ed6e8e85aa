/*
 * Transparent touch overlay that passes single taps and pinch-scale gestures to one external
 * VideoGestureListener. Each constructor calls init, which builds a GestureDetector and a
 * ScaleGestureDetector whose callbacks forward to mListener, or return false when no listener is
 * set. onTouchEvent feeds events to those detectors only while a listener is present.
 */
package com.renbenix.camera360.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class  VideoTouchView extends View{

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	public  VideoGestureListener mListener;
	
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

	private void init() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        	
            // Returning true for the down event lets the view claim the gesture, so later events
            // of the same touch, including the tap-up, reach this view.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mListener != null ? mListener.onSingleTapUp(e) : false;
            }

            
        });
        
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),new ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				return mListener != null ? mListener.onScale(detector) : false;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return mListener != null ? mListener.onScaleBegin(detector) : false;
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
		// With no listener, the && stops before either detector and false is returned, so the
		// touch passes to views underneath.
		if (mGestureDetector != null) {
			boolean handled = false;
			handled = mListener != null && mGestureDetector.onTouchEvent(event);
			// Because of ||, the scale detector gets an event only when the gesture detector
			// returned false for it; a down event claimed by onDown never reaches the scale
			// detector.
			handled = handled || (mListener != null && mScaleGestureDetector.onTouchEvent(event));
			return handled;
		} else {
			return super.onTouchEvent(event);
		}
	}
	
	
	/**
	 * The implementer decides whether each event is consumed; every boolean it returns is passed
	 * back as the detector's result.
	 */
	public interface VideoGestureListener {

		boolean onScale(ScaleGestureDetector detector);

		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector);

		boolean onSingleTapUp(MotionEvent e);

	}

}
