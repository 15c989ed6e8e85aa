/*
 * Base activity that owns one progress dialog and tracks at most one asynchronous future at a
 * time. The dialog is built in onCreate, and the show and hide helpers null-check it, so calling
 * them earlier does nothing. attachAsyncTaskResult replaces the tracked future and registers the
 * callback on it. onDestroy cancels that future and dismisses the dialog so neither outlives the
 * activity. onResume and onPause forward to TCAgent.
 */
package com.renbenix.lib.os;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;

import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.widget.BabyProgressDialog;

/**
 * AsyncTask基础基类
 */
public class AsyncTaskActivity extends Activity {
    protected AsyncFuture<?> mAsyncTaskFuture;
    private BabyProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Cancel before super.onDestroy so pending work is stopped while the activity still
        // exists.
        cancelPrevAsyncFuture();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    protected void createProgressDialog() {
        mProgressDialog = new BabyProgressDialog(this, BabyProgressDialog.Style.DEFAULT_CIRCLE);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    protected BabyProgressDialog getProgressDialog() {
        return this.mProgressDialog;
    }

    protected void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            // hide rather than dismiss, so the same dialog can be shown again later.
            mProgressDialog.hide();
        }
    }

    public void showMessage(String message) {
        CommonToast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void cancelPrevAsyncFuture() {
        if (mAsyncTaskFuture != null) {
            mAsyncTaskFuture.cancel(true);
        }
    }

    protected <T> void attachAsyncTaskResult(AsyncFuture<T> future, AsyncResult<T> result) {
        // The previous future is cancelled, with interruption allowed, before it is replaced, so
        // only the newest request stays tracked and can be cancelled later.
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
}
