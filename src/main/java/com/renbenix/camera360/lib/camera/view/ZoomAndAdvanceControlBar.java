/*
 * Container for the zoom control bar that fades itself in and hides again after a delay.
 * Visibility changes go through a Handler on the thread that created the view, so show and hide
 * run as posted messages, not inside the calling method. mIsAutoHide decides whether a hide
 * message that comes due does anything.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renbenix.lib.util.ViewUtils;

import us.renbenix.baby360.R;

public class ZoomAndAdvanceControlBar extends RelativeLayout {
    
    private ZoomControlBarView mZoomControlBarView;
    
    /**
     * When false, hide messages are ignored and the bar stays visible until hide() is called.
     */
    private boolean mIsAutoHide = true;
    
    public static final int HIDE_DELAY_ZOOM_VIEW_MILL = 3000;
    private static final int MSG_ZOOM_CONTROL_HIDE = 1;
    private static final int MSG_ZOOM_CONTROL_SHOW = 2;

    public ZoomAndAdvanceControlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ZoomAndAdvanceControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomAndAdvanceControlBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.camera_zoom_tool_bar, this);
        mZoomControlBarView = (ZoomControlBarView) findViewById(R.id.zoom_control);
    }
    
    public ZoomControlBarView getZoomControlBarView() {
        return mZoomControlBarView;
    }
    
    /**
     * 设置view自动显示自动隐藏
     * @param isAutoHide   是否要自动隐藏
     * @param startDelay   延时隐藏的时间
     */
    public void setAutoVisible(boolean isAutoHide, long startDelay) {
        // Removing the pending hide first restarts the countdown, so repeated calls within the
        // delay keep the bar shown. The flag is stored before any hide message can run.
        mIsAutoHide = isAutoHide;
        mHandler.removeMessages(MSG_ZOOM_CONTROL_HIDE);
        mHandler.sendEmptyMessage(MSG_ZOOM_CONTROL_SHOW);
        mHandler.sendEmptyMessageDelayed(MSG_ZOOM_CONTROL_HIDE, startDelay);
    }
    
    /**
     * Same as setAutoVisible, keeping the current mIsAutoHide and using a 3000 ms delay.
     */
    public void resetVisible() {
        mHandler.removeMessages(MSG_ZOOM_CONTROL_HIDE);
        mHandler.sendEmptyMessage(MSG_ZOOM_CONTROL_SHOW);
        mHandler.sendEmptyMessageDelayed(MSG_ZOOM_CONTROL_HIDE, HIDE_DELAY_ZOOM_VIEW_MILL);
    }
    
    /**
     * Cancels a pending show and makes the bar invisible at once, without a fade. A hide message
     * already queued still runs and calls fadeOutWithInvisiable if mIsAutoHide is true.
     */
    public void hide() {
        mHandler.removeMessages(MSG_ZOOM_CONTROL_SHOW);
        setVisibility(View.INVISIBLE);
    }
    
    private Handler mHandler =  new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ZOOM_CONTROL_HIDE:
                    if (mIsAutoHide) {
                        ViewUtils.fadeOutWithInvisiable(ZoomAndAdvanceControlBar.this);
                    }
                    break;
                case MSG_ZOOM_CONTROL_SHOW:
                    ViewUtils.fadeIn(ZoomAndAdvanceControlBar.this);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
        
    };
}
