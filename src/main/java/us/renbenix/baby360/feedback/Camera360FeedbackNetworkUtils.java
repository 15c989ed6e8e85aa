/*
 * Builds request data for the feedback service: a query URL carrying the appkey, a millisecond
 * timestamp and a signature computed over those same segments, plus a map of client and device
 * parameters. append turns such a map into a query string on any URL. encode percent-encodes a URL
 * that may contain spaces or non-ASCII characters.
 */
package us.renbenix.baby360.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renbenix.lib.log.GLogger;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import us.renbenix.baby360.R;
import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.push.utils.PushPreference;
import us.renbenix.cloudshare.support.HelperConsole;
import us.renbenix.lib.network.HttpUtils;
import us.renbenix.lib.network.NetworkUtils;

/**
 * 网络请求参数生成
 * 
 */
public class Camera360FeedbackNetworkUtils {
    private static final String KEY_APPKEY = "/appkey/";
    private static final String KEY_SIGN = "/sign/";
    private static final String KEY_TIME = "/time/";
    private static final String APPID = "";
    public static final String IMEI = "";
    private static String SECRET = "";
    public static final String FEEDBACK_MESSAGE = "feedback";
    public static final String TIME_STAMP = "timestamp";

    /**
     * Signs the text /appkey/<APPID>/time/<time> with SECRET through HelperConsole.md5;
     * getQueryFeedbackUrl appends that same text, so the signature covers exactly the appkey and
     * time segments.
     */
    private static String getSign(long time) {
    	StringBuilder sb = new StringBuilder();
    	return HelperConsole.md5(sb.append(KEY_APPKEY).append(APPID).append(KEY_TIME).append(time).toString(), SECRET);
    }

