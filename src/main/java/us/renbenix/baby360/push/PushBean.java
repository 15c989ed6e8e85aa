/*
 * Turns a push message JSON string into a bean holding its id, display flag, type, end time,
 * optional notification text and a type-specific data payload. getPushBean is the only way to get
 * an instance. It returns null on null input, on any parse error, when show is 1 but the notify
 * object can't be parsed, or when no data bean comes out for the type. The type is always set to
 * simple and from is always the moment of parsing. Equality and hash code use only the id, so two
 * beans with the same id count as one message.
 */
package us.renbenix.baby360.push;

import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.TimeUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.baby360.push.business.simple.PushSimpleBean;
import us.renbenix.baby360.utils.Statistics;

public class PushBean {
	/**
	 * Format of the optional "to" value: eight date digits, a space, then hour and minute.
	 */
	private static final String DATE_FORMAT = "yyyyMMdd HH:mm";
	
	/**
	 * Type codes; only PUSH_TYPE_SIMPLE is ever assigned by getPushBean or handled by
	 * getPushDataBean.
	 */
	public static final int PUSH_TYPE_SIMPLE = 1;
	public static final int PUSH_TYPE_WEB = 2;
	public static final int PUSH_TYPE_DIALOG = 3;
	public static final int PUSH_TYPE_ACTIVITY = 4;
	public static final int PUSH_TYPE_SCENE = 5;
	public static final int PUSH_TYPE_THEME = 6;
	public static final int PUSH_TYPE_UPDATE = 7;
	public static final int PUSH_TYPE_WAKEUP = 8;
	
	private String json = null;
	private String id = null;
	private int show = -1;
	private int type = -1;
	private Date from = null;
	private Date to = null;
	private PushNotifyBean notifi = null;
	private PushDataBean data = null;
		
	/**
	 * Private, so beans come only from getPushBean, which fills every field it needs.
	 */
	private PushBean() {
	}
	
	public static PushBean getPushBean(String json) {
    	GLogger.i("newpush", "PushBean json:" + json);
    	if (json == null) {
    		return null;
    	}
		
    	try {
    		JSONObject jsonObject = new JSONObject(json);
    		PushBean bean = new PushBean();
    		bean.json = json;
    		bean.id = jsonObject.getString("id");
    		bean.type = PushBean.PUSH_TYPE_SIMPLE;
    		bean.from = new Date();
    		try {
    			// JSONObject.getString throws for an absent key, so a missing "to" is caught here
    			// and leaves the message with no end time.
    			bean.to = TimeUtils.getData(jsonObject.getString("to"), DATE_FORMAT);
    		} catch (JSONException e) {
    			bean.to = null;
    		}
    		// show arrives as a string; a non-numeric value throws NumberFormatException, which
    		// the outer catch turns into a null result for the whole message.
    		bean.show = Integer.parseInt(jsonObject.getString("show"));
    		if (bean.show == 1) {
    			// Only show == 1 needs a notify object; any other value leaves notifi null.
    			PushNotifyBean notifi = PushNotifyBean.jsonToBean(jsonObject.getString("notify"));
    			if (notifi == null) return null;
    			bean.notifi = notifi;
    		}
    		// data is required: a missing key throws, and a null parse result rejects the message.
    		PushDataBean data = PushBean.getPushDataBean(jsonObject.getString("data"), bean.type);
    		if (data == null) {
    			return null;
    		}
    		bean.data = data;
    		return bean;
    	} catch (Exception e) {
    		GLogger.e("push", e);
    		Statistics.onThrowable(e);
    		return null;
    	}
	}
	
	public String getJson() {
		return json;
	}

	public String getId() {
		return id;
	}

	public int getShow() {
		return show;
	}

	public int getType() {
		return type;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public PushNotifyBean getNotifi() {
		return notifi;
	}

	public PushDataBean getData() {
		return data;
	}
	
	/**
	 * Picks the parser by type; any type without a case returns null, which getPushBean treats as
	 * a rejected message.
	 */
	public static PushDataBean getPushDataBean(String json, int type) {
    	PushDataBean dataBean = null;
    	switch (type) {
    	case PUSH_TYPE_SIMPLE :
    		dataBean = PushSimpleBean.getDataBean(json);
    		break;
    	default:
    	}
    	return dataBean;
    }

	/**
	 * Only id is hashed, matching equals, so beans with the same id collide in sets and maps.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PushBean other = (PushBean) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	
}
