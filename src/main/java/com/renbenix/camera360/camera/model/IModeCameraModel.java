package com.renbenix.camera360.camera.model;

import android.content.Context;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.camera.model.ICameraModel;
import com.renbenix.camera360.photoedit.PictureInfo;

/**
 * A camera mode (effect camera, sound camera): its life cycle and how it takes a picture.
 */
public interface IModeCameraModel {
    String getCameraDescribe(Context context);

    void initMode();

    void pauseModel();

    void resumeModel();

    void destroyMode();

    boolean needEnablePreviewCallback();

    PictureInfo makePictureInfo(byte[] data, SizeInfo picSize, int rotation);

    void takePicture(ICameraModel.TakePictureCallBack takePictureCallBack, CameraModel.TakePictureFailCallBack failCallBack);

    /**
     * Whether the effect may still be changed in the preview after the picture is taken.
     */
    boolean canReplaceEffectAfterTaken();
}
