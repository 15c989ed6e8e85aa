/*
 * Shows and edits a baby's profile (name, gender, birthday, expected date, avatar) and sends the
 * changes to the album manager. It is filled from BabyInfoCache on create. Each tap sets
 * currentFlag before opening an action sheet or date picker, so the shared dialog callbacks know
 * which field the result belongs to. Avatar changes go through camera or gallery, then a crop
 * screen, whose result path is kept until save. Any edit sets mIsEditBabyInfo. Back and save use
 * that flag to choose between finishing, a discard prompt and an asynchronous modify request that
 * finishes the screen on success.
 */
package us.renbenix.baby360.album;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.AlbumConstant;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.BabyInfoChangeEvent;
import us.renbenix.baby360.album.utils.BabyInfoUtils;
import us.renbenix.baby360.album.view.AlbumImageView;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.login.StatusErrorCodeMessage;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.utils.DialogUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskFragmentActivity;
import us.renbenix.lib.async.Fault;

/**
 * 宝贝资料界面
 */
public class BabyInfoActivity extends AsyncTaskFragmentActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Key names for intent extras and fixed values that onClick(View) stores in currentFlag to
     * route dialog results.
     */
    public static final String ENTER_SELECT_CAMERA_ALBUM = "enter_select_camera_album";
    public static final String TAG = "BabyInfoActivity";
    public static final int FLAG_BABY_EXPECTE_DAY = 1;
    public static final int FLAG_BABY_BIRTHDAY = 2;
    public static final int FLAG_CHANGE_AVATAR = 5;
    public static final int FLAG_CHANG_GENDER = 6;

    /**
     * Extra that holds the picked image path in the gallery result; read in onActivityResult when
     * no camera temp path exists.
     */
    public static final String FILE_PATH = "filePath";
    /**
     * Boolean extra in a cancelled crop result; it decides whether the camera or the gallery is
     * opened again.
     */
    public static final String FROM_CAMERA = "from_camera";


    private ImageView mBtnSave;
    private TextView mBabyName;
    private TextView mBabyGender;
    private TextView mBabyBirthday;
    private TextView mBabyExpectBirthday;

    private EditText mEditBabyName;
    private AlbumImageView mImageView;
    private SharedPreferences mSharedPreferences;

    /**
     * Tells the shared callbacks onDateSet and onClick(DialogInterface, int) which field a picker
     * or action sheet result updates.
     */
    private int currentFlag = FLAG_CHANG_GENDER;
    private String[] mGenders;
    private String[] mAvatars;
    /**
     * Path of the cropped avatar image; stays null until a crop succeeds, and modifyBabyInfo sends
     * an avatar Uri only when it is set.
     */
    private String mAvatarPah;
    /**
     * Output file handed to the camera intent; onActivityResult reads the photo back from here and
     * reuses it when a crop is cancelled.
     */
    private File mTempFile;
    private AlertDialog mDialog;
    private Button testButton;
    /**
     * Set by any edit (typing, date, gender, new avatar) and cleared only after a successful save;
     * back and save check it to decide whether there is anything to keep.
     */
    private boolean mIsEditBabyInfo = false;

    /**
     * Picker state for the birthday and the expected date. Months are 0-based, as in Calendar and
     * DatePicker, so they go straight into the date dialog.
     */
    private int mYear;
    private int mMonth;
    private int mDayOfMonth;
    private int mExpectYear;
    private int mExpectMonth;
    private int mExpectDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baby_album_baby_info_layout);
        getWindow().setBackgroundDrawableResource(R.drawable.window_background);

        mSharedPreferences = getSharedPreferences("baby360_config", MODE_PRIVATE);
        // Order matters: onClick(DialogInterface, int) uses the chosen index into these arrays,
        // and for avatars index 0 is camera and 1 is album.
        mGenders = new String[]{
                getString(R.string.action_sheet_boy),
                getString(R.string.action_sheet_girl),
                getString(R.string.action_sheet_un_birth),
        };
        mAvatars = new String[]{
                getString(R.string.action_sheet_camera),
                getString(R.string.action_sheet_from_album),
        };
        initView();
    }

    public void initView() {
        ((TextView) findViewById(R.id.title_text_title)).setText(R.string.baby_info_title);

        mBtnSave = (ImageView) findViewById(R.id.title_right_img_btn);

        mBtnSave.setVisibility(View.VISIBLE);
        mBtnSave.setOnClickListener(this);

        mBabyName = (TextView) findViewById(R.id.id_baby_album_baby_baby_info_baby_name);
        mBabyGender = (TextView) findViewById(R.id.id_baby_album_baby_info_baby_gender);
        mBabyBirthday = (TextView) findViewById(R.id.id_baby_album_baby_info_baby_birthday);
        mBabyExpectBirthday = (TextView) findViewById(R.id.id_baby_album_baby_info_expecte_day);
        mEditBabyName = (EditText) findViewById(R.id.id_edit_baby_album_baby_baby_info_baby_name);
        mImageView = (AlbumImageView) findViewById(R.id.baby_family_baby_info_baby_avatar);

        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.btn_baby_album_baby_baby_info_gender).setOnClickListener(this);
        findViewById(R.id.btn_baby_album_baby_info_baby_birthday).setOnClickListener(this);
        findViewById(R.id.btn_baby_album_baby_info_baby_expect).setOnClickListener(this);
        findViewById(R.id.btn_baby_album_baby_info_baby_name).setOnClickListener(this);

        // The avatar image is set from the cached BabyInfo. An empty avatar string falls back to
        // the default drawable.
        BabyInfoCache cache = new BabyInfoCache(this);
        BabyInfo bi = cache.getBabyInfo();

        mImageView.setOnClickListener(this);
        if (!bi.avatar.equals("")) {
            mImageView.setImage(bi.avatar, true);
        } else {
            mImageView.setResourseId(R.drawable.baby_album_book_bg_default);
        }

        // The text watcher is added only after setBabyInfo fills the name field, so that this
        // first setText does not mark the screen as edited.
        setBabyInfo();
        initDate();
        mEditBabyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any change to the name text, even one made in code after this point, counts as
                // an unsaved edit.
                mIsEditBabyInfo = true;
            }


        });

    }

    public void setBabyInfo() {
        BabyInfoCache cache = new BabyInfoCache(this);
        BabyInfo bi = cache.getBabyInfo();
        PGLog.i(TAG, "birthday:" + bi.getBirthday());
        PGLog.i(TAG, "expecteday:" + bi.getExpecteDate());
        // Fields stay at their layout defaults when the cached info is not valid. The caret is
        // moved to the end of the filled name.
        if (bi.isValid()) {
            mBabyExpectBirthday.setText(BabyInfoUtils.getFormatBirthday(bi.getExpecteDate()));
            mBabyBirthday.setText(BabyInfoUtils.getFormatBirthday(bi.getBirthday()));
            mBabyGender.setText(getBabyGenderString(bi.gender));
            mEditBabyName.setText(bi.babyName);
            mEditBabyName.setSelection(mEditBabyName.length());
        }
    }

    /**
     * Seeds the picker fields from the cached birthday and expected date. Calendar.MONTH is
     * 0-based, which matches what DatePicker reports back. With no valid cache, both dates start
     * at today.
     */
    public void initDate() {
        BabyInfoCache cache = new BabyInfoCache(this);
        BabyInfo bi = cache.getBabyInfo();
        Calendar calendar;

        if (bi.isValid()) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(bi.getBirthday());
            mYear = calendar.get(Calendar.YEAR);
            mMonth = (calendar.get(Calendar.MONTH));
            mDayOfMonth = (calendar.get(Calendar.DAY_OF_MONTH));

            calendar.setTimeInMillis(bi.getExpecteDate());
            mExpectYear = calendar.get(Calendar.YEAR);
            mExpectMonth = calendar.get(Calendar.MONTH);
            mExpectDay = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            mExpectYear = c.get(Calendar.YEAR);
            mExpectMonth = c.get(Calendar.MONTH);
            mExpectDay = c.get(Calendar.DAY_OF_MONTH);
        }

        PGLog.i(TAG, "intiDate；---year：" + mYear + "-month：" + mMonth + "-day:" + mDayOfMonth);
    }

    /**
     * Maps a gender code to its action sheet label; an unknown code gives an empty string.
     */
    public String getBabyGenderString(int bgender) {
        String gender = "";
        switch (bgender) {
            case BabyInfo.BABY_NOT_BIRTH:
                gender = getString(R.string.action_sheet_un_birth);
                break;
            case BabyInfo.MALE:
                gender = getString(R.string.action_sheet_boy);
                break;
            case BabyInfo.FEMALE:
                gender = getString(R.string.action_sheet_girl);
                break;

            default:
                break;
        }

        return gender;
    }

    @Override
    public void onClick(View v) {
        // Tapping any other view while the name field has focus first hides the keyboard.
        if (v != mEditBabyName && mEditBabyName != null && mEditBabyName.hasFocus()) {
            hideSoftwareKeyboard(mEditBabyName);
        }

        switch (v.getId()) {
            case R.id.title_back_btn:
                Statistics.BabyInfo.babyInfoEvent("返回");
                hideSoftwareKeyboard(mEditBabyName);
                if (mIsEditBabyInfo) {
                    BabyInfoUtils.showAbandonEditDialog(this);
                } else {
                    finish();
                }
                break;
            case R.id.title_right_img_btn:
                Statistics.BabyInfo.babyInfoEvent("保存");
                hideSoftwareKeyboard(mEditBabyName);
                // Saving needs the network. With none, the method returns here before the edit
                // flag is checked, so the screen stays open.
                if (!ShareModuleUtil.hasNet(this)) {
                    showMessage(getString(R.string.network_error_tip));
                    return;
                }
                // If nothing was edited, save just closes the screen and sends no request.
                if (mIsEditBabyInfo) {
                    modifyBabyInfo();
                } else {
                    finish();
                }
                break;
            case R.id.btn_baby_album_baby_info_baby_name:
                Statistics.BabyInfo.babyInfoEvent("修改名字");
                showSoftInput(mEditBabyName);
                break;
            case R.id.btn_baby_album_baby_baby_info_gender:
                currentFlag = FLAG_CHANG_GENDER;
                showActionSheet(mGenders);
                break;
            case R.id.btn_baby_album_baby_info_baby_birthday:
                currentFlag = FLAG_BABY_BIRTHDAY;
                createDataPickDialog(FLAG_BABY_BIRTHDAY);
                Statistics.BabyInfo.babyInfoEvent("修改生日");
                break;
            case R.id.btn_baby_album_baby_info_baby_expect:
                currentFlag = FLAG_BABY_EXPECTE_DAY;
                createDataPickDialog(FLAG_BABY_EXPECTE_DAY);
                Statistics.BabyInfo.babyInfoEvent("修改预产期");
                break;
            case R.id.baby_family_baby_info_baby_avatar:
                currentFlag = FLAG_CHANGE_AVATAR;
                showActionSheet(mAvatars);
                break;
        }
    }

    public void editBabyName() {
        mEditBabyName.setVisibility(View.VISIBLE);
        mEditBabyName.requestFocus();
        mEditBabyName.setSelection(mEditBabyName.length());
        mBabyName.setVisibility(View.GONE);
    }

    /**
     * Builds the request from what the views show, not from the cache. The name is trimmed and cut
     * to 100 characters, and both dates are parsed back from their label text.
     */
    public void modifyBabyInfo() {
        String babyName = mEditBabyName.getText().toString().trim();
        if (babyName.length() > 100) {//当昵称严重超出时需要截取
            babyName = babyName.substring(0, 100);
        }
        // An empty name is rejected only when the edit field is visible.
        if (mEditBabyName.getVisibility() == View.VISIBLE && babyName.equals("")) {
            showBabyNameErrorDialog();
            return;
        }

        long babyBirthDay = birthdayToTimestamp(mBabyBirthday.getText().toString().trim());
        int babyGender;
        // Gender is recovered by comparing the label with the action sheet strings. Any other
        // text, including the empty string from an unknown code, is sent as BABY_NOT_BIRTH.
        if (mBabyGender.getText().toString().equals(getString(R.string.action_sheet_boy))) {
            babyGender = BabyInfo.MALE;
        } else if (mBabyGender.getText().toString().equals(getString(R.string.action_sheet_girl))) {
            babyGender = BabyInfo.FEMALE;
        } else {
            babyGender = BabyInfo.BABY_NOT_BIRTH;
        }
        long babyExpectDay = birthdayToTimestamp(mBabyExpectBirthday.getText().toString().trim());
        // A new avatar is sent as a file Uri only after a successful crop; otherwise null is
        // passed.
        if (mAvatarPah != null) {
            File file = new File(mAvatarPah);
            doModifyBabyInfo(babyName, babyBirthDay, babyExpectDay, babyGender, Uri.fromFile(file));
        } else {
            doModifyBabyInfo(babyName, babyBirthDay, babyExpectDay, babyGender, null);
        }
    }

    /**
     * 弹出昵称错误提示框
     */
    private void showBabyNameErrorDialog() {
        CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.baby_create_input_baby_name));
        CommonAlertDialog.PositiveOnClickLister lister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
            }
        };
        dialog.setPositiveOnClickLister(lister);
        dialog.show();
    }

    /**
     * Shows a progress dialog and binds the result of the album manager's modify call to this
     * activity through attachAsyncTaskResult.
     */
    public void doModifyBabyInfo(String babyName, long birthDay, long expecteDate, int gender, final Uri avatar) {
        showProgressDialog();
        attachAsyncTaskResult(Baby360.getAlbumManager().modifyBabyInfo(babyName, birthDay, expecteDate, gender, avatar), new AsyncResult<BabyInfo>() {
            @Override
            public void onSuccess(BabyInfo result) {
                hideProgressDialog();
                // On success the edit flag is cleared and a BabyInfoChangeEvent is posted before
                // the view is refreshed.
                mIsEditBabyInfo = false;
                PGEventBus.getInstance().post(new BabyInfoChangeEvent());

                // Stores the avatar bitmap shown here in the image loader's disk cache under the
                // avatar key the server returned, so later loads of that key can find it on disk.
                // A write failure is only printed.
                Bitmap bitmap = mImageView.getAvatarBitmap();
                try {
                    //把本地图片保存至缓存
                    ImageLoader.getInstance().getDiskCache().save(result.avatar, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                setBabyInfo();
                // The caller gets RESULT_OK and the screen finishes. The success message is posted
                // 50 ms later and appears only when an avatar was uploaded.
                setResult(RESULT_OK);
                finish();
                //延时显示提示
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (avatar != null) {//只有上传头像时才提示
                            showMessage(getString(R.string.upload_avatar_success));
                        }
                    }
                }, 50);

            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                hideProgressDialog();
                String errorMessage = null;
                // A Fault's status is turned into a server message. Other exceptions, or a status
                // with no message, fall back to the network error text.
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    int status = fault.getStatus();
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyInfoActivity.this, status);
                }

                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.network_error_tip);
                }
                showMessage(errorMessage);
            }
        });
    }

    /**
     * 日期格式转时间戳
     */
    public long birthdayToTimestamp(String strTime) {
        // Parses the label text with the pattern shown and returns seconds, not milliseconds,
        // since the epoch, because the Date millis are divided by 1000. Text that does not match
        // the pattern, such as an empty label, leaves the result at 0.
        long timestamp = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.US);
        try {
            timestamp = format.parse(strTime).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * 弹出选择日期框
     */
    private void createDataPickDialog(int flag) {
        // The dialog opens at the stored birthday or expected date fields, and the result comes
        // back through onDateSet on this activity.
        if (flag == FLAG_BABY_BIRTHDAY) {
            DialogUtil.showTimePickerDialog(BabyInfoActivity.this, mYear, mMonth, mDayOfMonth, BabyInfoActivity.this);
            PGLog.i(TAG, "year：" + mYear + "-month：" + mMonth + "-day:" + mDayOfMonth);
        } else {
            DialogUtil.showTimePickerDialog(BabyInfoActivity.this, mExpectYear, mExpectMonth, mExpectDay, BabyInfoActivity.this);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String monthStr = "";
        String dayStr = "";
        // Builds zero-padded text in the same pattern that birthdayToTimestamp parses. monthOfYear
        // is 0-based, so 2 becomes "03" and 9 becomes "10"; dayOfMonth 5 becomes "05".
        if (monthOfYear < 9) {
            monthStr = "0" + (monthOfYear + 1);
        } else {
            monthStr = String.valueOf(monthOfYear + 1);
        }

        if (dayOfMonth < 10) {
            dayStr = "0" + dayOfMonth;
        } else {
            dayStr = String.valueOf(dayOfMonth);
        }

        String date = year + "年" + monthStr + "月" + dayStr + "日";

        PGLog.i(TAG, "month:" + monthOfYear);
        // currentFlag picks which label and picker fields receive the date; any other flag leaves
        // the date unused.
        if (currentFlag == FLAG_BABY_BIRTHDAY) {
            mIsEditBabyInfo = true;
            mBabyBirthday.setText(date);
            mYear = year;
            mMonth = monthOfYear;
            mDayOfMonth = dayOfMonth;
        } else if (currentFlag == FLAG_BABY_EXPECTE_DAY) {
            mIsEditBabyInfo = true;
            mBabyExpectBirthday.setText(date);
            mExpectYear = year;
            mExpectMonth = monthOfYear;
            mExpectDay = dayOfMonth;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Called for action sheet choices. Gender choices index into mGenders. Negative or
        // out-of-range values, such as DialogInterface button constants, are ignored.
        if (currentFlag == FLAG_CHANG_GENDER) {
            Statistics.BabyInfo.babyInfoEvent("修改性别");
            if (which >= 0 && which < mGenders.length) {
                mIsEditBabyInfo = true;
                mBabyGender.setText(mGenders[which]);
            }
        } else if (currentFlag == FLAG_CHANGE_AVATAR) {
            // For the avatar, the camera path first prepares mTempFile as the capture output.
            // Choice 1 opens the gallery picker, and any other index does nothing.
            if (which == 0) {//camera
                createTempFile();
                //选择照相 需要截图
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                startActivityForResult(intent, AlbumConstant.PHOTO_REQUEST_TAKEPHOTO);
                Statistics.BabyInfo.babyInfoEvent("修改封面（拍照）");
            } else if (which == 1) {//album
                GalleryActivity.launchSelectBabyPicPage(this, AlbumConstant.PHOTO_REQUEST_GALLERY);
                Statistics.BabyInfo.babyInfoEvent("修改封面（从相册选择）");
            }
        }
    }

    /**
     * 创建拍照临时文件，外部缓存目录不可用时改用内部缓存目录
     */
    private void createTempFile() {
        // Tries the external cache directory first. If the file cannot be created there, it
        // switches to the same name in the internal cache directory without creating it; the
        // camera writes to the output Uri it gets.
        String path = this.getExternalCacheDir() + File.separator + "crop_pic_for_baby_temp.jpg";
        mTempFile = new File(path);
        if (!mTempFile.exists()) {
            try {
                mTempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!mTempFile.exists()) {
                path = this.getCacheDir() + File.separator + "crop_pic_for_baby_temp.jpg";
                mTempFile = new File(path);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        boolean fromCamera = false;
        switch (requestCode) {
            // Flows straight on into the gallery case with path already set to the camera temp
            // file, so both sources share the existence check and the crop launch. fromCamera is
            // passed on to the crop screen so that a cancelled crop can return to the same source.
            case AlbumConstant.PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (mTempFile != null) {
                    path = mTempFile.getAbsolutePath();
                    GLogger.i(TAG, "PHOTO_REQUEST_TAKEPHOTO path = " + path);
                }
                fromCamera = true;
            case AlbumConstant.PHOTO_REQUEST_GALLERY:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The gallery's FILE_PATH extra is read only when the camera case did not set a
                // path.
                if (path == null && data != null) {
                    path = data.getStringExtra(FILE_PATH);
                }
                GLogger.i(TAG, "PHOTO_REQUEST_GALLERY  path = " + path);
                // Cropping starts only for a non-empty path to a file that exists; otherwise the
                // result is dropped without a message.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    UserInfoActivity.lauchCropActivity(this, path, fromCamera);
                }
                break;
            case AlbumConstant.PHOTO_REQUEST_CUT:
                // A cancelled crop reopens the source it came from: the camera with the same temp
                // file, or the gallery picker.
                if (resultCode == RESULT_CANCELED && data != null) {
                    boolean isFromCamera = data.getBooleanExtra(FROM_CAMERA, false);
                    if (isFromCamera) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                        startActivityForResult(intent, AlbumConstant.PHOTO_REQUEST_TAKEPHOTO);
                    } else {
                        GalleryActivity.launchSelectBabyPicPage(this, AlbumConstant.PHOTO_REQUEST_GALLERY);
                    }
                } else if (data != null) {
                    String filePath = data.getStringExtra("path");
                    if (filePath != null && new File(filePath).exists()) {
                        String path1 = "file://" + filePath;
                        mImageView.setDiskImage(path1);
                        mIsEditBabyInfo = true;
                        mAvatarPah = filePath;
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses the foreground.
        hideSoftwareKeyboard(mEditBabyName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Handles the back key the same way as the title back button, and only on the first press,
        // not on key repeats. Every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mIsEditBabyInfo) {
                BabyInfoUtils.showAbandonEditDialog(this);
            } else {
                finish();
            }
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }
}
