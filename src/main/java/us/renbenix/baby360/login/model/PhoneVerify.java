package us.renbenix.baby360.login.model;

import android.content.Context;

import us.renbenix.baby360.login.api.ApiPhoneVerify;

/**
 * Signs in (and, for a new number, registers) with the SMS code sent to the phone; the account
 * is saved as the signed-in User.
 */
public class PhoneVerify extends SaveUserAdapter {

    public PhoneVerify(Context context, String phoneNumber, String verifyCode) {
        super(context, new ApiPhoneVerify(context, phoneNumber, verifyCode));
    }
}
