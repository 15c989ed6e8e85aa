package us.renbenix.baby360.login.model;

import android.content.Context;

import us.renbenix.baby360.login.api.ApiUserInfo;

/**
 * Reloads the signed-in account from the server and saves it.
 */
public class GetUserInfo extends SaveUserAdapter {

    public GetUserInfo(Context context) {
        super(context, new ApiUserInfo(context));
    }
}
