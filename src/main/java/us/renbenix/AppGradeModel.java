/*
 * Decides whether to show an app-rating prompt, and opens the store listing when the user chooses
 * to rate. shouldGrade spreads the prompt across devices by matching a device serial number
 * against the version code modulo 3. It records in private SharedPreferences the version the
 * prompt was shown for, so that version is not prompted again. gotoGrade opens the store app
 * directly when the build channel and the installed packages allow it; otherwise it sends a market
 * intent with a web fallback.
 */
package us.renbenix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.DeviceInfo;
import com.renbenix.lib.util.SystemUtils;

import us.renbenix.baby360.R;

public class AppGradeModel {

    /**
     * The activity serves as the Context for preference and package lookups and also starts the
     * store activity.
     */
    private Activity mContext;

    public AppGradeModel(Activity activity) {
        mContext = activity;
    }

    public boolean shouldGrade() {
        boolean shuldShow = false;
        // This stays -1 when the package lookup fails, and the branch below treats -1 as "always
        // show".
        int mVersionCode = -1;
        try {
            PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            mVersionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final SharedPreferences SharedPreferences = mContext.getSharedPreferences(PREF_INDEPENDENT, Context.MODE_PRIVATE);
        int existcode = SharedPreferences.getInt(PREF_KEY_GRADE_SHOWN_VERSION, -1);
        // A stored code equal to the current version means the prompt was already shown for it.
        // The default of -1 never matches, because only positive stored codes pass.
        if (existcode > 0 && existcode == mVersionCode) {

        } else {
            long snrNumber = DeviceInfo.getSnrFromIMEI(mContext);
            // 如果 versionCode 出错，总是显示
            if (mVersionCode == -1) {
                // Nothing is stored in this case, so every call returns true while the version
                // code is unavailable.
                GLogger.v("", " error occurs, show tip in every vision.");
                shuldShow = true;
            } else {
                GLogger.v("", " snrNumber / 3 = " + (snrNumber % 3) + ", mVersionCode / 3 = " + (mVersionCode % 3));
                // Example: serial 10 and version 25 both give 1, so the prompt shows and 25 is
                // stored; version 26 gives 2, so the prompt waits. Java's % keeps the sign, so a
                // negative serial gives a remainder from -2 to 0.
                if (snrNumber % 3 == mVersionCode % 3) {
                    GLogger.v("", " OK, you now can show grade tip UI .");
                    shuldShow = true;
                    // apply writes asynchronously, but the in-memory preferences already hold the
                    // new value for the next call.
                    SharedPreferences.edit().putInt(PREF_KEY_GRADE_SHOWN_VERSION, mVersionCode).apply();
                } else {
                    GLogger.v("", " sorry, wait for next version to show grade UI");
                }
            }
        }
        return shuldShow;
    }

    private static final String PREF_INDEPENDENT = "independent_settings";
    /**
     * The key string is the same as the preferences file name.
     */
    private static final String PREF_KEY_GRADE_SHOWN_VERSION = PREF_INDEPENDENT;

    public void gotoGrade() {
        String packageGooglePlay = "com.android.vending";
        boolean installed = SystemUtils.checkApkExist(mContext, packageGooglePlay);
        boolean isChannelFromGooglePlay = "GooglePlay".equals(mContext.getString(R.string.channel));
        // The store app is launched directly only when the channel resource matches and that app
        // is installed.
        if (isChannelFromGooglePlay && installed) {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageGooglePlay);
            // This reuses the store app's launch intent but replaces its data and action, so it
            // opens this app's details page.
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=us.renbenix.baby360"));
            intent.setAction("android.intent.action.VIEW");
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=us.renbenix.baby360"));
            // The market scheme needs an app that handles it. If none does, the same intent is
            // retried with a web address, and a second failure is only logged.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=us.renbenix.baby360"));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

}
