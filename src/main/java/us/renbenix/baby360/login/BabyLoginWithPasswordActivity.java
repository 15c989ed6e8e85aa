/*
 * Handles the password step of login for a phone number handed over by the previous screen. The
 * login button is enabled only while the password field holds text. Pressing it checks the length
 * and then runs a PhoneLogin request; success triggers a baby-list sync, whose Boolean result
 * picks the next screen. Server failures become inline prompts or toasts, and repeated
 * wrong-password replies open a dialog that offers code login. Forgot-password and that dialog
 * both end in loginWithVerify, which requests a code and moves to the verification-code screen.
 * The phone number survives recreation through the saved-state bundle.
 */
package us.renbenix.baby360.login;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.lib.util.ViewUtils;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.BabyInvitationActivity;
import us.renbenix.baby360.album.BabyNewAlbumActivity;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.login.Utils.PhoneFormatUtils;
import us.renbenix.baby360.login.model.PhoneLogin;
import us.renbenix.baby360.login.view.EditTextWithPrompt;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;

public class BabyLoginWithPasswordActivity extends SendVerifyBaseActivity implements
        View.OnClickListener, EditTextWithPrompt.HideErrorPromptListener {
    /**
     * Extra key, with the value below, that tells the verification screen it was opened from the
     * forgot-password path.
     */
    public static final String FLAG_FORGET_PASS_KEY = "FLAG_FORGET_PASS_KEY";
    public static final String FLAG_FORGET_PASS_VALUE = "FLAG_FORGET_PASS_VALUE";
    private Button mBtnLogin;

    private ImageView mEyeImageView;
    // 输入密码的 EditText
    private EditTextWithPrompt mPhonePasswordInput;

    private String mPhoneNumber;

    /**
     * The current login request. It is kept so that a new attempt or onDestroy can cancel it,
     * which leaves at most one request running.
     */
    private PhoneLogin mPhoneLoginFuture;
    /**
     * Items for the forgot-password action sheet. There is only one entry, and the dialog callback
     * ignores the chosen index.
     */
    private String[] mItems = new String[]{"通过短信验证码登录"};

    // 输入密码的眼睛默认关闭
    private boolean mShowPassword = false;
    // 点击眼睛的标志位
    private boolean mClickEye = false;

    /**
     * Counts wrong-password replies (status 10510), up to 10. Once it reaches 10, each further
     * such reply opens the code-login dialog.
     */
    private int mErrorPassowrdCount = 0;

    private TextView mErrorTipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_login_with_password_layout);
        if (savedInstanceState == null) {
            // A first launch requires the starting intent to carry extras. Without them,
            // getExtras() returns null and this call throws.
            mPhoneNumber = getIntent().getExtras().getString("phoneNumber");
        } else {
            mPhoneNumber = savedInstanceState.getString("phoneNumber");
        }
        Statistics.Login.loginEvent("注册登录_进入密码登录页面");
        initView();
    }

    public void initView() {
        TextView title = (TextView) findViewById(R.id.title_text_title);
        title.setText(getString(R.string.pg_login_with_pass_title));
        TextView tvPhoneNumber = (TextView) findViewById(R.id.pg_login_phone_number);
        tvPhoneNumber.setText(PhoneFormatUtils.getPhoneNumber(mPhoneNumber));
        mPhonePasswordInput = (EditTextWithPrompt) findViewById(R.id.register_password_edittext);
        mPhonePasswordInput.setTypeface(Typeface.DEFAULT);
        mErrorTipText = (TextView) findViewById(R.id.id_pg_login_error_prompt_text);
        hideErrorMessage();
        mEyeImageView = (ImageView) findViewById(R.id.register_password_eye);
        mEyeImageView.setOnClickListener(this);
        mBtnLogin = (Button) findViewById(R.id.btn_pg_login_with_pass);
        findViewById(R.id.btn_pg_login_forget_pass).setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        mPhonePasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                hideErrorMessage();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The eye toggle sets this flag, so the next text callback only clears it and
                // leaves the button state unchanged.
                if (mClickEye == true) {
                    mClickEye = false;
                } else {
                    // Any non-empty password enables the button and swaps its background. Clearing
                    // the field disables it again, so length rules are checked only on press.
                    if (mPhonePasswordInput.getText().toString().equals("") == false) {
                        mBtnLogin.setEnabled(true);
                        mBtnLogin.setBackgroundResource(R.drawable.pg_accept_invitation_btn_background);
                    } else {
                        mBtnLogin.setEnabled(false);
                        mBtnLogin.setBackgroundResource(R.drawable.baby_login_btn_background_normal);
                    }
                }
            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", mPhoneNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_password_eye:
                // Blocks rapid repeat taps. The eye is made unclickable here, and ViewUtils is
                // asked to make it clickable again after 500 ms.
                v.setClickable(false);
                ViewUtils.setDelayedClickable(v, true, 500);
                mClickEye = true;
                mShowPassword = !mShowPassword;
                mEyeImageView.setSelected(mShowPassword);
                CharSequence password = mPhonePasswordInput.getText();
                // Switches between two input-type variations combined with TYPE_CLASS_TEXT. The
                // cursor is then moved to the end of the existing text, and the default typeface
                // is applied again after the type change.
                mPhonePasswordInput.setInputType((mShowPassword ? 144 : 128)
                        | InputType.TYPE_CLASS_TEXT);
                mPhonePasswordInput.setSelection(password.length());
                mPhonePasswordInput.setTypeface(Typeface.DEFAULT);
                break;
            case R.id.btn_pg_login_with_pass: {
                String pass = mPhonePasswordInput.getText().toString();
                // An empty password and one of the wrong length each get their own inline message.
                // Only a valid password hides the keyboard and sends the request.
                if (TextUtils.isEmpty(pass)) {
                    showErrorPromptTextView(getString(R.string.pg_login_password_empty), 2);
                } else if (!checkPasswordLenth(pass)) {
                    showErrorPromptTextView(getString(R.string.pg_login_password_invalid), 2);
                } else {
                    hideSoftwareKeyboard(mPhonePasswordInput);
                    loginFromPhone(mPhoneNumber, pass);
                }
            }
            break;
            case R.id.btn_pg_login_forget_pass:
                Statistics.Login.loginEvent("注册登录_点击忘记密码");
                showActionSheet(mItems);
                break;
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    /**
     * Accepts 6 to 20 characters inclusive, counted as Java chars. For example, "abcde" (5) fails,
     * a 20-character password passes and a 21-character one fails.
     */
    private boolean checkPasswordLenth(String password) {
        char[] passArray = password.toCharArray();
        if ((passArray.length < 6) || (passArray.length > 20)) {
            return false;
        }
        return true;
    }

    private void showVerifyLoginDialog() {
        CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.muti_password_error));
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {

            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
                // Dismisses the dialog first, then sends a code and leaves for the verification
                // screen.
                loginWithVerify();
                return;
            }
        };
        dialog.setPositiveOnClickLister(positiveOnClickLister);
        dialog.show();
    }

    // 通过手机提交
    private void loginFromPhone(String phone, String password) {
        // With no network, only a toast is shown and no request is made.
        if (!ShareModuleUtil.hasNet(this)) {
            showMessage(getString(R.string.network_error_tip));
        } else {
            // Cancels the earlier request before replacing it, so a late reply from that request
            // cannot drive the screen.
            if (mPhoneLoginFuture != null) {
                mPhoneLoginFuture.cancel(true);
            }

            mPhoneLoginFuture = new PhoneLogin(this, phone, password);
            showProgressDialog();
            mPhoneLoginFuture.get(new AsyncResult<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    hideProgressDialog();
                    // A successful login goes straight on to sync the baby list. The next screen
                    // depends on that sync, not on the login.
                    getBabys();
                }

                @Override
                public void onError(Exception e) {
                    hideProgressDialog();
                    String errorMessage = null;
                    int status = 0;
                    // Only a Fault carries a status to map to a server message. Any other
                    // exception, or a status with no mapped message, falls back to the
                    // network-timeout toast.
                    if (e instanceof Fault) {
                        Fault fault = (Fault) e;
                        status = fault.getStatus();
                        errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(
                                BabyLoginWithPasswordActivity.this, fault.getStatus());
                    }
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getString(R.string.network_timeout);
                        showMessage(errorMessage);
                    } else {
                        // Status 10511 and any unlisted status only set the inline prompt. Status
                        // 10510 also updates the counter: the first ten such replies raise it from
                        // 0 to 10, and the eleventh and every later one opens the dialog.
                        if (status == 10511) {
                            showErrorPromptTextView(errorMessage, 1);
                        } else if (status == 10510) {
                            showErrorPromptTextView(errorMessage, 2);
                            if (mErrorPassowrdCount < 10) {
                                mErrorPassowrdCount++;
                            } else {
                                showVerifyLoginDialog();
                            }
                        } else {
                            showErrorPromptTextView(errorMessage, 3);
                        }
                    }
                }
            });
        }
    }

    public void getBabys() {
        showProgressDialog();
        // True means an album is already bound, which leads to the timeline; false leads to
        // creating a new album. Either way this screen finishes first.
        AsyncResult result = new AsyncResult<Boolean>() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onSuccess(Boolean hasBoundAlbum) {
                hideProgressDialog();
                finish();
                if (hasBoundAlbum) {
                    gotoTimelineActivity();
                } else {
                    gotoNewAlbumActivity();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                hideProgressDialog();
                String errorMessage = null;
                int status = 0;
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    status = fault.getStatus();
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyLoginWithPasswordActivity.this, fault.getStatus());
                }
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.network_timeout);
                    showMessage(errorMessage);
                } else {
                    // Toasts a mapped message only for a non-zero status. A message resolved for
                    // status 0 is not shown.
                    if (status != 0) {
                        showMessage(errorMessage);
                    }

                }
            }
        };
        // attachAsyncTaskResult from the base activity connects the sync task to this callback.
        attachAsyncTaskResult(Baby360.getAlbumManager().syncBabyList(), result);
    }

    public void showErrorMessage(String message) {
        if (mErrorTipText != null) {
            if (mErrorTipText.getVisibility() != View.VISIBLE) {
                mErrorTipText.setVisibility(View.VISIBLE);
            }
            mErrorTipText.setText(message);
        }
    }

    public void hideErrorMessage() {
        if (mErrorTipText != null) {
            if (mErrorTipText.getVisibility() != View.INVISIBLE) {
                // Hides with INVISIBLE, so the prompt keeps its layout space. The text is cleared
                // only when the prompt was not already invisible.
                mErrorTipText.setVisibility(View.INVISIBLE);
                mErrorTipText.setText("");
            }
        }
    }

    @Override
    public void showMessage(String message) {
        RotateTextToast toast = new RotateTextToast(this, message,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void hideErrorPromptTextView(int hide) {
        hideErrorMessage();
    }

    @Override
    public void showEmailCheckStatus(int state) {

    }

    @Override
    public void showErrorPromptTextView(String errorText, int errorState) {
        // The error state passed in is not used, so states 1, 2 and 3 all look the same here.
        showErrorMessage(errorText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPhoneLoginFuture != null) {
            mPhoneLoginFuture.cancel(true);
        }
    }

    private void gotoTimelineActivity() {
        // A pending invitation check takes priority over both normal destinations.
        if (Baby360.getAlbumManager().checkWxInvitation()) {
            Intent intent = new Intent(this, BabyInvitationActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, TimeLineActivity.class);
            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing timeline in the
            // task instead of stacking a second one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    private void gotoNewAlbumActivity() {
        if (Baby360.getAlbumManager().checkWxInvitation()) {
            Intent intent = new Intent(this, BabyInvitationActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BabyNewAlbumActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Statistics.Login.loginEvent("注册登录_点击使用验证码登录按钮");
        loginWithVerify();
    }

    private void loginWithVerify() {
        Statistics.Login.loginEvent("注册登录_密码登录页面重发验证码");
        // The code is requested with the "forgetPass" type. The verification screen receives the
        // same phone number plus the forgot-password flag, and this screen finishes so Back does
        // not return to it.
        sendVerify(mPhoneNumber, "forgetPass");
        finish();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", mPhoneNumber);
        bundle.putString(FLAG_FORGET_PASS_KEY, FLAG_FORGET_PASS_VALUE);
        Intent intent = new Intent(this, BabyLoginWithVerifyActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
