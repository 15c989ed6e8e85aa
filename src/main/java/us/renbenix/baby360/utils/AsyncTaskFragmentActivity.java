/*
 * Base activity that tracks one async future at a time, owns a progress dialog and offers toast
 * and soft-keyboard helpers. attachAsyncTaskResult cancels the previously stored future before
 * storing the new one and passing it the result callback. onDestroy cancels whatever future is
 * still stored and dismisses the dialog. The dialog is created in onCreate, so the show and hide
 * helpers do nothing before then. onResume and onPause are forwarded to TCAgent.
 */
package us.renbenix.baby360.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renbenix.album.common.PGLog;
import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncResult;
import com.tendcloud.tenddata.TCAgent;

import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.widget.BabyProgressDialog;

public class AsyncTaskFragmentActivity extends FragmentActivity {

    /**
     * Holds only the most recently attached future; each attach cancels and replaces it.
     */
    protected AsyncFuture<?> mAsyncTaskFuture;
    private BabyProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Cancels the last attached job, then dismisses the dialog, before the activity is torn
        // down.
        cancelPrevAsyncFuture();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    protected void createProgressDialog() {
        mProgressDialog = new BabyProgressDialog(this, BabyProgressDialog.Style.DEFAULT_CIRCLE);
        mProgressDialog.setCancelable(true);
        // The back key can cancel the dialog, but a touch outside it cannot.
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    protected BabyProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    protected void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            // hide keeps the dialog so showProgressDialog can reuse it; only onDestroy dismisses
            // it.
            mProgressDialog.hide();
            PGLog.i("devtag", "dialog dismiss");
        }
    }

    public void showMessage(String message) {
        CommonToast toast = CommonToast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void cancelPrevAsyncFuture() {
        if (mAsyncTaskFuture != null) {
            mAsyncTaskFuture.cancel(true);
        }
    }

    protected <T> void attachAsyncTaskResult(AsyncFuture<T> future, AsyncResult<T> result) {
        // Cancelling first keeps a single tracked job; the new future is stored before get, so
        // onDestroy can still cancel it.
        cancelPrevAsyncFuture();
        mAsyncTaskFuture = future;
        future.get(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  系统键盘管理
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 显示系统键盘
     * @param view 需要操作的View
     */
    public void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏系统键盘
     * @param mEtAddTag  需要隐藏键盘的View
     */
    public void hideSoftwareKeyboard(EditText mEtAddTag) {
        // The cursor is hidden even if the keyboard call below fails; any exception there is only
        // printed.
        mEtAddTag.setCursorVisible(false);
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtAddTag.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
