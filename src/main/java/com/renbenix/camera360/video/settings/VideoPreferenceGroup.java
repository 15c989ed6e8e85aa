/*
 * Singleton holding only the video preferences the current camera supports. init takes fresh
 * copies of the templates from VideoPreferenceGroupMap and trims their entries to what the camera
 * reports. A copy is stored in preferenceMap only while at least one entry survives.
 * findPreference answers from that map, so it returns null before init or for an option that was
 * dropped. VideoBussinessSettingModel.isZoomSupported reads the quality entry from here.
 */
package com.renbenix.camera360.video.settings;

import android.annotation.TargetApi;
import android.media.CamcorderProfile;
import android.os.Build;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraParameters;
import com.renbenix.camera360.lib.camera.lib.parameters.IconListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.lib.ApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPreferenceGroup {
    private static final int NOT_FOUND = -1;

    private final static VideoPreferenceGroup sInstance = new VideoPreferenceGroup();
    /**
     * Key to filtered preference, rebuilt by init for each camera.
     */
    private Map<String,ListPreference> preferenceMap = new HashMap<String,ListPreference>();

    private VideoPreferenceGroup() {
    }

    public static VideoPreferenceGroup get() {
        return sInstance;
    }

    /**
     * The quality entry is replaced or removed on every call. The flash entry is removed first,
     * and added again only when the new camera offers torch.
     */
    protected void init(final CameraParameters parameters,int cameraId) {
        List<String> videoQualities;
        // findPreference returns a clone, so filtering below never changes the shared template.
        ListPreference videoQuality = VideoPreferenceGroupMap.findPreference(VideoPrefKeys.KEY_VIDEO_QUALITY);
        if(videoQuality!=null){
            videoQualities = getSupportedVideoQuality(cameraId);
            if(supportedOptions(videoQuality,videoQualities)){
                preferenceMap.put(videoQuality.getKey(), videoQuality);
            }else{
                preferenceMap.remove(videoQuality.getKey());
            }
        }

        IconListPreference iconFlashModePref = (IconListPreference)VideoPreferenceGroupMap.findPreference(VideoPrefKeys.KEY_VIDEO_FLASH_MODE);
        if(iconFlashModePref!=null){
            List<String> supportedFlash = parameters.getSupportedFlashModes();

            // auto and on are dropped, so the flash preference can keep only off, torch or other
            // matching modes the camera reports.
            if(supportedFlash!=null){
                supportedFlash.remove("auto");
                supportedFlash.remove("on");
            }

            preferenceMap.remove(iconFlashModePref.getKey());
            // Without torch the flash preference stays removed, even if off is supported.
            if(supportedFlash!=null && supportedFlash.contains("torch"))
                if(supportedOptions(iconFlashModePref,supportedFlash)){
                    preferenceMap.put(iconFlashModePref.getKey(), iconFlashModePref);
                }
        }
    }

    public ListPreference findPreference(String key){
        return preferenceMap.get(key);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ArrayList<String> getSupportedVideoQuality(int cameraId) {
        ArrayList<String> quality= new ArrayList<String>();
        // Before Honeycomb nothing is probed, so the list reaches the HIGH/LOW fallback below.
        if (ApiHelper.AFTER_HONEYCOMB) {
            // Check for supported quality
            if (!GAdapter.upSupport_1080_video()) {
                if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P)) {
                    quality.add(Integer.toString(CamcorderProfile.QUALITY_1080P));
                }
            }

            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
                quality.add(Integer.toString(CamcorderProfile.QUALITY_720P));
            }
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
                quality.add(Integer.toString(CamcorderProfile.QUALITY_480P));
            }
        }
        // A lone quality is discarded. For example, with only 720P detected the list becomes
        // ["5"], is emptied here, and then becomes HIGH and LOW.
        if (quality.size() == 1) {
            quality.remove(0);
        }

        VideoAdapt videoAdapt = VideoBussinessSettingModel.instance().getVideoAdapt();
        if (videoAdapt != null) {
            int[] unSupArray = videoAdapt.getUnSupQuality();
            // The adapter filter runs before the fallback, so removing every detected quality also
            // leads to HIGH/LOW.
            if (unSupArray != null && unSupArray.length > 0 && quality.size() > 0) {
                for (Integer item : unSupArray) {
                    quality.remove(String.valueOf(item));
                }
            }
        }

        if (GAdapter.IS_SAMSUNG_I9100) {
            quality.remove(String.valueOf(6));
            quality.remove(String.valueOf(5));
        }

        if (quality.size() == 0) {
            quality.add(Integer.toString(CamcorderProfile.QUALITY_HIGH));
            quality.add(Integer.toString(CamcorderProfile.QUALITY_LOW));
        }

        // The filter runs again after the fallback, so the adapter can strip HIGH or LOW too. An
        // empty result makes supportedOptions return false, and init then drops the quality
        // preference.
        if (videoAdapt != null) {
            int[] unSupportVideoQulity = videoAdapt.getUnSupQuality();
            if (unSupportVideoQulity != null && unSupportVideoQulity.length > 0 && quality.size() > 0) {
                for (Integer item : unSupportVideoQulity) {
                    quality.remove(String.valueOf(item));
                }
            }
        }
        return quality;
    }

    /**
     * Trims the preference to the supported values. If any entry remains, it resets an invalid
     * current value to the first entry and returns true. A null or empty list returns false and
     * leaves the preference untouched.
     */
    private boolean supportedOptions(ListPreference pref, List<String> supported ) {
        boolean hasLeft=false;
        if(supported!=null && supported.size()>0) {
            pref.filterUnsupported(supported);
            if (pref.getEntries().length > 0) {
                resetIfInvalid(pref);
                hasLeft=true;
            }
        }
        return hasLeft;
    }

    private static void resetIfInvalid(ListPreference pref) {
        // Set the value to the first entry if it is invalid.
        String value = pref.getValue();
        // findIndexOfValue returns -1 when the stored value is not among the remaining entries.
        if (pref.findIndexOfValue(value) == NOT_FOUND) {
            pref.setValueIndex(0);
        }
    }

}
