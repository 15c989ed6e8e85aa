/*
 * Lists the sites the user can bind or unbind; the site data is loaded through
 * BindManager.getWebSites and shown with a BindAdapter. Callbacks and worker threads reach the UI
 * by posting message codes to myHandler, which rebuilds the list, dismisses the progress dialog,
 * shows toasts or re-enables taps. For a logged-in user not coming from share, SHOW_WEBSITE starts
 * a fetch service tagged with a random number and registers a receiver that rebuilds the list only
 * for the broadcast carrying that number. Tapping a bound site offers to clear it; tapping an
 * unbound one starts web authorization, whose result arrives through onActivityResult or
 * ssoBindService and is saved into the site at the static mPosition.
 */
package com.renbenix.share.bind;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.ui.ShareTitleView;
import com.renbenix.share.ui.dialog.ShareBSAlertDialog;
import com.renbenix.share.ui.dialog.ShareBSProgressDialog;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

import us.renbenix.baby360.R;

/**
 * Displays a list of web sites that the user can bind.
 *
 */
@SuppressWarnings("deprecation")
public class BindActivity extends Activity implements BindManager.BindCallback, ShareTitleView.OnTitleViewClickListener {
    public static final String TAG = "BindActivity";

    /**
     * Send message
     */
    public static final int SHOW_WEBSITE = 1;
    /**
     * Each code is a msg.what for myHandler: FINISH may carry a message string in obj, and
     * CAN_CLICK only re-enables row taps.
     */
    public static final int FAIL = 2;
    public static final int FINISH = 3;
    public static final int NO_CONNECT = 4;
    public static final int CAN_CLICK = 5;

    /**
     * Tell weather it' from Bind web site activity.
     */
    public static final String IS_BIND = "is_bind";

    /*
     * Tell weather the activity called by share into.
     */
    public static final String IS_SHARE_INFO = "is_share_into";

    /**
     * Orientation
     */
    private int mNowOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Site code of the site whose web binding was last started in webBind. onActivityResult checks
     * it to decide whether SinaBinder owns the result, so it is kept in the saved instance state.
     */
    private String mNowBindSite;

    /**
     * Activate position;
     */
    private static int mPosition = 0;

    /**
     * Widget
     */
    private ShareTitleView mAdvanceShareBindTitle;
    private ListView mListView;
    private ShareBSProgressDialog mProgressDialog;
    /**
     * Replaced by a fresh BindAdapter on SHOW_WEBSITE and on each matching fetch broadcast. The
     * unbind dialog and FINISH only call notifyDataSetChanged on whichever instance is current.
     */
    private BaseAdapter mBaseAdapter;

