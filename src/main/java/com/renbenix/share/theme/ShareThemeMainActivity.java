/*
 * Lets the user pick a share theme template from a grid, showing the cached list at once and
 * refreshing it from the network on a background thread. init loads the saved JSON list and builds
 * a text fingerprint of it. downloadThemeList fetches the remote list and fingerprints it the same
 * way. Only when the two fingerprints differ does it rebuild the grid, save the JSON and start
 * thumbnail downloads through mTNC. Worker results reach the UI through mHandler, keyed by the int
 * message codes below. A tap either returns the chosen template to the caller or, for a
 * ThemeButton, fetches its preview and opens ShareThemeDetailsActivity, whose returned data is
 * passed back as this activity's result.
 */
package com.renbenix.share.theme;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ui.dialog.ShareBSProgressDialog;
import us.renbenix.baby360.share.util.ShareModuleUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.baby360.R;

/**
 * Lifecycle order matters: onCreate builds mTNC, mXC, the bitmaps and the download dialog that
 * init and the handlers rely on, and onStart then runs init once per instance, guarded by bInit.
 */
public class ShareThemeMainActivity extends Activity {
    /**
     * Keys for the result Intent extras built in the DOWNLOAD_TEMPLATE_SUCCESS branch; ID and
     * ACTIVITY_CONTENT are also read from the incoming Intent in onCreate.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String DEFAULT = "default";
    public static final String PATH = "path";
    public static final String ACTIVITY_CONTENT = "activity_content";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String TAG = "tag";
    public static final String THEME = "theme";
    public static final String TAG_PUSH = "push";
    public static final String TAG_BIG_PATH = "big_path";

    /**
     * Message codes that mHandler branches on via msg.what, so every code, including the private
     * UPDATE_GRID_VIEW, must stay distinct. LIST codes report the template list fetch, CURRENT
     * codes report one thumbnail download, and TEMPLATE codes report the preview fetch for a
     * chosen template.
     */
    public static final int DOWNLOAD_TEMPLATE_LIST_SUCCESS = 65537;
    public static final int DOWNLOAD_TEMPLATE_LIST_FAIL = 65538;
    public static final int DOWNLOAD_TEMPLATE_LIST_CANCEL = 65539;
    public static final int DOWNLOAD_CURRENT_SUCCESS = 65540;
    public static final int DOWNLOAD_CURRENT_FAIL = 65541;
    public static final int DOWNLOAD_CURRENT_CANCEL = 65542;
    public static final int DOWNLOAD_CURRONT_PROCESS = 65543;
    public static final int DOWNLOAD_CURRENT_START = 65544;
    public static final int ALERT_DIALOG_NET_WORK = 65552;
    public static final int DOWNLOAD_TEMPLATE_SUCCESS = 65553;
    public static final int DOWNLOAD_TEMPLATE_FAIL = 65554;
    public static final int DOWNLOAD_TEMPLATE_CANCEL = 65555;
    /**
     * Posted only by the worker thread in downloadThemeList, so that the adapter swap happens on
     * the main thread.
     */
    private  static final  int UPDATE_GRID_VIEW = 65545;
    /**
     * Name of the cached JSON list that init loads; downloadThemeList saves fetched JSON under the
     * same name.
     */
    private static final String STR_TEMPLATE_INFORMATION = ThemeNetConsole.THEME_TEMPLATE_FILE_NAME;
    private GridView mGridView;
    private ThemeXMLConsole mXC = null;
    private ThemeNetConsole mTNC = null;
    private ShareThemeAdapter mAdapter = null;
    /**
     * Cell edge length in pixels handed to each adapter; computed once in onCreate from the screen
     * width.
     */
    private int mPhotoHeight;

    /**
     * Backing list for the grid, filled from the cache in init and replaced in place by the
     * network list when the fetch succeeds. mOnClick indexes into it using the clicked view's tag.
     */
    private List<ThemeXMLStruct> mList = null;
    private boolean bClick = false;
    //Download
    private ThemeXMLStruct mCurrentDownloadStruct = null;
    /**
     * Decides the DOWNLOAD_TEMPLATE_SUCCESS outcome: 1 opens the details screen, and 2 returns the
     * template to the caller and finishes.
     */
    private int nCurrentDownloadType = 0; //1:button, 2:text
    /**
     * Concatenated fields of each cached template whose thumbnail decodes. It is compared with
     * strNetString to decide whether the grid must be rebuilt, and an empty value always forces a
     * rebuild.
     */
    private String strLocalString = "";
    private String strNetString = "";
    private ShareBSProgressDialog mDownloadAlertDialog = null;
    private ShareBSProgressDialog mProgressDialog = null;

