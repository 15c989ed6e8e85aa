/*
 * Acts as one key-value entry point for camera and app settings. Most values live in the shared
 * PGCameraPreferences store, while a few values read across processes are kept in Android
 * SharedPreferences files opened directly. Most getters read one key with a fixed default, and
 * most setters write that key back without checks. Switches stored as strings ("on", "off",
 * "none") are decoded so that only "on" counts as true. Callers reach the model through the static
 * instance(), which setInstance can replace; a few setters post PGEventBus events after writing.
 * The picture-edit compatibility mode and its failure counter share one lazily opened
 * multi-process file.
 */
package com.renbenix.camera360.camera.businessPrefSetting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.event.OnMyCenterNewMsgEvent;
import com.renbenix.camera360.lib.camera.event.TurnOnOffTimerEvent;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.camera.lib.parameters.PreferenceGroup;
import com.renbenix.lib.eventbus.PGEventBus;

import us.renbenix.baby360.Baby360Application;

/**
 * Model: 负责处理与自拍相关的业务数据，自拍相关的操作、其他模块相关的操作不应出现在此，只应做为数据操作入口，不应做任何相关业务判断
 */
public class CameraBusinessSettingModel {


    /**
     * Used as the default string for the JPEG quality key, so an unset quality parses to 90 in
     * getPicQuality.
     */
    private static final String DEFAULT_JPEG_QUALITY = "90";


    /**
     * 自拍中维护的Preference
     */
    private PGCameraPreferences preferences = null;

    /**
     * 全局单例
     */
    private static CameraBusinessSettingModel CAMERA_SETTING_MODEL = new CameraBusinessSettingModel();





    /**
     * Model管理中心
     */
    public static CameraBusinessSettingModel instance() {
        // Returns whichever instance is held now: the one built eagerly at class load, or the last
        // one passed to setInstance.
        return CAMERA_SETTING_MODEL;
    }

    /**
     * Replaces the global instance for every later instance() call and returns it; passing null
     * makes instance() return null from then on.
     */
    public static CameraBusinessSettingModel setInstance (CameraBusinessSettingModel  camerabusSettingModel){
        CAMERA_SETTING_MODEL = camerabusSettingModel ;
        return CAMERA_SETTING_MODEL ;
    }

    /**
     * Stored values of the auto-save key; getPicAutoSaveState is true only for the auto value, so
     * the confirm value or any other string reads as false.
     */
    public static final String SAVE_MODE_AUTO = "auto";
    public static final String SAVE_MODE_CONFIRM = "confirmsave";

    /**
     * String encodings of boolean switches; getBooleanFromString treats only PREF_ON as true, so a
     * key defaulting to PREF_NONE reads false until "on" is written.
     */
    private final static String PREF_OFF = "off";
    private final static String PREF_ON = "on";
    private final static String PREF_NONE = "none";
    private CameraUnSupportPreviewAdapt mCameraPreviewAdapter;




    /**
     * Values are stored by name through String.valueOf, so the volume key preference holds "SHOT",
     * "ZOOM" or "NONE".
     */
    public enum SoundKeyMode{SHOT,ZOOM,NONE}

    public CameraBusinessSettingModel() {
        // Binds to the shared store once; every accessor that uses preferences goes through this
        // reference.
        preferences = PGCameraPreferences.get();
    }

    /**
     * Stays null until a compatibility-mode method opens it, and remains null if the application
     * context is unavailable then, in which case those methods fall back to their defaults.
     */
    private SharedPreferences multiPref = null;

    /**
     * 主预览逐帧的启用高低
     */
    public static final int HIGH_LEVEL_GPU = 1;
    /**
     * Values stored under the GPU level key; getGPUlevel falls back to MIDDLE_LEVEL_GPU when
     * nothing has been saved.
     */
    public static final int MIDDLE_LEVEL_GPU = 2;
    public static final int LOW_LEVEL_GPU = 3;

    /**
     * 个人中心的new标志位
     */
    public static final int MY_CENTER_NEW_MSG_FLAG = 1;
    /**
     * Each flag has its own bit, so addNewFlagInMyCenter can OR several into one stored int, e.g.
     * a new message (1) plus a new order (8) gives 9.
     */
    public static final int MY_CENTER_NEW_FEED_BACK_FLAG = 2;
    public static final int MY_CENTER_CLOUD_ALBUM_FLAG = 4;
    public static final int MY_CENTER_NEW_ORDER_FLAG = 8;

