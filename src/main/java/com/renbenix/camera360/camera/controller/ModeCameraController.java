/*
 * Abstract base for per-mode camera controllers, receiving camera lifecycle callbacks,
 * take-picture results and gesture events and routing them to a ModeCameraModel. The model is set
 * in the constructor; the view holder is set only in onStart, so members that use mHolder depend
 * on onStart having run first. Subclasses must implement onShutter and onModeFunctionClick, and
 * the other callbacks are defaults they can override. A captured picture is wrapped with its size,
 * orientation and EXIF data and posted on the event bus as a ShowPicturePreviewEvent.
 */
package com.renbenix.camera360.camera.controller;

import android.hardware.Camera;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.camera.model.ICameraModel;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.Baby360Application;

public abstract class ModeCameraController implements CameraModel.CameraProcessCallback, ICameraModel.TakePictureCallBack, GestureDetector.OnGestureListener {
    private final static String TAG = ModeCameraController.class.getName();
    /**
     * Set once by the constructor and used by subclasses for all mode-specific state.
     */
    protected ModeCameraModel mModeCameraModel;
    protected PGCameraFragment.ViewHolder mHolder;
    /**
     * Last value given to setOrientation; stays 0 until then.
     */
    protected int mOrientation = 0;

    public ModeCameraController(ModeCameraModel cameraModel) {
        this.mModeCameraModel = cameraModel;
    }

    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment pgCameraFragment) {
        this.mHolder = holder;
    }

    public void onStop() {
    }

    public abstract void onShutter();

    public abstract void onModeFunctionClick();

    public void onSupportFunctionClick() {
    }

    public void onTopMenuItemClick() {
    }

    public void onPreviewFrame(final byte[] data, Camera camera, boolean singleCapture) {
        // Hands each preview frame to the preview model of the camera base; the singleCapture flag
        // is not used here.
        mModeCameraModel.getCameraBase().getPreviewModel().onPreviewFrame(data, camera);
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    /**
     * Runs before capture: plays the shutter-close animation only when the mode shows no preview
     * and neither GAdapter device flag is set, and mutes the ringer when the sound setting is off.
     */
    public void preTakePicture() {
        boolean curSoundState = CameraBusinessSettingModel.instance().getSoundState();
        if (!mModeCameraModel.needShowPreview() && !GAdapter.IS_MTK && !GAdapter.IS_SAMSUNG_S5830) {
            // Null check because mHolder stays null until onStart.
            if (mHolder != null)
                mHolder.startAnim();// 快门关闭的动画
        }
        if (curSoundState) {

        } else {
            // Sets the ringer to silent through SoundManager before the picture is taken when the
            // sound setting is off.
            SoundManager.getSoundManager(Baby360Application.getAppContext()).setRingerMode(AudioManager.RINGER_MODE_SILENT);// 拍照前静音
        }
    }

    @Override
    public void preCameraOpen() {

    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy camera) {

    }

    @Override
    public void onCameraOpenFail(Exception exception) {

    }

    @Override
    public void preStartPreview() {

    }

    @Override
    public void onStartPreview() {
    }

    @Override
    public void onStartPreviewFail(Exception exception) {

    }

    @Override
    public void onSwitchCamera(boolean isFront) {

    }

    @Override
    public void onStopPreview() {

    }

    @Override
    public void onPreReleaseCamera() {

    }

    @Override
    public void onReleaseCamera() {

    }

    @Override
    public void onPictureTaken(byte[] data, byte[] exifData, Camera camera, SizeInfo adjustSize, int orientation) {
        // Builds the picture info from the data, adjusted size and orientation, then attaches the
        // EXIF bytes. The event also carries the mode flags for showing a preview and for
        // replacing the effect after capture. mHolder must already be set by onStart.
        PictureInfo pictureInfo = mModeCameraModel.makePictureInfo(data, adjustSize, orientation);
        pictureInfo.setExifData(exifData);
        ShowPicturePreviewEvent showPicturePreviewEvent = new ShowPicturePreviewEvent(pictureInfo, data, mModeCameraModel.needShowPreview(), mModeCameraModel.canReplaceEffectAfterTaken());
        showPicturePreviewEvent.setFromTag(mHolder.mCameraBottomMenuView.getContext().getClass().getSimpleName());
        GLogger.i(TAG, "start ShowPicturePreviewEvent");
        PGEventBus.getInstance().post(showPicturePreviewEvent);
    }

    public void onResume() {
        if (!CameraBusinessSettingModel.instance().isRenderRealEnable()) {
        }
    }

    public void onPause() {

    }

    /**
     * Returning false leaves the key event unconsumed for the caller.
     */
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public boolean isIgnoreAutoFocus() {
        return false;
    }

    /**
     * Capture is allowed by default; subclasses can override this to block it.
     */
    public boolean isCanTakePicture() {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the down event, which the detector's caller normally needs in
        // order to keep receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

}
