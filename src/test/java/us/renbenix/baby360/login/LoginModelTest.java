/*
 * Each test starts the API and the device setup, and the context is the application. The register
 * helper asks for an SMS code and reads back the last one the API recorded for that number. A
 * password is set through ModifyPassword, whose returned token replaces the stored one before
 * logout. Signing in again must bring back the same user id, token and set-password flag. A third
 * test routes the register endpoint to its own handler to capture what the client sends as the
 * password.
 */
package us.renbenix.baby360.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static us.renbenix.baby360.AppTests.await;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.renbenix.lib.util.MD5;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.login.model.ModifyPassword;
import us.renbenix.baby360.login.model.PhoneLogin;
import us.renbenix.baby360.login.model.PhoneRegister;
import us.renbenix.baby360.login.model.PhoneVerify;
import us.renbenix.baby360.login.model.User;
import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.Fault;

/**
 * Sign-up and sign-in through the login model against the API stand-in: a new number registers
 * with the SMS code the server sent and ends signed in; a password set later signs in again;
 * a wrong code and a wrong password fail as Faults whose status maps to their message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Baby360Application.class)
public class LoginModelTest {

    private Context mContext;

    @Before
    public void setUp() {
        ApiStandIn.start();
        Device.setUp();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }


    /**
     * Returns the Fault the future fails with. The AssertionError sits after the try, so a future
     * that succeeds fails the test.
     */
    private static Fault awaitFault(AsyncFuture<?> future) throws Exception {
        try {
            await(future);
        } catch (Fault fault) {
            return fault;
        }
        throw new AssertionError("expected a Fault");
    }

    private String register(String phone) throws Exception {
        // Registers with an empty password, then reads the code from the API's record for that
        // number. A null code means none was sent.
        await(new PhoneRegister(mContext, phone, ""));
        String code = ApiStandIn.running().codes().lastCode(phone);
        assertNotNull("the server sent no code", code);
        return code;
    }

    @Test
    public void registerThenLoginWithPassword() throws Exception {
        String phone = "13800138000";
        // The test starts signed out, and verifying the code is what signs the user in.
        assertFalse(User.create(mContext).isLogin());

        await(new PhoneVerify(mContext, phone, register(phone)));
        User user = User.create(mContext);
        assertTrue(user.isLogin());
        assertTrue(user.isValidate());
        assertEquals(phone, user.getInfo().mobile);

        // Set a password the way the new-password screen does, then sign out and back in.
        User.Info info = user.getInfo();
        // ModifyPassword returns a new token. It and setPass = 1 are saved before logout, because
        // the later login is compared against them.
        String token = await(new ModifyPassword(mContext, "secret12", info.userId, info.token));
        info.token = token;
        info.setPass = 1;
        new User(mContext, info).save();
        // After logout a newly created User has no info at all.
        User.create(mContext).logout();
        assertNull(User.create(mContext).getInfo());

        await(new PhoneLogin(mContext, phone, "secret12"));
        User again = User.create(mContext);
        assertTrue(again.isLogin());
        assertEquals(info.userId, again.getInfo().userId);
        assertEquals(token, again.getInfo().token);
        assertEquals(1, again.getInfo().setPass);

        // A wrong password fails with status 10510, and that status maps to its own message
        // string.
        Fault wrongPassword = awaitFault(new PhoneLogin(mContext, phone, "not-the-password"));
        assertEquals(10510, wrongPassword.getStatus());
        assertEquals(mContext.getString(R.string.status_errorcode10510),
                StatusErrorCodeMessage.getServerStatusErrorMessage(mContext, wrongPassword.getStatus()));
    }

    @Test
    public void wrongCodeFails() throws Exception {
        String phone = "13900139000";
        String code = register(phone);
        // Picks a code that differs from the real one: 000000, or 111111 if the server happened to
        // send 000000.
        String wrong = "000000".equals(code) ? "111111" : "000000";

        Fault fault = awaitFault(new PhoneVerify(mContext, phone, wrong));
        assertEquals(10537, fault.getStatus());
        assertEquals(mContext.getString(R.string.status_errorcode10537),
                StatusErrorCodeMessage.getServerStatusErrorMessage(mContext, fault.getStatus()));
        // A failed verify leaves no one signed in.
        assertFalse(User.create(mContext).isLogin());
    }

    @Test
    public void registerSendsTheChosenPassword() throws Exception {
        final String[] sent = new String[1];
        // The handler records the password parameter and answers TRUE, so only what the client
        // sends is checked.
        ApiStandIn.running().router().register("api.example", "/api/mobile/register", request -> {
            sent[0] = request.param("password");
            return Boolean.TRUE;
        });
        await(new PhoneRegister(mContext, "13700137000", "secret12"));
        // The client sends MD5.password_md5 of the chosen password, not the plain text.
        assertEquals(MD5.password_md5("secret12"), sent[0]);
    }
}
