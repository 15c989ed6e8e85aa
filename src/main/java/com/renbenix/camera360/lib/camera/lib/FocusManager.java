/*
 * Drives autofocus, metering and capture for a camera preview by turning touches, shutter presses,
 * autofocus results and device-motion distance changes into messages for a FocusStateMachine that
 * starts in STATE_IDLE. A FocusDistanceChecker is registered after a delayed message on
 * MainHandler, and its listener filters events by the sensor, preview and camera flags and by the
 * time since the last focus before asking the machine to refocus. Touch points go through an
 * inverted matrix to build focus and metering areas, which are written into CameraSettingModel.
 * setPreview must run before touch focus, and loadCameraParamAfterStartPreview before
 * startFirstFocusAfterStartPreview, because both read the size and support fields these calls set.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.focus.FocusDistanceChecker;
import com.renbenix.camera360.camera.focus.IAutoFocusCallBack;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄页功能: 聚焦，测光，快门.
 */
public class FocusManager {

    private static final String TAG = "FocusManager";

    /**
     * Message codes for MainHandler only; they are separate from the codes sent to
     * FocusStateMachine.
     */
    private static final int MSG_START_DISTANCE_CHECKER = 0x04;
    private static final int MSG_CAPTURE = 0x05;
    private static final int MSG_HIDE_TOUCH_INDICATOR = 0x06;

    /**
     * State names are compared by equals() against FocusStateMachine.getState(), so these string
     * values must match the names the machine reports.
     */
    public static final String STATE_IDLE = "STATE_IDLE";
    public static final String STATE_FOCUSING = "STATE_FOCUSING";
    public static final String STATE_SUCCESS = "STATE_SUCCESS";
    public static final String STATE_FAIL = "STATE_FAIL";
    public static final String STATE_FOCUSING_SNAP_ON_FINISH = "STATE_FOCUSING_SNAP_ON_FINISH";

    /*连拍最大间隔*/
    protected static final int CONTINUOUS_SNAP_MAX_INTERVAL = 1000;
    /*首次对焦延迟*/
    protected static final int FIRST_AUTO_FOCUS_DELAY = 2000;
    /*自动对焦超时*/
    protected static final int FOCUSING_TIMEOUT = 5000;

    private IAutoFocusCallBack mAutoFocusCallBack;
    /**
     * setFocusSuccess moves the current value into mLastFocusSuccess, but onAutoFocus writes
     * mLastFocusSuccess directly; both fields start true.
     */
    private boolean mFocusSuccess = true;
    private boolean mLastFocusSuccess = true;
    /**
     * Each current/previous pair is shifted by its setter, so the previous value always holds what
     * the current one held before the last set.
     */
    private long mCaptureTime = 0;
    private long mLastCaptureTime = 0;
    private long mFocusFinishTime = 0;
    private long mLastFocusFinishTime = 0;
    private String mFocusMode;

    private boolean mIsFocusSupported = true;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;
    private boolean mCloseSensor;
    /**
     * Starts true, so the distance listener refuses every event until setPreviewPause(false) is
     * called.
     */
    private boolean mIsPreviewPause = true;
    private boolean mIsCameraRelease = false;

    private List<Camera.Area> mFocusArea;
    private List<Camera.Area> mMeteringArea;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private FocusDistanceChecker mFocusDistanceChecker;
    private boolean mIsShutterDownFocus;

    private FocusStateMachine mFocusStateMachine;

    private Handler mHandler;

