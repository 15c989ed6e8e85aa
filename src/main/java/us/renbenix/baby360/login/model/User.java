package us.renbenix.baby360.login.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import us.renbenix.lib.async.AsyncFuture;

/**
 * The signed-in account of the app. It is kept in its own preferences file, so every
 * User.create(context) sees what the last save() wrote, until logout() clears it.
 */
public class User {

    private static final String PREFERENCES_NAME = "login_user";
    private static final String KEY_INFO = "user_info";

    /**
     * The account as the server describes it. setPass is 1 once the account has a password;
     * forgetPass is 1 while the account signed in with a "forgetPass" code and has no new
     * password yet.
     */
    public static class Info {
        public String userId;
        public String token;
        public String mobile;
        public String nickname;
        public String avatar;
        public int setPass;
        public int forgetPass;
    }

    private Context mContext;
    private Info mInfo;

    public User(Context context, Info info) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mInfo = info;
    }

    /**
     * The saved account, or a user whose getInfo() is null when nobody is signed in.
     */
    public static User create(Context context) {
        String json = getPreferences(context).getString(KEY_INFO, null);
        Info info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                info = new Gson().fromJson(json, Info.class);
            } catch (JsonSyntaxException e) {
                info = null;
            }
        }
        return new User(context, info);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public Info getInfo() {
        return mInfo;
    }

    /**
     * Whether an account is saved.
     */
    public boolean isLogin() {
        return mInfo != null;
    }

    /**
     * Whether the saved account has the id and token that the server calls need.
     */
    public boolean isValidate() {
        return mInfo != null && !TextUtils.isEmpty(mInfo.userId) && !TextUtils.isEmpty(mInfo.token);
    }

    public void save() {
        getPreferences(mContext).edit().putString(KEY_INFO, new Gson().toJson(mInfo)).commit();
    }

    public void logout() {
        mInfo = null;
        getPreferences(mContext).edit().remove(KEY_INFO).commit();
    }

    /**
     * Uploads the avatar (a Base64 image); on success the saved account holds its new URL.
     */
    public AsyncFuture<Void> changeAvatar(String avatarBase64) {
        return new ModifyUserInfo(mContext, "/api/user/modifyAvatar", "avatar", avatarBase64);
    }

    /**
     * Renames the account; on success the saved account holds the new nickname.
     */
    public AsyncFuture<Void> changeNickname(String nickname) {
        return new ModifyUserInfo(mContext, "/api/user/modifyNickname", "nickname", nickname);
    }
}
