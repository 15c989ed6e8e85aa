/*
 * Lets a user sign in with an SMS verification code sent to a phone number, then hands off to the
 * password change screen. onCreate reads the number from the launching intent or a restored state
 * bundle. initView wires the code field, the buttons and a text watcher that enables the submit
 * button only while the field has text. submitVerify runs one PhoneVerify request at a time and
 * either moves on or turns the server status into a dialog or a toast. The "didn't receive SMS"
 * button opens an action sheet whose item click resends the code, and onDestroy cancels any
 * pending request.
 */
package us.renbenix.baby360.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import us.renbenix.baby360.R;
import us.renbenix.baby360.login.Utils.PhoneFormatUtils;
import us.renbenix.baby360.login.model.PhoneVerify;
import us.renbenix.baby360.login.view.CheckEmailViewGroup;
import us.renbenix.baby360.login.view.EditTextWithPrompt;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;

/**
 * 通过手机号验证码登录，成功后进入修改密码页面
 */
public class BabyLoginWithVerifyActivity extends SendVerifyBaseActivity implements View.OnClickListener,
        EditTextWithPrompt.HideErrorPromptListener {

    /**
     * Field for the verification code; whether it holds text decides the submit button's enabled
     * state and look.
     */
    private EditTextWithPrompt mEditTextWithPrompt;
    /**
     * The in-flight verification request, kept so a new submit or onDestroy can cancel it.
     */
    private PhoneVerify mPhoneVerifyFuture;
    /**
     * Extras from the launching intent, kept whole so they can be forwarded to the password change
     * screen on success.
     */
    private Bundle mBundle;
    private CheckEmailViewGroup mCheckEmailViewGroup;
    private Button mBtnLoginWithVerify;
    private TextView mTextPhoneNumber;
    private TextView mtitleBarTitle;
    private String mPhoneNumber;

    /**
     * Action sheet labels; there is a single entry, so onClick(DialogInterface, int) does not
     * check which item was chosen.
     */
    public static final String[] mItems = {"重新获取验证码"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login_without_password);
        // On a fresh start the number comes from these extras, and getString is called on them
        // directly, so the intent must carry extras; after a restore the number is read from the
        // saved bundle under the same "phoneNumber" key.
        mBundle = getIntent().getExtras();
        if(savedInstanceState == null) {
            mPhoneNumber = mBundle.getString("phoneNumber");
        } else {
            mPhoneNumber = savedInstanceState.getString("phoneNumber");
        }


        Statistics.Login.loginEvent("注册登录_进入验证码登录页面");

        initView();
    }

    public void initView() {
        mEditTextWithPrompt = (EditTextWithPrompt) findViewById(R.id.register_email_edittext);
        mCheckEmailViewGroup = (CheckEmailViewGroup) findViewById(R.id.id_login_check_email_parent);
        mTextPhoneNumber = (TextView) findViewById(R.id.pg_login_phone_number);
        // Only formats when there is a number, so an empty or missing one leaves the view's
        // default text.
        if(!TextUtils.isEmpty(mPhoneNumber)) {
            mTextPhoneNumber.setText(PhoneFormatUtils.getPhoneNumber(mPhoneNumber));
        }
        mtitleBarTitle = (TextView) findViewById(R.id.title_text_title);
        mtitleBarTitle.setText(R.string.pg_login_with_verify_title);
        mBtnLoginWithVerify = (Button) findViewById(R.id.btn_pg_login_with_verify);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.btn_pg_login_not_recevcie_sms).setOnClickListener(this);
        mBtnLoginWithVerify.setOnClickListener(this);

        mEditTextWithPrompt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field hides the check icon; the non-empty case is handled in
                // afterTextChanged.
                if (mEditTextWithPrompt.getText().toString().equals("")) {
                    showEmailCheckStatus(CheckEmailViewGroup.STATE_HIDE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty input enables the button, sets the icon to STATE_FAIL and applies the
                // active background; emptying the field disables the button and restores the
                // normal background. Nothing here checks the code's length or format, so a single
                // digit already enables the button.
                if (!mEditTextWithPrompt.getText().toString().equals("")) {
                    mBtnLoginWithVerify.setEnabled(true);
                    showEmailCheckStatus(CheckEmailViewGroup.STATE_FAIL);
                    mBtnLoginWithVerify.setBackgroundResource(R.drawable.pg_accept_invitation_btn_background);
                } else {
                    mBtnLoginWithVerify.setEnabled(false);
                    mBtnLoginWithVerify.setBackgroundResource(R.drawable.baby_login_btn_background_normal);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pg_login_with_verify:
                // Trimmed, so input of only spaces counts as empty and shows the prompt instead of
                // submitting.
                String verify = mEditTextWithPrompt.getText().toString().trim();
                if(TextUtils.isEmpty(verify)) {
                    showMessage(getString(R.string.verify_can_not_empty));
                } else {
                    hideSoftwareKeyboard(mEditTextWithPrompt);
                    submitVerify(verify);
                }
                break;
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.btn_pg_login_not_recevcie_sms:
                showActionSheet(mItems);
                break;
        }
    }

    private void submitVerify(String verifyCode) {
        // Connectivity is checked before the pending request is touched, so an offline tap leaves
        // any earlier request running.
        if (!ShareModuleUtil.hasNet(this)) {
            showMessage(getString(R.string.network_error_tip));
        } else {
            // Cancels the previous request so only the newest one drives the UI; two quick taps
            // start two requests, but the first is cancelled before the second starts.
            if (mPhoneVerifyFuture != null) {
                mPhoneVerifyFuture.cancel(true);
            }

            showProgressDialog();
            mPhoneVerifyFuture = new PhoneVerify(this, mPhoneNumber, verifyCode);
            mPhoneVerifyFuture.get(new AsyncResult<Void>() {
                @Override
                public void onSuccess(Void result) {
                    hideProgressDialog();
                    // Finishes this screen before starting the password screen, so pressing back
                    // there does not return here; the original extras travel along via mBundle.
                    BabyLoginWithVerifyActivity.this.finish();
                    Intent intent = new Intent(BabyLoginWithVerifyActivity.this, PGNewModifyPasswordActivity.class);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    String message = null;
                    if (e instanceof Fault) {
                        Fault fault = (Fault) e;
                        int status = fault.getStatus();
                        // The message is looked up first but is only shown for statuses other than
                        // the three below, which open base-class dialogs and return early.
                        message = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyLoginWithVerifyActivity.this,status);
                        if(status == 10537) {
                            createVerifyErrorDialog();
                            return;
                        } else if(status == 10539) {
                            createVerifyCodeExpiredDialog();
                            return;
                        } else if(status == 10544) {
                            createVerifyFrequentDialog();
                            return;
                        }
                    }

                    // Falls back to the timeout text when the error is not a Fault or the lookup
                    // gives no message.
                    if(TextUtils.isEmpty(message)) {
                        message = getString(R.string.network_timeout);
                    }

                    showMessage(message);
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request when the screen is torn down, then clears the check view's
        // queued messages.
        if (mPhoneVerifyFuture != null) {
            mPhoneVerifyFuture.cancel(true);
        }

        mCheckEmailViewGroup.cancelAllMessage();
    }
    /**
     * The two prompt hooks from HideErrorPromptListener are left empty; of the listener methods
     * here, only showEmailCheckStatus does anything.
     */
    @Override
    public void hideErrorPromptTextView(int message) {

    }

    @Override
    public void showErrorPromptTextView(String message, int status) {

    }

    @Override
    public void showEmailCheckStatus(int status) {
        mCheckEmailViewGroup.changePromptIconState(status);
    }

    /**
     * Action sheet item handler: ignores the index i and resends the code through the inherited
     * sendVerify with type "login", then logs a statistics event.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        sendVerify(mPhoneNumber, "login");
        Statistics.Login.loginEvent("注册登录_验证码登录页面重发验证码");
    }
}
