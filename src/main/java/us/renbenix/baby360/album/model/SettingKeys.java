package us.renbenix.baby360.album.model;

/**
 * 配置 Key
 */
public class SettingKeys {

    /**
     * 网络同步照片的 Key
     */
    public static final String KEY_SYNC_PHOTO_BY_WIFI = "key_sync_photo_by_wifi";

    /**
     * 网络同步照片的 Default Value
     */
    public static final boolean VALUE_SYNC_PHOTO_BY_WIFI_DEFAULT = true;
}
