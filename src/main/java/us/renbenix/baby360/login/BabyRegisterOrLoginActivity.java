/*
 * First step of phone sign-in: the user types a phone number, and the server's answer to a
 * registration request decides the next screen. A TextWatcher enables the next-step button only
 * while the field has text. Tapping the button validates the trimmed number, hides the keyboard
 * and calls registerPhone, which shows a progress dialog and sends a PhoneRegister task. Success
 * opens registration, two error statuses open password login or verification-code login, and other
 * errors are shown on this screen. Each forward screen receives the number under
 * PGLoginConstants.KEY_PHONE_NUMBER, while the title back button and the back key return to
 * BabyGuideActivity.
 */
package us.renbenix.baby360.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbenix.lib.util.SystemUtils;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.UserAgreementActivity;
import us.renbenix.baby360.login.model.PhoneRegister;
import us.renbenix.baby360.login.view.CheckEmailViewGroup;
import us.renbenix.baby360.login.view.EditTextWithPrompt;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;

public class BabyRegisterOrLoginActivity extends PGLoginBaseActivity implements View.OnClickListener, EditTextWithPrompt.HideErrorPromptListener{

    private EditTextWithPrompt mPhoneInput;
    private Button mBtnNextStep;

    private CheckEmailViewGroup mCheckEmailViewGroup;

    private TextView mtitleBarTitle;