    /**
     * Backs up the picture size preference of the current camera.
     */
    public static void backupCameraSettings() {
        // Nothing is backed up while the application context is not available.
        Context context = Baby360Application.getAppContext();
        if (context != null) {
            // Proceeds only for a picture-size preference that exists and is enabled; otherwise
            // any earlier backup is left untouched.
            ListPreference pictureSizePref = PreferenceGroup.get().findPreference("key_camera_picture_size");
            if (pictureSizePref != null && pictureSizePref.isEnabled()) {
                // The file name carries the current camera id, so each camera keeps its own
                // backup; mode 0 is Context.MODE_PRIVATE.
                SharedPreferences pref = context.getSharedPreferences("camera_pref_backup_"
                        + CameraSettingModel.instance().getCameraId(), 0);
                SharedPreferences.Editor editor = pref.edit();
                StringBuilder entrySB = new StringBuilder();
                // Joins the display entries with ";" separators: entries "A" and "B" first give
                // "A;B;", and the trailing separator is removed below to leave "A;B". Each entry
                // is cast to String, so a non-string entry throws ClassCastException.
                for (Object entry : pictureSizePref.getEntries()) {
                    entrySB.append((String) entry);
                    entrySB.append(";");
                }
                entrySB.deleteCharAt(entrySB.lastIndexOf(";"));
                editor.putString("BACK_UP_PICTURE_SIZE_ENTRY", entrySB.toString());
                StringBuilder entryValueSB = new StringBuilder();
                // Entry values are joined the same way and in the order the preference returns
                // them, so both stored lists can be split on ";" alike.
                for (String entryValue : pictureSizePref.getEntryValues()) {
                    entryValueSB.append(entryValue);
                    entryValueSB.append(";");
                }
                entryValueSB.deleteCharAt(entryValueSB.lastIndexOf(";"));
                editor.putString("BACK_UP_PICTURE_SIZE_ENTRY_VALUE", entryValueSB.toString());
                editor.putString("BACK_UP_PICTURE_SIZE_VALUE", pictureSizePref.getValue());
                editor.putString("BACK_UP_PICTURE_SIZE_TITLE", pictureSizePref.getTitle());
                // The enclosing check already required the preference to be enabled, so this
                // stores true.
                editor.putBoolean("BACK_UP_PICTURE_SIZE_ENABLE", pictureSizePref.isEnabled());
                // apply() writes in the background, so the backup may not be on disk yet when this
                // method returns.
                editor.apply();
            }
        }
    }

    public long getLastSceneUpdateTime() {
        // Timestamp in milliseconds; returns 0 when none has been stored.
        return preferences.getLong("pref_last_scene_update_time_key", 0);
    }

    public void setLastSceneUpdateTime(long timeMills) {
        preferences.putLong("pref_last_scene_update_time_key", timeMills);
    }

    public long getLastEffectShopUpdateTime() {
        return preferences.getLong("key_last_effect_shop_update_time", 0);
    }

    public void setLastEffectShopUpdateTime(long timeMills) {
        preferences.putLong("key_last_effect_shop_update_time", timeMills);
    }

    public boolean getRenderEasyCameraEnable() {
        return preferences.getBoolean("pref_enable_easy_camera_render_key", false);
    }

    public void setRenderEasyCameraEnable(boolean b) {
        preferences.putBoolean("pref_enable_easy_camera_render_key", b);
    }

    public boolean isFirstShowPictureSize() {
        return preferences.getBoolean("key_first_show_picture_size_dialog", true);
    }

    public void setFirstShowPictureSize(boolean isFirst) {
        preferences.putBoolean("key_first_show_picture_size_dialog", isFirst);
    }

    public boolean getAnimationEnable() {
        return preferences.getBoolean("key_enable_animation", false);
    }

    public void setAnimationEnable(boolean animationEnable) {
        preferences.putBoolean("key_enable_animation", animationEnable);
    }

    public int getVersionCode() {
        // Returns -1 when no version code has been stored yet.
        return preferences.getInt("key_version_code", -1);
    }

    public void setVersionCode(int version) {
        preferences.putInt("key_version_code", version);
    }

    public boolean getSoundState() {
        return preferences.getBoolean("pref_camera_shotsound_key", false);
    }

    public void setSoundState(boolean soundState) {
        preferences.putBoolean("pref_camera_shotsound_key", soundState);
    }


    public void setTouchScreenTakePicState(boolean isTouchTaken){
        preferences.putBoolean("key_camera_touch_shot_enable", isTouchTaken);
    }


    public boolean getTouchScreenTakePic(){
        return preferences.getBoolean("key_camera_touch_shot_enable", false);
    }

    public boolean getFrontCameraMirrorState() {
        // Decoded with an "on" default, so mirroring reads true until some other string is stored.
        return getBooleanFromString(preferences.getString("pref_camera_frontmirror_key", PREF_ON));
    }


    public boolean getSharpness() {
        // The setter below stores the raw string it is given, so any value other than "on" written
        // through setSharpness reads back as false.
        return getBooleanFromString(preferences.getString("pref_camera_smartresolutionimprovement_key", PREF_NONE));
    }

