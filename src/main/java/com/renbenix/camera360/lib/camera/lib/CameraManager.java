/*
 * Process-wide singleton, built when the class loads, that enumerates the device cameras, opens
 * one at a time and wraps it in a CameraProxy. The constructor records the first back-facing and
 * the first front-facing camera ids. openCamera reuses the open device for the same id by
 * reconnecting and reapplying parameters cached at open time; for another id it releases the
 * device and opens the requested one. keep() sets a deadline three seconds ahead, and
 * releaseCamera called before that deadline posts a delayed release to a main-looper handler,
 * which a later openCamera or forceReleaseCamera cancels.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.CameraHardwareException;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.log.GLogger;

import java.io.IOException;

/**
 * 相机管理类
 */
public class CameraManager {

    /**
     * 相机状态: 相机停止, 预览停止, 相机空闲, 相机正在拍照
     */

    public enum CameraState {
        CAMERA_STOPPED, PREVIEW_STOPPED, IDLE, SNAP_IN_PROGRESS
    }

    /**
     * 对Camera的封装, 操作前检查相机实例
     */

    public static class CameraProxy {

        //打开的相机类信息

        private Camera mCamera = null;

        /**
         * Set by CameraManager.openCamera only when the id matches the recorded back or front id;
         * otherwise it keeps the default 0.
         */
        private int facing;  //前后置摄像头信息

        public CameraProxy(Camera mCamera) {
            this.mCamera = mCamera;
        }

        public void setFacing(int facing) {
            this.facing = facing;
        }

        public int getFacing() {
            return facing;
        }

        // 此方法不加锁, 调用者需要自己处理
        public Camera.Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void startPreview() {
            if (mCamera != null)
                mCamera.startPreview();
        }

        public void stopPreview() {
            if (mCamera != null)
                mCamera.stopPreview();
        }

        /**
         * Private, so only the enclosing CameraManager can release the device, through openCamera
         * or forceReleaseCamera.
         */
        private void release() {
            if (mCamera != null)
                mCamera.release();
        }

        public void autoFocus(Camera.AutoFocusCallback callback) {
            if (mCamera != null)
                mCamera.autoFocus(callback);
        }

        public void cancelAutoFocus() {
            if (mCamera != null)
                mCamera.cancelAutoFocus();
        }

        /**
         * An IOException from the platform is rethrown unchecked, so callers need not declare it.
         */
        public void setPreviewDisplay(SurfaceHolder holder) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void setDisplayOrientation(int previewDefaultDegree) {
            int degree = previewDefaultDegree;
            // When this device-adapter flag is set, the requested degree is replaced by 180
            // whatever the caller passed.
            if (GAdapter.IS_MEIZU_M9) {
                degree = 180;
            }
            mCamera.setDisplayOrientation(degree);
        }

        public void setParameters(Camera.Parameters param) {
            mCamera.setParameters(param);
        }

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback post,
                                Camera.PictureCallback jpeg) {
            // The preview callback is cleared before capture, so no preview frames reach a
            // callback while the picture is taken.
            mCamera.setPreviewCallback(null);
            mCamera.takePicture(shutter, raw, post, jpeg);
        }

        public void addCallbackBuffer(byte[] b) {
            if (mCamera != null) {
                mCamera.addCallbackBuffer(b);
            }
        }

        public void setPreviewCallBack(android.hardware.Camera.PreviewCallback cb) {
            GLogger.i("CameraManager", "setPreviewCallBack");
            if (mCamera != null)
                mCamera.setPreviewCallback(cb);
        }

        public void setOneShotPreviewCallBack(android.hardware.Camera.PreviewCallback cb) {
            GLogger.i("CameraManager", "setPreviewCallBack");
            if (mCamera != null)
                mCamera.setOneShotPreviewCallback(cb);
        }

        public void setPreviewCallbackWithBuffer(Camera.PreviewCallback pb) {
            if (mCamera != null)
                mCamera.setPreviewCallbackWithBuffer(pb);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setPreviewTexture(SurfaceTexture t) throws IOException {
            mCamera.setPreviewTexture(t);
        }

        public void startSmoothZoom(int value) {
            mCamera.startSmoothZoom(value);
        }

        /**
         * true calls Camera.lock and false calls Camera.unlock; without a camera nothing happens.
         */
        public void lockCamera(boolean isLock){
            GLogger.i("CameraManager","lockCamera isLock "+isLock+"mCamera="+mCamera);
            if(mCamera!=null){
                if(isLock){
                    mCamera.lock();
                }else{
                    mCamera.unlock();
                }

            }
        }
    }

