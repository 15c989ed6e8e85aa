package com.renbenix.camera360.photoedit;

import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.log.GLogger;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRendererMethod;

/**
 * Renders the preview of a scene picture through the GPU SDK: the picture goes into slot 0 and is
 * composed into the picture's scene template. As on the CPU path, the composed image is turned by
 * 90 degrees. setPreview must be called before every rendererAction; the request is dropped after
 * the render.
 */
public class GPUScenePreviewMethod extends PGRendererMethod {

    private static final String TAG = GPUScenePreviewMethod.class.getSimpleName();

    private PictureInfo pictureInfo = null;
    private byte[] jpegData = null;
    private IPreviewCallback callback = null;

    protected GPUScenePreviewMethod() {
        super();
    }

    public void setPreview(PictureInfo pictureInfo, byte[] jpegData, IPreviewCallback callback) {
        this.pictureInfo = pictureInfo;
        this.jpegData = jpegData;
        this.callback = callback;
    }

    @Override
    public void rendererAction() {
        renderType(EM_MAKE_TYPE.RENDER_SCENE);

        boolean success;
        clearImage(0);
        if (jpegData != null) {
            success = setImageFromJPEG(0, jpegData);
        } else {
            success = setImageFromPath(0, pictureInfo.getOrgPath());
        }

        Bitmap sceneBitmap = null;
        if (success) {
            loadTemplate(pictureInfo.getScenePath(), pictureInfo.getSceneParam());
            if (loadTemplateSuccess() && make()) {
                PGColorBuffer buffer = getMakedImage2Buffer();
                Bitmap b = GPUNormalPreviewMethod.pGColorBuffer2Bitmap(buffer);
                if (b != null) {
                    sceneBitmap = BitmapUtils.rotateBitmap(b, 90);
                    if (sceneBitmap != b) {
                        b.recycle();
                    }
                }
            } else {
                GLogger.i(TAG, "Scene template not loaded or make failed!");
            }
        } else {
            GLogger.i(TAG, "setImageFromJPEG failed!");
        }

        callback.onPreviewMaked(pictureInfo, sceneBitmap, null);

        pictureInfo = null;
        jpegData = null;
        callback = null;
    }
}
