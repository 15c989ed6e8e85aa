/*
 * Serializable holder for the invite JSON in a WeChat message's extInfo; Gson fills its fields by
 * name, and the object is passed between activities in a Bundle.
 */
package us.renbenix.baby360.wxapi;

import java.io.Serializable;

public class WXExtraInfo implements Serializable {
    public final static String TAG = WXExtraInfo.class.getSimpleName();

    public final static String ACTION_INVITE = "invite";   // 邀请动作

    public String action;
    public String roleName;
    public String babyId;
    public String senderId;
    public String receiverRoleName;
    public String inviteCode;
}
