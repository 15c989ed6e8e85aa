/*
 * Drives one camera device through open, preview, capture, switch and release, tracking a
 * CameraManager.CameraState and reporting each step to a CameraProcessCallback. The lifecycle and
 * device methods are synchronized on the instance, so state changes and device calls are
 * serialized. takePicture wraps the caller's TakePictureCallBack in its own picture callback and
 * arms an eight-second timeout on a Handler. That handler and the callback coordinate through
 * mPictureTakenFail and a capture id counter, so a picture arriving after a timeout is not
 * delivered. setCameraProcessCallback and setPreviewModel must be called before openCamera or
 * startPreview, which use them without null checks.
 */
package com.renbenix.camera360.lib.camera.model;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.lib.camera.CameraHardwareException;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.log.GLogger;

import java.util.concurrent.atomic.AtomicInteger;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.utils.Statistics;

public class CameraModel implements ICameraModel {

    private static final String TAG = CameraModel.class.getSimpleName();
    /**
     * This is the camera id from the last successful open or from switchCamera. getCurCameraId
     * only trusts it while a device is open.
     */
    private int mCurCameraId = 0;

    private CameraManager.CameraState mCameraState = CameraManager.CameraState.CAMERA_STOPPED;
    private CameraManager.CameraProxy mCameraDevice;
    /**
     * The Handler is built with no Looper argument, so the model must be constructed on a thread
     * that has a Looper. Timeout and JPEG error messages are then handled on that thread.
     */
    private CameraHandler mHandler = new CameraHandler();
    private IPreviewModel mPreviewModel;
    private static final int HANDLER_MSG_ID_TAKE_OVERTIME = 1;
    private static final int HANDLER_MSG_ID_ERROR_JPEG = 2;
    /**
     * The capture timeout in milliseconds. If the picture callback has not run 8000 ms after
     * takePicture, the handler reports FAILED_TIME_OUT.
     */
    private static final int TAKE_OVER_TIME = 8000;
    private TakePictureFailCallBack mTakePictureFailCallBack;
    /**
     * The counter is static, so it is shared by every CameraModel instance. Each takePicture
     * stamps its timeout message with a fresh value, and the handler acts on a timeout only if no
     * newer capture has started since.
     */
    private static AtomicInteger mCurrentMsgId = new AtomicInteger(0);
    /**
     * Set by the timeout handler. Once it is true, a picture that still arrives for that capture
     * is logged and not delivered. takePicture resets it at the start of each capture.
     */
    private boolean mPictureTakenFail;
    private CameraProcessCallback mProcessCallback;

    @Override
    public synchronized CameraManager.CameraProxy openCamera(final int cameraId) {
        GLogger.i(TAG, "openCamera enter!mCameraState:" + mCameraState + ", camera id:" + cameraId);
        mProcessCallback.preCameraOpen();
        CameraManager.CameraProxy device = null;
        try {
            device = CameraManager.instance().openCamera(cameraId);
        } catch (CameraHardwareException e) {
            e.printStackTrace();
            mProcessCallback.onCameraOpenFail(new RuntimeException("Open camera fail! null instance return"));
            return device;
        }
        // This is assigned before the null check, so a null result also clears the previous device
        // reference. The exception path returns earlier and keeps the old reference.
        mCameraDevice = device;

        if (device == null) {
            mProcessCallback.onCameraOpenFail(new RuntimeException("Open camera fail! null instance return"));
        } else {
            mCameraState = CameraManager.CameraState.PREVIEW_STOPPED;
            mCurCameraId = cameraId;
            GLogger.i(TAG, "openCamera exit!mCameraState:" + mCameraState);
            mProcessCallback.onCameraOpen(cameraId, device);
            return device;
        }
        return null;
    }

    @Override
    public synchronized void startPreview() {
        GLogger.i(TAG, "startPreview enter!mCameraState:" + mCameraState);
        mProcessCallback.preStartPreview();
        try {
            mPreviewModel.startPreview(mCameraDevice);
            mCameraState = CameraManager.CameraState.IDLE;
            GLogger.i(TAG, "startPreview exit!mCameraState:" + mCameraState);
            mProcessCallback.onStartPreview();
        } catch (Exception e) {
            mProcessCallback.onStartPreviewFail(e);
        }
    }

