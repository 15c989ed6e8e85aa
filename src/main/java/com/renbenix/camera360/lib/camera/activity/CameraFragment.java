/*
 * Abstract camera screen that ties the fragment lifecycle and preview-surface callbacks to a
 * CameraModel supplied by the subclass. onCreate builds the model and registers the fragment as
 * its process callback. onResume opens the camera, surfaceChanged starts the preview, and onPause
 * stops the preview and then releases the camera. Each of openCamera, startPreview, stopPreview
 * and releaseCamera checks the model's CameraState first, so a call in the wrong state does
 * nothing. The model's callbacks then create and drive a FocusManager and record the opened device
 * in the shared CameraSettingModel.
 */
package com.renbenix.camera360.lib.camera.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.FocusManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.utils.Statistics;

public abstract class CameraFragment extends BaseFragment implements SurfaceHolder.Callback,
        Camera.PreviewCallback, CameraModel.CameraProcessCallback {
    private static final String TAG = CameraFragment.class.getSimpleName();
    private CameraModel mCamera;
    protected FocusManager mFocusManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLogger.d(TAG, "onCreate");
        // The subclass supplies the model, and it must be non-null because every state check in
        // this class dereferences mCamera.
        mCamera = initCameraModel();
        mCamera.setCameraProcessCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    @Override
    public void onResume() {
        super.onResume();
        GLogger.d(TAG, "onResume");
        // Opening happens on every resume, but openCamera returns early unless the model is in
        // CAMERA_STOPPED, so a resume without a prior release does not reopen the camera.
        openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        GLogger.d(TAG, "surfaceCreated surfaceHolder =" + surfaceHolder);
    }

    @Override
    public void onPause() {
        super.onPause();
        GLogger.d(TAG, "onPause");
        // The preview is stopped before the release because releaseCamera only acts when the model
        // reports PREVIEW_STOPPED.
        stopPreview();
        releaseCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        GLogger.d(TAG, "surfaceChanged width=" + width + " height=" + height + mCamera.getCameraState());
        // IDLE is accepted here, but startPreview itself only acts in PREVIEW_STOPPED, so a
        // surface change while IDLE starts no new preview.
        if (mCamera.getCameraState() == CameraManager.CameraState.IDLE || mCamera.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        GLogger.d(TAG, "surfaceDestroyed");
    }


    //////////////////
    // Camera Callback
    //////////////////


    @Override
    public void preCameraOpen() {
        GLogger.i(TAG, "preCameraOpen");
        // The focus manager is recreated on each open and marked as attached to a live camera;
        // onPreReleaseCamera later sets that flag back to released.
        mFocusManager = new FocusManager(getActivity());
        mFocusManager.setCameraRelease(false);
    }

    @Override
    public void onCameraOpen(int id, CameraManager.CameraProxy mCameraDevice) {
        // 相机启动成功
        CameraSettingModel model = CameraSettingModel.instance();
        // The opened id and device go into the shared CameraSettingModel singleton, and the next
        // openCamera reads this id back from it.
        model.setCameraId(id, getActivity());
        model.setCamera(mCameraDevice);
        model.setJpegOrientation(0);
    }

    @Override
    public void onCameraOpenFail(Exception e) {
        // 相机打开失败, 提示后关闭页面
        GLogger.d(TAG, "onCameraOpenFail:" + e + ", at time:" + System.currentTimeMillis());
        CommonAlertDialog dialog = new CommonAlertDialog(getActivity(), getActivity().getResources().getString(R.string.cannot_connect_camera), "no_title", null);
        // Both buttons cancel the dialog and finish the host activity, so either answer leaves the
        // camera screen.
        dialog.setPositiveOnClickLister(new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.cancel();
                CameraFragment.this.getActivity().finish();
            }
        });
        dialog.setNegativeOnClickLister(new CommonAlertDialog.NegativeOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.cancel();
                CameraFragment.this.getActivity().finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void preStartPreview() {
        GLogger.i(TAG, "preStartPreview");
        // A fixed 90-degree display orientation is applied before every preview start.
        mCamera.setDisplayOrientation(90);
    }

    @Override
    public void onStartPreview() {
        GLogger.i(TAG, "onStartPreview");
        // Focus work resumes while the preview runs and is paused again in onStopPreview.
        mFocusManager.setPreviewPause(false);
    }

    @Override
    public void onStartPreviewFail(Exception e) {
        GLogger.i(TAG, "onStartPreviewFail");
    }

    @Override
    public void onStopPreview() {
        GLogger.i(TAG, "onStopPreview");
        mFocusManager.setPreviewPause(true);
    }

    @Override
    public void onPreReleaseCamera() {
        GLogger.i(TAG, "onPreReleaseCamera");
        // mFocusManager is null if a release comes before any preCameraOpen. Otherwise it is
        // marked released, its sensor values are reset and its sensor is stopped.
        if (mFocusManager != null) {
            mFocusManager.setCameraRelease(true);
            mFocusManager.resetSensorValue();
            mFocusManager.stopSensor();
        }
        // Camera settings are backed up before the device is released.
        CameraBusinessSettingModel.backupCameraSettings();
    }

    @Override
    public void onReleaseCamera() {
        GLogger.i(TAG, "onReleaseCamera");
    }

    @Override
    public void onSwitchCamera(boolean facingFront) {
        GLogger.i(TAG, "onSwitchCamera, facingFront:" + facingFront);
    }

    protected abstract CameraModel initCameraModel();

    protected abstract boolean needEnablePreviewCallback();

    protected void openCamera() {
        // Only a fully stopped camera is opened; in any other state this method does nothing.
        if (mCamera.getCameraState() != CameraManager.CameraState.CAMERA_STOPPED)
            return;

        CameraSettingModel model = CameraSettingModel.instance();
        int id = model.getCameraId();
        mCamera.openCamera(id);
        // Id 1 is recorded with the front-camera statistics label, and every other id with the
        // back-camera label.
        if (id == 1) {
            Statistics.TakePic.setTakePicUseCamera("前置摄像头");
        } else {
            Statistics.TakePic.setTakePicUseCamera("后置摄像头");
        }
    }

    protected void startPreview() {
        GLogger.i(TAG,"startPreview state = " + mCamera.getCameraState());
        if (mCamera.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            mCamera.startPreview();
        }
    }

    protected void stopPreview() {
        // Stopping is skipped in CAMERA_STOPPED.
        if (mCamera.getCameraState() == CameraManager.CameraState.IDLE || mCamera.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED
                || mCamera.getCameraState() == CameraManager.CameraState.SNAP_IN_PROGRESS) {
            mCamera.stopPreview();
        }
    }

    protected void releaseCamera() {
        if (mCamera.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            mCamera.releaseCamera();
        }
    }

    /**
     * Gives subclasses access to the private model.
     */
    protected CameraModel getCameraModel() {
        return mCamera;
    }
}
