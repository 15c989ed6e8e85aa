/*
 * Handles broadcasts from the push provider, which carry either a pass-through payload or a client
 * id, chosen by the integer "action" extra. A payload is decoded to a string and, only when the
 * app user is logged in, saved under "push_data" and forwarded to PushService under the "json"
 * extra. A non-null client id is saved under "clientId". Each broadcast creates a fresh
 * PushPreference and stores the context, and setPushIntent uses both.
 */
package us.renbenix.baby360.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.push.utils.PushPreference;

/**
 * 接收透传消息和cid
 */
public class PushGeTuiReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of each onReceive; setPushIntent depends on it and on mPreference, so it
	 * must run only inside onReceive.
	 */
	private Context mContext;  
	private static String mClientId = null;
	private static PushPreference mPreference = null;
	private static String TAG = "GexinSdkDemo";
	private static final String TAG_JSON = "json";
    
	@Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        
        if(bundle != null) {
        	mContext = context;
        	
            GLogger.d(TAG, "onReceive() action=" + bundle.getInt("action"));
            
            mPreference = new PushPreference(mContext);

            switch (bundle.getInt("action")) {
            	case 10001:
            		// 获取透传数据
            		byte[] payload = bundle.getByteArray("payload");
            		
            		if (payload != null) {
            			// Decoded with the platform default charset.
            			String data = new String(payload);
            			
            			Log.d(TAG, "Got Payload:" + data);
            			
            			setPushIntent(data);
            		}		
            		break;

            	case 10002:
            		//获取ClientID(CID)
            		mClientId = bundle.getString("clientid");  
    				
            		Log.i(TAG, "cid:" + mClientId);
    				// A null client id is ignored, so any id stored before is kept.
    				if (mClientId != null) {
    					mPreference.putString("clientId", mClientId);
                		mPreference.commit();
    				}
            		break;
            
            	default:
            		break;
            }
        }
    }
	
	/**
	 * @des 接收个推的推送数据，然后交给PushService处理
	 * @param json
	 */
	private void setPushIntent(String json) {
		// When no user is logged in the payload is dropped completely: it is neither saved nor
		// forwarded.
		if (!Baby360.getAppUser().isLogin()) {
			return; 
		}
		if (json != null) {
			// Each payload overwrites the one saved before it; it is committed before the service
			// is started.
			mPreference.putString("push_data", json);
			mPreference.commit();

			Intent intent = new Intent(mContext, PushService.class);
			intent.putExtra(TAG_JSON, json);
	        mContext.startService(intent);
		}
	}
}
