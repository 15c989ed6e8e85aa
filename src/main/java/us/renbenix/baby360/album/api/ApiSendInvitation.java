/*
 * Posts an invitation for a baby, with one constructor for each side named in the constructor
 * docs. The inviter's form sets the role names, phone and baby id. The invitee's form also sets
 * the sender's user id and an invite code. Both forms target the same endpoint. getParams adds the
 * shared fields to the inherited map, adds userId and inviteCode only when they are non-empty,
 * then signs and logs the map.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.renbenix.album.common.PGLog;

import java.util.Map;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360JsonTask;
import us.renbenix.lib.network.NetworkUtils;

public class ApiSendInvitation extends ApiBaby360JsonTask<BaseResponse<ApiSendInvitation.Data>> {

    public class Data {
        public String authority;
        public String babyId;
        public int isBinding;
        public String mobile;
        public String roleId;
        public String roleName;
        public String token;
        public String uId;
    }

    public static final String URL = "/baby/invite/invite";

    private String mRoleName;
    private String mSendRoleName;
    private String mPhone;
    private Context mContext;
    private String mBabyId;
    private String mSenderId;
    private String mInviteCode;

    /**
     * 提供给邀请人的接口
     * @param context
     * @param roleName
     * @param sendRoleName
     * @param phone
     * @param babyId
     */
    public ApiSendInvitation(Context context,  String roleName,String sendRoleName, String phone, String babyId) {
        super(context, Method.POST, "http://api.example/baby/invite/invite");
        this.mRoleName = roleName;
        this.mSendRoleName = sendRoleName;
        this.mPhone = phone;
        this.mContext = context;
        this.mBabyId = babyId;
    }

    /**
     * 提供给被邀请人的接口
     * @param context
     * @param roleName     角色名称
     * @param senderId     邀请人的用户meid
     * @param phone        被邀请人的电话
     * @param sendRoleName
     * @param babyId       被邀请人的babyId
     * @param inviteCode   邀请码
     */
    public ApiSendInvitation(Context context,String roleName,String senderId, String sendRoleName, String phone, String babyId,String inviteCode) {
        super(context, Method.POST, "http://api.example/baby/invite/invite");
        this.mRoleName = roleName;
        this.mSendRoleName = sendRoleName;
        this.mPhone = phone;
        this.mContext = context;
        this.mBabyId = babyId;
        // Here senderId is the third argument, ahead of sendRoleName, while in the inviter's
        // constructor sendRoleName is third. Both are Strings, so a call with the two swapped
        // still compiles and fills the wrong fields.
        this.mSenderId = senderId;
        this.mInviteCode = inviteCode;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();

        params.put("babyId", mBabyId);
        params.put("toMobile", mPhone);
        params.put("roleName", mRoleName);
        params.put("sendRoleName", mSendRoleName);
        // With the inviter's constructor both optional fields stay null. TextUtils.isEmpty then
        // drops them, and the request carries only the four shared fields plus the inherited
        // parameters and sig.
        if(!TextUtils.isEmpty(mSenderId)){
            params.put("userId",mSenderId);
        }
        if(!TextUtils.isEmpty(mInviteCode)){
            params.put("inviteCode",mInviteCode);
        }

        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_KEY");
        params.put("sig", sig);
        PGLog.i("ApiSendInvitation", "---------invite------->params:" + params.toString());
        return params;
    }

}
