/*
 * Requests an invite code for a baby with a signed POST, returning it in Data.inviteCode.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;

import java.util.Map;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360JsonTask;
import us.renbenix.lib.network.NetworkUtils;

public class ApiInviteCode extends ApiBaby360JsonTask<BaseResponse<ApiInviteCode.Data>> {
    public static final String URL = "/baby/baby/getInviteCode";
    private String mBabyId;

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Extends the parent's map with the baby id, then signs it. sig is added last, so it is
        // not part of its own input.
        Map<String, String> params = super.getParams();
        params.put("babyId", mBabyId);
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);
        return params;
    }

    public ApiInviteCode(Context context, String babyId) {
        super(context, Method.POST, "http://api.service.example" + URL);
        mBabyId = babyId;
    }

    public static class Data {
        /**
         * The code the server issued; ApiGetBabyByCode takes such a code to look up the baby.
         */
        public String inviteCode;
    }
}
