/*
 * Sends a parsed push bean to the handler for its type, using a weakly held PushService as the
 * Context. The weak reference keeps this object from holding the service alive. Once the service
 * is collected or clear() is called, dealPushMessage does nothing and returns 0. Otherwise it
 * returns the handler's status code, which PushThread checks against PUSH_SUCCESS and PUSH_FAIL.
 */
package us.renbenix.baby360.push;

import android.content.Context;
import android.net.ConnectivityManager;

import com.renbenix.lib.log.GLogger;

import java.lang.ref.WeakReference;
import java.util.Random;

import us.renbenix.baby360.push.business.simple.PushSimpleBean;
import us.renbenix.lib.network.NetworkUtils;

public class PushCenter {
	private static final String TAG = "newpush";
	
	private WeakReference<PushService> serviceRef = null;
	private ConnectivityManager cm = null;
	
	public PushCenter(WeakReference<PushService> weakRef) {
		serviceRef = weakRef;
		if (weakRef == null) {
			cm = null;
		} else {
			Context context = weakRef.get();
			if (context == null) {
				cm = null;
			} else {
				// Looked up once from the service context; stays null when either the reference or
				// its referent is null.
				cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
		}
	}
	
	public int dealPushMessage(PushBean pushBean) {
		// 0 means no service context; PushThread keeps such a bean pending without counting a
		// failure.
		int state = 0;
		
		GLogger.i(TAG, "push center start");
		
		if (serviceRef == null || serviceRef.get() == null) {
			return state;
		}
		Context context = serviceRef.get();
		state = dealNotify(context, pushBean);
		return state;
	}
	
	private int dealNotify(Context context, PushBean pushBean) {
		int state = PushThread.PUSH_FAIL;
		int pushType = pushBean.getType();
		// A new random notification id is drawn for each message and passed to the handler.
		int notifyId = new Random().nextInt(2030043135);
		GLogger.i(TAG, "notifyId: " + notifyId);
		GLogger.i(TAG, "pushType: " + pushType);
		// Any type other than simple falls through and returns PUSH_FAIL.
		switch (pushType) {
		case PushBean.PUSH_TYPE_SIMPLE:
			state = PushSimpleBean.notity(context, pushBean, notifyId);
			break;
		default:
		}
		
		return state;
	}
	
	public void clear() {
		serviceRef = null;
		cm = null;
	}
	
	private boolean network() {
		return (cm == null) ? false : NetworkUtils.isAvailableNetWork(cm);
	}
	
}
