/*
 * A form screen for creating a baby album. It collects a name, a gender, a birth or expected date,
 * the user's relationship to the baby and an optional cover picture, checks that the four text
 * fields are filled, then submits them through the album manager's asynchronous createMyAlbum call
 * and opens the timeline on success. The cover goes through an action sheet, then the camera or
 * the gallery picker, then the crop page, whose result fills mAvatarPath. currentFlag tells the
 * shared dialog callback which list its index refers to. mIsEditBabyInfo records unsaved edits so
 * that leaving the screen asks before discarding them.
 */
package us.renbenix.baby360.album;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.utils.BabyInfoUtils;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.album.view.AlbumImageView;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.login.StatusErrorCodeMessage;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.utils.DialogUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskFragmentActivity;
import us.renbenix.lib.async.Fault;

public class BabyAlbumInfoActivity extends AsyncTaskFragmentActivity implements
        View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private ImageView mBtnCreateAlbum;
    private AlbumImageView mBabyAvatar;
    private EditText mBabyName;
    private TextView mBabygerder, mBabyBirthday, mBabyRelationship, mBirthdayText;
    /**
     * Seed for the date picker. It starts as today and is updated after each pick, with mMonth
     * kept zero-based as Calendar uses it.
     */
    private int mYear, mMonth, mDayOfMonth;

    /**
     * Relationship last returned by SelectRelationActivity. It is sent back to that page as
     * "role_name" when it is opened again.
     */
    private String mSelectRelation;
    /**
     * Request code for the relationship page. Its value 0 differs from the photo request codes 1
     * to 3, so onActivityResult can tell the results apart.
     */
    public final static int REQUEST_CODE = 0;
    private String[] mGenders;
    private String[] mAvatars;
    public final static int FLAG_CHANGE_AVATAR = 5;
    public final static int FLAG_CHANG_GENDER = 6;
    /**
     * Chooses how onClick(DialogInterface, int) reads its index: as a gender or as an avatar
     * source. It must be set before showActionSheet is called.
     */
    private int currentFlag = FLAG_CHANG_GENDER;
    /**
     * Path of the cropped cover image. It is set only when the crop page returns an existing file;
     * while it is null the album is created with a null Uri.
     */
    private String mAvatarPath;
    /**
     * File the camera writes into. onActivityResult reads its path once the camera returns
     * RESULT_OK.
     */
    private File mTempFile;
    public static final String FILE_PATH = "filePath";
    private CommonAlertDialog mDialog;
    /**
     * True once any field has been changed by the user. Both back paths then show the abandon-edit
     * dialog instead of finishing.
     */
    private boolean mIsEditBabyInfo = false;
    public static final String TAG = BabyAlbumInfoActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_album_info_layout);
        getWindow().setBackgroundDrawableResource(R.drawable.window_background);
        // The order matters because the dialog callback uses the index directly, and the last
        // entry, meaning not yet born, relabels the birthday row as an expected date.
        mGenders = new String[]{getString(R.string.action_sheet_boy),
                getString(R.string.action_sheet_girl), getString(R.string.action_sheet_un_birth)};
        // Index 0 opens the camera and index 1 opens the gallery, matching the branches in the
        // dialog callback.
        mAvatars = new String[]{getString(R.string.action_sheet_camera),
                getString(R.string.action_sheet_from_album)};
        initView();
    }

    public void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.title_text_title);
        tvTitle.setText(getString(R.string.baby_album_create_baby_album));
        mBtnCreateAlbum = (ImageView) findViewById(R.id.title_right_img_btn);
        mBtnCreateAlbum.setOnClickListener(this);
        mBtnCreateAlbum.setVisibility(View.VISIBLE);

        mBabyName = (EditText) findViewById(R.id.id_baby_album_baby_name);
        mBabygerder = (TextView) findViewById(R.id.id_baby_album_baby_gender);
        mBabyBirthday = (TextView) findViewById(R.id.id_baby_album_baby_birthday);
        mBabyRelationship = (TextView) findViewById(R.id.id_baby_album_relationship);
        mBirthdayText = (TextView) findViewById(R.id.id_baby_album_baby_birth_text);
        mBabyAvatar = (AlbumImageView) findViewById(R.id.baby_album_create_baby_avatar);
        mBabyAvatar.setOnClickListener(this);
        mBabyAvatar.setResourseId(R.drawable.baby_album_book_bg_default);
        findViewById(R.id.btn_baby_album_baby_birthday).setOnClickListener(this);
        findViewById(R.id.btn_baby_album_baby_gender).setOnClickListener(this);
        findViewById(R.id.btn_baby_album_relationship).setOnClickListener(this);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.btn_input_baby_name).setOnClickListener(this);
        // 获取当前的年月日
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0. This is the same form the date picker
        // takes and gives back.
        mMonth = calendar.get(Calendar.MONTH);
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        mBabyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the name marks the form as edited, even one that leaves the text
                // unchanged in the end.
                mIsEditBabyInfo = true;
            }
        });
    }

    public void addBaby() {
        // Without a network connection, only a message is shown and no request is started.
        if (!ShareModuleUtil.hasNet(this)) {
            showMessage(getString(R.string.network_error_tip));
            return;
        }
        String babyName = mBabyName.getText().toString().trim();
        // Names longer than 100 characters are cut to their first 100 characters; for example, a
        // 130-character name keeps characters 0 to 99.
        if (babyName.length() > 100) {
            babyName = babyName.substring(0, 100);
        }
        String babyGender = mBabygerder.getText().toString().trim();
        int gender = BabyInfo.BABY_NOT_BIRTH;//默认为0待出生
        // The shown text was set as a leading space plus the option label, and trim removes that
        // space so the label comparison can match. Text matching none of the labels keeps the
        // not-born default.
        if (babyGender.equals(getString(R.string.action_sheet_boy))) {
            gender = BabyInfo.MALE;
        } else if (babyGender.equals(getString(R.string.action_sheet_girl))) {
            gender = BabyInfo.FEMALE;
        } else if (babyGender.equals(getString(R.string.action_sheet_un_birth))) {
            gender = BabyInfo.BABY_NOT_BIRTH;
        }
        String birthDay = mBabyBirthday.getText().toString().trim();
        // The "yyyy-MM-dd" text becomes a string of epoch seconds, or "0" if it cannot be parsed.
        birthDay = birthdayToTimestamp(birthDay);

        String roleName = mBabyRelationship.getText().toString().trim();

        // The cover is passed as a file Uri only after a crop has succeeded.
        if (mAvatarPath != null) {
            File file = new File(mAvatarPath);
            doAddBaby(babyName, gender, birthDay, roleName, Uri.fromFile(file));
        } else {
            doAddBaby(babyName, gender, birthDay, roleName, null);
        }
    }

    public String birthdayToTimestamp(String date) {
        // The pattern matches the text that onDateSet writes into the birthday view, and it is
        // parsed in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date birth = null;
        try {
            birth = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure does not stop creation; the album is sent with "0" as the birthday.
            return "0";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birth);
        // Milliseconds are divided by 1000 to give seconds. For example, "2020-01-15" is local
        // midnight, which is 1579046400 when the default zone is UTC.
        return calendar.getTimeInMillis() / 1000 + "";
    }

    public boolean checkNotEmpty() {
        boolean b = false;
        String babyName = mBabyName.getText().toString().trim();
        String babyGender = mBabygerder.getText().toString().trim();
        String roleName = mBabyRelationship.getText().toString().trim();
        String birthday = mBabyBirthday.getText().toString().trim();
        // Fields are checked in the order name, gender, birthday, relationship. Only the first
        // empty one gets a dialog, and the method returns false.
        if (TextUtils.isEmpty(babyName)) {
            showErrorDialog(getString(R.string.baby_create_input_baby_name));
            return b;
        }
        if (TextUtils.isEmpty(babyGender)) {
            showErrorDialog(getString(R.string.baby_create_input_baby_gender));
            return b;
        }
        if (TextUtils.isEmpty(birthday)) {
            showErrorDialog(getString(R.string.baby_create_input_baby_birth_or_expectday));
            return b;
        }
        if (TextUtils.isEmpty(roleName)) {
            showErrorDialog(getString(R.string.baby_create_input_baby_relation));
            return b;
        }
        return true;
    }

    private void showErrorDialog(String message) {
        // Each call replaces mDialog with a new dialog whose only button dismisses it.
        mDialog = new CommonAlertDialog(this, message);
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
            }
        };
        mDialog.setPositiveOnClickLister(positiveOnClickLister);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_album_create_baby_avatar:
                Statistics.CreateNewAlbum.onEvent("新建相册页面_创建新相册", "设置宝贝头像", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                // The flag is set first so that the index in the later dialog callback is read as
                // an avatar choice.
                currentFlag = FLAG_CHANGE_AVATAR;
                showActionSheet(mAvatars);
                break;
            case R.id.btn_input_baby_name:
                Statistics.CreateNewAlbum.onEvent("新建相册页面_创建新相册", "设置宝贝名字", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                showSoftInput(mBabyName);
                break;
            case R.id.btn_baby_album_baby_gender:
                Statistics.CreateNewAlbum.onEvent("新建相册页面_创建新相册", "设置宝贝性别", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                currentFlag = FLAG_CHANG_GENDER;
                showActionSheet(mGenders);
                break;
            case R.id.btn_baby_album_baby_birthday:
                Statistics.CreateNewAlbum.onEvent("新建相册页面_创建新相册", "设置宝贝生日", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                createDataPickDialog();
                break;
            case R.id.btn_baby_album_relationship:
                Intent intent = new Intent(this, SelectRelationActivity.class);
                Bundle bundle = new Bundle();
                // The extra is added only after a relationship has been chosen once, so the first
                // launch carries no extras.
                if (mSelectRelation != null) {
                    bundle.putString("role_name", mSelectRelation);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.title_back_btn:
                Statistics.CreateNewAlbum.onEvent("新建相册页面_返回", "新建相册页面_返回", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                hideSoftwareKeyboard(mBabyName);
                // Same rule as the hardware back key in onKeyDown: ask before discarding edits,
                // otherwise just finish.
                if (mIsEditBabyInfo) {
                    BabyInfoUtils.showAbandonEditDialog(BabyAlbumInfoActivity.this);
                } else {
                    finish();
                }
                break;
            case R.id.title_right_img_btn:
                Statistics.CreateNewAlbum.onEvent("新建相册页面_完成", "新建相册页面_完成", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                hideSoftwareKeyboard(mBabyName);
                // Validation runs before addBaby. addBaby then checks the network and builds the
                // request.
                if (!checkNotEmpty())
                    return;
                addBaby();
                break;
        }
    }


    public void doAddBaby(String babyName, int gender, String brithday, String roleName, Uri uri) {
        // The progress dialog is hidden in both callbacks, so it stays up until the request ends
        // either way.
        showProgressDialog();
        attachAsyncTaskResult(Baby360.getAlbumManager().createMyAlbum(babyName, gender, brithday, roleName, uri), new AsyncResult<BabyInfo>() {
            @Override
            public void onSuccess(BabyInfo babyInfo) {
                hideProgressDialog();
                mIsEditBabyInfo = false;
                Log.i(TAG, "创建相册成功" + babyInfo.babyId);
                UserUtils.saveUserNickName(BabyAlbumInfoActivity.this, babyInfo);
                finish();
                Intent intent = new Intent(BabyAlbumInfoActivity.this, TimeLineActivity.class);
                // CLEAR_TOP with SINGLE_TOP removes the activities above an existing
                // TimeLineActivity and reuses that instance instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                hideProgressDialog();
                // The message comes from the server status when the error is a Fault. Any other
                // exception, or a status with no message, falls back to the network-timeout text.
                String errorStr = null;
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    int status = fault.getStatus();
                    errorStr = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyAlbumInfoActivity.this, status);
                }
                if (TextUtils.isEmpty(errorStr)) {
                    errorStr = getString(R.string.network_timeout);
                }
                showMessage(errorStr);
            }
        });
    }

    private void createTempFile() {
        // The camera target is first tried in the external cache directory, under one fixed name
        // that each capture reuses.
        String path = getExternalCacheDir() + File.separator + "crop_pic_for_baby_temp.jpg";
        mTempFile = new File(path);
        if (!mTempFile.exists()) {
            try {
                mTempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If the file could not be created there, the path is switched to the internal cache
            // directory. The file there is not created, and no error is reported.
            if (!mTempFile.exists()) {
                path = getCacheDir() + File.separator + "crop_pic_for_baby_temp.jpg";
                mTempFile = new File(path);
            }
        }
    }


    private void createDataPickDialog() {
        // 日期选择器对话框
        DialogUtil.showTimePickerDialog(this, mYear, mMonth, mDayOfMonth, this);
        PGLog.i(TAG, "year：" + mYear + "-month：" + mMonth + "-day:" + mDayOfMonth);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftwareKeyboard(mBabyName);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For gender, an index outside the list, such as a negative button value, is ignored and
        // nothing changes.
        if (currentFlag == FLAG_CHANG_GENDER) {
            if (which >= 0 && which < mGenders.length) {
                mIsEditBabyInfo = true;
                mBabygerder.setText(" " + mGenders[which]);
                // Choosing the last option, not yet born, makes the date row read as an expected
                // day; the other options make it read as a birthday.
                if (which == mGenders.length - 1) {
                    mBirthdayText.setText(getString(R.string.baby_album_baby_info_expect_day));
                } else {
                    mBirthdayText.setText(getString(R.string.baby_album_baby_birthday));
                }
            }
        } else if (currentFlag == FLAG_CHANGE_AVATAR) {
            // The temp file is prepared before launching so that its Uri can be passed as
            // EXTRA_OUTPUT. onActivityResult later reads the photo from that file.
            if (which == 0) {
                createTempFile();
                // 调用系统相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                Statistics.BabyInfo.babyInfoEvent("修改封面（拍照）");
            } else if (which == 1) {
                GalleryActivity.launchSelectBabyPicPage(this, PHOTO_REQUEST_GALLERY);
                Statistics.BabyInfo.babyInfoEvent("修改封面（从相册选择）");
            }
        }
    }

    /**
     * 选择照片或者拍照回来的Data
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    /**
     * Request code under which the crop page's result is handled.
     */
    private static final int PHOTO_REQUEST_CUT = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        boolean fromCamera = false;
        // The relationship and crop cases return inside the switch. Only the camera and gallery
        // cases fall through to the code that starts cropping.
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == SelectRelationActivity.RESULT_CODE) {
                    Statistics.CreateNewAlbum.onEvent("新建相册页面_创建新相册", "设置与宝贝的关系", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                    String relation = data.getExtras().getString("relation");
                    mBabyRelationship.setText(" " + relation);
                    mSelectRelation = relation;
                    mIsEditBabyInfo = true;
                }
                // Any result other than SelectRelationActivity.RESULT_CODE leaves the relationship
                // unchanged.
                return;
            case PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The camera result carries no path, so the path comes from the temp file that was
                // chosen before launch.
                if (mTempFile != null) {
                    path = mTempFile.getAbsolutePath();
                    GLogger.i(TAG, "PHOTO_REQUEST_TAKEPHOTO path = " + path);
                }
                fromCamera = true;
                break;
            // Gallery results are passed through with no check here; the RESULT_OK test below
            // filters them.
            case PHOTO_REQUEST_GALLERY:
                break;

            case PHOTO_REQUEST_CUT:
                // Cancelling the crop reopens the gallery picker instead of leaving the avatar
                // step.
                if (resultCode == RESULT_CANCELED) {
                    GalleryActivity.launchSelectBabyPicPage(this, PHOTO_REQUEST_GALLERY);
                } else {
                    if (data != null) {
                        // This local variable hides the field of the same name. The field is
                        // updated only through this.mAvatarPath, and only after the file is found
                        // to exist.
                        String mAvatarPath = data.getStringExtra("path");
                        if (mAvatarPath != null && new File(mAvatarPath).exists()) {
                            String avatar = "file://" + mAvatarPath;
                            mBabyAvatar.setDiskImage(avatar);
                            this.mAvatarPath = mAvatarPath;
                            mIsEditBabyInfo = true;
                        }
                    }
                }
                return;
            default:
                return;
        }
        // 拍照或相册选择的图片交给裁剪页面
        if (resultCode == RESULT_OK) {
            // A gallery pick has no temp file, so its path is read from the FILE_PATH extra. For a
            // camera shot, path is already set.
            if (path == null && data != null) {
                path = data.getStringExtra(FILE_PATH);
            }
            GLogger.i(TAG, "PHOTO_REQUEST_GALLERY  path = " + path);
            // Cropping starts only for an existing file, and fromCamera tells the crop page where
            // the image came from.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                UserInfoActivity.lauchCropActivity(BabyAlbumInfoActivity.this, path, fromCamera);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PGLog.i("pageflow", "onpause()");
        hideSoftwareKeyboard(mBabyName);
    }

    /**
     * 重写onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, because a repeat count of 0 means the key is
        // not being held down. The event is consumed in both branches.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (mIsEditBabyInfo) {
                BabyInfoUtils.showAbandonEditDialog(BabyAlbumInfoActivity.this);
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added to give the calendar month; for example,
        // 2 becomes 3 for March.
        if (monthOfYear < 10) {
            monthOfYear = (monthOfYear + 1);
        } else {
            monthOfYear = (monthOfYear + 1);
        }
        String monthString;
        if (monthOfYear < 10) {
            monthString = "0" + monthOfYear;
        } else {
            monthString = String.valueOf(monthOfYear);
        }
        String dayOfMonthString;
        if (dayOfMonth < 10) {
            dayOfMonthString = "0" + dayOfMonth;
        } else {
            dayOfMonthString = String.valueOf(dayOfMonth);
        }
        // Month and day are padded to two digits. For example, year 2021, month index 2 and day 5
        // give "2021-03-05", the pattern birthdayToTimestamp parses.
        String date = year + "-" + monthString + "-" + dayOfMonthString;
        mYear = year;
        // The month is stored back zero-based (2 in that example), so the picker reopens on the
        // chosen date.
        mMonth = monthOfYear - 1;
        mDayOfMonth = dayOfMonth;
        PGLog.i(TAG, "month:" + mMonth);
        mBabyBirthday.setText(date);
        mIsEditBabyInfo = true;
    }
}
