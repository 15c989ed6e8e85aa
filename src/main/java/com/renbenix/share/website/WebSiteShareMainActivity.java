/*
 * Shows a share screen where the user writes a caption, picks bound sites in a grid, and can add
 * location and @-mentions before sending one image or a cloud share to every active site. The
 * intent decides the mode: a "shareinfo" extra gives a local share, otherwise the "cloudshareinfo"
 * extra gives a cloud share, and isCloudShare() branches on that throughout. doShare builds a
 * WebShareBean and hands it to a WebShareModel. Most of the model's IShareProcess callbacks post
 * messages to mHandler, which updates progress, shows the results dialog, or, while paused, only
 * records stats and saves refreshed tokens. Binding runs through BindManager, and its results
 * arrive via onActivityResult, ssoBindService or the fetch broadcast, each of which rebuilds the
 * grid with addAdapter.
 */
package com.renbenix.share.website;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.share.CloudShareInfo;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareConstants;
import com.renbenix.share.ShareInfo;
import com.renbenix.share.at.AtActivity;
import com.renbenix.share.bind.BindManager;
import com.renbenix.share.bind.BindSharedPreferences;
import com.renbenix.share.bind.DispatchBean;
import com.renbenix.share.bind.MyBroadCastReceiver;
import com.renbenix.share.bind.SinaBinder;
import us.renbenix.baby360.share.net.NetConnection;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.ui.ShareProcessBar;
import com.renbenix.share.ui.dialog.ShareBSAlertDialog;
import com.renbenix.share.ui.dialog.ShareBSDialogUtils;
import com.renbenix.share.ui.dialog.ShareBSProgressDialog;
import com.renbenix.share.util.GaussianBlurUtil;
import us.renbenix.baby360.share.util.ShareModuleUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.baby360.R;

/**
 * Implements the click listener for the share, cancel, location and @ controls, and
 * BindManager.BindCallback so that SSO binding calls back into ssoBindService.
 */