    public void setSharpness(String value) {
        preferences.putString("pref_camera_smartresolutionimprovement_key", value);
    }

    public boolean getPicAutoSaveState() {
        // The default "auto" makes an unset key read true; a stored "confirmsave" reads false.
        return preferences.getString("pref_camera_pictureautosavemode_key", SAVE_MODE_AUTO).equals(SAVE_MODE_AUTO);
    }

    public boolean getCompositionLineState() {
        return getBooleanFromString(preferences.getString("pref_camera_compositionline_key", PREF_NONE));
    }

    public String getSoundKeyMode() {
        // Returns the stored enum name, not a SoundKeyMode; turning it back with
        // SoundKeyMode.valueOf throws for any name outside the enum.
        return preferences.getString("pref_camera_volumekeys_key", String.valueOf(SoundKeyMode.NONE));
    }
    public void setSoundKeyMode(Enum<SoundKeyMode> soundKeyMode) {
        // Stores the enum constant's name; a null argument is stored as the text "null".
        preferences.putString("pref_camera_volumekeys_key", String.valueOf(soundKeyMode));
    }
    public boolean getTimeWaterMarkState() {
        return getBooleanFromString(preferences.getString("pref_camera_timewatermake_key", PREF_NONE));
    }

    public boolean getGpsState() {
        // Location recording defaults to "on", so it reads true until another value is stored.
        return getBooleanFromString(preferences.getString("pref_camera_recordlocation_key", PREF_ON));
    }


    public boolean getSaveOrgPicState() {
        return getBooleanFromString(preferences.getString("pref_camera_saveorg_key", PREF_NONE));
    }

    public int getPicQuality() {
        // Integer.parseInt throws NumberFormatException if the stored string is not a plain
        // integer. Worked values: an unset key gives 90, a stored "80" gives 80, and a stored
        // "100" gives 95.
        int quality = Integer.parseInt(preferences.getString("pref_camera_jpegquality_key", DEFAULT_JPEG_QUALITY));
        // 100 is stored but 95 is used
        if (quality == 100) {
            quality = 95;
        }
        return quality;
    }

    public String getPictureSavePath (){
        // The default comes from GAdapter whenever the key is unset; nothing is written until
        // setPictureSavePath is called.
        return  preferences.getString("pref_camera_save_path_key", GAdapter.getSystemPhotoPath());
    }

    public void setPictureSavePath (String picSavePath){
        preferences.putString("pref_camera_save_path_key",picSavePath);
    }
    
    public boolean getTimerSwitchState() {
        return preferences.getBoolean("pref_camera_timer_key", false);
    }

    public void setTimerSwitchState(boolean isOn) {
        preferences.putBoolean("pref_camera_timer_key", isOn);
        // The event is posted after the value is stored, so a subscriber that reads
        // getTimerSwitchState sees the new state.
        PGEventBus.getInstance().post(new TurnOnOffTimerEvent(isOn));
    }

    public void setTimerValueLimit(int time) {
        preferences.putInt("pref_camera_timer_value", time);
    }

    public int getTimerShotLimit() {
        // Defaults to 3 when no limit has been stored.
        return (preferences.getInt("pref_camera_timer_value", 3));
    }

    public void setAntiShake(boolean turnOn) {
        preferences.putBoolean("pref_camera_debounce_key", turnOn);
    }

    public boolean isAntiShakeOn() {
        return preferences.getBoolean("pref_camera_debounce_key", false);
    }

    public String getCameraMode() {
        // Uses the same fixed mode identifier as its default that getPreCameraMode uses.
        return preferences.getString("pref_camera_mode_key", "c205e3582b514d6fb5c21a953e1e901e");
    }

    public void setCameraMode(String mode) {
        getCameraMode();
        // Only the current-mode key is written; the previous-mode key read by getPreCameraMode is
        // not changed here.
        preferences.putString("pref_camera_mode_key", mode);
    }

    public String getPreCameraMode() {
        return preferences.getString("pref_camera_pre_mode_key", "c205e3582b514d6fb5c21a953e1e901e");
    }

    public boolean isRenderEnable() {
        String value = preferences.getString("pref_is_enable_render_key", PREF_OFF);
        // Also true whenever the GAdapter device flag is set, whatever is stored;
        // isRenderRealEnable reads the stored value alone.
        return PREF_ON.equals(value) || GAdapter.IS_SAMSUNG_S5360;
    }

    public void setRenderEnable(boolean enable) {
        // Kept as "on" or "off" strings rather than a boolean, matching what both render getters
        // compare against.
        String value = enable ? PREF_ON : PREF_OFF;
        preferences.putString("pref_is_enable_render_key", value);
    }

    public boolean isRenderRealEnable() {
        String value = preferences.getString("pref_is_enable_render_key", PREF_OFF);
        return PREF_ON.equals(value);
    }