    /**
     * Builds the modal dialog shown while a preview downloads; its button and a cancel by
     * back-press both stop mTNC's worker. It reads resources through mContext, so it must run
     * after onCreate assigns mContext.
     */
    private void createDownloadAlertDialog(){
        mDownloadAlertDialog = new ShareBSProgressDialog(this);
        mDownloadAlertDialog.setTitle(mContext.getResources().getString(R.string.scene_down_load_alert_title));
        mDownloadAlertDialog.setMessage(mContext.getResources().getString(R.string.scene_down_load_alert_msg));
        mDownloadAlertDialog.setProgressStyle(3);
        mDownloadAlertDialog.setButton(mContext.getResources().getString(R.string.scene_down_load_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTNC.cancelThread();
            }
        });
        mDownloadAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                mTNC.cancelThread();
            }
        });
    }

    private void showNewAlertInformation(){
        ShareAccess.showToast(this, getString(R.string.share_noconnect));
    }

    /**
     * Handles a tap on a grid cell or its ThemeButton; the view's tag must be an Integer position
     * inside mList.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = (Integer)v.getTag();

            mCurrentDownloadStruct = mList.get(position);

            if(null != mCurrentDownloadStruct){

                // Refuses the tap while the thumbnail is absent or is still the very
                // mLoadingBitmap or mFailLoadingBitmap object, because those identity checks mean
                // no real thumbnail has been decoded yet.
                if (null != mCurrentDownloadStruct.getImageView()){
                    BitmapDrawable bd = (BitmapDrawable)mCurrentDownloadStruct.getImageView().getDrawable();
                    if (bd == null || bd.getBitmap() == null || bd.getBitmap() == mLoadingBitmap || bd.getBitmap() == mFailLoadingBitmap) {
                        ShareAccess.showToast(ShareThemeMainActivity.this, getString(R.string.theme_load_failed));
                        return;
                    }
                }
            }
            GLogger.i(ThemeXMLConsole.class.getName(), "ViewClick, download type change to 2");
            // Default for a plain cell tap; the ALERT_DIALOG_NET_WORK branch overwrites it with 1
            // for the button path.
            nCurrentDownloadType = 2;
            mDownloadAlertDialog.show();
            if (v instanceof ThemeButton) {
                ThemeButton m = (ThemeButton) v;
                // Disabling the button blocks repeated taps; each DOWNLOAD_TEMPLATE_* branch calls
                // enableThemeButton on the chosen template once the preview attempt ends.
                if (m.isClickable()) {
                    m.setClickable(false);
                    Message msg = mHandler.obtainMessage(ALERT_DIALOG_NET_WORK, m.getSelect());
                    mHandler.sendMessage(msg);
                }
            } else {
                // A plain cell skips the preview download and goes straight to
                // DOWNLOAD_TEMPLATE_SUCCESS, which, with type 2, returns the template to the
                // caller.
                ShareAccess.statShareThemeTemplateSelected(String.valueOf(mCurrentDownloadStruct.getId()));
                Message msgSuccess;
                msgSuccess = mHandler.obtainMessage(DOWNLOAD_TEMPLATE_SUCCESS);
                mHandler.sendMessage(msgSuccess);
            }
        }
    };

    /**
     * Guards initDialog so that the download dialog is built only once until onStop clears the
     * flag.
     */
    private boolean bInitDialgo = false;

    /**
     * Templates read from the cached JSON file in init; they are shown first and copied into
     * mList.
     */
    private List<ThemeXMLStruct> mTempList = null;
    /**
     * Set by init so that the cache load and the list refresh run once per instance.
     */
    private boolean bInit = false;
    private Bitmap mLoadingBitmap;
    private Bitmap mFailLoadingBitmap;
    private Context mContext;

    /**
     * Runs on the main thread and is the one place where worker results touch views and dialogs;
     * the isFinishing checks keep dismiss from running on a window that is going away.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == DOWNLOAD_TEMPLATE_LIST_SUCCESS){
                //nothing to do by now
            }else if(msg.what == DOWNLOAD_TEMPLATE_LIST_FAIL){
                // A failed or cancelled list fetch only closes the spinner and shows the
                // no-connection toast, so the cached grid from init stays on screen.
                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.dismiss();
                }
                showNewAlertInformation();
            }else if(msg.what == DOWNLOAD_TEMPLATE_LIST_CANCEL){
                //user canceled
                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.dismiss();
                }
                showNewAlertInformation();
            }else if(msg.what == UPDATE_GRID_VIEW){

                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.dismiss();
                }

                // bind selection info
                mAdapter.setSelectedId(mLastSelectedTemplateId);
                // mAdapter is assigned on the worker thread just before this message is posted, so
                // it is never null here.
                mGridView.setAdapter(mAdapter);
            }else if(msg.what == DOWNLOAD_CURRENT_START){
                //nothing to do by now
            }else if(msg.what == DOWNLOAD_CURRENT_SUCCESS){
                //need to change picture
                ThemeXMLStruct m = (ThemeXMLStruct)msg.obj;
                // The template is marked downloaded before decoding, so this happens whatever the
                // decode result.
                m.setDownloaded();
                // The thumbnail path is the save directory plus the name ShareModuleUtil derives
                // from the small-image URL, the same rule init uses to find cached thumbnails.
                String strFileName = ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(m.getSmall());
                File fTest = new File(strFileName);
                Bitmap bitmap;
                if(fTest.exists()){
                    bitmap = BitmapFactory.decodeFile(strFileName);
                }else{
                    bitmap = mFailLoadingBitmap;
                }
                if(m.getImageView() != null){
                    if(bitmap != null){
                        m.getImageView().setImageBitmap(bitmap);
                    }else {
                        // A file that exists but will not decode is deleted. For a non-default
                        // entry, init then finds it missing next time, counts it in lostFileSum
                        // and triggers a fresh list download.
                        m.getImageView().setImageBitmap(mFailLoadingBitmap);
                        File f = new File(strFileName);
                        if (f.exists() && !f.delete()) {
                            GLogger.e("tag", "Delete file failed!");
                        }
                    }
                }
            }else if(msg.what == DOWNLOAD_CURRENT_FAIL){
                // Failure and cancel are handled alike: the template is marked downloaded and
                // shows the failure image.
                ThemeXMLStruct m = (ThemeXMLStruct)msg.obj;
                m.setDownloaded();
                Bitmap bitmap = mFailLoadingBitmap;
                if(m.getImageView() != null){
                    m.getImageView().setImageBitmap(bitmap);
                }
            }else if(msg.what == DOWNLOAD_CURRENT_CANCEL){
                ThemeXMLStruct m = (ThemeXMLStruct)msg.obj;
                m.setDownloaded();
                Bitmap bitmap = mFailLoadingBitmap;
                if(m.getImageView() != null){
                    m.getImageView().setImageBitmap(bitmap);
                }
            }else if(msg.what == DOWNLOAD_CURRONT_PROCESS){
                //nothing to do by now
            }else if(msg.what == ALERT_DIALOG_NET_WORK){
                // obj is the template held by the tapped ThemeButton; type 1 makes this flow end
                // in the details screen.
                mCurrentDownloadStruct = (ThemeXMLStruct) msg.obj;
                nCurrentDownloadType = 1;
                mDownloadAlertDialog.show();
                String strUrl = mCurrentDownloadStruct.getUrlPrefix() + mCurrentDownloadStruct.getPreviewUrl();
                String strFileName = ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(mCurrentDownloadStruct.getPreviewUrl());
                // A preview file that already exists and decodes skips the network. Otherwise
                // mTNC.getModel is given the URL, the target file and mHandler for its reply.
                Bitmap tempBitmap = ShareModuleUtil.getBitmap(strFileName, 30, 30);
                if(tempBitmap == null){
                    mTNC.getModel(mHandler, strUrl, strFileName);
                }else{
                    Message msg_success = mHandler.obtainMessage(DOWNLOAD_TEMPLATE_SUCCESS);
                    mHandler.sendMessage(msg_success);
                }
            }else if(msg.what == DOWNLOAD_TEMPLATE_SUCCESS){
                // hide keeps the dialog object for the next tap; onDestroy dismisses it.
                mDownloadAlertDialog.hide();
                if (null != mCurrentDownloadStruct) {
                    mCurrentDownloadStruct.enableThemeButton();
                    Intent intent = new Intent();
                    intent.putExtra(NAME, mCurrentDownloadStruct.getTitle());
                    intent.putExtra(ID, String.valueOf(mCurrentDownloadStruct.getId()));
                    intent.putExtra(ACTIVITY_ID, mCurrentDownloadStruct.getActivity());
                    intent.putExtra(DESCRIPTION, mCurrentDownloadStruct.getDescription());
                    intent.putExtra(TAG, mCurrentDownloadStruct.getTag());
                    intent.putExtra(DEFAULT, mCurrentDownloadStruct.getDefault());
                    // PATH always points at the small thumbnail; TAG_BIG_PATH, the preview file,
                    // is added only for the details flow.
                    intent.putExtra(PATH, ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(mCurrentDownloadStruct.getSmall()));
                    intent.putExtra(THEME, true);
                    intent.putExtra(TAG_PUSH, mCurrentDownloadStruct.getContent());

                    switch (nCurrentDownloadType) {
                        case 1:
                            intent.putExtra(TAG_BIG_PATH, ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(mCurrentDownloadStruct.getPreviewUrl()));
                            intent.setClass(ShareThemeMainActivity.this, ShareThemeDetailsActivity.class);
                            // When the caller supplied activity content, the matching entry's
                            // "message" replaces the template content put into TAG_PUSH above; a
                            // JSON error leaves the earlier value.
                            if (mActivityContent != null) {
                                JSONObject json = ThemeXMLConsole.getActivityJson(mActivityContent, String.valueOf(mCurrentDownloadStruct.getId()));
                                if (json != null) {
                                    try {
                                        intent.putExtra(TAG_PUSH, json.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The details screen's answer arrives in onActivityResult, which
                            // forwards it.
                            startActivityForResult(intent, 0);
                            break;
                        case 2:
                            GLogger.i(ThemeXMLConsole.class.getName(), "ShareThemeMainActivity");
                            // Records the choice before returning it; result code 0 is used on
                            // every result path.
                            ThemeXMLConsole.setSelect(mCurrentDownloadStruct.getId());
                            setResult(0, intent);
                            finish();
                            break;
                        default:
                            // Reached if nCurrentDownloadType is still 0 because no tap has set
                            // it.
                            GLogger.w("tag", "Invalid download type:" + nCurrentDownloadType);
                            break;
                    }
                }
            }else if(msg.what == DOWNLOAD_TEMPLATE_FAIL){
                // Fail and cancel differ only in the toast shown.
                mDownloadAlertDialog.hide();
                if (null != mCurrentDownloadStruct) {
                    mCurrentDownloadStruct.enableThemeButton();
                }
                showNewAlertInformation();
            }else if(msg.what == DOWNLOAD_TEMPLATE_CANCEL){
                mDownloadAlertDialog.hide();
                if (null != mCurrentDownloadStruct) {
                    mCurrentDownloadStruct.enableThemeButton();
                }
                ShareAccess.showToast(ShareThemeMainActivity.this, getString(R.string.theme_tempate_download_cancel));
            }
        }
    };

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dismissing both dialogs here keeps them from outliving the activity window.
        if(null != mDownloadAlertDialog){
            mDownloadAlertDialog.dismiss();
        }
        if(null != mProgressDialog && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // init runs once per instance.
        if(bInit == false){
            // initDialog does nothing when onCreate already built the dialog.
            initDialog();
            init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareAccess.statOnResume(this);
        // Pending thumbnail downloads resume only when mTNC has a non-empty download list.
        if (mTNC.getDownloadList().size() != 0) {
            mTNC.go(mHandler);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        ShareAccess.statOnPause(this);
        // Paired with onResume: downloads stop while the activity is not in front and restart with
        // this handler when it returns.
        mTNC.stop();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Lets the next initDialog call build the download dialog again.
        bInitDialgo = false;
    }

    /**
     * Template id from the caller's ID extra; both adapters mark it as selected.
     */
    private int mLastSelectedTemplateId = 0; // default 0

    private void init(){
        if(bInit == false){
            bInit = true;
            File f = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH);
            // Everything below depends on the save directory: if it is missing and mkdir fails,
            // nothing is loaded and no refresh starts.
            if (f.exists() || f.mkdir()) {
                mList = new ArrayList<ThemeXMLStruct>();

                mGridView = (GridView)findViewById(R.id.theme_template_main_gird_view);

                ShareModuleUtil.getLocationInfo();
                mTempList = mXC.loadJSONFile(STR_TEMPLATE_INFORMATION);
                for(int i=0; i<mTempList.size(); i++){
                    // Marks every cached entry as local before the thumbnails are checked.
                    mTempList.get(i).setLocalInfo(true);
                }
                ShareModuleUtil.getLocationInfo();
                int lostFileSum = 0;
                // For each cached entry, a decodable thumbnail adds its fields to strLocalString.
                // A missing file counts as lost unless urlPrefix starts with "default_theme", the
                // prefix of the built-in fallback entry. Example: three entries with one thumbnail
                // missing give lostFileSum 1 and force a refresh.
                for(ThemeXMLStruct i:mTempList){
                    String strFileName = ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(i.getSmall());

                    File fTest = new File(strFileName);
                    if(fTest.exists()){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(strFileName);
                        if(bitmap != null){
                            strLocalString += i.getId() + i.getTitle() + i.getSmall() + i.getUrlPrefix() + i.getPreviewName() + i.getPreviewUrl() + i.getActivity() + i.getTag() + i.getDefault();
                        }
                    }else{
                        if (!i.getUrlPrefix().startsWith("default_theme")) lostFileSum++;
                    }
                }
                ShareThemeAdapter mTemplateAdapter = new ShareThemeAdapter(this, mTempList, mPhotoHeight, mOnClick, mLoadingBitmap);
                mTemplateAdapter.setSelectedId(mLastSelectedTemplateId);
                mGridView.setAdapter(mTemplateAdapter);
                mList.addAll(mTempList);
                // A refresh runs when the cache holds fewer than two templates or has lost any
                // thumbnail; otherwise it runs only when ThemeNetConsole.checkAndUpdateTimespan
                // returns true.
                if(mTempList.size() < 2 || lostFileSum > 0){
                    downloadThemeList();
                }else {
                    if (ThemeNetConsole.checkAndUpdateTimespan(mContext)) {
                        downloadThemeList();
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the dialog already exists for this start.
     */
    private void initDialog(){
        if(bInitDialgo == false){
            bInitDialgo = true;
            createDownloadAlertDialog();
        }
    }

    /**
     * Shows the spinner on the main thread, then fetches the remote list on a new thread. The
     * thread ends either by posting UPDATE_GRID_VIEW or by dismissing the spinner.
     */
    private void downloadThemeList(){
        Thread mThread = new Thread(){
            public void run(){
                try{
                    Thread.sleep(1000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                String strJSON = null;
                // A net type of 0 skips the fetch, leaving strJSON null and mList as loaded from
                // the cache.
                if(mTNC.currentNetType() != 0){
                    List<ThemeXMLStruct> mTempLoadingList = new ArrayList<ThemeXMLStruct>();
                    // mTNC reports to mHandler with the three codes passed here. A null return
                    // means no list, so mList keeps its cached entries.
                    strJSON = mTNC.getThemeInformation(mTempLoadingList, mHandler, DOWNLOAD_TEMPLATE_LIST_SUCCESS, DOWNLOAD_TEMPLATE_LIST_FAIL, DOWNLOAD_TEMPLATE_LIST_CANCEL);
                    if(strJSON != null){
                        for(ThemeXMLStruct i:mTempLoadingList) {
                            strNetString += i.getId() + i.getTitle() + i.getSmall() + i.getUrlPrefix() + i.getPreviewName() + i.getPreviewUrl() + i.getActivity() + i.getTag() + i.getDefault();
                        }
                        mList.clear();
                        mList.addAll(mTempLoadingList);
                    }
                }
                // When neither the cache nor the network produced anything, one built-in entry
                // with id 0 and the default_theme files keeps the grid from being empty.
                if (mList.size() == 0) {
                    ThemeXMLStruct m = new ThemeXMLStruct();
                    m.setId(0);
                    m.setTitle(getResources().getString(R.string.theme_tempate_default));
                    m.setUrlPrefix("default_theme.jpg");
                    m.setSmall("default_theme_s.jpg");
                    m.setPreviewName("default_theme");
                    m.setPreviewUrl("default_theme.jpg");
                    m.setActivity(0);
                    m.setTag("");
                    m.setDefault("");
                    m.setTemplate("");
                    m.setUpdate("");
                    m.setContent("");
                    m.setDescription("");
                    m.setPush("");
                    mList.add(m);
                }
                // Example: if the cache and the network yield the same concatenation, nothing
                // changes and only the spinner closes. Any added, removed or edited field makes
                // the strings differ and rebuilds the grid. With no decodable cached thumbnail,
                // strLocalString is empty and the rebuild always happens.
                if(strLocalString == null || strLocalString.length() == 0 || !strLocalString.equals(strNetString)){
                    GLogger.e("I", "Change");
                    // Built here on the worker, but attached to the grid only by the
                    // UPDATE_GRID_VIEW branch on the main thread.
                    mAdapter = new ShareThemeAdapter(ShareThemeMainActivity.this, mList, mPhotoHeight, mOnClick,mLoadingBitmap);

                    Message msg = mHandler.obtainMessage(UPDATE_GRID_VIEW);
                    mHandler.sendMessage(msg);

                    // JSON is saved only when it came from the network, so a failed fetch never
                    // overwrites the cache; the list's default entry then becomes the selection.
                    if(mList != null && mList.get(0) != null && strJSON != null) {
                        mXC.saveJSONFile(ThemeNetConsole.THEME_TEMPLATE_FILE_NAME, strJSON);
                        ThemeXMLStruct m = mXC.getDefaultInformation(mList);
                        if (m != null) ThemeXMLConsole.setSelect(m.getId());
                    }
                    // Hands mHandler to mTNC to start its downloads; the DOWNLOAD_CURRENT_*
                    // branches handle the per-template results.
                    mTNC.go(mHandler);
                }else{
                    GLogger.e("I", "No Change");
                    if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        };
        // The dialog is created before the thread starts, so the thread's dismiss checks find it.
        if (!isFinishing()) {
            // remote template loading progress dialog
            mProgressDialog = new ShareBSProgressDialog(this);
            mProgressDialog.setProgressStyle(6);
            mProgressDialog.show();
            mProgressDialog.setOrientation(0, false);
        }
        mThread.start();
    }

    /**
     * Any data returned by the details screen is passed straight to this activity's caller and
     * ends this activity; a null Intent keeps the grid open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(data != null){
            setResult(0, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            // A failure here only logs a warning, and the screen still opens.
            FileUtils.checkNomediaFile(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH);
        } catch (IOException e) {
            GLogger.w("ShareTheme", e);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int numColumns = getResources().getInteger(R.integer.share_grid_num_columns);
        // Cell size is the width in dp minus 39 dp, converted back to pixels and split across the
        // columns. Example: 1080 px at density 3.0 with 3 columns gives (360 − 39) × 3 / 3 = 321
        // px.
        mPhotoHeight = Math.round(((dm.widthPixels / dm.density) - 39) * dm.density / numColumns);
        setContentView(R.layout.ab_share_theme_main);

        String index = getIntent().getStringExtra(ID);
        // When present, the ID extra must hold a decimal integer; an absent or empty value keeps
        // the default 0.
        if (index != null && index.length() > 0) {
            mLastSelectedTemplateId = Integer.valueOf(index);
        }

        // Optional content passed to ThemeXMLConsole.getActivityJson when opening the details
        // screen; null skips that override.
        mActivityContent = getIntent().getStringExtra(ACTIVITY_CONTENT);

        mLoadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab_share_theme_template_loading);
        mFailLoadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab_share_theme_template_load_fail);

        // Must be set before initDialog, whose dialog builder reads resources through mContext.
        mContext = this;
        initDialog();

        View titleBakc = findViewById(R.id.iv_share_theme_title);
        titleBakc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ShareThemeMainActivity.this.finish();
            }
        });

        mXC = new ThemeXMLConsole();
        // Created once here because onResume and onPause use it right after onStart.
        if(mTNC == null){
            mTNC = new ThemeNetConsole(this);
        }
    }

    private String mActivityContent;

}
