/*
 * Shows the signed-in user's profile from locally stored User info, then refreshes it from the
 * server, and lets the user edit the nickname, set a password, change the avatar or log out.
 * Clicks on the avatar or the logout row set mCurrentFlag before showing an action sheet, and the
 * dialog click handler branches on that flag. The avatar path runs from the camera (into a temp
 * file) or the gallery, to CropActivity, then to a Base64 upload through User.changeAvatar. The
 * event-bus registration in onCreate is undone in onDestroy, and leaving after a successful upload
 * returns RESULT_OK.
 */
package us.renbenix.baby360.album;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.AlbumConstant;
import us.renbenix.baby360.album.model.GuidePageBackEvent;
import us.renbenix.baby360.album.model.LoginoutEvent;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.login.BabyRegisterOrLoginActivity;
import us.renbenix.baby360.login.StatusErrorCodeMessage;
import us.renbenix.baby360.login.model.GetUserInfo;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskFragmentActivity;
import us.renbenix.lib.async.Fault;
import us.renbenix.baby360.album.view.CircleImageView;

/**
 * 用户管理
 *
 */
public class UserInfoActivity extends AsyncTaskFragmentActivity implements android.view.View.OnClickListener {

    public static final String TAG = "UserInfoActivity";
    public static final String FILE_PATH = "filePath";

    /**
     * Records which action sheet is showing; it starts at 0, which matches neither flag, so a
     * dialog click before any sheet is shown does nothing.
     */
    private int mCurrentFlag;
    /**
     * Request codes 0 and 4 must stay distinct from the codes 1 (camera), 2 (gallery) and
     * 3 (crop) of AlbumConstant.
     */
    public static final int CHANGE_NICK_NAME_CODE = 0;
    public static final int SET_PASSWORD_CODE = 4;
    /**
     * These two are values for mCurrentFlag, not request codes.
     */
    public static final int LOGIN_OUT_FLAG = 5;
    public static final int UPDATE_AVATAR_FLAG = 6;

    /**
     * The pending profile fetch, kept so a new fetch or onDestroy can cancel it.
     */
    private GetUserInfo mGetUserInfoFuture;

    private TextView mUserName;

    private CircleImageView mUserAvatar;
    private TextView mMobile;
    private TextView mPassword;
    private EditText mEmail;

    /**
     * Sheet entries by index: 0 is camera and 1 is album, matching the `which` values checked in
     * the dialog onClick.
     */
    public String[] avatar;
    public String[] LOGIN_OUT;
    /**
     * Camera output file; it is reused when a cancelled crop relaunches the camera.
     */
    private File mTempFile;