    public void setLevelForGPU(int level) {
        preferences.putInt("key_level_gpu", level);
    }


    public int getGPUlevel() {//低端机用逐帧还是拍照后进行渲染
        // Returns MIDDLE_LEVEL_GPU (2) when no level has been stored.
        return preferences.getInt("key_level_gpu", MIDDLE_LEVEL_GPU);
    }


    public void setRenderAbility(boolean ability) {
        preferences.putBoolean("pref_render_ability_key", ability);
    }


    public void setEffectToSelfShoot(String effect) {
        preferences.putString("key_camera_saved_effect_self_shoot_mode", effect);
    }

    public String getEffectOfSelfShoot() {
        // Each effect mode keeps its own key, and each has its own fixed default effect name.
        return preferences.getString("key_camera_saved_effect_self_shoot_mode", "C360_Skin_Other_Soft");
    }

    public void setEffectToFunny(String effect) {
        preferences.putString("key_camera_saved_effect_funny_mode", effect);
    }

    public String getEffectOfFunny() {
        return preferences.getString("key_camera_saved_effect_funny_mode", "C360_Funny_Other_TopMirror");
    }

    public void setEffectToColorShift(String effect) {
        preferences.putString("key_camera_saved_effect_color_shift_mode", effect);
    }

    public String getEffectOfColorShift() {
        return preferences.getString("key_camera_saved_effect_color_shift_mode", "C360_ShiftColor_Other_Red1");
    }

    public void setEffectForEffectMode(String effect) {
        preferences.putString("key_camera_saved_effect_effect_mode", effect);
    }

    public String getEffectForEffectMode(String defaultEffect) {
        // The caller supplies the default, and it is returned unchanged when no effect has been
        // saved for this mode.
        return preferences.getString("key_camera_saved_effect_effect_mode", defaultEffect);
    }

    public void setSubEffectForEffectMode(String parentEffect, String subEffect) {
        // The parent effect name is appended directly to the prefix, with no separator, so each
        // parent remembers its own last sub-effect. For example, parent "X" uses the key
        // "key_camera_saved_effect_last_parent_effectX".
        preferences.putString("key_camera_saved_effect_last_parent_effect" + parentEffect, subEffect);
    }

    public String getLastUsingSubEffect(String currentParentEffect, String defaultEffect) {
        // Reads the same per-parent key that setSubEffectForEffectMode writes, falling back to the
        // caller's default for a parent never saved.
        return preferences.getString("key_camera_saved_effect_last_parent_effect" + currentParentEffect, defaultEffect);
    }

    public void setNeedShowTouchShotTips(boolean isShow) {
        preferences.putBoolean("key_camera_need_show_touch_shot_tip", isShow);
    }

    public boolean getFirstClickCloudBackup() {
        return preferences.getBoolean("pref_first_click_cld_bkp_key", true);
    }
    public boolean getIsNeedShowTouchShotTips() {
        return preferences.getBoolean("key_camera_need_show_touch_shot_tip", true);
    }

    public boolean getFirstClickDiscus() {
        return preferences.getBoolean("pref_first_click_discuz_key", true);
    }


    public void setFirstClickDiscus(boolean isFirstClick) {
        preferences.putBoolean("pref_first_click_discuz_key", isFirstClick);
    }

    public void setFrontPreviewAdjust(boolean isAdjust) {
        preferences.putBoolean("pref_key_front_preview_adjust", isAdjust);
    }

    public int getFrontPreviewAdjustDegree() {
        return preferences.getInt("pref_key_front_preview_adjust_degree", 90);
    }

    public void setFrontPreviewAdjustDegree(int degree) {
        preferences.putInt("pref_key_front_preview_adjust_degree", degree);
    }

    public void setBackPreviewAdjust(boolean isAdjust) {
        preferences.putBoolean("pref_key_back_preview_adjust", isAdjust);
    }

    public int getBackPreviewAdjustDegree() {
        return preferences.getInt("pref_key_back_preview_adjust_degree", 90);
    }

    public void setBackPreviewAdjustDegree(int degree) {
        preferences.putInt("pref_key_back_preview_adjust_degree", degree);
    }

    public int getRenderBackPreviewAdjustDegree() {
        return preferences.getInt("pref_key_render_back_preview_adjust_degree", 7);
    }

    public void setRenderBackPreviewAdjustDegree(int degree) {
        preferences.putInt("pref_key_render_back_preview_adjust_degree", degree);
    }

    public int getRenderFrontPreviewAdjustDegree() {
        return preferences.getInt("pref_key_render_front_preview_adjust_degree", 6);
    }

    public void setRenderFrontPreviewAdjustDegree(int degree) {
        preferences.putInt("pref_key_render_front_preview_adjust_degree", degree);
    }