    /**
     * Whether the activity is called by share into.
     */
    private boolean isShareInto;
    /**
     * Context
     */
    private Context mContext;
    /**
     * Tracks whether myBroadCastReceiver is registered, so registerReceiver runs only while
     * unregistered and unregisterReceiver only while registered. Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean isFetchBroadcastRegistered = false;
    /**
     * Cleared on every accepted row tap and set back by the CAN_CLICK message 1500 ms later, so a
     * second tap inside that window is ignored.
     */
    private boolean isCanClick = true;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the pending site code so a result that arrives after the activity is recreated is
        // still routed correctly in onActivityResult.
        outState.putString("site_code", mNowBindSite);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mNowBindSite = savedInstanceState.getString("site_code");
        super.onRestoreInstanceState(savedInstanceState);
    }


    public void registerFetchBroadCast(MyBroadCastReceiver fetchBoradcastReceiver) {
        try {
            if (!isFetchBroadcastRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("FetchCloudBindInfoService.MyBroadCastReceiver");
                registerReceiver(fetchBoradcastReceiver, intentFilter);
            }
            // Reached only if registerReceiver did not throw; on an exception the flag keeps its
            // old value and a later call tries again.
            isFetchBroadcastRegistered = true;
        } catch (Exception e) {
            GLogger.e(TAG, e);
        }
    }

    public void unregisterFetchBroadCast(MyBroadCastReceiver fetchBoradcastReceiver) {
        try {
            if (isFetchBroadcastRegistered) {
                unregisterReceiver(fetchBoradcastReceiver);
                // Unregistering also stops the fetch service, so leaving the screen or tapping a
                // row ends a pending cloud fetch.
                stopService(new Intent("com.renbenix.camera360.share.bind.FetchCloudBindInfoService"));
            }
            isFetchBroadcastRegistered = false;
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mNowBindSite = savedInstanceState.getString("site_code");
        }

        setContentView(R.layout.ab_share_bind);
        mContext = this;
        // A missing extra counts as true, which suppresses the cloud fetch in SHOW_WEBSITE;
        // callers must pass false explicitly to get it.
        isShareInto = getIntent().getBooleanExtra(IS_SHARE_INFO, true);
        mAdvanceShareBindTitle = (ShareTitleView) findViewById(R.id.advanceBindTitle);
        mAdvanceShareBindTitle.setTiTleText(R.string.newshare_morebind);
        mAdvanceShareBindTitle.setOnTitleViewClickListener(this);

        mListView = (ListView) findViewById(R.id.newshare_listview);
        final CheckBox mCheckBox = (CheckBox) findViewById(R.id.share_checkbox);
        // The checkbox state is persisted immediately. webBind and ssoBindService read it back
        // from preferences when binding, and ssoBindService sends it as "1" or "0".
        mCheckBox.setChecked(BindSharedPreferences.isSelectedBind(getApplicationContext()));
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BindSharedPreferences.saveSelectedBind(getApplicationContext(), isChecked);
            }
        });

        /**
         * Loads the web sites, showing a progress dialog while loading.
         */

        BindManager.getWebSites(new IBindProcess() {

            // Nothing to do here: the progress dialog is dismissed by the SHOW_WEBSITE or FAIL
            // branch of myHandler.
            @Override
            public void stopProgress() {
            }

            @Override
            public void finishBind() {

                /**
                 * Updates the list if the data has finished loading.
                 */
                BindSharedPreferences.setNeedUpdateDispatchBean(BindActivity.this, false);
                // myHandler was created on the main thread along with the activity, so posting
                // here moves the list rebuild onto the UI thread whatever thread calls finishBind.
                myHandler.sendEmptyMessage(SHOW_WEBSITE);

            }

            @Override
            public void fail() {
                // On failure, a cached dispatch bean still lets the list be shown; the user gets
                // the load-failure toast only when none exists.
                if (BindManager.getDispatchBean(getApplicationContext()) == null) {
                    myHandler.sendEmptyMessage(FAIL);
                } else {
                    myHandler.sendEmptyMessage(SHOW_WEBSITE);
                }
            }

            @Override
            public void beforeThread() {
                // Skips showing a dialog for an activity that is already finishing, since its
                // window may be gone.
                if (!isFinishing()) {

                    mProgressDialog = new ShareBSProgressDialog(BindActivity.this);
                    mProgressDialog.setProgressStyle(6);
                    mProgressDialog.show();
                    mProgressDialog.setOrientation(mNowOrientation, false);
                }

            }
        }, BindActivity.this);
        // Row taps are handled by the onClick listener that BindAdapter attaches to each row's
        // inner layout, not by the ListView item listener.
        mListView.setOnItemClickListener(null);
    }

    @Override
    protected void onResume() {
        ShareAccess.statOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ShareAccess.statOnPause(this);
        // Nothing re-registers in onResume, so after a pause the cloud fetch only runs again on
        // the next SHOW_WEBSITE message.
        unregisterFetchBroadCast(myBroadCastReceiver); // 退出activity时,取消注册广播
        super.onPause();
    }

    /**
     * Starts the web activity that binds the given site.
     *
     * @param wsib The site to bind
     */
    private void webBind(final WebSiteInfoBean wsib) {
        // Recorded before launching authorization so onActivityResult can tell whether the Sina
        // SSO path should handle the result.
        mNowBindSite = wsib.site_code;
        /**
         * Start a web view so the user can authorize the site
         */
        BindManager.getInstance(BindActivity.this).startWebActivity(BindActivity.this,
                BindManager.getDispatchBean(getApplicationContext()).getAuth(), wsib.site_code, BindSharedPreferences.isSelectedBind(getApplicationContext()));
    }


    /**
     * Handles replies from the fetch service. The rannum extra is compared with curRan, and
     * SHOW_WEBSITE passes each new request number to setRanNum.
     */
    private final MyBroadCastReceiver myBroadCastReceiver = new MyBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            long num = intent.getLongExtra("rannum", 0);
            // A missing rannum extra reads as 0. For example, if SHOW_WEBSITE stored 42 and an
            // older request's broadcast carries 17, the broadcast is ignored.
            if ("FetchCloudBindInfoService.MyBroadCastReceiver".equalsIgnoreCase(action) && num == curRan) {
                //这里广播处理逻辑 更新界面显示
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Rebuilds the list the same way SHOW_WEBSITE does, but without starting another
                // fetch, so a reply cannot trigger a loop of requests.
                mBaseAdapter = new BindAdapter(getApplicationContext(), onClick, dm.density, null,
                        BindAdapter.BIND_ACTIVITY, BindManager.getDispatchBean(getApplicationContext()).getArrayForList());
                // The footer is added only once; re-adding it on each rebuild would stack several
                // one-pixel divider views under the list.
                if (mListView.getFooterViewsCount() == 0) {
                    ImageView view = new ImageView(BindActivity.this);
                    AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
                    view.setLayoutParams(mLayoutParams);
                    view.setBackgroundColor(getResources().getColor(R.color.sh_list_view_footer_view_background));
                    mListView.addFooterView(view);
                }
                mListView.setAdapter(mBaseAdapter);

                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.dismiss();
                }
                mListView.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isCanClick) {
                //避免用户速度快的时候数据更新出问题
                isCanClick = false;
                // A 1500 ms lockout; each tap inside it is ignored, not queued.
                myHandler.sendEmptyMessageDelayed(CAN_CLICK, 1500);
                // Stopping the fetch here means no later broadcast can swap in a new adapter while
                // this bind or unbind is in progress.
                unregisterFetchBroadCast(myBroadCastReceiver);
                // The tag is the row position that BindAdapter set on the row's inner layout.
                int position = (Integer) v.getTag();
                // The position comes from the getArrayForList list the adapter shows but indexes
                // getArray(), so both must list the sites in the same order.
                final WebSiteInfoBean wsib = BindManager.dispatchBean.getArray()[position];
                // A non-null nickname marks a bound site, which gets an unbind confirmation;
                // otherwise the tap starts web authorization for it.
                if (wsib.getNickName() != null) {
                    ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(BindActivity.this);
                    builder.setMessage(getString(R.string.share_isclearname) + "\r\n\n" + wsib.site_name + ":" + wsib.getNickName())
                            .setNegativeButton(R.string.share_quit, null)
                            .setPositiveButton(R.string.share_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String cuid = ShareAccess.getCloudUserId(BindActivity.this);
                            // The server-side logout runs only with a non-empty cloud user id, on
                            // its own thread, and its errors are only printed. The local clear
                            // below happens either way.
                            if (cuid != null && !cuid.equals("")) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            ServiceConnection.getServiceConnection(getApplicationContext()).loginout(wsib.site_code, cuid, wsib.getUid());
                                        } catch (ConnectTimeoutException e) {
                                            e.printStackTrace();
                                        } catch (SocketTimeoutException e) {
                                            e.printStackTrace();
                                        } catch (ClientProtocolException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            }

                            ShareAccess.statShareSiteUnUse(wsib.site_code);
                            BindManager.clearWebSite(wsib, getApplicationContext());
                            // Redraws the rows so the cleared site shows as unbound without
                            // rebuilding the adapter.
                            mBaseAdapter.notifyDataSetChanged();
                        }

                    }).create().show();
                } else {
                    // Registers this activity as BindManager's BindCallback, whose ssoBindService
                    // method is implemented below.
                    BindManager.getInstance(BindActivity.this).setBindCallback(BindActivity.this);
                    webBind(wsib);
                    // Static, so the chosen row survives activity recreation. ssoBindService and
                    // onActivityResult use it to pick the bean that receives the bind result.
                    mPosition = position;
                }

            }
        }
    };

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_WEBSITE:
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    mBaseAdapter = new BindAdapter(getApplicationContext(), onClick, dm.density, null,
                            BindAdapter.BIND_ACTIVITY, BindManager.getDispatchBean(getApplicationContext()).getArrayForList());
                    if (mListView.getFooterViewsCount() == 0) {
                        ImageView view = new ImageView(BindActivity.this);
                        AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
                        view.setLayoutParams(mLayoutParams);
                        view.setBackgroundColor(getResources().getColor(R.color.sh_list_view_footer_view_background));
                        mListView.addFooterView(view);
                    }
                    mListView.setAdapter(mBaseAdapter);

                    if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    mListView.setVisibility(View.VISIBLE);


                    // The cloud bind fetch runs only for a logged-in user who did not arrive from
                    // the share flow.
                    if (ShareAccess.isLogin(mContext) && !isShareInto) {
                        Random ran = new Random(System.currentTimeMillis());
                        // The random number is sent as the rannum extra and also stored in the
                        // receiver, which only accepts a broadcast carrying the same value.
                        long rannum = ran.nextLong();
                        Intent service = new Intent("com.renbenix.camera360.share.bind.FetchCloudBindInfoService");
                        service.putExtra("CMD", 0);
                        service.putExtra("rannum", rannum);
                        mContext.startService(service);
                        myBroadCastReceiver.setRanNum(rannum);
                        registerFetchBroadCast(myBroadCastReceiver);
                    }
                    break;
                // Posted only when loading failed and no cached dispatch bean exists.
                case FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    ShareAccess.showToast(BindActivity.this, getString(R.string.newshare_bind_getweb_fail));
                    break;
                // obj holds the message from saveWebSiteInfo. A null or empty message only closes
                // the dialog; any other message is toasted and the rows are redrawn.
                case FINISH:
                    if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    String error = null;
                    if (msg.obj != null) {
                        error = msg.obj.toString();
                    }
                    if (error != null && !error.isEmpty()) {
                        ShareAccess.showToast(BindActivity.this, error);
                        mBaseAdapter.notifyDataSetChanged();
                    }
                    break;
                // Posted by ssoBindService for a connection, timeout, protocol or I/O failure of
                // the SSO request.
                case NO_CONNECT:
                    if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    ShareAccess.showToast(BindActivity.this, getString(R.string.share_noconnect));
                    break;
                case CAN_CLICK:
                    isCanClick = true;
                    break;
            }


        }
    };

    /**
     * Implements BindManager.BindCallback with an SSO value and site code. It shows the progress
     * dialog and sends the bind request on a new thread together with the dispatch bean's auth and
     * the checkbox option. It then saves the reply into the bean at mPosition and posts FINISH, or
     * posts NO_CONNECT on a network failure.
     */
    @Override
    public void ssoBindService(final String value, final String site) {
        if (!isFinishing()) {
            mProgressDialog = new ShareBSProgressDialog(BindActivity.this);
            mProgressDialog.setProgressStyle(6);
            mProgressDialog.show();
            mProgressDialog.setOrientation(mNowOrientation, false);
            new Thread() {
                public void run() {
                    try {
                        String result = ServiceConnection.getServiceConnection(getApplicationContext()).ssoBind(BindManager.getDispatchBean(getApplicationContext()).getAuth(),
                        		value, getApplicationContext(), site, BindSharedPreferences.isSelectedBind(getApplicationContext())?"1":"0");

                        // If the activity finished while the request ran, only a warning is
                        // logged: the reply is neither saved nor posted.
                        if (isFinishing()) {
                            GLogger.w(TAG, "Activity already finished!");
                        } else {
                            String result_messgae = BindManager.saveWebSiteInfo(result, BindManager.dispatchBean.getArray()[mPosition], getApplicationContext(), isShareInto);
                            myHandler.obtainMessage(FINISH, result_messgae).sendToTarget();
                        }
                    } catch (ConnectTimeoutException e) {
                        e.printStackTrace();
                        myHandler.obtainMessage(NO_CONNECT).sendToTarget();
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        myHandler.obtainMessage(NO_CONNECT).sendToTarget();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        myHandler.obtainMessage(NO_CONNECT).sendToTarget();
                    } catch (IOException e) {
                        e.printStackTrace();
                        myHandler.obtainMessage(NO_CONNECT).sendToTarget();
                    }
                }
            }.start();
        }
    }

    /**
     * Results for a Sina site bound by SSO go to SinaBinder. Any other result is saved only when
     * it carries a non-null bind_result extra, and FINISH then reports the outcome; a null intent
     * or missing extra changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sina SSO binding hands the result to SinaBinder
    	if( SinaBinder.isSinaSite(mNowBindSite)&&SinaBinder.mBindBySso){
    		SinaBinder.onActivityResult(requestCode, resultCode,data);
    	}else if (data != null) {
            String result = data.getStringExtra("bind_result");
            if (result != null) {
                String result_messgae = BindManager.saveWebSiteInfo(result, BindManager.dispatchBean.getArray()[mPosition], getApplicationContext(), isShareInto);
                myHandler.obtainMessage(FINISH, result_messgae).sendToTarget();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key finishes, so auto-repeat does not call finish
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            myFinish();
        }
        return false;
    }

    /**
     * Every exit path (the back key and both title buttons) ends here, so the caller always
     * receives RESULT_CANCELED with IS_BIND set to true.
     */
    private void myFinish() {
        Intent i = new Intent();
        i.putExtra(IS_BIND, true);
        BindActivity.this.setResult(RESULT_CANCELED, i);
        BindActivity.this.finish();
    }

    @Override
    public void onBackClick() {
        myFinish();
    }

    @Override
    public void onRightBtnClick() {
        myFinish();
    }
}
