/*
 * Stores a sharing dispatch configuration and the login state of each site in the private
 * "bind_info" SharedPreferences file, and rebuilds DispatchBean and WebSiteInfoBean objects from
 * it. A server JSON response enters through saveDispatch, which fills the bean, writes global keys
 * and per-site keys formed as site_code plus a field suffix, loads on/off icons and passes "bind"
 * entries to saveWebSiteInfo. getBufferWeb and resetWebSiteInfoBean read the same keys back,
 * driven by the comma-joined ACTIVE_SITES list, so that list must be written before they run.
 * clearWebSite, changeActivate and refreshWebSiteTokenInfo edit one site's keys, and a few flags
 * record Sina web binding, selection and pending dispatch updates.
 */
package com.renbenix.share.bind;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import us.renbenix.baby360.share.net.NetConnection;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import com.renbenix.share.website.ShareResultBean;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindSharedPreferences {

	/**
	 * Public key of the flag read by needUpdateDispatchBean and written by
	 * setNeedUpdateDispatchBean.
	 */
	public static final String KEY_NEED_UPDATE_DISPATCH = "pref_key_need_update_dispatch";

	private static final String BIND_INFO = "bind_info";

	/**
	 * Index 0 is the "on" icon and index 1 the "off" icon; getBindIcon relies on this order to
	 * pick setOnBitmap or setOffBitmap.
	 */
	private static final String[] ICONS = { "_on.png", "_off.png" };
	private static final String ACTIVATE = "Activate";

	/**
	 * Suffixes for per-site keys: site "qq" with TOKEN gives key "qqtoken". AUTH, SHARE, TIMESPAN,
	 * LOCATIONTIME and ACTIVE_SITES are also used alone as global keys, so TIMESPAN names both a
	 * global and a per-site value.
	 */
	private static final String AUTH = "auth", SHARE = "share",
			ACTIVE_SITES = "active_sites", TOKEN = "token", APP_KEY = "app_key",
			APP_SECRET = "app_secret", REDIRECT_URL = "redirect_url",
			UID = "uid", EXPIRE_IN = "expire_in", NICKNAME = "nickname",
			AVATAR = "avatar", TIMESPAN = "timespan", MESSAGE = "message",
			STATUS = "status", ATABLE = "atable", LOCATIONTIME = "locationtime";
	private static final String SSO = "ssoable", BINDING = "binding";
	private static final String LOGINURL = "loginUrl", TEXT = "text",
			SITE_URL = "site_url", SITE_NAME = "site_name";
	/**
	 * Global key for the location string taken from ShareModuleUtil.getLocationInfo when a
	 * dispatch is saved.
	 */
	private static final String LAST_LOCALE = "last_locale";
	/**
	 * Key of the comma-joined set of site codes passed to clearWebSite.
	 */
	private static final String CLEAR_WEBSITE = "clear_website";
	private static final String IS_TRUE = "isTrue";
	private static final String THRID_FACE = "thirdFace";

	/**
	 * Every read and write in this class goes through this one private file, so all methods share
	 * the same key space.
	 */
	private static SharedPreferences getShared(Context context) {
		return context.getSharedPreferences(BIND_INFO, Context.MODE_PRIVATE);
	}

	/**
	 * Throws JSONException as soon as auth, share, timespan, active_sites, or a site's site_code,
	 * site_name, atable or site_url is missing; nothing is persisted then, because the editor is
	 * only applied further down. Unlike the three-argument overload, it keeps the activate choice
	 * of sites already bound and either reloads or prunes depending on isRefreshBind.
	 */
	public static void saveDispatch(final Context context,
			final DispatchBean dispatchBean, String result,
			boolean isRefreshBind) throws JSONException {
		if (result == null || result.length() == 0 || dispatchBean == null)
			throw new JSONException(
					"Server's response is null or dispathBean is null.");
		SharedPreferences.Editor edit = getShared(context).edit();

		JSONObject obj = new JSONObject(result);

		String temp = obj.getString(AUTH);
		dispatchBean.setAuth(temp);
		temp = obj.getString(SHARE);
		dispatchBean.setShare(temp);
		dispatchBean.setTimespan(obj.getLong(TIMESPAN));
		// The location time is the device clock at save time, not a server value.
		dispatchBean.setLocationTime(System.currentTimeMillis());
		dispatchBean.setLastLocale(ShareModuleUtil.getLocationInfo());

		edit.putString(AUTH, dispatchBean.getAuth());
		edit.putString(SHARE, dispatchBean.getShare());
		edit.putLong(TIMESPAN, dispatchBean.getTimespan());
		edit.putLong(LOCATIONTIME, dispatchBean.getLocationTime());
		edit.putString(LAST_LOCALE, dispatchBean.getLastLocale());

		JSONArray array = obj.getJSONArray(ACTIVE_SITES);
		// bindArray keeps the order of active_sites, and that order is also used for the stored
		// list.
		WebSiteInfoBean[] bindArray = new WebSiteInfoBean[array.length()];
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			JSONObject siteObj = array.getJSONObject(i);
			bindArray[i] =
					new WebSiteInfoBean(siteObj.getString("site_code"),
							siteObj.getString(SITE_NAME));

			// The ssoable object is optional: if it is missing or lacks a field, the error is
			// logged and the site is kept without SSO.
			try {
				JSONObject ssoObj = siteObj.getJSONObject(SSO);
				if (ssoObj != null) {
					WebSiteInfoBean.SsoBean ssoBeans = new WebSiteInfoBean.SsoBean();
					ssoBeans.setAppKey(ssoObj.getString(APP_KEY));
					ssoBeans.setAppSecret(ssoObj.getString(APP_SECRET));
					ssoBeans.setRedirectUrl(ssoObj.getString(REDIRECT_URL));
					bindArray[i].setSso(ssoBeans);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			bindArray[i].setAtable(siteObj.getBoolean(ATABLE));

			// isNetwork is true here, so an icon missing locally is downloaded during this call.
			getBindIcon(siteObj.getString(SITE_URL), bindArray[i], context,
					true);
			// Builds the list with no trailing comma, e.g. codes qq and sina give "qq,sina".
			sb.append(bindArray[i].site_code);
			if (i != array.length() - 1)
				sb.append(",");

			edit.putString(bindArray[i].site_code + SITE_URL,
					siteObj.getString(SITE_URL));
			edit.putString(bindArray[i].site_code + SITE_NAME,
					bindArray[i].site_name);
			edit.putBoolean(bindArray[i].site_code + ATABLE,
					bindArray[i].isAtable());
			if (bindArray[i].getSso() != null) {
				edit.putString(bindArray[i].site_code + APP_KEY,
						bindArray[i].getSso().getAppKey());
				edit.putString(bindArray[i].site_code + APP_SECRET,
						bindArray[i].getSso().getAppSecret());
				edit.putString(bindArray[i].site_code + REDIRECT_URL,
						bindArray[i].getSso().getRedirectUrl());
			}
			// New sites default to activated. getWebSite still sees the bean's previous array,
			// because setArray runs only after the loop, so a site that was already bound keeps
			// its earlier choice.
			boolean isActivate = true;
			WebSiteInfoBean infoBean =
					dispatchBean.getWebSite(bindArray[i].site_code);
			if (infoBean != null && infoBean.isBindedWebSite()) {
				isActivate = infoBean.isActivate();
			}
			bindArray[i].setActivate(isActivate);

		}
		dispatchBean.setArray(bindArray);
		// The "bind" array is optional. Each entry whose site_code matches a parsed site is saved
		// with isSuccess false, so its status is not checked. A failure is logged and the dispatch
		// is still stored.
		try {
			JSONArray bindInfoArray = obj.getJSONArray("bind");
			for (int i = 0; i < bindInfoArray.length(); i++) {
				JSONObject bindObj = bindInfoArray.getJSONObject(i);
				String tempCode = bindObj.getString("site_code");
				for (WebSiteInfoBean infoBean : dispatchBean.getArray()) {
					if (tempCode.equals(infoBean.site_code)) {// bind
						saveWebSiteInfo(bindObj.toString(), infoBean, context,
								false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs only after the bind entries have been applied to the beans in the array.
		dispatchBean.refreshBindArray();
		edit.putString(ACTIVE_SITES, sb.toString());
		// apply writes to disk in the background, but the in-memory preferences already hold the
		// new values, so the reads below see them.
		edit.apply();
		// A refresh replaces the parsed beans with ones reloaded from preferences, which also
		// restores each stored ACTIVATE flag. Otherwise the login keys of sites that are no longer
		// bound are removed.
		if (isRefreshBind) {
			dispatchBean.setArray(getBufferWeb(context));
		} else {
			removeBufferedBindObj(context, dispatchBean);
		}
	}

	/**
	 * Goes through the stored ACTIVE_SITES codes, which the caller has just rewritten, and for
	 * each code missing from dispatchBean.getBindArray() removes its uid, expiry, nickname, avatar
	 * and token. Keys such as ACTIVATE, MESSAGE and SITE_URL stay. Does nothing if no list is
	 * stored.
	 */
	private static void removeBufferedBindObj(final Context context,
			final DispatchBean dispatchBean) {
		SharedPreferences sp = getShared(context);
		String activeSite = sp.getString(ACTIVE_SITES, null);
		if (null != activeSite) {
			String[] sites = activeSite.split(",");
			List<String> listBind = new ArrayList<String>();
			for (WebSiteInfoBean infoBean : dispatchBean.getBindArray()) {
				listBind.add(infoBean.site_code);
			}
			for (String site : sites) {
				if (!listBind.contains(site)) {
					// Each site that is dropped gets its own editor, applied right away.
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(site + UID);
					editor.remove(site + EXPIRE_IN);
					editor.remove(site + NICKNAME);
					editor.remove(site + AVATAR);
					editor.remove(site + TOKEN);
					editor.apply();
					// Dropping the Sina site also resets its web-bind flag to false.
					if (SinaBinder.isSinaSite(site)) {
						BindSharedPreferences.setSinaNeedWebBind(context, false);
					}
				}
			}

		}

	}

	/**
	 * Parses the same fields as the four-argument overload, but does not check result or the bean
	 * for null, marks every site activated and always reloads the array from preferences without
	 * pruning.
	 */
	public static void saveDispatch(Context context, DispatchBean dispathBean,
			String result) throws JSONException {
		SharedPreferences.Editor edit = getShared(context).edit();
		JSONObject obj = new JSONObject(result);
		String temp = obj.getString(AUTH);
		dispathBean.setAuth(temp);
		temp = obj.getString(SHARE);
		dispathBean.setShare(temp);
		dispathBean.setTimespan(obj.getLong(TIMESPAN));
		dispathBean.setLocationTime(System.currentTimeMillis());
		dispathBean.setLastLocale(ShareModuleUtil.getLocationInfo());

		edit.putString(AUTH, dispathBean.getAuth());
		edit.putString(SHARE, dispathBean.getShare());
		edit.putLong(TIMESPAN, dispathBean.getTimespan());
		edit.putLong(LOCATIONTIME, dispathBean.getLocationTime());
		edit.putString(LAST_LOCALE, dispathBean.getLastLocale());

		JSONArray array = obj.getJSONArray(ACTIVE_SITES);
		WebSiteInfoBean[] bindArray = new WebSiteInfoBean[array.length()];
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			JSONObject siteObj = array.getJSONObject(i);
			bindArray[i] =
					new WebSiteInfoBean(siteObj.getString("site_code"),
							siteObj.getString(SITE_NAME));
			try {
				JSONObject ssoObj = siteObj.getJSONObject(SSO);
				if (ssoObj != null) {
					WebSiteInfoBean.SsoBean ssoBeans = new WebSiteInfoBean.SsoBean();
					ssoBeans.setAppKey(ssoObj.getString(APP_KEY));
					ssoBeans.setAppSecret(ssoObj.getString(APP_SECRET));
					ssoBeans.setRedirectUrl(ssoObj.getString(REDIRECT_URL));
					bindArray[i].setSso(ssoBeans);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			bindArray[i].setAtable(siteObj.getBoolean(ATABLE));

			getBindIcon(siteObj.getString(SITE_URL), bindArray[i], context,
					true);
			sb.append(bindArray[i].site_code);
			if (i != array.length() - 1)
				sb.append(",");

			edit.putString(bindArray[i].site_code + SITE_URL,
					siteObj.getString(SITE_URL));
			edit.putString(bindArray[i].site_code + SITE_NAME,
					bindArray[i].site_name);
			edit.putBoolean(bindArray[i].site_code + ATABLE,
					bindArray[i].isAtable());
			if (bindArray[i].getSso() != null) {
				edit.putString(bindArray[i].site_code + APP_KEY,
						bindArray[i].getSso().getAppKey());
				edit.putString(bindArray[i].site_code + APP_SECRET,
						bindArray[i].getSso().getAppSecret());
				edit.putString(bindArray[i].site_code + REDIRECT_URL,
						bindArray[i].getSso().getRedirectUrl());
			}
			// Every parsed site is marked activated, whatever its earlier state.
			bindArray[i].setActivate(true);
		}
		dispathBean.setArray(bindArray);

		try {
			JSONArray bindArray2 = obj.getJSONArray("bind");
			for (int i = 0; i < bindArray2.length(); i++) {
				JSONObject bindObj = bindArray2.getJSONObject(i);
				String tempCode = bindObj.getString("site_code");
				for (WebSiteInfoBean infoBean : dispathBean.getArray()) {
					if (tempCode.equals(infoBean.site_code)) {// bind
						saveWebSiteInfo(bindObj.toString(), infoBean, context,
								false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dispathBean.refreshBindArray();
		edit.putString(ACTIVE_SITES, sb.toString());
		edit.apply();

		// The reloaded beans take ACTIVATE from preferences, so the true set above is only
		// persisted for sites that went through saveWebSiteInfo; other sites read their stored
		// value, or false if none.
		dispathBean.setArray(getBufferWeb(context));
	}

	/**
	 * Returns null when readFromSP finds no auth value. Otherwise builds the bean only from
	 * preferences, with 0 or null for any missing key.
	 */
	public static DispatchBean getServerDispatchBean(Context context) {
		SharedPreferences sp = getShared(context);
		DispatchBean dispatchBean = null;
		if (readFromSP(context)) {
			dispatchBean = new DispatchBean();
			dispatchBean.setAuth(sp.getString(AUTH, null));
			dispatchBean.setShare(sp.getString(SHARE, null));
			dispatchBean.setTimespan(sp.getLong(TIMESPAN, 0));
			dispatchBean.setLocationTime(sp.getLong(LOCATIONTIME, 0));
			dispatchBean.setLastLocale(sp.getString(LAST_LOCALE, null));
			dispatchBean.setArray(getBufferWeb(context));
		}
		return dispatchBean;
	}

	/**
	 * True when an auth value is stored, even an empty string.
	 */
	public static boolean readFromSP(Context context) {
		SharedPreferences sp = getShared(context);
		String get = sp.getString(AUTH, null);
		if (get == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * For each icon variant it tries the asset "icon/<code>_on.png", then the app's private file
	 * "<code>_on.png", and, only if isNetwork is set and path is non-null, downloads path with its
	 * extension swapped for the suffix, e.g. "icons/qq.png" becomes "icons/qq_on.png" and
	 * "icons/qq_off.png". Downloaded bytes are saved to the private file, so later calls with
	 * isNetwork false can find them. A failure at any step is logged and the next source is tried.
	 */
	public static void getBindIcon(String path, WebSiteInfoBean infoBean,
			Context context, boolean isNetwork) {
		FileInputStream inputStream = null;

		for (int i = 0; i < ICONS.length; i++) {
			inputStream = null;
			byte[] bindBytes = null;
			try {
				inputStream =
						context.getAssets()
								.openFd("icon/" + infoBean.site_code + ICONS[i])
								.createInputStream();
				bindBytes = NetConnection.getByteArray(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bindBytes == null) {
				try {
					inputStream =
							context.openFileInput(infoBean.site_code + ICONS[i]);
					bindBytes = NetConnection.getByteArray(inputStream);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The suffix replaces everything from the last '.' in path.
			if (isNetwork && bindBytes == null && path != null) {
				int lastPoint = path.lastIndexOf(".");
				String front = path.substring(0, lastPoint);
				String newPath = front + ICONS[i];
				bindBytes = NetConnection.getByteArray(newPath);
				try {
					// Mode 0 is Context.MODE_PRIVATE, so an existing icon file is overwritten.
					ShareModuleUtil.saveFiles(
							context.openFileOutput(infoBean.site_code + ICONS[i],
									0), bindBytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Decodes at full size as ARGB_8888. If no source gave any bytes, the bean's bitmap is
			// left as it was; bytes that do not decode give a null bitmap, and that null is set.
			if (bindBytes != null) {
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inSampleSize = 1;
				ops.inJustDecodeBounds = false;
				ops.inDither = false;
				ops.inPreferredConfig = Bitmap.Config.ARGB_8888;

				Bitmap icon =
						BitmapFactory.decodeByteArray(bindBytes, 0,
								bindBytes.length, ops);

				if (i == 0) {
					infoBean.setOnBitmap(icon);
				} else {
					infoBean.setOffBitmap(icon);
				}
			}
		}
	}

	/**
	 * 保存webSiteInfoBean
	 */

	public static String saveWebSiteInfo(String result,
			WebSiteInfoBean infoBean, Context context) {
		// Marks the site activated before delegating with isSuccess true, so ACTIVATE is stored as
		// true and the response status is checked.
		infoBean.setActivate(true);
		return saveWebSiteInfo(result, infoBean, context, true);

	}

	/**
	 * 刷新WebSite 登录token信息。
	 */
	public static boolean refreshWebSiteTokenInfo(Context context,
			ShareResultBean bean) {
		// Returns false without writing when the bean is null, is not a refresh, or its site has
		// no stored token, so only sites that are already logged in get refreshed.
		if (bean == null || !bean.isRefresh())
			return false;
		SharedPreferences sharedPreferences = getShared(context);
		String oldToken =
				sharedPreferences.getString(bean.getWsib().site_code + TOKEN,
						null);
		if (TextUtils.isEmpty(oldToken))
			return false;

		String sCode = bean.getWsib().site_code;
		String refreshToken = bean.getRefreshToken();
		long refreshTime = bean.getExpiredTime();

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(sCode + EXPIRE_IN, refreshTime);
		editor.putString(sCode + TOKEN, refreshToken);
		// The per-site timespan is reset to now, next to the new expiry value.
		editor.putLong(sCode + TIMESPAN, System.currentTimeMillis());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	/**
	 * 刷新WebSiteInfo
	 */
	public static void refreshWebSiteInfo(Context context,
			WebSiteInfoBean webSiteInfoBean) {
		if (webSiteInfoBean != null) {
			// Passing refresh true makes a missing per-site timespan read as 0 rather than the
			// current time.
			resetWebSiteInfoBean(context, webSiteInfoBean, true);
		}

	}

	/**
	 * Returns null on success, the server's message when isSuccess is set and status is not "200",
	 * and "" when the JSON is malformed or lacks a field. With isSuccess false, status and message
	 * are not read, and the bean's current message and status are written back unchanged.
	 */
	public static String saveWebSiteInfo(String result,
			WebSiteInfoBean wsInfoBean, Context context, boolean isSuccess) {
		String message = null;
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			// The status is compared as text, so a numeric 200 also matches, because org.json's
			// getString turns the number into its string form.
			if (isSuccess && !"200".equals(obj.getString(STATUS))) {
				message = obj.getString(MESSAGE);
			} else {
				// If a later getter throws, the bean is left partly updated, but nothing is stored
				// because the editor is only created after all fields are read.
				wsInfoBean.setNickName(obj.getString(NICKNAME));
				wsInfoBean.setExpire_in(obj.getLong(EXPIRE_IN));
				wsInfoBean.setToken(obj.getString(TOKEN));
				wsInfoBean.setUid(obj.getString(UID));
				wsInfoBean.setTimespan(System.currentTimeMillis());
				if (isSuccess) {
					wsInfoBean.setMessage(obj.getString(MESSAGE));
					wsInfoBean.setStatus(obj.getInt(STATUS));
				}
				wsInfoBean.setAvatar(obj.getString(AVATAR));
				SharedPreferences sp = getShared(context);
				SharedPreferences.Editor editor = sp.edit();

				editor.putString(wsInfoBean.site_code + NICKNAME,
						wsInfoBean.getNickName());
				// ACTIVATE is stored from the bean's current flag, which callers set beforehand.
				editor.putBoolean(wsInfoBean.site_code + ACTIVATE,
						wsInfoBean.isActivate());
				editor.putString(wsInfoBean.site_code + UID,
						wsInfoBean.getUid());
				editor.putLong(wsInfoBean.site_code + EXPIRE_IN,
						wsInfoBean.getExpire_in());
				editor.putString(wsInfoBean.site_code + TOKEN,
						wsInfoBean.getToken());
				editor.putString(wsInfoBean.site_code + MESSAGE,
						wsInfoBean.getMessage());
				editor.putInt(wsInfoBean.site_code + STATUS,
						wsInfoBean.getStatus());
				editor.putString(wsInfoBean.site_code + AVATAR,
						wsInfoBean.getAvatar());
				editor.putLong(wsInfoBean.site_code + TIMESPAN,
						System.currentTimeMillis());

				editor.apply();

			}
		} catch (JSONException e) {
			message = "";
			e.printStackTrace();
		}
		return message;

	}

	/**
	 * Returns null when no site list is stored; otherwise one bean per stored code, in stored
	 * order, with the name defaulting to "". An empty stored list splits into one empty code,
	 * which resetWebSiteInfoBean leaves unfilled.
	 */
	public static WebSiteInfoBean[] getBufferWeb(Context context) {
		WebSiteInfoBean[] webSiteArray = null;
		SharedPreferences sp = getShared(context);
		String activeSite = sp.getString(ACTIVE_SITES, null);
		if (null != activeSite) {
			String[] sites = activeSite.split(",");
			webSiteArray = new WebSiteInfoBean[sites.length];
			for (int i = 0; i < webSiteArray.length; i++) {
				webSiteArray[i] =
						new WebSiteInfoBean(sites[i],
								sp.getString(sites[i] + SITE_NAME, ""));
				// refresh false makes a missing timespan default to now, and icons come only from
				// local sources.
				resetWebSiteInfoBean(context, webSiteArray[i], false);
			}

		}

		return webSiteArray;
	}

	/**
	 * Overwrites the bean's login fields with the stored values, or with null, 0 or false where
	 * none is stored, so fields already in the bean are discarded. A null bean or an empty site
	 * code leaves everything untouched.
	 */
	public static void resetWebSiteInfoBean(Context context,
			WebSiteInfoBean wsInfoBean, boolean refresh) {
		if (wsInfoBean == null)
			return;

		String siteCode = wsInfoBean.site_code;
		if (TextUtils.isEmpty(siteCode))
			return;

		SharedPreferences sp = getShared(context);

		wsInfoBean.setMessage(sp.getString(siteCode + MESSAGE, null));
		wsInfoBean.setText(sp.getString(siteCode + TEXT, null));
		wsInfoBean.setStatus(sp.getInt(siteCode + STATUS, 0));
		wsInfoBean.setToken(sp.getString(siteCode + TOKEN, null));
		wsInfoBean.setLoginUrl(sp.getString(siteCode + LOGINURL, null));
		wsInfoBean.setBinding(sp.getInt(siteCode + BINDING, 0));
		wsInfoBean.setExpire_in(sp.getLong(siteCode + EXPIRE_IN, 0));
		// A missing timespan reads as the current time when refresh is false and as 0 when it is
		// true.
		wsInfoBean.setTimespan(sp.getLong(siteCode + TIMESPAN,
				!refresh ? System.currentTimeMillis() : 0));
		wsInfoBean.setNickName(sp.getString(siteCode + NICKNAME, null));
		wsInfoBean.setAvatar(sp.getString(siteCode + AVATAR, null));
		wsInfoBean.setUid(sp.getString(siteCode + UID, null));
		wsInfoBean.setIsTrue(sp.getInt(siteCode + IS_TRUE, 0));
		wsInfoBean.setThirdFace(sp.getString(siteCode + THRID_FACE, null));
		wsInfoBean.setAtable(sp.getBoolean(siteCode + ATABLE, false));
		wsInfoBean.setActivate(sp.getBoolean(siteCode + ACTIVATE, false));

		// isNetwork false: icons load only from assets or private files, never from the network.
		getBindIcon(sp.getString(siteCode + SITE_URL, null), wsInfoBean,
				context, false);

		String appKey = sp.getString(siteCode + APP_KEY, null);
		String appSecret = sp.getString(siteCode + APP_SECRET, null);
		String redirectUrl = sp.getString(siteCode + REDIRECT_URL, null);

		// SSO is attached only when all three values are stored; otherwise any SSO the bean
		// already has is kept.
		if (appKey != null && appSecret != null && redirectUrl != null) {
			WebSiteInfoBean.SsoBean ssoBeans = new WebSiteInfoBean.SsoBean();
			ssoBeans.setAppKey(appKey);
			ssoBeans.setAppSecret(appSecret);
			ssoBeans.setRedirectUrl(redirectUrl);
			wsInfoBean.setSso(ssoBeans);
		}

	}

	/**
	 * Clears the login and state keys and the matching bean fields, but keeps site_url, site_name,
	 * atable and the SSO keys, so the site stays listed. The clear-set update is applied on its
	 * own before this editor commits.
	 */
	public static boolean clearWebSite(Context context,
			WebSiteInfoBean wsInfoBean) {
		if (SinaBinder.isSinaSite(wsInfoBean.site_code))
			BindSharedPreferences.setSinaNeedWebBind(context, false);

		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(wsInfoBean.site_code + MESSAGE);
		editor.remove(wsInfoBean.site_code + TEXT);
		editor.remove(wsInfoBean.site_code + STATUS);
		editor.remove(wsInfoBean.site_code + TOKEN);
		editor.remove(wsInfoBean.site_code + LOGINURL);
		editor.remove(wsInfoBean.site_code + BINDING);
		editor.remove(wsInfoBean.site_code + EXPIRE_IN);
		editor.remove(wsInfoBean.site_code + TIMESPAN);
		editor.remove(wsInfoBean.site_code + NICKNAME);
		editor.remove(wsInfoBean.site_code + AVATAR);
		editor.remove(wsInfoBean.site_code + UID);
		editor.remove(wsInfoBean.site_code + ACTIVATE);
		editor.remove(wsInfoBean.site_code + IS_TRUE);
		editor.remove(wsInfoBean.site_code + THRID_FACE);
		wsInfoBean.setMessage(null);
		wsInfoBean.setText(null);
		wsInfoBean.setStatus(0);
		wsInfoBean.setToken(null);
		wsInfoBean.setLoginUrl(null);
		wsInfoBean.setBinding(0);
		wsInfoBean.setExpire_in(0);
		wsInfoBean.setTimespan(0);
		wsInfoBean.setNickName(null);
		wsInfoBean.setAvatar(null);
		wsInfoBean.setUid(null);
		wsInfoBean.setActivate(false);
		wsInfoBean.setIsTrue(0);
		wsInfoBean.setThirdFace(null);
		addClearWebSite(wsInfoBean.site_code, context);
		return editor.commit();
	}

	/**
	 * Reads, adds to and rewrites the stored set; the HashSet drops duplicates and does not keep
	 * order. The set holds at least the new code, so removing the last character always removes a
	 * trailing comma.
	 */
	public static void addClearWebSite(String website, Context context) {
		Set<String> sites = getClearWebSite(context);
		SharedPreferences sp = getShared(context);
		sites.add(website);
		Iterator<String> iterator = sites.iterator();
		StringBuilder builder = new StringBuilder();
		while (iterator.hasNext()) {
			builder.append(iterator.next()).append(",");
		}
		builder.delete(builder.length() - 1, builder.length());
		sp.edit().putString(CLEAR_WEBSITE, builder.toString()).apply();
	}

	/**
	 * Returns a new mutable set on each call, empty when nothing is stored.
	 */
	public static Set<String> getClearWebSite(Context context) {
		SharedPreferences sp = getShared(context);
		String clear = sp.getString(CLEAR_WEBSITE, null);
		Set<String> sites = new HashSet<String>();
		if (clear != null) {
			String[] array = clear.split(",");
			sites.addAll(Arrays.asList(array));
		}
		return sites;

	}

	/**
	 * Updates the bean and the stored ACTIVATE flag together, writing synchronously with commit.
	 */
	public static boolean changeActivate(WebSiteInfoBean wsInfoBean,
			boolean isActivate, Context context) {

		wsInfoBean.setActivate(isActivate);
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(wsInfoBean.site_code + ACTIVATE, isActivate);
		return editor.commit();

	}

	/**
	 * Writes the "isSinaNeedWebBind" flag; within this class it is only ever set to false.
	 */
	public static void setSinaNeedWebBind(Context context,
			boolean isSinaNeedWebBind) {
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSinaNeedWebBind", isSinaNeedWebBind);
		editor.apply();
	}

	/**
	 * Reads the same private file directly, defaulting to false.
	 */
	public static boolean isSelectedBind(Context ctx) {
		return ctx.getSharedPreferences(BIND_INFO, Context.MODE_PRIVATE)
				.getBoolean("isSelectedBind", false);
	}

	public static void saveSelectedBind(Context ctx, boolean isSelected) {
		SharedPreferences sp = getShared(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSelectedBind", isSelected);
		editor.apply();
	}

	/**
	 * Case-insensitive check against four fixed codes; a null site_code throws
	 * NullPointerException.
	 */
	public static boolean isAttantionable(String site_code) {
		return (site_code.equalsIgnoreCase("qq")
				|| site_code.equalsIgnoreCase("sina")
				|| site_code.equalsIgnoreCase("facebook") || site_code
					.equalsIgnoreCase("twitter"));
	}

	/**
	 * Sets the stored location time to 0, which getServerDispatchBean then returns.
	 */
	public static boolean clearLocationTime(Context ctx) {
		SharedPreferences sp = getShared(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(LOCATIONTIME, 0);
		return editor.commit();
	}

	/**
	 * Defaults to false when the flag was never set.
	 */
	public static boolean needUpdateDispatchBean(Context ctx) {
		SharedPreferences shared = getShared(ctx);
		return shared.getBoolean(KEY_NEED_UPDATE_DISPATCH, false);
	}

	public static void setNeedUpdateDispatchBean(Context ctx, boolean need) {
		SharedPreferences shared = getShared(ctx);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean(KEY_NEED_UPDATE_DISPATCH, need);
		// The result of commit is ignored here.
		editor.commit();
	}

}
