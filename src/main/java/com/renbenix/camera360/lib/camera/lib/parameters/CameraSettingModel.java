/*
 * Holds a single shared camera configuration that turns saved user preferences and the open
 * camera's reported capabilities into Camera.Parameters values. setCamera must run first: it
 * stores the proxy and parameters, resets the per-camera flags, reads which features the hardware
 * supports and hands the parameters to PreferenceGroup. Callers then stage values such as zoom,
 * focus areas and metering areas, and call updateParameters or updateVideoParameters with a bit
 * set that picks which groups to rewrite. Each of those calls ends by pushing the whole parameter
 * object to the camera proxy. Most getters read either the parameters or the preference store
 * directly.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.CameraUtils;
import com.renbenix.camera360.photoedit.GPULiveEffect;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

/**
 * Used as a process-wide singleton through instance(); all state below belongs to whichever camera
 * was last passed to setCamera.
 */
public class CameraSettingModel {


    private static final String TAG = CameraSettingModel.class.getSimpleName();
    private CameraParameters cameraParameters = null;
    private PGCameraPreferences preferences = null;
    private CameraManager.CameraProxy cameraProxy = null;
    /**
     * Starts at -1 so the first setCameraId call with any real id counts as a change and writes
     * the preference.
     */
    private int cameraId = -1;

    /**
     * Set only by the picture-info update paths; stays null until one of them finds a selected or
     * default picture size.
     */
    private SizeInfo pictureSize = null;
    /**
     * Seeded from the camera's current preview size in initializeData and replaced whenever a
     * picture-info update picks a preview size.
     */
    private SizeInfo previewSize = null;

    private boolean focusAreaSupported = false;
    private List<Camera.Area> focusAreas = null;
    private String mFocusMode = null;

    private boolean meteringAreaSupported = false;
    private List<Camera.Area> meteringAreas = null;

    private boolean aeLockSupported = false;
    private boolean awbLockSupported = false;
    private boolean mAeAwbLock = false;
    private boolean continousFocusSupported = false;

    private boolean zoomSupported = false;
    private int zoomMax = 0;
    /**
     * Zoom index into the camera's zoom ratio list; it reaches the camera only when
     * updateParameters runs with bit 2 set.
     */
    private int zoomValue = 0;

    private int mExposureValue = 0;
    private int jpegOrientation = 0;
    private static final int DEFAULT_JPEG_QUALITY = 95;
    public static final String DEFAULT_VALUE_EXPOSURE = "0";

    /**
     * Created eagerly, so the constructor, and with it PGCameraPreferences.get(), runs when the
     * class is first loaded.
     */
    private static CameraSettingModel CAMERA_SETTING_MODEL = new CameraSettingModel();
    private List<String> mSupportedFocus;

    private CameraSettingModel() {
        preferences = PGCameraPreferences.get();
    }

    public static CameraSettingModel instance() {
        return CAMERA_SETTING_MODEL;
    }

    /**
     * Convenience overload that builds a fresh CameraParameters from the proxy before delegating.
     */
    public void setCamera(CameraManager.CameraProxy cameraProxy) {
        setCamera(cameraProxy, new CameraParameters(cameraProxy));
    }

    public void setCamera(CameraManager.CameraProxy cameraProxy, CameraParameters cameraParameters) {
        GLogger.i(TAG, "setCamera cameraProxy + " + cameraProxy.getFacing());
        this.cameraProxy = cameraProxy;
        this.cameraParameters = cameraParameters;
        GLogger.i(TAG, "setCamera cameraProxy + " + cameraParameters.getSupportedFocusModes());
        // initializeData must come before initializeCapabilities: it clears every support flag,
        // and the capability scan then sets them again from this camera's parameters.
        initializeData(); // Handle the camera's Parameters
        initializeCapabilities();
        PreferenceGroup.get().init(cameraParameters);
    }

