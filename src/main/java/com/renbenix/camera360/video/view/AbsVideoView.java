package com.renbenix.camera360.video.view;

import android.app.Activity;

abstract public class AbsVideoView {

	/**
	 * update top menu bar view
	 * @param activity
	 * @param isOpenCloudUpload
	 * @param isLoginCloud
	 * @param isCanSwitchCamera
	 * @param isFrontCamera
     */
	protected abstract void updateTopMenuBar(Activity activity,boolean isOpenCloudUpload,boolean isLoginCloud,boolean isCanSwitchCamera,boolean isFrontCamera);




	/**
	 * update video view 
	 */
	protected abstract void updateVideoView(boolean isRecording);
	
	
	/**
	 * Action codes passed as the first argument of onActionPerformed. The codes run from -1 to 13,
	 * with ACTION_CLOUD at 0.
	 */
	public interface VideoViewActionListener {
		int ACTION_TOP_MENU_CLICK = -1;
		int ACTION_SWITCH_CAMERA = 1;
		int ACTION_FLASH = 2;
		int ACTION_OTHER_SETTING = 3;
		int ACTION_ENTER_GALLERY = 4;
		int ACTION_PAUSE_VIDEO_RECORDING = 5;
		int ACTION_SHUTTER_BTN = 6;
		int ACTION_TAKE_PICTURE = 7;
		int ACTION_MODE = 8;
		int ACTION_TIMER = 9;
		int ACTION_VIDEO_QUALITY = 10;
		int ACTION_PERSONAL_CENTER = 11;
		int ACTION_CAMERA_STORE = 12;
		int ACTION_ADVANCE_PARAM = 13;
		int ACTION_CLOUD=0;
		void onActionPerformed(int action, Object target);
	}


}
