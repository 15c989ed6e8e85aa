package com.renbenix.album.utils;

import android.content.Context;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.lib.network.NetworkUtils;

/**
 * Request parameters shared by the cloud album's web calls.
 */
public class AlbumConstants {

    private static final String PARAM_LAST_TIME = "lastTime";
    private static final String PARAM_SIG = "sig";

    /**
     * The app's common fields (user id and token, platform, app name and version, device, locale).
     * A new map every time: callers add their own fields and then sign it.
     */
    public static Map<String, String> buildCommonRequestParam(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(context, params);
        return params;
    }

    /**
     * The common fields plus the time of the last group sync (stored by GroupDataDownloader, "0"
     * before the first), signed: the group request sends the map as it is.
     */
    public static Map<String, String> buildGroupDataCommonRequestParam(Context context) {
        Map<String, String> params = buildCommonRequestParam(context);
        params.put(PARAM_LAST_TIME, CameraBusinessSettingModel.instance().getUpdatePicGroupDataTime());
        params.put(PARAM_SIG, NetworkUtils.getSigByParamMap(params));
        return params;
    }
}