    public static String getQueryFeedbackUrl() {
    	StringBuffer buffer = new StringBuffer(RemoteConstants.HOST_FEEDBACK);
    	// One timestamp is read and used for both the signature and the URL; reading the clock
    	// twice could make them differ.
    	long time = System.currentTimeMillis();
		String sign = getSign(time);
		buffer.append(KEY_APPKEY).append(APPID)
		.append(KEY_TIME).append(time)
		.append(KEY_SIGN).append(sign);
		// Result: HOST_FEEDBACK followed by /appkey/<APPID>/time/<millis>/sign/<signature>.
		return buffer.toString();
    }
    /**
     * 获取公共参数
     * @param context
     * @return
     */
    public static HashMap<String , String> getCommonParams (Context context){
        // Every value is URL-encoded with HttpUtils before it goes into the map, and append adds
        // values unchanged, so they are not encoded twice.
        HashMap<String , String> mHashMap = new HashMap<String, String>();
        // Language and country joined by a hyphen, for example en-US.
        String lang = Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        String  net = NetworkUtils.getNetworkType(connectivityManager);
        // Device codename and Android release, joined by an underscore.
        String  rom = Build.DEVICE + "_" + Build.VERSION.RELEASE;
        String  cclient = getCclient(context);
        String chanle = context.getString(R.string.channel);
        // Last known coordinates from shared preferences, or empty strings when none were saved.
        String latitude = context.getSharedPreferences("pref_last_known_location", Context.MODE_PRIVATE).getString("lat" , "");
        String longitude = context.getSharedPreferences("pref_last_known_location", Context.MODE_PRIVATE).getString("lon" , "");
        String cuid = HelperConsole.getCloudUserId(context);
        // push client id
        PushPreference pushPreference = new PushPreference(context);
        // Falls back to _ when no push client id is stored.
        String cid = pushPreference.getString("clientId" , "_");
        GLogger.v("test","" + cid);

        mHashMap.put("clang" , HttpUtils.encodeUrlInputParams(lang));
        mHashMap.put("cnet" , HttpUtils.encodeUrlInputParams(net));
        mHashMap.put("cclient" , HttpUtils.encodeUrlInputParams(cclient));
        mHashMap.put("cdeivce" , HttpUtils.encodeUrlInputParams(rom));
        mHashMap.put("channel" , HttpUtils.encodeUrlInputParams(chanle));
        // Coordinates are sent only when both strings are longer than 2 characters, so empty or
        // very short saved values are left out.
        if(latitude.length()>2 && longitude.length()>2) {
            mHashMap.put("clatitude", HttpUtils.encodeUrlInputParams(latitude));
            mHashMap.put("clongitude", HttpUtils.encodeUrlInputParams(longitude));
        }
        mHashMap.put("cuid" , HttpUtils.encodeUrlInputParams(cuid));
        mHashMap.put("" , HttpUtils.encodeUrlInputParams(cid));
        mHashMap.put("" , HttpUtils.encodeUrlInputParams(Integer.toString(screenWidth)));
        mHashMap.put("" , HttpUtils.encodeUrlInputParams(Integer.toString(screenHeight)));
        mHashMap.put("debug", HttpUtils.encodeUrlInputParams(Boolean.toString(false)));
        return mHashMap;
    }
    /**
     * Returns a fixed prefix plus the installed versionName, or an empty string when the package
     * lookup fails.
     */
    private static String getCclient(Context context) {
    	String packageName = context.getApplicationContext().getPackageName();
    	String versionName = "";
    	try {
    		PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);

    		versionName = "Baby360_Android_" + pi.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
    	}
    	return versionName;
    }
	public static String append(final CharSequence url, final Map<?, ?> params) {
		final String baseUrl = url.toString();
		if (params == null || params.isEmpty()) {
			return baseUrl;
		}

		final StringBuilder result = new StringBuilder(baseUrl);

		addPathSeparator(baseUrl, result);
		addParamPrefix(baseUrl, result);

		Map.Entry<?, ?> entry;
		final Iterator<?> iter = params.entrySet().iterator();

		// Add the first parameter
		entry = (Map.Entry<?, ?>) iter.next();
		result.append(entry.getKey().toString());
		result.append('=');
		Object obj = entry.getValue();
		if (obj != null) {
			result.append(obj);
		}

		// Add the remaining parameters
		while (iter.hasNext()) {
			result.append('&');
			entry = (Map.Entry<?, ?>) iter.next();
			result.append(entry.getKey().toString());
			result.append('=');
			obj = entry.getValue();
			if (obj != null) {
				result.append(obj);
			}
		}

		return result.toString();
	}

	private static StringBuilder addPathSeparator(final String baseUrl,
			final StringBuilder result) {
		// Add '/' if path is empty
		if (baseUrl.indexOf(':') + 2 == baseUrl.lastIndexOf('/')) {
			result.append('/');
		}
		return result;
	}

	private static StringBuilder addParamPrefix(final String baseUrl,
			final StringBuilder result) {
		// Add '?' if missing and add '&' if params already exist
		final int queryStart = baseUrl.indexOf('?');
		final int lastChar = result.length() - 1;
		if (queryStart == -1) {
			result.append('?');
		} else if (queryStart < lastChar && baseUrl.charAt(lastChar) != '&') {
			result.append('&');
		}
		return result;
	}

	public static String encode(final CharSequence url) throws IOException {
		URL parsed;
		try {
			parsed = new URL(url.toString());
		} catch (IOException e) {
			throw e;
		}
		String host = parsed.getHost();
		int port = parsed.getPort();
		// getPort is -1 when the URL gives no port, so only an explicit port is kept on the host.
		if (port != -1) {
			host = host + ":" + Integer.toString(port);
		}

		try {
			URI uri = new URI(parsed.getProtocol(), host, parsed.getPath(),
					parsed.getQuery(), null);
			return uri.toASCIIString();
		} catch (URISyntaxException e) {
			// URISyntaxException is wrapped, with the original kept as the cause, so callers
			// handle a single IOException type.
			IOException io = new IOException("Parsing URI failed");
			io.initCause(e);
			throw io;
		}
	}
}
