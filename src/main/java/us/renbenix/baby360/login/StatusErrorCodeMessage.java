package us.renbenix.baby360.login;

import android.content.Context;

import us.renbenix.baby360.R;

/**
 * The text shown for a status the account server answers with.
 */
public class StatusErrorCodeMessage {

    /**
     * The message for status, or null when the status has none (callers then show their own
     * fallback).
     */
    public static String getServerStatusErrorMessage(Context context, int status) {
        int resId;
        switch (status) {
            case 10510:
                resId = R.string.status_errorcode10510;
                break;
            case 10511:
                resId = R.string.status_errorcode10511;
                break;
            case 10518:
                resId = R.string.status_errorcode10518;
                break;
            case 10537:
                resId = R.string.status_errorcode10537;
                break;
            case 10539:
                resId = R.string.status_errorcode10539;
                break;
            case 10541:
                resId = R.string.status_errorcode10541;
                break;
            case 10542:
                resId = R.string.status_errorcode10542;
                break;
            case 10544:
                resId = R.string.status_errorcode10544;
                break;
            default:
                return null;
        }
        return context.getString(resId);
    }
}
