/*
 * Manages binding of share sites: a per-Activity instance sends a login either to Sina or QQ
 * single sign-on or to a web login page, while static methods fetch, decode and cache the site
 * list (the dispatch bean) and keep its bind state in step with shared preferences. The cached
 * bean lives in the static dispatchBean field. getDispatchBean fills it lazily from preferences or
 * from a locale-specific asset, and it is replaced when requestDispatch receives a server
 * response. Network fetches run on WebSitesThread, which reports through IBindProcess callbacks,
 * and isNeedDispatch decides whether that thread starts at all.
 */
package com.renbenix.share.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.at.AtManager;
import com.renbenix.share.bind.web.WebViewActivity;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.util.Base64;
import com.renbenix.share.util.DES;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import com.renbenix.share.website.ShareResultBean;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import us.renbenix.baby360.R;

public class BindManager {

	/**
	 * Receives the single sign-on code; while it is null, a successful SSO login is silently
	 * dropped.
	 */
	private BindCallback mBindCallback;

	public void setBindCallback(BindCallback bindCallback) {
		mBindCallback = bindCallback;
	}

	/**
	 * Weak keys let an Activity's entry disappear once the Activity is garbage collected, so the
	 * map does not keep activities alive.
	 */
	private static WeakHashMap<Context, BindManager> instanceMap = new WeakHashMap<Context, BindManager>();

	/**
	 * 每个Activity对应一个BindManager实例
	 * 
	 * @param activity
	 */
	public static BindManager getInstance(Activity activity) {
		// Locks the map so that two threads asking for the same activity at once cannot create two
		// instances.
		synchronized (instanceMap) {
			BindManager instance = instanceMap.get(activity);
			if (instance == null) {
				instance = new BindManager();
				instanceMap.put(activity, instance);
			}
			return instance;
		}
	}

	/**
	 * Shared cache of site configuration used by the static methods; null means not loaded yet or
	 * cleared, and getDispatchBean refills it.
	 */
	public static DispatchBean dispatchBean;

