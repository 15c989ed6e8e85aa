/*
 * Shows a pending invitation to join a baby's album and lets the logged-in user accept or refuse
 * it. The invitation is read from the album manager in onCreate. If no invitation is pending or no
 * user is logged in, the screen closes straight away, and if the baby is already bound it jumps to
 * the timeline. Otherwise the steps run as a chain of async calls: getBabyInfo fetches the baby by
 * invite code, then createInvitation sends the invitation record, then initView fills the screen
 * and wires the buttons. Accepting caches the baby as bound and opens the timeline, while refusing
 * deletes the local baby row and quits. Any failure while loading ends in quitApp.
 */
package us.renbenix.baby360.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.ui.TitleView;

import java.util.Locale;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.api.ApiGetBabyByCode;
import us.renbenix.baby360.album.api.ApiSendInvitation;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.utils.BabyInfoUtils;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.album.view.AlbumImageView;
import us.renbenix.baby360.login.StatusErrorCodeMessage;
import us.renbenix.baby360.login.model.BaseResponseAdapter;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.db.DBBabyInfoTable;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.wxapi.WXExtraInfo;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskFragmentActivity;
import us.renbenix.lib.async.Fault;

public class BabyInvitationActivity extends AsyncTaskFragmentActivity implements View.OnClickListener {

    public static final String TAG = BabyInvitationActivity.class.getName();

    /**
     * Both are copied from the pending invitation in onCreate, and mBabyId is the id later passed
     * to accept and refuse.
     */
    private String mInviteCode;
    private String mBabyId;
    /**
     * Stays null until getBabyInfo succeeds; initView and the accept callback dereference it,
     * which is safe only because the buttons are wired in initView after it is set.
     */
    private BabyInfo mBabyInfo;

    private TextView mTitle;
    /**
     * The back key quits the screen only while this is false, and nothing in this class sets it to
     * true.
     */
    private boolean mIsActionSheetShow = false;
    /**
     * Kept for the sender's role name shown in initView and the receiver role name stored on
     * accept.
     */
    private WXExtraInfo mWxExtraInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null invitation means there is nothing to show, so the activity finishes before any
        // layout is set.
        mWxExtraInfo = Baby360.getAlbumManager().getWxInvitation();

        if (mWxExtraInfo == null) {
            finish();
            return;
        }

        // Without a login the invitation cannot be accepted, so the user is sent to the timeline
        // instead and the invitation is left in place.
        if (!Baby360.getAppUser().isLogin()) {
            finish();
            TimeLineActivity.launch(this);
            return;
        }

        mBabyId = mWxExtraInfo.babyId;
        mInviteCode = mWxExtraInfo.inviteCode;
        boolean isBabyExist = Baby360.getAlbumManager().isBabyBinded(mBabyId);
        // With CLEAR_TOP and SINGLE_TOP, a timeline already on the back stack is brought forward
        // rather than a second copy being stacked; the extras ask it to pull a refresh.
        if (isBabyExist) {
            Baby360.getAlbumManager().switchMyAlbum(mBabyId);
            Intent intent = new Intent(BabyInvitationActivity.this, TimeLineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("key_push_statistics", "value_push_statistics");
            intent.putExtra("TIME_LINE_AUTO_PULL_REFRESH", true);
            startActivity(intent);
            finish();
            return;
        }
        // The layout must be set before the chain starts, because initView looks up its views once
        // both requests succeed.
        setContentView(R.layout.baby_album_invitation_layout);
        getBabyInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.pg_invitation_title_bar);
        titleView.getBackBtn().setImageResource(R.drawable.album_top_bar_exit);
        mTitle = (TextView) findViewById(R.id.title_text_title);
        mTitle.setText(R.string.baby_invitation_title);
        findViewById(R.id.title_back_btn).setOnClickListener(this);

        TextView babyBirthdayText = (TextView)findViewById(R.id.invite_baby_item_birthday);
        TextView babyNameText = (TextView)findViewById(R.id.invite_baby_item_baby_name);
        LinearLayout babyInfoLayout = (LinearLayout)findViewById(R.id.invite_baby_item_baby_info);
        AlbumImageView babyAvatar = (AlbumImageView) findViewById(R.id.baby_avatar);
        TextView babyRoleText = (TextView)findViewById(R.id.invite_baby_item_invite_role);

        BabyMemberUtil.getBabyDefaultAvatarResId(mBabyInfo.gender);
        babyAvatar.setImage(mBabyInfo.avatar, true);

        babyInfoLayout.setVisibility(View.VISIBLE);
        // The age text is computed from the current time, the birthday and the expected date, so
        // the baby may not yet be born.
        String totalDays = BabyInfoUtils.getTotalDays(this, System.currentTimeMillis(), mBabyInfo.getBirthday(), mBabyInfo.getExpecteDate());
        babyBirthdayText.setText(totalDays);
        babyNameText.setText(mBabyInfo.babyName);
        // The format string receives the baby name first and the sender's role name second, and
        // Locale.US keeps number formatting fixed.
        String contact = String.format(Locale.US, getString(R.string.invite_from), mBabyInfo.babyName, mWxExtraInfo.roleName);
        babyRoleText.setText(contact);

