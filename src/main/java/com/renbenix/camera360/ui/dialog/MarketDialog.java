/*
 * Sends the user to the store listing for the app's own package. show asks the package manager
 * which activities handle a market details URI and branches on how many there are. Several produce
 * a picker dialog whose row clicks launch the chosen store; exactly one is launched directly; none
 * falls back to the web store page, opened by the first handler that resolves it. With
 * FLAG_EXIT_ONDISMISS set, the hosting activity is finished afterwards, so the context must then
 * be an Activity.
 */
package com.renbenix.camera360.ui.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import us.renbenix.baby360.R;

/**
 * 打开market，兼容多版本 Usage:new MarketDialog(context,
 * MarketDialog.FLAG_EXIT_ONDISMISS).show();
 */
public class MarketDialog {

    private static final String TAG = "MarketDialog";

    private BSAlertDialog mAlertDialog;

    private Context mContext;

    /**
     * when the dialog dismiss, exit.
     */
    public static final int FLAG_EXIT_ONDISMISS = 1;

    /**
     * none, default
     */
    public static final int FLAG_NONE = 0;

    /**
     * Treated as bit flags: show tests FLAG_EXIT_ONDISMISS with a bitwise and, so other set bits
     * have no effect.
     */
    private int mFlag = FLAG_NONE;

    private String mPackageName;

    /**
     * Filled by show and read by both the row adapter and the click listener, so a tapped row's
     * position indexes straight into this list.
     */
    private List<ResolveInfo> mAppsList;

    private DialogInterface.OnClickListener mMarketSelect = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 直接指定应用进行调起
            startActivityFromResolveInfo(mAppsList.get(which));
        }
    };

    public MarketDialog(Context context, int flag) {
        mContext = context;

        mPackageName = "us.renbenix.baby360";
        mFlag = flag;
    }

    /**
     * 指定目标应用
     * @param info
     */
    private void startActivityFromResolveInfo(ResolveInfo info) {
        // Pins the intent to the given handler's activity by package and class name so no system
        // chooser appears; the URI carries the app's package as its id.
        ActivityInfo activity = info.activityInfo;
        ComponentName component = new ComponentName(activity.applicationInfo.packageName, activity.name);
        Uri playUri = Uri.parse("market://details?id=" + mPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, playUri);
        intent.setComponent(component);
        mContext.startActivity(intent);
    }

    /**
     * show valid market apps dialog;
     */
    public void show() {

        // This URI has no id because it only probes which installed apps register for market
        // details links.
        Uri uri = Uri.parse("market://details");

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        PackageManager packageManager = mContext.getPackageManager();

        mAppsList = packageManager.queryIntentActivities(intent, 0);

        // 如果多于一个，则显示选择框
        if (mAppsList.size() > 1) {

            BSAlertDialog.Builder builder = new BSAlertDialog.Builder(mContext);

            builder.setTitle(R.string.options_market_dialog_title);

            final PackageManager pm = mContext.getPackageManager();
            // Each row shows the handler's application icon and label, loaded through the package
            // manager on every getView; a recycled row view is reused with only its icon and title
            // reset.
            ArrayAdapter<ResolveInfo> mAdapter = new ArrayAdapter<ResolveInfo>(mContext, R.layout.market_dialog_list_item, mAppsList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_dialog_list_item,
                                parent, false);
                    }

                    Drawable icon = mAppsList.get(position).activityInfo.applicationInfo.loadIcon(pm);
                    ImageView app_icon = (ImageView) convertView.findViewById(R.id.market_dialog_icon);
                    app_icon.setImageDrawable(icon);

                    String title = mAppsList.get(position).activityInfo.applicationInfo.loadLabel(pm).toString();
                    TextView app_title = (TextView) convertView.findViewById(R.id.market_dialog_title);
                    app_title.setText(title);
                    return convertView;
                }
            };

            builder.setAdapter(mAdapter, mMarketSelect);

            // builder.show both builds and displays the dialog; the result is kept so getDialog
            // can return it and a dismiss listener can be attached.
            mAlertDialog = builder.show();

            // The activity finishes on any dismissal of the picker, whether a store was chosen or
            // not.
            if ((mFlag & FLAG_EXIT_ONDISMISS) != 0) {
                mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((Activity) mContext).finish();
                    }
                });
            }

        } else if (mAppsList.size() == 1) {

            // A single handler is launched without asking; with the exit flag the activity
            // finishes immediately after.
            startActivityFromResolveInfo(mAppsList.get(0));

            if ((mFlag & FLAG_EXIT_ONDISMISS) != 0) {
                ((Activity) mContext).finish();
            }
        }

        // 一个都没有,打开 google play 商店
        else {

            Uri playUri = Uri.parse("http://play.google.com/store/apps/details?id=" + mPackageName);

            intent = new Intent(Intent.ACTION_VIEW, playUri);

            // Check whether any installed app can handle the intent.
            List browsers = mContext.getPackageManager().queryIntentActivities(intent, 0);
            // The first resolved handler is pinned as the component. If nothing resolves the web
            // page, nothing is launched, yet the exit flag still finishes the activity.
            if (browsers.size() > 0) {
                ResolveInfo info = (ResolveInfo) browsers.get(0);
                ActivityInfo activity = info.activityInfo;
                ComponentName component = new ComponentName(activity.applicationInfo.packageName, activity.name);

                intent.setComponent(component);

                mContext.startActivity(intent);
            }

            if ((mFlag & FLAG_EXIT_ONDISMISS) != 0) {
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * Returns null unless show has taken the several-handler branch, since only that branch
     * creates a dialog.
     */
    public BSAlertDialog getDialog() {
        return mAlertDialog;
    }
}
