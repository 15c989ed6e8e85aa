package us.renbenix.baby360.share.util;

import android.content.Context;
import android.net.ConnectivityManager;

import us.renbenix.lib.network.NetworkUtils;

/**
 * Network state as the share and album screens ask for it.
 */
public class ShareModuleUtil {

    private ShareModuleUtil() {
    }

    /**
     * Whether a network is connected.
     */
    public static boolean hasNet(Context context) {
        return NetworkUtils.hasInternet(context);
    }

    /**
     * The name of the active network's type ("WIFI", "MOBILE", ...), "" when there is none.
     */
    public static String getNetType(Context context) {
        return NetworkUtils.getNetworkType(
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
