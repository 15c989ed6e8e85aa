/*
 * Shows one family member's mobile, relation and avatar from intent extras. Depending on album
 * manager permissions, the viewer can change the relation, replace the avatar or unbind the
 * member. A relation change goes through SelectRelationActivity and then the server. An avatar
 * goes from camera or gallery to a crop screen, then is uploaded as base64 via User.changeAvatar,
 * with each step dispatched by request code in onActivityResult. Unbinding asks for confirmation,
 * calls the album manager, records in preferences which baby the user left if they unbound
 * themselves, then closes the screen.
 */
package us.renbenix.baby360.album;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.io.IOException;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.api.ApiEditBabyRelation;
import us.renbenix.baby360.album.model.AlbumConstant;
import us.renbenix.baby360.album.utils.BabyAlbumUtils;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.login.StatusErrorCodeMessage;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskActivity;
import us.renbenix.lib.async.Fault;
import us.renbenix.baby360.album.view.CircleImageView;

public class FMemberInfoActivity extends AsyncTaskActivity implements View.OnClickListener {

    private static final String TAG = "FMemberInfoActivity";

	/**
	 * Request codes 1 (camera), 2 (gallery) and 3 (crop) come from AlbumConstant.
	 * This value must stay different from them.
	 */
	public static final int RELATION_REQUEST_CODE = 0;
    /**
     * Expected from SelectRelationActivity when a relation was picked; any other code leaves the
     * relation unchanged.
     */
    public static final int RELATION_RESULT_CODE = 1;
    /**
     * Returned to the caller when another member was unbound; unbinding oneself switches album
     * instead and sets no result.
     */
    public static final int RESULT_CODE = 2;

	public static final String FILE_PATH = "filePath";

    /**
     * Preference key for the baby id the current user unbound from; it is overwritten with an
     * empty string when someone else was unbound.
     */
    public static final String BABY_ID_UNBIND_BY_SELF = "baby_id_unbind_by_self";

    private String mUserId;
    private String mRoleName;
    private String mAvatarUrl;

    /**
     * True when the shown member is the logged-in user; it chooses the unbind dialog texts.
     */
    private boolean  mIsMyself;

	/**
	 * Action sheet labels, whose positions 0 (camera) and 1 (album) are the indexes handled in
	 * onClick(DialogInterface, int).
	 */
	public String[] mAvatar;

	private CircleImageView mUserAvatar;
    private CircleImageView mBabyAvatar;
	private TextView mTextViewMobile;
	private TextView mTextViewRelation;
	private TextView mUnbindContent;
	private ImageView mAvatarEditIcon;

	/**
	 * Camera output file, created before capture and reused when the crop screen asks to retake
	 * the photo.
	 */
	private File mTempFile;
	
