/*
 * Wraps the Camera.Parameters object that a camera proxy hands back, and nearly every method
 * forwards one call to it unchanged. Callers read the values, change them through the setters, and
 * then send them with updateParameters. Vendor lists are comma-separated strings that getValues
 * splits. The is...Supported checks accept a feature only when the camera offers more than one
 * choice.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.renbenix.camera360.lib.camera.lib.CameraManager;

import java.util.List;

/**
 * A working copy of the open camera's Camera.Parameters. Setters change only the copy;
 * updateParameters pushes it to the camera, changeRealParameters replaces it with a fresh one.
 * The ISO and sharpness lists are the vendor keys that the platform API does not wrap.
 */
public class CameraParameters {

    /**
     * The one object every method reads and writes. changeRealParameters replaces it whole, so any
     * edit made before the swap and not yet sent with updateParameters is lost.
     */
    private Camera.Parameters mParameters;

    public CameraParameters(CameraManager.CameraProxy cameraProxy) {
        mParameters = cameraProxy.getParameters();
    }

    /**
     * Takes the given object as it is; later setters edit this object and no longer the old one.
     */
    public void changeRealParameters(Camera.Parameters parameters) {
        mParameters = parameters;
    }

    /**
     * Setters called before this have no effect on the camera. Each call sends the whole object
     * again, not just the values changed since the last call.
     */
    public void updateParameters(CameraManager.CameraProxy cameraProxy) {
        cameraProxy.setParameters(mParameters);
    }

    public String get(String key) {
        return mParameters.get(key);
    }

    public void set(String key, String value) {
        mParameters.set(key, value);
    }

    /**
     * A missing or empty key gives null, not an empty array, so callers must check for null. For
     * example, "100,200,auto" gives three entries. split does not trim, so "100, 200" keeps " 200"
     * with its space.
     */
    private String[] getValues(String key) {
        String values = mParameters.get(key);
        if (values == null || values.length() == 0) {
            return null;
        }
        return values.split(",");
    }

    public String[] getIsoSupported() {
        return getValues("iso-values");
    }

    public boolean isIsoSupported() {
        // A list with only one value counts as unsupported because there is nothing to choose, so
        // "auto" alone gives false.
        String[] values = getIsoSupported();
        return values != null && values.length > 1;
    }

    /**
     * The raw value of the vendor key, or null when the camera has no such key. To change it, use
     * set("iso", value).
     */
    public String getIso() {
        return mParameters.get("iso");
    }

    public String[] getSupportedSharpness() {
        return getValues("sharpness-values");
    }

    public boolean isSharpnessSupported() {
        String[] values = getSupportedSharpness();
        return values != null && values.length > 1;
    }

    public String getSharpness() {
        return mParameters.get("sharpness");
    }

    /**
     * Writes the vendor key without checking it against getSupportedSharpness.
     */
    public void setSharpness(String sharpness) {
        mParameters.set("sharpness", sharpness);
    }

    public boolean isFocusModeSupported() {
        // Same rule as the vendor lists: at least two modes are needed, and the platform list may
        // be null.
        List<String> modes = mParameters.getSupportedFocusModes();
        return modes != null && modes.size() > 1;
    }

    public boolean isWhiteBalanceSupported() {
        List<String> values = mParameters.getSupportedWhiteBalance();
        return values != null && values.size() > 1;
    }

    public String getPreviewFormatString() {
        // The raw string behind the key, unlike getPreviewFormat, which returns the platform's
        // integer format constant.
        return mParameters.get("preview-format");
    }

    public int getPreviewFormat() {
        return mParameters.getPreviewFormat();
    }

    public Camera.Size getPreviewSize() {
        return mParameters.getPreviewSize();
    }

    public void setPreviewSize(int width, int height) {
        mParameters.setPreviewSize(width, height);
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        return mParameters.getSupportedPreviewSizes();
    }

