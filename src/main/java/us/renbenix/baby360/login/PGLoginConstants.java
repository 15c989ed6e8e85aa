/*
 * Shared keys, codes and lookup tables for the login screens, declared as interface constants.
 * Intent extras use the KEY_ strings; for example, BabyRegisterOrLoginActivity passes the phone
 * number under KEY_PHONE_NUMBER. The ERROR_ codes tag which prompt an error belongs to.
 */
package us.renbenix.baby360.login;

import us.renbenix.baby360.R;

public interface PGLoginConstants {

    int REGISTER_WAY_UNKOWN = 0;
    int REGISTER_WAY_EMAIL = 1;
    int REGISTER_WAY_PHONE = 2;

    String KEY_EMAIL = "email";
    String KEY_PHONE_NUMBER = "phoneNumber";
    String KEY_PHONE_PASSWORD = "phonePassword";
    String KEY_LOGIN_REDIRECT = "loginDirect";
    String CONTEXT_DATA = "context_data";
    String ACTION_LOGIN_SUCCESS = "com.renbenix.intent.login.success";

    /**
     * ERROR_EMAIL and ERROR_PHONE share the value 1, so a code of 1 alone does not say which input
     * failed; BabyRegisterOrLoginActivity uses ERROR_PHONE for phone-field errors and ERROR_SYSTEM
     * for other server messages.
     */
    int ERROR_NO = 0;
    int ERROR_EMAIL = 1;
    int ERROR_PHONE = 1;
    int ERROR_PASSWORD = 2;
    int ERROR_SYSTEM = 3;

    /**
     * The hide codes mirror the error codes, with email and phone again sharing 1.
     */
    int ERROR_HIDE_NO = 0;
    int ERROR_HIDE_EMAIL = 1;
    int ERROR_HIDE_PASSWORD = 2;
    int ERROR_HIDE_PHONE = 1;

    /**
     * Each set of TAG, NAME and ICON arrays is parallel, five entries each: index i of the three
     * arrays describes the same third-party button, so any reorder or insert must be made in all
     * three. The ZH_CN and DEFAULT sets hold the same five entries in different orders.
     */
    String[] THRID_BUTTON_TAG_FOR_ZH_CN = {
            "qzone",
            "sina",
            "kupan",
            "facebook",
            "twitter"
    };

    int[] THRID_BUTTON_NAME_FOR_ZH_CN = {
            R.string.site_name_qq,
            R.string.site_name_sina,
            R.string.site_name_taobao,
            R.string.site_name_facebook,
            R.string.site_name_twitter,
    };

    int[] THRID_BUTTON_ICON_FOR_ZH_CN = {
            R.drawable.pg_thrid_qq,
            R.drawable.pg_thrid_sina,
            R.drawable.pg_thrid_kupan,
            R.drawable.pg_thrid_facebook,
            R.drawable.pg_thrid_twitter,
    };

    String[] THRID_BUTTON_TAG_FOR_DEFAULT = {
            "facebook",
            "twitter",
            "qzone",
            "sina",
            "kupan"
    };

    int[] THRID_BUTTON_NAME_FOR_DEFAULT = {
            R.string.site_name_facebook,
            R.string.site_name_twitter,
            R.string.site_name_qq,
            R.string.site_name_sina,
            R.string.site_name_taobao,
    };

    int[] THRID_BUTTON_ICON_FOR_DEFAULT = {
            R.drawable.pg_thrid_facebook,
            R.drawable.pg_thrid_twitter,
            R.drawable.pg_thrid_qq,
            R.drawable.pg_thrid_sina,
            R.drawable.pg_thrid_kupan,
    };

    int EFFECT_POSITION_DEFAULT = -999;
}