    public void setCameraId(int cameraId, Context context) {
        // The preference store is switched and the id written only on a change, so repeated calls
        // with the same id leave the stored preferences alone; setLocal runs before putInt, so the
        // id is written after the store has been set up for the new id.
        if (this.cameraId != cameraId) {
            preferences.setLocal(context, cameraId);
            preferences.putInt("key_camera_id", cameraId);
        }

        this.cameraId = cameraId;
    }

    /**
     * Reads the id back from preferences rather than the field, defaulting to 0 when nothing has
     * been stored.
     */
    public int getCameraId() {
        return preferences.getInt("key_camera_id", 0);
    }

    // updateSet bits: 1 initialize, 2 zoom, 4 picture info, 8 preference
    public void updateParameters(int updateSet) {
        if ((1 & updateSet) != 0) {
            updateCameraParametersInitialize();
        }
        if ((2 & updateSet) != 0) {
            updateCameraParametersZoom();
        }
        if ((4 & updateSet) != 0) {
            updateCameraParametersPictureInfo();
        }
        if ((8 & updateSet) != 0) {
            updateCameraParametersPreference();
        }
        // Runs whatever bits were set, so every call commits the staged parameter object to the
        // camera in one step.
        cameraParameters.updateParameters(cameraProxy);
    }

    /**
     * Same bit layout as updateParameters, except bit 4 picks sizes with the video preview rules
     * instead of the picture aspect-ratio match.
     */
    public void updateVideoParameters(int updateSet) {
        if ((1 & updateSet) != 0) {
            updateCameraParametersInitialize();
        }
        if ((2 & updateSet) != 0) {
            updateCameraParametersZoom();
        }
        if ((4 & updateSet) != 0) {
            updateVideoParametersPictureInfo();
        }
        if ((8 & updateSet) != 0) {
            updateCameraParametersPreference();
        }
        cameraParameters.updateParameters(cameraProxy);
    }

    public void updateVideoParametersPictureInfo() {
        SizeInfo picSize = getSelectedPictureSize();
        if (picSize != null) {
            GLogger.i(TAG, "updateVideoParametersPictureInfo Camera Parameters Picture Size:" + picSize);
            pictureSize = picSize;
            cameraParameters.setPictureSize(picSize.width, picSize.height);

            List<Camera.Size> previewSizeList = cameraParameters.getSupportedPreviewSizes();
            // Cleared before the scan so a preview size left over from an earlier call cannot
            // survive when no candidate matches.
            previewSize = null;

            //候选: 640x480, 480x320, 320x240
            int nScore = 0;
            // Each size is scored and a lower-scoring match never replaces a higher one. For the
            // list 320x240, 480x320, 640x480, the scores go 80, then 90, then 100 and the loop
            // stops. A size such as 320x180 only reaches score 70 through the last branch.
            for (Camera.Size size : previewSizeList) {
                //优先选择640x480
                if (size.width == 640 && size.height == 480) {
                    previewSize = new SizeInfo(640, 480);
                    nScore = 100;
                } else if (size.width == 480 && size.height == 320 && nScore < 90) {
                    previewSize = new SizeInfo(480, 320);
                    nScore = 90;
                } else if (size.width == 320 && size.height == 240 && nScore < 80) {
                    previewSize = new SizeInfo(320, 240);
                    nScore = 80;
                } else if ((size.width == 320 || size.height == 320) && nScore < 70) {
                    previewSize = new SizeInfo(size.width, size.height);
                    nScore = 70;
                }
                GLogger.i(TAG, "updateVideoParametersPictureInfo camera preview size width is = " + size.width + " height = " + size.height);
                //最好的选择
                if (null != previewSize && 100 == nScore) {
                    break;
                }
            }

            //没有候选时，取像素不小于 320 * 240 的最小预览大小
            if (previewSize == null) {
                // Reached only when no size scored; for example a list holding only 1280x720 and
                // 1920x1080 yields 1280x720.
                previewSize = getOptimalVideoPreviewSize(previewSizeList);
            }
        }
        if (previewSize != null) {
            GLogger.i(TAG, "updateVideoParametersPictureInfo Camera Parameters Preview Size:" + previewSize);
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        } else {
            // No preview size could be chosen, so the field falls back to whatever preview size
            // the camera already reports.
            previewSize = SizeInfo.parseSize(cameraParameters.getPreviewSize());
        }
    }

