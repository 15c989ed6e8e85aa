/*
 * Drives the sign-in screens from the guide through Robolectric against ApiStandIn, and checks
 * both what each screen shows and the user record the flow leaves behind. Each test seeds the
 * account it needs in ApiStandIn, types a number through enterNumber, then waits for each next
 * screen and takes it in turn until BabyNewAlbumActivity starts. waitForNext only peeks at the
 * started-activity queue, so started can still take that same intent afterwards. The User state
 * read at the end of each test is what the flow saved.
 */
package us.renbenix.baby360.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.freshInstall;
import static us.renbenix.baby360.AppTests.started;
import static us.renbenix.baby360.AppTests.waitFor;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.renbenix.lib.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.BabyNewAlbumActivity;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.login.model.PhoneLogin;
import us.renbenix.baby360.login.model.User;

/**
 * The sign-in screens from the guide, against the API stand-in, on a fresh install: signing up a
 * new number, logging in to an account with its password, and logging in with an SMS code to an
 * account that has no password yet, which then gets one.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        ApiStandIn.start();
        Device.setUp();
        mContext = RuntimeEnvironment.getApplication();
        // freshInstall, logout and clearing the cached user info together leave every test signed
        // out with no cached profile, which the later isLogin, isValidate and getInfo checks rely
        // on.
        freshInstall();
        User.create(mContext).logout();
        UserUtils.clearUserInfoCache(mContext);
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    /** The guide's entry, then the number typed on the first sign-in screen. */
    private BabyRegisterOrLoginActivity enterNumber(String phone) {
        // setup() takes the guide through create, start and resume, so its button can be clicked.
        BabyGuideActivity guide = Robolectric.buildActivity(BabyGuideActivity.class).setup().get();
        guide.findViewById(R.id.enter_baby_album).performClick();
        BabyRegisterOrLoginActivity first = started(guide, BabyRegisterOrLoginActivity.class);
        ((EditText) first.findViewById(R.id.register_email_edittext)).setText(phone);
        first.findViewById(R.id.btn_next_step).performClick();
        return first;
    }

    private static String errorPrompt(Activity screen) {
        return ((TextView) screen.findViewById(R.id.id_pg_login_error_prompt_text)).getText().toString();
    }

    private static void waitForNext(Activity screen) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so started can still take it
        // afterwards.
        waitFor("next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    @Test
    public void signUpRefusesAMalformedNumber() throws Exception {
        // "1380013" has 7 digits, against the 11 of the number accepted below. The test expects
        // the prompt at once, with no wait, and no screen started.
        BabyRegisterOrLoginActivity first = enterNumber("1380013");
        assertEquals(mContext.getString(R.string.please_input_right_phone_number), errorPrompt(first));
        assertNull(shadowOf(first).peekNextStartedActivity());

        ((EditText) first.findViewById(R.id.register_email_edittext)).setText("13800138401");
        first.findViewById(R.id.btn_next_step).performClick();
        waitForNext(first);
        BabyRegisterActivity register = started(first, BabyRegisterActivity.class);
        ((EditText) register.findViewById(R.id.register_email_edittext))
                .setText(ApiStandIn.running().codes().lastCode("13800138401"));
        register.findViewById(R.id.btn_pg_register).performClick();
        waitForNext(register);
        started(register, BabyNewAlbumActivity.class);
        // The saved profile must carry the number, which shows the sign-up was stored and not only
        // that the album screen opened.
        assertEquals("13800138401", User.create(mContext).getInfo().mobile);
    }

    @Test
    public void logInWithPasswordRefusesAWrongOne() throws Exception {
        // The account is seeded with the value MD5.password_md5 gives for "secret12", and the
        // first screen is then expected to route to the password login.
        ApiStandIn.running().users().create("13800138402").password = MD5.password_md5("secret12");
        BabyRegisterOrLoginActivity first = enterNumber("13800138402");
        waitForNext(first);
        BabyLoginWithPasswordActivity login = started(first, BabyLoginWithPasswordActivity.class);
        EditText password = (EditText) login.findViewById(R.id.register_password_edittext);
        password.setText("secret13");
        login.findViewById(R.id.btn_pg_login_with_pass).performClick();
        // The refusal comes back asynchronously, so the test waits for any prompt text before
        // comparing it with the message mapped from server status 10510.
        waitFor("refused", () -> !errorPrompt(login).isEmpty());
        assertEquals(StatusErrorCodeMessage.getServerStatusErrorMessage(mContext, 10510), errorPrompt(login));
        assertFalse(User.create(mContext).isLogin());

        // The second try is on the same screen and field, so a refusal must leave the screen
        // usable.
        password.setText("secret12");
        login.findViewById(R.id.btn_pg_login_with_pass).performClick();
        waitForNext(login);
        started(login, BabyNewAlbumActivity.class);
        assertTrue(User.create(mContext).isValidate());
    }

    @Test
    public void logInWithCodeThenSetANewPassword() throws Exception {
        // This account is created with no password set, and the first screen is expected to route
        // to the code login.
        ApiStandIn.running().users().create("13800138403");
        BabyRegisterOrLoginActivity first = enterNumber("13800138403");
        waitForNext(first);
        BabyLoginWithVerifyActivity code = started(first, BabyLoginWithVerifyActivity.class);
        // The code is expected to be sent once this screen opens. Waiting for it keeps the read
        // below from getting null.
        waitFor("code sent", () -> ApiStandIn.running().codes().lastCode("13800138403") != null);
        ((EditText) code.findViewById(R.id.register_email_edittext))
                .setText(ApiStandIn.running().codes().lastCode("13800138403"));
        code.findViewById(R.id.btn_pg_login_with_verify).performClick();
        waitForNext(code);
        PGNewModifyPasswordActivity password = started(code, PGNewModifyPasswordActivity.class);
        ((EditText) password.findViewById(R.id.register_password_edittext)).setText("abc");
        password.findViewById(R.id.id_modify_password_btn).performClick();
        assertEquals(mContext.getString(R.string.pg_login_password_prompt), ((TextView) password
                .findViewById(R.id.id_modify_password_error_prompt_text)).getText().toString());
        ((EditText) password.findViewById(R.id.register_password_edittext)).setText("newpass1");
        password.findViewById(R.id.id_modify_password_btn).performClick();
        waitForNext(password);
        started(password, BabyNewAlbumActivity.class);
        // setPass of 1 records that the account now has a password.
        assertEquals(1, User.create(mContext).getInfo().setPass);

        // the new password opens the account
        User.create(mContext).logout();
        // A direct PhoneLogin after logout, bypassing the screens, checks that the server took
        // "newpass1".
        await(new PhoneLogin(mContext, "13800138403", "newpass1"));
        assertTrue(User.create(mContext).isValidate());
    }
}
