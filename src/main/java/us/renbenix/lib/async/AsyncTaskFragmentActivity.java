/*
 * Base activity that tracks at most one async task future. Attaching a new future cancels the
 * previous one, and onDestroy cancels the current one and dismisses the progress dialog. It also
 * offers a reusable progress dialog, toasts, soft-keyboard helpers and an action-sheet dialog. It
 * reports resume and pause to TCAgent.
 */
package us.renbenix.lib.async;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renbenix.album.common.PGLog;
import com.tendcloud.tenddata.TCAgent;

import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.utils.DialogUtil;
import us.renbenix.baby360.widget.BabyProgressDialog;

public class AsyncTaskFragmentActivity extends FragmentActivity implements
        DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener{

    /**
     * Only the latest attached future; a new attach replaces it after cancelling the old one.
     */
    protected AsyncFuture<?> mAsyncTaskFuture;

    private BabyProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per activity; show and hide reuse this instance.
        createProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Cancels before super.onDestroy so a result callback is not left pending for a destroyed
        // activity.
        cancelPrevAsyncFuture();

        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        super.onDestroy();
    }

    protected void createProgressDialog(){
        mProgressDialog = new BabyProgressDialog(this, BabyProgressDialog.Style.DEFAULT_CIRCLE);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }
    protected BabyProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public void showProgressDialog(){
        if(mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog(){
        if(mProgressDialog != null) {
            // hide keeps the dialog for reuse; only onDestroy dismisses it.
            mProgressDialog.hide();
            PGLog.i("devuser","dialog dismiss");
        }
    }
    public void showMessage(String message) {
        CommonToast toast = CommonToast.makeText(this,message,Toast.LENGTH_SHORT);
        toast.show();
    }


    protected void cancelPrevAsyncFuture() {
        if(mAsyncTaskFuture != null) {
            mAsyncTaskFuture.cancel(true);
        }
    }

    protected <T> void attachAsyncTaskResult(AsyncFuture<T> future, AsyncResult<T> handler) {
        // Cancels with interruption allowed before replacing the reference, so the old task's
        // handler should not fire for this screen.
        cancelPrevAsyncFuture();

        mAsyncTaskFuture = future;
        // get(handler) registers the callback that receives the result.
        future.get(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume is paired with a TCAgent.onPause in onPause.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
    /**
     * 唤醒系统软键盘
     */
    public void showSoftInput(View view){
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard to be shown even without an explicit user request.
        manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏系统软键盘
     */
    public void hideSoftwareKeyboard(EditText input){
        input.setCursorVisible(false);
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showActionSheet(String[] sheets){
        // This activity is both the click and the dismiss listener; subclasses override onClick
        // and onDismiss to react to the choice.
        DialogUtil.showSelectorDialog(this, sheets,this,this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
