package com.renbenix.camera360.downLoad;

import android.app.Activity;

import com.renbenix.camera360.updateOnline.PushUpdateDialog;

/**
 * Checks for a new version of the app: the update offer pushed to the app (PushUpdateDialog) is
 * shown when it is due, and the listener hears whether it was shown and how it was left.
 */
public class DownLoadCenter {

    public interface UpdateDialogStateListener {
        /** Whether an update was offered (the dialog shown). */
        void onUpdateGet(boolean isUpdate);

        /** The dialog was left; isUpdate tells a forced update. */
        void onExit(boolean isUpdate);
    }

    private final Activity mActivity;
    private UpdateDialogStateListener mListener;

    public DownLoadCenter(Activity activity) {
        mActivity = activity;
    }

    public void setUpdateDialogStateListener(UpdateDialogStateListener listener) {
        mListener = listener;
    }

    public void checkUpdate() {
        PushUpdateDialog dialog = new PushUpdateDialog(mActivity, false);
        dialog.setExitAppListener(new PushUpdateDialog.ExitAppListener() {
            @Override
            public void exitApp(boolean isForceUpdate, boolean showTips) {
                if (mListener != null) {
                    mListener.onExit(isForceUpdate);
                }
            }
        });
        dialog.isNeedShowDialog();
        if (mListener != null) {
            mListener.onUpdateGet(dialog.isShowing());
        }
    }
}
