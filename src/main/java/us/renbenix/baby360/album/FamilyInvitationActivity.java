/*
 * Runs the screen for inviting a family member by phone: the user picks their relation to the baby
 * and enters or picks a mobile number, then sends an invitation through the album manager.
 * onCreate builds the views, fills the relation from an optional intent extra and asks the
 * contacts cache to refresh. The relation comes back from SelectRelationActivity and the number
 * from typing or ContactsActivity, both through onActivityResult. MobileChangeListener keeps the
 * send button enabled only while both fields hold text and shows a contact-name hint. Sending
 * checks the network, the field contents and the existing family, then runs an async request that
 * closes the screen on success.
 */
package us.renbenix.baby360.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.util.SystemUtils;

import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.album.utils.BabyAlbumUtils;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.contacts.ContactsActivity;
import us.renbenix.baby360.contacts.ContactsCache;
import us.renbenix.baby360.contacts.ContactsInfo;
import us.renbenix.baby360.login.StatusErrorCodeMessage;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskActivity;
import us.renbenix.lib.async.Fault;

public class FamilyInvitationActivity extends AsyncTaskActivity implements View.OnClickListener {

    /**
     * Request code for the relation picker. Its answer is accepted only when it comes back with
     * RESULT_CODE (1), not with RESULT_OK.
     */
    public static final int REQUEST_CODE = 0;
    public static final int RESULT_CODE = 1;
    /**
     * Request code for the contact picker, whose answer is accepted only with RESULT_OK.
     */
    public static final int CONTACT_REQUEST_CODE = 3; //请求手机联系人的code
    public static final String KEY_ROLE_NAME = "key_role_name";

    private TitleView mTitleView ;

    private TextView mRelation;

    private TextView mInvitationPhone;//辅助显示联系人
    private EditText mEditInvitationPhone;
    private ImageView mMobileClearIcon;//清除手机输入框
    private ImageView mMobileIcon;//选择手机联系人

    private Button mBtnSendInvitation;
    /**
     * Set only after a relation picked here passes the uniqueness check, so a relation prefilled
     * from KEY_ROLE_NAME is not passed back to the picker.
     */
    private String mSelectRelation;//当用户已经选择 关系时 再进入该界面的时候，需要显示已选择的关系内容
    /**
     * Fetched once in initView, which runs before onCreate asks the cache to update, so
     * checkPhoneInBook searches what getContactsList returned at that moment.
     */
    private List<ContactsInfo> mPhoneNumbers;//手机联系人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_album_family_invatation_layout);

        // Must come before the intent is read, because mRelation is only assigned inside initView.
        initView();

        Intent intent = getIntent() ;
        if(intent != null){
            String roleName = intent.getStringExtra(KEY_ROLE_NAME) ;
            if(!TextUtils.isEmpty(roleName)) {
                mRelation.setText(roleName) ;
            }
        }