    private String getStringFromBoolean(boolean bOK) {
        return bOK ? PREF_ON : PREF_OFF;
    }

    private boolean getBooleanFromString(String value) {
        // Only the exact string "on" yields true; "off", "none", null or any other value yields
        // false. equals is called on the constant, so a null argument does not throw.
        return PREF_ON.equals(value) ? true : false;
    }


    public void commitAllChange() {
        // Delegates to the shared store's commit; the setters in this class only call its put
        // methods.
        preferences.commit();
    }

    public boolean getTiltShitTipsOn() {
        return preferences.getBoolean("pref_camera_tiltshift_on", true);
    }

    public void setTiltShitTipsOn(boolean on) {
        preferences.putBoolean("pref_camera_tiltshift_on", on);
    }

    public boolean getBackSavePicture() {
        // Reads true until some value other than "on" is stored.
        String value = preferences.getString("pref_camera_back_save_key", PREF_ON);
        return PREF_ON.equals(value) ? true : false;
    }


    public boolean getBtnVibrationFeedBackState() {
        return getBooleanFromString(preferences.getString("pref_camera_vibrationfeedback_key", PREF_NONE));
    }

    public float getMinSensorValue() {
        // Returns 0.2 when no minimum has been stored.
        return preferences.getFloat("pref_key_min_sensor_value", 0.2F);
    }

    public void setMinSensorValue(float value) {
        preferences.putFloat("pref_key_min_sensor_value", value);
    }

    public String getPreferredLanguage() {
        return preferences.getString("key_preferred_language", "");
    }

    public void setPreferredLanguage(String current) {
        preferences.putString("key_preferred_language", current);
    }

    public void setPreferredEffect(String effectTypeKey, String effectKey) {
        // Each effect type keeps its own key, formed by appending effectTypeKey to the prefix;
        // getPreferredEffect returns "" for a type never set.
        preferences.putString("key_preferred_effect_" + effectTypeKey, effectKey);
    }

    public String getPreferredEffect(String effectTypeKey) {
        return preferences.getString("key_preferred_effect_" + effectTypeKey, "");
    }

    public boolean getClickTimerTipsVisibility() {
        return preferences.getBoolean("pref_first_click_timer_key", true);
    }

    public void setClickTimerTipsVisibility(boolean visible) {
        preferences.putBoolean("pref_first_click_timer_key", visible);
    }

    public boolean getAddMoreEffectTipsVisibility() {
        return preferences.getBoolean("key_add_more_effect_tips", true);
    }

    public void setAddMoreEffectTipsVisibility(boolean visible) {
        preferences.putBoolean("key_add_more_effect_tips", visible);
    }

    public String getCachedGeoLocation() {
        return preferences.getString("key_cached_geo_location", "");
    }

    public void setCachedGeoLocation(String location) {
        preferences.putString("key_cached_geo_location", location);
    }

    public boolean isNeedShowUninstallHintToastCamera() {
        return preferences.getBoolean("key_need_show_uninstall_hint_toast_camera", true);
    }

    public void setNeedShowUninstallHintToastCamera(boolean needShow) {
        preferences.putBoolean("key_need_show_uninstall_hint_toast_camera", needShow);
    }

    public boolean isNeedShowUninstallHintToastEffect() {
        return preferences.getBoolean("key_need_show_uninstall_hint_toast_effect", true);
    }

    public void setNeedShowUninstallHintToastEffect(boolean needShow) {
        preferences.putBoolean("key_need_show_uninstall_hint_toast_effect", needShow);
    }

    public boolean isNewFlagInShop() {
        return preferences.getBoolean("key_new_flag_of_shop", false);
    }

    public void setNewFlagInShop(boolean hasNew) {
        preferences.putBoolean("key_new_flag_of_shop", hasNew);
    }

    @TargetApi(11)
    public void addNewFlagInMyCenter(int value) {
        // Reads the current bits and ORs the new ones in, so existing flags are kept: stored 2
        // plus value 4 stores 6, and adding a flag that is already set leaves the value unchanged.
        int oldValue = getNewFlagInMyCenter();
        Context context = Baby360Application.getAppContext();
        if (context != null) {
            // The "process" file is opened in multi-process mode, and the clear and get flag
            // methods and both unread feedback count methods open the same file.
            SharedPreferences pref = context.getSharedPreferences("process", Context.MODE_MULTI_PROCESS);
            if (pref != null) {
                int flag = oldValue | value;
                pref.edit().putInt("key_new_flag_of_personal_center", flag).apply();
                // Posted after each write, including when the stored value did not change.
                PGEventBus.getInstance().post(new OnMyCenterNewMsgEvent());
            }
        }
    }

