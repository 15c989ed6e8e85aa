package com.renbenix.camera360.lib.camera;

/**
 * Thrown when the camera device can not be opened.
 */
public class CameraHardwareException extends Exception {

    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
