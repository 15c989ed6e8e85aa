package us.renbenix.baby360.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.returnResult;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.started;
import static us.renbenix.baby360.AppTests.waitFor;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.R;
import us.renbenix.baby360.login.BabyRegisterOrLoginActivity;
import us.renbenix.baby360.login.model.GetUserInfo;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.TimeLineActivity;

/**
 * The account screens reached from the timeline's side menu, against the API stand-in: logging
 * out from the settings and renaming oneself on the user-info screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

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
     * Presses log out and picks row 0 of the sheet. What follows depends on the account: without a
     * password it opens UserInfoModifyPasswordActivity, and once one is set it opens the login
     * screen.
     */
    private static void confirmLogOut(SettingActivity settings) {
        settings.findViewById(R.id.setting_login_out).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void logOutFromTheSettingsAfterSettingAPassword() throws Exception {
        signUpWithAlbum("13800138301", "Mia");
        TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        // Side-menu items exist only after the timeline has laid out its menu.
        waitFor("side menu", () -> timeline.findViewById(R.id.slide_menu_settings) != null);
        timeline.findViewById(R.id.slide_menu_settings).performClick();
        SettingActivity settings = started(timeline, SettingActivity.class);

        // signed up with a code only: the account gets a password before it can be left
        confirmLogOut(settings);
        // The first confirmation did not log out: it opened the password screen.
        UserInfoModifyPasswordActivity password = started(settings, UserInfoModifyPasswordActivity.class);
        ((EditText) password.findViewById(R.id.register_password_edittext)).setText("secret12");
        // Submitting the password must close its screen before the result is returned to the
        // settings.
        password.findViewById(R.id.id_modify_password_btn).performClick();
        waitFor("password set", password::isFinishing);
        returnResult(settings, password);

        confirmLogOut(settings);
        // With a password set, the same confirmation opens the login screen and leaves the user
        // logged out.
        started(settings, BabyRegisterOrLoginActivity.class);
        assertFalse(User.create(mContext).isLogin());
    }

    @Test
    public void nicknameChangedOnTheUserInfoScreen() throws Exception {
        signUpWithAlbum("13800138302", "Mia");
        TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        waitFor("side menu", () -> timeline.findViewById(R.id.timeline_slide_menu_portrait) != null);
        timeline.findViewById(R.id.timeline_slide_menu_portrait).performClick();
        // peek leaves the intent queued, so started below can still take it.
        ShadowActivity.IntentForResult opened = shadowOf(timeline).peekNextStartedActivityForResult();
        assertEquals("the timeline's own request code", 1119, opened.requestCode);
        UserInfoActivity info = started(timeline, UserInfoActivity.class);
        TextView nickname = (TextView) info.findViewById(R.id.pg_user_info_nick_name);
        // A new account made with a code shows its phone number as its nickname.
        assertEquals("13800138302", nickname.getText().toString());

        info.findViewById(R.id.pg_user_info_nickname_item).performClick();
        EditNickNameActivity edit = started(info, EditNickNameActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.pg_edit_nick_name_edit);
        assertEquals(nickname.getText().toString(), name.getText().toString());
        name.setText("Mia's own mum");
        // The first name must be refused with the nickname-limit dialog; the shorter second one is
        // accepted.
        edit.findViewById(R.id.title_right_btn).performClick();
        assertEquals(mContext.getString(R.string.user_info_nickname_limit),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_message)).getText().toString());
        name.setText("Mia mum");
        edit.findViewById(R.id.title_right_btn).performClick();
        waitFor("renamed", edit::isFinishing);
        returnResult(info, edit);
        // The info screen must show the new name once the editor's result comes back.
        assertEquals("Mia mum", nickname.getText().toString());

        // what the stand-in keeps: the account read again from it
        User.Info stored = User.create(mContext).getInfo();
        stored.nickname = "";
        new User(mContext, stored).save();
        await(new GetUserInfo(mContext));
        assertEquals("Mia mum", User.create(mContext).getInfo().nickname);
    }

    @Test
    public void recommendedBySmsOnADeviceWithoutMessaging() throws Exception {
        signUpWithAlbum("13800138303", "Mia");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // a Wi-Fi tablet: nothing handles smsto:
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.setting_recommend).performClick();
        // The message item of the share dialog triggers the smsto intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_item_message).performClick();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(mContext.getString(R.string.share_web_not_exist_tips),
                ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString());
    }
}
