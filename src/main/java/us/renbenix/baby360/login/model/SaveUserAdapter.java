package us.renbenix.baby360.login.model;

import android.content.Context;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.login.api.UserInfoResponse;
import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncFutureAdapter;
import us.renbenix.lib.async.Fault;

/**
 * Saves the account of a user reply as the signed-in User; a status other than 200 fails as a
 * Fault with the reply's status and message.
 */
class SaveUserAdapter extends AsyncFutureAdapter<Void, UserInfoResponse> {
    private final Context mContext;

    SaveUserAdapter(Context context, AsyncFuture<UserInfoResponse> taskFuture) {
        super(taskFuture);
        mContext = context;
    }

    @Override
    public Void adapt(UserInfoResponse response) throws Exception {
        if (response.status != BaseResponse.STATUS_OK) {
            throw new Fault(response.status, response.message);
        }
        new User(mContext, response.info).save();
        return null;
    }
}
