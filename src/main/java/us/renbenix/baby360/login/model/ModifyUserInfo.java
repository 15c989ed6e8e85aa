package us.renbenix.baby360.login.model;

import android.content.Context;

import java.util.Collections;

/**
 * Changes one field of the signed-in account on the server (path, field name, value) and saves
 * the account the server answers with.
 */
class ModifyUserInfo extends SaveUserAdapter {

    ModifyUserInfo(Context context, String path, String name, String value) {
        super(context, new UserApi(context, path, Collections.singletonMap(name, value)));
    }
}
