/*
 * Base activity that tracks any number of async task futures. Each attach adds its future to a
 * list, and onDestroy cancels every tracked future, clears the list and dismisses the progress
 * dialog. The spinner dialog is built in onCreate and reused by the show and hide helpers. Unlike
 * the single-future activity, attaching never cancels earlier tasks.
 */
package us.renbenix.lib.async;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.album.view.CommonToast;

/**
 * 支持多异步任务Activity基类
 */
public class MultipleAsyncTaskFragmentActivity extends FragmentActivity {

    /**
     * Holds every future attached since creation or since the last cancelAllAsyncFutures.
     */
    protected List<AsyncFuture<?>> mAsyncTaskFutureList;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createProgressDialog();
        mAsyncTaskFutureList = new ArrayList<AsyncFuture<?>>();
    }

    @Override
    protected void onDestroy() {
        // Cancels before super.onDestroy so no tracked task's callback is left pending for a
        // destroyed activity.
        cancelAllAsyncFutures();

        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        super.onDestroy();
    }

	/**
	 * These overrides only call super and add no behavior.
	 */
	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void createProgressDialog(){
        mProgressDialog = new ProgressDialog(this, 4);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   //设置风格为圆形进度条
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("请稍等...");
    }

	protected ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

    protected void showProgressDialog(){
        if(mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    protected void hideProgressDialog(){
        if(mProgressDialog != null) {
            // hide keeps the dialog for reuse; dismiss happens only in onDestroy.
            mProgressDialog.hide();
        }
    }

	public void showMessage(String message) {
		CommonToast toast = CommonToast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
    protected void cancelAllAsyncFutures() {
        for(AsyncFuture<?> future : mAsyncTaskFutureList) {
            if(future != null) {
                future.cancel(true);
            }
        }

        mAsyncTaskFutureList.clear();
    }

    /**
     * Earlier futures keep running; all are cancelled together on destroy.
     */
    public <T> void attachAsyncTaskResult(AsyncFuture<T> future, AsyncResult<T> handler) {
        mAsyncTaskFutureList.add(future);
        future.get(handler);
    }
}
