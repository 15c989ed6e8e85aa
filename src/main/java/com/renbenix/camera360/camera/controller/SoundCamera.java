/*
 * Camera mode controller that, on start, switches off the sound, anti-shake and timer settings and
 * hides the bottom menu's function button. onResume shows this mode's tip, and onStop restores the
 * button.
 */
package com.renbenix.camera360.camera.controller;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.R;

/**
 * 声控模式
 */
class SoundCamera extends ModeCameraController {
    private static final String TAG = SoundCamera.class.getName();

    public SoundCamera(ModeCameraModel modeCameraModel) {
        super(modeCameraModel);
    }

    @Override
    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment fragment) {
        GLogger.i(TAG, "onStart");
        // mHolder is set only here, so onResume and onStop need onStart to have run first.
        mHolder = holder;
        CameraBusinessSettingModel cameraSettingModel = CameraBusinessSettingModel.instance();
        // These three settings are switched off but are not restored in onStop.
        cameraSettingModel.setSoundState(false);
        cameraSettingModel.setAntiShake(false);
        cameraSettingModel.setTimerSwitchState(false);
        mHolder.mCameraBottomMenuView.hideFunctionBtn();
    }

    @Override
    public void onStartPreview() {
        super.onStartPreview();
    }

    @Override
    public void onShutter() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // The tip text is loaded through the root view's resources.
        mHolder.showPreviewTips(mHolder.root.getResources().getString(R.string.str_camera_mode_sound), null);
    }

    @Override
    public void onSwitchCamera(boolean needCallback) {
    }

    @Override
    public void onStop() {
        mHolder.mCameraBottomMenuView.showFunctionBtn();
    }

    @Override
    public void onModeFunctionClick() {

    }
}
