/*
 * Handles tap-to-focus for the video camera: it turns a touch point into focus and metering areas,
 * writes them into the camera settings and runs an autofocus with a timeout.
 * initializeFocusParameters must be called first; it stores the listener, the preview size, the
 * support flags and the coordinate matrix. A tap goes through setFocusArea, which fills both areas
 * via calculateTapArea and applies them, then through autoFocus, which asks the listener to focus
 * and enters STATE_FOCUSING. onAutoFocus or the 5000 ms timeout ends the attempt. Each public
 * focus entry is gated by isFoucsEnabled, which returns false, so touches and focus results are
 * ignored.
 */
package com.renbenix.camera360.video.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;

import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.video.settings.VideoSettingModel;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

public class VideoFocusManager {
    public static final String TAG = VideoFocusManager.class.getSimpleName();
    private final static int STATE_IDLE = 0;
    private final static int STATE_FOCUSING = 1;
    private final static int STATE_SUCCESS = 3;
    private final static int STATE_FAIL = 4;

    protected static final int FOCUSING_TIMEOUT = 5000;

    // the focus state
    private int mState = STATE_IDLE;

    /**
     * Set by initializeFocusParameters; autoFocus and cancelAutoFocus call it without a null
     * check, so that call must come first.
     */
    private Listener mListener;
    private int mPreviewWidth;
    private int mPreviewHeight;

    private boolean mIsFocusSupported = true;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;
    private List<Camera.Area> mFocusArea; // focus area in driver format
    private List<Camera.Area> mMeteringArea; // metering area in driver format

    private Handler mHandler;
    /**
     * Holds the inverse of the matrix built in initializeFocusParameters and maps a rectangle in
     * preview coordinates to the driver-format area rectangle.
     */
    private Matrix mMatrix;