    @Override
    public synchronized void stopPreview() {
        GLogger.i(TAG, "stopPreview enter!mCameraState:" + mCameraState);
        // There is no try/catch here. An exception from the preview model propagates and skips
        // both the state change and onStopPreview.
        mPreviewModel.stopPreview(mCameraDevice);
        mCameraState = CameraManager.CameraState.PREVIEW_STOPPED;
        GLogger.i(TAG, "stopPreview exit!mCameraState:" + mCameraState);
        mProcessCallback.onStopPreview();
    }

    @Override
    public synchronized void releaseCamera() {
        // Removes any queued capture timeout first, so no stale FAILED_TIME_OUT is reported for a
        // capture on a released device. The handler also ignores timeouts while the state is
        // CAMERA_STOPPED.
        mHandler.removeMessages(HANDLER_MSG_ID_TAKE_OVERTIME);
        GLogger.i(TAG, "releaseCamera entermCameraState:" + mCameraState);
        mProcessCallback.onPreReleaseCamera();
        CameraManager.instance().releaseCamera();
        mCameraDevice = null;
        mCameraState = CameraManager.CameraState.CAMERA_STOPPED;
        GLogger.i(TAG, "releaseCamera exitmCameraState:" + mCameraState);
        mProcessCallback.onReleaseCamera();
    }

    @Override
    public synchronized void switchCamera(Context c) {
        GLogger.i(TAG, "switchCamera entermCameraState:" + mCameraState);
        int cameraCount = CameraManager.instance().getCameraCount();
        if (cameraCount <= 1) {
            GLogger.i(TAG, "cannot switch Camera, camera count:" + cameraCount);
            return;
        }
        CameraSettingModel.instance().resetZoomValue();
        if (mCameraState == CameraManager.CameraState.IDLE)
            stopPreview();

        if (mCameraState == CameraManager.CameraState.PREVIEW_STOPPED)
            releaseCamera();
        // The statistics label is chosen from the camera id as it was before the switch.
        if (mCurCameraId == 1) {
            Statistics.TakePic.setTakePicUseCamera("后置摄像头");
        } else {
            Statistics.TakePic.setTakePicUseCamera("前置摄像头");
        }
        mCurCameraId = CameraManager.instance().switchCamera(mCurCameraId);
        // If openCamera fails, the state stays CAMERA_STOPPED and preview is not started, but
        // onSwitchCamera below still runs. isFrontCamera then falls back to the stored setting.
        if (mCameraState == CameraManager.CameraState.CAMERA_STOPPED)
            mCameraDevice = openCamera(mCurCameraId);

        if (mCameraState == CameraManager.CameraState.PREVIEW_STOPPED) {
            startPreview();
        }
        mProcessCallback.onSwitchCamera(isFrontCamera());
        GLogger.i(TAG, "switchCamera exit!mCameraState:" + mCameraState);
    }

    @Override
    public synchronized void setDisplayOrientation(int degrees) {
        GLogger.i(TAG, "setDisplayOrientation orientation =" + degrees);
        if (mCameraDevice != null) {
            mCameraDevice.setDisplayOrientation(degrees);
        }
    }

    @Override
    public synchronized void addCallbackBuffer(byte[] data) {
        // Unlike most device calls here, this has no null check, so it needs an open camera.
        // addCallbackBuffer and cancelAutoFocus share this precondition.
        mCameraDevice.addCallbackBuffer(data);
    }

    @Override
    public synchronized void cancelTakePicture() {

    }

    @Override
    public void makePreviewPicture(byte[] data, Camera camera) {

    }