    /**
     * Sorts the caller's list in place by pixel area, ascending, and returns the first size of at
     * least 320 * 240 = 76800 pixels. The list must not be empty, because the fallback reads
     * element 0.
     */
    private SizeInfo getOptimalVideoPreviewSize(List<Camera.Size> lists) {
        Collections.sort(lists, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return o1.height * o1.width - o2.height * o2.width;
            }
        });

        //设定最小预览像素为 320 * 240
        for (Camera.Size size : lists) {
            GLogger.i(TAG, "getOptimalVideoPreviewSize size = " + size.width + " height = " + size.height);
            if (size.width * size.height >= 320 * 240) {
                return new SizeInfo(size.width, size.height);
            }
        }

        //如果没有找到符合大小的个数，取最小的预览像素
        Camera.Size previewSize = lists.get(0);
        return new SizeInfo(previewSize.width, previewSize.height);
    }

    public SizeInfo getPictureSize() {
        return pictureSize;
    }

    /**
     * Before any size has been chosen, reports the camera's live preview size instead of null;
     * with no camera set it returns null.
     */
    public SizeInfo getPreviewSize() {
        if (previewSize == null && cameraParameters != null) {
            return SizeInfo.parseSize(cameraParameters.getPreviewSize());
        }
        return previewSize;
    }

    public int getPreviewFrameRate() {
        return cameraParameters.getPreviewFrameRate();
    }

    public void setPreviewFps(int iFps) {
        cameraParameters.setPreviewFrameRate(iFps);
    }

    public List<int[]> getSupportedPreviewFpsRange() {
        return cameraParameters.getSupportedPreviewFpsRange();
    }

    public void setPreviewFpsRange(int min, int max) {
        cameraParameters.setPreviewFpsRange(min, max);
    }

    /**
     * True when either lock is available, even if only one of the two can be used.
     */
    public boolean lockAeAwbNeeded() {
        return aeLockSupported || awbLockSupported;
    }

    public void setAeAwbLockLock(boolean aeAwbLockLock) {
        this.mAeAwbLock = aeAwbLockLock;
    }

    /**
     * Only stored here; the list reaches the camera on the next update with bit 8, and only when
     * focus areas are supported.
     */
    public void setFocusAreas(List<Camera.Area> focusAreas) {
        this.focusAreas = focusAreas;
    }

    public boolean isFocusAreaSupported() {
        return focusAreaSupported;
    }

    public boolean isSharpnessSupported() {
        return cameraParameters == null ? false : cameraParameters.isSharpnessSupported();
    }

    /**
     * The list comes from the camera parameters; on the device flagged IS_MEIZU_M9, macro and
     * infinity are removed from it before it is kept in mSupportedFocus and returned.
     */
    public List<String> getSupportedFocusModes() {
        List<String> supportedFocus = cameraParameters.getSupportedFocusModes();
        if (GAdapter.IS_MEIZU_M9) {
            supportedFocus.remove(Camera.Parameters.FOCUS_MODE_MACRO);
            supportedFocus.remove(Camera.Parameters.FOCUS_MODE_INFINITY);
        }
        mSupportedFocus = supportedFocus ;
        return mSupportedFocus;
    }

    public List<String> getSupportedWhiteBalance() {
        return cameraParameters.getSupportedWhiteBalance();
    }

    public String[] getSupportedSharpness() {
        return cameraParameters.getSupportedSharpness();
    }

    /**
     * Returns the saved preference, defaulting to auto, not the mode currently set on the camera.
     */
    public String getFocusMode() {
        return preferences.getString("key_camera_focusmode", Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public void setMeteringAreas(List<Camera.Area> meteringAreas) {
        this.meteringAreas = meteringAreas;
    }

    public boolean isMeteringAreaSupported() {
        return meteringAreaSupported;
    }

    /**
     * Stored only; updateParameters with bit 2 applies it, and only when zoom is supported.
     */
    public void setZoom(int zoomValue) {
        this.zoomValue = zoomValue;
    }

    public boolean isZoomSupported() {
        return zoomSupported;
    }

    public int getMaxZoom() {
        return zoomMax;
    }

    public int getZoom() {
        return zoomValue;
    }

    public int getJpegOrientation() {
        return jpegOrientation;
    }

    /**
     * Both branches set the camera's own rotation to 0, so the computed angle is kept only in
     * jpegOrientation for callers of getJpegOrientation. When the correction preference is on, a
     * stored correction of 90 with a UI orientation of 90 gives 180 on camera 0 and (90 - 90 +
     * 270) % 360 = 270 on any other camera. Otherwise CameraUtils computes the angle from the UI
     * orientation and cameraId. Here cameraId is the field set by setCameraId, not the stored
     * preference.
     */
    public void setJpegOrientation(int uiOriention) {
        boolean redressJpeg = preferences.getBoolean("key_camera_jpeg_redress_enable", false);
        if (redressJpeg) {
            cameraParameters.setRotation(0);
            int redressJpegDegree = preferences.getInt("key_camera_jpeg_redress_orientation", 0);
            if (cameraId == 0) {
                jpegOrientation = (redressJpegDegree + uiOriention) % 360;
            } else {
                jpegOrientation = (redressJpegDegree - uiOriention + 270) % 360;
            }
        } else {
            jpegOrientation = CameraUtils.getJpegRotation(uiOriention, cameraId);
            GLogger.i("Test", "Set jpeg orientation:" + jpegOrientation);
            cameraParameters.setRotation(0);
        }
    }

    /**
     * Get the JPEG picture size used for capture.
     * A selected default size will be returned if non selected
     *
     * @return Selected JPEG picture size, or default size if non selected.
     */
    private SizeInfo getSelectedPictureSize() {
        // Preference values have the form WIDTHxHEIGHT, as the default path below also shows when
        // it splits entries on "x".
        String strSize = preferences.getString("key_camera_picture_size", null);
        SizeInfo info = SizeInfo.parseSize(strSize);
        GLogger.i("Test", "getSelectedPictureSize:" + info);
        // Nothing stored or nothing parseable: a default is chosen from the sizes the picture-size
        // preference offers. An entry such as 1920x1080 becomes Point(1920, 1080). The chosen
        // default is saved, so later calls take the stored path.
        if (info == null) {
            ListPreference picSizeSupported = PreferenceGroup.get().findPreference(
                    "key_camera_picture_size");
            CharSequence[] sizesArray = picSizeSupported.getEntryValues();
            LinkedList<Point> supportedSizeList = new LinkedList<Point>();
            for (CharSequence sizeCar : sizesArray) {
                String[] aSize = sizeCar.toString().split("x");
                supportedSizeList.add(new Point(Integer.parseInt(aSize[0]), Integer.parseInt(aSize[1])));
            }
            Point defaultSize = CameraSettings.getDefaultPictureSize(supportedSizeList, cameraId);
            GLogger.i("", "set picture defalut size:" + defaultSize.x + "/" + defaultSize.y);
            info = new SizeInfo(defaultSize.x, defaultSize.y);
            preferences.putString("key_camera_picture_size", info.toString());
        }
        return info;
    }

    /**
     * Applies fixed capture defaults and runs with bit 1 of the update set.
     */
    private void updateCameraParametersInitialize() {
        // Set Preview frame rate.
        List<Integer> frameRates = cameraParameters.getSupportedPreviewFrameRates();
        if (frameRates != null) {
            // Picks the highest supported rate; for example the rates 15, 24 and 30 give 30. A
            // null list leaves the rate unchanged.
            Integer max = Collections.max(frameRates);
            cameraParameters.setPreviewFrameRate(max);
        }

        cameraParameters.setRecordingHint(false);

        // Disable video stabilisation.
        String vstabSupported = cameraParameters.get("video-stabilization-supported");
        // The key is written only when the camera reports support, so cameras without the feature
        // never get an unknown key.
        if ("true".equals(vstabSupported)) {
            cameraParameters.set("video-stabilization", "false");
        }

        // Set jpeg quality.
        cameraParameters.setJpegQuality(DEFAULT_JPEG_QUALITY);
        String anti = getDefaultAntibanding();
        String sysAnti = cameraParameters.getAntibanding();
        // Anti-banding is left alone when the camera already uses auto, and also when the camera
        // supports none of the three preferred values.
        if (!Camera.Parameters.ANTIBANDING_AUTO.equals(sysAnti) && anti != null){
            cameraParameters.setAntibanding(anti);
        }
    }

    /**
     * Returns the first supported value in the order auto, 50Hz, 60Hz, or null when the camera
     * supports none of them or lists nothing.
     */
    private String getDefaultAntibanding() {
        String[] defaultValues = {Camera.Parameters.ANTIBANDING_AUTO, Camera.Parameters.ANTIBANDING_50HZ, Camera.Parameters.ANTIBANDING_60HZ};
        final List<String> supportAntibading = cameraParameters.getSupportedAntibanding();
        if(supportAntibading != null) {
            for (String s : defaultValues) {
                if (supportAntibading.contains(s)) {
                    return s;
                }
            }
        }
        return null;
    }

    public void updateCameraParametersPictureInfo() {
        SizeInfo picSize = getSelectedPictureSize();
        if (picSize != null) {
            GLogger.i(TAG, "Camera Parameters Picture Size:" + picSize);
            pictureSize = picSize;
            cameraParameters.setPictureSize(picSize.width, picSize.height);
            List<Camera.Size> previewSizeList = cameraParameters.getSupportedPreviewSizes();
            // The preview size is matched to the picture's aspect ratio; for example a 4000x3000
            // picture gives a ratio of about 1.333.
            float pictureRadio = (float) pictureSize.getWidth() / pictureSize.getHeight();
            previewSize = new SizeInfo(480, 320);
            previewSize = CameraSettings.getOptimalPreviewSize(previewSizeList, pictureRadio);
        }
        // When the picture-size branch is skipped, an existing previewSize is pushed again; with
        // none, the camera's current preview size is read back into the field.
        if (previewSize != null) {
            GLogger.i(TAG, "Camera Parameters Preview Size:" + previewSize);
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        } else {
            previewSize = SizeInfo.parseSize(cameraParameters.getPreviewSize());
        }
    }

    private void updateCameraParametersZoom() {
        GLogger.i(TAG, "updateCameraParametersZoom zoomSupported = " + zoomSupported + " zoomValue = " + zoomValue);
        // Set zoom.
        if (zoomSupported) {
            cameraParameters.setZoom(zoomValue);
        }
    }

    /**
     * Maps a pinch gesture to a zoom index. The starting zoom ratio is scaled by how much the
     * finger span changed, and the index returned is the first ratio at least that large. With
     * ratios 100, 120, 150, 200, 300, a start index of 1 (120) and a span that grew 1.5 times, 120
     * * 1.5 = 180 gives index 3 (200). A result above every ratio gives the last index, and -1
     * means zoom is unsupported. firstZoomValue must be a valid index into the ratio list.
     */
    public int zoomScale(int firstZoomValue, float firstCurrentSpan, float currectCurrentSpan) {
        if (zoomSupported) {
            List<Integer> zoomRatios = cameraParameters.getZoomRatios();
            int scaleInt = (int) (zoomRatios.get(firstZoomValue) * (currectCurrentSpan / firstCurrentSpan));
            int size = zoomRatios.size();

            for (int i = 0; i < size; i++) {
                int value = zoomRatios.get(i);
                if (scaleInt <= value) {
                    return i;
                }
            }

            return size - 1;
        }
        return -1;
    }

    /**
     * Zoom ratios are in hundredths, so a ratio of 150 gives a render scale of 1.5. Any failure,
     * such as a zoomValue outside the ratio list, sets the render scale to 1.0 instead.
     */
    public void updateRenderZoomParameter() {
        try {
            if (zoomSupported) {
                List<Integer> zoomRatios = cameraParameters.getZoomRatios();
                float zoomScale = zoomRatios.get(zoomValue) / 100.0f;
                GPULiveEffect.setZoomScale(zoomScale);
            }
        } catch (Exception e) {
            GPULiveEffect.setZoomScale(1.0f);
        }

    }

    /**
     * Runs with bit 8 and copies the staged areas and saved preferences into the parameters.
     * Sharpness is last and wrapped, so an exception there cannot stop the settings before it;
     * they are already set when it runs.
     */
    private void updateCameraParametersPreference() {
        // Set focus areas.
        setFocusAreasIfSupported();

        // Set metering areas.
        setMeteringAreasIfSupported();

        // Set focus mode.
        setFocusMode();

        setFlashMode();

        setExposure();

        setISO();

        setWhiteBalanced();
        try {
            setSharpness();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The support check uses the String[] overload of isSupported, which matches by substring. The
     * preference value itself is what gets written, not the array entry it matched.
     */
    public void setSharpness() throws Exception {
        ListPreference prefSharpness = PreferenceGroup.get()
                .findPreference("key_camera_sharpness");
        if (prefSharpness != null) {
            String sharpness = prefSharpness.getValue();
            String[] supportSharpness = cameraParameters.getSupportedSharpness();
            if (supportSharpness != null) {
                List<String> supportedSharpness = new ArrayList<String>();
                Collections.addAll(supportedSharpness, supportSharpness);
                if (isSupported(sharpness, supportedSharpness)) {
                    cameraParameters.setSharpness(sharpness);
                }
            }
        }
    }

    public boolean changeFlashItem(String cameraMode, boolean isEnterMode) {
        return PreferenceGroup.get().changeFlashItem(cameraMode, isEnterMode, cameraParameters);
    }

    public void setWhiteBalanced() {
        // Applied only when the preference exists and its value is an exact entry of the camera's
        // white-balance list; otherwise the camera keeps its current mode.
        IconListPreference prefWhiteBalance = (IconListPreference) PreferenceGroup.get()
                .findPreference("key_camera_whitebalance");
        if (prefWhiteBalance != null) {
            String wb = prefWhiteBalance.getValue();
            List<String> supportedWb = cameraParameters.getSupportedWhiteBalance();
            if (isSupported(wb, supportedWb)) {
                cameraParameters.setWhiteBalance(wb);
            }
        }

    }

    public void setISO() {
        String mIso = preferences.getString("pref_camera_iso_key",
                Baby360Application.getAppContext().getResources().getString(R.string.pref_camera_iso_entry_auto));
        GLogger.i(TAG, "ISO saved in xml = " + mIso);
        // The ISO value is written under the camera's parameter key "iso". When nothing is
        // stored, the default is the auto entry string resource.
        if (isSupported(mIso, cameraParameters.getIsoSupported())) {
            GLogger.i(TAG, "New ISO  = " + mIso);
            cameraParameters.set("iso", mIso);
        }
    }

    public void setExposure() {
        // Expects the exposure preference to exist and to hold an integer string, such as the
        // default "0".
        if (isExposureSupported()) {
            ListPreference prefEx = PreferenceGroup.get().findPreference(
                    "key_camera_exposure");
            cameraParameters.setExposureCompensation(Integer.parseInt(prefEx.getValue()));
        }
    }

    /**
     * Clears the per-camera flags so nothing from a previously set camera carries over before the
     * capability scan runs.
     */
    private void initializeData() {
        Camera.Size psize = cameraParameters.getPreviewSize();
        previewSize = SizeInfo.parseSize(psize);

        focusAreaSupported = false;
        meteringAreaSupported = false;
        aeLockSupported = false;
        mAeAwbLock = false;
        awbLockSupported = false;
        continousFocusSupported = false;
        mExposureValue = 0;
    }

    /**
     * Resets the index only; the camera receives it on the next zoom update, while the render
     * scale is set right away.
     */
    public void resetZoomValue() {
        zoomValue = 0;
        GPULiveEffect.setZoomScale(0.0f);
    }

    /**
     * zoomMax is forced to 0 when zoom is unsupported, so getMaxZoom never reports a stale maximum
     * from an earlier camera.
     */
    private void initializeCapabilities() {
        focusAreaSupported = isFocusAreaSupportedInner();
        meteringAreaSupported = isMeteringAreaSupportedInner();
        aeLockSupported = cameraParameters.isAutoExposureLockSupported();
        awbLockSupported = cameraParameters.isAutoWhiteBalanceLockSupported();
        zoomSupported = cameraParameters.isZoomSupported();
        GLogger.i(TAG, "zoomSupported = " + zoomSupported + " focusAreaSupported =" + focusAreaSupported);
        if (zoomSupported) {
            zoomMax = cameraParameters.getMaxZoom();
        } else {
            zoomMax = 0;
        }
    }

    /**
     * AE and AWB locks are driven by the same mAeAwbLock flag.
     */
    private void setAutoExposureLockIfSupported() {
        if (aeLockSupported) {
            cameraParameters.setAutoExposureLock(mAeAwbLock);
        }
    }

    private void setAutoWhiteBalanceLockIfSupported() {
        if (awbLockSupported) {
            cameraParameters.setAutoWhiteBalanceLock(mAeAwbLock);
        }
    }

    public void setFocusAreasIfSupported() {
        if (focusAreaSupported) {
            cameraParameters.setFocusAreas(focusAreas);
        }
    }

    public void setMeteringAreasIfSupported() {
        if (meteringAreaSupported) {
            cameraParameters.setMeteringAreas(meteringAreas);
        }
    }

    /**
     * The saved mode is applied only when the camera lists it. Otherwise the current mode is kept,
     * and auto is forced only when the camera reports no focus mode at all.
     */
    private void setFocusMode() {
        String focusMode = preferences.getString("key_camera_focusmode", Camera.Parameters.FOCUS_MODE_AUTO);
        GLogger.i(TAG, "focusMode =" + focusMode);
        final List<String> supportedFocus = cameraParameters.getSupportedFocusModes();
        if (isSupported(focusMode, supportedFocus)) {
            cameraParameters.setFocusMode(focusMode);
        } else {
            if (cameraParameters.getFocusMode() == null) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    /**
     * When the torch is on and the saved mode is neither off nor torch, the flash is set to off
     * and pushed to the camera at once: updateParameters(0) runs no group and only commits. The
     * saved mode is applied after that, and only if the camera supports it.
     */
    private void setFlashMode() {
        IconListPreference prefFlash = (IconListPreference) PreferenceGroup.get()
                .findPreference("key_camera_flashmode");
        if(prefFlash != null) {
            String flashMode = prefFlash.getValue();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode())) {
                if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) && !Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    updateParameters(0);
                }
            }
            List<String> supportedFlash = cameraParameters.getSupportedFlashModes();
            if (isSupported(flashMode, supportedFlash)) {
                cameraParameters.setFlashMode(flashMode);
            }
        }
    }

    /**
     * True only when the saved flash preference is torch and the camera's supported flash list
     * contains torch.
     */
    public boolean isOpenFlashLight() {
        boolean f = false;
        IconListPreference prefFlash = (IconListPreference) PreferenceGroup.get()
                .findPreference("key_camera_flashmode");
        if(prefFlash != null) {
            final List<String> supportedFlash = cameraParameters.getSupportedFlashModes();
            final String flashMode = prefFlash.getValue();
            if(Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode) && isSupported(flashMode, supportedFlash)) {
                f = true;
            }
        }
        return f;
    }

    /**
     * && binds tighter than ||, so the device flagged IS_MEIZU_M032 is always treated as
     * supporting focus areas. Any other camera needs at least one focus area and support for auto
     * focus.
     */
    private boolean isFocusAreaSupportedInner() {
        return GAdapter.IS_MEIZU_M032 || cameraParameters.getMaxNumFocusAreas() > 0
                && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, cameraParameters.getSupportedFocusModes());
    }

    private boolean isMeteringAreaSupportedInner() {
        return cameraParameters.getMaxNumMeteringAreas() > 0;
    }

    public boolean isWhiteBalanceSupported() {
        return (cameraParameters != null) && cameraParameters.isWhiteBalanceSupported();
    }

    /**
     * Reads as (parameters present and stored camera id not 1) ? parameters.isFocusModeSupported()
     * : false, so camera id 1 always reports no focus-mode support.
     */
    public boolean isFocusModeSupported() {
        return (cameraParameters != null) && (getCameraId() != 1) ? cameraParameters
                .isFocusModeSupported() : false;
    }

    /**
     * Exact match through indexOf; a null list means unsupported.
     */
    private boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * Substring match: true when any entry contains value. The reassignment of value stays local
     * and does not reach the caller.
     */
    private static boolean isSupported(String value, String[] supported) {
        boolean bok = false;
        if (supported != null) {
            for (int i = 0; i < supported.length; i++) {
                if (supported[i].contains(value)) {
                    value = supported[i];
                    bok = true;
                }
            }
        }
        return bok;
    }

    /**
     * A list with a single entry counts as unsupported, because there is nothing to choose
     * between.
     */
    public boolean isSupported(List<?> values) {
        return values != null && values.size() > 1;
    }

    public boolean isSupportISO() {
        return (cameraParameters != null) && cameraParameters.isIsoSupported();
    }

    public String[] getIsoSupported() {
        return cameraParameters.getIsoSupported();
    }

    /**
     * Both limits at 0 means no exposure compensation. Otherwise the generated value list must
     * hold more than one entry; for example min -2, max 2, step 1 gives -2, -1, 0, 1, 2, five
     * entries, so the result is true.
     */
    public boolean isExposureSupported() {
        boolean maxmin = false;
        if (cameraParameters != null) {
            int maxCompensation = getMaxExposureCompensation();
            int minCompensation = getMinExposureCompensation();
            maxmin = (maxCompensation != 0 || minCompensation != 0);
            return maxmin ? isSupported(getExposureCompensationSupported()) : false;
        }
        return maxmin;
    }

    public int getMaxExposureCompensation() {
        return cameraParameters.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        return cameraParameters.getMinExposureCompensation();
    }

    public List<Integer> getExposureCompensationSupported() {
        return getArray(getMaxExposureCompensation(), getMinExposureCompensation(),
                getExposureCompensationStep());
    }

    public float getExposureCompensationStep() {
        return cameraParameters.getExposureCompensationStep();
    }

    public int getPreviewFormat() {
        return cameraParameters.getPreviewFormat();
    }

    public String getPreviewFormatString() {
        return cameraParameters.getPreviewFormatString();
    }

    /**
     * Values are stepped in float and truncated toward zero. For example min -2, max 2 and step
     * 0.5 give -2, -1, -1, 0, 0, 0, 1, 1, 2, so entries can repeat. All three inputs at zero
     * return an empty list.
     */
    public List<Integer> getArray(int max, int min, float step) {
        List<Integer> result = new LinkedList<Integer>();
        if (min == 0 && max == 0 && 0.0f == step) {
            return result;
        }
        for (float i = min; i <= max; i += step) {
            result.add((int) i);
        }

        return result;
    }

    public String getSharpness() {
        return cameraParameters.getSharpness();
    }

    /**
     * Returns the value currently set on the parameters, which may differ from the saved exposure
     * preference until bit 8 is applied.
     */
    public int getCurrExposure() {
        return cameraParameters.getExposureCompensation();
    }

    public String getCurrISO() {
        return cameraParameters.getIso();
    }

}