         // 更新手机联系人
        ContactsCache.getInstance(getApplicationContext()).updateContactsInfo();

    }

    public void initView() {
        //设置标题
        TextView textView = (TextView) findViewById(R.id.title_text_title);
        textView.setText(getString(R.string.invite_family_member));
        //返回按钮
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        mRelation = (TextView) findViewById(R.id.family_invitation_relation);
        findViewById(R.id.btn_family_invitation_relation).setOnClickListener(this);
        mInvitationPhone = (TextView) findViewById(R.id.family_invitation_phone);

        mEditInvitationPhone = (EditText) findViewById(R.id.edit_family_invitation_phone);
        mEditInvitationPhone.addTextChangedListener(new MobileChangeListener());
        mBtnSendInvitation = (Button) findViewById(R.id.family_invitation_send_invitation);
        mBtnSendInvitation.setOnClickListener(this);
        findViewById(R.id.family_invitation_mobile_icon).setOnClickListener(this);
        findViewById(R.id.family_invitation_phone_parent).setOnClickListener(this);

        mPhoneNumbers =  ContactsCache.getInstance(getApplicationContext()).getContactsList() ;

        mMobileClearIcon = (ImageView) findViewById(R.id.family_invitation_mobile_clear);
        mMobileIcon = (ImageView) findViewById(R.id.family_invitation_mobile_icon);
        mMobileClearIcon.setOnClickListener(this);
        mMobileIcon.setOnClickListener(this);
        mTitleView = (TitleView) findViewById(R.id.family_invitation_wx) ;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //设置关系
            case R.id.btn_family_invitation_relation:
                // Hidden before leaving the screen so the keyboard doesn't stay over the picker.
                hideSoftwareKeyboard(mEditInvitationPhone);
                Intent intent = new Intent(this, SelectRelationActivity.class);
                Bundle bundle = new Bundle();
                // The previous choice is passed as "role_name" only when one was picked on this
                // screen; otherwise the picker starts with no extras.
                if(mSelectRelation != null){
                    bundle.putString("role_name", mSelectRelation);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, REQUEST_CODE);
                break;
            //发送邀请
            case R.id.family_invitation_send_invitation:
                hideSoftwareKeyboard(mEditInvitationPhone);
                sendInvitation();
                // Logged after sendInvitation returns, whether or not validation let the request
                // go out.
                Statistics.onEventWithRoleName("邀请亲友页面_点击短信邀请", "点击“发送邀请”按钮", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                break;

            case R.id.family_invitation_mobile_clear:
                // Clearing the text fires MobileChangeListener, which disables the send button and
                // swaps the clear icon back to the contacts icon.
                mEditInvitationPhone.setText("");

                break;
            case R.id.family_invitation_mobile_icon:
                setContact();
                Statistics.onEventWithRoleName("邀请亲友页面_点击短信邀请", "点击通讯录图标", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                break;
            case R.id.title_back_btn:
                finish();
                Statistics.onEventWithRoleName("邀请亲友页面_点击短信邀请", "返回", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                break;
            // Tapping anywhere on the phone row focuses the field and forces the keyboard open.
            // There is no break, so control falls into default, which only breaks.
            case R.id.family_invitation_phone_parent:
                mEditInvitationPhone.requestFocusFromTouch();
                showSoftInput(mEditInvitationPhone);

            default:
                break;
        }

    }

    @Override
    protected void onPause(){
        super.onPause();
        hideSoftwareKeyboard(mEditInvitationPhone) ;
    }
    /**
     * 邀请的人是否在当前的家庭成员中
     */
    private boolean checkInFamilyMember(String mobile){
        // Reads the cached family on every call and needs an exact string match against each
        // member's mobile, so the trimmed input must be written the same way as the stored number.
        BabyFamilyCache babyFamilyCache = new BabyFamilyCache(this) ;
        List<BabyMember> babyMembers = babyFamilyCache.getBabyFamily().getBabyRelation() ;
        for(BabyMember babyMember : babyMembers){
            if(babyMember.mobile.equals(mobile)){
                return true ;
            }
        }
        return false ;
    }

    //发送邀请
    public void sendInvitation() {
        // Nothing is validated until the network check passes; offline, only the error tip is
        // shown.
        if (!ShareModuleUtil.hasNet(this)) {
            showMessage(getString(R.string.network_error_tip));
        } else {
            String roleName = mRelation.getText().toString().trim();
            final String mobile = mEditInvitationPhone.getText().toString().trim();

             BabyInfoCache babyInfoCache = new BabyInfoCache(this) ;
            // The current user's own role name, sent as the second argument, while roleName is the
            // relation being offered to the invitee.
            final String sendRoleName = babyInfoCache.getBabyInfo().roleName;

            // False with no message for an empty field, and false with a format message for an
            // invalid number; an invalid number never reaches the family check.
            boolean isValid = checkNotNull(roleName, mobile);
            if (isValid) {
                // 判断邀请的人是否在家庭成员里面
               if(checkInFamilyMember(mobile)){
                    showErrorDialog() ;
                } else {
                   // Argument order is the invitee's relation, then the sender's role, then the
                   // mobile.
                   doSendInvitation(roleName, sendRoleName, mobile);
                }
            }
        }
    }


    /**
     * 读取联系人
     */
    public void setContact() {
        Intent intent = new Intent(this, ContactsActivity.class);
        startActivityForResult(intent, CONTACT_REQUEST_CODE);
    }

    /**
     * 显示已存在重弹框
     */
    private void showErrorDialog() {
        CommonAlertDialog dialog = new CommonAlertDialog(FamilyInvitationActivity.this, getString(R.string.contactor_have_in_family_member));
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
            }
        };
        dialog.setPositiveOnClickLister(positiveOnClickLister);
        // With both cancel paths off, the positive button is the only way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * 验证内容是否为空
     */
    public boolean checkNotNull(String name, String mobile) {
        // Returns without a message, because the send button is normally disabled while either
        // field is empty.
        if (TextUtils.isEmpty(name)
                || TextUtils.isEmpty(mobile)) {
            return false;
        }
        if (!SystemUtils.checkPhoneNumber(mobile)) {
            showMessage(getString(R.string.family_invitation_input_error_phone_format));
            return false;
        }
        return true;
    }

    public void doSendInvitation(String babyrolename, String rolename, String mobile) {
        // The progress dialog is shown before the request starts, and both callbacks hide it
        // first.
        showProgressDialog();
        AsyncResult<Void> result = new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void o) {
                hideProgressDialog();
                showMessage(getString(R.string.send_invitation_success));
                finish();
            }

            @Override
            public void onError(Exception e) {
                // A Fault's status is mapped to a server message. A non-Fault error, or a status
                // with no message, falls back to the network-timeout text.
                String msg = null;
                hideProgressDialog();
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    int status = fault.getStatus();
                    msg = StatusErrorCodeMessage.getServerStatusErrorMessage(FamilyInvitationActivity.this, status);
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.network_timeout);
                }
                showMessage(msg);
            }
        };
        // The task returned by the album manager is handed to the base class together with the
        // callbacks above.
        attachAsyncTaskResult(Baby360.getAlbumManager().sendInvitation(babyrolename, rolename, mobile), result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.hideSoftwareKeyboard(mEditInvitationPhone);
        // This sets the button state from both fields before either branch runs, and also for
        // canceled or unmatched results. The relation branch works out the state again.
        changeBtnClickStatus(!mRelation.getText().toString().equals("") && !mEditInvitationPhone.getText().toString().equals(""));
        // Only the relation picker's RESULT_CODE is accepted here. A canceled picker leaves the
        // relation unchanged.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            Statistics.onEventWithRoleName("邀请亲友页面_点击短信邀请", "填写与宝贝的关系", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
            Bundle bundle = data.getExtras();
            String roleName = bundle.getString("relation");
            // A role already held by someone else only shows a dialog; the previous relation and
            // mSelectRelation stay as they were.
            boolean isExist = Baby360.getAlbumManager().isExsitUniqueRoleName(roleName);
            if(isExist){
                BabyAlbumUtils.showRoleExsitDialog(this, roleName);
            } else {
                mRelation.setText(roleName);
                mSelectRelation = roleName;
                // Recomputed after setText so the button reflects the new relation combined with
                // the current phone text.
                if(mRelation.getText().equals("") || mEditInvitationPhone.getText().toString().equals("")) {
                    changeBtnClickStatus(false);
                } else {
                    changeBtnClickStatus(true);
                }
            }
        } else if (requestCode == CONTACT_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String phoneNumber = data.getStringExtra("phone_number");

                // setText fires MobileChangeListener, which fills the hint from the address book
                // and shows the clear icon. The lines below then restore the contacts icon and,
                // when a name came back, replace the hint with it.
                mEditInvitationPhone.setText(getFormatPhone(phoneNumber));//去除空格
                mEditInvitationPhone.setSelection(mEditInvitationPhone.length());
                mMobileClearIcon.setVisibility(View.GONE);
                mMobileIcon.setVisibility(View.VISIBLE);

                // 手机联系人
                String contactName = data.getStringExtra("contact_name") ;
                if(contactName !=null) {
                    mInvitationPhone.setText(contactName);
                }

            }
        }
    }

    /**
     * Removes spaces and dashes, then a leading +86. For example, "+86 138-0000-0000" becomes
     * "+8613800000000" and then "13800000000". Other country prefixes are kept.
     */
    private String getFormatPhone(String phoneNumber) {
        String phone = phoneNumber.replaceAll(" ", "");
        phone = phone.replaceAll("-", "");

        // 去掉国家区号
        if(phone.startsWith("+86")){
            phone = phone.substring(3);
        }
        return phone;
    }

    /**
     * 获得手机联系人里的相应联系人
     */
    private String checkPhoneInBook(String string) {

        // Shorter input returns "" so no hint appears while typing. Once 11 characters are
        // present, each contact's number is normalised with getFormatPhone and compared with the
        // raw input. The first match's name is returned, otherwise a fixed not-in-contacts text.
        // For example, "1380000000" (10 characters) gives "", and the 11th digit triggers the
        // scan.
        if( string.length() >= 11){
            for (int i = 0 ; i < mPhoneNumbers.size(); i ++){
                String phoneNumber = getFormatPhone(mPhoneNumbers.get(i).getPhoneNumber()) ;
                if(phoneNumber.equals(string)){
                    return mPhoneNumbers.get(i).getName() ;
                }
            }
            return "不在通讯录" ;
        }

        return "" ;
    }

    /**
     * 隐藏键盘
     */
    @Override
    public void hideSoftwareKeyboard(EditText editText) {
        // Any exception while hiding is printed and swallowed, so onPause and the click handlers
        // go on.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示键盘
     */
    @Override
    public void showSoftInput(View editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though focus came from a tap on the parent row
        // rather than on the field.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED) ;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding Back finishes and logs only once. The logged event is
        // the same one as for the title back button.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            Statistics.onEventWithRoleName("邀请亲友页面_点击短信邀请", "返回", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 修改邀请按钮的点击状态
     */
    private void changeBtnClickStatus(boolean isEnable) {
        // The enabled state and the background are changed together so the button's look always
        // matches whether it can be clicked.
        if(isEnable) {
            mBtnSendInvitation.setEnabled(true);
            mBtnSendInvitation.setBackgroundResource(R.drawable.pg_accept_invitation_btn_background);
        } else {
            mBtnSendInvitation.setEnabled(false);
            mBtnSendInvitation.setBackgroundResource(R.drawable.baby_login_btn_background_normal);
        }
    }

    /**
     * 手机号输入监听器
     */
    public class MobileChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
           // Runs before the edit, so an already empty field clears any leftover hint before the
           // first character arrives.
           if(mEditInvitationPhone.getText().toString().equals("")){
                mInvitationPhone.setText("") ;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field itself rather than s, which holds the same text after the change.
            String inputValue = mEditInvitationPhone.getText().toString();
            if(inputValue.equals("") || mRelation.getText().toString().equals("")) {
                changeBtnClickStatus(false);
            } else {
                changeBtnClickStatus(true);
            }

            // An empty field shows the contacts icon and no hint; any text shows the clear icon
            // and the address-book lookup result.
            if(inputValue.equals("")){
                mInvitationPhone.setText("") ;
                mMobileIcon.setVisibility(View.VISIBLE);
                mMobileClearIcon.setVisibility(View.GONE);
            } else {
                mInvitationPhone.setText(checkPhoneInBook(inputValue));
                mMobileIcon.setVisibility(View.GONE);
                mMobileClearIcon.setVisibility(View.VISIBLE);
            }

        }
    }

}