    @Override
    public synchronized void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallbackWithBuffer(cb);
        }
    }

    @Override
    public void setPreviewCallBack(Camera.PreviewCallback cb) {
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallBack(cb);
        }
    }


    /**
     * Moves to SNAP_IN_PROGRESS and arms the timeout before handing the wrapper p to the device,
     * along with the caller's shutter, raw and jpeg callbacks. Results reach the caller through
     * callBack. With no open device nothing is captured, so the armed timeout later reports
     * FAILED_TIME_OUT.
     */
    @Override
    public synchronized void takePicture(Camera.ShutterCallback shutterCallback, final Camera.PictureCallback raw,
                                         Camera.PictureCallback jpeg, final TakePictureCallBack callBack) {
        // Render mode on affected devices: reapply the zoom parameters before capture
        final CameraBusinessSettingModel settingModel = CameraBusinessSettingModel.instance();
        final boolean isRenderEnable = settingModel.isRenderEnable();
        if (isRenderEnable && GAdapter.IS_RENDER_ZOOM_INCURRECT) {
            CameraSettingModel.instance().updateParameters(2);
        }
        // With sound turned off, the shutter callback is dropped. The matching restoreRingerMode
        // call runs inside the picture callback once the capture returns.
        if (!settingModel.getSoundState()) {
            shutterCallback = null;
        }

        GLogger.i("taketimetest", "takePicture");
        GLogger.i(TAG, "takePicture entermCameraState:" + mCameraState);
        mCameraState = CameraManager.CameraState.SNAP_IN_PROGRESS;
        mPictureTakenFail = false;
        Message msg = new Message();
        msg.what = HANDLER_MSG_ID_TAKE_OVERTIME;
        // incrementAndGet gives this capture a new id, which invalidates the arg1 of any timeout
        // message still queued from an earlier capture.
        msg.arg1 = mCurrentMsgId.incrementAndGet();
        mHandler.sendMessageDelayed(msg, TAKE_OVER_TIME);
        Camera.PictureCallback p = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // Cancels the timeout as soon as any picture arrives, including one that has
                // already timed out.
                mHandler.removeMessages(HANDLER_MSG_ID_TAKE_OVERTIME);
                GLogger.i(TAG, "mCameraState =" + String.valueOf(mCameraState));
                // A picture arriving after releaseCamera is dropped entirely, and the zoom and
                // ringer restores below are skipped with it.
                if (mCameraState == CameraManager.CameraState.CAMERA_STOPPED) {
                    return;
                }
                if (!mPictureTakenFail) {
                    GLogger.i(TAG, "onPictureTaken entermCameraState:" + String.valueOf(mCameraState));
                    // The capture ends in PREVIEW_STOPPED, in line with the platform Camera
                    // behaviour of stopping preview after takePicture.
                    mCameraState = CameraManager.CameraState.PREVIEW_STOPPED;
                    Camera.Size jpegSize = camera.getParameters().getPictureSize();
                    SizeInfo sizeInfo = new SizeInfo(jpegSize.width, jpegSize.height);
                    // correct size if need
                    int orientation = Exif.getOrientation(data);
                    int fixAngle = CameraSettingModel.instance().getJpegOrientation();
                    // Swaps width and height when the EXIF orientation plus the JPEG rotation adds
                    // up to an odd number of quarter turns. Example: 4000x3000 with orientation 90
                    // and fixAngle 0 gives 90 % 180 = 90, so the size becomes 3000x4000. With 90
                    // and 90, 180 % 180 = 0 keeps 4000x3000.
                    if ((fixAngle + orientation) % 180 == 0) {
                        sizeInfo.set(jpegSize.width, jpegSize.height);
                    } else {
                        sizeInfo.set(jpegSize.height, jpegSize.width);
                    }

                    // When Exif.isJpeg rejects the data, nothing goes to callBack. The error
                    // message makes the handler report FAILED_ERROR_JPG on its own thread.
                    if (Exif.isJpeg(data)) {
                        byte[] exifData = Exif.getExifData(data);
                        callBack.onPictureTaken(data, exifData, camera, sizeInfo, orientation);
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_MSG_ID_ERROR_JPEG);
                    }
                } else {
                    GLogger.i(TAG, "onPictureTaken enter with taken overtime");
                }
                // This runs whether or not the capture timed out. It sets zoom to 0 and calls
                // updateParameters(2) again, mirroring the reapply done before capture.
                if (isRenderEnable && GAdapter.IS_RENDER_ZOOM_INCURRECT) {
                    CameraSettingModel.instance().setZoom(0);
                    CameraSettingModel.instance().updateParameters(2);
                }
                if (!settingModel.getSoundState()) {
                    SoundManager soundManager = SoundManager.getSoundManager(Baby360Application.getAppContext());
                    soundManager.restoreRingerMode();
                }

            }
        };
        if (mCameraDevice != null) {
            mCameraDevice.takePicture(shutterCallback, raw, jpeg, p);
        }
        GLogger.i(TAG, "takePicture exitmCameraState:" + mCameraState);
    }

    @Override
    public synchronized CameraManager.CameraState getCameraState() {
        return mCameraState;
    }

    @Override
    public synchronized void setCameraState(CameraManager.CameraState state) {
        mCameraState = state;
    }

    public void setPreviewModel(IPreviewModel livePreviewModel) {
        mPreviewModel = livePreviewModel;
    }

    public IPreviewModel getPreviewModel() {
        return mPreviewModel;
    }

    public synchronized CameraManager.CameraProxy getCameraDevice() {
        return mCameraDevice;
    }

    public int getCurCameraId() {
        // Without an open device the stored id is not relied on, so the id held by
        // CameraSettingModel is returned instead.
        return mCameraDevice != null ? mCurCameraId : CameraSettingModel.instance().getCameraId();
    }

    protected void setCurCameraId(int mCurCameraId) {
        this.mCurCameraId = mCurCameraId;
    }

    /**
     * A timeout is acted on only if its arg1 still equals the latest capture id and the camera is
     * not stopped. It then sets mPictureTakenFail so the late picture is ignored. JPEG errors are
     * reported whenever a listener is set.
     */
    private class CameraHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_ID_TAKE_OVERTIME:
                    if (msg.arg1 == mCurrentMsgId.get() && getCameraState() != CameraManager.CameraState.CAMERA_STOPPED) {
                        GLogger.i(TAG, "on handler msg:HANDLER_MSG_TAKE_OVERTIME");
                        mPictureTakenFail = true;
                        if (mTakePictureFailCallBack != null) {
                            mTakePictureFailCallBack.onPictureTakenFail(TakePictureFailCallBack.FAILED_TIME_OUT);
                        }
                    }
                    break;
                case HANDLER_MSG_ID_ERROR_JPEG:

                    if (mTakePictureFailCallBack != null) {
                        mTakePictureFailCallBack.onPictureTakenFail(TakePictureFailCallBack.FAILED_ERROR_JPG);
                    }
                    break;
                default:
                    GLogger.w(TAG, "Invalid message:" + msg.what);
                    break;
            }
        }
    }

    @Override
    public synchronized void autoFocus(Camera.AutoFocusCallback cb) {
        if (mCameraDevice != null) {
            mCameraDevice.autoFocus(cb);
        }
    }

    @Override
    public synchronized void cancelAutoFocus() {
        mCameraDevice.cancelAutoFocus();
    }

    public void setTakePictureFailCallBack(TakePictureFailCallBack cb) {
        mTakePictureFailCallBack = cb;
    }

    /**
     * If no listener is set, timeouts are only logged and JPEG errors go unreported.
     */
    public interface TakePictureFailCallBack {
        int FAILED_TIME_OUT = 1;
        int FAILED_ERROR_JPG = 2;

        void onPictureTakenFail(int errorType);
    }

    public void setCameraProcessCallback(CameraProcessCallback callback) {
        mProcessCallback = callback;
    }

    public CameraProcessCallback getCameraProcessCallback() {
        return mProcessCallback;
    }

    /**
     * These hooks are called from inside the synchronized methods, so implementations run while
     * this model's lock is held. The pre hooks come before the device call and the on hooks after
     * it.
     */
    public interface CameraProcessCallback {
        void preCameraOpen();

        void onCameraOpen(final int id, CameraManager.CameraProxy proxy);

        void onCameraOpenFail(Exception exception);

        void onPreReleaseCamera();

        void onReleaseCamera();

        void preStartPreview();

        void onStartPreviewFail(Exception e);

        void onStartPreview();

        void onStopPreview();

        void onSwitchCamera(boolean isFront);

    }

    /**
     * With an open device it asks CameraManager about mCurCameraId. Otherwise it reports front
     * only when the stored setting id is 1.
     */
    public boolean isFrontCamera() {
        boolean isFront = true;
        if (mCameraDevice != null) {
            isFront = CameraManager.instance().isFrontCamera(mCurCameraId);
        } else {
            //has not open camera device yet, return app setting value
            if (CameraSettingModel.instance().getCameraId() != 1) {
                isFront = false;
            }
        }
        return isFront;
    }
}
