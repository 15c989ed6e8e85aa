/*
 * Holds the title, message and buttons of a push that is shown as a dialog. It also holds the
 * string key names and the one-day alarm interval that the dialog push code shares. The class
 * exposes getters only.
 */
package us.renbenix.baby360.push.business.dialog;

import us.renbenix.baby360.push.PushDataBean;

public class PushDialogBean implements PushDataBean {

    public static final String KEY_DIALOG_VERSION_CODE = "dialog_version_code";
    public static final String KEY_DIALOG_ALARM_OTHER = "dialog_alarm_other";
    public static final String KEY_DIALOG_ALARM_LAST = "dialog_alarm_last";
    public static final String KEY_DIALOG_ALARM_WIFI = "dialog_alarm_wifi";
    //1 day
    public static final long KEY_DIALOG_ALARM_TIME = 24 * 60 * 60 * 1000;

    private static final String TAG = "newpush";
    private static final String KEY_MSG = "msg";
    private static final String KEY_BUTTON = "buttons";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TXT = "text";

    public static final String KEY_UPDATE_VERSION = "pref_push_update_version";
    public static final String KEY_NEW_TAG = "new_tag";
    public static final String KEY_NEED_SHOW_BACK = "pref_push_update_show_back";

    public static final String KEY_DIALOG_TITLE = "dialog_title";
    public static final String KEY_DIALOG_MSG   = "dialog_msg";

    public static final String KEY_DIALOG_BUTTON_1_TXT = "btn_txt_1";
    public static final String KEY_DIALOG_BUTTON_2_TXT = "btn_txt_2";

    public static final String KEY_DIALOG_BUTTON_1_LINK = "btn_link_1";
    public static final String KEY_DIALOG_BUTTON_2_LINK = "btn_link_2";

    public static final String KEY_LINK = "link";

    /**
     * This field is static, so every PushDialogBean returns the same array from getButtons.
     * Setting it for one push replaces it for all of them.
     */
    private static JsonButton[] buttons = null;

    /**
     * One dialog button, holding its label text and the link it leads to; each is null until set.
     */
    public static class JsonButton {
        private String txt = null;
        private String link = null;

        public String getTxt(){
            return  txt;
        }

        public String getLink(){
            return link;
        }
    }

    private String title = null;
    private String msg = null;

    public String getTitle(){
        return  title;
    }

    public String getMsg(){
        return  msg;
    }

    /**
     * Returns the shared static array, not data that belongs to this instance.
     */
    public JsonButton[] getButtons() {
        return buttons;
    }
}
