/*
 * Queries feedback with an HTTP GET, sending the common parameters, the device value from
 * PushUtils.getIMEI as "eid", and optionally the time of a given feedback item as "timestamp". The
 * string response or the error goes back to the AsyncResult through postResponse or postError.
 */
package us.renbenix.baby360.feedback;

import android.content.Context;

import com.android.volley.Request.Method;

import java.io.IOException;
import java.util.HashMap;

import us.renbenix.baby360.push.utils.PushPreference;
import us.renbenix.baby360.push.utils.PushUtils;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpStringRequest;
import us.renbenix.lib.network.HttpUtils;

public class ApiQueryFeedbackData extends ApiAsyncTaskBase<String>{

	private Camera360FeedbackData mFeedbackData;
	public ApiQueryFeedbackData(Context context,Camera360FeedbackData data) {
		super(context);
		mFeedbackData = data;
	}

	@Override
	public void get(final AsyncResult<String> result) {
		// -1 means no timestamp, so the parameter is left out both when no feedback item is given
		// and when the item's time is itself -1.
		long timeStamp = -1;
		if(mFeedbackData!=null){
			timeStamp = mFeedbackData.getTime();
		}
		PushPreference preference = new PushPreference(mContext);
		String imei = PushUtils.getIMEI(mContext,preference);
		HashMap<String, String> inputParams = Camera360FeedbackNetworkUtils.getCommonParams(mContext);
		inputParams.put("eid", HttpUtils.encodeUrlInputParams(imei));	
		if (timeStamp != -1) {
			inputParams.put("timestamp", HttpUtils.encodeUrlInputParams(Long.toString(timeStamp)));
		}
		String url = Camera360FeedbackNetworkUtils.getQueryFeedbackUrl();
		// The parameters are appended to the query URL before the whole URL is encoded.
		String getUrl = Camera360FeedbackNetworkUtils.append(url, inputParams);
		try {
			// If encoding throws IOException, the request still goes out with the URL as it was
			// before encoding.
			getUrl = Camera360FeedbackNetworkUtils.encode(getUrl);
		} catch (IOException e) {
			e.printStackTrace();
		}
		execute(new HttpStringRequest(Method.GET, getUrl) {
			
			@Override
			protected void onResponse(String response) {
				 postResponse(result, response);
			}
			
			@Override
			protected void onErrorResponse(Exception error) {
				postError(result, error);
			}
		});
	}

}
