/*
 * Lets a signed-in user set a new password and then routes them into the album screens. onCreate
 * reads the stored user's id and token and an optional forget-password flag. When that flag is
 * set, the title back button is hidden and the back key only shows a tip dialog, so back
 * navigation stays on this screen. setNewPassword checks the input and sends a ModifyPassword
 * request. On success it saves the returned token with updated password flags, then goBabyAlbum
 * syncs the baby list and opens either the timeline or the new-album screen, with an invitation
 * screen taking priority in both cases.
 */
package us.renbenix.baby360.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.util.ViewUtils;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.BabyInvitationActivity;
import us.renbenix.baby360.album.BabyNewAlbumActivity;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.login.model.ModifyPassword;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.login.view.EditTextWithPrompt;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;

public class PGNewModifyPasswordActivity extends PGLoginBaseActivity implements View.OnClickListener {

    private EditTextWithPrompt mEmailPasswordInput = null;
    private ImageView mEyeImageView;
    /**
     * Tracks whether the password is shown in plain text; the eye icon toggles it and mirrors it
     * in its selected state.
     */
    private boolean mShowPassword = false;
    private Button mBtnSetPass;

    /**
     * The password request in flight, kept so a new submit or onDestroy can cancel it.
     */
    private ModifyPassword mModifyPassword;
    private User.Info mUserInfo;
    private String mUserId;
    private String mUserToken;

