/*
 * Holds the server base addresses and the Volley retry settings, and fills a request parameter map
 * with fields common to every call. prepareCommonParams reads the login state, build info, device
 * identifier, locale, cached location, carrier codes and push client id. It adds each one only
 * when it is present, so the caller's map grows by a varying set of keys. Most values pass through
 * HttpUtils.encodeUrlInputParams, while longitude, latitude, mcc, mnc and cid go in as read. Keys
 * already in the map are overwritten.
 */
package us.renbenix.baby360;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.lib.util.SystemUtils;

import java.util.Locale;
import java.util.Map;

import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.push.utils.PushPreference;
import us.renbenix.cloudshare.support.ToolUtil;
import us.renbenix.lib.network.HttpUtils;

public class RemoteConstants {
    public static final String HOST_COMMON_PROBLEM = "http://appres.example";

    public static String HOST_CLOUD = "https://cloud.example";
    public static String HOST_FEEDBACK = "http://feedback.example/feedback";


    /**
     * Builds a new policy on each call: a 15000 ms timeout, zero retries and a zero backoff
     * multiplier, so a request fails after its first timeout. The constants below are compile-time
     * constants, so declaring them after the method changes nothing.
     */
    public static RetryPolicy getRetryPolity() {
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public static final int DEFAULT_TIMEOUT_MS = 15000;

    public static final int DEFAULT_MAX_RETRIES = 0;

    public static final int DEFAULT_BACKOFF_MULT = 0;

    public static void prepareCommonParams(Context context, Map<String, String> params) {
        // uid
        User user = User.create(context);
        User.Info userInfo = user.getInfo();
        // The four user keys are added only when both id and token are non-empty; a signed-out
        // user sends none of them, and each value goes in under two key names.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)
                && !TextUtils.isEmpty(userInfo.token)) {
            params.put("uid", HttpUtils.encodeUrlInputParams(userInfo.userId));
            params.put("userId", HttpUtils.encodeUrlInputParams(userInfo.userId));
            params.put("userToken", HttpUtils.encodeUrlInputParams(userInfo.token));
            params.put("token", HttpUtils.encodeUrlInputParams(userInfo.token));
        }
        // platform
        params.put("platform", HttpUtils.encodeUrlInputParams("android"));
        // channel
        params.put("channel", HttpUtils.encodeUrlInputParams(Baby360Application.getAppContext().getString(R.string.channel)));
        // appName
        params.put("appName", HttpUtils.encodeUrlInputParams("babylife"));
        params.put("appkey", HttpUtils.encodeUrlInputParams("YOUR_APP_KEY"));
        params.put("appId", HttpUtils.encodeUrlInputParams("YOUR_APP_KEY"));

        String appversion = SystemUtils.getVersionName();
        // appVersion
        if (!TextUtils.isEmpty(appversion)) {
            params.put("appVersion", HttpUtils.encodeUrlInputParams(appversion));
        }

        // imei
        String imei = ToolUtil.getIMEI(context);
        if (!TextUtils.isEmpty(imei)) {
            params.put("deviceId", HttpUtils.encodeUrlInputParams(imei));
            params.put("imei", HttpUtils.encodeUrlInputParams(imei));
        }
        if (!TextUtils.isEmpty(imei)) {
            params.put("deviceId", HttpUtils.encodeUrlInputParams(imei));
        }
        // The model name is tied to the IMEI check, so a device with no IMEI sends neither
        // identifier keys nor the model.
        if (!TextUtils.isEmpty(imei)) {
            params.put("device", HttpUtils.encodeUrlInputParams(Build.MODEL));
        }
        // locale
        String locate = Locale.getDefault().toString();
        if (!TextUtils.isEmpty(locate)) {
            params.put("locale", HttpUtils.encodeUrlInputParams(locate));
        }
        // geoinfo
        String locStr = CameraBusinessSettingModel.instance().getCachedGeoLocation();
        // The cached location is split on commas, and only exactly two parts are used, first as
        // longitude and second as latitude. For example "121.47,31.23" gives longitude 121.47,
        // latitude 31.23, and geoinfo holds the whole encoded string. "121.47" or "1,2,3" adds
        // nothing.
        if (locStr != null && !locStr.isEmpty()) {
            String[] items = locStr.split(",");
            if (items != null && items.length == 2) {
                params.put("geoinfo", HttpUtils.encodeUrlInputParams(locStr));
                params.put("longitude", items[0]);
                params.put("latitude", items[1]);
            }
        }

        // mcc
        String mcc = SystemUtils.getMCC(context);
        if (!TextUtils.isEmpty(mcc)) {
            params.put("mcc", mcc);
        }

        // mnc
        String mnc = SystemUtils.getMNC(context);
        if (!TextUtils.isEmpty(mnc)) {
            params.put("mnc", mnc);
        }

        PushPreference config = new PushPreference(context);
        // The default of an empty string means a device without a stored push client id adds no
        // cid key.
        String cid = config.getString("clientId", "");
        if (!TextUtils.isEmpty(cid)) {
            params.put("cid", cid);
        }
    }
}
