/*
 * Binds the recording screen's child views from a root layout and updates them as recording starts
 * and stops. The constructor looks up each child by id. initVideoViewListener then passes the
 * action listener to the bottom bar and the gesture listener to the touch overlay, so it must run
 * before taps do anything. updateVideoView switches the timer, the red icon and the bottom bar
 * together, and updateThumbView shows the latest capture only while not recording.
 */
package com.renbenix.camera360.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.camera.controller.CameraLayout;
import com.renbenix.camera360.camera.view.ThumbnailView;
import com.renbenix.camera360.lib.camera.view.PreviewView;

import us.renbenix.baby360.R;

public class PGVideoView extends AbsVideoView {
	private static final int HIDE_PREVIEW_TEXT_TIPS_MSG = 1;

	private VideoViewActionListener listener;
	public PreviewView mPreviewView;

	private ImageView mRecordingIcon;
	private TextView mRecordingTimeView;
	public CameraLayout cameraLayout;


	public VideoBottomView mVideoBottomMenuView;

	private VideoTouchView mVideoTouchView;

	public PGVideoView(View rootView, Context context) {
		cameraLayout = (CameraLayout) rootView.findViewById(R.id.layout_camera_container);
		mVideoBottomMenuView = (VideoBottomView) rootView.findViewById(R.id.layout_camera_bottom_bar);
		mPreviewView = (PreviewView) rootView.findViewById(R.id.layout_camera_preview);
		mRecordingTimeView = (TextView) rootView.findViewById(R.id.recording_time);
		mRecordingIcon = (ImageView) rootView.findViewById(R.id.recording_icon);
		mVideoTouchView = (VideoTouchView) rootView.findViewById(R.id.touch_view);
	}

	/**
	 * Clicks on the bottom bar are dropped until this runs, because VideoBottomView checks its
	 * listener for null before each dispatch.
	 */
	public void initVideoViewListener(VideoViewActionListener actionListener,VideoTouchView.VideoGestureListener videoGestureListener) {
		listener = actionListener;
		mVideoBottomMenuView.initTopViewListener(actionListener);
		mVideoTouchView.setGestureListener(videoGestureListener);
	}



	@Override
	public void updateTopMenuBar(Activity activity,boolean isOpenCloudUpload,boolean isLoginCloud,boolean isCanSwitchCamera,boolean isFrontCamera) {

	}

	@Override
	public void updateVideoView(boolean isRecording) {
		// The timer text and its icon are shown or hidden as a pair, and the bottom bar follows
		// the same flag, so the whole screen switches state in one call.
		if (isRecording) {
			showRecordingTime();
		} else {
			hideRecordingTime();
		}
		mVideoBottomMenuView.updateBottomUI(isRecording);

	}
	
	public void showRecordingTime() {
		// Only the time view is null-checked; the icon is looked up in the same constructor and is
		// assumed to exist alongside it.
		if (mRecordingTimeView != null) {
			mRecordingTimeView.setVisibility(View.VISIBLE);
			mRecordingIcon.setVisibility(View.VISIBLE);
		}
	}

	public void hideRecordingTime() {
		if (mRecordingTimeView != null) {
			// INVISIBLE rather than GONE keeps the timer's space in the layout, so nearby views do
			// not shift when recording starts or stops.
			mRecordingTimeView.setVisibility(View.INVISIBLE);
			mRecordingIcon.setVisibility(View.INVISIBLE);
		}
	}

	
    public void setRecordingText(String text) {
    	if (mRecordingTimeView != null) {
			mRecordingTimeView.setText(text);
		}
    }
    
    public void setRecordingTextColor(int color) {
    	if (mRecordingTimeView != null) {
			mRecordingTimeView.setTextColor(color);
		}
    }

    
    public void updateThumbView(boolean isVideoRecording,Bitmap bitmap,boolean anim) {
        ThumbnailView thumbView;
        thumbView = mVideoBottomMenuView.getThumbnailView();

        if (thumbView != null) {
            // While recording, the thumbnail is hidden and the bitmap is ignored; otherwise it is
            // re-enabled and given the new bitmap, with anim passed through.
            if (!isVideoRecording) {
                thumbView.setVisibility(View.VISIBLE);
                thumbView.setEnabled(true);
		        thumbView.setThumb(bitmap,anim);
            } else {
                thumbView.setVisibility(View.INVISIBLE);
            }
        }
    }
    

    
}
