/*
 * Lets the user invite someone into the current baby album under a role name taken from the
 * launching Intent's "roleName" extra, either through a message flow or through LocalWXShare.
 * initView uses mRoleName and the album's baby name to fill in the title and the logo text. The
 * message button hands off to FamilyInvitationActivity. The WX button first checks that the share
 * target is installed, then fetches an invite code through ApiInviteCode via
 * attachAsyncTaskResult. inviteByWX then loads the baby avatar as a bitmap and sends it with a
 * JSON payload. Album state is read from Baby360.getMyAlbum() at each step rather than being
 * cached.
 */
package us.renbenix.baby360.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Locale;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.api.ApiInviteCode;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.login.model.BaseResponseAdapter;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.share.LocalWXShare;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.wxapi.WXExtraInfo;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskActivity;

public class SelectInvitationActivity extends AsyncTaskActivity implements View.OnClickListener
{

    /**
     * Role the invitee will receive; it stays null when the extra is absent, and then the title
     * and logo text keep their layout defaults.
     */
    private String mRoleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_invitation_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mRoleName = bundle.getString("roleName");
        }
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title_text_title);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.btn_invitation_by_msg).setOnClickListener(this);
        findViewById(R.id.btn_invitation_by_wechat).setOnClickListener(this);
        if (mRoleName != null) {
            // The title is the invitation button label with the role appended directly, with no
            // separator added between them.
            title.setText(getString(R.string.btn_invitation) + mRoleName);
            // Only the role_normal role gets the friends logo; every other role keeps the image
            // set in the layout.
            if (getString(R.string.role_normal).equals(mRoleName)) {
                ((ImageView)findViewById(R.id.iv_invitation_logo)).setImageResource(R.drawable.invitation_friends_logo);
            }
            String babyName = Baby360.getMyAlbum().getBabyInfo().babyName;
            TextView logoTextView = ((TextView)findViewById(R.id.tv_invitation_logo));
            // The role comes first and the baby name second, so the invitation_logo format string
            // must place its arguments in that order.
            logoTextView.setText(String.format(Locale.US, getString(R.string.invitation_logo),mRoleName,babyName));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.btn_invitation_by_wechat:
                Statistics.BabyFamily.onEvent(
                            "\u9080\u8bf7\u4eb2\u53cb\u9875\u9762_\u70b9\u51fb\u5fae\u4fe1\u9080\u8bf7",
                            Baby360.getMyAlbum().getMyRoleName());
                // Returns before the progress dialog and the network request when the share target
                // is missing, so no dialog is left on screen.
                boolean wxInstalled = LocalWXShare.validateInstall(this);
                if (!wxInstalled) {
                    showWxNotExistToast();
                    return;
                }
                // Both async callbacks below hide this dialog, so success and failure each close
                // it.
                showProgressDialog();
                BaseResponseAdapter<ApiInviteCode.Data> responseAdapter = new BaseResponseAdapter<ApiInviteCode.Data>(
                        new ApiInviteCode(this, Baby360.getMyAlbum().getBabyId()));

                this.attachAsyncTaskResult(responseAdapter,
                        new AsyncResult<ApiInviteCode.Data>() {
                            @Override
                            public void onSuccess(ApiInviteCode.Data data) {
                                hideProgressDialog();
                                // The fetched invite code is carried into the share payload built
                                // in inviteByWX.
                                inviteByWX(data.inviteCode);
                            }

                            @Override
                            public void onError(Exception e) {
                                hideProgressDialog();
                                showMessage(getString(R.string.network_error_tip));
                            }
                        });
                break;

            case R.id.btn_invitation_by_msg:
                // The role is forwarded under "key_role_name", not this screen's "roleName" key,
                // and only for roles other than role_normal, so the normal role reaches
                // FamilyInvitationActivity with no role extra.
                Intent intent = new Intent(this, FamilyInvitationActivity.class);
                if(!getString(R.string.role_normal).equals(mRoleName)) {
                    intent.putExtra("key_role_name", mRoleName);
                }
                startActivity(intent);
                break;


        }
    }

    /**
     * Runs only after an invite code has arrived; the image load is asynchronous, so the share is
     * sent from the loader callback rather than from this method.
     */
    private void inviteByWX(final String inviteCode) {
        final BabyInfo myBabyInfo = Baby360.getMyAlbum().getBabyInfo();
        String babyAvatar = myBabyInfo.avatar;
        // An empty avatar falls back to a bundled drawable URI, so the loader always has a source
        // to decode.
        if(TextUtils.isEmpty(babyAvatar)) {
            babyAvatar = "drawable://2130837605";
        }

        // Requests a bitmap sized for a 150x150 target, which becomes the share thumbnail.
        ImageLoader.getInstance().loadImage(babyAvatar, new ImageSize(150, 150), new SimpleImageLoadingListener()
        {

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showMessage(getString(R.string.network_error_tip));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                String babyId = Baby360.getMyAlbum().getBabyId();
                User appUser = User.create(SelectInvitationActivity.this);
                // Without a baby id or logged-in user info the send is skipped, and the user gets
                // no message.
                if (!TextUtils.isEmpty(babyId) && appUser.getInfo()!=null)
                {
                    WXExtraInfo wxExtraInfo = new WXExtraInfo();
                    wxExtraInfo.action = "invite";
                    wxExtraInfo.inviteCode = inviteCode;
                    wxExtraInfo.babyId = myBabyInfo.babyId;
                    wxExtraInfo.senderId = appUser.getInfo().userId;
                    wxExtraInfo.roleName = Baby360.getMyAlbum().getMyRoleName();
                    wxExtraInfo.receiverRoleName = mRoleName;
                    // The extra info is sent to the receiver as a Gson JSON string holding action
                    // "invite", the code, the baby id, the sender id, the sender's role and the
                    // role offered to the receiver.
                    String extraInfo = new Gson().toJson(wxExtraInfo);
                    String babyName = Baby360.getMyAlbum().getBabyInfo().babyName;
                    // The title takes the baby name and then the sender's own role, not the
                    // invitee's role held in mRoleName.
                    String title = String.format(Locale.US, getString(R.string.invitation_title_by_wx), babyName,wxExtraInfo.roleName);
                    String description = String.format(Locale.US,getString(R.string.invitation_description_by_wx),babyName);
                    LocalWXShare.sendAppDataToFriend(SelectInvitationActivity.this, title, description, extraInfo, loadedImage);
                }

            }
        });


    }

    /**
     * Shown when LocalWXShare reports the share target is not installed; the WX flow stops right
     * after this.
     */
    private void showWxNotExistToast() {
        CommonToast toast = CommonToast.makeText(this, R.string.share_web_not_exist_tips, Toast.LENGTH_SHORT);
        toast.show();
    }
}
