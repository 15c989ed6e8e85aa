package us.renbenix.baby360.login;

import us.renbenix.baby360.album.view.CommonAlertDialog;

/**
 * Base of the sign-in screens that take an SMS code: sending a code, and the dialogs for a wrong
 * code (10537), an expired one (10539) and codes asked for too often (10544).
 */
public abstract class SendVerifyBaseActivity extends PGLoginBaseActivity {

    private BabyPhoneSendVerify mPhoneSendVerify;
    private CommonAlertDialog mVerifyDialog;

    /**
     * Asks for a new code of the type ("register", "login", "forgetPass") for the phone number.
     */
    public void sendVerify(String phoneNumber, String type) {
        mPhoneSendVerify = new BabyPhoneSendVerify(this, phoneNumber, type);
        mPhoneSendVerify.sendVerify();
    }

    public void createVerifyErrorDialog() {
        showVerifyDialog(10537);
    }

    public void createVerifyCodeExpiredDialog() {
        showVerifyDialog(10539);
    }

    public void createVerifyFrequentDialog() {
        showVerifyDialog(10544);
    }

    private void showVerifyDialog(int status) {
        if (mVerifyDialog != null && mVerifyDialog.isShowing()) {
            mVerifyDialog.dismiss();
        }
        mVerifyDialog = new CommonAlertDialog(this,
                StatusErrorCodeMessage.getServerStatusErrorMessage(this, status));
        mVerifyDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (mVerifyDialog != null && mVerifyDialog.isShowing()) {
            mVerifyDialog.dismiss();
        }
        super.onDestroy();
    }
}
