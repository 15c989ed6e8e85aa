/*
 * Requests navigation data for one baby and parses it as a BaseResponse of BabyNavigation. The
 * constructor keeps the baby id, and getParams adds it to the inherited parameters and signs the
 * map. Favorite is a nested holder of a label, a data count and a cover photo.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;

import java.util.Map;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.model.BabyDirectory;
import us.renbenix.baby360.timeline.model.BabyNavigation;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.utils.ApiBaby360JsonTask;
import us.renbenix.lib.network.NetworkUtils;

public class ApiNavigation extends ApiBaby360JsonTask<BaseResponse<BabyNavigation>> {

    public static class Favorite {
        public String label;
        public BabyDirectory.DataNum dataNum;
        public BabyPhoto cover;

        /**
         * Checks only that all three fields are non-null; the label's content and the count's
         * values are not checked.
         */
        public boolean isValid() {
            return (label != null && dataNum != null && cover != null);
        }
    }

    private String mBabyId;
    public static final String URL = "/baby/navigation/getNavigation";

    public ApiNavigation(Context context, String babyId) {
        super(context, Method.POST, "http://api.example/baby/navigation/getNavigation");
        mBabyId = babyId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("babyId", mBabyId);

        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_KEY");
        params.put("sig", sig);

        return params;
    }

}
