/*
 * Holds the video-mode camera settings as one shared instance and applies them to the open camera
 * and to a MediaRecorder. Callers first call setCameraId, then setCamera, which wraps the camera
 * in a CameraParameters, reads zoom support and sets up the video preference group.
 * updateParameters then loads the camera's current parameters, changes them, and writes them back.
 * That pass picks the recording profile, a preview size and a snapshot picture size by matching
 * aspect ratio and closeness to a screen-derived target, and sets focus and flash.
 * initializeRecorder needs the profile and duration from that pass, and releaseRecorder locks the
 * camera again afterwards.
 */
package com.renbenix.camera360.video.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.CameraProfile;
import android.media.MediaRecorder;
import android.os.Build;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.CameraUtils;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraParameters;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.IconListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.log.GLogger;

import java.util.Iterator;
import java.util.List;

/**
 * @Description: video 参数设置，
 */
public class VideoSettingModel {
    /**
     * Longest recording in milliseconds: 3600000 ms is one hour, passed to
     * MediaRecorder.setMaxDuration.
     */
    public static final int DEFAULT_VIDEO_DURATION = 3600000;
    private static final String TAG = VideoSettingModel.class.getSimpleName();
    /**
     * Created eagerly, so instance() always returns the same object and all callers share the
     * camera, profile, size and zoom state below.
     */
    private static VideoSettingModel sVideoSettingModel = new VideoSettingModel();
    private CameraManager.CameraProxy mCameraProxy;
    private SizeInfo mPreviewSize;
    /**
     * Starts at -1, so the first setCameraId call with any other id counts as a change and saves
     * the id to preferences.
     */
    private int mCameraId = -1;

    private boolean zoomSupported = false;
    private int zoomMax = 0;
    /**
     * Zoom index chosen by the user; it stays across camera switches until resetZoomValue, and is
     * pushed to the camera only when updateParameters runs with bit 2 set.
     */
    private int zoomValue = 0;

    /**
     * Stays 0 until updateVideoAndPreviewParameters sets it, so initializeRecorder must not run
     * before a full updateParameters pass.
     */
    private int mMaxVideoDurationInMs;
    /**
     * Null until a full update pass, and both initializeRecorder and getPreviewSize read it.
     */
    private CamcorderProfile mProfile;

    /**
     * Worked out during the snapshot step and handed out through getJpegOrientation, while the
     * camera's own rotation parameter is set to 0.
     */
    private int jpegOrientation = 0;
    private PGCameraPreferences mPreferences = PGCameraPreferences.get();

    private CameraSettingModel cameraSettingModel = CameraSettingModel.instance();

    private CameraParameters mCameraParameters;

    private VideoSettingModel() {
    }

    public static VideoSettingModel instance() {
        return sVideoSettingModel;
    }

    public CamcorderProfile getVideoProfile() {
        return mProfile;
    }

    /**
     * Saves the id to preferences only when it differs from the current one, calling setLocal with
     * the new id before storing it; the setting model is told of the id every time.
     */
    public void setCameraId(int cameraId, Context context) {
        if (mCameraId != cameraId) {
            mPreferences.setLocal(context, cameraId);
            mPreferences.putInt("key_camera_id", cameraId);
        }
        mCameraId = cameraId;
        cameraSettingModel.setCameraId(mCameraId, context);
    }

    /**
     * Call after setCameraId, because the video preference group is set up with mCameraId. Each
     * call builds a new CameraParameters around the proxy, so capabilities and preferences are
     * read again for the new camera.
     */
    public void setCamera(CameraManager.CameraProxy cameraProxy) {
        GLogger.i(TAG, "setCamera cameraProxy + " + cameraProxy.getFacing());
        mCameraProxy = cameraProxy;
        mCameraParameters = new CameraParameters(cameraProxy);
        initializeCapabilities();
        VideoPreferenceGroup.get().init(mCameraParameters, mCameraId);

        cameraSettingModel.setCamera(cameraProxy, mCameraParameters);
    }

    /**
     * Reads the saved preference with a default of 0, not the mCameraId field, so before any id
     * has been saved this returns 0.
     */
    public int getCameraId() {
        return mPreferences.getInt("key_camera_id", 0);
    }

