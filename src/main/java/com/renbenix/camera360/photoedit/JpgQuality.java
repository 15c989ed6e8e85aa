package com.renbenix.camera360.photoedit;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

/**
 * JPEG quality for pictures written by the GPU photo method: the quality set in the camera
 * settings.
 */
public class JpgQuality {

    public static int getGPUJpgQuality() {
        return CameraBusinessSettingModel.instance().getPicQuality();
    }
}
