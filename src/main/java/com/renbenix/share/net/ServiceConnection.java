/*
 * Builds requests from the share module to its server and returns the raw response text. Most
 * request methods build a query string and pass it to addSig. addSig sorts the parameters, hashes
 * them and appends a sig parameter, and the URL then goes to NetConnection. Photo sharing instead
 * puts its fields in a sorted map, signs them through generateShareSig and uploads them as a
 * multipart body that reports progress to an IShareProcess. One instance is kept in a static field
 * and reused, and it reads version, language, network and user id from the stored Context on each
 * call.
 */
package com.renbenix.share.net;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.CloudShareInfo;
import us.renbenix.baby360.share.net.NetConnection;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.bind.BindSharedPreferences;
import com.renbenix.share.util.Base64;
import com.renbenix.lib.util.MD5;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import com.renbenix.share.website.IShareProcess;
import com.renbenix.share.website.WebShareBean;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;

/**
 * 与SERVER交互类
 */
public class ServiceConnection {
	/**
	 * Shared instance, created by the first getServiceConnection call and never replaced, so the
	 * Context given then is the one later callers of that method use.
	 */
	private static ServiceConnection mSC;

	/**
	 * Context for version, language, network type, IMEI and cloud user id lookups; sharePhotoes
	 * also takes a context parameter that it uses for some of these.
	 */
	private Context mContext;

	/**
	 * Returns the shared instance and creates it on first use; once an instance exists, the
	 * context argument is ignored.
	 */
	public static ServiceConnection getServiceConnection(Context context) {
		if (mSC == null) {
			mSC = new ServiceConnection(context);
		}
		return mSC;
	}

	/**
	 * Public, so callers can also create separate instances beside the shared one.
	 */
	public ServiceConnection(Context context) {
		mContext = context;
	}

	/**
	 * 获取站点信息
	 */
	public String getWebSites() throws IOException {
	    // Fixed dispatcher endpoint under v4; the query carries client version, language and cloud
	    // user id and is then signed.
	    String url = "http://share.photo-service.example/v4/dispatcher.json";
		StringBuilder path = new StringBuilder(url);
		path.append("?").append("v=").append(ShareModuleUtil.getMyVersion(mContext)).append("&lang=").
				append(ShareModuleUtil.getLocationInfo()).append("&cuid=").append(ShareAccess.getCloudUserId(mContext));
		// Must follow the last parameter: addSig hashes everything after the '?', so parameters
		// appended later would not be covered by sig.
		addSig(path);
		GLogger.e("requestDispatch", "request = \n" + path);
		return NetConnection.getForNormal(path.toString());
	}

	public String getBindObject() throws IOException {
		// Same query as getWebSites, but against the dispatcher without the v4 path segment.
		String url = "http://share.photo-service.example/dispatcher.json";
		StringBuilder path = new StringBuilder(url);
		path.append("?").append("v=").append(ShareModuleUtil.getMyVersion(mContext)).append("&lang=").
				append(ShareModuleUtil.getLocationInfo()).append("&cuid=").append(ShareAccess.getCloudUserId(mContext));
		addSig(path);
		GLogger.e("sync", "synchronize request = " + path);
		return NetConnection.getForNormal(path.toString());
	}

