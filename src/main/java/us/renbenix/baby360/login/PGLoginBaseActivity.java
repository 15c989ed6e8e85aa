package us.renbenix.baby360.login;

import android.view.View;
import android.widget.TextView;

import us.renbenix.baby360.R;
import us.renbenix.lib.async.AsyncTaskActivity;

/**
 * Base of the sign-in screens: the inline error prompt (mErrorTipText, set by the screen in
 * initView), the waiting dialog and the screen background.
 */
public abstract class PGLoginBaseActivity extends AsyncTaskActivity {

    protected TextView mErrorTipText;
    protected View mRootView;

    /**
     * Looks up the screen's views; called by the screen after setContentView.
     */
    public abstract void initView();

    protected void setRootViewBackground(View rootView) {
        if (rootView != null) {
            rootView.setBackgroundColor(getResources().getColor(R.color.pg_login_background));
        }
    }

    /**
     * Shows message in the inline prompt.
     */
    public void showErrorMessage(String message) {
        if (mErrorTipText != null) {
            mErrorTipText.setVisibility(View.VISIBLE);
            mErrorTipText.setText(message);
        }
    }

    /**
     * Hides the inline prompt; it keeps its space so the screen does not shift.
     */
    public void hideErrorMessage() {
        if (mErrorTipText != null) {
            mErrorTipText.setVisibility(View.INVISIBLE);
            mErrorTipText.setText("");
        }
    }

    public void showDialog() {
        showProgressDialog();
    }

    public void dismissDialog() {
        hideProgressDialog();
    }
}