    /**
     * Filters motion-triggered refocus: preCheck vetoes events while the sensor is closed, the
     * preview is paused, the camera is released or the focus mode is infinity or macro, and
     * onDistanceChanged applies state and timing checks.
     */
    private FocusDistanceChecker.DistanceCheckerListener mDistanceListener = new FocusDistanceChecker.DistanceCheckerListener() {
        @Override
        public boolean preCheck() {
            // sensor closed, preview paused or camera released: return false
            if (mCloseSensor || mIsPreviewPause || mIsCameraRelease)
                return false;

            // focus mode infinity or macro: return false
            final String focusMode = getFocusMode();
            if (Camera.Parameters.FOCUS_MODE_INFINITY.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
                return false;
            }
            return true;
        }

        @Override
        public void onDistanceChanged() {
            final String state = mFocusStateMachine.getState();
            GLogger.i(TAG, "onDistanceChanged : send message to state machine. state = " + state);

            if (STATE_FOCUSING.equals(state) || STATE_FOCUSING_SNAP_ON_FINISH.equals(state)) {
                return;
            }
            // Milliseconds since onAutoFocus last stamped mFocusFinishTime.
            float delay = System.currentTimeMillis() - mFocusFinishTime;

            // True means the last focus finished too recently: the window is 1600 ms after a
            // success and 2000 ms after a failure. For example, 1800 ms after a success it is
            // false and a refocus is sent, but 1800 ms after a failure it is true and the event is
            // dropped.
            boolean needFocus = (mLastFocusSuccess) ? (delay < FIRST_AUTO_FOCUS_DELAY - 400) : (delay < FIRST_AUTO_FOCUS_DELAY);

            if (mIsShutterDownFocus) {
                return;
            }
            if (needFocus) {
                return;
            }
            // Reached only when the machine is not focusing, no shutter-down focus is active and
            // the quiet window has passed.
            sendMsgToStateMachine(5);
        }
    };

    private Matrix mMatrix = new Matrix();

    public FocusManager(Context context) {
        // Runs the state machine on the main looper, so its messages are handled on the same
        // thread as the touch and shutter callbacks that feed it.
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", STATE_IDLE, this, context.getMainLooper());
        mFocusStateMachine.start();

        // The no-argument Handler constructor binds to the calling thread's looper, so the manager
        // must be constructed on a looper thread.
        mHandler = new MainHandler();

        mFocusDistanceChecker = new FocusDistanceChecker(context, mDistanceListener);
    }

    public void setFocusCallBack(IAutoFocusCallBack callBack) {
        mAutoFocusCallBack = callBack;
    }

    protected IAutoFocusCallBack getAutoFocusCallBack() {
        return mAutoFocusCallBack;
    }