    @Override

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_album_fmemer_info_layout);
		initView();
    }

    public void initView(){
        Bundle bundle = getIntent().getExtras();
        // All view setup sits inside this check, so without extras no listener is attached and the
        // views keep their layout defaults.
        if(bundle != null){
            mAvatar = new String[]{getString(R.string.action_sheet_camera), getString(R.string.action_sheet_from_album)};
            mUserId = bundle.getString("userId");
            String mobile = bundle.getString("mobile");
            mRoleName = bundle.getString("roleName");
            mAvatarUrl = bundle.getString("avatar");

            mTextViewMobile= (TextView) findViewById(R.id.f_member_info_mobile);
            mTextViewRelation = (TextView) findViewById(R.id.f_member_info_relation);
			mAvatarEditIcon= (ImageView) findViewById(R.id.family_member_edit_icon);

            mTextViewMobile.setText(mobile);
            mTextViewRelation.setText(mRoleName);
            mBabyAvatar = (CircleImageView) findViewById(R.id.baby_family_member_info_avatar);

            findViewById(R.id.title_back_btn).setOnClickListener(this);

            TextView title = (TextView) findViewById(R.id.title_text_title);
            title.setText(R.string.family_member_info);

            // Looks up the same view id as mBabyAvatar, so taps on that avatar open the action
            // sheet.
            mUserAvatar = (CircleImageView) findViewById(R.id.baby_family_member_info_avatar);
            mUserAvatar.setOnClickListener(this);


            findViewById(R.id.btn_f_member_info_unbind).setOnClickListener(this);
            mUnbindContent = (TextView)findViewById(R.id.btn_f_member_info_unbind_content);

            findViewById(R.id.btn_f_member_info_relation).setOnClickListener(this);

            mBabyAvatar.setImageUri(mAvatarUrl, BabyMemberUtil.getUserDefaultAvatarResId(mRoleName));

           User user = User.create(this);
           // Compares the logged-in user's id with the member id, so getInfo().userId must be
           // non-null here.
           if(user.getInfo().userId.equals(mUserId)){
               mUnbindContent.setText(R.string.family_member_unbind);
               mIsMyself = true;
           }else{
               mIsMyself = false;
               // For other members the unbind row shows only when the album manager allows it;
               // otherwise the whole box is hidden.
               if(Baby360.getAlbumManager().canUnBindAlbum(mUserId)){
                   mUnbindContent.setText(getString(R.string.unbind_album));
               }else{//无解绑权限时隐藏解绑选项
                   findViewById(R.id.btn_f_member_info_unbind_box).setVisibility(View.GONE);
               }
           }

            if(Baby360.getAlbumManager().canModifyBabyRelation(mUserId)){ //是否有权限修改关系
                setUserModifyRolePrivilige(true);
            }else{
                setUserModifyRolePrivilige(false);
            }

            // Without this permission the avatar ignores taps, and the edit icon is hidden but
            // keeps its space because it is INVISIBLE rather than GONE.
            if(Baby360.getAlbumManager().canModifyBabyAvatar(mUserId)){//是否有权限修改头像
                mUserAvatar.setClickable(true);
                mUserAvatar.setEnabled(true);
				mAvatarEditIcon.setVisibility(View.VISIBLE);
            }else{
                mUserAvatar.setClickable(false);
                mUserAvatar.setEnabled(false);
				mAvatarEditIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_btn://返回按钮
				finish();
				break;
			case R.id.baby_family_member_info_avatar: // 头像
				showActionSheet(mAvatar);
				break;
			case R.id.btn_f_member_info_unbind:

				// The network is checked before the confirmation dialog, so an offline tap never
				// opens it.
				if (!ShareModuleUtil.hasNet(this)) {
					showMessage(getString(R.string.network_unconnection_error_tip));
					return;
				}
				confirmUnbind();
				break;
				
			case R.id.btn_f_member_info_relation:
				Intent intent = new Intent(this, SelectRelationActivity.class);
				Bundle bundle = new Bundle();
				// Passes the current role to the selection screen; the choice comes back under
				// RELATION_REQUEST_CODE.
				bundle.putString("role_name",mRoleName);
				intent.putExtras(bundle);
				startActivityForResult(intent, RELATION_REQUEST_CODE);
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
	 * 创建临时文件
	 */
	private void createTempFile() {
		// Tries the external cache first and reuses an existing file as is; if the file cannot be
		// created there, the path moves to the internal cache without creating that file.
		String path = getExternalCacheDir() + File.separator + "crop_pic_for_baby_temp.jpg";
		mTempFile = new File(path);
		if(!mTempFile.exists()) {
			try {
				mTempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(!mTempFile.exists()) {
				// 使用内部存储
				path = getCacheDir() + File.separator + "crop_pic_for_baby_temp.jpg";
				mTempFile = new File(path);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// fromCamrea and path carry state from the camera case into the gallery case it falls
		// into.
		boolean fromCamrea = false;
		String path = null;
		switch (requestCode) {
			case RELATION_REQUEST_CODE://修改关系
			{
				// data is read without a null check, so with this code SelectRelationActivity must
				// return an intent with a "relation" extra.
				if (RELATION_RESULT_CODE == resultCode) {
					Bundle bundle = data.getExtras();
					String role_name = bundle.getString("relation");
					// An unchanged relation is ignored. A unique role already held by someone
					// shows a dialog and keeps the old one. Otherwise the label updates once the
					// server accepts the change.
					if(!role_name.equals(mTextViewRelation.getText())){
						if(Baby360.getAlbumManager().isExsitUniqueRoleName(role_name)){
							BabyAlbumUtils.showRoleExsitDialog(this, role_name);
						}else{
							modifyRelation(role_name);
						}
					}
				}
				break;
			}

			// No break: on RESULT_OK the camera case falls through into the gallery case with path
			// set to the temp file and fromCamrea true, while a cancelled capture returns at once.
			case AlbumConstant.PHOTO_REQUEST_TAKEPHOTO://带截图拍照
			{
				if (resultCode == Activity.RESULT_OK) {
					if(mTempFile != null) {
						path = mTempFile.getAbsolutePath();
						GLogger.i(TAG, "PHOTO_REQUEST_TAKEPHOTO path = " + path);
					}
					fromCamrea = true;
				}
				else {
					return;
				}
			}

			case AlbumConstant.PHOTO_REQUEST_GALLERY://相册选择
			{
				if (resultCode == Activity.RESULT_OK) {
					// A non-null path means the camera case ran, so the gallery extra is skipped;
					// e.g. a camera shot arrives with path = temp file and fromCamrea = true,
					// which the crop launch receives.
					if(path == null){
						if(data != null){
							path = data.getStringExtra(FILE_PATH);
						}
					}
					GLogger.i(TAG, "PHOTO_REQUEST_GALLERY  path = " + path);
					if(!TextUtils.isEmpty(path)){
						File file = new File(path);
						// A missing file is dropped silently and no crop screen opens.
						if(file.exists()){
							UserInfoActivity.lauchCropActivity(this, path, fromCamrea);
						}
					}
				}
				break;
			}

			case AlbumConstant.PHOTO_REQUEST_CUT://截图
			{
				// A cancel carrying data means the crop screen asked for a new picture; its
				// from_camera flag decides between retaking into the same temp file and reopening
				// the gallery. A cancel without data does nothing.
				if (resultCode == Activity.RESULT_CANCELED && data != null) {
					// 从截图页返回后重新拍照或选图
					if (data.getBooleanExtra("from_camera", false)) {
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
						startActivityForResult(cameraIntent, AlbumConstant.PHOTO_REQUEST_TAKEPHOTO);
					} else {
						GalleryActivity.launchSelectBabyPicPage(this, AlbumConstant.PHOTO_REQUEST_GALLERY);
					}
					return;
				}
				// Otherwise the "path" extra names the cropped image; an existing file is encoded
				// and uploaded, and a null encoding sends nothing.
				if (data != null) {
					path = data.getStringExtra("path");
					if (path != null) {
						File file = new File(path);
						if (file.exists()) {

							String imageUri = "file://" + path;
							String imageDate = UserInfoActivity.encodeBase64Image(path);
							if(imageDate != null){
								modifyAvatar(imageDate);
							}
							return;

						}
					}
				}
				break;
			}
		}
	}

    /**
	 * 确认解绑
	 */
	private void confirmUnbind() {					  
		CommonAlertDialog dialog ;
		// Self and others get different dialog texts, and the positive button is the only route to
		// unbind().
		if(mIsMyself){
		   dialog = new CommonAlertDialog(this, getString(R.string.family_member_unbind_dialog_content),"exsit_title",getString(R.string.family_member_unbind_dialog_title));
		}else{
		   dialog = new CommonAlertDialog(this, getString(R.string.family_member_unbind_dialog_content_others),"exsit_title",getString(R.string.family_member_unbind_dialog_title_others));
		}

		CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
			@Override
			public void onClick(CommonAlertDialog dialog) {
				dialog.dismiss();
				// mUserId is null when the screen had no extras, and then confirming does nothing.
				if(mUserId != null) {
					unbind();
				}
			}
		};
		CommonAlertDialog.NegativeOnClickLister negativeOnClickLister = new CommonAlertDialog.NegativeOnClickLister() {
			@Override
			public void onClick(CommonAlertDialog dialog) {
				dialog.dismiss();
			}
		};

		dialog.setPositiveOnClickLister(positiveOnClickLister);
		dialog.setNegativeOnClickLister(negativeOnClickLister);
		dialog.show();
	}

    /**
     * 解绑
     */
    public void unbind() {

        // Read before the request starts, so the id saved on success is the baby that was current
        // when unbinding began.
        final String babyId = Baby360.getPreferences().getString("CURRENT_BABY_ID","");
        showProgressDialog();
        attachAsyncTaskResult(Baby360.getAlbumManager().unbindAlbum(mUserId),
                new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideProgressDialog();
                User user = User.create(getApplicationContext());
                PGLog.i(TAG, "------------->userId:"+mUserId);
                PGLog.i(TAG, "------------->UserId2:"+user.getInfo().userId);
                // When the current user unbound themself, saving the baby id and switching album
                // replace the normal result; otherwise the saved id is cleared and RESULT_CODE
                // tells the caller another member was removed.
                if(mUserId.equals(user.getInfo().userId)){
                    setUbindBySelfId(babyId);
                    BabyAlbumUtils.switchAlbum(FMemberInfoActivity.this);
                }else{
                    setUbindBySelfId("");
                    setResult(RESULT_CODE);
                }
                // finish() runs after setResult so the result is delivered.
                finish();
            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
                hideProgressDialog();
                String informPrompts = null;
                if (ex instanceof Fault) {
                    Fault fault = (Fault) ex;
                    int status = fault.getStatus();
                    informPrompts = StatusErrorCodeMessage.getServerStatusErrorMessage(FMemberInfoActivity.this, status);
                }
                if (TextUtils.isEmpty(informPrompts)) {
                    // Unbind and relation errors fall back to the general network tip, while
                    // avatar and nickname uploads fall back to the timeout text.
                    informPrompts = getString(R.string.network_error_tip);
                }
                showMessage(informPrompts);
            }
        });

    }

    private void setUbindBySelfId(String babyId){
        SharedPreferences sp = Baby360.getPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(BABY_ID_UNBIND_BY_SELF, babyId);
        // commit() writes synchronously, so the value is stored before the screen finishes.
        editor.commit();
    }

    public void modifyRelation(final String newRoleName){
        showProgressDialog();
        attachAsyncTaskResult(Baby360.getAlbumManager().modifyBabyRelation(mUserId, newRoleName), new AsyncResult<ApiEditBabyRelation.Data>() {
            @Override
            public void onSuccess(ApiEditBabyRelation.Data result) {
                hideProgressDialog();
                showMessage(getString(R.string.baby_member_relation_modify_success));
                // The label, mRoleName and default avatar change only after the server accepts, so
                // a failed request leaves the old relation shown and stored.
                mTextViewRelation.setText(newRoleName);
                mRoleName = newRoleName;

				// The remote avatar URL stays the same; only the fallback image follows the new
				// role.
				mBabyAvatar.setImageUri(mAvatarUrl, BabyMemberUtil.getUserDefaultAvatarResId(newRoleName));

            }

            @Override
            public void onError(Exception ex) {
                hideProgressDialog();
                String informPrompts = null;
                if (ex instanceof Fault) {
                    Fault fault = (Fault) ex;
                    int status = fault.getStatus();
                    informPrompts = StatusErrorCodeMessage.getServerStatusErrorMessage(FMemberInfoActivity.this, status);
                }
                if (TextUtils.isEmpty(informPrompts)) {
                    informPrompts = getString(R.string.network_error_tip);
                }
                showMessage(informPrompts);
            }
        });
    }

    private void modifyAvatar(String avtarBase64) {
        User user = User.create(this);
        showProgressDialog();
        attachAsyncTaskResult(user.changeAvatar(avtarBase64), new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideProgressDialog();
                // The displayed avatar comes from the user info read again after the upload, not
                // from the local crop file.
                User.Info info =  User.create(FMemberInfoActivity.this).getInfo();
                mUserAvatar.setImageUri(info.avatar);
                showMessage(getString(R.string.upload_avatar_success));
            }

            @Override
            public void onError(Exception ex) {
                hideProgressDialog();
                String informPrompts = null;
                if (ex instanceof Fault) {
                    Fault fault = (Fault) ex;
                    int status = fault.getStatus();
                    informPrompts = StatusErrorCodeMessage.getServerStatusErrorMessage(FMemberInfoActivity.this, status);
                }
                if (TextUtils.isEmpty(informPrompts)) {
                    informPrompts = getString(R.string.network_timeout);
                }
                showMessage(informPrompts);
            }
        });


    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The temp file is created before the camera intent because its URI is passed as the
        // output target.
        if (which == 0) { //相机
            createTempFile();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
            startActivityForResult(cameraIntent, AlbumConstant.PHOTO_REQUEST_TAKEPHOTO);

        } else if (which == 1) { //照片

            GalleryActivity.launchSelectBabyPicPage(this, AlbumConstant.PHOTO_REQUEST_GALLERY);
        }
    }


    /**
     * Both enabled and clickable are toggled, so a row without permission never opens
     * SelectRelationActivity.
     */
    private void setUserModifyRolePrivilige(boolean isCanEditRole){
        if(isCanEditRole){
            findViewById(R.id.btn_f_member_info_relation).setEnabled(true);
            findViewById(R.id.btn_f_member_info_relation).setClickable(true);
        }else{
            findViewById(R.id.btn_f_member_info_relation).setEnabled(false);
            findViewById(R.id.btn_f_member_info_relation).setClickable(false);
        }

    }



}
