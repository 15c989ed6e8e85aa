/*
 * String keys shared by the video quality and flash mode preferences.
 */
package com.renbenix.camera360.video.settings;

public class VideoPrefKeys {

    private VideoPrefKeys() {
    }

    /**
     * 视频留存大小。
     */
    public static final String KEY_VIDEO_QUALITY = "pref_video_quality_key";

    public static final String KEY_VIDEO_FLASH_MODE = "pref_video_flashmode_key";
}
