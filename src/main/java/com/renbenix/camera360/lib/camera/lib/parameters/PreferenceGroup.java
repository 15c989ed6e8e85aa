package com.renbenix.camera360.lib.camera.lib.parameters;

import android.hardware.Camera;

import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera settings the open camera offers, keyed by preference key. init rebuilds them from
 * clones of the PreferenceGroupMap templates, filtered by (or, for picture size, ISO, exposure and
 * sharpness, filled from) the camera's parameters. A setting the camera does not offer is absent,
 * so findPreference returns null for it.
 */
public class PreferenceGroup {
    private static final String TAG = PreferenceGroup.class.getSimpleName();
    private static final int NOT_FOUND = -1;

    private final static PreferenceGroup sInstance = new PreferenceGroup();
    private final Map<String, ListPreference> preferenceMap = new HashMap<String, ListPreference>();

    private PreferenceGroup() {
    }

    public static PreferenceGroup get() {
        return sInstance;
    }

    public void init(CameraParameters parameters) {
        preferenceMap.clear();
        putFiltered("key_camera_flashmode", parameters.getSupportedFlashModes());
        putFiltered("key_camera_focusmode", parameters.getSupportedFocusModes());
        putFiltered("key_camera_whitebalance", parameters.getSupportedWhiteBalance());

        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        if (pictureSizes != null) {
            List<Camera.Size> sorted = new ArrayList<Camera.Size>(pictureSizes);
            // Largest first.
            Collections.sort(sorted, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return rhs.width * rhs.height - lhs.width * lhs.height;
                }
            });
            String[] values = new String[sorted.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = new SizeInfo(sorted.get(i).width, sorted.get(i).height).toString();
            }
            putFilled("key_camera_picture_size", values, null);
        }

        if (parameters.isIsoSupported()) {
            putFilled("pref_camera_iso_key", parameters.getIsoSupported(), null);
        }

        int max = parameters.getMaxExposureCompensation();
        int min = parameters.getMinExposureCompensation();
        float step = parameters.getExposureCompensationStep();
        if ((max != 0 || min != 0) && step > 0) {
            List<String> values = new ArrayList<String>();
            for (float i = min; i <= max; i += step) {
                String value = String.valueOf((int) i);
                if (!values.contains(value)) {
                    values.add(value);
                }
            }
            putFilled("key_camera_exposure", values.toArray(new String[values.size()]),
                    "0");
        }

        if (parameters.isSharpnessSupported()) {
            putFilled("key_camera_sharpness", parameters.getSupportedSharpness(), null);
        }
    }

    public ListPreference findPreference(String key) {
        return preferenceMap.get(key);
    }

    /**
     * Rebuilds the flash item for a camera mode: entering a mode leaves only the flash modes that
     * stay lit (off and torch), leaving it offers every supported mode again. Returns true when
     * the flash item offers other modes than before.
     */
    public boolean changeFlashItem(String cameraMode, boolean isEnterMode, CameraParameters parameters) {
        ListPreference old = preferenceMap.get("key_camera_flashmode");
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null && isEnterMode) {
            supported = new ArrayList<String>(supported);
            supported.remove(Camera.Parameters.FLASH_MODE_AUTO);
            supported.remove(Camera.Parameters.FLASH_MODE_ON);
        }
        preferenceMap.remove("key_camera_flashmode");
        putFiltered("key_camera_flashmode", supported);
        ListPreference now = preferenceMap.get("key_camera_flashmode");
        GLogger.i(TAG, "changeFlashItem mode = " + cameraMode + " enter = " + isEnterMode);
        String[] oldValues = old == null ? new String[0] : old.getEntryValues();
        String[] newValues = now == null ? new String[0] : now.getEntryValues();
        return !Arrays.equals(oldValues, newValues);
    }

    private void putFiltered(String key, List<String> supported) {
        ListPreference pref = PreferenceGroupMap.findPreference(key);
        if (pref != null && supported != null && supported.size() > 0) {
            pref.filterUnsupported(supported);
            if (pref.getEntryValues().length > 0) {
                resetIfInvalid(pref);
                preferenceMap.put(key, pref);
            }
        }
    }

    private void putFilled(String key, String[] values, String defaultValue) {
        ListPreference pref = PreferenceGroupMap.findPreference(key);
        if (pref != null && values != null && values.length > 0) {
            pref.setEntryValues(values);
            pref.setEntries(values);
            if (defaultValue != null) {
                pref.setDefault(defaultValue);
            }
            resetIfInvalid(pref);
            preferenceMap.put(key, pref);
        }
    }

    /**
     * A stored value the camera does not offer is replaced by the first offered one.
     */
    private static void resetIfInvalid(ListPreference pref) {
        String value = pref.getValue();
        if (pref.findIndexOfValue(value) == NOT_FOUND) {
            pref.setValueIndex(0);
        }
    }
}
