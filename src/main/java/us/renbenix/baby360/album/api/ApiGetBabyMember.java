/*
 * Requests a list of family members with a signed POST that carries only the common parameters and
 * the signature, parsing the reply into a list of BabyFamily.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.renbenix.album.common.PGLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360JsonTask;
import us.renbenix.lib.network.NetworkUtils;

public class ApiGetBabyMember extends ApiBaby360JsonTask<ApiGetBabyMember.BabyFamilyResp> {
	public static final String URL = "/baby/baby/getBabyMember";

	public ApiGetBabyMember(Context context) {
		super(context, Method.POST, "http://api.service.example" + URL);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		// No id of any kind is added here; the map holds only what prepareCommonParams supplies
		// before signing.
		RemoteConstants.prepareCommonParams(getContext(), params);
		String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
		params.put("sig", sig);

		// Logs the full parameter map at info level, signature included.
		PGLog.i("ApiGetBabyMember", "---------------->params:" + params.toString());
		return params;
	}

	/**
	 * Concrete subclass, so the list-typed envelope has a class to parse into.
	 */
	public class BabyFamilyResp extends BaseResponse<List<BabyFamily>> {
	}

}
