/*
 * Holds a push notification's title and message, read from a JSON object that must have both
 * "title" and "msg" strings. jsonToBean returns null for null input, malformed JSON or either key
 * missing.
 */
package us.renbenix.baby360.push;

import com.renbenix.lib.log.GLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifyBean {
	public String title = null;
	public String msg = null;
	
	public static PushNotifyBean jsonToBean(String json) {
    	if (json == null) return null;
    	PushNotifyBean notifi = null;
    	try {
    		JSONObject jsonObject = new JSONObject(json);
    		notifi = new PushNotifyBean();
    		notifi.title = jsonObject.getString("title");
    		notifi.msg = jsonObject.getString("msg");
    	} catch (JSONException e) {
    		GLogger.e("push", e);
    		return null;
    	}
    	return notifi;
    }

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

	
}