        // The buttons get listeners only here, so accept and refuse cannot fire before the baby
        // info and the invitation request have both succeeded.
        findViewById(R.id.btn_invitation_accept).setOnClickListener(this);
        findViewById(R.id.btn_invitation_refuse).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invitation_accept:
                acceptInvitation(mBabyId);
                break;
            case R.id.btn_invitation_refuse:
                refuseInvitation(mBabyId);
                break;
            case R.id.title_back_btn:
                quitApp();
                break;
        }
    }

    private void getBabyInfo(){
        // An empty code would make the lookup pointless, so the screen quits without any network
        // call.
        if (TextUtils.isEmpty(mInviteCode)) {
            quitApp();
            return;
        }

        showProgressDialog();
        ApiGetBabyByCode getBabyByCode = new ApiGetBabyByCode(this, mInviteCode);
        BaseResponseAdapter<BabyInfo> responseAdapter = new BaseResponseAdapter<>(getBabyByCode);
        attachAsyncTaskResult(responseAdapter, new AsyncResult<BabyInfo>() {
                    @Override
                    public void onSuccess(BabyInfo babyInfo) {
                        hideProgressDialog();
                        mBabyInfo = babyInfo;
                        // The invitation is sent only after the baby info has loaded, so
                        // createInvitation always sees the freshly fetched mBabyInfo.
                        createInvitation();
                    }

                    @Override
                    public void onError(Exception e) {
                        hideProgressDialog();
                        quitApp();
                    }
                }
        );
    }

    /**
     * The invitation is re-read from the album manager rather than using mWxExtraInfo, and the
     * current user's mobile number is sent with it; a missing user info or missing baby info
     * aborts the screen.
     */
    private void createInvitation() {
        User user = User.create(this);
        if (user.getInfo() == null) {
            quitApp();
            return;
        }
        WXExtraInfo wxExtraInfo = Baby360.getAlbumManager().getWxInvitation();
        if (mBabyInfo == null || wxExtraInfo == null) {
            quitApp();
            return;
        }
        showProgressDialog();

        BaseResponseAdapter<ApiSendInvitation.Data> responseAdapter = new BaseResponseAdapter<>(
                new ApiSendInvitation(this, wxExtraInfo.receiverRoleName, wxExtraInfo.senderId, wxExtraInfo.roleName, user.getInfo().mobile, wxExtraInfo.babyId, wxExtraInfo.inviteCode));

        attachAsyncTaskResult(responseAdapter,
                new AsyncResult<ApiSendInvitation.Data>() {
                    @Override
                    public void onSuccess(ApiSendInvitation.Data data) {
                        hideProgressDialog();
                        // The response data is not used, and success only means the screen can now
                        // be built.
                        initView();
                    }

                    @Override
                    public void onError(Exception e) {
                        hideProgressDialog();
                        quitApp();
                    }
                }
        );
    }

    /**
     * The id comes from the invitation, not from the fetched BabyInfo.
     */
    private void acceptInvitation(String babyId) {
        showProgressDialog();
        attachAsyncTaskResult(Baby360.getAlbumManager().acceptInvitation(babyId), new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                hideProgressDialog();
                //更新本地baby信息
                mBabyInfo.isBinding = 1;
                // The local copy is marked bound and takes the role the invitee was offered, so
                // the cached baby matches the new membership without another fetch.
                mBabyInfo.roleName = mWxExtraInfo.receiverRoleName;
                new BabyInfoCache(BabyInvitationActivity.this).saveBabyInfo(mBabyInfo);
                UserUtils.saveUserNickName(BabyInvitationActivity.this, mBabyInfo);
                PGLog.i(TAG, "保存baby信息成功");
                finish();

                // Clearing the invitation stops a later onCreate from showing it again.
                Baby360.getAlbumManager().clearWxInvitation();
                Intent intent = new Intent(BabyInvitationActivity.this, TimeLineActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            @Override
            public void onError(Exception e) {
                hideProgressDialog();
                String msg = null;
                // Only a Fault carries a server status to map. Any other exception, or a status
                // with no mapped message, falls back to the network-timeout text, and the screen
                // stays open so the user can retry.
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    int status = fault.getStatus();
                    msg = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyInvitationActivity.this, status);
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.network_timeout);
                }
                showMessage(msg);
            }
        });
    }

    private void refuseInvitation(String babyId) {
        showProgressDialog();
        attachAsyncTaskResult(Baby360.getAlbumManager().refusedInvitation(babyId), new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                hideProgressDialog();
                PGLog.i(TAG, "refuse invitation success");
                // A failure to delete the local row is only reported to statistics, so the refusal
                // still completes and the screen still quits.
                try {
                    DBBabyInfoTable dbBabyInfoTable = new DBBabyInfoTable(SandBoxSql.getInstance());
                    dbBabyInfoTable.deleteBabyInfo(babyId);
                } catch (Exception e) {
                    Statistics.onThrowable(e);
                }
                mTitle.setText(R.string.baby_invitation_title);

                // The invitation is cleared before quitting so it is not offered again.
                Baby360.getAlbumManager().clearWxInvitation();
                quitApp();
            }

            @Override
            public void onError(Exception e) {
                hideProgressDialog();
                String msg = null;
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    int status = fault.getStatus();
                    msg = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyInvitationActivity.this, status);
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.network_timeout);
                }
                showMessage(msg);
            }
        });
    }

    /**
     * Besides finishing, this also calls TimeLineActivity.quit, so every error path and the back
     * button leave through the same exit.
     */
    private void quitApp() {
        finish();
        TimeLineActivity.quit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first press quits and is consumed; auto-repeat events fall through to
                // the default handling.
                if (event.getRepeatCount() == 0) {
                    if (!mIsActionSheetShow) {
                        quitApp();
                    }
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
