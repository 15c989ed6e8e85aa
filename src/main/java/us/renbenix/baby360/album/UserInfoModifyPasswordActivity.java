/*
 * Password-setting screen opened with SET_PASSWORD_CODE that reuses the parent's password form. It
 * reports RESULT_OK only through goBabyAlbum, and the caller treats that as the password now being
 * set.
 */
package us.renbenix.baby360.album;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import us.renbenix.baby360.R;
import us.renbenix.baby360.login.PGNewModifyPasswordActivity;

public class UserInfoModifyPasswordActivity extends PGNewModifyPasswordActivity {

    @Override
    protected void goBabyAlbum() {
        // RESULT_OK tells the caller to mark setPass as 1.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting a result, so the caller sees the screen as cancelled;
        // other keys return false without calling super.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                ret = true;
                break;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_modify_password_btn:
                // Submits the form through the parent's handler.
                setNewPassword();
                break;
            case R.id.title_back_btn:
                this.finish();
                break;
        }
    }
}