    /**
     * Checked in order: a VideoAdapt from the business settings wins; then device flags force
     * false or true; last the camera parameters decide. With none of these, the answer is false.
     */
    public boolean isVideoSnapshotSupportedSysApi() {
        boolean isVideoSnapshotSupported = false;
        VideoAdapt videoAdapt = VideoBussinessSettingModel.instance().getVideoAdapt();
        if (videoAdapt != null ) {
            GLogger.i(TAG, "isVideoSnapshotSupported = " + videoAdapt.isSupportTakePic());
            isVideoSnapshotSupported = videoAdapt.isSupportTakePic();
        } else if ((GAdapter.IS_MEITU_KISS && CameraManager.instance().isFrontCamera()) || GAdapter.IS_SAMSUNG_S3) {
            isVideoSnapshotSupported = false;
        } else if (GAdapter.IS_HM_NOTE) {
            isVideoSnapshotSupported = true;
        } else if (mCameraParameters != null) {
            isVideoSnapshotSupported = mCameraParameters.isVideoSnapshotSupported();
        }
        return isVideoSnapshotSupported;
    }

    /**
     * Needs API 14 or later and neither device flag set; then the VideoAdapt screenshot flag
     * decides, and with no VideoAdapt the answer is true.
     */
    public boolean isVideoSnapshotSupported() {
        boolean isScreenShotSupported = false;
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH && !GAdapter.IS_UNSUPPORT_SNAPSHOT && !GAdapter.IS_HM) {
            VideoAdapt videoAdapt = VideoBussinessSettingModel.instance().getVideoAdapt();
            if (videoAdapt != null ) {
                GLogger.i(TAG, "isVideoSnapshotSupported = " + videoAdapt.isScreenShot());
                isScreenShotSupported = videoAdapt.isScreenShot();
            } else {
                isScreenShotSupported = true;
            }
        }
        return isScreenShotSupported;
    }

    // 判断设备是否支持高级参数选项
    public boolean isAdvanceParametersSupport() {
        return cameraSettingModel.isSharpnessSupported() ||
                cameraSettingModel.isSupportISO() ||
                cameraSettingModel.isWhiteBalanceSupported() ||
                cameraSettingModel.isExposureSupported();
    }

    /**
     * Needs setCamera first, since it uses mCameraProxy and mCameraParameters. The camera's
     * current parameters are loaded first so changes build on live values, and the last line
     * writes them back. updateSet is a bit mask: -1 has every bit set, so it runs the full
     * picture/preview/video block and also the zoom (bit 2) and advanced (bit 8) blocks; a mask of
     * 2 only applies zoom.
     */
    public void updateParameters(int updateSet) {
        mCameraParameters.changeRealParameters(mCameraProxy.getParameters());

        if (-1 == updateSet) {
            // 更新picture&&preview&&video的相关参数
            cameraSettingModel.updateCameraParametersPictureInfo();
            updateVideoAndPreviewParameters();
        }

        if ((updateSet & 2) != 0) {
            updateZoomParameters();
        }
        
        if ((updateSet & 8) != 0) {
            cameraSettingModel.setISO();
            cameraSettingModel.setExposure();
            cameraSettingModel.setWhiteBalanced();
            cameraSettingModel.setFocusAreasIfSupported();
            cameraSettingModel.setMeteringAreasIfSupported();
            // A failure in sharpness is caught, so focus and flash in updateCameraParameters and
            // the final write of parameters still happen.
            try {
                cameraSettingModel.setSharpness();
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateCameraParameters();
        }

        mCameraParameters.updateParameters(mCameraProxy);
    }
    
    /**
     * Runs every block of the mask version, because -1 matches the -1 check and also has bits 2
     * and 8 set.
     */
    public void updateParameters() {
        updateParameters(-1);
    }

    private void updateZoomParameters() {
        if (isZoomSupported()) {
            mCameraParameters.setZoom(zoomValue);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateVideoAndPreviewParameters() {
        // With pref null, quality stays 4; if the camera has no profile for 4 on API 11 or later,
        // the else branch sets it to 4 again.
        ListPreference pref = null;
        // Set video quality.
        int quality = 4;
        if (pref != null) {
            quality = Integer.parseInt(pref.getValue());
        }

        if (ApiHelper.AFTER_HONEYCOMB && !CamcorderProfile.hasProfile(mCameraId, quality)) {
            if (pref != null && pref.getEntries().length > 0) {
                pref.setValueByIndex(0);
                quality = Integer.parseInt(pref.getValue());
            } else {
                quality = 4;
            }
        }
        final int videoQuality = quality;

        // Set video duration.
        mMaxVideoDurationInMs = DEFAULT_VIDEO_DURATION;

        GLogger.v(TAG, "Video cameraId:" + mCameraId + ",quality:" + videoQuality);

        // Sets the profile used for the preview frame rate here and later for the recorder in
        // initializeRecorder.
        mProfile = CamcorderProfile.get(mCameraId, videoQuality);

        // Fills mPreviewSize in place, so the preview size set next comes from the profile and the
        // supported sizes.
        getDesiredPreviewSize();

        // The camera preview size follows mPreviewSize.
        mCameraParameters.setPreviewSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        mCameraParameters.setPreviewFrameRate(mProfile.videoFrameRate);
        // The recording hint is API 14 or later, hence the version check.
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            mCameraParameters.setRecordingHint(true);
        }

        // Set video snapshot size
        List<Size> supported = mCameraParameters.getSupportedPictureSizes();
        // The snapshot size follows the preview size's aspect ratio, so it must be picked after
        // getDesiredPreviewSize.
        Size optimalSize = getOptimalVideoSnapshotPictureSize(supported, mPreviewSize);
        Size original = mCameraParameters.getPictureSize();
        // Writes the picture size only when it differs from the current one.
        if (!original.equals(optimalSize)) {
            mCameraParameters.setPictureSize(optimalSize.width, optimalSize.height);
        }
        GLogger.v(TAG, "Video snapshot size is " + optimalSize.width + "x" + optimalSize.height);

        // Set Jpeg Quality.
        int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(mCameraId,
                CameraProfile.QUALITY_HIGH);
        mCameraParameters.setJpegQuality(jpegQuality);

        // The rotation is saved in jpegOrientation for callers, and the camera is set to rotation
        // 0. With the saved adjustment on, camera 0 uses the saved angle mod 360 and other cameras
        // add 270 first: a saved 90 gives 90 on camera 0 and (90+270)%360 = 0 on others.
        if (isVideoSnapshotSupportedSysApi()) {
            boolean jpegRedress = mPreferences.getBoolean("key_camera_jpeg_redress_enable", false);
            if (jpegRedress) {
                int jpegRedressOrientation = mPreferences.getInt("key_camera_jpeg_redress_orientation",
                        0);
                if (mCameraId == 0) {
                    jpegOrientation = jpegRedressOrientation % 360;
                } else {
                    jpegOrientation = (jpegRedressOrientation + 270) % 360;
                }
            } else {
                jpegOrientation = CameraUtils.getJpegRotation(0, mCameraId);
            }
            mCameraParameters.setRotation(0);
        }

        // Stabilization is turned on only when the camera reports the string "true" for the
        // supported key; a missing key leaves it unchanged.
        String isSupported = mCameraParameters.get("video-stabilization-supported");
        if ("true".equals(isSupported)) {
            mCameraParameters.set("video-stabilization", "true");
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateCameraParameters() {
        setFlashMode();

        // Set focus mode.
        List<String> supportedFocus = mCameraParameters.getSupportedFocusModes();
        if (isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, supportedFocus)) {
            mCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        if (isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, supportedFocus)) {
            // 小米3、三星S4在video模式下使用continuous-picture
            if (GAdapter.IS_MI_3 || GAdapter.IS_SAMSUNG_S4) {
                mCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }
    }

    /**
     * Order matters for MediaRecorder: the camera is unlocked and attached, then audio and video
     * sources are set before setProfile, which needs them. The profile's bit rate is then replaced
     * by that of the first profile the camera has among 480P, CIF and LOW; with none, the
     * profile's own rate stays. A null recorder does nothing.
     */
    public void initializeRecorder(MediaRecorder mediaRecorder) {
        if (mediaRecorder != null) {
            CameraManager.instance().getCamera().getParameters().getSupportedVideoSizes();
            CameraManager.instance().getCamera().lockCamera(false);
            mediaRecorder.setCamera(CameraManager.instance().getRealCameraInstance());
            // Set audio source
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

            // Set Video source
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(mProfile);
            if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P)) {
                CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P);
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                GLogger.i(TAG, " qvgaProfile videoBitRate = " + profile.videoBitRate);
            } else if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_CIF)) {
                CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_CIF);
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                GLogger.i(TAG, " cifProfile videoBitRate = " + profile.videoBitRate);
            } else if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_LOW)) {
                CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                GLogger.i(TAG, " lowProfile videoBitRate = " + profile.videoBitRate);
            }

            GLogger.i(TAG, " mProfile videoFrameRate = " + mProfile.videoFrameRate);
            GLogger.i(TAG, " mProfile videoBitRate = " + mProfile.videoBitRate);
            GLogger.i(TAG, " mProfile videoBitRate = " + mProfile.videoBitRate);
            mediaRecorder.setMaxDuration(mMaxVideoDurationInMs);
            // Runs last so a device-specific video size overrides the size from setProfile.
            adaptVideoSettings(mediaRecorder);
        }
    }

    /**
     * Locks the real camera again after recording so the app can use it; nothing happens when no
     * camera is open.
     */
    public void releaseRecorder() {
        Camera camera = CameraManager.instance().getRealCameraInstance();
        if (camera != null) {
            camera.lock();
        }
    }

    public int getMaxVideoDurationInMs() {
        return mMaxVideoDurationInMs;
    }

    /**
     * Creates the size from the profile frame size when none exists yet; returns null while no
     * profile has been made.
     */
    public SizeInfo getPreviewSize() {
        if (mPreviewSize == null && mProfile != null) {
            mPreviewSize = new SizeInfo(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
        }
        return mPreviewSize;
    }

    public int getPreviewFormat() {
        return mCameraParameters.getPreviewFormat();
    }

    public void resetZoomValue() {
        zoomValue = 0;
    }

    public void setZoom(int index) {
        zoomValue = index;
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

    /**
     * Maps a pinch gesture to a zoom index: the ratio at the start index is scaled by current span
     * / first span, and the first index whose ratio is at least that value is returned. For ratios
     * [100,120,150,200], start index 1 and spans 100 to 150: 120*1.5 = 180, so index 3. Past the
     * largest ratio it returns the last index, and -1 when zoom is not supported.
     */
    public int zoomScale(int firstZoomValue, float firstCurrentSpan, float currectCurrentSpan) {
        if (zoomSupported) {
            List<Integer> ratios = mCameraParameters.getZoomRatios();
            int scaleInt = (int) (ratios.get(firstZoomValue).intValue() * (currectCurrentSpan / firstCurrentSpan));
            int size = ratios.size();
            for (int i = 0; i < size; i++) {
                int ratio = ratios.get(i).intValue();
                if (scaleInt <= ratio) {
                    return i;
                }
            }
            return size - 1;
        }
        return -1;
    }

    /**
     * Called from setCamera so zoom support and maximum always match the camera just set.
     */
    private void initializeCapabilities() {
        zoomSupported = mCameraParameters.isZoomSupported();
        if (zoomSupported) {
            zoomMax = mCameraParameters.getMaxZoom();
        } else {
            zoomMax = 0;
        }
    }

    /**
     * Applies the flash mode from the video preference only when the camera lists it; otherwise
     * the camera's flash mode is left as is.
     */
    private void setFlashMode() {
        IconListPreference flashPreference = (IconListPreference) VideoPreferenceGroup.get()
                .findPreference("pref_video_flashmode_key");
        if (flashPreference != null) {
            String flashMode = flashPreference.getValue();
            List<String> supportedFlash = mCameraParameters.getSupportedFlashModes();
            if (isSupported(flashMode, supportedFlash)) {
                mCameraParameters.setFlashMode(flashMode);
            }
        }
    }

    /**
     * True only when the preference is set to torch and the camera lists torch among its flash
     * modes.
     */
    public boolean isOpenFlashLight() {
        IconListPreference flashPreference = (IconListPreference) VideoPreferenceGroup.get()
                .findPreference("pref_video_flashmode_key");
        if (flashPreference != null) {
            List<String> supportedFlash = mCameraParameters.getSupportedFlashModes();
            String flashMode = flashPreference.getValue();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                return isSupported(flashMode, supportedFlash);
            }
        }
        return false;
    }

    /**
     * mPreviewSize is changed in place, so anyone holding it from getPreviewSize sees the new
     * values. The profile frame size is used as is when the camera lists no video sizes (API 11 or
     * later) or on the flagged device; otherwise the best supported preview size is chosen against
     * it.
     */
    private void getDesiredPreviewSize() {
        if (mPreviewSize == null) {
            mPreviewSize = new SizeInfo(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
        }
        GLogger.v(TAG, "VideoFrame,w:" + mProfile.videoFrameWidth + " ,h:" + mProfile.videoFrameHeight);
        if ((ApiHelper.AFTER_HONEYCOMB && mCameraParameters.getSupportedVideoSizes() == null)
                || GAdapter.IS_SAMSUNG_SM_T210) {
            mPreviewSize.setWidth(mProfile.videoFrameWidth);
            mPreviewSize.setHeight(mProfile.videoFrameHeight);
        } else {
            List<Size> supportedPreviewSizes = mCameraParameters
                    .getSupportedPreviewSizes();
            Size prefSize = mCameraParameters.getPreferredPreviewSizeForVideo();

            // The computed size is used; with no supported size, the frame size is kept.
            Size optimalSize = getOptimalPreviewSize(supportedPreviewSizes, prefSize, new SizeInfo(
                    mProfile.videoFrameWidth, mProfile.videoFrameHeight));
            mPreviewSize.setWidth(optimalSize != null ? optimalSize.width : mProfile.videoFrameWidth);
            mPreviewSize.setHeight(optimalSize != null ? optimalSize.height : mProfile.videoFrameHeight);
        }

        GLogger.v(TAG, "Video preview size is " + mPreviewSize.getWidth() + "x"
                + mPreviewSize.getHeight());
    }

    /**
     * A null list counts as unsupported, so callers need not check for null.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * First, when the camera's preferred video preview size has at least as many pixels as the
     * frame, every size above its pixel count is removed from the list passed in. For a preferred
     * 1920x1080 (2073600 pixels) and a 1280x720 frame, any larger size is dropped. The search then
     * widens the ratio tolerance from 0.001 to 0.05 to 0.15, and if all fail it takes the size
     * whose height is nearest the target.
     */
    private static Size getOptimalPreviewSize(List<Size> sizes,
            Size preferredSizeForVideo, SizeInfo videoFrameSize) {
        if (preferredSizeForVideo != null) {
            GLogger.v(TAG, "=======preferredSizeForVideo,w:" + preferredSizeForVideo.width + " ,h:" + preferredSizeForVideo.height);
            int maxPixel = preferredSizeForVideo.width * preferredSizeForVideo.height;
            if (maxPixel >= videoFrameSize.getWidth() * videoFrameSize.getHeight()) {
                Iterator<Size> it = sizes.iterator();
                while (it.hasNext()) {
                    Size size = it.next();
                    GLogger.v(TAG, "before preview size ---w:" + size.width + ",h" + size.height);
                    if (size.width * size.height > maxPixel) {
                        it.remove();
                    }
                }
            }
        }

        double targetRatio = (double) videoFrameSize.getWidth()
                / videoFrameSize.getHeight();
        if (sizes == null) {
            return null;
        }

        Size optimalSize = null;
        int targetHeight = 0;
        SizeInfo screenSize = UIContants.getDisplaySize();
        // The target height is the shorter screen side, raised to the frame height when that side
        // is under 480 and below it: a 320x240 screen with a 480-high frame gives 480.
        targetHeight = Math.min(screenSize.getHeight(), screenSize.getWidth());
        if (targetHeight < 480 && targetHeight < videoFrameSize.getHeight()) {
            targetHeight = videoFrameSize.getHeight();
        }
        GLogger.v(TAG, "=======preview targetHeight:" + targetHeight);

        optimalSize = getTolerancePreviewSize(sizes, videoFrameSize, targetRatio, 0.001,
                targetHeight, true);
        if (optimalSize == null) {
            optimalSize = getTolerancePreviewSize(sizes, targetRatio, 0.05, targetHeight);
        }

        if (optimalSize == null) {
            optimalSize = getTolerancePreviewSize(sizes, targetRatio, 0.15, targetHeight);
        }

        // May swap in a taller size for the front camera when the pick is far shorter than the
        // target.
        optimalSize = adaptPreviewSize(optimalSize, sizes, targetRatio, targetHeight);

        if (optimalSize == null) {
            GLogger.w(TAG, "No preview size match the aspect ratio,find min diff of height");
            double minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    // 前置摄像头下预览尺寸远小于目标高度时，放宽比例容差重新选取
    private static Size adaptPreviewSize(Size optimalSize, List<Size> sizes, double targetRatio, int targetHeight) {
        if (optimalSize != null) {
            float deviationHeight = targetHeight / (float)optimalSize.height;
            if (deviationHeight > 2.2f && targetHeight > 1000) {
                if (CameraManager.instance().isFrontCamera()) {
                    Size adaptSize = getTolerancePreviewSize(sizes, targetRatio,
                            0.25, targetHeight);
                    return (adaptSize == null || adaptSize.height <= optimalSize.height) ? optimalSize : adaptSize;
                }
            }
        }
        return optimalSize;
    }

    private static Size getTolerancePreviewSize(List<Size> sizes, double targetRatio,
            double tolerance, int targetHeight) {
        return getTolerancePreviewSize(sizes, null, targetRatio, tolerance, targetHeight, false);
    }

    /**
     * Among sizes within the ratio tolerance, returns the one whose height is nearest
     * targetHeight. A size equal to the video frame returns at once when targetHeight is less than
     * 400 above the frame height: with target 1080 and a 1280x720 frame, 360 < 400, so 1280x720
     * wins. Returns null when no size fits the ratio.
     */
    private static Size getTolerancePreviewSize(List<Size> sizes, SizeInfo videoFrameSize,
            double targetRatio,
            double tolerance, int targetHeight, boolean debugable) {
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (debugable) {
                if (Math.abs(ratio - targetRatio) > tolerance) {
                    GLogger.v(TAG, "Preview size ---w:" + size.width + ",h" + size.height);
                } else {
                    GLogger.v(TAG, "Preview size ---w:" + size.width + ",h" + size.height + "-> this match");
                }
            }
            if (Math.abs(ratio - targetRatio) > tolerance)
                continue;

            if (null != videoFrameSize &&
                    videoFrameSize.getHeight() == size.height && videoFrameSize.getWidth() == size.width
                    && targetHeight - videoFrameSize.getHeight() < 400) {
                optimalSize = size;
                break;
            }

            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        return optimalSize;
    }

    /**
     * The target width is the smallest supported width above the screen's longer side, or that
     * side itself if none is larger, and the preview width is raised to it if smaller. With a
     * 1920x1080 screen and widths 1600, 2048 and 2592 that gives 2048. Tolerance widens from 0.001
     * to 0.15, then any ratio is allowed as a last pass.
     */
    private static Size getOptimalVideoSnapshotPictureSize(List<Size> sizes, SizeInfo wantedSize) {
        double targetRatio = (double) wantedSize.getWidth() / wantedSize.getHeight();
        if (sizes == null) {
            return null;
        }

        Size optimalSize = null;
        int targetWidth = wantedSize.getWidth();

        SizeInfo screenSize = UIContants.getDisplaySize();
        int minPictureSize = Math.max(screenSize.getWidth(), screenSize.getHeight());
        int perhapsMinWidth = minPictureSize;
        double tmpMinDiff = Double.MAX_VALUE;
        for (Size supportSize : sizes) {
            if (supportSize.width > minPictureSize && supportSize.width - minPictureSize < tmpMinDiff) {
                perhapsMinWidth = supportSize.width;
                tmpMinDiff = supportSize.width - minPictureSize;
            }
        }
        if (targetWidth < perhapsMinWidth) {
            targetWidth = perhapsMinWidth;
        }
        GLogger.v(TAG, "=======snapshot targetWidth:" + targetWidth);

        optimalSize = getTolerancePictureSize(sizes, targetRatio, 0.001, targetWidth, true);

        if (optimalSize == null) {
            optimalSize = getTolerancePictureSize(sizes, targetRatio, 0.05, targetWidth);
        }

        if (optimalSize == null) {
            optimalSize = getTolerancePictureSize(sizes, targetRatio, 0.15, targetWidth);
        }

        if (optimalSize == null) {
            GLogger.w(TAG, "No Snapshot picture size match the aspect ratio,find max");
            optimalSize = getTolerancePictureSize(sizes, targetRatio, Double.MAX_VALUE,
                    targetWidth);
        }
        return optimalSize;
    }

    private static Size getTolerancePictureSize(List<Size> sizes, double targetRatio,
            double tolerance, int targetWidth) {
        return getTolerancePictureSize(sizes, targetRatio, tolerance, targetWidth, false);
    }

    /**
     * minDiff holds the signed width minus target of the current pick, so the pick moves toward
     * the smallest width at or above the target. While the pick is below target, any size at or
     * above replaces it, and so does a closer smaller one. For target 2048 and widths 1600, 2592,
     * 2048: 1600 (-448), then 2592 (544), then 2048 (0). A pick still below target is dropped to
     * null unless tolerance is Double.MAX_VALUE, which also lets every ratio pass.
     */
    private static Size getTolerancePictureSize(List<Size> sizes, double targetRatio,
            double tolerance, int targetWidth, boolean debugable) {
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (debugable) {
                if (Math.abs(ratio - targetRatio) > tolerance) {
                    GLogger.v(TAG, "pictureSize ---w:" + size.width + ",h" + size.height);
                } else {
                    GLogger.v(TAG, "pictureSize ---w:" + size.width + ",h" + size.height + "-> this match");
                }
            }
            if (Math.abs(ratio - targetRatio) > tolerance)
                continue;
            boolean change = false;
            if (optimalSize == null) {
                change = true;
            }

            if (!change) {
                if (minDiff < 0) {
                    if (size.width - targetWidth >= 0) {
                        change = true;
                    } else {
                        if (Math.abs((size.width - targetWidth)) < Math.abs((minDiff))) {
                            change = true;
                        }
                    }
                } else {
                    if (Math.abs((size.width - targetWidth)) < Math.abs((minDiff)) && (size.width - targetWidth) >= 0) {
                        change = true;
                    }
                }
            }

            if (change) {
                optimalSize = size;
                minDiff = size.width - targetWidth;
            }
        }

        if (optimalSize != null && optimalSize.width < targetWidth){
            if (tolerance != Double.MAX_VALUE) {
                optimalSize = null;
            }
        }
        return optimalSize;
    }

    public int getJpegOrientation() {
        return jpegOrientation;
    }

    /**
     * Returns 360 minus the angle on devices that need the opposite rotation, so 90 gives 270 and
     * 0 gives 360; other devices get the angle unchanged.
     */
    public int adaptVideoRotation(int videoRotation){
        if (GAdapter.needOppositeVideoRotation()) {
            return 360 - videoRotation;
        } else {
            return videoRotation;
        }
    }
    
    /**
     * Sets the recorder's video size to the profile frame size only on devices flagged as needing
     * it equal to the preview size.
     */
    public void adaptVideoSettings(MediaRecorder mediaRecorder){
        if (GAdapter.needVideoSizeEqualPreviewSize()) {
            mediaRecorder.setVideoSize(mProfile.videoFrameWidth,mProfile.videoFrameHeight);
        }
    }
}
