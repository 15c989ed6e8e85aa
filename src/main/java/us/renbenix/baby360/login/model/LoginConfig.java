package us.renbenix.baby360.login.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import us.renbenix.lib.network.HttpUtils;

/**
 * Where the account server is, and the parameters every call to it carries.
 */
public class LoginConfig {

    /**
     * The account server (the same address as cloudshare.support.Config.MAIN_SERVER_ADDRESS).
     */
    public static final String HOST = "https://api.example";

    /**
     * The baby API server, which also serves the shared baby video pages (/baby/video/share).
     */
    public static final String VIDEO_HOST = "http://api.service.example";

    private static final String APP_NAME = "babylife";
    private static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Adds the shared request fields to params, overwriting entries under the same keys: the
     * signed-in account (uid/userId and userToken/token, only when both are set), platform,
     * appName, appkey/appId, appVersion and locale.
     */
    public static void prepareCommonParams(Context context, Map<String, String> params) {
        User.Info info = User.create(context).getInfo();
        if (info != null && !TextUtils.isEmpty(info.userId) && !TextUtils.isEmpty(info.token)) {
            params.put("uid", HttpUtils.encodeUrlInputParams(info.userId));
            params.put("userId", HttpUtils.encodeUrlInputParams(info.userId));
            params.put("userToken", HttpUtils.encodeUrlInputParams(info.token));
            params.put("token", HttpUtils.encodeUrlInputParams(info.token));
        }
        params.put("platform", "android");
        params.put("appName", APP_NAME);
        params.put("appkey", APP_KEY);
        params.put("appId", APP_KEY);
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (!TextUtils.isEmpty(version)) {
                params.put("appVersion", HttpUtils.encodeUrlInputParams(version));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no version to send
        }
        params.put("locale", HttpUtils.encodeUrlInputParams(Locale.getDefault().toString()));
    }
}