	/**
	 * 微信分享统计
	 */
	public String statForWeChat(String url, String platform) {
		// The IMEI is sent twice, as deviceid and usid; weiboid is left empty, and this URL is not
		// signed.
		String deviceId = ShareModuleUtil.getIMEI(mContext);
		StringBuilder path = new StringBuilder(url);
		path.append("/?").append("deviceid=").append(deviceId).append("&idtype=imei").append("&platform=")
			.append(platform).append("&usid=").append(deviceId).append("&cuid=")
			.append(ShareAccess.getCloudUserId(mContext)).append("&weiboid=");

		GLogger.i("share", "Stat for wechat url:" + path.toString());

		String result = null;
		try {
			// Both timeout values are 10000; on any network or protocol error the trace is printed
			// and null is returned, so callers must treat null as failure.
			result =  NetConnection.get(path.toString(), 10000, 10000);
			GLogger.i("share", "Stat for wechat result:" + result);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 新分享处理
	 */
	public String sharePhotoes(WebShareBean bean, final String url, Context context, final IShareProcess shareProcess, String albumUrl) throws IOException
	{
		// 生成sig
		Map<String, String> entityMap = new TreeMap<String, String>();
		// Share type 1 sends a single photo: pid is added only when it is non-null, non-empty and
		// not "0", and whether pid is present later decides if the image bytes are uploaded.
		if (bean.getShareType() == 1) {
			if(bean.getPid() != null && !"0".equals(bean.getPid()) && !"".equals(bean.getPid())) {
				entityMap.put("pid", bean.getPid());
			}
			entityMap.put("crc32", bean.getCrc32());

		}
		// Entries go into a TreeMap, so both the signature and the multipart parts follow
		// ascending key order whatever the insertion order.
		entityMap.put("cuid", ShareAccess.getCloudUserId(mContext));
		entityMap.put("once", bean.getOnce());
		entityMap.put("timespan", bean.getTimespan());
		entityMap.put("title", bean.getTitle());
		entityMap.put("effect", bean.getEffect());
		// Device model, network type, version and language are each stored under two keys (for
		// example device_name and cdeivce), so each pair is signed and sent twice.
		entityMap.put("device_name", android.os.Build.MODEL);
		entityMap.put("client_os_version", android.os.Build.VERSION.RELEASE);
		entityMap.put("client_lang", ShareModuleUtil.getLocationInfo());
		entityMap.put("client_imei", ShareModuleUtil.getIMEI(context));
		entityMap.put("style_id", bean.getStyle_id());
		entityMap.put("version", ShareModuleUtil.getMyVersion(context));
		if(bean.getCamera_model() != null) {
			entityMap.put("camera_model", bean.getCamera_model());
		}
		entityMap.put("encode_site_info", bean.getEncode_site_info());
		entityMap.put("network_type", ShareModuleUtil.getNetType(mContext));
		entityMap.put("cnet", ShareModuleUtil.getNetType(mContext));
		entityMap.put("cdeivce", android.os.Build.MODEL);
		entityMap.put("cclient", ShareModuleUtil.getMyVersion(context));
		entityMap.put("clang", ShareModuleUtil.getLocationInfo());

		// Coordinates are also sent under two keys each; null values are skipped here, while other
		// null getters still enter the map and are dropped later as empty.
		if(bean.getLatitude() != null){
			entityMap.put("latitude", bean.getLatitude());
			entityMap.put("clatitude", bean.getLatitude());
		}
		if(bean.getLongitude() != null){
			entityMap.put("longitude", bean.getLongitude());
			entityMap.put("clongitude", bean.getLongitude());
		}
		if(bean.getAltitude() != null){
			entityMap.put("altitude", bean.getAltitude());
		}
		if(bean.getAddress() != null){
			entityMap.put("address", bean.getAddress());
		}
		if(bean.getLocation() != null){
			entityMap.put("location", bean.getLocation());
		}
		if(bean.getLocation_id() != null){
			entityMap.put("location_id", bean.getLocation_id());
		}
		// at is always put in the map, but an empty value is skipped by both the signature and the
		// multipart loop.
		entityMap.put("at", bean.getAt() == null ? "" : bean.getAt());

		if (bean.getShareType() == 2) {
			entityMap.put("share_version", "v2.3");

            StringBuilder picSB = new StringBuilder();
            // pic_urls lists each cloud item as key_h_w, separated by commas; items (a,300,400)
            // and (b,600,800) give "a_300_400,b_600_800".
            for (int i = 0; i < bean.getCloudShareInfo().getShareItems().size(); i++) {
            	CloudShareInfo.ShareItem cloudShareItem = bean.getCloudShareInfo().getShareItems().get(i);
            	picSB.append(cloudShareItem.key).append("_").append(cloudShareItem.h).append("_").append(cloudShareItem.w).append(",");
			}
            // Removes the trailing comma left by the loop.
            picSB.delete(picSB.length() - 1, picSB.length());
            entityMap.put("pic_urls", picSB.toString());

			// Audio photos send the first item's key as cloud_key, and any exception there is
			// logged and the field left out; other cloud shares send the album URL instead.
			if (bean.getCloudShareInfo().isAudioPhoto()) {
				 try {
					 entityMap.put("cloud_key", bean.getCloudShareInfo().getShareItems().get(0).key);
				} catch (Exception e) {
					e.printStackTrace();
					GLogger.i("share" , "cloud share param photos is error");
				}
			}else{
	            entityMap.put("album_url", albumUrl);
			}
		}
		// The sig is computed over the same non-empty entries that become parts, so the server can
		// recompute it from the fields it receives.
		String sig = generateShareSig(entityMap);
		final ProgressMultiPartEntity mpre = new ProgressMultiPartEntity(null);
		// mpre is final because the listener reads its total length; progress is scaled to 0–99,
		// so 512 of 1024 bytes gives 0.5 * 99 = 49.5, which truncates to 49.
		ProgressMultiPartEntity.ProgressListener listener = new ProgressMultiPartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				shareProcess.rate((int) ((num / (float) mpre.getContentLength()) * 99));
			}
		};
		mpre.setProgressListener(listener);

		Set<Map.Entry<String, String>> entrySet = entityMap.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			// Empty or null values are skipped, the same filter generateShareSig applies.
			if(!TextUtils.isEmpty(entry.getValue())){
				if("title".equals(entry.getKey()) || "location".equals(entry.getKey())) {
					mpre.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
				}else{
					mpre.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
				}
			}
		}
		// sig is added after the other fields and is not part of the hashed string; it uses
		// StringBody's default charset.
		mpre.addPart("sig", new StringBody(sig));

