/*
 * Updates a baby's name, birthday, expected date and gender through a signed multipart POST, can
 * replace the avatar, and returns the updated BabyInfo through an AsyncResult. The constructors
 * only store values. get builds the request, whose body is the common parameters plus these fields
 * and sig as text parts, followed by the avatar file when one was given. A STATUS_OK reply passes
 * its data to postResponse. Other statuses become a Fault with the server's status and message,
 * and request failures go to postError unchanged.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360AsyncTask;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.network.HttpMultipartRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiEditBaby extends ApiBaby360AsyncTask<BabyInfo> {

    public static final String URL = "/baby/baby/editBaby";
    private Uri mAvatarUri;
    private String mBabyId;
    private String mBabyName;
    private long mBirthDay;
    private long mExpecteDate;
    private int mGender;

    public ApiEditBaby(Context context, String babyId, String babyName, long birthDay, long expectedDate, int gender, Uri avatarUri) {
        super(context);
        mBabyId = babyId;
        mBabyName = babyName;
        mBirthDay = birthDay;
        mExpecteDate = expectedDate;
        mGender = gender;
        mAvatarUri = avatarUri;
    }

    /**
     * Same as the other constructor with a null avatar, so the request sends only the text fields
     * and no avatar part.
     */
    public ApiEditBaby(Context context, String babyId, String babyName, long birthDay, long expectedDate, int gender) {
        super(context);
        mBabyId = babyId;
        mBabyName = babyName;
        mBirthDay = birthDay;
        mExpecteDate = expectedDate;
        mGender = gender;
        mAvatarUri = null;
    }

    @Override
    public void get(final AsyncResult<BabyInfo> result) {
        execute(new HttpMultipartRequest<BaseResponse<BabyInfo> >(Request.Method.POST, "https://album-service.example/baby/baby/editBaby") {
            @Override
            protected MultipartEntity getMultipartEntity() throws Exception {
                Map<String, String> params = getCommonParams();
                params.put("babyId", mBabyId);
                params.put("babyName", mBabyName);
                // Numbers are sent as decimal strings; for example, a birthDay of 1500000000000
                // becomes "1500000000000", and gender 1 becomes "1".
                params.put("birthDay", String.valueOf(mBirthDay));
                // The key is sent spelled exactly as here; changing its spelling changes the field
                // the server receives.
                params.put("expecteDate", String.valueOf(mExpecteDate));
                params.put("gender", String.valueOf(mGender));
                //做签名
                String sig = NetworkUtils.getSigByParamMap(params, "YOUR_API_SECRET");
                // sig covers the common fields and the five baby fields, and is computed before it
                // is added itself.
                params.put("sig", sig);

                MultipartEntity entity = new MultipartEntity();

                for(Map.Entry<String, String> entry : params.entrySet()) {
                    entity.addPart(entry.getKey(),
                            StringBody.create(entry.getValue(), "text/plain", Charset.defaultCharset()));
                }

                // The avatar part is added after signing, so the image is not covered by sig; its
                // MIME type comes from the file path.
                if (mAvatarUri != null) {
                    String mimeType = Util.getMimeType(mAvatarUri.getPath());
                    entity.addPart("avatar", new FileBody(new File(mAvatarUri.getPath()), mimeType));
                }

                return entity;
            }

            @Override
            protected void onResponse(BaseResponse<BabyInfo> s) {
                if (s.status == BaseResponse.STATUS_OK) {
                    postResponse(result, s.data);
                } else {
                    postError(result, new Fault(s.status, s.message));
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                postError(result, e);
            }
        });
    }
}
