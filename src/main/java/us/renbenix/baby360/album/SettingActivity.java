/*
 * Settings screen for the baby album. A toggle stores whether photos sync only over Wi-Fi. Other
 * rows open the app store page, feedback, a share panel, the about screen and a logout action
 * sheet. A clear-cache row shows the size of the image loader's disk cache and empties it on a
 * worker thread. initView must run before any click, because the clear-cache flow relies on the
 * progress dialog it builds. The share panel is created on first use and closed in onDestroy.
 */
package us.renbenix.baby360.album;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.ui.SettingMainItemMore;
import com.renbenix.camera360.ui.TitleView;

import java.io.File;
import java.util.Locale;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.album.view.ShareAppView;
import us.renbenix.baby360.feedback.Camera360FeedbackActivity;
import us.renbenix.baby360.share.ShareManager;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.widget.BabyProgressDialog;
import us.renbenix.lib.async.AsyncTaskActivity;

/**
 * Acts as listener for three roles: view clicks, toggle changes and share-panel item clicks.
 */
public class SettingActivity extends AsyncTaskActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ShareAppView.ShareClickListener {
    private ToggleButton mSwichSynPhoto;
    private SettingMainItemMore mGivePraise;
    private SettingMainItemMore mFeedBack;
    private SettingMainItemMore mRecommend;
    private SettingMainItemMore mAboutBaby;
    private SettingMainItemMore mClearCache;
    /**
     * Built once in initView and shown while the cache is being cleared. It is not cancelable, so
     * it stays up until the worker thread finishes.
     */
    private BabyProgressDialog mProgressDialog;

