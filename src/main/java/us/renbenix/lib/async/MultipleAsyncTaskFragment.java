/*
 * Base fragment that tracks any number of async task futures. Each attach adds its future to a
 * list. onDestroy cancels them all, clears the list, dismisses the progress dialog and then hands
 * the fragment to the LeakCanary RefWatcher. The dialog and the list are created in onCreate, so
 * the helpers that use them depend on onCreate having run.
 */
package us.renbenix.lib.async;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.album.view.CommonToast;

/**
 * 支持多异步任务Fragment基类
 */
public class MultipleAsyncTaskFragment extends Fragment {

    /**
     * Grows by one on each attach and is emptied only by cancelAllAsyncFutures.
     */
    protected List<AsyncFuture<?>> mAsyncTaskFutureList;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createProgressDialog();
        // Created here, so attaching a future before onCreate throws NullPointerException.
        mAsyncTaskFutureList = new ArrayList<AsyncFuture<?>>();
    }

    @Override
    public void onDestroy() {
        cancelAllAsyncFutures();

        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        super.onDestroy();

        RefWatcher refWatcher = Baby360Application.getAppInstance().getRefWatcher();
        // Watches the fragment after destruction, so LeakCanary reports it if it is still
        // reachable later.
        refWatcher.watch(this);
    }

    private void createProgressDialog(){
        // getActivity() must be non-null here, which holds during onCreate.
        mProgressDialog  = new ProgressDialog (getActivity(), 4);
        mProgressDialog .setProgressStyle(ProgressDialog.STYLE_SPINNER);   //设置风格为圆形进度条
        mProgressDialog .setCancelable(true);
        mProgressDialog .setCanceledOnTouchOutside(false);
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
            mProgressDialog.hide();
        }
    }
	public void showMessage(String message) {
		CommonToast toast = CommonToast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

    protected void cancelAllAsyncFutures() {
        // Null entries are skipped. Futures that have already completed are cancelled too, which
        // has no effect on them.
        for(AsyncFuture<?> future : mAsyncTaskFutureList) {
            if(future != null) {
                future.cancel(true);
            }
        }

        mAsyncTaskFutureList.clear();
    }

    public <T> void attachAsyncTaskResult(AsyncFuture<T> future, AsyncResult<T> handler) {
        // The future is tracked before its handler is registered, so a later cancelAllAsyncFutures
        // covers it.
        mAsyncTaskFutureList.add(future);
        future.get(handler);
    }
}
