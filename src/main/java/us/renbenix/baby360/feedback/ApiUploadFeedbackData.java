/*
 * Sends one feedback message as an HTTP POST to the same address that ApiQueryFeedbackData
 * queries. The form parameters are built inside getParams, which Volley calls when it builds the
 * request body, and the reply or error is forwarded to the AsyncResult.
 */
package us.renbenix.baby360.feedback;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.push.utils.PushPreference;
import us.renbenix.baby360.push.utils.PushUtils;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpStringRequest;
import us.renbenix.lib.network.HttpUtils;

public class ApiUploadFeedbackData extends ApiAsyncTaskBase<String>{

	private CMessage mCMessage;
	
	public ApiUploadFeedbackData(Context context,CMessage message) {
		super(context);
		mCMessage = message;
	}

	@Override
	public void get(final AsyncResult<String> result) {
		
		String url = Camera360FeedbackNetworkUtils.getQueryFeedbackUrl();
		
		execute(new HttpStringRequest(Method.POST, url) {
			
			@Override
			protected void onResponse(String response) {
				postResponse(result, response);
			}
			
			@Override
			protected void onErrorResponse(Exception error) {
				postError(result, error);
			}
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The message and its feedbackData must be non-null, or building the body throws
				// NullPointerException.
				Camera360FeedbackData itemData = mCMessage.feedbackData;
				PushPreference preference = new PushPreference(mContext);
				String imei = PushUtils.getIMEI(mContext,preference);
				HashMap<String, String> inputParams = Camera360FeedbackNetworkUtils.getCommonParams(mContext);
				inputParams.put("eid", HttpUtils.encodeUrlInputParams(imei));
				// Only the message text is URL-encoded here.
				inputParams.put("feedback", HttpUtils.encodeUrlInputParams(itemData.getMessage()));
				if(itemData.getExtra() != null){
					// Extra entries go in as they are and, being added last, replace any common,
					// "eid" or "feedback" value with the same key.
					inputParams.putAll(itemData.getExtra());
				}
				return inputParams;
			}
		});
		
	}

}
