/*
 * Declares the camera operations that CameraModel implements: device lifecycle, preview callbacks,
 * orientation, focus, capture with a result callback, and direct read and write of the tracked
 * state.
 */
package com.renbenix.camera360.lib.camera.model;

import android.content.Context;
import android.hardware.Camera;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;

public interface ICameraModel {
    CameraManager.CameraProxy openCamera(final int cameraId);
    void startPreview();
    void stopPreview();
    void releaseCamera();
    void switchCamera(Context c);
    void setDisplayOrientation(int degrees);
    void addCallbackBuffer(byte[] data);
    void cancelTakePicture();
    void makePreviewPicture(byte[] data, Camera camera);
    public void setPreviewCallBack(Camera.PreviewCallback cb);
    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb);
    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback raw,
                            Camera.PictureCallback postview, TakePictureCallBack callBack);

    CameraManager.CameraState getCameraState();

    /**
     * In CameraModel this only overwrites the tracked state; the device is not touched.
     */
    void setCameraState(CameraManager.CameraState cameraState);

    /**
     * Receives the JPEG bytes, the EXIF block extracted from them, a size already swapped to match
     * orientation, and the EXIF orientation value.
     */
    public interface TakePictureCallBack {
        void onPictureTaken(byte[] data, byte[] exif, Camera camera, SizeInfo jpegSize, int orientation);
    }

    void autoFocus(Camera.AutoFocusCallback cb);
    void cancelAutoFocus();
}
