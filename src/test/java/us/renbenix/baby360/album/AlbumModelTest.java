package us.renbenix.baby360.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static us.renbenix.baby360.AppTests.await;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.api.AlbumEndpoints;
import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyAlbumManager;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.login.model.PhoneRegister;
import us.renbenix.baby360.login.model.PhoneVerify;
import us.renbenix.baby360.login.model.User;
import us.renbenix.lib.async.Fault;

/**
 * The album manager against the API stand-in: a new album (with its avatar) is the signed-in
 * user's current, bound baby after syncBabyList, with the user as its family; an invitation sent to another number shows in
 * that user's list as unbound, joining binds it, and refusing an invitation that is no longer
 * open fails as a Fault.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Baby360Application.class)
public class AlbumModelTest {

    private Context mContext;
    private BabyAlbumManager mManager;

    @Before
    public void setUp() {
        ApiStandIn.start();
        Device.setUp();
        mContext = RuntimeEnvironment.getApplication();
        // What the app drops on logout: the baby list and current baby held in memory.
        UserUtils.clearUserInfoCache(mContext);
        // The manager is built after the cache is dropped, so it holds no baby list or current
        // baby left over from an earlier test.
        mManager = new BabyAlbumManager(mContext);
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }


    /** Signs phone up with the code the stand-in sent, the way the sign-up screens do. */
    private void signUp(String phone) throws Exception {
        // Logging out and clearing the cache first lets one test switch users, as
        // invitationSentThenJoined does with the inviter and the invitee.
        User.create(mContext).logout();
        UserUtils.clearUserInfoCache(mContext);
        await(new PhoneRegister(mContext, phone, ""));
        await(new PhoneVerify(mContext, phone, ApiStandIn.running().codes().lastCode(phone)));
        assertTrue(User.create(mContext).isValidate());
    }

    /**
     * A babyId that isn't listed fails the test with AssertionError instead of returning null, so
     * callers can read the result's fields directly.
     */
    private static BabyInfo find(List<BabyInfo> list, String babyId) {
        for (BabyInfo info : list) {
            if (babyId.equals(info.babyId)) {
                return info;
            }
        }
        throw new AssertionError("baby " + babyId + " is not in the list");
    }

    @Test
    public void createdAlbumIsTheCurrentBoundBaby() throws Exception {
        signUp("13800000001");
        // An 8x8 yellow PNG in the cache dir is the avatar file whose Uri createMyAlbum is given.
        File avatar = new File(mContext.getCacheDir(), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        FileOutputStream out = new FileOutputStream(avatar);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String mother = mContext.getString(R.string.role_mother);
        // The birthday goes in as seconds and comes back from the list in milliseconds, so
        // 1400000000 is checked as 1400000000000.
        long birthDay = 1400000000L;

        BabyInfo created = await(mManager.createMyAlbum("Lily", BabyInfo.FEMALE, String.valueOf(birthDay),
                mother, Uri.fromFile(avatar)));
        assertNotNull(created.babyId);
        // The avatar value is the assertion message, so a failure shows the URL that came back.
        assertTrue(created.avatar, created.avatar.startsWith("http://photos.example/"));

        // syncBabyList yields true once the user has a bound album. For an invited-only user it
        // yields false, as invitationSentThenJoined checks.
        assertTrue(await(mManager.syncBabyList()));
        BabyInfo listed = find(mManager.getBabyList(), created.babyId);
        assertEquals("Lily", listed.babyName);
        assertEquals(1, listed.isBinding);
        assertEquals(mother, listed.roleName);
        assertEquals(birthDay * 1000, listed.getBirthday());
        assertEquals(created.babyId, mManager.getMyAlbum().getBabyId());
        assertTrue(mManager.getMyAlbum().isBound());

        BabyFamily family = await(mManager.getBabyMember());
        assertEquals(created.babyId, family.babyId);
        // The creator is the only member, with the role given when the album was created.
        assertEquals(1, family.getBabyRelation().size());
        assertEquals(mother, family.getBabyRelation().get(0).roleName);
    }

    @Test
    public void invitationSentThenJoined() throws Exception {
        String father = mContext.getString(R.string.role_father);
        signUp("13800000002");
        String babyId = await(mManager.createMyAlbum("Tom", BabyInfo.MALE, "1400000000", father, null)).babyId;
        // 奶奶 is the role offered to 13800000003 and father is the inviter's own role; the
        // invitee's list shows them as roleName and sendRoleName.
        await(mManager.sendInvitation("奶奶", father, "13800000003"));

        signUp("13800000003");
        // Invited only: no bound album yet, the invitation is listed with the inviter's role.
        assertFalse(await(mManager.syncBabyList()));
        BabyInfo invited = find(mManager.getBabyList(), babyId);
        assertEquals(0, invited.isBinding);
        assertEquals("奶奶", invited.roleName);
        assertEquals(father, invited.sendRoleName);

        await(mManager.acceptInvitation(babyId));
        await(mManager.syncBabyList());
        assertEquals(1, find(mManager.getBabyList(), babyId).isBinding);

        try {
            await(mManager.refusedInvitation(babyId));
            throw new AssertionError("refusing an answered invitation succeeded");
        } catch (Fault fault) {
            assertEquals(AlbumEndpoints.NOT_IN_ALBUM, fault.getStatus());
        }
    }

    @Test
    public void leavingTheCurrentAlbumMovesToAnother() throws Exception {
        String mother = mContext.getString(R.string.role_mother);
        signUp("13800000004");
        String first = await(mManager.createMyAlbum("Lily", BabyInfo.FEMALE, "1400000000", mother, null)).babyId;
        await(mManager.createMyAlbum("Tom", BabyInfo.MALE, "1400000000", mother, null));
        // Two albums are bound before the unbind, so the sync after it still has one bound album
        // to make current, and that one is Lily.
        await(mManager.unbindAlbum(User.create(mContext).getInfo().userId));

        assertTrue(await(mManager.syncBabyList()));
        assertEquals(first, mManager.getMyAlbum().getBabyId());
    }

    @Test
    public void familyReplyWithNoDataIsAnEmptyFamily() throws Exception {
        signUp("13800000005");
        // The getBabyMember route is swapped for a handler that returns null, so the reply carries
        // no data. The manager still resolves to a BabyFamily, one that isn't valid, instead of
        // failing.
        ApiStandIn.running().router().register("api.service.example", "/baby/baby/getBabyMember", request -> null);
        assertFalse(await(mManager.getBabyMember()).isValid());
    }
}
