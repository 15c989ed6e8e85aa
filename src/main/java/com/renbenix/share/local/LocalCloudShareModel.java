/*
 * Runs one cloud share at a time for a CloudShareInfo. share() rejects a missing image URL or a
 * call made while an earlier one is still running. For multi-photo, audio-photo or non-WeChat
 * shares, it shows a cancellable progress dialog and asks the server for a photo wall link on a
 * background thread. mShareProcessing marks a share in flight and is cleared in onPostExecute.
 * mShareProcessCancelled is set by the dialog's cancel listener and is checked before the request
 * and again when the result returns.
 */
package com.renbenix.share.local;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.CloudShareInfo;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareConstants;
import com.renbenix.share.ShareType;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.ui.dialog.ShareBSDialogUtils;
import com.renbenix.share.ui.dialog.ShareBSProgressDialog;
import com.renbenix.share.website.WebSiteDefaultControl;

import org.json.JSONObject;

import us.renbenix.baby360.R;

public class LocalCloudShareModel {
    private static final String TAG = LocalCloudShareModel.class.getSimpleName();
    private CloudShareInfo mCloudShareInfo;
    /**
     * True from the start of a request until its onPostExecute; while it is true, further share()
     * calls return at once.
     */
    private boolean mShareProcessing = false;
    /**
     * Set by mCancelListener and reset at the start of each share.
     */
    private boolean mShareProcessCancelled = false;

    public LocalCloudShareModel(CloudShareInfo cloudShareInfo) {
        mCloudShareInfo = cloudShareInfo;
    }


    public void share(final Activity activity) {
        GLogger.d(TAG,"start local cloud share");
        // Checked before the in-flight guard, so a missing URL changes no state.
        if (mCloudShareInfo.imageUrl == null || "".equalsIgnoreCase(mCloudShareInfo.imageUrl)) {
            GLogger.d(TAG,"error,has no url");
            return;
        }
        GLogger.d(TAG, "cloudShareInfo:" + mCloudShareInfo);
        if (mShareProcessing) {
            return;
        }
        mShareProcessCancelled = false;
        mShareProcessing = true;


        // The dialog and request path is taken for multiple photos or an audio photo, whatever the
        // type, and for every type other than the two WeChat ones. A single plain photo to WeChat
        // takes the else branch.
        if (mCloudShareInfo.isMultiplePhotoes() || mCloudShareInfo.isAudioPhoto() || (mCloudShareInfo.shareType != ShareType.LOCAL_WX_CHATS
                && mCloudShareInfo.shareType != ShareType.LOCAL_WX_FRIENDS)) {

            // The dialog can be cancelled, and cancelling it sets mShareProcessCancelled through
            // mCancelListener.
            final ShareBSProgressDialog pd = ShareBSDialogUtils.showProgressDialog(activity, R.string.newshare_bind_getwebsites, true, mCancelListener, 0);
            pd.setOnCancelListener(mCancelListener);

            String shareProvokeTitle = null;
            String shareType = null;


            // Maps the share type to a title string and a type code for the request. An unlisted
            // type keeps a null title and uses the QZONE code.
            if (mCloudShareInfo.shareType == ShareType.LOCAL_WX_CHATS) {
                shareProvokeTitle = activity.getResources().getString(R.string.wx_share_aduio_pic_title);
                shareType = "weixin";

            } else if (mCloudShareInfo.shareType == ShareType.LOCAL_WX_FRIENDS) {
                shareProvokeTitle = activity.getResources().getString(R.string.wx_share_aduio_pic_title);
                shareType = "circle";
            } else if (mCloudShareInfo.shareType == ShareType.LOCAL_QQ) {
                shareProvokeTitle = activity.getResources().getString(R.string.qq_share_pic_title);
                shareType = WebSiteDefaultControl.DefaultWeb.QZONE.getCode();

            } else if (mCloudShareInfo.shareType == ShareType.LOCAL_SMS) {
                shareProvokeTitle = activity.getResources().getString(R.string.qq_share_pic_title);
                shareType = "noto";

            } else {
                shareType = WebSiteDefaultControl.DefaultWeb.QZONE.getCode();
            }
            GLogger.d(TAG, "need get photowall url");
            final String finalShareProvokeTitle = shareProvokeTitle;
            final String finalShareType = shareType;
            new AsyncTask<Object, Void, String>() {
                @Override
                protected String doInBackground(Object... params) {
                    String photoWallUrl = null;
                    // Cancellation is checked only before the request. A cancel that happens
                    // during the request is caught in onPostExecute instead.
                    if (mShareProcessCancelled) {
                        return null;
                    }

                    try {
                        String photoWallResult = ServiceConnection.getServiceConnection(activity).
                                getPhotoWallLinks(ShareConstants.HOST_CLOUD + "/mobile/share/getPhotoWallLinks", mCloudShareInfo, finalShareProvokeTitle, finalShareType);
                        JSONObject jsonObject = new JSONObject(photoWallResult);
                        GLogger.d(TAG, "get photoWallUrl photoWallResult:" + photoWallResult);
                        // The status is compared as the string "200". Any other status, malformed
                        // JSON or a network exception leaves photoWallUrl null.
                        if ("200".equals(jsonObject.getString("status"))) {
                            photoWallUrl = jsonObject.getJSONObject("data").getString("puburl");


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return photoWallUrl;
                }

                @Override
                protected void onPostExecute(String photoWallUrl) {
                    GLogger.d(TAG, "get photoWallUrl:" + photoWallUrl);
                    // On cancel, the dialog was already closed by the cancel itself, so only the
                    // thumbnail and the in-flight flag are reset.
                    if (mShareProcessCancelled) {

                        mCloudShareInfo.setThumbnailBitmap(null);
                        mShareProcessing = false;

                        return;
                    }

                    // 不成功提示
                    if (photoWallUrl == null) {
                        // A null result, whether from a failed request or a non-200 status, shows
                        // the no-connection toast.
                        ShareAccess.showToast(activity, activity.getString(R.string.share_noconnect));
                    }
                    if (pd != null && pd.isShowing()) {
                        // Dialog.cancel() also runs mCancelListener, so mShareProcessCancelled
                        // ends up true here; the next share() call resets it.
                        pd.cancel();
                    }

                    // The thumbnail bitmap is released once the request is over.
                    mCloudShareInfo.setThumbnailBitmap(null);
                    mShareProcessing = false;


                }
            }.execute();
        } else {
            new AsyncTask<Object, Void, String>() {
                @Override
                protected String doInBackground(Object... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(String data) {
                }
            }.execute();
        }
    }

    /**
     * Only raises the cancel flag; the running task reads it at its next check.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            mShareProcessCancelled = true;
        }
    };
}
