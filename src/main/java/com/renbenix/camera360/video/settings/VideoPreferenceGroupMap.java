/*
 * Static registry of template preferences for video quality and flash mode, built once from app
 * resources when the class loads. findPreference hands out clones, so callers such as
 * VideoPreferenceGroup can filter entries without changing the templates. An unknown key or a
 * failed clone yields null. The templates read resources through Baby360Application's context, so
 * that context must exist before this class is first used.
 */
package com.renbenix.camera360.video.settings;

import android.content.res.Resources;

import com.renbenix.camera360.lib.camera.lib.parameters.IconListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.lib.log.GLogger;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

public class VideoPreferenceGroupMap {
    private static final String TAG = VideoPreferenceGroupMap.class.getSimpleName();
    /**
     * Holds the templates only; callers get clones through findPreference.
     */
    private static final Map<String, ListPreference> PREFERENCE_MAP = new HashMap<String, ListPreference>();

    static {
        initVideoQuality();
        initFlash();
    }

    public static ListPreference findPreference(String key) {
        ListPreference preference = PREFERENCE_MAP.get(key);
        ListPreference cloned;
        if (preference == null) {
            cloned = null;
        } else {
            try {
                // A failed clone is logged and treated like a missing key.
                cloned = (ListPreference) preference.clone();
            } catch (CloneNotSupportedException e) {
                GLogger.e(TAG,e);
                cloned= null;
            }
        }
        return cloned;
    }

    private static void initVideoQuality() {
        Resources res = Baby360Application.getAppContext().getResources();
        ListPreference vedioQuality  = new ListPreference(VideoPrefKeys.KEY_VIDEO_QUALITY, res.getString(R.string.pref_video_quality_title));
        // The default is an id string in the same form as the entry values; VideoPreferenceGroup
        // resets an unsupported value to the first remaining entry.
        String def = "6";
        String[] entryValues = res.getStringArray(R.array.pref_video_quality_entryvalues);
        String[] entryIds = res.getStringArray(R.array.pref_video_quality_entries);
        vedioQuality.setDefault(def);
        vedioQuality.setEntryValues(entryValues);
        vedioQuality.setEntries(entryIds);

        PREFERENCE_MAP.put(VideoPrefKeys.KEY_VIDEO_QUALITY, vedioQuality);
    }

    private static void initFlash() {
        Resources res = Baby360Application.getAppContext().getResources();
        IconListPreference flash = new IconListPreference(VideoPrefKeys.KEY_VIDEO_FLASH_MODE,Baby360Application.getAppContext().getString(R.string.pref_camera_flashmode_title));
        String def = "off";
        String[] entryValues = res.getStringArray(R.array.pref_camera_flashmode_entryvalues);
        // Resource names stand in for entry labels, in the order auto, on, off, torch. This order
        // must match the entry values array and the icon ids below.
        String[] entryIds = {
                res.getResourceName(R.string.pref_camera_flashmode_entry_auto),
                res.getResourceName(R.string.pref_camera_flashmode_entry_on),
                res.getResourceName(R.string.pref_camera_flashmode_entry_off),
                res.getResourceName(R.string.pref_camera_flashmode_entry_torch)
        };
        flash.setDefault(def);
        flash.setEntryValues(entryValues);
        flash.setEntries(entryIds);
        // Icon ids line up with the entries by index.
        flash.setIconIds(new int[]{R.drawable.ic_camera_top_bar_flash_auto_normal,R.drawable.ic_camera_top_bar_flash_on_normal,R.drawable.ic_camera_top_bar_flash_off_normal,R.drawable.ic_camera_top_bar_flash_torch_normal});

        PREFERENCE_MAP.put(VideoPrefKeys.KEY_VIDEO_FLASH_MODE, flash);
    }
}