    private static final int RELEASE = 1;

    private static final int RECONNECT = 2;

    private static final int UNLOCK = 3;

    private static final int LOCK = 4;

    private static final int SET_PREVIEW_TEXTURE_ASYNC = 5;

    private static final int START_PREVIEW_ASYNC = 6;

    private static final int STOP_PREVIEW = 7;

    private static final int SET_PREVIEW_CALLBACK_WITH_BUFFER = 8;

    private static final int ADD_CALLBACK_BUFFER = 9;

    private static final int AUTO_FOCUS = 10;

    private static final int CANCEL_AUTO_FOCUS = 11;

    private static final int SET_AUTO_FOCUS_MOVE_CALLBACK = 12;

    private static final int SET_DISPLAY_ORIENTATION = 13;

    private static final int SET_ZOOM_CHANGE_LISTENER = 14;

    private static final int SET_FACE_DETECTION_LISTENER = 15;

    private static final int START_FACE_DETECTION = 16;

    private static final int STOP_FACE_DETECTION = 17;

    private static final int SET_ERROR_CALLBACK = 18;

    private static final int SET_PARAMETERS = 19;

    private static final int GET_PARAMETERS = 20;

    private static final int SET_PARAMETERS_ASYNC = 21;

    private static final int WAIT_FOR_IDLE = 22;

    /**
     * Created when the class is first loaded, and that construction already queries the camera
     * hardware.
     */
    private static CameraManager CAMERA_MANAGER = new CameraManager();

    private CameraManager.CameraProxy mCameraDevice = null;

    private Camera mCamera = null;

    private int mNumberOfCameras = -1;

    private Camera.CameraInfo[] mInfos = null;

    /**
     * The camera count and the info array are filled once in the constructor; the back and front
     * id fields stay -1 when no camera of that facing exists.
     */
    private int mBackCameraId = -1;

    private int mFrontCameraId = -1;

    /**
     * Id of the open camera, -1 while an open is in progress or after it fails; forceReleaseCamera
     * leaves it unchanged.
     */
    private int mCurCameraId = -1;

    private static final int RELEASE_CAMERA = 1;

    /**
     * Parameters read right after Camera.open; they are reapplied after a reconnect and cleared on
     * a forced release.
     */
    private Camera.Parameters mCacheParameters;

    /**
     * Wall-clock millisecond deadline set by keep(); 0 means releases happen immediately.
     */
    private long mKeepBeforeTime = 0;

