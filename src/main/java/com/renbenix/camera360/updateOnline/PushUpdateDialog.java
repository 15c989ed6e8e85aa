/*
 * Shows an update prompt whose title, message, download link and force flag are read from push
 * preferences, and starts an app download when the user confirms. isNeedShowDialog decides whether
 * to show it: it compares the installed version code with the advertised one, then throttles
 * repeats by network type and by days since the last showing. show and cancel record that showing
 * in shared preferences. Closing through dismiss or cancel reaches the dismiss override, so a set
 * ExitAppListener is told whether the update was forced.
 */
package com.renbenix.camera360.updateOnline;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.app.download.AppDownloadManager;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.io.File;

import us.renbenix.baby360.R;
import us.renbenix.baby360.push.utils.PushPreference;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.cloudshare.support.SharedPreferencesSettings;
import us.renbenix.lib.network.NetworkUtils;

public class PushUpdateDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = PushUpdateDialog.class.getSimpleName();

    //dialog's controller
    private PushPreference mPreference;

    //dialog's datas
    private String mVersionName;
    /**
     * Download URL of the update; when null, confirming only dismisses, and getDownLoadFilePath
     * needs it non-null.
     */
    private String mLink;
    private String mDetailString;
    private Activity mActivity = null;
    /**
     * When true the cancel button stays hidden, and the flag is passed to ExitAppListener on
     * dismiss.
     */
    private boolean mIsForceUpdate = false;
    /**
     * Not read by the dialog itself; it is only handed to ExitAppListener on dismiss.
     */
    private boolean mShowTips = false;
    private ExitAppListener mExitAppListener;

    //buttons of dialog
    private TextView mItemUpdateNow;
    private TextView mItemUpdateCancel;


    /**
     * Order matters: initData fills the fields that initUI displays, and initListener needs the
     * buttons that initUI looks up.
     */
    public PushUpdateDialog(Activity activity, boolean isShowTips) {
        super(activity, R.style.RenbeNixApiDialog);
        setContentView(R.layout.layout_update_dialog);
        mActivity = activity;
        mShowTips = isShowTips;
        initData();
        initUI();
        initListener();

    }

    private void initListener() {
        GLogger.i(TAG, "initListener");
        mItemUpdateNow.setOnClickListener(this);
        mItemUpdateCancel.setOnClickListener(this);
    }

    private void initData() {
        GLogger.i(TAG, "initData");
        // Each value read here falls back to null or false when the push data never stored it.
        mPreference = new PushPreference(mActivity.getApplicationContext());
        mVersionName = mPreference.getString("dialog_title", null);
        mLink = mPreference.getString("btn_link_2", null);
        mDetailString = mPreference.getString("dialog_msg", null);
        mIsForceUpdate = mPreference.getBoolean("download_force_update", false);
    }

    private void checkMd5() {

    }

    private void initUI() {
        GLogger.i(TAG, "initUI");
        TextView version = (TextView) findViewById(R.id.update_version);
        TextView detail = (TextView) findViewById(R.id.update_detail);
        TextView tips = (TextView) findViewById(R.id.update_tips);
        mItemUpdateNow = (TextView) findViewById(R.id.update_item_now);
        mItemUpdateCancel = (TextView) findViewById(R.id.update_item_cancel);
        // Title and message are set only as a pair; if either is missing, both keep the layout's
        // text.
        if (mVersionName != null && mDetailString != null) {
            version.setText(mVersionName);
            detail.setText(mDetailString);
        }

        mItemUpdateNow.setText(R.string.update_update_now);
        // Tips are always hidden here, and the cancel button is hidden by default and shown again
        // only for a non-forced update.
        tips.setVisibility(View.GONE);
        mItemUpdateCancel.setVisibility(View.GONE);
        if (!mIsForceUpdate) {
            mItemUpdateCancel.setText(R.string.dialog_cancel);
            mItemUpdateCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            GLogger.e(PushUpdateDialog.class.getSimpleName(), "the view is null");
            this.dismiss();
            return;
        }
        // mPreference is set in initData, so a null here means the dialog was not built through
        // the constructor; the dialog just closes.
        if (mPreference == null) {
            GLogger.e(TAG, "mPreference is null");
            this.dismiss();
            return;
        }
        switch (view.getId()) {
            case R.id.update_item_now:
                if (mLink != null) {
                    // The expected checksum is read from the shared settings under
                    // download_server_md5 and may be null; it is passed on with the link.
                    String md5 = SharedPreferencesSettings.getPreferences(mActivity, "download_server_md5", null);
                    AppDownloadManager.get().downloadAppIfSilentSwitchFront(mLink, md5, "Baby360_update", 1);
                    // Both branches dismiss, so the dialog closes whether or not a download was
                    // started.
                    this.dismiss();
                } else {
                    GLogger.i(TAG, "mLink is null");
                    this.dismiss();
                }
                break;
            case R.id.update_item_cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a path in the public Downloads directory from the title plus the link's own
     * extension; a link ending in neither .apk nor .patch yields null.
     */
    private String getDownLoadFilePath(String downLoadTitle) {
        String downLoadFilePath = null;
        if (mLink.endsWith(".apk")) {
            downLoadFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + downLoadTitle + ".apk";
        } else if (mLink.endsWith(".patch")) {
            downLoadFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + downLoadTitle + ".patch";
        }

        return downLoadFilePath;
    }

    /**
     * Despite its name this returns nothing and may call show() itself; it does nothing unless a
     * link was stored.
     */
    public void isNeedShowDialog() {
        if (mLink != null) {
            mPreference = new PushPreference(mActivity.getApplicationContext());
            int currentVersionCode = Util.getVersionCode();
            // The advertised version code defaults to 501 when none was stored; the prompt is
            // considered only if the installed code is lower.
            int newVersionCode = mPreference.getInt("dialog_version_code", 501);
            GLogger.i(TAG, "---------------->currentVersionCode: " + currentVersionCode);
            GLogger.i(TAG, "---------------->newVersionCode: " + newVersionCode);
            if (currentVersionCode < newVersionCode) {
                //the first time not show

                int needShow = mPreference.getInt("pref_push_update_show_back", 0);
                String lastVersion = mPreference.getString("pref_push_update_version", "");
                GLogger.i(TAG, "currentVersion: " + mVersionName);
                GLogger.i(TAG, "lastVersion: " + lastVersion);
                // A nonzero show flag is overridden to 0 when the advertised version name equals
                // the stored one, so the same version is not prompted again this way.
                if (mVersionName != null && mVersionName.equals(lastVersion)) {
                    needShow = 0;
                }
                GLogger.i(TAG, "needshow: " + needShow);

                if (needShow == 0) {
                    GLogger.i("GalleryActivity", "Not show!");
                    GLogger.i(TAG, "need show: " + needShow);
                } else {

                    // The thresholds are in whole days: 3 by default on Wi-Fi and 7 on other
                    // networks.
                    int timeWifi = mPreference.getInt("dialog_alarm_wifi", 3);
                    GLogger.i(TAG, "timewifi:" + timeWifi);
                    int timeOther = mPreference.getInt("dialog_alarm_other", 7);
                    // When no time was ever stored, lastTime is 0, so the elapsed days are huge
                    // and the first eligible check shows the dialog.
                    long lastTime = mPreference.getLong("dialog_alarm_last", 0);

                    if (mActivity == null) {
                        GLogger.e(getClass().getName(), "activity is null!");
                        return;
                    }

                    // Elapsed days use integer division by 86,400,000 ms. For example, 4.5 days
                    // gives 4, which passes the Wi-Fi default of 3 but not the default of 7 on
                    // other networks.
                    long currentTime = System.currentTimeMillis();
                    GLogger.i(TAG, "time1: " + (currentTime - lastTime) / (1000 * 60 * 60 * 24) + " time2: " + timeWifi);

                    if (NetworkUtils.hasInternet(mActivity)) {
                        String netType = ShareModuleUtil.getNetType(mActivity);
                        GLogger.i(getClass().getName(), "netType: " + netType);
                        if ("WIFI".equals(netType)) {
                            if (((currentTime - lastTime) / (1000 * 60 * 60 * 24)) >= timeWifi) {
                                show();
                                // The time is stored only after an actual show, so a failed
                                // threshold leaves the clock running from the previous showing.
                                mPreference.putLong("dialog_alarm_last", currentTime);
                                mPreference.commit();
                            }
                        } else if (!"unknown".equals(netType)) {
                            if (((currentTime - lastTime) / (1000 * 60 * 60 * 24)) >= timeOther) {
                                show();
                                mPreference.putLong("dialog_alarm_last", currentTime);
                                mPreference.commit();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void cancel() {
        // super.cancel() goes on to call dismiss(), so the exit listener below also fires; the
        // timestamp then restarts the throttle window.
        super.cancel();
        if (mPreference != null) {
            mPreference.putLong("dialog_alarm_last", System.currentTimeMillis());
            mPreference.commit();
        }
    }

    @Override
    public void dismiss() {
        // The listener runs before the window closes, on every dismiss path, including the cancel
        // and update buttons.
        if (mExitAppListener != null) {
            mExitAppListener.exitApp(mIsForceUpdate, mShowTips);
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // The flag is recorded before the dialog becomes visible, on every show, including ones
        // made outside isNeedShowDialog.
        SharedPreferencesSettings.setPreferences(mActivity, "download_had_show_dialog", true);
        super.show();
    }

    public void setExitAppListener(ExitAppListener exitAppListener) {
        mExitAppListener = exitAppListener;
    }


    public interface ExitAppListener {
        public void exitApp(boolean isForceUpdate, boolean showTips);
    }
}
