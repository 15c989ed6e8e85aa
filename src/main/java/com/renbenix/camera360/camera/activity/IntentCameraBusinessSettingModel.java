/*
 * Settings for the intent camera: auto-save, extra-effect tips and saving on back all report
 * false, and everything else is inherited unchanged.
 */
package com.renbenix.camera360.camera.activity;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

public class IntentCameraBusinessSettingModel extends CameraBusinessSettingModel {

    @Override
    public boolean getPicAutoSaveState() {
        return false;
    }

    @Override
    public boolean getAddMoreEffectTipsVisibility() {
        return false;
    }

    @Override
    public boolean getBackSavePicture() {
        return false;
    }
}
