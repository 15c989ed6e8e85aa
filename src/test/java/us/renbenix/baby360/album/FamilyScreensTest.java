package us.renbenix.baby360.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.freshInstall;
import static us.renbenix.baby360.AppTests.returnResult;
import static us.renbenix.baby360.AppTests.signUp;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.started;
import static us.renbenix.baby360.AppTests.waitFor;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.api.ApiInviteCode;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.login.model.BaseResponseAdapter;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.wxapi.WXExtraInfo;

/**
 * The family screens against the API stand-in: an invitation sent by SMS from the member list and
 * accepted or refused on the invitee's phone, one by WeChat accepted, and a member's relation
 * changed and the member unbound.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyScreensTest {

    /**
     * Inviter and invitee numbers. Each test signs the inviter up with a baby named Tom, and
     * openInvitation's role text depends on that name.
     */
    private static final String MOTHER = "13800138201";
    private static final String INVITEE = "13800138202";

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

    /** The invitee's phone: signed up, the pending invitation opened from the album list. */
    private BabyNewAlbumActivity openInvitation() throws Exception {
        // The invitee signs up only after the invitation exists, so the album list loads with it
        // already pending.
        signUp(INVITEE);
        BabyNewAlbumActivity albums = Robolectric.buildActivity(BabyNewAlbumActivity.class).setup().get();
        // The baby_avatar view is only present once the invitation item is shown.
        waitFor("invitation shown", () -> albums.findViewById(R.id.baby_avatar) != null);
        // The role line joins the baby's name with the inviter's role, role_mother in every test
        // here.
        assertEquals("Tom的" + mContext.getString(R.string.role_mother),
                ((TextView) albums.findViewById(R.id.invite_baby_item_invite_role)).getText().toString());
        // Tapping the invitation opens a sheet: callers pick row 0 to accept or row 1 to refuse.
        albums.findViewById(R.id.baby_avatar).performClick();
        return albums;
    }

    /** The text of the last toast (the app's toasts show it in their own view), or null. */
    private static String toast() {
        // Returns null when no toast has been shown. The app's toasts use a custom view, so the
        // text is read from its toast_content view.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    private static void chooseInSheet(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The list position of the member with that number on the family screen. */
    private static int row(ListView list, String mobile) {
        // Scans the adapter instead of trusting positions and skips rows that are not BabyMember
        // objects. It returns -1 when the number is absent, which the final wait relies on.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BabyMember && mobile.equals(((BabyMember) item).mobile)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void inviteBySmsThenAccept() throws Exception {
        signUpWithAlbum(MOTHER, "Tom");
        FamilyMemberActivity family = Robolectric.buildActivity(FamilyMemberActivity.class).setup().get();
        family.findViewById(R.id.family_member_invite_family).performClick();
        SelectInvitationActivity how = started(family, SelectInvitationActivity.class);
        how.findViewById(R.id.btn_invitation_by_msg).performClick();
        FamilyInvitationActivity invite = started(how, FamilyInvitationActivity.class);
        invite.findViewById(R.id.btn_family_invitation_relation).performClick();
        SelectRelationActivity relation = started(invite, SelectRelationActivity.class);
        ListView relations = (ListView) relation.findViewById(R.id.baby_album_relation_list_view);
        // The last row is the custom-relation entry. Clicking it must leave the picker open, since
        // it is not a choice.
        shadowOf(relations).performItemClick(relations.getCount() - 1);
        assertFalse("the custom relation row is no pick", relation.isFinishing());
        // Row 3 is the relation the invitee ends up with, checked below as their roleName and in
        // their nickname.
        shadowOf(relations).performItemClick(3);
        returnResult(invite, relation);
        ((EditText) invite.findViewById(R.id.edit_family_invitation_phone)).setText(INVITEE);
        // Sending must close the screen and show the success toast.
        invite.findViewById(R.id.family_invitation_send_invitation).performClick();
        waitFor("invitation sent", invite::isFinishing);
        assertEquals(mContext.getString(R.string.send_invitation_success), toast());

        // From here the device plays the invitee.
        BabyNewAlbumActivity albums = openInvitation();
        chooseInSheet(0);
        waitFor("joined", albums::isFinishing);
        assertEquals(TimeLineActivity.class.getName(),
                shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
        await(Baby360.getAlbumManager().syncBabyList());
        BabyInfo baby = Baby360.getMyAlbum().getBabyInfo();
        assertEquals("Tom", baby.babyName);
        // isBinding of 1 marks the invitee as bound to the album after accepting.
        assertEquals(1, baby.isBinding);
        assertEquals("奶奶", baby.roleName);
        // Joining renames the invitee to the baby's name followed by their relation, in the form
        // asserted.
        assertEquals("Tom的奶奶", User.create(mContext).getInfo().nickname);
    }

    @Test
    public void invitationRefused() throws Exception {
        signUpWithAlbum(MOTHER, "Tom");
        // Arguments in the order this test uses them: the invitee's relation, the inviter's role,
        // then the invitee's number.
        await(Baby360.getAlbumManager().sendInvitation("奶奶", mContext.getString(R.string.role_mother), INVITEE));

        BabyNewAlbumActivity albums = openInvitation();
        chooseInSheet(1);
        // Refusing must remove the invitation item from the list.
        waitFor("refused", () -> albums.findViewById(R.id.baby_avatar) == null);
        // After refusing, the sync returns false and the invitee has no albums.
        assertFalse(await(Baby360.getAlbumManager().syncBabyList()));
        assertEquals(0, Baby360.getAlbumManager().getBabyList().size());
    }

    @Test
    public void weChatInvitationAcceptedNamesTheInviteeByTheirRole() throws Exception {
        signUpWithAlbum(MOTHER, "Tom");
        // Builds the invitation payload that WXExtraInfo carries, while the inviter is still
        // signed in. The invite code comes from ApiInviteCode for the inviter's baby, and
        // receiverRoleName becomes the invitee's role.
        WXExtraInfo wx = new WXExtraInfo();
        wx.action = WXExtraInfo.ACTION_INVITE;
        wx.babyId = Baby360.getMyAlbum().getBabyId();
        // BaseResponseAdapter wraps the request so that await yields its Data, from which the code
        // is taken.
        wx.inviteCode = await(new BaseResponseAdapter<ApiInviteCode.Data>(new ApiInviteCode(mContext, wx.babyId))).inviteCode;
        wx.senderId = Baby360.getAppUserId();
        wx.roleName = mContext.getString(R.string.role_mother);
        wx.receiverRoleName = "外婆";

        // The invitee signs up only after every inviter value has been read.
        signUp(INVITEE);
        Baby360.getAlbumManager().saveWxInvitation(wx);
        BabyInvitationActivity invitation = Robolectric.buildActivity(BabyInvitationActivity.class).setup().get();
        // The accept button gets its listener only once the invitation has loaded, so the test
        // waits for that before clicking.
        waitFor("invitation shown", () -> invitation.findViewById(R.id.btn_invitation_accept).hasOnClickListeners());
        invitation.findViewById(R.id.btn_invitation_accept).performClick();
        waitFor("joined", invitation::isFinishing);
        assertEquals("Tom的外婆", User.create(mContext).getInfo().nickname);
        // Accepting must clear the saved invitation.
        assertNull(Baby360.getAlbumManager().getWxInvitation());
    }

    @Test
    public void memberRelationChangedThenUnbound() throws Exception {
        signUpWithAlbum(MOTHER, "Tom");
        // Kept so the inviter's session can be restored after the invitee's sign-up.
        User.Info mother = User.create(mContext).getInfo();
        await(Baby360.getAlbumManager().sendInvitation("奶奶", mContext.getString(R.string.role_mother), INVITEE));
        // the invitee joins on their phone
        signUp(INVITEE);
        await(Baby360.getAlbumManager().syncBabyList());
        // The invitee accepts through the album manager, taking the first baby in their synced
        // list as the invited album.
        await(Baby360.getAlbumManager().acceptInvitation(Baby360.getAlbumManager().getBabyList().get(0).babyId));

        // back on the mother's phone, still signed in
        freshInstall();
        UserUtils.clearUserInfoCache(mContext);
        new User(mContext, mother).save();
        await(Baby360.getAlbumManager().syncBabyList());
        // The controller is kept so the family screen can be paused while the member screen is in
        // front and resumed afterwards, as with a real back stack.
        ActivityController<FamilyMemberActivity> screen = Robolectric.buildActivity(FamilyMemberActivity.class).setup();
        FamilyMemberActivity family = screen.get();
        ListView list = (ListView) family.findViewById(R.id.family_member_list);
        // Members load in the background, so the test waits until the invitee's row exists before
        // clicking it.
        waitFor("members listed", () -> row(list, INVITEE) >= 0);
        shadowOf(list).performItemClick(row(list, INVITEE));
        FMemberInfoActivity member = started(family, FMemberInfoActivity.class);
        screen.pause();
        member.findViewById(R.id.btn_f_member_info_relation).performClick();
        SelectRelationActivity relation = started(member, SelectRelationActivity.class);
        ((EditText) relation.findViewById(R.id.baby_album_edit_relation)).setText("干妈");
        relation.findViewById(R.id.special_relation_ok).performClick();
        // The picker's result goes back to the member screen, which must send the change, show the
        // success toast and display the new relation.
        returnResult(member, relation);
        waitFor("relation changed", () -> mContext.getString(R.string.baby_member_relation_modify_success)
                .equals(toast()));
        assertEquals("干妈", ((TextView) member.findViewById(R.id.f_member_info_relation)).getText().toString());

        member.findViewById(R.id.btn_f_member_info_unbind).performClick();
        // Unbinding asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        waitFor("unbound", member::isFinishing);
        returnResult(family, member);
        // After the resume, the list must drop the invitee but still list the inviter, so a reload
        // that empties the list would also fail.
        screen.resume();
        waitFor("member gone from the list", () -> row(list, INVITEE) < 0 && row(list, MOTHER) >= 0);
    }
}
