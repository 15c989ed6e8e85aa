/*
 * Changes the signed-in account's password on the account server and yields the token its reply
 * carries. The request is sent by UserApi, which adds the common parameters and sig; adapt turns
 * the reply into the token or a Fault.
 */
package us.renbenix.baby360.login.model;

import android.content.Context;

import com.renbenix.lib.util.MD5;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.login.api.UserInfoResponse;
import us.renbenix.lib.async.AsyncFutureAdapter;
import us.renbenix.lib.async.Fault;

/**
 * POST /api/mobile/modifypassword
 * * password (MD5.password_md5)
 * * userId
 * * token
 * * sig, common parameters
 * The result is the account's new token (the old one stops working); the caller saves it.
 */
public class ModifyPassword extends AsyncFutureAdapter<String, UserInfoResponse> {

    public ModifyPassword(Context context, String password, String userId, String token) {
        super(new UserApi(context, "/api/mobile/modifypassword", params(password, userId, token)));
    }

    private static Map<String, String> params(String password, String userId, String token) {
        Map<String, String> params = new HashMap<String, String>();
        // The password is hashed with MD5.password_md5 before it goes into the request.
        params.put("password", MD5.password_md5(password));
        params.put("userId", userId);
        params.put("token", token);
        return params;
    }

    @Override
    public String adapt(UserInfoResponse response) throws Exception {
        // A non-200 status fails the future with the server's own status and message, so the
        // caller can look it up in StatusErrorCodeMessage.
        if (response.status != BaseResponse.STATUS_OK) {
            throw new Fault(response.status, response.message);
        }
        return response.info.token;
    }
}
