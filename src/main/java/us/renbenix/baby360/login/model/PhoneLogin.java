package us.renbenix.baby360.login.model;

import android.content.Context;

import us.renbenix.baby360.login.api.ApiPhoneLogin;

/**
 * Signs in with the phone number and password; the account is saved as the signed-in User.
 */
public class PhoneLogin extends SaveUserAdapter {

    public PhoneLogin(Context context, String phoneNumber, String password) {
        super(context, new ApiPhoneLogin(phoneNumber, password, context));
    }
}
