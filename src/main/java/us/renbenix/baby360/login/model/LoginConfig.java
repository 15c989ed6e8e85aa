package us.renbenix.baby360.login.model;

import android.content.Context;

import java.util.Map;

import us.renbenix.baby360.RemoteConstants;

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

    /**
     * Adds the shared request fields to params: the same set as every other call of the app.
     */
    public static void prepareCommonParams(Context context, Map<String, String> params) {
        RemoteConstants.prepareCommonParams(context, params);
    }
}
