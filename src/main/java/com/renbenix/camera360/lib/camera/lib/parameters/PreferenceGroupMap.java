/*
 * Builds a static table of camera setting descriptors, keyed by preference key, once when the
 * class is first loaded. It then hands out copies of those descriptors on request. The static
 * initializer runs seven init methods. Each creates a ListPreference or IconListPreference, fills
 * it from app resources and Camera.Parameters constants, and stores it under its own key.
 * findPreference looks a key up and returns the result of clone() instead of the stored object.
 * Loading reads strings through the application context, so that context must exist before
 * anything first touches this class.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import android.content.res.Resources;
import android.hardware.Camera;

import com.renbenix.lib.log.GLogger;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

public final class PreferenceGroupMap {
    private static final String TAG = PreferenceGroupMap.class.getSimpleName();
    /**
     * Written only by the init methods run from the static block below; after class initialization
     * it is only read, through findPreference.
     */
    private static final Map<String, ListPreference> PREFERENCE_MAP = new HashMap<String, ListPreference>();

    static {
        // The seven keys are all different, so the call order does not affect lookups. A second
        // put under an existing key would replace the earlier descriptor.
        initFlash();
        initFocus();
        initPicSize();
        initISO();
        initExposure();
        initSharpness();
        initWhiteBalance();
    }

    /**
     * Returns null for an unknown key, or when clone() throws CloneNotSupportedException (which is
     * logged). Otherwise it returns a clone, so the shared map entry itself is never handed to
     * callers.
     */
    public static ListPreference findPreference(String key) {
        ListPreference pref = PREFERENCE_MAP.get(key);
        try {
            if (pref == null) {
                pref = null;
            } else {
                pref = (ListPreference) pref.clone();
            }

        } catch (CloneNotSupportedException e) {
            GLogger.e(TAG, e);
            pref = null;
        }

        return pref;
    }

    /**
     * The flash descriptor defaults to off. Its entries are resource names from getResourceName,
     * not display text. The focus and white balance descriptors instead use getString labels.
     */
    private static void initFlash() {
        Resources res = Baby360Application.getAppContext().getResources();
        IconListPreference iconListPreference = new IconListPreference("key_camera_flashmode",
                Baby360Application.getAppContext().getString(R.string.pref_camera_flashmode_title));
        String defalutVal = Camera.Parameters.FLASH_MODE_OFF;
        // The entry values come from a string array resource. The entries and icon ids are written
        // in the order auto, on, off, torch, so that resource should list the modes in the same
        // order.
        String[] entryValues = res.getStringArray(R.array.pref_camera_flashmode_entryvalues);
        String[] entryResources = {
                res.getResourceName(R.string.pref_camera_flashmode_entry_auto),
                res.getResourceName(R.string.pref_camera_flashmode_entry_on),
                res.getResourceName(R.string.pref_camera_flashmode_entry_off),
                res.getResourceName(R.string.pref_camera_flashmode_entry_torch)
        };
        iconListPreference.setDefault(defalutVal);
        iconListPreference.setEntryValues(entryValues);
        iconListPreference.setEntries(entryResources);

        // There are four icons, one per entry, in the same order as entryResources. Adding a flash
        // mode means extending the value array, the entries and the icons together.
        iconListPreference.setIconIds(new int[]{
                R.drawable.ic_camera_top_bar_flash_auto_normal,
                R.drawable.ic_camera_top_bar_flash_on_normal,
                R.drawable.ic_camera_top_bar_flash_off_normal,
                R.drawable.ic_camera_top_bar_flash_torch_normal
        });

        PREFERENCE_MAP.put("key_camera_flashmode", iconListPreference);
    }

    /**
     * The picture size descriptor is registered with only a key and a title. It gets no default,
     * entry values or entries here, unlike flash, focus and white balance.
     */
    private static void initPicSize() {
        ListPreference listPreference = new ListPreference("key_camera_picture_size",
                Baby360Application.getAppContext().getString(R.string.pref_camera_picturesize_title));
        PREFERENCE_MAP.put("key_camera_picture_size", listPreference);
    }

    /**
     * The focus descriptor defaults to auto and offers three modes: auto, infinity and macro. Its
     * labels are resolved text, and its values come from a string array resource that should
     * follow the same order.
     */
    private static void initFocus() {
        Resources res = Baby360Application.getAppContext().getResources();
        IconListPreference iconListPreference = new IconListPreference("key_camera_focusmode",
                Baby360Application.getAppContext().getString(R.string.pref_camera_focusmode_title));
        String defalutVal = Camera.Parameters.FOCUS_MODE_AUTO;
        String[] entryValues = res.getStringArray(R.array.pref_camera_focusmode_entryvalues);
        String[] entryResources = {
                res.getString(R.string.pref_camera_focusmode_entry_auto),
                res.getString(R.string.pref_camera_focusmode_entry_infinity),
                res.getString(R.string.pref_camera_focusmode_entry_macro)
        };
        iconListPreference.setDefault(defalutVal);
        iconListPreference.setEntryValues(entryValues);
        iconListPreference.setEntries(entryResources);

        // The auto entry reuses the white balance auto drawable. Infinity and macro have their own
        // icons, index-aligned with the entries above.
        iconListPreference.setIconIds(new int[]{
                R.drawable.ic_camera_wb_auto,
                R.drawable.ic_camera_focus_infinity,
                R.drawable.ic_camera_focus_macor
        });

        PREFERENCE_MAP.put("key_camera_focusmode", iconListPreference);
    }

    /**
     * ISO, like picture size, exposure and sharpness, is registered with only a key and a title.
     * Its key follows a different pattern from the others, and callers must pass it exactly as
     * written.
     */
    private static void initISO() {
        ListPreference listPreference = new ListPreference("pref_camera_iso_key",
                Baby360Application.getAppContext().getString(R.string.pref_camera_iso_title));
        PREFERENCE_MAP.put("pref_camera_iso_key", listPreference);
    }

    private static void initExposure() {
        ListPreference listPreference = new ListPreference("key_camera_exposure",
                Baby360Application.getAppContext().getString(R.string.preference_settings_exposure));
        PREFERENCE_MAP.put("key_camera_exposure", listPreference);
    }

    private static void initSharpness() {
        ListPreference listPreference = new ListPreference("key_camera_sharpness",
                Baby360Application.getAppContext().getString(R.string.pref_camera_sharpness_title));
        PREFERENCE_MAP.put("key_camera_sharpness", listPreference);
    }

    /**
     * Unlike flash and focus, the entry values here are the eight Camera.Parameters white balance
     * constants, written directly rather than read from a resource array. Values, labels and icons
     * are all defined in this method, and index i of each array describes the same mode.
     */
    private static void initWhiteBalance() {
        Resources res = Baby360Application.getAppContext().getResources();
        String defalutVal = Camera.Parameters.WHITE_BALANCE_AUTO;
        String[] entryValues = {
                Camera.Parameters.WHITE_BALANCE_AUTO,
                Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT,
                Camera.Parameters.WHITE_BALANCE_DAYLIGHT,
                Camera.Parameters.WHITE_BALANCE_FLUORESCENT,
                Camera.Parameters.WHITE_BALANCE_INCANDESCENT,
                Camera.Parameters.WHITE_BALANCE_SHADE,
                Camera.Parameters.WHITE_BALANCE_TWILIGHT,
                Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT
        };
        String[] entryResources = {
                res.getString(R.string.pref_camera_wb_auto), res.getString(R.string.pref_camera_wb_cloudy_daylight),
                res.getString(R.string.pref_camera_wb_daylight), res.getString(R.string.pref_camera_wb_title_fluorescent),
                res.getString(R.string.pref_camera_wb_incandescent), res.getString(R.string.pref_camera_wb_shade),
                res.getString(R.string.pref_camera_wb_twilight), res.getString(R.string.pref_camera_wb_warm_fluorescent)
        };
        IconListPreference iconListPreference = new IconListPreference("key_camera_whitebalance",
                res.getString(R.string.pref_camera_wb_title));

        iconListPreference.setDefault(defalutVal);
        iconListPreference.setEntryValues(entryValues);
        iconListPreference.setEntries(entryResources);

        // There are eight icons, in the same order as entryValues and entryResources, starting
        // with auto at index 0 to match the default.
        iconListPreference.setIconIds(new int[]{
                R.drawable.ic_camera_wb_auto,
                R.drawable.ic_camera_wb_cloudy_daylight,
                R.drawable.ic_camera_wb_daylight,
                R.drawable.ic_camera_wb_fluorescent,
                R.drawable.ic_camera_wb_incandescent,
                R.drawable.ic_camera_wb_shade,
                R.drawable.ic_camera_wb_twilight,
                R.drawable.ic_camera_wb_warm_fluorescent
        });

        // The key stored here is the one callers must pass to findPreference to get a copy of this
        // descriptor.
        PREFERENCE_MAP.put("key_camera_whitebalance", iconListPreference);
    }
}