    /**
     * Null until the recommend row is first clicked; after that it is reused until onDestroy.
     */
    private ShareAppView mShareAppView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_album_setting_layout);
        initView();
    }

    private void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.settings_title_bar);
        titleView.setTiTleText(getString(R.string.setting_album));
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.setting_login_out).setOnClickListener(this);
        mGivePraise = (SettingMainItemMore) findViewById(R.id.setting_give_praise);
        mFeedBack = (SettingMainItemMore) findViewById(R.id.setting_feedback);
        mRecommend = (SettingMainItemMore) findViewById(R.id.setting_recommend);
        mAboutBaby = (SettingMainItemMore) findViewById(R.id.setting_about_album);
        mClearCache = (SettingMainItemMore) findViewById(R.id.setting_clear_cache);
        mSwichSynPhoto = (ToggleButton) findViewById(R.id.baby_album_setting_syn_photo);
        // The listener is attached before setChecked. If the stored value differs from the
        // button's current state, onCheckedChanged fires, writes the same value back and logs an
        // event.
        mSwichSynPhoto.setOnCheckedChangeListener(this);
        // When the key is absent, the default of true means Wi-Fi-only sync counts as on.
        mSwichSynPhoto.setChecked(Baby360.getPreferences().getBoolean("key_sync_photo_by_wifi", true));

        mGivePraise.getTitle().setText(R.string.setting_give_praise);
        mGivePraise.setOnClickListener(this);
        mFeedBack.getTitle().setText(R.string.setting_feedback);
        mFeedBack.setOnClickListener(this);
        int count = CameraBusinessSettingModel.instance().getUnreadFeedbackCount();
        // The unread marker is only ever made visible here, never hidden.
        if (count > 0) {
            mFeedBack.getNewImage().setVisibility(View.VISIBLE);
        }
        mRecommend.getTitle().setText(R.string.setting_recommend);
        mRecommend.setOnClickListener(this);
        mAboutBaby.getTitle().setText(R.string.setting_about_album);
        mAboutBaby.setOnClickListener(this);
        mClearCache.getTitle().setText(R.string.setting_clear_cache);
        mClearCache.setOnClickListener(this);
        // This row shows the cache size text in place of the forward arrow.
        mClearCache.getNextImage().setVisibility(View.INVISIBLE);
        mClearCache.getDescription().setVisibility(View.VISIBLE);
        mClearCache.getDescription().setText(getCacheSizeText());
        mProgressDialog = new BabyProgressDialog(this, BabyProgressDialog.Style.DEFAULT_CIRCLE);
        mProgressDialog.setContent(getString(R.string.setting_clearing_cache));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Walks the image loader's disk cache directory and formats the byte total in megabytes. If
     * the directory is missing, or the walk throws (the error is reported to Statistics), the size
     * stays 0 and the text is "0.0MB". For example, 1572864 bytes / 1024 / 1024 = 1.5 gives
     * "1.5MB". Locale.US keeps the decimal point a dot.
     */
    private String getCacheSizeText() {
        File file = ImageLoader.getInstance().getDiskCache().getDirectory();
        long size = 0;
        if (file != null && file.exists()) {
            try {
                size = getFolderSize(file);
            } catch (Exception e) {
                Statistics.onThrowable(e);
            }
        }
        float mbSize = (float) size / 1024 / 1024;
        return String.format(Locale.US, "%.1fMB", mbSize);
    }

    /**
     * Called from the worker thread in showDeleteDialog. Exceptions are reported and swallowed, so
     * the UI callback still runs afterwards.
     */
    private void clearCache() {
        File file = ImageLoader.getInstance().getDiskCache().getDirectory();
        try {
            clearFolder(file);
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Recursively deletes every regular file below the folder, but leaves the subdirectories
     * themselves in place. The result of delete is ignored, so a file that cannot be removed stays
     * without any signal.
     */
    public static void clearFolder(File file) throws Exception {
        File[] fl = file.listFiles();
        for (int i = 0; i < fl.length; i++) {
            if (fl[i].isDirectory()) {
                clearFolder(fl[i]);
            } else {
                fl[i].delete();
            }
        }
    }

    /**
     * Recursive sum of regular file lengths. Directories add only the size of their contents, so
     * an empty tree yields 0.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] fl = file.listFiles();
        for (int i = 0; i < fl.length; i++) {
            if (fl[i].isDirectory()) {
                size = size + getFolderSize(fl[i]);
            } else {
                size = size + fl[i].length();
            }
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.setting_clear_cache:
                showDeleteDialog();
                break;
            case R.id.setting_give_praise: {
                // Opens the store listing for this app's own package id. If no app handles market
                // URIs, startActivity throws ActivityNotFoundException and a toast is shown.
                Uri uriMarket = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uriMarket);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    CommonToast.makeText(SettingActivity.this, R.string.web_not_exist_tips, Toast.LENGTH_SHORT).show();
                }
                // Logged whether or not the store opened.
                Statistics.onEvent("\u8bbe\u7f6e\u9875\u9762", "\u70b9\u51fb\u7ed9\u4e88\u597d\u8bc4");
                break;
            }
            case R.id.setting_feedback: {
                Intent intents = new Intent(SettingActivity.this, Camera360FeedbackActivity.class);
                startActivity(intents);

                Statistics.onEvent("\u8bbe\u7f6e\u9875\u9762", "\u70b9\u51fb\u610f\u89c1\u53cd\u9988");
                break;
            }
            case R.id.setting_recommend:
                if (mShareAppView == null) {
                    mShareAppView = new ShareAppView(this);
                    mShareAppView.setShareClickListener(this);
                }
                mShareAppView.show();
                Statistics.onEvent("\u8bbe\u7f6e\u9875\u9762", "\u70b9\u51fb\u63a8\u8350\u7ed9\u670b\u53cb");
                break;
            case R.id.setting_login_out:
                // A one-item action sheet. Its selection arrives in onClick(DialogInterface, int).
                showActionSheet(new String[]{getString(R.string.action_sheet_login_out)});
                break;
            case R.id.setting_about_album: {
                Intent intent = new Intent(SettingActivity.this, AboutBaby360Activity.class);
                startActivity(intent);
                break;
            }

        }
    }

    private void showDeleteDialog() {
        CommonAlertDialog commonAlertDialog = new CommonAlertDialog(this, getString(R.string.setting_should_clear_cache), "no_title", "");
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
                // Guards against showing the progress dialog twice.
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                // File deletion runs off the UI thread. The dialog, row text and toast are then
                // updated through runOnUiThread, since views may only be touched on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        clearCache();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.cancel();
                                }
                                if (mClearCache != null) {
                                    // The size is recomputed from disk, so any files that could
                                    // not be deleted still show up in the text.
                                    mClearCache.getDescription().setText(getCacheSizeText());
                                }
                                CommonToast.makeText(SettingActivity.this, getString(R.string.setting_clear_cache_success), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
            }
        };
        CommonAlertDialog.NegativeOnClickLister negativeOnClickLister = new CommonAlertDialog.NegativeOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
            }
        };
        commonAlertDialog.setNegativeOnClickLister(negativeOnClickLister);
        commonAlertDialog.setPositiveOnClickLister(positiveOnClickLister);
        // Only the two buttons close the confirmation dialog.
        commonAlertDialog.setCanceledOnTouchOutside(false);
        commonAlertDialog.show();
    }

    /**
     * The logout sheet is the only action sheet of this screen; it logs out as the user-info
     * screen does.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserInfoActivity.confirmLoginOut(this);
    }

    @Override
    public void showMessage(String message) {
        RotateTextToast toast = new RotateTextToast(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // commit writes synchronously. initView reads the same key on the next launch.
        SharedPreferences.Editor editor = Baby360.getPreferences().edit();
        editor.putBoolean("key_sync_photo_by_wifi", isChecked).commit();
        if (isChecked) {
            Statistics.onEvent("\u8bbe\u7f6e\u9875\u9762", "\u6253\u5f00\u201c\u4ec5\u5728Wifi\u4e0b\u540c\u6b65\u7167\u7247\u201d");
        } else {
            Statistics.onEvent("\u8bbe\u7f6e\u9875\u9762", "\u5173\u95ed\u201c\u4ec5\u5728Wifi\u4e0b\u540c\u6b65\u7167\u7247\u201d");
        }
    }

    @Override
    public void onShareItemClick(int shareItemId) {
        String template = getResources().getString(R.string.setting_share_content);
        // The share text is the template filled with the portal URL. The SMS case rebuilds it with
        // its own URL resource.
        String content = String.format(Locale.US, template, getString(R.string.portal_url));
        String title = getResources().getString(R.string.setting_share_title_content);
        // Starts as true, so only the WeChat and QQ cases can trigger the toast after the switch.
        // The message and mail paths report missing apps themselves.
        boolean isShareWebExist = true;
        switch (shareItemId) {
            case R.id.share_item_wachat:
                // The share only happens if the client app check passes. The statistics event is
                // logged either way, and a failed check leads to the toast below the switch.
                isShareWebExist =
                        mShareAppView.checkSSOIsExist(this,
                                ShareAppView.ShareWebName.WEIXIN_FRIENDS);
                if (isShareWebExist) {
                    mShareAppView.shareBabyPicToWebSite(this,
                            content,
                            ShareAppView.ShareWebName.WEIXIN_FRIENDS);
                }
                Statistics.onEvent("\u63a8\u8350\u7ed9\u670b\u53cb\u9762\u677f",
                        "\u5fae\u4fe1\u597d\u53cb");
                break;
            case R.id.share_item_qq:
                isShareWebExist =
                        mShareAppView.checkSSOIsExist(this,
                                ShareAppView.ShareWebName.QQ);
                if (isShareWebExist) {
                    mShareAppView.shareBabyPicToWebSite(this,
                            content,
                            ShareAppView.ShareWebName.QQ);
                }
                Statistics.onEvent("\u63a8\u8350\u7ed9\u670b\u53cb\u9762\u677f",
                        "QQ\u597d\u53cb");
                break;
            case R.id.share_item_message:
                content = String.format(Locale.US, template, getString(R.string.portal_url_sms));
                shareToMessage(content);
                Statistics.onEvent("\u63a8\u8350\u7ed9\u670b\u53cb\u9762\u677f",
                        "\u77ed\u4fe1");
                break;
            case R.id.share_item_mail:
                // Mail uses the title resource as the subject and the portal-URL content as the
                // body.
                shareToMail(title, content);
                Statistics.onEvent("\u63a8\u8350\u7ed9\u670b\u53cb\u9762\u677f",
                        "\u90ae\u4ef6");
                break;
        }
        if (!isShareWebExist) {
            ShareManager.showShareWebNotExistToast(this);
        }
    }

    private void shareToMessage(String content) {
        // "smsto:" with no number opens a composer with an empty recipient and the body prefilled.
        // If no SMS app exists, the exception path shows the same toast as a missing share client.
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", content);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            ShareManager.showShareWebNotExistToast(this);
        }
    }

    private void shareToMail(String title, String content) {
        Uri uri = Uri.parse("mailto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_SUBJECT, title);
        it.putExtra(Intent.EXTRA_TEXT, content);
        // Mail checks resolveActivity before starting, instead of catching the exception, and
        // shows a long toast when no email app exists.
        if (it.resolveActivity(getPackageManager()) != null) {
            startActivity(it);
        } else {
            CommonToast.makeText(this, getString(R.string.about_no_email_app_tip), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if the recommend row was never clicked; otherwise the panel is dismissed before the
        // activity goes away.
        if (mShareAppView != null) {
            mShareAppView.dismiss();
            mShareAppView = null;
        }
    }
}
