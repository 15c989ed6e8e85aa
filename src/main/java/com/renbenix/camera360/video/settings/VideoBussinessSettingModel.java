/*
 * Singleton holding video-mode device rules: whether the camera may stay open when switching
 * between photo and video, whether zoom is allowed, where videos are saved, and a stored
 * front-camera angle difference. GAdapter device flags and an optional VideoAdapt decide the
 * answers, and the keep-camera checks default to true while no adapter is set. Commits are passed
 * on to the shared camera settings model.
 */
package com.renbenix.camera360.video.settings;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.log.GLogger;

import java.io.File;

/**
 * 视频摄影模块与之相关的业务逻辑配置管理类
 */
public class VideoBussinessSettingModel {
    private static final String TAG = VideoBussinessSettingModel.class.getSimpleName();
    /**
     * Eagerly created single instance, returned by instance().
     */
    private static VideoBussinessSettingModel VIDEO_SETTING_MODEL = new VideoBussinessSettingModel();
    /**
     * Backing store for the front-camera degree value, fetched once in the constructor.
     */
    private PGCameraPreferences preferences = null;

    public final static int VIBRATE_TIME = 35;
    public final static int VIBRATE_REPEAT = -1;

    private VideoAdapt mVideoAdapt = null;

    private VideoBussinessSettingModel() {
        preferences = PGCameraPreferences.get();
    }

    public static VideoBussinessSettingModel instance() {
        return VIDEO_SETTING_MODEL;
    }

    /**
     * Video settings have no store of their own to commit, so the shared camera settings commit is
     * used.
     */
    public void commitAllChange() {
        CameraBusinessSettingModel.instance().commitAllChange();
    }


    public boolean isSupportKeepCamera2Video() {
        // Any listed device flag forces false; otherwise the adapter decides, or true if there is
        // no adapter.
        if (!GAdapter.IS_MI_3 && !GAdapter.IS_NEXUS_5 && !GAdapter.IS_HUAWEI_U8950D && !GAdapter.IS_MTK) {
            return mVideoAdapt == null ? true : mVideoAdapt.isSupportKeepCamera();
        }
        return false;
    }

    public boolean isSupportKeepVideo2Camera() {
        // The Lenovo K900 rule applies only while the front camera is active.
        if (!GAdapter.IS_MTK && !GAdapter.IS_MEITU_KISS && !(CameraManager.instance().isFrontCamera() && GAdapter.IS_LENOVO_K900)) {
            return mVideoAdapt == null ? true : mVideoAdapt.isSupportKeepCamera();
        }
        return false;
    }

    /**
     * Front camera always gives false. For the back camera it starts from VideoSettingModel, then
     * turns false for quality "6" on Meizu M032 or for any Intel x86 device. While recording, a
     * true result becomes false before Ice Cream Sandwich, or is replaced by the adapter's answer.
     * The adapter can therefore only keep or remove zoom, never add it.
     */
    public boolean isZoomSupported(boolean isRecording) {
        boolean isSupport = false;
        if (CameraManager.instance().isFrontCamera()) {
            isSupport = false;
        } else {
            isSupport = VideoSettingModel.instance().isZoomSupported();
            ListPreference quality = VideoPreferenceGroup.get()
                    .findPreference(VideoPrefKeys.KEY_VIDEO_QUALITY);
            // The quality value must parse as an int, or parseInt throws NumberFormatException.
            if (quality != null)
                if (6 == Integer.parseInt(quality.getValue()) && GAdapter.IS_MEIZU_M032) {
                    isSupport = false;
                }
            if (GAdapter.IS_INTEL_X86) {
                isSupport = false;
            }
            if (isRecording && isSupport) {
                if (!ApiHelper.AFTER_ICE_CREAM_SANDWICH)
                    return false;

                if (mVideoAdapt != null) {
                    GLogger.i(TAG, "videoAdapt isZoomSupported = " + mVideoAdapt.isZoomSupport());
                    return mVideoAdapt.isZoomSupport();
                }
            }
        }
        return isSupport;
    }

    public String getVideoSavePath() {
        String path = CameraBusinessSettingModel.instance().getPictureSavePath();
        // On this device the path becomes the system photo path plus "video/". mkdir creates only
        // the last directory, and any failure is swallowed, so the path is returned even if it was
        // not created.
        if (GAdapter.IS_MEIZU_M032 ) {
            path = GAdapter.getSystemPhotoPath() + "video" + File.separator;

            try {
                File mfile = new File(path);
                if (!mfile.exists()) {
                    mfile.mkdir();
                }
            } catch (Exception e) {

            }
        }
        return path;
    }

    public static final String KEY_FRONT_DEGREE_BETWEEN_CAMERA_AND_VIDEO = "pref_f_degree_between_cv_key";

    public void setFrontDiffDegreeToCamera(int degree) {
        preferences.putInt(KEY_FRONT_DEGREE_BETWEEN_CAMERA_AND_VIDEO, degree);
    }

    public int getFrontDiffDegreeToCamera() {
        // Returns 0 when no value has been stored.
        return preferences.getInt(KEY_FRONT_DEGREE_BETWEEN_CAMERA_AND_VIDEO, 0);
    }

    /**
     * 获取视频相关兼容处理类
     */

    public VideoAdapt getVideoAdapt() {

        // VideoPreferenceGroup reads this to drop qualities the device cannot record.
        return mVideoAdapt;
    }
}