        // Image bytes are uploaded only for a type 1 share without a usable pid; with a pid the
        // request carries the pid instead of the bytes.
        if (bean.getShareType() == 1) {
            if (!entityMap.containsKey("pid")) {
                mpre.addPart("media", new ByteArrayBody(bean.getMedia(), "photo.jpg"));
            }
        }

		// Returns the server's response text; an IOException from the upload propagates to the
		// caller.
		return NetConnection.uploadFile(url, mpre);
	}

	/**
	 * Walks the TreeMap in key order and joins key=value pairs of non-empty values with no
	 * separator, then hashes the result with MD5.renbenixMD5; {cuid=7, once=x, title=""} hashes
	 * "cuid=7once=x".
	 */
	private String generateShareSig(Map<String, String> entityMap) throws UnsupportedEncodingException {

		StringBuilder sigSB = new StringBuilder();
		Set<Map.Entry<String, String>> entrySet = entityMap.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			if(!TextUtils.isEmpty(entry.getValue())){
				sigSB.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return MD5.renbenixMD5(sigSB.toString());
	}

	/**
	 *
	 * 微博绑定方法
	 *
	 * @param wsiblist
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws SocketTimeoutException
	 * @throws ConnectTimeoutException
	 */
	public String isBind(String url, Context context, List<WebSiteInfoBean> wsiblist) throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException {
		StringBuilder path = new StringBuilder(url);
		// sil carries the selected sites as encoded by ShareModuleUtil.getEncodeSiteInfo; the
		// context parameter is unused, and the stored one is read instead.
		path.append("/loginc.json?").append("v=").append(ShareModuleUtil.getMyVersion(mContext)).append("&sil=").
				append(ShareModuleUtil.getEncodeSiteInfo(wsiblist)).append("&cuid=").
				append(ShareAccess.getCloudUserId(mContext));
		addSig(path);
		return NetConnection.getForNormal(path.toString());
	}

	/**
	 * 获取@列表
	 * @param url
	 * @param context
	 * @param wsiblist
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String getAt(String url, Context context, List<WebSiteInfoBean> wsiblist) throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException {
		StringBuilder path = new StringBuilder(url);
		// Unlike the other signed calls in this class, no cuid is sent here.
		path.append("/at.json?").append("v=").append(ShareModuleUtil.getMyVersion(mContext))
			.append("&sil=").append(ShareModuleUtil.getEncodeSiteInfo(wsiblist)).append("&lang=")
			.append(ShareModuleUtil.getLocationInfo());
		addSig(path);
		return NetConnection.getForNormal(path.toString());
	}

	/**
	 * 退出登陆
	 * @param siteCode
	 * @param cuid
	 * @param uid
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String loginout(String siteCode, String cuid, String uid) throws ConnectTimeoutException,
	SocketTimeoutException, ClientProtocolException, IOException {
		String versionInfo = ShareModuleUtil.getMyVersion(mContext);
		// The host comes from the stored dispatch bean's auth value rather than a passed URL, and
		// cuid and uid come from the arguments.
		String host = BindSharedPreferences.getServerDispatchBean(mContext).getAuth();
		StringBuilder path = new StringBuilder(host);
		path.append("/ca_loginout.json?").append("site=").append(siteCode).append("&v=").append(versionInfo)
		.append("&lang=").append(ShareModuleUtil.getLocationInfo())
		.append("&cuid=").append(cuid).append("&uid=").append(uid);

		addSig(path);
		GLogger.e("JTest1107", "log out request = " + path);
		return NetConnection.getForNormal(path.toString());
	}

	/**
	 *
	 * 获取地理位置
	 */

	public String getLocation(String url, Context context, String latitude, String longitude, String altitude,
							  String locate_method) throws ConnectTimeoutException, SocketTimeoutException,
			ClientProtocolException, IOException {
		StringBuilder path = new StringBuilder(url);
		// o carries the current time in milliseconds, so every request, and therefore its sig,
		// differs.
		path.append("/location.json?").append("o=").append(System.currentTimeMillis()).append("&v=")
				.append(ShareModuleUtil.getMyVersion(mContext)).append("&lang=")
				.append(ShareModuleUtil.getLocationInfo()).append("&lat=").append(latitude).append("&lon=")
				.append(longitude).append("&alt=").append(altitude).append("&lm=").append(locate_method)
				.append("&cuid=").append(ShareAccess.getCloudUserId(mContext));
		addSig(path);
		return NetConnection.getForNormal(path.toString());
	}

	public String isNeedUpdate(String url, Context context, Map<String, String> params) throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException {
		StringBuilder path = new StringBuilder(url);
		// Parameters are appended raw, in the map's iteration order, each followed by '&', and the
		// URL is not signed; an empty map leaves the URL ending in '?'.
		path.append("?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			path.append(entry.getKey());
			path.append("=");
			path.append(entry.getValue());
			path.append("&");
		}
		return NetConnection.getForNormal(path.toString());
	}

	public String ssoBind(String url, String value, Context context, String site, String facus) throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException {
	    // Defaults source to 2.
	    return ssoBind(url, value, context, site, facus, 2);
	}


	public String ssoBind(String url, String value, Context context, String site, String facus, int source) throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException {
		StringBuilder path = new StringBuilder(url);
		// value is Base64-encoded from its platform-default bytes before it goes into the query;
		// cuid here uses the context argument, not the stored one.
		path.append("/addbinding.json?").append("v=").append(ShareModuleUtil.getMyVersion(mContext))
			.append("&site=").append(site).append("&lang=").append(ShareModuleUtil.getLocationInfo())
			.append("&value=").append(new String(Base64.encode(value.getBytes()))).append("&f=").append(facus)
			.append("&cuid=").append(ShareAccess.getCloudUserId(context))
			.append("&source=").append(source);
		addSig(path);
		GLogger.e("JTest1107", "sso bind request = " + path);
		return NetConnection.getForNormal(path.toString());
	}

	// 参数列表排序工具方法
	public static void addSig(StringBuilder sb) {
		// Takes everything after the first '?' (the whole string when there is none, since indexOf
		// gives -1), splits it on '&', sorts the pieces with String.compareTo and joins them with
		// no separator before hashing; for "u?v=5&lang=en&cuid=7" the hashed text is
		// "cuid=7lang=env=5".
		String[] array = sb.substring(sb.indexOf("?") + 1).split("&");
		// Arrays.asList is backed by the array, so sorting the list reorders the array in place.
		List<String> list = Arrays.asList(array);
		Collections.sort(list, new Comparator<String>() {

			@Override
			public int compare(String arg0, String arg1) {
				return arg0.compareTo(arg1);
			}
		});

		StringBuilder sigSB = new StringBuilder();
		for (String param : list) {
			sigSB.append(param);
		}
		// If hashing throws UnsupportedEncodingException, the trace is printed and no sig is
		// appended.
		try {
			sb.append("&sig=").append(MD5.renbenixMD5(sigSB.toString()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关注API
	 */
	public static String setAttention(String url, String reqJson) throws IOException{
		// The request JSON is Base64-encoded from UTF-8 bytes and sent as encode_site_info
		// together with the client version, which is read here without a Context.
		String site_infos = new String(Base64.encode(reqJson.toString().getBytes("UTF-8")),
			"UTF-8");

	    StringBuilder buffer = new StringBuilder(url);
	    buffer.append("/v4/focusc360.json");
	    String reqUrl = buffer.toString();

	    StringBuilder buffer1 = new StringBuilder();
	    // This body has no '?', so addSig signs the whole string.
	    buffer1.append("encode_site_info=")
	        .append(site_infos).append("&v=")
	        .append(ShareModuleUtil.getMyVersion(null));
        addSig(buffer1);
	    // The form body carries the Base64 value URL-encoded ("+", "/" and "="); sig is made on the value itself.
	    String reqParam = buffer1.toString().replace(site_infos, URLEncoder.encode(site_infos, "UTF-8"));
	    GLogger.i("SetAttention", "url=" + reqUrl + ";param=" +reqParam);
	    // Posts the form body to the v4 focus endpoint with timeout values 2000 and 3000 and
	    // returns the response text.
	    String response = NetConnection.post(reqUrl, 2000, 3000, reqParam);


	    GLogger.i("SetAttention", "response = " + response);
	    return response;
	}

    /**
     * 获取照片墙链接
     */
    public String getPhotoWallLinks(String url, CloudShareInfo cloudShareInfo, String title, List<WebSiteInfoBean> selectSiteList) throws IOException {
        // Builds form fields for a photo-wall link request: pids from the share info, an empty
        // aids array "[]", the chosen site codes as a JSON array under sideCode, and the local
        // key; ShareAccess.post sends the map, and this class adds no sig.
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put("pids", cloudShareInfo.getPidsJsonString());
        inputParams.put("aids", (new JSONArray()).toString());
        inputParams.put("title", title);

        JSONArray sideArray = new JSONArray();
        for (WebSiteInfoBean site : selectSiteList) {
            sideArray.put(site.site_code);
        }
        inputParams.put("sideCode", sideArray.toString());
        inputParams.put("isWallLink", "1");  // 请求照片墙链接
        inputParams.put("themeName", cloudShareInfo.themeName);
        inputParams.put("localkey", ShareAccess.loadLocalKey(mContext));
        inputParams.put("app_key", "YOUR_APP_KEY");

        String response = ShareAccess.post(url, inputParams);
        GLogger.d("cx", "getPhotoWallLinks res:" + response);
        return response;
    }

    /**
     * Same request as the list overload but for a single site, so sideCode becomes a one-element
     * array such as ["code"].
     */
    public String getPhotoWallLinks(String url, CloudShareInfo cloudShareInfo, String title, String siteCode) throws IOException {
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put("pids", cloudShareInfo.getPidsJsonString());
        inputParams.put("aids", (new JSONArray()).toString());
        inputParams.put("title", title);

        JSONArray sideArray = new JSONArray();
        sideArray.put(siteCode);
        inputParams.put("sideCode", sideArray.toString());
        inputParams.put("isWallLink", "1");  // 请求照片墙链接
        inputParams.put("themeName", cloudShareInfo.themeName);
        inputParams.put("localkey", ShareAccess.loadLocalKey(mContext));
        inputParams.put("app_key", "YOUR_APP_KEY");

        String response = ShareAccess.post(url, inputParams);
        GLogger.d("cx", "getPhotoWallLinks res:" + response);
        return response;
    }
}
