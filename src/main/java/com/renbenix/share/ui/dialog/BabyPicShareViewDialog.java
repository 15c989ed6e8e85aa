/*
 * Shows a bottom-anchored dialog of share targets and sends an image to one of five fixed external
 * share activities. The constructor inflates the layout, looks up each target view and registers
 * the dialog as their click listener. A click forwards only the view id to the single
 * ShareClickListener and then hides the dialog, leaving the caller to act on it. The caller maps
 * the id to a ShareWebName, may call checkSSOIsExist to test whether the matching activity is
 * installed, and then calls shareBabyPicToWebSite with the image Uri. Both methods map the enum to
 * the same package and activity constant pairs.
 */
package com.renbenix.share.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.renbenix.lib.log.GLogger;

import java.util.List;

import us.renbenix.baby360.R;

public class BabyPicShareViewDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Package and activity names come in pairs, one pair per ShareWebName value, and both share
     * methods read the same pair, so a change must keep each pair consistent in both switch
     * statements.
     */
    private static final String WEIXIN_FRIENDS_PACKAGE_NAME = "com.tencent.mm";
    private static final String WEIXIN_FRIENDS_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WEIXIN_FRIENDS_LINES_PACKAGE_NAME = "com.tencent.mm";
    private static final String WEIXIN_FRIENDS_LINES_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String QZONE_PACKAGE_NAME = "com.qzone";
    private static final String QZONE_ACTIVITY_NAME = "com.qzone.ui.operation.QZonePublishMoodActivity";
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    private static final String QQ_ACTIVITY_NAME = "com.tencent.mobileqq.activity.JumpActivity";
    private static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";
    private static final String WEIBO_ACTIVITY_NAME = "com.sina.weibo.EditActivity";
    private static final String TAG = "BabyPicShareView";
    /**
     * Single receiver for clicks; while it is null, clicks only hide the dialog.
     */
    private ShareClickListener mOnClickListener;
    /**
     * Each may be null if the layout lacks that id, which is why every register and unregister
     * step checks it first.
     */
    private View mWeiXinShareView, mWeiXinFriendsShareView,mWeiXinQZoneShareView,mWeiXinWeiBoShareView,mWeiXinQQShareView,mDownloadPicView,mCancelPicView,mMoreShareView;

    /**
     * Selects which package and activity pair the two share methods target.
     */
    public enum ShareWebName {
        WEIXIN_FRIENDS,WEIXIN_FRIEDNS_LINES,QZONE,QQ,WEIBO;
    }

    /**
     * setContentView must run before initView, because findViewById searches the content view;
     * listeners are attached last, once the views are known.
     */
    public BabyPicShareViewDialog(Activity activity) {
        super(activity, R.style.BabyPicShareDialog);
        setContentView(R.layout.baby_pic_share_view);
        initView();
        initOnClickListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the window to the full display and anchors it to the bottom edge; the changed
        // attributes take effect only when written back with setAttributes at the end.
        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = display.getWidth(); // 设置Dialog宽度为屏幕宽度
        lp.height = display.getHeight(); // 设置Dialog高度为屏幕高度

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.popup_dialog);
        getWindow().setAttributes(lp);
    }

    private void initOnClickListener(){
        if(mWeiXinShareView != null){
            mWeiXinShareView.setOnClickListener(this);
        }
        if(mWeiXinFriendsShareView != null){
            mWeiXinFriendsShareView.setOnClickListener(this);
        }
        if(mWeiXinQZoneShareView != null){
            mWeiXinQZoneShareView.setOnClickListener(this);
        }
        if(mWeiXinWeiBoShareView != null){
            mWeiXinWeiBoShareView.setOnClickListener(this);
        }
        if(mWeiXinQQShareView != null){
            mWeiXinQQShareView.setOnClickListener(this);
        }
        if(mDownloadPicView != null){
            mDownloadPicView.setOnClickListener(this);
        }
        if(mCancelPicView != null){
            mCancelPicView.setOnClickListener(this);
        }
        if(mMoreShareView != null){
            mMoreShareView.setOnClickListener(this);
        }
    }
    /**
     * Detaches this dialog from every view, so afterwards clicks do nothing, not even hide; only
     * the constructor calls initOnClickListener, so they stay detached for this instance.
     */
    public void unRegisterListener(){
        if(mWeiXinShareView != null){
            mWeiXinShareView.setOnClickListener(null);
        }
        if(mWeiXinFriendsShareView != null){
            mWeiXinFriendsShareView.setOnClickListener(null);
        }
        if(mWeiXinQZoneShareView != null){
            mWeiXinQZoneShareView.setOnClickListener(null);
        }
        if(mWeiXinWeiBoShareView != null){
            mWeiXinWeiBoShareView.setOnClickListener(null);
        }
        if(mWeiXinQQShareView != null){
            mWeiXinQQShareView.setOnClickListener(null);
        }
        if(mDownloadPicView != null){
            mDownloadPicView.setOnClickListener(null);
        }
        if(mCancelPicView != null){
            mCancelPicView.setOnClickListener(null);
        }
        if(mMoreShareView != null){
            mMoreShareView.setOnClickListener(null);
        }    
    }
    /**
     * Replaces any previous listener; passing null stops forwarding, but clicks still hide the
     * dialog.
     */
    public void setShareClickListener(ShareClickListener shareClickListener) {
        this.mOnClickListener = shareClickListener;
    }

    private void initView() {
        mWeiXinShareView = findViewById(R.id.weixin_share);
        mWeiXinFriendsShareView = findViewById(R.id.weixin_friends_share);
        mWeiXinQZoneShareView = findViewById(R.id.qzone_share);
        mWeiXinWeiBoShareView = findViewById(R.id.weibo_share);
        mWeiXinQQShareView = findViewById(R.id.qq_share);
        mDownloadPicView = findViewById(R.id.download_pic);
        mCancelPicView = findViewById(R.id.action_cancel);
        mMoreShareView = findViewById(R.id.share_more);
    }

    /**
     * Every registered view, including cancel and download, reaches here, and the listener gets
     * the raw view id and must tell them apart. hide() keeps the instance and its listeners, so
     * the same dialog can be shown again.
     */
    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            mOnClickListener.onShareItemClick(v.getId());
        }
        this.hide();
    }

    public interface ShareClickListener {
        void onShareItemClick(int viewId);
    }

    public void shareBabyPicToWebSite(Context context,Uri uri,ShareWebName shareWebName){
        String targetPackageName = null;
        String targetActivityName = null;
        switch (shareWebName) {
        case WEIXIN_FRIENDS:
            targetPackageName = WEIXIN_FRIENDS_PACKAGE_NAME;
            targetActivityName = WEIXIN_FRIENDS_ACTIVITY_NAME;
            break;
        case WEIXIN_FRIEDNS_LINES:
            targetPackageName = WEIXIN_FRIENDS_LINES_PACKAGE_NAME;
            targetActivityName = WEIXIN_FRIENDS_LINES_ACTIVITY_NAME;
            break;
        case QZONE:
            targetPackageName = QZONE_PACKAGE_NAME;
            targetActivityName = QZONE_ACTIVITY_NAME;
            break;
        case QQ:
            targetPackageName = QQ_PACKAGE_NAME;
            targetActivityName = QQ_ACTIVITY_NAME;
            break;
        case WEIBO:
            targetPackageName = WEIBO_PACKAGE_NAME;
            targetActivityName = WEIBO_ACTIVITY_NAME;
            break;
        default:
            break;
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(targetPackageName,
                targetActivityName);
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(intent);
    }
    public boolean checkSSOIsExist(Context context,ShareWebName shareWebName){
        boolean isExist = false;
        String targetPackageName = null;
        String targetActivityName = null;
        switch (shareWebName) {
        case WEIXIN_FRIENDS:
            targetPackageName = WEIXIN_FRIENDS_PACKAGE_NAME;
            targetActivityName = WEIXIN_FRIENDS_ACTIVITY_NAME;
            break;
        case WEIXIN_FRIEDNS_LINES:
            targetPackageName = WEIXIN_FRIENDS_LINES_PACKAGE_NAME;
            targetActivityName = WEIXIN_FRIENDS_LINES_ACTIVITY_NAME;
            break;
        case QZONE:
            targetPackageName = QZONE_PACKAGE_NAME;
            targetActivityName = QZONE_ACTIVITY_NAME;
            break;
        case QQ:
            targetPackageName = QQ_PACKAGE_NAME;
            targetActivityName = QQ_ACTIVITY_NAME;
            break;
        case WEIBO:
            targetPackageName = WEIBO_PACKAGE_NAME;
            targetActivityName = WEIBO_ACTIVITY_NAME;
            break;
        default:
            break;
        }
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("image/*");
        // Flags of 0 leave out MATCH_DEFAULT_ONLY, so activities without the default category are
        // included too; each entry checked is logged below.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(it, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resInfoItem : resInfo) {
                ActivityInfo activityInfo = resInfoItem.activityInfo;
                GLogger.i(TAG, "activityInfo.packageName = " + activityInfo.packageName +" activityInfo.name = " +activityInfo.name);
                if(activityInfo.packageName.contains(targetPackageName)
                        && activityInfo.name.contains(targetActivityName)){
                    isExist  = true;
                    break;
                }
            }
        }
        return isExist;
    }
}
