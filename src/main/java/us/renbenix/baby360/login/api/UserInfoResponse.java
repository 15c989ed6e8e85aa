package us.renbenix.baby360.login.api;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.baby360.login.model.User;

/**
 * A user reply of the account server: {status, message, data}, where data holds the account
 * (userId, token, mobile, nickname, avatar, setPass, forgetPass) when status is 200.
 */
public class UserInfoResponse {

    public int status;
    public String message;
    /**
     * The account of the reply; null when the status is not 200 or the reply has no data.
     */
    public User.Info info;
    /**
     * How the account signed in for this reply ("mobile" for the phone sign-in calls, "" for the
     * others).
     */
    public String type;

    public UserInfoResponse(String response, String type) throws JSONException {
        this.type = type;
        JSONObject json = new JSONObject(response);
        status = json.getInt("status");
        message = json.optString("message");
        JSONObject data = json.optJSONObject("data");
        if (status == BaseResponse.STATUS_OK && data != null) {
            info = new User.Info();
            info.userId = data.optString("userId");
            info.token = data.optString("token");
            info.mobile = data.optString("mobile");
            info.nickname = data.optString("nickname");
            info.avatar = data.optString("avatar");
            info.setPass = data.optInt("setPass");
            info.forgetPass = data.optInt("forgetPass");
        }
    }
}
