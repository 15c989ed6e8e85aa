/*
 * Lets the user edit their own nickname. The current value arrives as the NICK_NAME extra and
 * prefills the field. The save button checks the network, then trims and validates the text, then
 * sends it through User.changeNickname while a progress dialog shows. On success, the trimmed name
 * goes back to the caller as the NICK_NAME extra with result code RESULT_CODE and the screen
 * closes. On failure, a message from the server status (or a timeout text) is shown and the screen
 * stays open.
 */
package us.renbenix.baby360.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.login.StatusErrorCodeMessage;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskActivity;
import us.renbenix.lib.async.Fault;

public class EditNickNameActivity extends AsyncTaskActivity implements View.OnClickListener {

    /**
     * Result code sent back only after a successful save, so callers should read NICK_NAME from
     * the returned intent only when they get this code.
     */
    public static final int RESULT_CODE = 1;
    public static final String NICK_NAME = "nick_name";
    private EditText mEditNickName;
    private TextView mBtnSave;
    /**
     * Holds the incoming nickname until a save, when modifyNickName overwrites it with the trimmed
     * text that onSuccess returns.
     */
    private String mNickName;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_album_edit_nick_name_layout);

        Bundle bundle = getIntent().getExtras();
        // Without extras mNickName stays null and the field starts empty.
        if(bundle != null){
            mNickName = bundle.getString(NICK_NAME);
        }

        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title_text_title);
        title.setText(R.string.user_info_edit_nickname);

        mBtnSave = (TextView) findViewById(R.id.title_right_btn);
        mBtnSave.setVisibility(View.VISIBLE);
        mBtnSave.setText(R.string.btn_save);
        mBtnSave.setOnClickListener(this);

        mEditNickName = (EditText) findViewById(R.id.pg_edit_nick_name_edit);
        mEditNickName.setText(mNickName);
        // Places the cursor after the prefilled text, e.g. at index 4 for a four-character name.
        mEditNickName.setSelection(mEditNickName.length());

        findViewById(R.id.title_back_btn).setOnClickListener(this);
        mEditNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any editor action, such as Done, only hides the keyboard; returning true
                // consumes it, so saving still needs the title button.
                hideSoftInputKeyBoard(mEditNickName);
                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn: //返回按钮
                finish();
                break;
            case R.id.title_right_btn://保存按钮
                // Checked before validation, so an offline tap shows the network tip and sends
                // nothing.
                if (!ShareModuleUtil.hasNet(this)) {
                    showMessage(getString(R.string.network_error_tip));
                    return;
                }
                modifyNickName();
                break;

            default:
                break;
        }
    }

    /*****************************************************************
     *
     *内部方法
     *
     ******************************************************************/

    /**
     * 上传到服务器
     */
    private void modifyNickName() {

        mNickName = mEditNickName.getText().toString().trim();
        // The limit counts characters of the trimmed text: "  abcdefghi " trims to 9 characters
        // and is rejected, while " Tom " becomes "Tom" and is sent.
        if(TextUtils.isEmpty(mNickName) || mNickName.length() > 8){
            showNickNameNotEmpty();
            return;
        }
        doModifyNickName(mNickName);
    }

    /**
     * 昵称提示消息
     */

    private void showNickNameNotEmpty(){
        // One dialog text covers both empty and too-long input, and its only button just dismisses
        // it.
        CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.user_info_nickname_limit));
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
            }
        };

        dialog.setPositiveOnClickLister(positiveOnClickLister);
        dialog.show();

    }

    /**  修改昵称*/
    public void doModifyNickName(final String nickName){
        User user = User.create(this);
        showProgressDialog();
        attachAsyncTaskResult(user.changeNickname(nickName), new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideProgressDialog();

                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                // When reached through modifyNickName, mNickName holds the same trimmed text as
                // nickName; the field, not the parameter, is what gets returned.
                bundle.putString(NICK_NAME, mNickName);
                intent.putExtras(bundle);
                setResult(RESULT_CODE, intent);
                finish();
            }

            @Override
            public void onError(Exception ex) {
                hideProgressDialog();
                String informPrompts = null;
                // Only a Fault carries a server status to translate; other exceptions, or a status
                // with no matching message, fall back to the timeout text.
                if (ex instanceof Fault) {
                    Fault fault = (Fault) ex;
                    int status = fault.getStatus();
                    informPrompts = StatusErrorCodeMessage.getServerStatusErrorMessage(EditNickNameActivity.this, status);
                }
                if (TextUtils.isEmpty(informPrompts)) {
                    informPrompts = getString(R.string.network_timeout);
                }
                showMessage(informPrompts);
            }
        }) ;
    }

    private void hideSoftInputKeyBoard(EditText input) {
        // Failures from the input method service are printed and ignored, leaving the keyboard as
        // it was.
        try {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