    /**
     * Set only after a successful avatar upload; both back paths then return RESULT_OK to the
     * caller.
     */
    private boolean mIsModifyAvatar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_album_user_info_layout);
        // Labels are built here rather than at field initialisation because getString needs the
        // created activity.
        avatar = new String[]{getString(R.string.action_sheet_camera), getString(R.string.action_sheet_from_album)};
        LOGIN_OUT = new String[]{getString(R.string.action_sheet_login_out)};
        // Cached info fills the views first, and the server fetch then refreshes them.
        this.initView();
        getUserInfoFromServer();
        // Registration lets onEvent receive GuidePageBackEvent until onDestroy unregisters.
        PGEventBus.getInstance().register(this);
    }

    /**
     * 初始化界面
     */
    public void initView() {
        TextView tvTitle = (TextView) this.findViewById(R.id.title_text_title);
        tvTitle.setText(R.string.personal_info);

        mUserName = (TextView) this.findViewById(R.id.pg_user_info_nick_name);
        mMobile = (TextView) this.findViewById(R.id.pg_user_info_mobile);
        mPassword = (TextView) this.findViewById(R.id.pg_user_info_password);
        mUserAvatar = (CircleImageView) this.findViewById(R.id.user_info_user_avatar);
        mUserAvatar.setOnClickListener(this);

        this.findViewById(R.id.pg_user_info_login_out).setOnClickListener(this);
        this.findViewById(R.id.pg_user_info_nickname_item).setOnClickListener(this);
        this.findViewById(R.id.title_back_btn).setOnClickListener(this);
        this.findViewById(R.id.pg_user_info_modify_pass).setOnClickListener(this);
        this.setUserInfo();
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo() {
        // Reads the locally stored info; the same read runs again after each server fetch.
        User user = User.create(this);
        User.Info info = user.getInfo();

        mMobile.setText(info.mobile);
        mUserName.setText(info.nickname);
        // setPass of 1 means a password exists; the row is then disabled because this screen only
        // sets a password and never changes it.
        if (info.setPass == 1) {
            mPassword.setText(R.string.has_set_password);
            this.findViewById(R.id.pg_user_info_modify_pass).setEnabled(false);
        } else {
            mPassword.setText(R.string.password_not_set);
            this.findViewById(R.id.pg_user_info_modify_pass).setEnabled(true);
        }
        // The second argument is the fallback image chosen by the album role name, used when
        // info.avatar gives no image.
        mUserAvatar.setImageUri(info.avatar, BabyMemberUtil.getUserDefaultAvatarResId(Baby360.getMyAlbum().getMyRoleName()));
    }

    /**
     * The logout sheet's confirm, here and on the settings screen: a user without a password is
     * sent to set one instead of being logged out, and a null info logs out directly.
     */
    public static void confirmLoginOut(Activity activity) {
        User.Info info = User.create(activity).getInfo();
        if (info != null && info.setPass != 1) {
            Intent intent = new Intent(activity, UserInfoModifyPasswordActivity.class);
            // The result comes back to the given activity's onActivityResult under
            // SET_PASSWORD_CODE.
            activity.startActivityForResult(intent, SET_PASSWORD_CODE);
        } else {
            loginOut(activity);
        }
    }

    /**
     * Order: end the session, notify subscribers, clear cached user data, then open the login
     * screen; the calling activity is not finished here.
     */
    public static void loginOut(Activity activity) {
        User user = User.create(activity);
        if (user != null) {
            user.logout();
        }
        PGEventBus.getInstance().post(new LoginoutEvent());
        // 清理用户相关信息
        UserUtils.clearUserInfoCache(activity);
        // 启动登录界面
        Intent intent = new Intent(activity, BabyRegisterOrLoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Delivered by PGEventBus while registered; it closes this screen.
     */
    public void onEvent(GuidePageBackEvent guidePageBackEvent) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.user_info_user_avatar: {
                // The flag must be set before the sheet appears so the dialog handler knows which
                // sheet answered.
                mCurrentFlag = UPDATE_AVATAR_FLAG;
                this.showActionSheet(avatar);
                break;
            }

            case R.id.pg_user_info_nickname_item: {
                //点击用户昵称
                Statistics.SlideMenu.personalInfoEvent("点击用户昵称");
                String nickName = mUserName.getText().toString().trim();
                Bundle bundle = new Bundle();
                Intent i = new Intent(this, EditNickNameActivity.class);
                // The "nick_name" key is the same one read back from the result in
                // onActivityResult.
                bundle.putString("nick_name", nickName);
                i.putExtras(bundle);
                startActivityForResult(i, CHANGE_NICK_NAME_CODE);
                break;
            }

            case R.id.pg_user_info_modify_pass: {
                //点击设置或修改账户密码
                Statistics.SlideMenu.personalInfoEvent("点击设置账户密码");
                User.Info info = User.create(this).getInfo();
                // Only an account without a password gets the setting screen; with setPass 1 the
                // row is also disabled.
                if (info.setPass == 0) {
                    Intent intent = new Intent(this, UserInfoModifyPasswordActivity.class);
                    startActivityForResult(intent, SET_PASSWORD_CODE);
                }
                break;
            }
            case R.id.pg_user_info_login_out: {
                //点击退出登录
                mCurrentFlag = LOGIN_OUT_FLAG;
                showActionSheet(LOGIN_OUT);
                Statistics.SlideMenu.personalInfoEvent("点击退出登录");
                break;
            }
            case R.id.title_back_btn: {
                // Same result logic as the hardware back key in onKeyDown.
                if (mIsModifyAvatar) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            }
            default:
                break;
        }

    }

    /**
     * 获取用户信息
     */
    public void getUserInfoFromServer() {
        // Cancelling the previous fetch keeps at most one request in flight.
        if (mGetUserInfoFuture != null) {
            mGetUserInfoFuture.cancel(true);
        }
        mGetUserInfoFuture = new GetUserInfo(this);
        mGetUserInfoFuture.get(new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                PGLog.i(TAG, "获取用户信息成功");
                // Refreshes the views by reading the stored User info again.
                setUserInfo();
            }

            @Override
            public void onError(Exception e) {
                // Errors are only printed, so the cached values stay on screen.
                e.printStackTrace();
            }
        });
    }

    /**
     * Receives the Base64 image text produced in onActivityResult, not a file path.
     */
    private void modifyAvatar(String path) {
        User user = User.create(this);
        showProgressDialog();
        attachAsyncTaskResult(user.changeAvatar(path), new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void integer) {
                hideProgressDialog();
                mIsModifyAvatar = true;
                // Info is read again after the upload so the view shows the avatar URI saved for
                // the new image.
                User.Info info = User.create(UserInfoActivity.this).getInfo();
                mUserAvatar.setImageUri(info.avatar);
                showMessage(getString(R.string.upload_avatar_success));
            }

            @Override
            public void onError(Exception e) {
                hideProgressDialog();
                String message = null;
                // A Fault's status is mapped to a server message; for any other exception, or a
                // status with no message, the network-timeout text is shown. For example, a plain
                // IOException leaves message null, so the timeout text appears.
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    int status = fault.getStatus();
                    message = StatusErrorCodeMessage.getServerStatusErrorMessage(UserInfoActivity.this, status);
                }
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.network_timeout);
                }
                showMessage(message);
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The logout sheet has one entry, so `which` is not checked.
        if (mCurrentFlag == LOGIN_OUT_FLAG) {
            confirmLoginOut(this);
        } else if (mCurrentFlag == UPDATE_AVATAR_FLAG) {
            if (which == 0) {
                Statistics.SlideMenu.personalInfoEvent("点击修改头像_拍照");
                // The temp file must exist before the camera starts, because EXTRA_OUTPUT makes
                // the camera write the full image there.
                createTempFile();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                startActivityForResult(intent, AlbumConstant.PHOTO_REQUEST_TAKEPHOTO);
            } else if (which == 1) {
                Statistics.SlideMenu.personalInfoEvent("点击修改头像_从相册选择");
                GalleryActivity.launchSelectBabyPicPage(this, AlbumConstant.PHOTO_REQUEST_GALLERY);
            }
        }
    }

    private void createTempFile() {
        // Tries the external cache first; if the file still does not exist after createNewFile,
        // the name moves to the internal cache directory.
        String filePath = getExternalCacheDir() + File.separator + "crop_pic_for_baby_temp.jpg";
        mTempFile = new File(filePath);
        if (!mTempFile.exists()) {
            try {
                mTempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!mTempFile.exists()) {
                filePath = getCacheDir() + File.separator + "crop_pic_for_baby_temp.jpg";
                mTempFile = new File(filePath);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // fromCamera and path are declared outside the switch so the camera case can fall through
        // into the gallery case with them set.
        boolean fromCamera = false;
        String path = null;
        switch (requestCode) {
            case CHANGE_NICK_NAME_CODE:
                // The nickname screen signals success with its own RESULT_CODE, not RESULT_OK.
                if (resultCode == EditNickNameActivity.RESULT_CODE && data != null) {
                    String nickName = data.getExtras().getString("nick_name");
                    mUserName.setText(nickName);
                }
                break;
            case AlbumConstant.PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    fromCamera = true;
                    if (mTempFile != null) {
                        path = mTempFile.getAbsolutePath();
                        GLogger.i(UserInfoActivity.TAG, "PHOTO_REQUEST_TAKEPHOTO path = " + path);
                    }
                } else {
                    // A cancelled camera returns here so the fall-through into the gallery case is
                    // never reached.
                    return;
                }
                // camera result continues into the crop handling below
            case AlbumConstant.PHOTO_REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // A camera result already has its path, so the FILE_PATH extra is only read
                    // for gallery results.
                    if (path == null && data != null) {
                        path = data.getStringExtra(FILE_PATH);
                    }
                    GLogger.i(UserInfoActivity.TAG, "PHOTO_REQUEST_GALLERY  path = " + path);
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        // fromCamera is forwarded so a cancelled crop knows which source to
                        // reopen.
                        lauchCropActivity(UserInfoActivity.this, path, fromCamera);
                    }
                }
                break;
            case AlbumConstant.PHOTO_REQUEST_CUT:
                // Cancelling the crop reopens the camera or the gallery, chosen by the
                // "from_camera" flag in the returned data.
                if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    if (data.getBooleanExtra("from_camera", false)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                        startActivityForResult(intent, AlbumConstant.PHOTO_REQUEST_TAKEPHOTO);
                    } else {
                        GalleryActivity.launchSelectBabyPicPage(this, AlbumConstant.PHOTO_REQUEST_GALLERY);
                    }
                } else if (data != null) {
                    // Any other crop result carrying data has the cropped file under "path".
                    String newPath = data.getStringExtra("path");
                    if (newPath != null && (new File(newPath)).exists()) {
                        String url = "file://" + newPath;
                        String base64Data = encodeBase64Image(newPath);
                        // A null result means the file could not be read, and then nothing is
                        // uploaded.
                        if (base64Data != null) {
                            modifyAvatar(base64Data);
                        }
                    }
                }
                break;
            case SET_PASSWORD_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    //已经设置过密码，修改提示语句
                    mPassword.setText(R.string.has_set_password);
                    // Marks the password as set in stored info so later screens and
                    // confirmLoginOut see setPass 1.
                    User.Info info = User.create(this).getInfo();
                    info.setPass = 1;
                    User user = new User(this, info);
                    user.save();
                }
                break;
        }

    }

    /**
     * 图片base64 格式
     */
    public static String encodeBase64Image(String fileName) {

        // Reads the whole file into one buffer sized by its length and encodes it with
        // Base64.DEFAULT, which wraps lines. A 3-byte file gives 4 Base64 characters. Any read
        // error is printed, and the method returns null.
        File imagefile = new File(fileName);
        FileInputStream fis = null;
        String strBase64 = null;
        try {
            fis = new FileInputStream(imagefile);
            byte[] buffer = new byte[(int) imagefile.length()];
            fis.read(buffer);
            strBase64 = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strBase64;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the fetch keeps its callback from updating views after destruction;
        // unregistering matches onCreate.
        if (mGetUserInfoFuture != null) {
            mGetUserInfoFuture.cancel(true);
        }
        PGEventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring a repeat count of 0 makes a held back key act only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mIsModifyAvatar) {
                setResult(Activity.RESULT_OK);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static so other activities can use it; the result arrives as PHOTO_REQUEST_CUT in the
     * activity passed in.
     */
    public static void lauchCropActivity(Activity activity, String path, boolean fromCamera) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("from_camera", fromCamera);
        activity.startActivityForResult(intent, AlbumConstant.PHOTO_REQUEST_CUT);
    }
}
