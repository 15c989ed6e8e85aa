/*
 * Looks up a baby by an invite code with a signed POST, parsing the reply into a BabyInfo
 * envelope.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;

import java.util.Map;

import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360JsonTask;
import us.renbenix.lib.network.NetworkUtils;

public class ApiGetBabyByCode extends ApiBaby360JsonTask<BaseResponse<BabyInfo>> {
    public static final String URL = "/baby/baby/getBabyByCode";
    private String mInviteCode;

    public ApiGetBabyByCode(Context context, String inviteCode) {
        super(context, Method.POST, "http://api.service.example" + URL);
        mInviteCode = inviteCode;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Starts from the map the parent builds, adds the invite code, then signs everything. The
        // code must be added before signing or it would not be covered.
        Map<String, String> params = super.getParams();
        params.put("inviteCode", mInviteCode);
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);
        return params;
    }
}
