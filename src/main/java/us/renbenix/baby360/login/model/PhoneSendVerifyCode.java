package us.renbenix.baby360.login.model;

import android.content.Context;

import us.renbenix.baby360.login.api.ApiPhoneSendVerifyCode;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.lib.async.AsyncFutureAdapter;
import us.renbenix.lib.async.Fault;

/**
 * Asks the server to send an SMS code of the given type ("register", "login", "forgetPass") to
 * the phone number.
 */
public class PhoneSendVerifyCode extends AsyncFutureAdapter<Void, ApiPhoneSendVerifyCode.Response> {

    public PhoneSendVerifyCode(Context context, String phoneNumber, String type) {
        super(new ApiPhoneSendVerifyCode(context, phoneNumber, type));
    }

    @Override
    public Void adapt(ApiPhoneSendVerifyCode.Response response) throws Exception {
        if (response.status != BaseResponse.STATUS_OK) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }
}