public class WebSiteShareMainActivity extends Activity implements
		View.OnClickListener, BindManager.BindCallback {

	private static final String TAG = WebSiteShareMainActivity.class
			.getSimpleName();

	/**
	 * Style id sent for plain shares; doShare also forces it for cloud shares that hold multiple
	 * photos.
	 */
	public static final String STYLEID_NORMAL = "0";

	/**
	 * Handler消息类型
	 */
	private static final int RATE = 2; // 统一进度
	private static final int UPDATE_CHECK_STATE = 0; // 更新CHECK状态
	private static final int CAN_SHARE = 1; // 是否可以继续分享
	private static final int RESULT_DIALOG = 3; // 分享结果dialog
	private static final int REBIND = 4; // 重绑
	private static final int REFRESH_TOKEN = 5; // 刷新Token，因用户返回，无法提示用户

	/**
	 * Caption limit in characters. The counter shows what is left, e.g. 130/140 after 10 typed,
	 * and the text watcher trims anything past 140.
	 */
	private static final int CONTENT_WCOUNT = 140;
	// 正在绑定微博的名称
    private String mNowBindSite = null;
	/**
	 * Set to this in onCreate and used for preferences, services and site lookups.
	 */
	private Context mContext = null;

	/* VALUE */
    public String styleid = STYLEID_NORMAL;
	/**
	 * A new instance is built in each showDialog callback. RATE messages push progress into it,
	 * and finish and REBIND dismiss it.
	 */
	public ShareProcessBar mProgressDialog;
    private SiteAdapter mSiteAdapter = null;
	/**
	 * Preview bitmap: an 80x80-bounded decode from initData, replaced by the full decoded upload
	 * when doShare shares NORMAL_SHARE_FILE_PATH directly; it is also shown inside the progress
	 * dialog.
	 */
	private Bitmap mBitmap;
	/**
	 * Passed to setOrientation of each dialog this screen shows.
	 */
	private int mNowOrientation;

    /* VIEWS */
	private TextView mAtFriendsCountText = null;
	private ImageView mPreView;
	private TextView mPreviewCount;
	private ImageView mTotalBg;
	private EditText mEditText;
	private TextView mContentWCountText = null;
	private GridView mShareItemsGridView = null;
	private TextView mShareBtnTv;
	private ImageView mLocationBtn;
	private ImageView mAtBtn;
	private TextView mLocationTv;
	private TextView mAtTv;
	private RelativeLayout mMainContent;

	/**
	 * Blocks repeated taps on an unbound site. It is set on the tap and cleared 1500 ms later by
	 * UPDATE_CHECK_STATE.
	 */
	private boolean bindPressed = false;
	/**
	 * Debounce for the share button: doShare clears it and CAN_SHARE sets it back after 2000 ms,
	 * so a second tap within two seconds does nothing.
	 */
	private boolean isShared = true;
	/**
	 * Tracks whether myBroadCastReceiver is registered, so register and unregister calls are not
	 * repeated.
	 */
	private boolean isFetchBroadcastRegisted = false;
	/**
	 * Whether ShareAccess location updates are running; onResume starts them and onPause stops
	 * them.
	 */
	private boolean mIsLocateStarted = false;
	/**
	 * True between onPause and onResume. While it is set, the finish callback sends REFRESH_TOKEN
	 * instead of RESULT_DIALOG, so no dialog is shown.
	 */
	private boolean mPaused = false;

	/**
	 * Friend ids chosen in AtActivity for each site. showAtCount counts them only while their site
	 * is active.
	 */
	private String[] mTencentWeiboAtUids;
	private String[] mSinaAtUids;
	/**
	 * Mention text returned by AtActivity; doShare attaches it to the bean only when it is
	 * non-empty.
	 */
	private String mAtValue;

	private boolean mStartBind = false;

	/**
	 * Registers the receiver only when the flag says it is not yet registered. If registerReceiver
	 * throws, the exception is logged, the assignment below is skipped and the flag stays false.
	 */
	public void registerFetchBroadCast(MyBroadCastReceiver myBroadCastReceiver) {
		try {
			if (!isFetchBroadcastRegisted) {
				IntentFilter mFilter = new IntentFilter();
				mFilter.addAction("FetchCloudBindInfoService.MyBroadCastReceiver");
				registerReceiver(myBroadCastReceiver, mFilter);
			}

			isFetchBroadcastRegisted = true;
		} catch (Exception e) {
			GLogger.e(TAG, e);
		}
	}

	/**
	 * Unregisters only when the flag says registered, then clears the flag. An exception from
	 * unregisterReceiver is logged and leaves the flag set.
	 */
	public void unregisterFetchBroadCast(MyBroadCastReceiver myBroadCastReceiver) {
		try {
			if (isFetchBroadcastRegisted) {
				unregisterReceiver(myBroadCastReceiver);

			}

			isFetchBroadcastRegisted = false;
		} catch (Exception e) {
			GLogger.e(TAG, e);
		}
	}

	/**
	 * Called from onCreate only for a logged-in user. Starts the bind-info fetch service with
	 * command 0. onPause and the start of a bind stop the service and drop the receiver again.
	 */
	private void openSyncServiceAndRegisteReceiver() {
		// 随机数用于匹配本次同步服务发回的广播
		long rannum = 0;
		// Seeded from the clock, so each call produces a new request id.
		Random ran = new Random(System.currentTimeMillis());
		rannum = ran.nextLong();

		Intent service_task = new Intent("com.renbenix.camera360.share.bind.FetchCloudBindInfoService");
		service_task.putExtra("CMD", 0);
		service_task.putExtra("rannum", rannum);
		mContext.startService(service_task);
		// The id has to be stored before registering, because onReceive compares the broadcast's
		// rannum with it.
		myBroadCastReceiver.setRanNum(rannum);
		registerFetchBroadCast(myBroadCastReceiver);
	}

	/**
	 * Runs when the share button is pressed. It builds the request from caption, style, location,
	 * sound and @ values and starts a new WebShareModel. Most of the model's callbacks reach the
	 * UI through mHandler.
	 */
	public void doShare() {
		// Stats are recorded even when the debounce below drops the tap.
		ShareAccess.statShareThemeTemplateUsed(styleid);
    	if (isShared) {
    		isShared = false;
			// Re-enables sharing two seconds later, however the share ends.
			mHandler.sendEmptyMessageDelayed(CAN_SHARE, 2000);

			// Lets RESULT_DIALOG show results. Pressing back on the progress dialog clears it, so
			// a result that arrives later shows no dialog.
			isShowDialog = true;
			String sharecontent = mEditText.getText().toString();

			mShare = new WebShareModel(this, new IShareProcess() {

				@Override
				public void noNet() {

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ShareAccess.showToast(WebSiteShareMainActivity.this,
									getString(R.string.share_netisok));
						}
					});

				}

				@Override
				public void noBind() {

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ShareAccess.showToast(WebSiteShareMainActivity.this,
									getString(R.string.share_bingaftershare));

						}
					});

				}

				@Override
				public void noActive() {

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ShareAccess.showToast(WebSiteShareMainActivity.this,
									getString(R.string.share_bingaftershare));

						}
					});
				}

				@Override
				public void showDialog(WebShareBean sib) {
					// Each share gets a new progress dialog. Touching outside cannot cancel it;
					// only back closes it, and back also aborts the upload.
					mProgressDialog = new ShareProcessBar(
							WebSiteShareMainActivity.this);
					mProgressDialog.nowrate = 0;
					mProgressDialog
							.setContent(getString(R.string.share_uploadimageing));
					mProgressDialog.setImageView(mBitmap);
					mProgressDialog.setCancelable(false);
					mProgressDialog
							.setOnKeyListener(new DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(
										DialogInterface dialog, int keyCode,
										KeyEvent event) {

									if (keyCode == KeyEvent.KEYCODE_BACK) {
										if (mProgressDialog != null
												&& mProgressDialog
														.isShowing()) {
											mProgressDialog.dismiss();
										}

										isShowDialog = false;
										// Aborts the running upload in NetConnection.
										NetConnection.quitFile();
										return true;

									}

									return false;
								}
							});
					mProgressDialog.show();
					mProgressDialog.setOrientation(mNowOrientation, false);
				}

				@Override
				public void rate(int rate) {
					// Sends progress to the main thread as arg1 of a RATE message.
					mHandler.obtainMessage(RATE, rate, 0).sendToTarget();

				}

				@Override
				public void noLocationIdForJiepang() {
					ShareAccess
							.showToast(
									WebSiteShareMainActivity.this,
									getString(R.string.share_main_location_jiepangshare));
				}

				// count travels as arg1. RESULT_DIALOG compares it with the map size to choose
				// between the OK dialog and the Retry/Quit dialog.
				@Override
				public void finish(Map<String, ShareResultBean> map, int count) {
					if (mProgressDialog != null) {
						try {
							mProgressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// When paused, REFRESH_TOKEN only records stats and saves refreshed tokens,
					// without any UI.
					if (!mPaused) {
						mHandler.obtainMessage(RESULT_DIALOG, count, 0, map)
								.sendToTarget();
					} else {
						mHandler.obtainMessage(REFRESH_TOKEN, map)
								.sendToTarget();
					}
				}

				@Override
				public void reBind(List<WebSiteInfoBean> list) {
					mHandler.obtainMessage(REBIND, list).sendToTarget();
				}

				// Prepares upload bytes for a local share whose image is not
				// NORMAL_SHARE_FILE_PATH and which has no media yet. Tall images are sent
				// unchanged. Other images are scaled to the screen size, rotated, saved at quality
				// 95 to NORMAL_SHARE_FILE_PATH, given sound data, and read back as media.
				@Override
				public void processBefore(WebShareBean sib) {
					if (!isCloudShare()) {
						if (!mShareFilePath.equals(ShareConstants.NORMAL_SHARE_FILE_PATH)
								&& sib.getMedia() == null) {
							BitmapFactory.Options ops = new BitmapFactory.Options();
							// Reads only the image dimensions, without decoding pixels.
							ops.inJustDecodeBounds = true;
							BitmapFactory
									.decodeFile(mShareFilePath, ops);
							// Integer division: 1000x2000 (width x height) gives 2 and is uploaded
							// as is, while 1000x1900 gives 1 and is resized.
							if ((ops.outHeight / ops.outWidth) >= 2) {
								try {
									sib.setMedia(NetConnection
											.getByteArray(new FileInputStream(
													mShareFilePath)));
								} catch (FileNotFoundException e) {
									e.printStackTrace();

								}
							} else {
								// 当要分享的图片很大时，需要先将图片转化为合适大小的Bitmap
								if (null != mBitmap) {
									GLogger.i(TAG,
											"shareBitmapConfig:" + mBitmap.getConfig());
								}
								DisplayMetrics dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay()
										.getMetrics(dm);
								Bitmap tempBitmap = ShareModuleUtil
										.getBitmap(
												mShareFilePath,
												dm.widthPixels, dm.heightPixels);
								Bitmap saveBitmap = ShareModuleUtil
										.getRotateBitmap(tempBitmap, mShareFilePath);
								// If saving the resized copy fails, the original file is uploaded
								// instead and the sound step below is skipped.
								try {
									FileUtils
											.saveBitmap(
													ShareConstants.NORMAL_SHARE_FILE_PATH,
													saveBitmap, 95);
								} catch (IOException e) {
									e.printStackTrace();
									try {
										sib.setMedia(NetConnection
												.getByteArray(new FileInputStream(
														mShareFilePath)));
									} catch (FileNotFoundException e1) {
										e1.printStackTrace();
									}
									return;
								}

								GLogger.i(TAG, "resize upload file:" + ShareConstants.NORMAL_SHARE_FILE_PATH);

								// Sound data is written into the resized copy only when it is not
								// already there.
								if (sib.getSoundInfo() != null
										&& !"".equals(sib.getSoundInfo())) {
									if (!ShareAccess
											.hasSoundInfoInFile(ShareConstants.NORMAL_SHARE_FILE_PATH)) {
										ShareAccess.processSoundPhoto(
												ShareConstants.NORMAL_SHARE_FILE_PATH,
												sib.getSoundInfo());
									}
								}

								try {
									sib.setMedia(NetConnection
											.getByteArray(new FileInputStream(
													ShareConstants.NORMAL_SHARE_FILE_PATH)));
								} catch (FileNotFoundException e) {
									e.printStackTrace();

								}
							}
						}
					}
				}
			});

			// Share type 1 is a local file share and 2 a cloud share; a cloud share with multiple
			// photos always uses the normal style.
			WebShareBean sib = new WebShareBean();
			if (!isCloudShare()) {
				sib.setShareType(1);
				sib.setStyle_id(styleid);
			} else {
				sib.setShareType(2);
				if (!mCloudShareInfo.isMultiplePhotoes()) {
					sib.setStyle_id(styleid);
				} else {
					sib.setStyle_id(STYLEID_NORMAL);
				}

			}

			// Must run before the title choice, because it sets the sound info that the local
			// branch checks.
			addShareParam(sib, mNeedAddLocation, mReversedAddress);
			// Local share: an empty caption with sound data falls back to the visible hint. Cloud
			// share: an empty caption falls back to the cloud title, then to the sound hint for
			// audio photos.
			if (!isCloudShare()) {
				if (sib.getSoundInfo() != null
						&& !"".equals(sib.getSoundInfo())
						&& sharecontent.length() == 0) {
					sib.setTitle(mEditText.getHint().toString());
				} else {
					sib.setTitle(sharecontent);
				}
			} else {
				if (sharecontent == null || sharecontent.length() == 0) {
					String defaultHint = mCloudShareInfo.title;
					if (defaultHint != null && defaultHint.length() != 0) {
						sib.setTitle(defaultHint);
					} else {
						if (mCloudShareInfo.isAudioPhoto()) {
							sib.setTitle(getResources().getString(
									R.string.sound_pic_share_hint));
						}
					}
				} else {
					sib.setTitle(sharecontent);
				}
			}

			// A single space is used so the title is never empty.
			if (sib.getTitle() == null || sib.getTitle().length() == 0) {
				sib.setTitle(" ");
			}

			if (mAtValue != null && !"".equals(mAtValue)) {
				sib.setAt(mAtValue);
			}

			try {
				if (!isCloudShare()) {
					// processBefore skips a file that already is NORMAL_SHARE_FILE_PATH, so its
					// media is loaded here, and mBitmap becomes the full-size decode shown in the
					// progress dialog.
					if (mShareFilePath.equals(ShareConstants.NORMAL_SHARE_FILE_PATH)) {
						if (sib.getSoundInfo() != null
								&& !"".equals(sib.getSoundInfo())) {
							if (!ShareAccess
									.hasSoundInfoInFile(ShareConstants.NORMAL_SHARE_FILE_PATH)) {
								ShareAccess.processSoundPhoto(
										ShareConstants.NORMAL_SHARE_FILE_PATH,
										sib.getSoundInfo());
							}
						}
						sib.setMedia(NetConnection
								.getByteArray(new FileInputStream(
										mShareFilePath)));

						mBitmap = BitmapFactory.decodeByteArray(
								sib.getMedia(), 0, sib.getMedia().length);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Results come back through the callbacks given to the model above.
			mShare.startShare(sib);
		}
    }

	/**
	 * Model of the latest share, kept so that the Retry button can call reStartShare with only the
	 * failed sites.
	 */
	private WebShareModel mShare;
	/**
	 * Set when a share starts and cleared when back is pressed on the progress dialog.
	 * RESULT_DIALOG shows nothing while it is false.
	 */
	private boolean isShowDialog;

	/**
	 * Created on the main thread, so every UI update from share progress, the debounce timers and
	 * result reporting runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RATE:
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(msg.arg1);
				}
				break;

			case UPDATE_CHECK_STATE:
				bindPressed = false;

				break;
			case CAN_SHARE:
				isShared = true;
				break;
			case RESULT_DIALOG:

				// Skipped when the activity is finishing or the user backed out of the progress
				// dialog.
				if (!isFinishing() && isShowDialog) {

					try {
						@SuppressWarnings("unchecked")
						final Map<String, ShareResultBean> map = (Map<String, ShareResultBean>) msg.obj;
						final List<WebSiteInfoBean> reShareList = new ArrayList<WebSiteInfoBean>();
						List<WebSiteInfoBean> reBindList = new ArrayList<WebSiteInfoBean>();
						final List<WebSiteInfoBean> successList = new ArrayList<WebSiteInfoBean>();
						// Sorts each site result. Failures go to the retry list, rebind requests
						// to reBindList, and successes to successList with a token refresh when
						// flagged. One result can land in both the success and rebind lists.
						for (ShareResultBean srb : map.values()) {
							ShareResultBean srbTemp = srb;
							if (!srbTemp.isSuccess()) {
								reShareList.add(srbTemp.getWsib());
							}

							if (!srbTemp.isSuccess() || srbTemp.isReBind()) {
								ShareAccess.statShareNowFail(srbTemp.getWsib().site_code);
							}

							if (srbTemp.isReBind()) {
								reBindList.add(srbTemp.getWsib());
							}
							if (srbTemp.isSuccess()) {
								ShareAccess.statShareNowSuccess(srbTemp.getWsib().site_code);
								successList.add(srbTemp.getWsib());

								if (srbTemp.isRefresh()) {
									BindManager.refreshLocalWebSiteToken(
											getApplicationContext(), srbTemp);
								}
							}
						}

						// 是否是第一次分享成功：分享成功的网站中是否有可关注的网站
						final boolean isFirstShareSuccess = isFirstShareSuccess(successList);
						// With no successes and no failures to retry, only the rebind toast below
						// can follow.
						if (reShareList.size() != 0 || successList.size() != 0) {
							ShareResultsAdapter adapter = new ShareResultsAdapter(
									WebSiteShareMainActivity.this, map, isFirstShareSuccess);
							// The follow checkbox, offered only on a first success, stores its
							// state as the selected-bind preference.
							if (isFirstShareSuccess) {
								adapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        BindSharedPreferences.saveSelectedBind(
                                                getApplicationContext(), isChecked);
                                    }
                                });
							} else {
								adapter.setCheckedChangeListener(null);
							}
							ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
									WebSiteShareMainActivity.this);
							builder.setTitle(R.string.newshare_state)
									.setAdapter(adapter, null);
							ShareBSAlertDialog dialog = null;
							// Example: a count of 3 with 3 map entries gives the OK dialog; a
							// count of 2 with 3 entries gives Retry and Quit.
							if (msg.arg1 == map.size()) {// 全部都同步成功
								dialog = builder
										.setPositiveButton(
												R.string.share_ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The screen closes only when every entry in the map
														// succeeded; otherwise OK leaves the screen open.
														if (successList.size() == map.size()) {
															// Both branches leave the selected-bind preference
															// true: either it was checked, which sends the
															// follow requests, or it is set here.
															// isFirstShareSuccess then returns false on later
															// shares, so the follow choice appears once.
															if (isFirstShareSuccess
																	&& BindSharedPreferences
																			.isSelectedBind(mContext)) {
																setAttention(successList);
																finish();
															} else {
																if (isFirstShareSuccess) {
																	BindSharedPreferences
																			.saveSelectedBind(
																					getApplicationContext(),
																					true);
																}
																finish();
															}
														}
													}
												}).create();
								dialog.show();
							} else {// 有同步失败的
								dialog = builder
										.setPositiveButton(
												R.string.share_retry,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Retry sends again only to the failed sites,
														// sending the follow requests first when they were
														// selected.
														if (isFirstShareSuccess
																&& BindSharedPreferences
																		.isSelectedBind(mContext)) {
															setAttention(successList);
															mShare.reStartShare(reShareList);
														} else {
															if (isFirstShareSuccess) {
																BindSharedPreferences
																		.saveSelectedBind(
																				getApplicationContext(),
																				true);
															}
															mShare.reStartShare(reShareList);
														}
													}
												})
										.setNegativeButton(
												R.string.share_quit,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														if (isFirstShareSuccess
																&& BindSharedPreferences
																		.isSelectedBind(mContext)) {
															setAttention(successList);
														} else if (isFirstShareSuccess) {
															BindSharedPreferences
																	.saveSelectedBind(
																			getApplicationContext(),
																			true);
														}
													}
												}).create();
								dialog.show();
							}
							// Back dismisses the dialog and applies the same follow rules. It
							// closes the screen only when every site succeeded. Returning false
							// lets the dialog handle the key as well.
							dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										dialog.dismiss();
										boolean isAllSuccess = successList
												.size() == map.size();
										if (isFirstShareSuccess
												&& BindSharedPreferences
														.isSelectedBind(mContext)) {
											setAttention(successList);
											if (isAllSuccess) {
												finish();
											}
										} else {
											if (isFirstShareSuccess) {
												BindSharedPreferences
														.saveSelectedBind(
																getApplicationContext(),
																true);
											}
											if (isAllSuccess) {
												finish();
											}
										}
									}
									return false;
								}
							});
							dialog.setOrientation(mNowOrientation, false);
							// setCancelable(false) blocks the default cancel, so the key listener
							// above handles back.
							dialog.setCancelable(false);
						}

						// The rebind notice is queued as its own message, after the results
						// dialog.
						if (reBindList.size() != 0) {
							mHandler.obtainMessage(REBIND, reBindList)
									.sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;

			// Lists the sites that need binding again in one toast: the heading, a colon and a
			// newline, then each site_name on its own line.
			case REBIND: {
				if (!isFinishing()) {

					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					// Redraws the grid from the adapter's current beans.
					mSiteAdapter.notifyDataSetChanged();

					@SuppressWarnings("unchecked")
					List<WebSiteInfoBean> list = (List<WebSiteInfoBean>) msg.obj;
					StringBuilder sb = new StringBuilder(
							getString(R.string.share_startoverbind));
					sb.append(":\n");
					for (WebSiteInfoBean wsib : list) {
						sb.append(wsib.site_name).append("\n");
					}
					ShareAccess.showToast(WebSiteShareMainActivity.this, sb.toString());
				}
				break;
			}

			// Same stats and token saving as RESULT_DIALOG, but without any UI, for results that
			// arrive while paused.
			case REFRESH_TOKEN: {
				@SuppressWarnings("unchecked")
				final Map<String, ShareResultBean> map = (Map<String, ShareResultBean>) msg.obj;
				for (ShareResultBean srb : map.values()) {
					ShareResultBean srbTemp = srb;

					if (!srbTemp.isSuccess() || srbTemp.isReBind()) {
						ShareAccess.statShareNowFail(srbTemp.getWsib().site_code);
					}

					if (srbTemp.isSuccess()) {
						ShareAccess.statShareNowSuccess(srbTemp.getWsib().site_code);

						if (srbTemp.isRefresh()) {
							BindManager.refreshLocalWebSiteToken(
									getApplicationContext(), srbTemp);
						}

					}
				}
				break;
			}

			default:
				GLogger.w(TAG, "Invalid message:" + msg.what);
				break;
			}
		}

	};

	/**
	 * With no site available for @, asks the user to bind first. Otherwise opens AtActivity with
	 * request code 1 and the current selections, then clears them here. onActivityResult restores
	 * them only when the picker returns a non-empty mention, so a cancelled picker leaves no
	 * selection.
	 */
	private void addFriends() {
		List<WebSiteInfoBean> list = BindManager
				.getAtList(getApplicationContext());
		if (null == list || list.size() == 0) {
			ShareBSAlertDialog dialog = new ShareBSAlertDialog.Builder(this)
					.setMessage(R.string.share_first_bind)
					.setPositiveButton(R.string.share_yes, null).create();
			dialog.show();
			dialog.setOrientation(mNowOrientation, false);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, AtActivity.class);
			intent.putExtra("at_qq_uids", mTencentWeiboAtUids); // 腾讯微博选中的AT好友最新uids
			intent.putExtra("at_sina_uids", mSinaAtUids); // sina微博选中的AT好友最新uids
			startActivityForResult(intent, 1);
			mAtFriendsCountText.setVisibility(View.GONE);
			mTencentWeiboAtUids = null;
			mSinaAtUids = null;
			mAtValue = null;
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the site being bound across recreation, so a bind result that arrives afterwards
        // is still saved under the right site.
        outState.putString("site_code", mNowBindSite);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mNowBindSite = savedInstanceState.getString("site_code");
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ab_share_website_main);
		ShareAccess.statShareLay();
		mContext = this;
        // Restored here as well as in onRestoreInstanceState, which Android calls after onStart.
        if (savedInstanceState != null) {
            mNowBindSite = savedInstanceState.getString("site_code");
        }
		// Order matters: initView finds the views that initData fills, and initBindSite needs the
		// grid.
		initView();
		initData();
		initBindSite();
		if (ShareAccess.isLogin(mContext)) {
			openSyncServiceAndRegisteReceiver();
		}
	}

	@Override
	protected void onResume() {
		mPaused = false;
        mStartBind = false;
		if (!mIsLocateStarted) {
			ShareAccess.startLocation(getApplicationContext());
			mIsLocateStarted = true;
		}

		// Local shares with coordinates start a reverse lookup. The address lands in
		// mReversedAddress later and is used only when the share has no stored address.
		if (!isCloudShare()) {
			if (mShareInfo.hasLocationInfo()) {
				getLocation(mShareInfo.latitude, mShareInfo.longitude);
			}
		}

		ShareAccess.statOnResume(this);
		showAtCount();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mPaused = true;
		// Pausing stops the fetch service, its receiver and location updates; onResume restarts
		// only location.
		unregisterFetchBroadCast(myBroadCastReceiver);
		stopService(new Intent("com.renbenix.camera360.share.bind.FetchCloudBindInfoService"));
		ShareAccess.stopLocation(getApplicationContext());
		mIsLocateStarted = false;
		ShareAccess.statOnPause(this);
		super.onPause();
	}

	private ShareInfo mShareInfo;
	private String mShareFilePath;

	/**
	 * Picks the mode from the intent. A "shareinfo" extra makes a local share whose file path
	 * defaults to NORMAL_SHARE_FILE_PATH; otherwise the cloud extra is read and isCloudShare()
	 * becomes true.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("shareinfo")) {
			mShareInfo = (ShareInfo) intent.getSerializableExtra("shareinfo");
			mShareFilePath = mShareInfo.imagePath == null ? ShareConstants.NORMAL_SHARE_FILE_PATH
					: mShareInfo.imagePath;
			GLogger.i(TAG,
					"Get sound data:" + mShareInfo.soundInfo);
		} else {
			mCloudShareInfo = (CloudShareInfo) getIntent().getSerializableExtra("cloudshareinfo");
		}

		if (!isCloudShare()) {
			if (mShareInfo.soundInfo != null && !"".equals(mShareInfo.soundInfo)) {
				mEditText.setHint(getResources().getString(
						R.string.sound_pic_share_hint));
			} else {
				mEditText.setHint(getResources().getString(
						R.string.share_content_hint));
			}

			// Preview decode bounded to 80x80 and rotated to match the file, then blurred with
			// radius 20 for the background.
			mBitmap = ShareModuleUtil.getRotateBitmap(
					ShareModuleUtil.getBitmap(mShareFilePath, 80, 80), mShareFilePath);

			mPreView.setImageBitmap(mBitmap);
			mTotalBg.setImageBitmap(GaussianBlurUtil.doBlur(mBitmap, 20, false));
		} else {
			// The count badge appears only when more than one photo is shared.
			if (mCloudShareInfo.getCount() > 1) {
				mPreviewCount.setVisibility(View.VISIBLE);
				mPreviewCount.setText(String.valueOf(mCloudShareInfo.getCount()));
			}
			String defaultHint = mCloudShareInfo.title;
			String appendTail = "";
			// For photo-wall shares with an album URL, the caption starts with the formatted album
			// text, which the user can edit. Setting it fires the text watcher, so the counter
			// includes it.
			if (mCloudShareInfo.isNeedPhotoWall() && mCloudShareInfo.cloudAlbumUrl != null
					&& mCloudShareInfo.cloudAlbumUrl.length() > 0) {
				appendTail = String.format(getString(R.string.share_has_album_url_content),
						mCloudShareInfo.cloudAlbumUrl);
			}

			if (defaultHint != null && defaultHint.length() != 0) {
				mEditText.setHint(defaultHint);
			} else {
				if (mCloudShareInfo.isAudioPhoto()) {
					mEditText.setHint(getResources().getString(
							R.string.sound_pic_share_hint));
				} else {
					mEditText.setHint(getResources().getString(
							R.string.share_content_hint));
				}
			}

			if (appendTail != null && appendTail.length() > 0) {
				mEditText.setText(appendTail);
			}

			// Loads the cloud preview off the main thread, trying the local path first and then
			// the image URL.
			new AsyncTask<Void, Bitmap, Bitmap>() {

				@Override
				protected void onPostExecute(Bitmap b) {
					mBitmap = b;
					mPreView.setImageBitmap(mBitmap);
					mTotalBg.setImageBitmap(GaussianBlurUtil.doBlur(mBitmap, 20, false));
				}

				@Override
				protected Bitmap doInBackground(Void... v) {

					Bitmap bitmap = null;
					String path = mCloudShareInfo.imagePath;
					if (path != null && path.length() > 0) {
						bitmap = ShareModuleUtil.getRotateBitmap(
								ShareModuleUtil.getBitmap(path, 80, 80), path);
					}

					if (bitmap == null) {
						String url = mCloudShareInfo.imageUrl;
						int count = 0;
						// Up to four download attempts (count 0 to 3). The first non-null byte
						// array is decoded and ends the loop, even if decoding gives null.
						do {
							byte[] array = NetConnection.getByteArray(url);
							if (array != null) {
								bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
								break;
							}
							count++;
						} while (count <= 3);
					}

					return bitmap;
				}
			}.execute();
		}
	}

	private CloudShareInfo mCloudShareInfo;

	/**
	 * Null while the intent holds a local "shareinfo", so this also selects the local branches.
	 */
	private boolean isCloudShare() {
		return mCloudShareInfo != null;
	}

	/**
	 * Toggled by the location button; addShareParam adds location only while it is true.
	 */
	private boolean mNeedAddLocation = false;
	/**
	 * Filled asynchronously by getLocation and used only when the share has coordinates but no
	 * stored address.
	 */
	private String mReversedAddress = null;

	/**
	 * A non-empty result overwrites the address; null or empty keeps the previous value.
	 */
	private void getLocation(double latitude, double longitude) {
		ShareAccess.getLocation(latitude, longitude, new ShareAccess.LocationCallback() {
			@Override
			public void successGetLocation(String result) {
				if (null != result && !result.isEmpty()) {
					mReversedAddress = result;
				}
			}
		});
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mTotalBg = (ImageView) findViewById(R.id.total_bg);

		View shareBtn = findViewById(R.id.btn_share);
		shareBtn.setOnClickListener(this);
		mShareBtnTv = (TextView) findViewById(R.id.btn_share_tv);
		View cancelBtn = findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		findViewById(R.id.lay_location).setOnClickListener(this);
		findViewById(R.id.lay_at).setOnClickListener(this);

		mLocationBtn = (ImageView) findViewById(R.id.btn_location);
		mLocationTv = (TextView) findViewById(R.id.txt_location);
		mAtBtn = (ImageView) findViewById(R.id.btn_at);
		mAtTv = (TextView) findViewById(R.id.txt_at);

		// The location control is hidden unless ShareModuleUtil.isZhForNow() returns true.
		if (!ShareModuleUtil.isZhForNow()) {
			findViewById(R.id.lay_location).setVisibility(View.GONE);
		}

		mEditText = (EditText) findViewById(R.id.edt_content);
		mShareItemsGridView = (GridView) findViewById(R.id.grid_share_site);
		mPreView = (ImageView) findViewById(R.id.iv_preview);
		mAtFriendsCountText = (TextView) findViewById(R.id.tv_at_friends_count);
		mContentWCountText = (TextView) findViewById(R.id.tv_contents_count);
		mPreviewCount = (TextView) findViewById(R.id.tv_preview_count);
		mMainContent = (RelativeLayout) findViewById(R.id.lay_content);

		// Shows the counter for any text already in the field.
		int count = mEditText.getText().length();
		mContentWCountText.setText(CONTENT_WCOUNT - count + "/" + CONTENT_WCOUNT);

		mEditText.addTextChangedListener(new TextWatcher() {
			// Latest text from onTextChanged, which afterTextChanged measures for overflow.
			CharSequence curCs;
			int selectStart;
			int selectEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				curCs = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				mContentWCountText.setText(CONTENT_WCOUNT - count + "/" + CONTENT_WCOUNT);
				selectStart = mEditText.getSelectionStart();
				selectEnd = mEditText.getSelectionEnd();

				// 超出字数时删除光标前多出的字符
				if (curCs.length() > CONTENT_WCOUNT) {
					int delta = curCs.length() - CONTENT_WCOUNT;
					s.delete(selectStart - delta, selectEnd);
					// The delete runs this watcher again, which sets selectEnd to the cursor after
					// the cut.
					int tempSelection = selectEnd;
					// setText moves the cursor, so it is put back at the saved position
					// afterwards.
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);

				}

				GLogger.e(TAG, String.format("[%d, %d]", mEditText
						.getSelectionStart(), mEditText
						.getSelectionEnd()));
			}
		});
	}

	/**
	 * Wires the grid's adapter and its tap and long-press listeners.
	 */
	private void initBindSite() {
		addAdapter();
		mShareItemsGridView.setOnItemClickListener(mItemClickListener);
		mShareItemsGridView
				.setOnItemLongClickListener(mItemLongClickListener);
	}

	/**
	 * Rebuilds the grid from the current dispatch data and hides it when the list is empty. Each
	 * bind change replaces the adapter instead of updating it, so new sites appear.
	 */
	private void addAdapter() {
		List<WebSiteInfoBean> dispatchBeanDatas = BindManager.getDispatchBean(
				getApplicationContext()).getArrayForListLimitSize8();
		mSiteAdapter = new SiteAdapter(dispatchBeanDatas);
		if (mSiteAdapter.getCount() == 0) {
			mShareItemsGridView.setVisibility(View.GONE);
		} else {
			mShareItemsGridView.setVisibility(View.VISIBLE);
		}
		refreshShareBtn();
		mShareItemsGridView.setAdapter(mSiteAdapter);
	}

	private void refreshShareBtn() {
	}

	/**
	 * A tap on a bound site toggles whether it receives the share; a tap on an unbound site starts
	 * the bind flow.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			WebSiteInfoBean wsib = (WebSiteInfoBean) parent.getItemAtPosition(position);
			if (wsib.isBindedWebSite()) {
				BindManager.changeActivate(wsib, mContext,
						!wsib.isActivate());
				mSiteAdapter.notifyDataSetChanged();
				refreshShareBtn();
				showAtCount();
			} else {
				if (bindPressed) {
					return;
				}

				// Stops the fetch service and its receiver before the bind web flow starts.
				unregisterFetchBroadCast(myBroadCastReceiver);
				stopService(new Intent("com.renbenix.camera360.share.bind.FetchCloudBindInfoService"));
				bindPressed = true;
				mHandler.sendEmptyMessageDelayed(UPDATE_CHECK_STATE, 1500);
				// Remembered so that onActivityResult and ssoBindService save the bind result
				// under this site.
				mNowBindSite = wsib.site_code;
				BindManager.getInstance(WebSiteShareMainActivity.this).setBindCallback(WebSiteShareMainActivity.this);
				BindManager.getInstance(WebSiteShareMainActivity.this).startWebActivity(WebSiteShareMainActivity.this,
						BindManager.getDispatchBean(getApplicationContext()).getAuth(), wsib.site_code,
						BindSharedPreferences.isSelectedBind(getApplicationContext()));
			}
		}
	};

	/**
	 * A long press on a bound site asks whether to unbind it. It returns true for every long
	 * press, so no tap follows.
	 */
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int i, long l) {
			SiteAdapter adapter = (SiteAdapter) adapterView.getAdapter();
			final WebSiteInfoBean wsib = (WebSiteInfoBean) adapter.getItem(i);
			if (wsib.isBindedWebSite()) {
				new ShareBSAlertDialog.Builder(WebSiteShareMainActivity.this)
						.setMessage(
								getString(R.string.share_isclearname) + "\r\n\n"
										+ wsib.site_name + ":"
										+ wsib.getNickName())
						.setNegativeButton(R.string.share_quit, null)
						.setPositiveButton(R.string.share_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The server logout runs only when a cloud user id exists,
										// on its own thread whose failures are only logged. Local
										// data is cleared straight away either way.
										final String cuid = ShareAccess.getCloudUserId(WebSiteShareMainActivity.this);
										if (!cuid.equals("")) {
											new Thread() {
												@Override
												public void run() {
													try {
														ServiceConnection
																.getServiceConnection(
																		getApplicationContext())
																.loginout(
																		wsib.site_code,
																		cuid,
																		wsib.getUid());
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
										addAdapter();
										// The @ count is recomputed only if the removed site had
										// friends selected.
										if (null != wsib
												&& "sina".equals(wsib.site_code)
												&& null != mSinaAtUids
												&& mSinaAtUids.length > 0) {
											showAtCount();
										}

										if (null != wsib
												&& "qq".equals(wsib.site_code)
												&& null != mTencentWeiboAtUids
												&& mTencentWeiboAtUids.length > 0) {
											showAtCount();
										}
									}
								}).create().show();
			}
			return true;
		}
	};

	/**
	 * True when at least one successful site is followable and the selected-bind preference is
	 * still false. A null or empty list gives false.
	 */
	private boolean isFirstShareSuccess(List<WebSiteInfoBean> successList) {
		boolean ret = false;
		if (successList == null || successList.size() == 0) {
			return ret;
		} else {
			for (WebSiteInfoBean wsib : successList) {
				String site_code = wsib.site_code;
				if (site_code != null) {
					boolean b = BindSharedPreferences.isAttantionable(site_code);
					if (b) {
						ret = true;
						break;
					}
				}
			}
			ret = ret && !BindSharedPreferences.isSelectedBind(mContext);
			return ret;
		}
	}

	/**
	 * Sends the follow request to the service with command 0 and the auth URL. The SITES extra is
	 * a JSON array holding site_code, site_uid and site_token for each followable site. A JSON
	 * error stops adding sites, but the part already built is still sent.
	 */
	private void setAttention(List<WebSiteInfoBean> successList) {
		String url = BindManager.getDispatchBean(mContext).getAuth();
		Intent intent = new Intent("com.renbenix.camera360.share.bind.AttentionProcessService");
		Bundle data = new Bundle();
		data.putInt("CMD", 0);
		data.putString("URL", url);
		JSONArray reqJA = new JSONArray();
		try {
			for (WebSiteInfoBean wsib : successList) {
				if (BindSharedPreferences.isAttantionable(wsib.site_code)) {
					JSONObject siteJson = new JSONObject();
					siteJson.put("site_code", wsib.site_code);
					siteJson.put("site_uid", wsib.getUid());
					siteJson.put("site_token", wsib.getToken());
					reqJA.put(siteJson);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		data.putString("SITES", reqJA.toString());
		intent.putExtra("data", data);
		mContext.startService(intent);
	}

	/**
	 * Sums the friends selected for each active site. Example: 2 ids for the first site while it
	 * is active plus 3 for the second while it is inactive shows 2 and the highlighted icon; a
	 * total of 0 resets the icon and hides the badge.
	 */
	private void showAtCount() {
		int atCount = 0;
		WebSiteInfoBean wsibSina = DispatchBean.getWebSite(
				"sina", mContext);
		if (mSinaAtUids != null && wsibSina != null && wsibSina.isActivate()) {
			atCount += mSinaAtUids.length;
		}

		WebSiteInfoBean wsibTencent = DispatchBean
				.getWebSite("qq", mContext);
		if (mTencentWeiboAtUids != null && wsibTencent != null && wsibTencent.isActivate()) {
			atCount += mTencentWeiboAtUids.length;
		}
		if (atCount != 0) {
			mAtBtn.setImageResource(R.drawable.ab_share_add_friends_on);
			mAtTv.setTextColor(getResources().getColor(R.color.txt_share_at_btn_pressed));
			mAtFriendsCountText.setText(String.valueOf(atCount));
			mAtFriendsCountText.setVisibility(View.VISIBLE);
		} else {
			mAtBtn.setImageResource(R.drawable.ab_share_btn_add_friends_bg);
			mAtTv.setTextColor(getResources().getColorStateList(R.color.ab_share_function_text_color));
			mAtFriendsCountText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_share == v.getId()) {
			doShare();
			ShareAccess.statShareLayBtnClick(R.id.btn_share);
		} else if (R.id.btn_cancel == v.getId()) {
			ShareAccess.statShareLayBtnClick(R.id.btn_cancel);
			finish();
		} else if (R.id.lay_location == v.getId()) {
			ShareAccess.statShareLayBtnClick(R.id.lay_location);
			// Each press flips the flag and swaps the icon and text color to match.
			mNeedAddLocation = !mNeedAddLocation;
			if (mNeedAddLocation) {
				mLocationBtn.setImageResource(R.drawable.ab_share_location_on);
				mLocationTv.setTextColor(getResources().getColor(R.color.txt_share_at_btn_pressed));
			} else {
				mLocationBtn.setImageResource(R.drawable.ab_share_function_location_bg);
				mLocationTv.setTextColor(getResources().getColorStateList(R.color.ab_share_function_text_color));
			}
		} else if (R.id.lay_at == v.getId()) {
			ShareAccess.statShareLayBtnClick(R.id.lay_at);
			addFriends();
		}
	}

	/**
	 * Grid adapter over its own copy of the site list. addAdapter builds a new one whenever the
	 * list changes.
	 */
	private class SiteAdapter extends BaseAdapter {
		private List<WebSiteInfoBean> mSiteList = null;

		public SiteAdapter(List<WebSiteInfoBean> siteList) {
			mSiteList = new ArrayList<WebSiteInfoBean>();
			mSiteList.addAll(siteList);
		}
		
		/**
		 * True when any site is both bound and active.
		 */
		public boolean canShare() {
			boolean ret = false;
			
			if (null != mSiteList) {
				for (WebSiteInfoBean wsib : mSiteList) {
					if (wsib.isBindedWebSite()) {
						if (wsib.isActivate()) {
							ret = true;
							break;
						}
					}
				}
			}
			return ret;
		}

		@Override
		public int getCount() {
			return mSiteList.size();
		}

		@Override
		public Object getItem(int index) {
			return mSiteList.get(index);
		}

		@Override
		public long getItemId(int index) {
            // The position also serves as the item id.
            return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Views are recycled, and every field below is set each time so nothing from a
			// previous site remains.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());

				convertView = inflater.inflate(
						R.layout.ab_share_main_site_grid_item, null);

			}

			WebSiteInfoBean wsib = mSiteList.get(position);
			convertView.setTag(wsib);

			LinearLayout hLayout = (LinearLayout) convertView.findViewById(R.id.hlist_linear_layout);

			TextView site_name = (TextView) convertView.findViewById(R.id.tv_site_name);

			// Bound sites show the nickname in white; unbound sites show the site name in grey.
			if (wsib.isBindedWebSite()) {
				site_name.setTextColor(Color.parseColor("#ffffff"));
				site_name.setText(wsib.getNickName());
			} else {
				site_name.setTextColor(Color.parseColor("#999999"));
				site_name.setText(wsib.site_name);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_site_icon);
			if (wsib.site_code == null || wsib.site_code.length() == 0) {
				imageView.setImageBitmap(null);
			} else {
				imageView.setImageBitmap(wsib.getOnBitmap());
			}

			ImageView checkedImg = (ImageView) convertView.findViewById(R.id.iv_site_active);

			// The check mark shows only for a site that is both bound and active.
			if (wsib.isBindedWebSite()) {
				if (wsib.isActivate()) {
					checkedImg.setImageResource(R.drawable.ab_share_selected);
					checkedImg.setVisibility(View.VISIBLE);
				} else {
					checkedImg.setVisibility(View.GONE);
				}
			} else {
				checkedImg.setVisibility(View.GONE);
			}

			Resources resources = WebSiteShareMainActivity.this.getResources();
			int screenWidth = resources.getDisplayMetrics().widthPixels;
			int lvITemHeight = resources
					.getDimensionPixelSize(R.dimen.share_lv_item_height);

			int lvItemWidth;

			// 超过4个网站时每屏显示4.5个，提示可以横向滑动
			if (getCount() > 4) {
				lvItemWidth = (int) (screenWidth / 4.5f);
			} else {
				lvItemWidth = (int) (screenWidth / 4f);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lvItemWidth,
					lvITemHeight);
			hLayout.setLayoutParams(params);
			return convertView;
		}
	}

	/**
	 * Handles, in order: an @ picker result, a finished bind, an SSO result passed to SinaBinder
	 * while that binder's site is being bound, and a web bind returning a bind_result string saved
	 * for mNowBindSite.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result = null;
		if (data != null) {
			if (data.getBooleanExtra("is_at", false)) {
				mAtValue = data.getStringExtra("at_value");
				// An empty mention keeps the selections that addFriends cleared.
				if (null != mAtValue && mAtValue.length() > 0) {
					mTencentWeiboAtUids = data
							.getStringArrayExtra("at_qq_uids");
					mSinaAtUids = data.getStringArrayExtra("at_sina_uids");
					showAtCount();
				}
			} else if (data.getBooleanExtra("is_bind", false)) {
				addAdapter();
				showAtCount();
			} else if (SinaBinder.isSinaSite(mNowBindSite) && SinaBinder.mBindBySso) {
				SinaBinder.onActivityResult(requestCode, resultCode, data);
			} else {
				result = data.getStringExtra("bind_result");
				if (result != null) {
					String message = BindManager.saveWebSiteInfo(result,
							BindManager.getWebSiteInfoBean(mNowBindSite),
							getApplicationContext(), true);
					// The grid is rebuilt only when saving returns a non-empty message.
					if (message != null && !message.isEmpty()) {
						ShareAccess.showToast(this, message);
						addAdapter();
					}
				}
			}
		} else {
			mStartBind = false;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called after SSO login. Sends the value to the server off the main thread with a cancelable
	 * progress dialog, passing "1" or "0" for the selected-bind preference, then saves the
	 * returned site info for mNowBindSite.
	 */
	@Override
	public void ssoBindService(final String value, final String site) {
		if (isFinishing()) {
			return;
		}
		ShareBSProgressDialog pd = ShareBSDialogUtils.showProgressDialog(
				WebSiteShareMainActivity.this,
				R.string.newshare_bind_getwebsites, true, 0);
		new AsyncTask<ShareBSProgressDialog, Void, Object[]>() {
			@Override
			protected void onPostExecute(Object[] result) {
				ShareBSProgressDialog pd = (ShareBSProgressDialog) result[0];
				String message = (String) result[1];
				// If the dialog was cancelled, the result is dropped without a toast. A null
				// message, from failure or a cancel during the request, shows the no-connection
				// toast.
				if (pd.isShowing()) {
					if (message != null && !message.isEmpty()) {
						ShareAccess.showToast(WebSiteShareMainActivity.this, message);
						addAdapter();
					} else {
						ShareAccess.showToast(WebSiteShareMainActivity.this,
								getString(R.string.share_noconnect));
					}
					pd.cancel();
				}
			}

			@Override
			protected Object[] doInBackground(
					ShareBSProgressDialog... progressDialogs) {
				Object[] array = new Object[2];
				array[0] = progressDialogs[0];
				try {
					String result = ServiceConnection.getServiceConnection(mContext)
							.ssoBind(BindManager.getDispatchBean(mContext).getAuth(),
									value, mContext, site,
							BindSharedPreferences.isSelectedBind(mContext) ? "1"
									: "0");
					// Saving is skipped if the dialog was cancelled while the request ran.
					if (progressDialogs[0].isShowing()) {
						String message = BindManager.saveWebSiteInfo(result,
								BindManager.getWebSiteInfoBean(mNowBindSite),
								mContext, true);
						array[1] = message;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return array;
			}
		}.execute(pd);
	}

	/**
	 * Fills effect, location, sound, camera model and cloud info, with the effect defaulting to
	 * "notfound". With location on and coordinates known, the address comes from the "addr" field
	 * of the stored JSON, or else from the reverse lookup. Without coordinates,
	 * ShareAccess.getLocation(sib) fills it.
	 */
	private void addShareParam(WebShareBean sib, boolean addLocation, String reversedAddress) {
		if (mShareInfo != null && mShareInfo.effectAlias != null) {
			sib.setEffect(mShareInfo.effectAlias);
		} else {
			sib.setEffect("notfound");
		}

		if (!isCloudShare()) {
			if (addLocation) {
				if (mShareInfo != null && mShareInfo.hasLocationInfo()) {
					sib.setLocation_id("");
					String jsonExpand = mShareInfo.address;
					GLogger.i("Test", "addShareParam:"+jsonExpand);
					if (jsonExpand != null && !"".equals(jsonExpand)) {
						try {
							JSONObject jsonObject = new JSONObject(jsonExpand);
							String addr = jsonObject.getString("addr");
							sib.setLocation(addr);
						} catch (JSONException e) {
							// Malformed JSON or a missing "addr" gives an empty location, but the
							// coordinates are still sent.
							e.printStackTrace();
							sib.setLocation("");
						}
					} else {
						GLogger.i("Test", "Set location:"+reversedAddress);
						sib.setLocation(reversedAddress);
					}

					sib.setLatitude(String.valueOf(mShareInfo.latitude));
					sib.setLongitude(String.valueOf(mShareInfo.longitude));
				} else {
					ShareAccess.getLocation(sib);
				}
			}
			sib.setSoundInfo(mShareInfo.soundInfo);
			String model = mShareInfo.cameraMode;
			sib.setCamera_model(model);
		} else {
			if (addLocation) {
				if (mCloudShareInfo != null && mCloudShareInfo.hasLocationInfo()) {
					sib.setLocation_id("");
					String jsonExpand = mCloudShareInfo.address;
					GLogger.i("Test", "addShareParam:"
							+ jsonExpand);
					if (jsonExpand != null && !"".equals(jsonExpand)) {
						try {
							JSONObject jsonObject = new JSONObject(jsonExpand);
							String addr = jsonObject.getString("addr");
							sib.setLocation(addr);
						} catch (JSONException e) {
							e.printStackTrace();
							sib.setLocation("");
						}
					} else {
						GLogger.i("Test", "Set location:"+reversedAddress);
						sib.setLocation(reversedAddress);
					}

					sib.setLatitude(String.valueOf(mCloudShareInfo.latitude));
					sib.setLongitude(String.valueOf(mCloudShareInfo.longitude));
				} else {
					ShareAccess.getLocation(sib);
				}
			}

			// Cloud shares always report the camera model "cloud".
			sib.setCamera_model("cloud");
			sib.setCloudShareInfo(mCloudShareInfo);
		}
		GLogger.d(TAG,
				"sib location, latitude:" + sib.getLatitude() + ",longtitude:" + sib.getLongitude() + ",address:"
						+ sib.getAddress());
	}

	/**
	 * Rebuilds the grid only for the fetch action carrying the id of the latest request, so
	 * broadcasts from other requests are ignored.
	 */
	private MyBroadCastReceiver myBroadCastReceiver = new MyBroadCastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			long num = intent.getLongExtra("rannum", 0);
			if ("FetchCloudBindInfoService.MyBroadCastReceiver"
					.equalsIgnoreCase(action) && num == this.curRan) {
				addAdapter();
			}
		}

	};
}