    /**
     * Holds the FLAG_FORGET_PASS_KEY extra; only the exact string "FLAG_FORGET_PASS_VALUE" turns
     * on forget-password mode.
     */
    private String mForgetPassFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modify_password);
        User user = User.create(this);
        // An invalid user calls finish, but finish does not stop this method, so the flag is still
        // read and initView still runs with mUserInfo, mUserId and mUserToken left null; onSuccess
        // checks mUserInfo for this case.
        if (user.isValidate()) {
            mUserInfo = user.getInfo();
            mUserId = mUserInfo.userId;
            mUserToken = mUserInfo.token;
        } else {
            finish();
        }
        if (getIntent().getExtras() != null) {
            mForgetPassFlag = getIntent().getExtras().getString("FLAG_FORGET_PASS_KEY");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        hideSoftwareKeyboard(mEmailPasswordInput);
        if (mModifyPassword != null) {
            // Cancels a pending password request before the activity goes away.
            mModifyPassword.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.id_modify_password_root_view);
        setRootViewBackground(mRootView);
        TitleView view = (TitleView) findViewById(R.id.title_view_main);
        view.setOnTitleViewClickListener(this);
        view.setTiTleText(R.string.set_new_passowrd);


        mEmailPasswordInput = (EditTextWithPrompt) findViewById(R.id.register_password_edittext);
        mEmailPasswordInput.setTypeface(Typeface.DEFAULT);
        mEmailPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Clears the error prompt after each edit and enables the button only while the field
            // holds text; it relies on mBtnSetPass being assigned further down in initView before
            // any edit arrives.
            @Override
            public void afterTextChanged(Editable s) {
                hideErrorMessage();
                if (!mEmailPasswordInput.getText().toString().equals("")) {
                    mBtnSetPass.setEnabled(true);
                    mBtnSetPass.setBackgroundResource(R.drawable.pg_accept_invitation_btn_background);
                } else {
                    mBtnSetPass.setEnabled(false);
                    mBtnSetPass.setBackgroundResource(R.drawable.baby_login_btn_background_normal);
                }
            }
        });

        mEyeImageView = (ImageView) findViewById(R.id.register_password_eye);
        mEyeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the first tap sets mShowPassword to true, selects the icon and switches
                // the variation to visible password; the next tap switches back.
                mShowPassword = !mShowPassword;
                mEyeImageView.setSelected(mShowPassword);
                Editable editable = mEmailPasswordInput.getText();
                mEmailPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | (mShowPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Places the cursor at the end of the text again after the input type change, and
                // sets the typeface again because password input types can switch the view to a
                // monospace face.
                mEmailPasswordInput.setSelection(editable.length());
                mEmailPasswordInput.setTypeface(Typeface.DEFAULT);
            }
        });

        mBtnSetPass = (Button) findViewById(R.id.id_modify_password_btn);
        mBtnSetPass.setOnClickListener(this);

        ImageView back = (ImageView) findViewById(R.id.title_back_btn);
        back.setOnClickListener(this);

        // In forget-password mode the title back button is hidden, and onClick also ignores it.
        if (mForgetPassFlag != null && mForgetPassFlag.equals("FLAG_FORGET_PASS_VALUE")) {
            back.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
        }

        mErrorTipText = (TextView) findViewById(R.id.id_modify_password_error_prompt_text);
        // Called after mErrorTipText is assigned so the screen starts without a prompt.
        hideErrorMessage();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is always consumed: in forget-password mode it shows the tip dialog
                // and stays here; otherwise it enters the album flow, as the title back button
                // does.
                if (mForgetPassFlag != null && mForgetPassFlag.equals("FLAG_FORGET_PASS_VALUE")) {
                    showTipDialog();
                } else {
                    goBabyAlbum();
                }
                isConsume = true;
                break;

            default:
                isConsume = super.onKeyDown(keyCode, event);
                break;
        }
        return isConsume;
    }

    /**
     * The positive button only dismisses the dialog and outside touches are ignored, so the dialog
     * informs without leaving the screen.
     */
    private void showTipDialog() {
        CommonAlertDialog commonAlertDialog = new CommonAlertDialog(this, R.string.modify_pass_tip);
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog commonAlertDialog) {
                commonAlertDialog.dismiss();
            }
        };
        commonAlertDialog.setPositiveOnClickLister(positiveOnClickLister);
        commonAlertDialog.setCanceledOnTouchOutside(false);
        commonAlertDialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_modify_password_btn:
                // Turns off clicks on the button at once and hands it to
                // ViewUtils.setDelayedClickable with a 500 delay, so rapid taps do not each start
                // a request.
                v.setClickable(false);
                ViewUtils.setDelayedClickable(v, true, 500);
                setNewPassword();
                break;
            case R.id.title_back_btn:
                if (mForgetPassFlag != null && mForgetPassFlag.equals("FLAG_FORGET_PASS_VALUE")) {
                    break;
                }
                goBabyAlbum();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the raw, untrimmed password, then replaces any pending request with a new
     * ModifyPassword task for the stored user id and token.
     */
    public void setNewPassword() {
        hideSoftwareKeyboard(mEmailPasswordInput);
        if (!ShareModuleUtil.hasNet(this)) {
            showMessage(getString(R.string.network_error_tip));
            return;
        }
        final String password = mEmailPasswordInput.getText().toString();
        if (!ShareModuleUtil.hasNet(this)) {
            showMessage(getString(R.string.pg_login_network_exception));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showErrorMessage(getString(R.string.pg_login_password_empty));
            return;
        }
        // Length bounds are inclusive: 5 characters are rejected, 6 and 20 pass, 21 are rejected;
        // spaces count because the text is not trimmed.
        if (password.length() < 6 || password.length() > 20) {
            showErrorMessage(getString(R.string.pg_login_password_prompt));
            return;
        }
        // Asks any earlier request to stop before the field is overwritten by the new one.
        if (mModifyPassword != null) {
            mModifyPassword.cancel(true);
        }
        mModifyPassword = new ModifyPassword(this, password, mUserId, mUserToken);
        showDialog();
        mModifyPassword.get(new AsyncResult<String>() {
            @Override
            public void onSuccess(String token) {
                dismissDialog();
                // mUserInfo is null when onCreate found no valid user; in that case the activity
                // just closes.
                if (mUserInfo == null) {
                    finish();
                } else {
                    // Marks the password as set, stores the token returned by the server, and
                    // saves the info through a new User before entering the album flow.
                    mUserInfo.forgetPass = 0;
                    mUserInfo.setPass = 1;
                    mUserInfo.token = token;
                    User user = new User(PGNewModifyPasswordActivity.this, mUserInfo);
                    user.save();
                    goBabyAlbum();
                    showMessage(getString(R.string.set_password_success));
                }
            }

            @Override
            public void onError(Exception error) {
                dismissDialog();
                String errorMessage = null;
                if (error instanceof Fault) {
                    Fault fault = (Fault) error;
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(PGNewModifyPasswordActivity.this, fault.getStatus());
                }
                // A mapped server message goes to the inline prompt; anything else, including
                // errors that are not a Fault, shows the network_timeout toast.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.network_timeout);
                    showMessage(errorMessage);
                } else {
                    showErrorMessage(errorMessage);
                }

            }
        });
    }

    //进入宝宝相册逻辑
    protected void goBabyAlbum() {
        //跳转到宝宝相册界面
        getBabys();
    }

    /**
     * Syncs the baby list and picks the next screen from the Boolean result; this activity
     * finishes only on success, so an error leaves the user here.
     */
    public void getBabys() {
        showDialog();
        attachAsyncTaskResult(Baby360.getAlbumManager().syncBabyList(), new AsyncResult<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                dismissDialog();
                finish();
                // true leads to the timeline flow and false to the new-album flow; each first
                // checks checkWxInvitation for a pending invitation.
                if (result) {
                    gotoTimelineActivity();
                } else {
                    gotoNewAlbumActivity();
                }
            }

            @Override
            public void onError(Exception error) {
                dismissDialog();
                String errorMessage = null;
                int status = 0;
                if (error instanceof Fault) {
                    Fault fault = (Fault) error;
                    status = fault.getStatus();
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(PGNewModifyPasswordActivity.this, fault.getStatus());
                }
                // A message is shown only when it maps from a Fault whose status is not 0; a Fault
                // with status 0 but a mapped message shows nothing.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.network_timeout);
                    showMessage(errorMessage);
                } else {
                    if (status != 0) {
                        showMessage(errorMessage);
                    }
                }
            }
        });

    }

    private void gotoTimelineActivity() {
        //判断登陆前有没有微信邀请，如果有要先跳转到遮罩页面
        if (Baby360.getAlbumManager().checkWxInvitation()) {
            Intent intent = new Intent(this, BabyInvitationActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, TimeLineActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a TimeLineActivity already in the task and removes
            // the activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Runs the same invitation check as gotoTimelineActivity, but starts the album screen without
     * flags.
     */
    private void gotoNewAlbumActivity() {
        //判断登陆前有没有微信邀请，如果有要先跳转到遮罩页面
        if (Baby360.getAlbumManager().checkWxInvitation()) {
            Intent intent = new Intent(this, BabyInvitationActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BabyNewAlbumActivity.class);
            startActivity(intent);
        }
    }
}
