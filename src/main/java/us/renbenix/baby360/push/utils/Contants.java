/*
 * Groups constant names for push: parameter keys, intent extra keys and network timeout values.
 */
package us.renbenix.baby360.push.utils;

/**
 *
 * Contants used in push.
 *
 */
public class Contants {

    /**
     * Parameter key names. APK_MD5 and UPDATE_APK_MD5 hold the same string, so either one produces
     * the same key.
     */
    public interface Param {

        public static final String UPDATE_IMEI = "IMEI";

        public static final String UPDATE_LANGUAGE_SIMPLE = "LanguageSimple";

        public static final String UPDATE_CHANNEL_SIMPLE = "channelSimple";

        public static final String UPDATE_VERSION_CODE = "versionCode";

        public static final String UPDATE_APK_MD5 = "apk_md5";

        public static final String UPDATE_CUID = "cuid";

        public static final String UPDATE_PACKAGE_NAME = "packagename";

        public static final String PARAM_BASE_ROM = "rom";

        public static final String APK_MD5 = "apk_md5";
    }

    /**
     * Extra key names for passing a URL and data; this nested interface is separate from
     * android.content.Intent despite its name.
     */
    public interface Intent {
        public static final String URL = "url";

        public static final String DATA = "data";
    }

    public interface Net {
        public static final int MAX_CONNECTION_TIME = 60000;
        public static final int MAX_SOCKET_TIME = 60000;
    }

}
