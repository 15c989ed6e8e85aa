/*
 * Seek bar that maps a zoom index onto a rate of index divided by maximum, and reports index
 * changes to a listener. updateView shows the bar and installs the listener only when zoom is
 * supported. Otherwise it hides the bar and drops the listener, so dragging reports nothing. The
 * maximum must be set before the index, because the rate divides by it.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renbenix.camera360.lib.camera.widget.PGSeekBar;

public class ZoomControlBarView extends PGSeekBar implements PGSeekBar.OnSeekChangedListener {
    
    private OnZoomChangedListener mListener;
    private int mZoomMax;
    private int mCurrentZoom;

    public static interface OnZoomChangedListener {
        public void onZoomValueChanged(int newZoom);
    }
    
    public ZoomControlBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.setOnSeekChangedListener(this);
        
        setOrientation(false);
    }
    
    public void updateView(boolean isSupport, int max, int current, OnZoomChangedListener listener) {
        if (isSupport) {
            setVisibility(VISIBLE);
            setZoomMax(max);
            setZoomIndex(current);
            // The listener is set after setZoomIndex, so the new listener is not told about the
            // starting index.
            mListener = listener;
        } else {
            setVisibility(INVISIBLE);
            mListener = null;
        }
    }
    
    public void setZoomMax(int max) {
        mZoomMax = max;
    }
    
    public void setZoomIndex(int zoomIndex) {
        // An unchanged index is ignored, which also skips the listener call.
        if(zoomIndex != mCurrentZoom){
            mCurrentZoom = zoomIndex;
            // Example: index 3 with max 10 gives a rate of 0.3.
            float rate = mCurrentZoom * 1.0f / mZoomMax;
            setCurrentSeekValue(rate);
            
            if(mListener != null){
                mListener.onZoomValueChanged(mCurrentZoom);
            }
        }
    }
    
    @Override
    public void onSeekValueChanged(float rate) {
        if (mListener != null) {
            // The cast truncates: rate 0.57 with max 10 gives 5.7, which becomes zoom 5.
            int newZoom = (int)(mZoomMax * rate);
            // Drags that stay inside one step produce the same index and are not reported again.
            if (mCurrentZoom != newZoom) {
                mCurrentZoom = newZoom;
                mListener.onZoomValueChanged(mCurrentZoom);
            }
        }
    }




}
