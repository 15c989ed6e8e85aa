/*
 * Abstract base for video-camera screens that ties fragment lifecycle and preview-surface
 * callbacks to a VideoModel supplied by subclasses. onCreate registers the fragment as the model's
 * camera process callback, onResume opens the camera, surfaceChanged starts preview, and onPause
 * stops preview and releases the camera. Each camera operation first checks the model's
 * CameraState and does nothing when the state does not match. The callbacks set up focus, settings
 * and display orientation, and turn an open failure into a dialog that ends the screen.
 */
package com.renbenix.camera360.video;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.video.settings.VideoSettingModel;
import com.renbenix.camera360.video.util.VideoFocusManager;
import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.R;

/**
 * Video Fragment
 *
 */

public abstract class VideoFragment extends BaseFragment implements SurfaceHolder.Callback, CameraModel.CameraProcessCallback {
    private static final String TAG  =  VideoFragment.class.getSimpleName();
    protected VideoModel mVideoModel;
    protected VideoFocusManager mVideoFocusManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLogger.d(TAG, "onCreate");
        // The model is built once per fragment; it must not be null, since the callback is
        // registered on it right away.
        mVideoModel = initCameraModel();
        mVideoModel.setCameraProcessCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        GLogger.d(TAG, "onResume");
        // Opening proceeds only from CAMERA_STOPPED, so a resume in any other state leaves the
        // camera as it is.
        openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        GLogger.d(TAG,"surfaceCreated surfaceHolder =" + surfaceHolder);
    }

    @Override
    public void onPause() {
        super.onPause();
        GLogger.d(TAG, "onPause");
        // releaseCamera acts only when the state is PREVIEW_STOPPED, and stopPreview is called
        // before it.
        stopPreview();
        releaseCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        GLogger.d(TAG,"surfaceChanged width=" + width + " height=" + height + mVideoModel.getCameraState());
        // Preview starts from the surface callback so a surface exists. An IDLE state passes this
        // test, but startPreview itself proceeds only in PREVIEW_STOPPED, so IDLE leads to no
        // preview call.
        if(mVideoModel.getCameraState() == CameraManager.CameraState.IDLE
                || mVideoModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED){
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        GLogger.d(TAG, "surfaceDestroyed");
    }



    protected void openCamera() {
        if(mVideoModel.getCameraState() == CameraManager.CameraState.CAMERA_STOPPED) {
            // The camera id is taken from the shared CameraSettingModel singleton rather than
            // stored in the fragment.
            int cameraId = CameraSettingModel.instance().getCameraId();
            mVideoModel.openCamera(cameraId);
        }
    }

    protected void startPreview() {
        GLogger.i(TAG,"startPreview state = " + mVideoModel.getCameraState());
        if(mVideoModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            mVideoModel.startPreview();
        }
    }

    /**
     * Calls the model's stopPreview only in IDLE or PREVIEW_STOPPED; every other state is ignored.
     */
    protected void stopPreview() {
        if(mVideoModel.getCameraState() == CameraManager.CameraState.IDLE
                || mVideoModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            mVideoModel.stopPreview();
        }
    }

    protected void releaseCamera() {
        if(mVideoModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            mVideoModel.releaseCamera();
        }
    }

    protected VideoModel getCameraModel() {
        return mVideoModel;
    }

    // override CameraProcessCallback
    @Override
    public void preCameraOpen() {
        GLogger.i(TAG, "preCameraOpen");
        // A new focus manager is created before each open, replacing any earlier one.
        mVideoFocusManager = new VideoFocusManager(getActivity());
    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy cameraDevice) {
        // The opened device and its id are pushed into the VideoSettingModel singleton so video
        // settings work against the camera just opened.
        VideoSettingModel settingModel = VideoSettingModel.instance();
        settingModel.setCameraId(cameraId, getActivity());
        settingModel.setCamera(cameraDevice);
    }

    @Override
    public void onCameraOpenFail(Exception e) {
        GLogger.d(TAG, "onCameraOpenFail:" + e + ", at time:" + System.currentTimeMillis());

        // Both the confirm and cancel buttons finish the hosting activity, so either choice ends
        // the screen.
        BSDialogUtils.showDialogNoTitle(getActivity(), R.string.cannot_connect_camera,
                R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).show();
    }

    @Override
    public void preStartPreview() {
        GLogger.i(TAG,"preStartPreview");
        // Front and back lenses have separate preview rotation corrections in the business
        // settings; the one matching the current lens is applied before preview starts.
        int degree;
        if(mVideoModel.isFrontCamera()){
            degree = CameraBusinessSettingModel.instance().getFrontPreviewAdjustDegree();
        }else{
            degree = CameraBusinessSettingModel.instance().getBackPreviewAdjustDegree();
        }
        mVideoModel.setDisplayOrientation(degree);
    }

    @Override
    public void onStartPreview() {
        GLogger.i(TAG, "onStartPreview");
    }

    @Override
    public void onStartPreviewFail(Exception e) {
        GLogger.i(TAG, "onStartPreviewFail");
    }

    @Override
    public void onStopPreview() {
        GLogger.i(TAG, "onStopPreview");
    }

    @Override
    public void onPreReleaseCamera() {

    }

    @Override
    public void onReleaseCamera() {
        GLogger.i(TAG, "onReleaseCamera");
    }

    @Override
    public void onSwitchCamera(boolean isFront) {
        GLogger.i(TAG, "onSwitchCamera, facingFront:" + isFront);
    }

    /**
     * Called from onCreate; the result must not be null.
     */
    protected abstract VideoModel initCameraModel();
}
