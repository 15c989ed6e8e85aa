/*
 * Maps camera-mode keys to display data through two static tables. One table gives CameraMode
 * entries with a name string id and an icon drawable id. The other gives a minimum version and an
 * icon resource, which decide installability and icon paths. Lookups never fail on unknown keys:
 * they fall back to a blank CameraMode, a null icon path, an empty download path or false.
 */
package com.renbenix.camera360.camera.model.plugin;

import com.renbenix.camera360.camera.model.plugin.entity.CameraMode;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.R;

public class CameraModeTable {

    public static final String CAMERA_MODE_EFFECT = "c205e3582b514d6fb5c21a953e1e901e";
    public static final String CAMERA_MODE_SOUND = "bb1b1f0e37114931914b579bdd1bbcf0";

    private static Map<String, CameraMode> sCameraModeMap = new HashMap<String, CameraMode>();

    static {
        sCameraModeMap.put(CAMERA_MODE_EFFECT, new CameraMode(CAMERA_MODE_EFFECT, R.string.str_camera_mode_effect, R.drawable.mode_special_effect));
        sCameraModeMap.put(CAMERA_MODE_SOUND, new CameraMode(CAMERA_MODE_SOUND, R.string.str_camera_mode_sound, R.drawable.mode_sound_record));
    }

    /**
     * Never returns null. A known key returns the shared instance from the map, so changes made by
     * a caller persist for later callers. An unknown key gets a new CameraMode on each call, with
     * only key set and every other field at its default.
     */
    public static CameraMode getCameraModeByGuid(String uniqueKey) {
        CameraMode ret = sCameraModeMap.get(uniqueKey);
        if (ret == null) {
            ret = new CameraMode();
            ret.key = uniqueKey;
        }

        return ret;
    }

    /**
     * The constructor is private, so the only instances are the entries in CAMERA_MODE_INFO_MAP.
     * Both entries use 500 as the minimum version.
     */
    public static class CameraModeInfo {

        private int minVersionCode = Integer.MAX_VALUE;
        private int resId = 0;

        private CameraModeInfo(int minVersionCode, int resId) {
            this.minVersionCode = minVersionCode;
            this.resId = resId;
        }

        public int getMinVersionCode() {
            return minVersionCode;
        }

        public int getResId() {
            return resId;
        }

    }

    private static final Map<String, CameraModeInfo> CAMERA_MODE_INFO_MAP = new HashMap<String, CameraModeInfo>();

    static {
        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_EFFECT, new CameraModeInfo(500, R.drawable.mode_special_effect));
        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_SOUND, new CameraModeInfo(500, R.drawable.mode_sound_record));
    }

    /**
     * Returns "" rather than null when no path is recorded for the key.
     */
    public static String getEffectDownloadPath(String effectKey) {
        String ret = sCameraEffectDownloadPathMap.get(effectKey);
        return ret == null ? "" : ret;
    }

    public static String getCameraIconCache(String uniqueKey) {
        CameraModeInfo info = CAMERA_MODE_INFO_MAP.get(uniqueKey);
        if (info != null && info.resId != 0) {
            return "drawable://" + info.resId;
        }
        return null;
    }

    private static Map<String, String> sCameraEffectDownloadPathMap = new HashMap<String, String>();

    /**
     * A null key gives false; otherwise true only for keys present in the info table, which are
     * the two mode constants.
     */
    public static boolean canInstallCameraMode(String uniqueKey) {
        if (null == uniqueKey) {
            return false;
        } else {
            return CAMERA_MODE_INFO_MAP.containsKey(uniqueKey);
        }
    }
}
