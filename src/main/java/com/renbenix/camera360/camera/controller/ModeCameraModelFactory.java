/*
 * Builds the mode model that matches a mode key, using the same two keys as the controller
 * factory. It then calls initMode on the new model and records the key as the current camera mode
 * in business settings.
 */
package com.renbenix.camera360.camera.controller;

import android.content.Context;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.EffectCameraModel;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.SoundCameraModel;
import com.renbenix.camera360.lib.camera.model.CameraModel;

public class ModeCameraModelFactory {
    public static ModeCameraModel create(String type, CameraModel camera, Context context) {
        ModeCameraModel model = null;
        if (type.equals("c205e3582b514d6fb5c21a953e1e901e")) {
            model = new EffectCameraModel(camera);
        } else if(type.equals("bb1b1f0e37114931914b579bdd1bbcf0")) {
            model = new SoundCameraModel(camera, context);
        }
        // initMode runs before the mode key is saved and before the model is returned.
        model.initMode();
        CameraBusinessSettingModel.instance().setCameraMode(type);
        return model;
    }
}
