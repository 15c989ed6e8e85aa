package us.renbenix.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing and network state.
 */
public final class NetworkUtils {

    /**
     * Secret of the signature when the caller names none (placeholder, like the secrets that the
     * API classes pass).
     */
    private static final String DEFAULT_SIG_SECRET = "YOUR_SIG_SECRET";

    /**
     * currentNetType's answer when there is no usable network; callers compare against 16.
     */
    private static final int NET_TYPE_NONE = 16;

    private NetworkUtils() {
    }

    public static String getSigByParamMap(Map<String, String> params) {
        return getSigByParamMap(params, DEFAULT_SIG_SECRET);
    }

    /**
     * The request signature: the parameters sorted by key, written as key=value one after the
     * other with no separator, then the secret; the lowercase hex MD5 of that text (UTF-8). The
     * values are signed as they are in the map (already URL-encoded where the caller encoded
     * them). "sig" itself is put into the map only after this.
     */
    public static String getSigByParamMap(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether there is a network that is connected.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAvailableNetWork(Context context) {
        return isAvailableNetWork((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Whether there is an active network that is available.
     */
    public static boolean isAvailableNetWork(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_WIFI = 1, TYPE_MOBILE = 0, ...),
     * or 16 when there is none.
     */
    public static int currentNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return NET_TYPE_NONE;
        }
        return info.getType();
    }

    /**
     * The name of the active network's type ("WIFI", "MOBILE", ...), or "" when there is none.
     */
    public static String getNetworkType(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return "";
        }
        return info.getTypeName();
    }
}
