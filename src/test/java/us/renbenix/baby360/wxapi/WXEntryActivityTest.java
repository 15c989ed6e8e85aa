/*
 * Builds an invitation as the chat SDK delivers it and follows the app from WXEntryActivity to
 * BabyInvitationActivity. A first user signs up, creates the album "Mia" and gets an invite code
 * from ApiStandIn. A second user then signs up, so the message is opened on another account. The
 * extra info is serialised to JSON inside a WXAppExtendObject and written into the intent's extras
 * through ShowMessageFromWX.Req.toBundle. Each activity's next started intent is then used to
 * build the following screen.
 */
package us.renbenix.baby360.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.BabyInvitationActivity;
import us.renbenix.baby360.album.api.ApiInviteCode;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.login.model.BaseResponseAdapter;
import us.renbenix.baby360.timeline.TimeLineActivity;

/** A message from the chat app, as it hands one to the app's entry activity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        ApiStandIn.start();
        Device.setUp();
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    @Test
    public void invitationFromTheChatAppOpensTheInvitationScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BabyAlbum album = signUpWithAlbum("13800138021", "Mia");
        // What the invitation screen puts in the chat message (SelectInvitationActivity.inviteByWX).
        WXExtraInfo info = new WXExtraInfo();
        info.action = WXExtraInfo.ACTION_INVITE;
        // The invite code comes from a real API call through BaseResponseAdapter and is awaited
        // before the second sign-up.
        info.inviteCode = await(new BaseResponseAdapter<>(new ApiInviteCode(context, album.getBabyId()))).inviteCode;
        info.babyId = album.getBabyId();
        info.senderId = Baby360.getAppUserId();
        info.roleName = album.getMyRoleName();
        info.receiverRoleName = context.getString(R.string.role_father);
        // The second sign-up comes after every field of info is filled, so senderId and roleName
        // keep the first user's values.
        signUpWithAlbum("13800138022", "Leo");

        WXAppExtendObject appData = new WXAppExtendObject();
        appData.extInfo = new Gson().toJson(info);
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(appData);
        Bundle extras = new Bundle();
        // toBundle writes the request into the extras in the SDK's format, which the entry
        // activity reads back from its intent.
        req.toBundle(extras);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(context, WXEntryActivity.class).putExtras(extras)).setup().get();
        // The entry activity only hands the message on and finishes during setup.
        assertTrue(entry.isFinishing());

        Intent timeline = shadowOf(entry).getNextStartedActivity();
        // Setting up the timeline with the forwarded intent is what makes it start the invitation
        // screen.
        TimeLineActivity home = Robolectric.buildActivity(TimeLineActivity.class, timeline).setup().get();
        Intent invitation = shadowOf(home).getNextStartedActivity();
        assertEquals(BabyInvitationActivity.class.getName(), invitation.getComponent().getClassName());
        BabyInvitationActivity screen = Robolectric.buildActivity(BabyInvitationActivity.class, invitation)
                .setup().get();
        // The invitation data loads asynchronously, so the wait needs the role view to exist and
        // the baby name to read "Mia".
        waitFor("invitation shown", () -> screen.findViewById(R.id.invite_baby_item_invite_role) != null
                && "Mia".contentEquals(((TextView) screen.findViewById(R.id.invite_baby_item_baby_name)).getText()));
        // invite_from is formatted with the baby's name and the sender's role from the message.
        assertEquals(context.getString(R.string.invite_from, "Mia", info.roleName),
                ((TextView) screen.findViewById(R.id.invite_baby_item_invite_role)).getText().toString());
    }
}
