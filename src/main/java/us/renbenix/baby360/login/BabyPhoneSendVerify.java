/*
 * Sends a verification code to a phone number through PhoneSendVerifyCode and reports the outcome
 * on screen. sendVerify cancels any earlier request, shows a blocking progress dialog and
 * dismisses it when the request completes. An error becomes either a dedicated alert for status
 * 10544 or a toast whose text comes from StatusErrorCodeMessage, with a fallback. The context
 * given to the constructor must be an Activity, because showMessage casts it.
 */
package us.renbenix.baby360.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;

import us.renbenix.baby360.R;
import us.renbenix.baby360.login.model.PhoneSendVerifyCode;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;

public class BabyPhoneSendVerify {
    private Context mContext;
    private BSProgressDialog mWaitDialog;
    private String mPhoneNumber;
    /**
     * Type string forwarded unchanged to PhoneSendVerifyCode.
     */
    private String mType;
    private BSAlertDialog mVerifyFrequentDialog;

    private PhoneSendVerifyCode mPhoneSendVerifyCodeFuture;
    public BabyPhoneSendVerify(Context context, String phoneNumber,String type) {
        mContext = context;
        mPhoneNumber = phoneNumber;
        mType = type;
    }

    public void sendVerify(){
        // Cancels the prior request so repeated calls leave only the latest one reporting back.
        if(mPhoneSendVerifyCodeFuture != null) {
            mPhoneSendVerifyCodeFuture.cancel(true);
        }
        mPhoneSendVerifyCodeFuture = new PhoneSendVerifyCode(mContext, mPhoneNumber,mType);
        showDialog();
        mPhoneSendVerifyCodeFuture.get(new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                dismissDialog();
            }

            @Override
            public void onError(Exception e) {
                dismissDialog();
                String message = null;
                if(e instanceof Fault) {
                    Fault fault = (Fault) e;
                    int status = fault.getStatus();
                    // Status 10544 is handled before the message lookup and shows a modal alert
                    // instead of a toast.
                    if(status == 10544){
                        createVerifyFrequentDialog();
                        return;
                    }

                    message = StatusErrorCodeMessage.getServerStatusErrorMessage(mContext, status);
                }

                // If the error is not a Fault, or the lookup returns an empty message, the generic
                // send-failure text is used.
                if(TextUtils.isEmpty(message)) {
                    message = mContext.getString(R.string.pg_login_phone_send_verify_code_error);
                }
                showMessage(message);
            }
        });
    }

    public void showMessage(String message) {
        // The cast throws ClassCastException if the context is not an Activity.
        RotateTextToast textToast = new RotateTextToast((Activity) mContext, message, 0);
        textToast.show();
    }

    public void showDialog() {
        // A new dialog is created unless one is already showing, so two calls in a row show only
        // one. Back and outside touches can't close it; only dismissDialog does.
        if(mWaitDialog == null || !mWaitDialog.isShowing()) {
            mWaitDialog = new BSProgressDialog(mContext);
            mWaitDialog.setProgressStyle(6);
            mWaitDialog.setCancelable(false);
            mWaitDialog.setCanceledOnTouchOutside(false);
            mWaitDialog.show();
        }
    }

    public void dismissDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }

        // Cleared in every case so the next showDialog builds a fresh dialog.
        mWaitDialog = null;
    }

    private void createVerifyFrequentDialog() {
        // While this alert is visible, another 10544 error does not open a second one; the OK
        // button only dismisses it.
        if(mVerifyFrequentDialog == null || !mVerifyFrequentDialog.isShowing()){
            DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
            mVerifyFrequentDialog = BSDialogUtils.showDialogNoTitle(
                    mContext,
                    R.string.status_errorcode10544,
                    R.string.share_ok,
                    BSDialogUtils.NO_RES,
                    okClickListener,
                    null);
            mVerifyFrequentDialog.setCancelable(false);
            mVerifyFrequentDialog.setCanceledOnTouchOutside(false);
            mVerifyFrequentDialog.setOrientation(0, false);
            mVerifyFrequentDialog.show();

        }

    }
}
