/*
 * Confirms registration of a phone number by checking the SMS verification code the user enters,
 * then opens either an invitation screen or a new album screen. onCreate reads the number from the
 * intent or from restored state, which onSaveInstanceState writes back under the same key.
 * initView wires the code field, the buttons and a watcher that enables the register button only
 * while there is input. submitVerify runs one PhoneVerify request at a time: success calls
 * gotoNewAlbumActivity, and errors become a dialog or a toast. The action sheet resends the code
 * with type "register", and onDestroy cancels the pending request.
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

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.BabyInvitationActivity;
import us.renbenix.baby360.album.BabyNewAlbumActivity;
import us.renbenix.baby360.login.Utils.PhoneFormatUtils;
import us.renbenix.baby360.login.model.PhoneVerify;
import us.renbenix.baby360.login.view.CheckEmailViewGroup;
import us.renbenix.baby360.login.view.EditTextWithPrompt;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;

/**
 * 确认注册
 */
public class BabyRegisterActivity extends SendVerifyBaseActivity implements View.OnClickListener,
        EditTextWithPrompt.HideErrorPromptListener {

    /**
     * Pending verification request; replaced on each submit and cancelled in onDestroy.
     */
    private PhoneVerify mPhoneVerifyFuture;
    private Button mBtnRegister;
    private EditTextWithPrompt mEditVerifyCode;
    private String mPhoneNumber;
    private CheckEmailViewGroup mCheckEmailViewGroup;
    private TextView mTvPhoneNumber;
    private TextView mtitleBarTitle;

    /**
     * Single-entry action sheet labels shown by the "not received" link.
     */
    public static final String[] mItems = {"重新获取验证码"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_confirm_register);
        if (savedInstanceState == null) {
            // Assumes the launching intent carries extras, since getString is called on them
            // directly.
            mPhoneNumber = getIntent().getExtras().getString("phoneNumber");
        } else {
            mPhoneNumber = savedInstanceState.getString("phoneNumber");
        }

        Statistics.Login.loginEvent("注册登录_进入注册页面");

        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the number under "phoneNumber" lets onCreate read it back after the activity is
        // recreated.
        outState.putString("phoneNumber", mPhoneNumber);
    }

    public void initView() {
        mCheckEmailViewGroup = (CheckEmailViewGroup) findViewById(R.id.id_login_check_email_parent);
        mTvPhoneNumber = (TextView) findViewById(R.id.pg_register_phone_number);
        // Formatted without an empty check, so whatever onCreate read goes straight to
        // PhoneFormatUtils.
        mTvPhoneNumber.setText(PhoneFormatUtils.getPhoneNumber(mPhoneNumber));
        mBtnRegister = (Button) findViewById(R.id.btn_pg_register);
        mEditVerifyCode = (EditTextWithPrompt) findViewById(R.id.register_email_edittext);

        mtitleBarTitle = (TextView) findViewById(R.id.title_text_title);
        mtitleBarTitle.setText(R.string.baby_register_title);

        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.baby_register_not_recieve_verify).setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mEditVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field hides the check icon.
                if (mEditVerifyCode.getText().toString().equals("")) {
                    showEmailCheckStatus(CheckEmailViewGroup.STATE_HIDE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled and styled as active only while there is text; the icon is
                // also set to STATE_FAIL. No length check is made, so a single digit enables the
                // button.
                if (!mEditVerifyCode.getText().toString().equals("")) {
                    mBtnRegister.setEnabled(true);
                    showEmailCheckStatus(CheckEmailViewGroup.STATE_FAIL);
                    mBtnRegister.setBackgroundResource(R.drawable.pg_accept_invitation_btn_background);
                } else {
                    mBtnRegister.setEnabled(false);
                    mBtnRegister.setBackgroundResource(R.drawable.baby_login_btn_background_normal);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pg_register:
                // Trimmed, so whitespace-only input shows the empty-code prompt rather than
                // reaching the server.
                String verify = mEditVerifyCode.getText().toString().trim();

                if (TextUtils.isEmpty(verify)) {
                    showMessage(getString(R.string.pg_login_phone_verify_code_empty));
                } else {
                    hideSoftwareKeyboard(mEditVerifyCode);
                    submitVerify(verify);
                }
                break;
            case R.id.baby_register_not_recieve_verify:
                showActionSheet(mItems);
                break;
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    private void submitVerify(String verifyCode) {
        // Without a network a toast is shown and no request starts; any earlier request is left as
        // it is.
        if (!ShareModuleUtil.hasNet(this)) {
            showMessage(getString(R.string.network_error_tip));
        } else {
            // Only the newest request stays live; a second tap cancels the first before starting
            // another.
            if (mPhoneVerifyFuture != null) {
                mPhoneVerifyFuture.cancel(true);
            }

            showProgressDialog();
            mPhoneVerifyFuture = new PhoneVerify(this, mPhoneNumber, verifyCode);
            mPhoneVerifyFuture.get(new AsyncResult<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // Success hides the progress dialog and starts the next screen without
                    // finishing this one, so back returns here.
                    hideProgressDialog();
                    gotoNewAlbumActivity();
                }

                @Override
                public void onError(Exception e) {
                    hideProgressDialog();
                    String message = null;
                    if (e instanceof Fault) {
                        Fault fault = (Fault) e;
                        int status = fault.getStatus();
                        // Statuses 10537, 10539 and 10544 each open a base-class dialog and return
                        // before the looked-up message is used; any other status shows the
                        // looked-up text in a toast.
                        message = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyRegisterActivity.this,status);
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

                    // Non-Fault errors, and statuses with no mapped text, fall back to the timeout
                    // message.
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
        // Cancels any in-flight request and clears the check view's pending messages as the screen
        // is torn down.
        if (mPhoneVerifyFuture != null) {
            mPhoneVerifyFuture.cancel(true);
        }

        mCheckEmailViewGroup.cancelAllMessage();
    }

    /**
     * Empty prompt hooks required by HideErrorPromptListener.
     */
    @Override
    public void hideErrorPromptTextView(int message) {

    }

    @Override
    public void showErrorPromptTextView(String message, int status) {

    }

    /**
     * Passes state constants such as STATE_HIDE or STATE_FAIL from the text watcher on to the
     * check icon view.
     */
    @Override
    public void showEmailCheckStatus(int status) {
        mCheckEmailViewGroup.changePromptIconState(status);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        sendVerify(mPhoneNumber, "register");
        Statistics.Login.loginEvent("注册登录_注册页面重发验证码");
    }

    private void gotoNewAlbumActivity() {
        // The album manager decides the destination: when checkWxInvitation returns true the
        // invitation screen opens, otherwise the new album screen.
        if (Baby360.getAlbumManager().checkWxInvitation()) {
            Intent albumIntent = new Intent(BabyRegisterActivity.this, BabyInvitationActivity.class);
            startActivity(albumIntent);
        } else {
            Intent albumIntent = new Intent(BabyRegisterActivity.this, BabyNewAlbumActivity.class);
            startActivity(albumIntent);
        }
    }
}
