/*
 * Camera fragment for the intent flow: it installs IntentCameraBusinessSettingModel as the shared
 * setting instance while active and restores a plain CameraBusinessSettingModel on pause.
 */
package com.renbenix.camera360.camera.activity;

import android.hardware.Camera;
import android.os.Bundle;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.PGCameraFragment;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;

/**
 * intent相机
 */
public class IntentPGCameraFragment extends PGCameraFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so setup in PGCameraFragment already reads the intent
        // settings. onResume sets it again because onPause, here or in the preview fragment,
        // replaces it.
        CameraBusinessSettingModel.setInstance(new IntentCameraBusinessSettingModel());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        CameraBusinessSettingModel.setInstance(new IntentCameraBusinessSettingModel());
    }

    @Override
    public void onPause() {
        CameraBusinessSettingModel.setInstance(new CameraBusinessSettingModel());
        super.onPause();
    }

    @Override
    public void onPictureTaken(byte[] bytes, byte[] exif, Camera camera, SizeInfo adjustSize, int adjustOrientation) {
        super.onPictureTaken(bytes,exif,camera,adjustSize,adjustOrientation);
    }
}