    /**
     * TargetApi only tells lint that the code knows the API level. Callers must check the SDK
     * level themselves, because on older devices the platform method does not exist.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Camera.Size getPreferredPreviewSizeForVideo() {
        return mParameters.getPreferredPreviewSizeForVideo();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public List<Camera.Size> getSupportedVideoSizes() {
        return mParameters.getSupportedVideoSizes();
    }

    public Camera.Size getPictureSize() {
        return mParameters.getPictureSize();
    }

    public void setPictureSize(int width, int height) {
        mParameters.setPictureSize(width, height);
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        return mParameters.getSupportedPictureSizes();
    }

    public int getPreviewFrameRate() {
        return mParameters.getPreviewFrameRate();
    }

    public void setPreviewFrameRate(int fps) {
        mParameters.setPreviewFrameRate(fps);
    }

    public List<Integer> getSupportedPreviewFrameRates() {
        return mParameters.getSupportedPreviewFrameRates();
    }

    /**
     * Each int[] holds a minimum and a maximum in frames per second times 1000, such as {15000,
     * 30000} for 15 to 30 fps. setPreviewFpsRange takes the same scaled units.
     */
    public List<int[]> getSupportedPreviewFpsRange() {
        return mParameters.getSupportedPreviewFpsRange();
    }

    public void setPreviewFpsRange(int min, int max) {
        mParameters.setPreviewFpsRange(min, max);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setRecordingHint(boolean hint) {
        mParameters.setRecordingHint(hint);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean isVideoSnapshotSupported() {
        return mParameters.isVideoSnapshotSupported();
    }

    public void setJpegQuality(int quality) {
        mParameters.setJpegQuality(quality);
    }

    /**
     * Degrees the picture is rotated or tagged with; the platform accepts only 0, 90, 180 and 270.
     */
    public void setRotation(int rotation) {
        mParameters.setRotation(rotation);
    }

    public String getAntibanding() {
        return mParameters.getAntibanding();
    }

    public void setAntibanding(String antibanding) {
        mParameters.setAntibanding(antibanding);
    }

    public List<String> getSupportedAntibanding() {
        return mParameters.getSupportedAntibanding();
    }

    public String getFlashMode() {
        return mParameters.getFlashMode();
    }

    public void setFlashMode(String flashMode) {
        mParameters.setFlashMode(flashMode);
    }

    public List<String> getSupportedFlashModes() {
        return mParameters.getSupportedFlashModes();
    }

    public String getFocusMode() {
        return mParameters.getFocusMode();
    }

    public void setFocusMode(String focusMode) {
        mParameters.setFocusMode(focusMode);
    }

    public List<String> getSupportedFocusModes() {
        return mParameters.getSupportedFocusModes();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public int getMaxNumFocusAreas() {
        return mParameters.getMaxNumFocusAreas();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setFocusAreas(List<Camera.Area> focusAreas) {
        mParameters.setFocusAreas(focusAreas);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public int getMaxNumMeteringAreas() {
        return mParameters.getMaxNumMeteringAreas();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setMeteringAreas(List<Camera.Area> meteringAreas) {
        mParameters.setMeteringAreas(meteringAreas);
    }

    public void setWhiteBalance(String whiteBalance) {
        mParameters.setWhiteBalance(whiteBalance);
    }

    public List<String> getSupportedWhiteBalance() {
        return mParameters.getSupportedWhiteBalance();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean isAutoExposureLockSupported() {
        return mParameters.isAutoExposureLockSupported();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setAutoExposureLock(boolean lock) {
        mParameters.setAutoExposureLock(lock);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean isAutoWhiteBalanceLockSupported() {
        return mParameters.isAutoWhiteBalanceLockSupported();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setAutoWhiteBalanceLock(boolean lock) {
        mParameters.setAutoWhiteBalanceLock(lock);
    }

    /**
     * An index, not EV: the EV is the index times getExposureCompensationStep, so index 2 with a
     * step of 0.5 gives +1 EV. Valid values run from min to max, and 0 means no compensation.
     */
    public int getExposureCompensation() {
        return mParameters.getExposureCompensation();
    }

    public void setExposureCompensation(int value) {
        mParameters.setExposureCompensation(value);
    }

    public int getMaxExposureCompensation() {
        return mParameters.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        return mParameters.getMinExposureCompensation();
    }

    public float getExposureCompensationStep() {
        return mParameters.getExposureCompensationStep();
    }

    public boolean isZoomSupported() {
        return mParameters.isZoomSupported();
    }

    public int getMaxZoom() {
        return mParameters.getMaxZoom();
    }

    public List<Integer> getZoomRatios() {
        return mParameters.getZoomRatios();
    }

    /**
     * An index from 0 to getMaxZoom into getZoomRatios, whose entries are the ratio times 100. For
     * example, a ratio of 100 means 1x and 250 means 2.5x.
     */
    public void setZoom(int value) {
        mParameters.setZoom(value);
    }
}