	/**
	 * Opens the bind screen with request code 1; the flag is stored under the extra key
	 * is_share_into.
	 */
	public static void startBind(Activity activity, boolean isShareInfo) {
		Intent intent = new Intent(activity, BindActivity.class);
		intent.putExtra("is_share_into", isShareInfo);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * Sina or QQ SSO is used only when the site entry carries SSO settings and the client-app
	 * check passes; otherwise the web login page opens. On SSO success the code goes to
	 * mBindCallback. On SSO failure it falls back to the web page using the dispatch auth host
	 * rather than the passed host. Cancelling does nothing.
	 */
	public void startWebActivity(final Activity activity, final String host,
			final String webSite, final boolean isAttention) {
		Context context = activity.getApplicationContext();
		final DispatchBean db = getDispatchBean(context);
		WebSiteInfoBean wsib = db.getWebSite(webSite);
		final String authHost = db.getAuth();
		if (SinaBinder.isSinaSite(webSite)) {
			if (wsib != null && wsib.getSso() != null
					&& SinaBinder.validateSina(context)) {
				// sina using sso
				SinaBinder.setAppKey(wsib.getSso().getAppKey());
				SinaBinder.setAppSecret(wsib.getSso().getAppSecret());
				SinaBinder.setRedirectUrl(wsib.getSso().getRedirectUrl());
				SinaBinder binder = new SinaBinder();
				// This static flag records which path Sina used: true here, false on the web
				// fallback below.
				SinaBinder.mBindBySso = true;
				binder.ssoLogin(activity, new SinaBinder.ISinaSSOLoginCallback() {

					@Override
					public void onSuccessed(String code) {
						if (mBindCallback != null) {
							mBindCallback.ssoBindService(code, webSite);
						}
					}

					@Override
					public void onFailed(String msg) {
						redirectToWebAuth(activity, authHost, webSite,
								isAttention);
					}

					@Override
					public void onCancelled() {
						return;
					}
				});
			} else {
				// sina back to web auth
				SinaBinder.mBindBySso = false;
				redirectToWebAuth(activity, host, webSite, isAttention);// 未检测到sso环境
			}
		} else if (!Build.MODEL.equals("HTC 802w") && QQBinder.isQQSite(webSite)) {
			// QQ登陆
			if (wsib != null && wsib.getSso() != null && QQBinder.validateQzone(activity)) {
				// Reached only when the device model is not HTC 802w; that model always falls
				// through to the plain web login.
				QQBinder.setAppKey(wsib.getSso().getAppKey());
				QQBinder.setAppSecret(wsib.getSso().getAppSecret());
				QQBinder.mSSOLogin = true;
				QQBinder binder = new QQBinder();
				binder.ssoLogin(activity, new QQBinder.IQQSSOLoginCallback() {

					@Override
					public void onSuccessed(String code) {
						if (mBindCallback != null) {
							mBindCallback.ssoBindService(code, webSite);
						}
					}

					@Override
					public void onFailed(String msg) {
						redirectToWebAuth(activity, authHost, webSite,
								isAttention);
					}

					@Override
					public void onCancelled() {
						return;
					}

				});
			} else {
				QQBinder.mSSOLogin = false;
				redirectToWebAuth(activity, host, webSite, isAttention);// 未检测到qzone环境
			}

		} else {
			redirectToWebAuth(activity, host, webSite, isAttention);
		}
	}

	/**
	 * Builds the login URL from host plus version, site, an empty callback URL, a focus flag,
	 * cloud user id and locale. Values are appended without URL encoding. For example, isAttention
	 * true gives focus_us=1 and false gives focus_us=0. The URL opens in WebViewActivity with
	 * request code 1.
	 */
	private void redirectToWebAuth(Activity activity, String host,
			String webSite, boolean isAttention) {
		int focus = 0;
		if (isAttention) {
			focus = 1;
		}
		StringBuilder sb = new StringBuilder(host);
		sb.append("/login.json?v=").append(ShareModuleUtil.getMyVersion(activity)) // append版本信息
				.append("&site=").append(webSite) // 站点
				.append("&callbackurl=").append("") // 回调URL
				.append("&focus_us=").append(String.valueOf(focus)) // 是否关注
				.append("&cuid=").append(ShareAccess.getCloudUserId(activity))
				.append("&lang=").append(ShareModuleUtil.getLocationInfo());
		// addSig receives the builder only after every query parameter is in it.
		ServiceConnection.addSig(sb);
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("WEB_PATH", sb.toString());
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * Runs synchronously; WebSitesThread calls it off the caller's thread. It fetches the site
	 * list, decodes it with encryptResult and stores it in a fresh DispatchBean via saveDispatch,
	 * which also replaces the static cache. Every caught failure ends in fail() instead of
	 * finishBind and stopProgress.
	 */
	public static void requestDispatch(Context context,
			final IBindProcess bindProcess) {
		try {
			String result = ServiceConnection.getServiceConnection(context)
					.getWebSites();
			GLogger.e("requestDispatch", "response src received");
			result = encryptResult(result);
			// encryptResult returns null on any decode failure; turning that into IOException
			// routes it to the shared failure handling.
			if (result == null) {
				throw new IOException("invalid response");
			}
			GLogger.e("requestDispatch", "response decrypted");
			DispatchBean dispathBean = new DispatchBean();
			saveDispatch(context, dispathBean, result);
			if (bindProcess != null) {
				bindProcess.finishBind();
				bindProcess.stopProgress();
			}

		} catch (ConnectTimeoutException e) {
			if (bindProcess != null) {
				bindProcess.fail();
			}
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			if (bindProcess != null) {
				bindProcess.fail();
			}
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			if (bindProcess != null) {
				bindProcess.fail();
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (bindProcess != null) {
				bindProcess.fail();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (bindProcess != null) {
				bindProcess.fail();
			}
		}

	}

	/**
	 * Does nothing unless a dispatch bean is already cached. Fetches the cloud bind objects and
	 * decodes them like requestDispatch. It then saves them into the current bean through the
	 * four-argument saveDispatch with false, keeping the same bean object instead of swapping it
	 * as saveDispatch here does.
	 */
	public static void syncBindInfosOfCloud(Context context,
			final IBindProcess bindProcess) {
		if (dispatchBean == null) {
			GLogger.e("sync", "Local dispatchBean is null");
			return;
		}
		try {
			String result = ServiceConnection.getServiceConnection(context)
					.getBindObject();
			result = encryptResult(result);
			if (result == null) {
				throw new IOException("invalid response");
			}
			GLogger.e("sync", "sync results received");
			dispatchBean = getDispatchBean(context);
			BindSharedPreferences.saveDispatch(context, dispatchBean, result,
					false);
			if (bindProcess != null) {
				bindProcess.finishBind();
				bindProcess.stopProgress();
			}
		} catch (ConnectTimeoutException e) {
			if (bindProcess != null) {
				bindProcess.fail();
			}
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			if (bindProcess != null) {
				bindProcess.fail();
			}
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			if (bindProcess != null) {
				bindProcess.fail();
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (bindProcess != null) {
				bindProcess.fail();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (bindProcess != null) {
				bindProcess.fail();
			}
		}
	}

	/**
	 * Passes the application context so the thread does not hold on to the caller's Activity.
	 */
	public static void getWebSites(IBindProcess bind, Context context) {
		new WebSitesThread(bind, context.getApplicationContext())
				.getWebSites(true);
	}

	/**
	 * Same as getWebSites but with no-op callbacks and canClearOldDispatch false. A missing or
	 * update-flagged bean is therefore not cleared, and only the one-week age and locale checks
	 * can trigger a fetch.
	 */
	public static void getWebSitesSilence(Context context) {
		new WebSitesThread(new IBindProcess() {

			@Override
			public void stopProgress() {
			}

			@Override
			public void finishBind() {
			}

			@Override
			public void beforeThread() {
			}

			@Override
			public void fail() {
			}
		}, context.getApplicationContext()).getWebSites(false);
	}

	private static class WebSitesThread extends Thread {

		private IBindProcess mBindProcess;

		private Context mContext;

		public WebSitesThread(IBindProcess bindProcess, Context context) {
			mBindProcess = bindProcess;
			mContext = context;

		}

		/**
		 * Decides on the caller's thread. When no fetch is needed, finishBind runs at once and no
		 * thread starts; otherwise beforeThread runs before start(). Each WebSitesThread can start
		 * only once, since Thread.start throws on a second call.
		 */
		public void getWebSites(boolean canClearOldDispatch) {
			boolean b = BindManager.isNeedDispatch(mContext,
					canClearOldDispatch);
			if (!b) {
				mBindProcess.finishBind();
			} else {
				mBindProcess.beforeThread();
				start();
			}

		}

		@Override
		public void run() {
			BindManager.requestDispatch(mContext, mBindProcess);

		}
	}

	/**
	 * Base64-decodes the text, passes the bytes through DES.des, then gunzips them in 1024-byte
	 * chunks into a buffer. Any exception yields null. The final string is built with the platform
	 * default charset.
	 */
	public static String encryptResult(String encodeResult) {
		// Begin handling response result
		byte[] array = Base64.decode(encodeResult);

		GZIPInputStream gis = null;
		int count;
		byte data[] = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			gis = new GZIPInputStream(new ByteArrayInputStream(
					DES.des(array)));
			while ((count = gis.read(data, 0, 1024)) != -1) {
				baos.write(data, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (gis != null) {
				try {
					gis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new String(baos.toByteArray());

	}

	/**
	 * Stores the raw JSON into the bean through BindSharedPreferences, then makes that bean the
	 * shared cache. If the store throws JSONException, the cache is left unchanged.
	 */
	public static void saveDispatch(Context context, DispatchBean bean,
			String result) throws JSONException {
		BindSharedPreferences.saveDispatch(context, bean, result);
		dispatchBean = bean;
	}

	/**
	 * Never returns null: it returns the preference layer's error text, or the bind-success string
	 * when that layer returned null. Success or failure is reported to statistics by site code,
	 * and the cached bind list is rebuilt in both cases.
	 */
	public static String saveWebSiteInfo(String data, WebSiteInfoBean wsib,
			Context context, boolean isShareInto) {
		String message = BindSharedPreferences.saveWebSiteInfo(data, wsib,
				context);
		if (message == null) {
			ShareAccess.statShareSiteBindSuccess(wsib.site_code);
		} else {
			ShareAccess.statShareSiteBindFail(wsib.site_code);
		}
		dispatchBean.refreshBindArray();
		if (message == null) {
			message = context.getString(R.string.share_bindsuc);
		}
		return message;
	}

	/**
	 * 获取DispatchBean。
	 * 首先尝试从缓存中获取ServerBean，如果无法获取则从Assets中按语言读取，
	 * 存入SharedPreference并清除记录的时间戳。
	 * 
	 * 该方法为同步方法，多个线程同时访问时只有第一个线程会读取缓存或assets，
	 * 之后的线程直接获取到dispatchBean，避免assets被重复读取。
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized DispatchBean getDispatchBean(Context context) {
		if (dispatchBean == null) {
			dispatchBean = BindSharedPreferences.getServerDispatchBean(context);
			if (dispatchBean == null) {
				BufferedReader br = null;
				try {
					String locale = ShareModuleUtil.getLocationInfo();
					StringBuffer fileName = new StringBuffer();
					fileName.append("dispatch.json-");
					// Example: zh-TW and zh-HK both read dispatch.json-zh-HK; any locale other
					// than the three Chinese ones reads dispatch.json-en-US.
					if (locale.equals("zh-CN")) {
						fileName.append("zh-CN");
					} else if (locale.equals("zh-HK")
							|| locale.equals("zh-TW")) {
						fileName.append("zh-HK");
					} else {
						fileName.append("en-US");
					}
					br = new BufferedReader(new InputStreamReader(context
							.getAssets().open(fileName.toString())));
					String tempStr = null;
					StringBuilder sb = new StringBuilder();
					while ((tempStr = br.readLine()) != null) {
						sb.append(tempStr);
					}
					// The bean is created before parsing, so if saveDispatch throws JSONException
					// the empty bean still becomes the cache. If opening the asset fails, the
					// cache stays null.
					dispatchBean = new DispatchBean();
					try {
						BindSharedPreferences.saveDispatch(context,
								dispatchBean, sb.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs only when the asset was read and the bean created.
					BindSharedPreferences.clearLocationTime(context);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return dispatchBean;
	}

	/**
	 * 刷新bindDispathBean中相对应的token
	 * 
	 * @param context
	 * @param shareResultBean
	 */
	public static void refreshLocalWebSiteToken(Context context,
			ShareResultBean shareResultBean) {
		if (shareResultBean == null) {
			return;
		}
		DispatchBean bean = getDispatchBean(context);
		if (bean == null) {
			return;
		}
		String site_code = shareResultBean.getWsib().site_code;
		String token = shareResultBean.getRefreshToken();
		long expired_time = shareResultBean.getExpiredTime();
		// Every cached bind entry whose site code matches gets the new token, expiry and current
		// time, then the same result is persisted to preferences.
		for (WebSiteInfoBean wsib : bean.getBindArray()) {
			if (site_code.equals(wsib.site_code)) {
				wsib.setToken(token);
				wsib.setExpire_in(expired_time);
				wsib.setTimespan(System.currentTimeMillis());
			}
		}
		// 并存入sharedPreference
		BindSharedPreferences.refreshWebSiteTokenInfo(context, shareResultBean);

	}

	public static void clearDispatchBean() {
		dispatchBean = null;
	}

	public interface BindCallback {
		public void ssoBindService(String code, String site_code);
	}

	/**
	 * Linear search of the full site array, not just bound sites; returns the first match or null.
	 * Reads the static cache directly, so getDispatchBean must have filled it first.
	 */
	public static WebSiteInfoBean getWebSiteInfoBean(String website) {
		WebSiteInfoBean result = null;
		WebSiteInfoBean[] array = dispatchBean.getArray();
		for (WebSiteInfoBean wsib : array) {
			if (website.equals(wsib.site_code)) {
				result = wsib;
				break;
			}
		}
		return result;
	}

	/**
	 * @param context
	 * @param canClearOldDispatch 是否清理老的dispatch绑定信息
	 * @return
	 */
	public static boolean isNeedDispatch(Context context,
			boolean canClearOldDispatch) {
		// This local variable shadows the static field of the same name.
		DispatchBean dispatchBean = getDispatchBean(context);
		boolean needDispatch = false;
		// 本地没有dispatch或者需要更新dispatch
		if (canClearOldDispatch
				&& (dispatchBean == null || BindSharedPreferences
						.needUpdateDispatchBean(context))) {
			clearDispatchBean();
			// With canClearOldDispatch true, a missing bean or a preferences-flagged update clears
			// the cache and forces a fetch.
			needDispatch = true;
		}
		// 相距时间到一周后
		else if (System.currentTimeMillis() - dispatchBean.getLocationTime() > 604800000L) {
			// 604800000 ms is 7 × 24 × 3600 × 1000, one week since the bean's stored location
			// time.
			needDispatch = true;
		} else if (!ShareModuleUtil.getLocationInfo().equals(
				dispatchBean.getLastLocale())) { // 当发生切换语言
			// Also refetches when the current locale differs from the one recorded with the bean,
			// for example after switching from zh-CN to en-US.
			needDispatch = true;
		}
		return needDispatch;
	}

	/**
	 * Returns null, not an empty list, when there is no bean or bind array; otherwise it returns
	 * the bound sites that allow at-mentions.
	 */
	public static List<WebSiteInfoBean> getAtList(Context context) {
		List<WebSiteInfoBean> atlist = null;
		DispatchBean dis = getDispatchBean(context);
		if (dis != null && dis.getBindArray() != null) {
			atlist = new ArrayList<WebSiteInfoBean>();
			for (WebSiteInfoBean wsib : dis.getBindArray()) {
				if (wsib.isAtable()) {
					atlist.add(wsib);
				}
			}
		}

		return atlist;
	}

	/**
	 * Only after a successful preference removal does it rebuild the cached bind list and delete
	 * the site's at-mention file.
	 */
	public static boolean clearWebSite(WebSiteInfoBean wsib, Context context) {
		boolean result = BindSharedPreferences.clearWebSite(context, wsib);
		if (result) {
			dispatchBean.refreshBindArray();
			AtManager.clearFile(context, wsib.site_code);
		}
		return result;
	}

	/**
	 * Writes the flag to preferences first, then mirrors it on the cached entry, loading the cache
	 * if needed. The return value reflects only the preference write.
	 */
	public static boolean changeActivate(WebSiteInfoBean wsib,
			Context context, boolean isActivate) {
		boolean result = BindSharedPreferences.changeActivate(wsib, isActivate,
				context);
		if (dispatchBean == null) {
			dispatchBean = getDispatchBean(context);
		}
		dispatchBean.getWebSite(wsib.site_code).setActivate(isActivate);
		return result;

	}
}
