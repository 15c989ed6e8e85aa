/*
 * Base for the app's activities: it tracks whether the activity sits between onResume and onPause,
 * and it turns on low-profile system UI while the activity is shown. It also shows toasts and
 * progress dialogs built with mOrientationCompensation. Subclasses set that field, for example
 * BaseRotateActivity from the orientation sensor, and getOrientation hands it to each
 * RotateTextToast and progress dialog created here. mIsPause starts true, so isPaused reports
 * paused until the first onResume.
 */
package com.renbenix.camera360.base;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.ApiHelper;

import us.renbenix.baby360.R;

public abstract class BaseActivity extends FragmentActivity {

    protected int mOrientationCompensation = 0;
    private boolean mIsPause = true;

    public int getOrientation(){
        return mOrientationCompensation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void onCreate(Bundle savedInstanceState, boolean isLoading);

    /**
     * Returns the dialog so the caller can dismiss it; only yesListener is wired, and the second
     * listener is null.
     */
    public BSAlertDialog showDialogTips(String msg, DialogInterface.OnClickListener yesListener) {
        // -999: no negative button text
        return BSDialogUtils.showDialogNoTitle(this, msg, R.string.api_yes, BSDialogUtils.NO_RES, yesListener, null);
    }

    /**
     * Both overloads build the toast with getOrientation(), so it uses the compensation current at
     * the moment of the call, and they return it so callers can cancel it early.
     */
    public RotateTextToast showToastShort(int resId) {
        RotateTextToast toast = new RotateTextToast(this, resId, getOrientation());
        toast.show();
        return toast;
    }

    public RotateTextToast showToastShort(String msg) {
        RotateTextToast toast = new RotateTextToast(this, msg, getOrientation());
        toast.show();
        return toast;
    }

    @Override
    protected void onPause() {
        // Set before super.onPause, so code reached from the pause already sees isPaused() true.
        mIsPause = true;
        super.onPause();
        // Clears any keep-screen-on flag a subclass set, so the display may sleep once the
        // activity leaves the foreground.
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onResume() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            // Reapplied on every resume rather than once in onCreate.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        mIsPause = false;
        super.onResume();
    }

    public boolean isPaused() {
        return mIsPause;
    }

    /**
     * showProgressCancel and showProgress differ only in the boolean given to showProgressDialog:
     * true here, false there.
     */
    public BSProgressDialog showProgressCancel(int msgId) {
        return BSDialogUtils.showProgressDialog(this, msgId, true, getOrientation());
    }

    public BSProgressDialog showProgress(int msgId) {
        return BSDialogUtils.showProgressDialog(this, msgId, false, getOrientation());
    }
}
