/*
 * Turns a mode key into its controller: one key gives an EffectCamera, another gives a
 * SoundCamera, and any other key gives null. isModeChanged uses the same two keys to report
 * whether the current controller's class differs from the one the key requires. Any other key
 * always counts as changed.
 */
package com.renbenix.camera360.camera.controller;

import android.app.Activity;

import com.renbenix.camera360.camera.model.ModeCameraModel;

public class ModeCameraFactory {

    public static ModeCameraController create(String type, Activity activity, final ModeCameraModel cameraModel) {
        ModeCameraController controller = null;
        if (type.equals("c205e3582b514d6fb5c21a953e1e901e")) {
            controller = new EffectCamera(cameraModel);
        } else if (type.equals("bb1b1f0e37114931914b579bdd1bbcf0")) {
            controller = new SoundCamera(cameraModel);
        }
        // Null for any other key; type must be non-null because equals is called on it.
        return controller;
    }

    public static boolean isModeChanged(String key, ModeCameraController cameraController) {
        if (key.equals("bb1b1f0e37114931914b579bdd1bbcf0")) {
            return !(cameraController instanceof SoundCamera);
        } else if (key.equals("c205e3582b514d6fb5c21a953e1e901e")) {
            return !(cameraController instanceof EffectCamera);
        }
        // A key that matches neither mode is always reported as a change.
        return true;
    }

}
