/*
 * Base activity that keeps every attached async future in a list, so several jobs can run at once,
 * and cancels them all when destroyed. Unlike the single-job activity, attaching a new future does
 * not cancel earlier ones. It also owns a spinner progress dialog showing a wait message and a
 * toast helper. The dialog and the list are both created in onCreate.
 */
package us.renbenix.baby360.utils;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncResult;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.album.view.CommonToast;

/**
 * 多个异步处理Activity
 */
public class MultipleAsyncTaskFragmentActivity extends FragmentActivity {

    protected List<AsyncFuture<?>> mAsyncTaskFutureList;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createProgressDialog();
        // Created here, so attaching or cancelling before onCreate would find a null list.
        mAsyncTaskFutureList = new ArrayList<AsyncFuture<?>>();
    }

    @Override
    protected void onDestroy() {
        // Cancels every job still listed before the dialog is dismissed and the activity is torn
        // down.
        cancelAllAsyncFutures();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        // The back key can cancel the dialog, but a touch outside it cannot.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("请稍等...");
    }

    protected ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    protected void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            // hide keeps the dialog for reuse; it is dismissed only in onDestroy.
            mProgressDialog.hide();
        }
    }

    public void showMessage(String message) {
        CommonToast toast = CommonToast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void cancelAllAsyncFutures() {
        for (AsyncFuture<?> future : mAsyncTaskFutureList) {
            // Null entries are skipped.
            if (future != null) {
                future.cancel(true);
            }
        }
        // Cleared after cancelling, so a second call finds nothing left to cancel.
        mAsyncTaskFutureList.clear();
    }

    public <T> void attachAsyncTaskResult(AsyncFuture<T> future, AsyncResult<T> result) {
        // Futures are removed only by cancelAllAsyncFutures, so each attach adds one entry until
        // then.
        mAsyncTaskFutureList.add(future);
        future.get(result);
    }

}
