/*
 * Stateless static helpers that read system services and the default Locale at call time. They
 * post a launcher-shortcut broadcast, report connectivity and network name, test the locale, and
 * read the telephony device id.
 */
package us.renbenix.baby360.push.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renbenix.lib.log.GLogger;

import java.util.Locale;

public class SystemUtil {
	/**
	 * Add the desktop shortcut
	 */
	public static void addShortcutToDesktop(Context context, int titleResId, int iconResId, Class activity) {
        // "duplicate" set to false asks the launcher not to add a second shortcut with the same
        // name.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(titleResId));
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, iconResId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        GLogger.e("Shortcut", String.format("title:%s, intent:%s", context.getString(titleResId), shortcut.toUri(0)));

        // ACTION_MAIN plus CATEGORY_LAUNCHER makes a tap on the shortcut start the activity as an
        // app entry point.
        Intent shortcutIntent = new Intent(context, activity).setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        
        context.sendBroadcast(shortcut);
    }
	
	/**
	 * Whether the device is connected to the network
	 */
	public static boolean hasNet(Context ctx){
	  	boolean result = false;
	  	ConnectivityManager mConnectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	  	NetworkInfo inf = mConnectivity.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when there is no default network, so both that case
	    // and an unavailable network give false.
	    if (inf == null || !inf.isAvailable()){			      
	    	result = false;
	      }else{
	    	result = true;
	    }
	   return result;
	}
	
	/**
	 * Get the network type
	 */
	public static String getNetworkType(Context ctx){
		String netName = null ;
		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Returns null when offline. A null extra info is reported as "wifi"; otherwise the extra
		// info string, such as a mobile APN name, is returned.
		if (info != null && info.isAvailable()) { 
			if(info.getExtraInfo() == null)
				netName = "wifi";
			else
				netName = info.getExtraInfo();
		}
		return netName;
	}
	
	/**
	 * Get the device location information
	 */
	public static String getLocationInfo(){
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry(); 
		// Uses a hyphen, so a Chinese mainland locale gives "zh-CN", unlike the underscore form
		// isZhCn compares.
		language = language+"-"+country;
		return language; 
	}
	
	/**
	 * Determine whether the current language zh
	 */
	public static boolean isZh(){
		// Locale.CHINESE.toString() is "zh", so this is true for any country, such as zh_TW as
		// well as zh_CN.
		return Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH).equals(Locale.CHINESE.toString().toLowerCase(Locale.ENGLISH));
	}

    /**
     * Determine whether the current locale is zh_CN
     */
    public static boolean isZhCn() {
        Locale locale = Locale.getDefault();
        // Locale.CHINA.toString() is "zh_CN"; for example zh_TW builds "zh_tw" and returns false.
        // Any locale variant is ignored.
        return String.format("%s_%s", locale.getLanguage(), locale.getCountry()).toLowerCase(Locale.ENGLISH).equals(Locale.CHINA.toString().toLowerCase(Locale.ENGLISH));
    }

    /**
     * Getting the IMEI
     */
    public static String getIMEI(Context context) {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can return null, for example on devices without telephony, so callers always
        // get a non-null string.
        String iemi = mTelephonyMgr.getDeviceId();
        if (iemi == null)
            iemi = "";
        return iemi;
    }
}
