package us.renbenix.baby360.login.model;

import android.content.Context;

import us.renbenix.baby360.login.api.ApiPhoneRegister;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.lib.async.AsyncFutureAdapter;
import us.renbenix.lib.async.Fault;

/**
 * Starts registering a phone number: on success the server has sent it a "register" code. A
 * number that already has an account fails as a Fault (10541 with a password, 10542 without).
 */
public class PhoneRegister extends AsyncFutureAdapter<Void, ApiPhoneRegister.Response> {

    public PhoneRegister(Context context, String phoneNumber, String password) {
        super(new ApiPhoneRegister(context, phoneNumber, password));
    }

    @Override
    public Void adapt(ApiPhoneRegister.Response response) throws Exception {
        if (response.status != BaseResponse.STATUS_OK) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }
}
