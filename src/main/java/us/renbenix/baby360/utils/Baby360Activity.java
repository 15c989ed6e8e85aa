/*
 * Base activity that, after the parent setup, reads the stored login state; when the user is not
 * logged in, it finishes itself and opens the guide screen.
 */
package us.renbenix.baby360.utils;

import android.content.Intent;
import android.os.Bundle;

import us.renbenix.baby360.login.BabyGuideActivity;
import us.renbenix.baby360.login.model.User;

/**
 * @description Baby360基类Activity，检查登录状态
 */
public class Baby360Activity extends MultipleAsyncTaskFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isLogin = User.create(this).isLogin();
        if (!isLogin) {
            // finish only marks the activity to close, so any onCreate code a subclass runs after
            // super still executes.
            finish();
            Intent intent = new Intent(this, BabyGuideActivity.class);
            startActivity(intent);
        }
    }
}