    /**
     * Recomputes only when the size changes. mMatrix becomes the inverse of the matrix
     * Util.prepareMatrix builds for an unmirrored, 90-degree preview of this size; until the first
     * call it is the identity.
     */
    public void setPreview(int previewWidth, int previewHeight) {
        if (mPreviewWidth != previewWidth || mPreviewHeight != previewHeight) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            Matrix matrix = new Matrix();
            Point previewSize = new Point(previewWidth, previewHeight);
            Util.prepareMatrix(matrix, false, 90, previewSize.x, previewSize.y);
            matrix.invert(mMatrix);
        }

    }

    /**
     * Focus counts as supported only if the supported mode list contains FOCUS_MODE_AUTO; a null
     * list makes it false.
     */
    public void loadCameraParamAfterStartPreview() {
        CameraSettingModel settingModel = CameraSettingModel.instance();
        mIsFocusSupported = isSupported(Camera.Parameters.FOCUS_MODE_AUTO, settingModel.getSupportedFocusModes());
        mFocusAreaSupported = settingModel.isFocusAreaSupported();
        mMeteringAreaSupported = settingModel.isMeteringAreaSupported();
        GLogger.i(TAG, "mIsFocusSupported = " + mIsFocusSupported + " mFocusAreaSupported  = " + mFocusAreaSupported + "mMeteringAreaSupported = " + mMeteringAreaSupported + "settingModel.getSupportedFocusModes() = " + settingModel.getSupportedFocusModes());
    }

    /**
     * Clearing mLastFocusSuccess makes the distance listener use the longer 2000 ms window for its
     * next decision.
     */
    public void resetSensorValue() {
        this.mLastFocusSuccess = false;
        if (mFocusDistanceChecker != null)
            mFocusDistanceChecker.reset();
    }

    protected boolean isShutterDownFocus() {
        return mIsShutterDownFocus;
    }

    /**
     * Set true by onShutterDown and cleared by onTouch, doCapture and onShutterUp on a non-front
     * camera; while true, distance changes are ignored.
     */
    protected void setShutterDownFocus(boolean isShutterFocus) {
        this.mIsShutterDownFocus = isShutterFocus;
    }

    public boolean isLastFocusSuccess() {
        return mLastFocusSuccess;
    }

    public boolean isFocusSuccess() {
        return mFocusSuccess;
    }

    public void setFocusSuccess(boolean focusSuccess) {
        this.mLastFocusSuccess = this.mFocusSuccess;
        this.mFocusSuccess = focusSuccess;
    }

    public long getCaptureTime() {
        return mCaptureTime;
    }

    protected void setCaptureTime(long captureTime) {
        this.mLastCaptureTime = this.mCaptureTime;
        this.mCaptureTime = captureTime;
    }

    public long getLastCaptureTime() {
        return mLastCaptureTime;
    }

    public long getFocusFinishTime() {
        return mFocusFinishTime;
    }

    public void setFocusFinishTime(long mFocusFinishTime) {
        this.mLastFocusFinishTime = this.mFocusFinishTime;
        this.mFocusFinishTime = mFocusFinishTime;
    }

    public long getLastFocusFinishTime() {
        return mLastFocusFinishTime;
    }

    public boolean isTouchSnap() {
        return CameraBusinessSettingModel.instance().getTouchScreenTakePic();
    }

    public String getState() {
        return mFocusStateMachine.getState();
    }

    /**
     * do capture.
     */
    public void capture() {
        if (mAutoFocusCallBack != null) {
            mAutoFocusCallBack.capture();
        }
        setCaptureTime(System.currentTimeMillis());
    }

    /**
     * A front camera unregisters the checker and returns. Otherwise registration is scheduled
     * FIRST_AUTO_FOCUS_DELAY ms later, and mLastFocusFinishTime (not mFocusFinishTime) is stamped
     * with the current time.
     */
    public void startFirstFocusAfterStartPreview() {
        GLogger.i(TAG, "start sensor mIsFocusSupported =" + mIsFocusSupported);
        if (mIsFocusSupported) {
            CameraManager.CameraProxy cameraProxy = CameraManager.instance().getCamera();
            if (cameraProxy != null) {
                GLogger.i(TAG, "cameraProxy.getFacing() = " + cameraProxy.getFacing());
                if (cameraProxy.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    GLogger.i(TAG, "mFocusDistanceChecker.unRegister()");
                    mFocusDistanceChecker.unRegister();
                    return;
                }
            }
            // Dropping a pending start first means repeated calls lead to one registration, timed
            // from the latest call.
            if (mHandler.hasMessages(MSG_START_DISTANCE_CHECKER)) {
                mHandler.removeMessages(MSG_START_DISTANCE_CHECKER);
            }
            mHandler.sendEmptyMessageDelayed(MSG_START_DISTANCE_CHECKER, FIRST_AUTO_FOCUS_DELAY);
            mLastFocusFinishTime = System.currentTimeMillis();
        }
    }

    /**
     * Every message sent this way carries arg1 = 1.
     */
    private void sendMsgToStateMachine(int msgWhat) {
        GLogger.i(TAG, "send msg to state machine : " + msgWhat);
        Message m = new Message();
        m.what = msgWhat;
        m.arg1 = 1;
        mFocusStateMachine.sendMessage(m);
    }

    /**
     * Matching uses List.indexOf, so it relies on equals(); a null list means unsupported.
     */
    public static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    public void setFocusMode(String mode) {
        mFocusMode = mode;
    }


    protected String getFocusMode() {
        return CameraSettingModel.instance().getFocusMode();
    }

    /**
     * The distance checker is updated on every focus request, even when no callback is set.
     */
    protected void autoFocus() {
        if (mAutoFocusCallBack != null) {
            mAutoFocusCallBack.autoFocus();
        }
        if (mFocusDistanceChecker != null) {
            mFocusDistanceChecker.updateLastSensorValues();
        }
    }

    /**
     * Initialize the focus areas for auto focus.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initializeFocusAreas(int focusWidth, int focusHeight,
                                      int touchX, int touchY, int previewWidth, int previewHeight) {
        // Created lazily as a single area with weight 1; its Rect is overwritten on every tap, not
        // replaced.
        if (mFocusArea == null) {
            mFocusArea = new ArrayList<Camera.Area>();
            mFocusArea.add(new Camera.Area(new Rect(), 1));
        }

        calculateTapArea(focusWidth, focusHeight, 1f, touchX, touchY, previewWidth, previewHeight,
                mFocusArea.get(0).rect);
    }

    /**
     * Initialize the metering areas for auto exposure lock.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initializeMeteringAreas(int focusWidth, int focusHeight,
                                         int touchX, int touchY, int previewWidth, int previewHeight) {
        // Same single-area, weight-1 list as the focus area; calculateTapArea overwrites its Rect
        // in place.
        if (mMeteringArea == null) {
            mMeteringArea = new ArrayList<Camera.Area>();
            mMeteringArea.add(new Camera.Area(new Rect(), 1));
        }

        // Use a larger area for metering than for focus.
        calculateTapArea(focusWidth, focusHeight, 1.5f, touchX, touchY, previewWidth, previewHeight,
                mMeteringArea.get(0).rect);
    }

    /**
     * Builds a box centred on the touch, scaled by areaMultiple and clamped inside the preview,
     * then maps it through mMatrix into rect. Example: a 200x200 focus size with multiple 1.5
     * gives 300x300; a touch at (100, 500) on a 1080x1920 preview gives left = clamp(-50, 0, 780)
     * = 0 and top = clamp(350, 0, 1620) = 350, so the box is (0, 350, 300, 650) before mapping.
     */
    public void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple, int touchX,
                                 int touchY, int previewWidth, int previewHeight, Rect rect) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int left = Util.clamp(touchX - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = Util.clamp(touchY - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);

        // Map from preview coordinates to driver coordinates.
        mMatrix.mapRect(rectF);
        Util.rectFToRect(rectF, rect);
    }

    /**
     * Only infinity, fixed and EDOF modes skip the autofocus call; macro still returns true here,
     * unlike in the distance listener.
     */
    protected boolean needAutoFocusCall() {
        String focusMode = getFocusMode();
        GLogger.i(TAG, "focusMode = " + focusMode);
        return !(focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) || focusMode
                .equals(Camera.Parameters.FOCUS_MODE_FIXED)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF));
    }

    /**
     * Stamps mFocusFinishTime directly, without shifting it into mLastFocusFinishTime, so the
     * listener's quiet window counts from this result.
     */
    public void onAutoFocus(boolean focused) {
        GLogger.i("FocusManager", "onAutoFocus is success = " + focused);
        this.mLastFocusSuccess = focused;
        mFocusFinishTime = System.currentTimeMillis();

        if (focused) {
            // focus success event
            mFocusStateMachine.sendMessage(FocusStateMachine.MSG_FOCUS_SUCCESS);
        } else {
            // focus fail event
            mFocusStateMachine.sendMessage(FocusStateMachine.MSG_FOCUS_FAIL);
        }

    }

    /**
     * Nulling both lists makes updateFocusParameters skip them, and makes onTouch's touch-focus
     * check depend on mFocusAreaSupported alone.
     */
    public void resetTouchFocus() {
        if (mAutoFocusCallBack != null) {
            mAutoFocusCallBack.onResetFocusArea();
            mAutoFocusCallBack.clear();
        }
        mFocusArea = null;
        mMeteringArea = null;
    }

    /**
     * The tap areas are reset before the callback's cancelAutoFocus is called.
     */
    protected void cancelAutoFocus() {
        GLogger.v(TAG, "Cancel autofocus.");
        // Reset the tap area before calling mAutoFocusCallBack.cancelAutoFocus.
        resetTouchFocus();
        if (mAutoFocusCallBack != null) {
            mAutoFocusCallBack.cancelAutoFocus();
        }
    }

    /**
     * Handle a touch on the preview: focus on the touched point, or clear the result screen.
     *
     * @param ev
     * @param isTouchFocus whether touch focus is supported
     */
    public boolean onTouch(MotionEvent ev, boolean isTouchFocus) {
        GLogger.i("FocusManager", "onTouch");
        mIsShutterDownFocus = false;
        if ((mFocusAreaSupported || mFocusArea != null) && isTouchFocus) {
            Message msg = new Message();
            // touch event
            msg.what = FocusStateMachine.MSG_TOUCH;
            msg.arg1 = Math.round(ev.getX());
            msg.arg2 = Math.round(ev.getY());
            mFocusStateMachine.sendMessage(msg);
            return true;
        } else {
            // clear result screen event
            mFocusStateMachine.sendMessage(FocusStateMachine.MSG_CLEAR);
        }
        return true;
    }

    /**
     * The shutter-down flag is set even when needFocus() is false, so motion refocus stays
     * suppressed until it is cleared.
     */
    public void onShutterDown() {
        mIsShutterDownFocus = true;
        if (needFocus()) {
            // shutter down event
            mFocusStateMachine.sendMessage(FocusStateMachine.MSG_SHUTTER_DOWN);
        }
    }

    /**
     * On a front camera nothing happens and the shutter-down flag stays set; a null camera proxy
     * is treated as a non-front camera.
     */
    public void onShutterUp() {
        Log.i(TAG, "onShutterUp MSG_CANCEL_FOCUS");
        CameraManager.CameraProxy cameraProxy = CameraManager.instance().getCamera();
        if (cameraProxy == null || cameraProxy.getFacing() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mIsShutterDownFocus = false;
            // shutter up event
            mFocusStateMachine.sendMessage(FocusStateMachine.MSG_SHUTTER_UP);
        }
    }

    /**
     * should do focus when takePicture or touch focus or shutter down
     *
     * @return true or false
     */
    protected boolean needFocus() {
        if (!(mIsFocusSupported && !STATE_FOCUSING.equals(mFocusStateMachine.getState())
                && needAutoFocusCall())) {
            return false;
        }
        CameraManager.CameraProxy cameraProxy = CameraManager.instance().getCamera();
        return !(cameraProxy != null && cameraProxy.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }


    /**
     * Does nothing without a callback. Areas are computed only for the supported kinds, using the
     * preview size from setPreview. The callback receives the raw preview coordinates, and the
     * parameters are then written.
     */
    protected void setFocusArea(int x, int y) {
        if (this.mAutoFocusCallBack != null) {
            Point focusSize = this.mAutoFocusCallBack.getFocusSize();
            int focusWidth = focusSize.x;
            int focusHeight = focusSize.y;
            if (mFocusAreaSupported) {
                initializeFocusAreas(focusWidth, focusHeight, x, y, mPreviewWidth,
                        mPreviewHeight);
            }

            if (mMeteringAreaSupported) {
                initializeMeteringAreas(focusWidth, focusHeight, x, y, mPreviewWidth,
                        mPreviewHeight);
            }
            GLogger.i("test", "x = " + x + "Y =  " + y);
            this.mAutoFocusCallBack.onSetFocusArea(x, y, mPreviewWidth, mPreviewHeight);
            this.updateFocusParameters();
        }
    }

    /**
     * Each area list is written only if supported and present, and updateParameters(8) is called
     * in every case, even when neither list was set.
     */
    public void updateFocusParameters() {
        // Update the parameters.
        CameraSettingModel settingModel = CameraSettingModel.instance();
        if (mFocusAreaSupported && mFocusArea != null) {
            settingModel.setFocusAreas(mFocusArea);
        } else {
            GLogger.d(TAG, "updateFocusParameters : setFocusAreas unsupported.");
        }

        if (mMeteringAreaSupported && mMeteringArea != null) {
            GLogger.d(TAG, "upDateFocusParameters  :  meter area " + mMeteringArea);
            settingModel.setMeteringAreas(mMeteringArea);
        } else {
            GLogger.d(TAG, "updateFocusParameters : setMeteringAreas unsupported.");
        }

        settingModel.updateParameters(8);
    }

    /**
     * While the machine is in STATE_FOCUSING_SNAP_ON_FINISH, a further take-picture request is
     * dropped and the shutter-down flag is left as it is.
     */
    public void doCapture() {
        if (!mFocusStateMachine.getState().equals(STATE_FOCUSING_SNAP_ON_FINISH)) {
            mIsShutterDownFocus = false;
            // take picture event
            mFocusStateMachine.sendMessage(FocusStateMachine.MSG_TAKE_PICTURE);
        }
    }

    /**
     * Cancels any pending delayed registration before unregistering, so the checker is not
     * registered again after this call.
     */
    public void stopSensor() {
        if (mHandler.hasMessages(MSG_START_DISTANCE_CHECKER)) {
            mHandler.removeMessages(MSG_START_DISTANCE_CHECKER);
        }
        mFocusDistanceChecker.unRegister();
    }

    /**
     * Read only by the distance listener's preCheck.
     */
    public void closeSensorFocus(boolean isCloseSensor) {
        this.mCloseSensor = isCloseSensor;
        GLogger.i(TAG, "closeSensorFocus : " + mCloseSensor);
    }


    protected void showFocusViewSuccess(boolean needCallback) {
        if (mAutoFocusCallBack != null) {
            mAutoFocusCallBack.showSuccess(needCallback);
        }

    }

    protected void showFocusViewFail(boolean needCallback) {

        if (mAutoFocusCallBack != null) {
            mAutoFocusCallBack.showFail(needCallback);
        }

    }

    protected void showFocusViewStart() {
        if (mAutoFocusCallBack != null) {
            mAutoFocusCallBack.showStart();
        }
    }

    public void setPreviewPause(boolean isPreviewPause) {
        this.mIsPreviewPause = isPreviewPause;
    }

    /**
     * Besides setting the flag that preCheck reads, a release drops every queued state-machine
     * message, so pending events are not handled once the camera is released.
     */
    public void setCameraRelease(boolean mIsCameraRelease) {
        GLogger.i(TAG, "setCameraRelease isReleaseCamera" + mIsCameraRelease);
        this.mIsCameraRelease = mIsCameraRelease;
        if (mIsCameraRelease) {
            if (mFocusStateMachine != null) {
                mFocusStateMachine.removeAllPendingMessage();
            }
        }
    }

    /**
     * Runs on the looper it was created on: it registers the distance checker, captures, or clears
     * the touch indicator, and logs a warning for any other code.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_DISTANCE_CHECKER:
                    GLogger.i(TAG, "start sensor now");
                    if (mFocusDistanceChecker != null)
                        mFocusDistanceChecker.register();
                    break;
                case MSG_CAPTURE:
                    capture();
                    break;

                case MSG_HIDE_TOUCH_INDICATOR:
                    if (mAutoFocusCallBack != null) {
                        mAutoFocusCallBack.clear();
                    }
                    break;
                default:
                    GLogger.w(TAG, "Invalid message:" + msg.what);
                    break;
            }
        }
    }
}