    // Runnables
    private final Runnable mFocusTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            GLogger.e(TAG, "Focusing timeout.");
            cancelAutoFocus();
        }
    };

    public interface Listener {
        void autoFocus();

        void cancelAutoFocus();

        void onSetFocusArea(int x, int y, int viewWidth, int viewHeight);

        Point getFocusSize();
    }

    /**
     * The Handler binds to the looper of the constructing thread, so the timeout runs there; the
     * context is not kept.
     */
    public VideoFocusManager(Context context) {
        mMatrix = new Matrix();
        mHandler = new Handler();
    }

    public boolean isFocusing() {
        return mState == STATE_FOCUSING;
    }

    // Touch focus is always disabled here.
    public boolean isFoucsEnabled() {
        return false;
    }

    public void initializeFocusParameters(Listener listener, int previewWidth, int previewHeight) {
        mListener = listener;
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        CameraSettingModel settings = CameraSettingModel.instance();
        // Focus counts as supported only when auto mode appears in the focus modes the settings
        // report.
        mIsFocusSupported = isSupported(Camera.Parameters.FOCUS_MODE_AUTO, settings.getSupportedFocusModes());
        mFocusAreaSupported = settings.isFocusAreaSupported();
        mMeteringAreaSupported = settings.isMeteringAreaSupported();
        GLogger.i(TAG, "mPreviewWidth = " + mPreviewWidth + "mPreviewHeight = " + mPreviewHeight);
        GLogger.i(TAG, "mIsFocusSupported = " + mIsFocusSupported + " mFocusAreaSupported  = " + mFocusAreaSupported
                + "mMeteringAreaSupported = " + mMeteringAreaSupported + "settingModel.getSupportedFocusModes() = "
                + settings.getSupportedFocusModes());
        Matrix mOrientationMatrix = new Matrix();
        Point displaySize = new Point(previewWidth, previewHeight);
        // Util.prepareMatrix fills a matrix for the preview size with the arguments false and 90;
        // its inverse is kept so tap rectangles can be mapped the other way.
        Util.prepareMatrix(mOrientationMatrix, false, 90, displaySize.x, displaySize.y);
        mOrientationMatrix.invert(mMatrix);

    }

    public boolean onTouch(MotionEvent e) {
        if (isFoucsEnabled()) {
            // While focusing, a touch is rejected and not consumed; in any other state, including
            // SUCCESS and FAIL, a tap starts a new attempt.
            if (mState == STATE_FOCUSING) {
                GLogger.i(TAG, "onTouch STATE_FOCUSING");
                return false;
            } else {
                GLogger.i(TAG, "onTouch can");
                setFocusArea(Math.round(e.getX()), Math.round(e.getY()));
                autoFocus();
                // 5000ms未对焦成功就主动取消对焦
                mHandler.removeCallbacks(mFocusTimeoutRunnable);
                mHandler.postDelayed(mFocusTimeoutRunnable, FOCUSING_TIMEOUT);
                return true;
            }
        }
        return false;
    }

    public void onAutoFocus(boolean success) {
        if (isFoucsEnabled()) {
            GLogger.i(TAG, "onAutoFocus:" + success);
            mHandler.removeCallbacks(mFocusTimeoutRunnable);

            // Only an attempt in progress records its result; the listener is told to cancel
            // autofocus, but the state stays SUCCESS or FAIL instead of returning to IDLE.
            if (mState == STATE_FOCUSING) {
                if (success) {
                    mState = STATE_SUCCESS;
                } else {
                    mState = STATE_FAIL;
                }
                mListener.cancelAutoFocus();
            } else if (mState == STATE_IDLE) {
            }
        }
    }

    public void release() {
        if (isFoucsEnabled()) {
            cancelAutoFocus();
        }
    }

    private void autoFocus() {
        GLogger.d(TAG, "Start autofocus.");
        mListener.autoFocus();
        // The state changes after the listener call, so if that call throws, the state stays where
        // it was.
        mState = STATE_FOCUSING;
    }

    private void cancelAutoFocus() {
        GLogger.d(TAG, "cancel autofocus.");
        mListener.cancelAutoFocus();
        // Clearing the pending timeout here means a cancel from release also stops a later timeout
        // from firing.
        mHandler.removeCallbacks(mFocusTimeoutRunnable);
        mState = STATE_IDLE;
    }

    private void setFocusArea(int x, int y) {
        // Without a listener no focus size is known, so the tap sets no areas.
        if (mListener != null) {
            Point focusSize = mListener.getFocusSize();
            int focusWidth = focusSize.x;
            int focusHeight = focusSize.y;
            GLogger.i(TAG, "focusWidth=" + focusWidth + "focusHeight" + focusHeight + "mPreviewWidth=" + mPreviewWidth
                    + "mPreviewHeight=" + mPreviewHeight + " x / " + x + "/ y = " + y);
            Point displaySize = new Point(mPreviewWidth, mPreviewHeight);

            int previewWidth = displaySize.x;
            int previewHeight = displaySize.y;
            // Each area is computed only when the camera supports it; an unsupported list stays
            // null and is skipped in updateFocusParameters.
            if (mFocusAreaSupported) {
                initializeFocusAreas(focusWidth, focusHeight, x, y, previewWidth, previewHeight);
            }
            if (mMeteringAreaSupported) {
                initializeMeteringAreas(focusWidth, focusHeight, x, y, previewWidth, previewHeight);
            }
            GLogger.i("test", "x = " + x + "Y =  " + y);
            mListener.onSetFocusArea(x, y, previewWidth, previewHeight);
            updateFocusParameters();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initializeFocusAreas(int focusWidth, int focusHeight, int x, int y, int previewWidth,
            int previewHeight) {
        // The list is created once with one area of weight 1, and later taps overwrite that area's
        // rectangle in place.
        if (mFocusArea == null) {
            mFocusArea = new ArrayList<Camera.Area>();
            mFocusArea.add(new Camera.Area(new Rect(), 1));
        }

        calculateTapArea(focusWidth, focusHeight, 1f, x, y, previewWidth, previewHeight, (mFocusArea.get(0)).rect);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initializeMeteringAreas(int focusWidth, int focusHeight, int x, int y, int previewWidth,
            int previewHeight) {
        if (mMeteringArea == null) {
            mMeteringArea = new ArrayList<Camera.Area>();
            mMeteringArea.add(new Camera.Area(new Rect(), 1));
        }
        // Convert the coordinates to driver format.
        // AE area is bigger because exposure is sensitive and
        // easy to over- or underexposure if area is too small.
        calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth, previewHeight, (mMeteringArea.get(0)).rect);
    }

    private void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple, int x, int y, int previewWidth,
            int previewHeight, Rect rect) {
        // Worked case: a 100x100 focus size with multiple 1.5 gives a 150x150 area, and a tap at
        // x=400 on a 720-wide preview gives 400 - 75 = 325 as the left edge, passed to Util.clamp
        // with bounds 0 and 570, the preview width minus the area width.
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int left = Util.clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = Util.clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        // mMatrix maps the rectangle into driver coordinates, and the result is written into the
        // caller's Rect, which belongs to the area list.
        mMatrix.mapRect(rectF);
        Util.rectFToRect(rectF, rect);
    }

    private void updateFocusParameters() {
        // Set focus areas.
        if (mFocusAreaSupported && mFocusArea != null) {
            // Both area lists go through CameraSettingModel and are applied together by the single
            // updateParameters call below.
            CameraSettingModel.instance().setFocusAreas(mFocusArea);
        } else {
            GLogger.d(TAG, "updateFocusParameters : setFocusAreas unsupported.");
        }

        // Set metering areas.
        if (mMeteringAreaSupported && mMeteringArea != null) {
            GLogger.d(TAG, "upDateFocusParameters  :  meter area " + mMeteringArea);
            CameraSettingModel.instance().setMeteringAreas(mMeteringArea);
        } else {
            GLogger.d(TAG, "updateFocusParameters : setMeteringAreas unsupported.");
        }

        // Apply the updated areas.
        VideoSettingModel.instance().updateParameters(8);
    }

    private static boolean isSupported(String value, List<String> supported) {
        // A null list gives false; otherwise the value must match an entry exactly.
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

}