    /**
     * Bound to the main looper, so delayed releases run on the main thread.
     */
    private final Handler mHandler = new MyHandler(Looper.getMainLooper());

    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case RELEASE_CAMERA:
                    forceReleaseCamera();
                    break;
            }
        }
    }

    private CameraManager() {

        mNumberOfCameras = Camera.getNumberOfCameras();
        mInfos = new Camera.CameraInfo[mNumberOfCameras];

        int count = 0;
        // A failure while reading camera info is rethrown with the camera count and the number of
        // infos read so far, e.g. "Camera Number:2/Camera id:1" when the second read fails.
        try {
            for (int i = 0, n = mInfos.length; i < n; i++) {
                mInfos[i] = new Camera.CameraInfo();
                Camera.getCameraInfo(i, mInfos[i]);
                count++;
            }
        } catch (Exception e) {
            throw new RuntimeException("Camera Number:" + mNumberOfCameras + "/Camera id:" + count);
        }

        // Only the first camera of each facing is kept: with cameras 0 back, 1 front and 2 back,
        // the ids become back 0 and front 1.
        for (int i = 0; i < mNumberOfCameras; i++) {
            if (mBackCameraId == -1 && Camera.CameraInfo.CAMERA_FACING_BACK == mInfos[i].facing) {
                Log.i("CameraManager", "Set back camera id:" + i);
                mBackCameraId = i;
            } else if (mFrontCameraId == -1 && Camera.CameraInfo.CAMERA_FACING_FRONT == mInfos[i].facing) {
                Log.i("CameraManager", "Set front camera id:" + i);
                mFrontCameraId = i;
            }
        }

    }

    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    public int getBackCameraId() {
        return mBackCameraId;
    }

    public int getCurCameraId() {
        return mCurCameraId;
    }

    public boolean isFrontCamera() {
        return isFrontCamera(mCurCameraId);
    }

    public boolean isFrontCamera(int camId) {
        // Ids outside the info array, including -1 when no camera is open, count as not
        // front-facing.
        if (camId >= 0 && camId <= mInfos.length - 1) {
            if (mInfos[camId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public static CameraManager instance() {
        return CAMERA_MANAGER;
    }

    public Camera.CameraInfo[] getCameraInfo() {
        return mInfos;
    }

    public int getCameraCount() {
        return mNumberOfCameras;
    }

    public int switchCamera(int currentId) {
        // Back maps to front and front maps to back, and any other id maps to back. With back 0
        // and front 1, switchCamera(0) is 1 and switchCamera(7) is 0; with no front camera,
        // switchCamera(0) returns -1.
        if (mBackCameraId == currentId) {
            return mFrontCameraId;
        }
        if (mFrontCameraId == currentId) {
            return mBackCameraId;
        }
        return mBackCameraId;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public CameraManager.CameraProxy openCamera(int id) throws CameraHardwareException {

        // Opening cancels any keep window and any pending delayed release, so a camera held open
        // by keep() is reused instead of closed.
        mKeepBeforeTime = 0;
        mHandler.removeMessages(RELEASE_CAMERA);

        // A different id closes the current device first, so the block below opens a fresh one.
        if (mCameraDevice != null && mCurCameraId != id) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCurCameraId = -1;
        }
        if (mCameraDevice != null) {
            try {
                // For the same id, reconnect to the existing camera and restore the cached
                // parameters; an IOException falls back to a full release and a fresh open below.
                mCamera.reconnect();

                mCamera.setParameters(mCacheParameters);
            } catch (IOException ex) {
                forceReleaseCamera();// 重连失败，需要重新开启
            }
        }


        if (mCameraDevice == null) {
            mCurCameraId = -1;
            try {
                // Older platforms only offer the no-argument open, which opens the default camera
                // whatever id was requested.
                if (ApiHelper.AFTER_GINGERBREAD) {
                    mCamera = Camera.open(id);
                } else {
                    mCamera = Camera.open();
                }

                // A null result or any RuntimeException while opening surfaces as
                // CameraHardwareException, with mCurCameraId left at -1.
                if (mCamera == null) {
                    throw new RuntimeException("Camera is NULL, Camera ID is " + id);
                }
                mCacheParameters = mCamera.getParameters();
                mCurCameraId = id;
            } catch (RuntimeException e) {
                throw new CameraHardwareException(e);
            }

            mCameraDevice = new CameraManager.CameraProxy(mCamera);
            if (mBackCameraId == id) {
                mCameraDevice.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            if (mFrontCameraId == id) {
                mCameraDevice.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }

        }
        return mCameraDevice;
    }

    public void keep() {
        // Example: keep() at time T sets the deadline to T+3000 ms.
        final long KEEP_TIME = 3000;
        mKeepBeforeTime = System.currentTimeMillis() + KEEP_TIME;
    }

    public void forceReleaseCamera() {
        mKeepBeforeTime = 0;
        mHandler.removeMessages(RELEASE_CAMERA);
        // Only the proxy is released here; with no open device the call just clears the keep
        // window and the pending message.
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCacheParameters = null;
            mCameraDevice = null;
            mCamera = null;
        }
    }

    public void releaseCamera() {
        // The local variable holds the current time. After keep() at T, releaseCamera at T+1000
        // posts RELEASE_CAMERA with a 2000 ms delay, and at or after T+3000 the camera is released
        // at once.
        long delay = System.currentTimeMillis();
        if (delay < mKeepBeforeTime) {
            mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - delay);
        } else {
            forceReleaseCamera();
        }
    }

    /**
     * Returns null before any open and after a forced release.
     */
    public CameraManager.CameraProxy getCamera() {
        return mCameraDevice;
    }

    public Camera getRealCameraInstance() {
        return mCamera;
    }
}