    @TargetApi(11)
    public void clearNewFlagInMyCenter() {
        Context context = Baby360Application.getAppContext();
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("process", Context.MODE_MULTI_PROCESS);
            if (pref != null) {
                // Clears every bit at once and, unlike addNewFlagInMyCenter, posts no event.
                pref.edit().putInt("key_new_flag_of_personal_center", 0).apply();
            }
        }
    }

    @TargetApi(11)
    public int getNewFlagInMyCenter() {
        // Stays 0 when the context or the preference file is unavailable, so no flags are reported
        // then.
        int flag = 0;
        Context context = Baby360Application.getAppContext();
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("process", Context.MODE_MULTI_PROCESS);
            if (pref != null) {
                flag = pref.getInt("key_new_flag_of_personal_center", 0);
            }
        }
        return flag;
    }

    /**
     * 用户是否使用过美颜
     */
    public boolean hasUseAdvanceParameter() {
        return preferences.getBoolean("key_has_use_advance_parameter", false);
    }

    public void setHasUseAdvanceParameter(boolean flag) {
        preferences.putBoolean("key_has_use_advance_parameter", flag);
    }

    public void setNeedForceRefresh(boolean forceRefresh) {
        preferences.putBoolean("key_need_force_refresh", forceRefresh);
    }

    public boolean needForceRefresh() {
        return preferences.getBoolean("key_need_force_refresh", false);
    }

    /**
     * 图片编辑兼容模式
     *
     * @return 0 非兼容模式
     * 1 兼容模式
     * 2 对当前进行兼容模式
     */
    @TargetApi(11)
    public int getPicEditCompatibilityMode() {
        try {
            if (multiPref == null) {
                Context context = Baby360Application.getAppContext();
                if (context != null)
                    multiPref = context.getSharedPreferences("multi_pref", Context.MODE_MULTI_PROCESS);
            }
            if (multiPref != null) {
                // Only modes 1 and 2 are returned from the multi-process file; a stored 0 or an
                // out-of-range value falls through to the legacy check.
                int mode = multiPref.getInt("key_pic_edit_compatibility_mode", 0);
                if (mode == 1 || mode == 2) {
                    return mode;
                }
            }
            if (preferences != null) {
                // The legacy value is a boolean under the same key name in the main store.
                // setPicEditCompatibilityMode(1) writes 1 to the multi-process file and resets the
                // failure counter to -1, so later calls return 1 from the branch above.
                boolean oldMode = preferences.getBoolean("key_pic_edit_compatibility_mode", false);
                if (oldMode) {  // Migrate the old boolean mode if it is true.
                    setPicEditCompatibilityMode(1);
                    return 1;
                }
            }
        } catch (Exception e) {

        }
        // Also the result when anything above throws, since the exception is swallowed, e.g. when
        // getInt meets a key that holds a non-int.
        return 0;
    }

    @TargetApi(11)
    public void setPicEditCompatibilityMode(int compatibilityMode) {
        if (multiPref == null) {
            Context context = Baby360Application.getAppContext();
            if (context != null) {
                multiPref = context.getSharedPreferences("multi_pref", Context.MODE_MULTI_PROCESS);
            }
        }
        // Modes outside 0 to 2 are not written. A valid mode also stores -1 as the failure count,
        // which makes setPicEditCompatibilityModeFailedCount return 0 without counting.
        if (multiPref != null && compatibilityMode >= 0 && compatibilityMode <= 2) {
            SharedPreferences.Editor editor = multiPref.edit();
            editor.putInt("key_pic_edit_compatibility_mode", compatibilityMode);
            editor.putInt("effect_failed_count", -1);
            editor.apply();
        }
        // The legacy boolean is cleared only for mode 0; modes 1 and 2 leave it as is, and
        // getPicEditCompatibilityMode checks the multi-process value first.
        if (preferences == null || compatibilityMode != 0) {
            return;
        }
        preferences.putBoolean("key_pic_edit_compatibility_mode", false);
    }

    /**
     * GL特效从成功到失败有一个记录的结点问题，因为无法记录绝对没有发生过硬解失败的情况
     */
    @TargetApi(11)
    public int setPicEditCompatibilityModeFailedCount(boolean success) {
        try {
            // multiPref is opened lazily here, in getPicEditCompatibilityMode or in
            // setPicEditCompatibilityMode, whichever runs first.
            if (multiPref == null) {
                Context context = Baby360Application.getAppContext();
                if (context != null) {
                    multiPref = context.getSharedPreferences("multi_pref", Context.MODE_MULTI_PROCESS);
                }
            }
            if (multiPref != null) {
                // -1 marks a stopped counter. It is set by reaching the failure limit below or by
                // any valid setPicEditCompatibilityMode call, and it makes this method return 0
                // without writing.
                int count = multiPref.getInt("effect_failed_count", 0);
                if (count == -1) {
                    return 0;
                }
                if (success) {
                    // A success lowers the count by one but never below 0: 2 becomes 1, and 0
                    // stays 0 with nothing written.
                    if (count > 0) {
                        count--;
                        multiPref.edit().putInt("effect_failed_count", count).apply();
                    }
                    return count;
                } else {
                    // 累计失败6次则关闭硬解
                    count++;
                    // Worked case: with a stored count of 5, a failure makes it 6. The second put
                    // replaces it with -1 in the same editor, so -1 is stored while 6 is returned.
                    SharedPreferences.Editor editor = multiPref.edit();
                    editor.putInt("effect_failed_count", count);
                    if (count >= 6) {
                        editor.putInt("effect_failed_count", -1);
                    }
                    editor.apply();
                    return count;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a stored non-int value, yields 0.
            return 0;
        }
        // Reached when the multi-process file could not be opened, e.g. with no application
        // context.
        return 0;
    }

    @TargetApi(11)
    public int getUnreadFeedbackCount() {
        int count = 0;
        Context context = Baby360Application.getAppContext();
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("process", Context.MODE_MULTI_PROCESS);
            if (pref != null) {
                count = pref.getInt("key_unread_feedback_count", 0);
                // The returned value is capped for display only: a stored 150 is returned as 99
                // and stays 150 in the file.
                if (count > 99) {
                    count = 99;
                }
            }
        }
        return count;
    }

    @TargetApi(11)
    public void setUnreadFeedbackCount(int count) {
        Context context = Baby360Application.getAppContext();
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("process", Context.MODE_MULTI_PROCESS);
            if (pref != null) {
                // Stores the count as given; the cap of 99 is applied only when reading.
                pref.edit().putInt("key_unread_feedback_count", count).apply();
            }
        }
    }

    public boolean getIsEnableQRTips() {
        return preferences.getBoolean("key_enable_qr_tips", true);
    }

    public void setIsEnableQRTips(boolean isEnable) {
        preferences.putBoolean("key_enable_qr_tips", isEnable);
    }

    /**
     * 更多二级相机壳中的new标志
     *
     * @return true: 显示new标志
     * false:不显示new标志
     */
    public boolean isShowMoreCameraNewPoint() {
        return preferences.getBoolean("more_camera_new_point", false);
    }

    public void hideShowMoreCameraNewPoint() {
        preferences.putBoolean("more_camera_new_point", false);
    }

    public void hideNewCameraFlag() {
        preferences.putBoolean("camera_mode_new_camera_flag", false);
    }

    public boolean getIsIgnoreXiaomiFlashBlackProblem() {
        return preferences.getBoolean("ignore_xiaomi_flash_black", false);
    }

    public void setIsIgnoreXiaomiFlashBlackProblem(boolean isIgnore) {
        preferences.putBoolean("ignore_xiaomi_flash_black", isIgnore);
    }

    public boolean IsShowTipsForSamsungS5360() {
        return preferences.getBoolean("tips_for_samsung_s5360", true);
    }

    public void setIsShowTipsForSamsungS5360(boolean isShow) {
        preferences.putBoolean("tips_for_samsung_s5360", isShow);
    }

    public int getCheckUpdateNewVersionCode() {
        return preferences.getInt("key_check_update_new", -1);
    }

    public void setCheckUpdateNewVersionCode(int newVersionCode) {
        preferences.putInt("key_check_update_new", newVersionCode);
    }

    /**
     * 是否展示过自拍权限提示框
     */
    public boolean haveShowAdapterCameraPermissionDialog() {
        // Reads and marks in one call: the first call returns false and stores true, and every
        // later call returns true. A caller can therefore show the dialog exactly when this
        // returns false.
        boolean ret = preferences.getBoolean("key_show_camera_permission_dialog", false);
        if (!ret) {
            preferences.putBoolean("key_show_camera_permission_dialog", true);
        }
        return ret;
    }

    public boolean haveShowKitkatExtSdcardDialog() {
        // Same read-and-mark pattern as haveShowAdapterCameraPermissionDialog, on its own key.
        boolean ret = preferences.getBoolean("key_show_kitkat_extcard_dialog", false);
        if (!ret) {
            preferences.putBoolean("key_show_kitkat_extcard_dialog", true);
        }
        return ret;
    }
    
    public CameraUnSupportPreviewAdapt getCameraAdapt() {
		return mCameraPreviewAdapter;
	}
    

    /**
     * Non-static inner class, so each instance belongs to an enclosing CameraBusinessSettingModel.
     * It holds a model string, a min/max range and a stop flag, and getModel and setUnSupStop are
     * package-private.
     */
    public class CameraUnSupportPreviewAdapt{
        private String model;//厂商
        /**
         * The range starts at 9 to Integer.MAX_VALUE until the setters change it; the setters do
         * not check that min stays below max.
         */
        private int min=9;// 最小值
        private int max=Integer.MAX_VALUE;//最大值
        private boolean unSupStop;// 是不是不适配使用

        String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public boolean isUnSupStop() {
            return unSupStop;
        }

        void setUnSupStop(boolean unSupStop) {
            this.unSupStop = unSupStop;
        }

        @Override
        public String toString() {
            return "Model = " + model + "min = " + min +"max = " + max +"unSupStop = " + unSupStop ;
        }
    }



    public boolean getIdPassportOpenState() {
        return preferences.getBoolean("key_id_passport", true);
    }


    public void setIdPassportOpen(boolean isOn) {
        preferences.putBoolean("key_id_passport", isOn);
    }

    public boolean isClothesToastShown() {
        return preferences.getBoolean("key_clothes_toast_shown", false);
    }

    public void setClothesToastShown(boolean shown) {
        preferences.putBoolean("key_clothes_toast_shown", shown);
    }

    public boolean isFirstStartPreviewIDCamera() {
        return preferences.getBoolean("first_start_preview_idcamera", true);
    }

    public void setFirstStartIDCameraPreview(boolean shown) {
        preferences.putBoolean("first_start_preview_idcamera", shown);
    }

    public long getFirstShowAdsTime() {
        return preferences.getLong("first_show_ads_time", 0);
    }

    public void setFirstShowAdsTime(long time) {
        preferences.putLong("first_show_ads_time", time);
    }

    public String getHideAlbumList() {
        // Returns null, not an empty string, when no list has been stored.
        return preferences.getString("hide_album_list", null);
    }

    public void setHideAlbumList(String list) {
        preferences.putString("hide_album_list", list);
    }

    public boolean getFirstHideAlbumList() {
        return preferences.getBoolean("first_hide_album_list", true);
    }

    public void setFirstHideAlbumList(boolean isFirst) {
        preferences.putBoolean("first_hide_album_list", isFirst);
    }

    public boolean getIsChangedPicDesciribe() {
        return preferences.getBoolean("is_changed_pic_describe", false);
    }

    public void setIsChangedPicDesciribe(boolean isChanged) {
        preferences.putBoolean("is_changed_pic_describe", isChanged);
    }

    public long getFirstUploadPicInfoTime() {
        return preferences.getLong("first_upload_pic_info_time", 0);
    }

    public void setFirstUploadPicInfoTime(long time) {
        preferences.putLong("first_upload_pic_info_time", time);
    }

    public String getUpdatePicGroupDataTime() {
        // The time is kept as a string, with "0" as the default.
        return preferences.getString("update_pic_group_data_time", "0");
    }

    public void setUpdatePicGroupDataTime(String time) {
        preferences.putString("update_pic_group_data_time", time);
    }





    public enum HomeKeyMode {ON,OFF}

    public boolean getShouldShowHome() {

        // Stored as the enum name "ON" or "OFF". An unset key reads as ON, so the home view shows
        // by default, and any stored string other than "ON" reads false.
        return  preferences.getString("key_should_show_home", String.valueOf(HomeKeyMode.ON)).equals(String.valueOf(HomeKeyMode.ON));
    }

    public void setShouldShowHome(boolean v) {

        // Writes the enum name so that getShouldShowHome's string comparison matches.
        preferences.putString("key_should_show_home", v?String.valueOf(HomeKeyMode.ON):String.valueOf(HomeKeyMode.OFF));

    }

    public int getHomeBackGround() {
        // Returns 0 when no background id has been stored.
        return preferences.getInt("key_home_background",0);
    }
    public void setHomeBackGroundId(int drawableid) {
        preferences.putInt("key_home_background", drawableid);
    }

    public int getHomeThemeTitle() {
        return preferences.getInt("key_home_theme_title",0);
    }

    public void setHomeThemeTitle(int arrayIndex) {
        preferences.putInt("key_home_theme_title", arrayIndex);
    }
    public  boolean getOptionCameraShowRenderTips(){
        return preferences.getBoolean("key_option_camera_show_tips", true);
    }
    public void setOptionCameraShowRenderTips(boolean state){
        preferences.putBoolean("key_option_camera_show_tips",state);
    }


    /**
     * 是否是应用第一次boot
     */
    public void setBaby360AppFirstStall(boolean state){
        preferences.putBoolean("key_baby360_app_first_stall",state);
    }

    public  boolean getBaby360AppFirstStall(){
        // Reads true until setBaby360AppFirstStall stores false.
        return preferences.getBoolean("key_baby360_app_first_stall",true);
    }


    public String getString(String key,String defValue){
        // Generic access to any key in the shared store, including keys used by the named
        // accessors above, with the caller's default for an unset key.
        return preferences.getString(key,defValue);
    }

    public void putString(String key,String value){
        // Writes any key directly, so it can overwrite a value that a named accessor here also
        // reads.
        preferences.putString(key,value);
    }
}