    /**
     * Holds the verification sender created in the status 10542 error branch; each such response
     * replaces it.
     */
    private BabyPhoneSendVerify mBabyPhoneSendVerify;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reigster_or_login);
        initView();
    }


    @Override
    public void initView() {
        mPhoneInput = (EditTextWithPrompt) findViewById(R.id.register_email_edittext);
        mPhoneInput.setFocusable(true);
        mCheckEmailViewGroup = (CheckEmailViewGroup) findViewById(R.id.id_login_check_email_parent);
        mBtnNextStep = (Button) findViewById(R.id.btn_next_step);
        mBtnNextStep.setOnClickListener(this);
        mPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit: an emptied field hides the check icon, and any edit clears an
            // error message that is showing.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mPhoneInput.getText().toString().equals("")) {
                    showEmailCheckStatus(CheckEmailViewGroup.STATE_HIDE);
                }
                hideErrorMessage();
            }

            // A non-empty field sets the check icon to STATE_FAIL and enables the button with the
            // active background; an empty field disables it and restores the normal background.
            // Spaces count as text here because nothing is trimmed.
            @Override
            public void afterTextChanged(Editable s) {
                if (!mPhoneInput.getText().toString().equals("")) {
                    showEmailCheckStatus(CheckEmailViewGroup.STATE_FAIL);
                    mBtnNextStep.setEnabled(true);
                    mBtnNextStep.setBackgroundResource(R.drawable.pg_accept_invitation_btn_background);
                } else {
                    mBtnNextStep.setEnabled(false);
                    mBtnNextStep.setBackgroundResource(R.drawable.baby_login_btn_background_normal);
                }
            }
        });

        // Points the inherited mErrorTipText field at this layout's prompt view.
        mErrorTipText = (TextView) findViewById(R.id.id_pg_login_error_prompt_text);

        mtitleBarTitle = (TextView) findViewById(R.id.title_text_title);
        mtitleBarTitle.setText(R.string.baby_register_or_login_title);

        findViewById(R.id.title_back_btn).setOnClickListener(this);

        findViewById(R.id.pg_login_user_agreement).setOnClickListener(this);
        TextView user = (TextView) findViewById(R.id.pg_login_user_agreement);
        // The agreement string is parsed with Html.fromHtml, so markup in the resource is rendered
        // as styled text.
        user.setText(Html.fromHtml(getString(R.string.user_agreement_action)));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 注册界面
            case R.id.btn_next_step:
                // Validation runs on the trimmed text, and registerPhone reads the field again
                // and trims it the same way.
                String phone = mPhoneInput.getText().toString().trim();
                // A number that fails SystemUtils.checkPhoneNumber shows an inline prompt and
                // stops before any network work; the literal 1 equals
                // PGLoginConstants.ERROR_PHONE.
                boolean isPhoneValable = SystemUtils.checkPhoneNumber(phone);
                if (!isPhoneValable) {
                    showErrorPromptTextView(getString(R.string.please_input_right_phone_number), 1);
                    break;
                }
                // The keyboard is hidden only after the number passes, so a rejected number leaves
                // the user able to keep typing.
                hideSoftwareKeyboard(mPhoneInput);
                registerPhone();
                break;
            case R.id.pg_login_user_agreement:
                //跳转到用户协议
                Intent intent2 = new Intent(this, UserAgreementActivity.class);
                startActivity(intent2);
                break;
            case R.id.title_back_btn:
                toBabyGuideActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Checks connectivity and emptiness, then sends a PhoneRegister request for the trimmed number
     * with an empty second argument and routes on the result; both callbacks first dismiss the
     * progress dialog shown before the request.
     */
    private void registerPhone() {
        // 没有网络提示
        if (!ShareModuleUtil.hasNet(this)) {
            showMessage(getString(R.string.network_error_tip));
            return;
        }
        final String phoneNumber = mPhoneInput.getText().toString().trim();
        // Repeats the emptiness check because this method reads the field again instead of
        // receiving the value validated in onClick.
        if (TextUtils.isEmpty(phoneNumber)) {
            showErrorPromptTextView(getString(R.string.pg_login_phone_number_empty), PGLoginConstants.ERROR_PHONE);
            showEmailCheckStatus(CheckEmailViewGroup.STATE_FAIL);
            return;
        }
        showDialog();
        PhoneRegister phoneRegister = new PhoneRegister(this, phoneNumber, "");
        attachAsyncTaskResult(phoneRegister, new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                dismissDialog();
                System.out.println("success");
                toTargetActivity(BabyRegisterActivity.class, phoneNumber);
            }

            @Override
            public void onError(Exception error) {
                dismissDialog();
                // Status stays 0 and errorMessage stays null unless the error is a Fault, so any
                // other exception falls through to the network_timeout toast.
                int status = 0;
                String errorMessage = null;
                if (error instanceof Fault) {
                    Fault fault = (Fault) error;
                    status = fault.getStatus();
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyRegisterOrLoginActivity.this,status);
                }
                System.out.println("staus:" + status);
                // Example: a Fault with status 10541 opens BabyLoginWithPasswordActivity with the
                // number, while 10542 first starts a verification send tagged "login" and then
                // opens BabyLoginWithVerifyActivity; neither shows an error.
                if (status == 10541) {
                    toTargetActivity(BabyLoginWithPasswordActivity.class, phoneNumber);
                } else if (status == 10542) {
                    mBabyPhoneSendVerify = new BabyPhoneSendVerify(BabyRegisterOrLoginActivity.this, phoneNumber, "login");
                    mBabyPhoneSendVerify.sendVerify();
                    toTargetActivity(BabyLoginWithVerifyActivity.class, phoneNumber);
                } else {
                    // Without a mapped message the error becomes a toast; with one it goes to the
                    // inline prompt, typed ERROR_PHONE for status 10518 and ERROR_SYSTEM
                    // otherwise.
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getString(R.string.network_timeout);
                        showMessage(errorMessage);
                    } else {
                        if(status == 10518){
                            showErrorPromptTextView(errorMessage,PGLoginConstants.ERROR_PHONE);
                        }else{
                            showErrorPromptTextView(errorMessage,PGLoginConstants.ERROR_SYSTEM);
                        }
                    }
                    // Status 10518 also sets the check icon to STATE_FAIL, even in the toast
                    // branch where no message was mapped.
                    if (status == 10518) {
                        showEmailCheckStatus(CheckEmailViewGroup.STATE_FAIL);
                    }
                }
            }
        });

    }


    @Override
    public void hideErrorPromptTextView(int registerType) {

    }

    /**
     * 显示错误
     */
    @Override
    public void showErrorPromptTextView(String errorTipText, int registerType) {
        showErrorMessage(errorTipText);
    }

    @Override
    public void showEmailCheckStatus(int status) {
        mCheckEmailViewGroup.changePromptIconState(status);

    }
    /**
     * 启动activity
     */
    private void toTargetActivity(Class<?> clazz, String params) {
        // Unlike toBabyGuideActivity this does not finish, so back from the next screen returns
        // here.
        Bundle bundle = new Bundle();
        bundle.putString(PGLoginConstants.KEY_PHONE_NUMBER, params);

        Intent intent = new Intent(this, clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Cancels the check view group's pending messages and hides the keyboard before the base
        // class tears down.
        mCheckEmailViewGroup.cancelAllMessage();
        hideSoftwareKeyboard(mPhoneInput);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: a single back press has repeat count 0 and goes to BabyGuideActivity;
                // auto-repeat events from a held key (count 1, 2, ...) go to default handling, so
                // the guide is not started again and again.
                if (event.getRepeatCount() == 0) {
                    toBabyGuideActivity();
                    isConsume = true;
                } else {
                    isConsume = super.onKeyDown(keyCode, event);
                }
                break;

            default:
                isConsume = super.onKeyDown(keyCode, event);
                break;
        }
        return isConsume;
    }

    /**
     * Finishes after starting the guide so this screen leaves the back stack; the title back
     * button and the back key both come here.
     */
    public void toBabyGuideActivity(){
        Intent intent = new Intent(this, BabyGuideActivity.class);
        startActivity(intent);
        finish();
    }
}
