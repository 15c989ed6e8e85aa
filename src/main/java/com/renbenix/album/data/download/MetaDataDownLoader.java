/*
 * Requests pages of timeline metadata and passes each result or failure to a listener. Every
 * request combines a fixed set of common parameters (including limit 800) with an sp page cursor,
 * and is signed before HttpGsonRequest executes it. A static check reports whether a day has
 * passed since the last saved metadata update. The listener callbacks dereference
 * mMetaDataLoadingListener directly, so it must be set before any request completes.
 */
package com.renbenix.album.data.download;

import android.content.Context;

import us.renbenix.lib.network.HttpUtils;
import us.renbenix.lib.network.NetworkUtils;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.common.PGPreferences;
import com.renbenix.album.data.download.entity.MetaDataJson;
import com.renbenix.album.utils.AlbumConstants;
import us.renbenix.lib.network.HttpGsonRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import us.renbenix.baby360.RemoteConstants;

public class MetaDataDownLoader {

	private static final String DOWNLOAD_PAGE_SIZE = "800";

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
	 */
	private static final long DOWNLOAD_INTERVAL = 1000 * 60 * 60 * 24;

	private static final String TAG = MetaDataDownLoader.class.getSimpleName();

	public static final String ALBUM_HTTP_REQUEST_PARAMETER_SP = "sp";

	public static final String ALBUM_HTTP_REQUEST_PARAMETER_LIMIT = "limit";

	public static final String TEST_USER_USER_KEY = "cHRmWGVaaXF0UDdFSmYvY3k2OVRiVFh6ZzVWWVA4NTNnS3lVeHlwV2RIRGFxTHRLdlBTOXlOT2krOGgvZ0U4L3Q3MVlDelFnYmcxcGt5MHMwQXdxaXdIU0V1YlJ3RUFWUVNXMDdPdUppWC8wdEJFc3JEMTg3Zz09";

	private Context mContext;

	/**
	 * Built once in the constructor; each request copies it, so adding sp does not leak into later
	 * requests.
	 */
	private final Map<String, String> mFixedCommonParam;

	private MetaDataLoadingListener mMetaDataLoadingListener;

	public void setMetaDataLoadingListener(final MetaDataLoadingListener l) {
		mMetaDataLoadingListener = l;
	}

	public MetaDataDownLoader(final Context context) {
		mContext = context;
		mFixedCommonParam = initRequestParam(mContext);
	}

	/**
	 * 是否需要自动更新
	 * 
	 * @return true 需要更新，false 不需要更新
	 */
	public static boolean isTimeForAutoUpdate(final Context context) {
		final long currentTime = System.currentTimeMillis();
		// The stored time defaults to 0 when it was never saved, so the first check returns true.
		final long lastUpdateTime = PGPreferences.getMetadataUpdateTime(context, 0L);
		return currentTime - lastUpdateTime > DOWNLOAD_INTERVAL;
	}

	private Map<String, String> initRequestParam(final Context context) {
		final Map<String, String> param = AlbumConstants.buildCommonRequestParam(context);
		param.put(ALBUM_HTTP_REQUEST_PARAMETER_LIMIT, DOWNLOAD_PAGE_SIZE);
		return param;
	}

	private HttpGsonRequest<MetaDataJson> initHttpAlbumRequest(final String sp) {
		final Map<String, String> finalParamSet = new HashMap<String, String>(mFixedCommonParam);
		String requestUrl = "";
		try {
			finalParamSet.put(ALBUM_HTTP_REQUEST_PARAMETER_SP, sp);
			requestUrl = HttpUtils.getUrl("https://cloud.photo-service.example/v2/page/timeline", finalParamSet);
			final String requesetSig = NetworkUtils.getSigByParamMap(finalParamSet);
			requestUrl = requestUrl + "&sig=" + requesetSig;

		} catch (final IOException e) {
			Assert.assertTrue(false);
		}
		final String url = requestUrl;
		PGLog.w(TAG, "metaDown req: " + url);
		// A status of 200 passes data on; any other status passes that status along with the
		// message, or null when the message is empty. Transport errors are reported as -1 with a
		// null message.
		final HttpGsonRequest<MetaDataJson> httpTask = new HttpGsonRequest<MetaDataJson>(requestUrl) {
			@Override
			protected void onResponse(final MetaDataJson response) {
				PGLog.w(TAG, "metaDown req: onResponse" + response.status + ",req sp:" + sp);
				if (response.status == 200) {
					mMetaDataLoadingListener.onDownloadFinished(response.data);
				} else {
					String failMessage = null;
					if (response.message != null && response.message.length() > 0) {
						failMessage = response.message;
					}
					mMetaDataLoadingListener.OnDownloadFailed(response.status, failMessage);
				}
			}

			@Override
			protected void onErrorResponse(final Exception e) {
				mMetaDataLoadingListener.OnDownloadFailed(-1, null);
			}
		};
		httpTask.setRetryPolicy(RemoteConstants.getRetryPolity());
		return httpTask;
	}

	/**
	 * <p>
	 * 下载第一页
	 * 
	 * @return 是否触发网络交互的下载
	 */
	public boolean startDowloadFirstPage() {
		// An empty sp requests the first page; this method returns true whenever it is called.
		final HttpGsonRequest<MetaDataJson> task = initHttpAlbumRequest("");
		task.execute();
		return true;
	}

	/**
	 * <p>
	 * 下载下一页，根据保存的分页sp
	 * 
	 * @return 是否触发网络交互的下载
	 */

	@Deprecated
	public boolean startDowloadNextPage() {
		boolean result = false;
		// The page cursor is read from preferences; when it is missing or empty no request is sent
		// and false is returned.
		final String pageLinker = PGPreferences.getDataLinkerSp(mContext);
		if (pageLinker != null && pageLinker.length() > 0) {
			PGLog.i(TAG, " startDowloadNextPage linker:" + pageLinker);
			final HttpGsonRequest<MetaDataJson> task = initHttpAlbumRequest(pageLinker);
			task.execute();
			result = true;
		} else {
			PGLog.e(TAG, " startDowloadNextPage  error linker is wrong");
		}
		return result;
	}

	public interface MetaDataLoadingListener {
		// 开始下载
		public void OnDownloadStart();

		// 下载完成
		public void onDownloadFinished(MetaDataJson.ResultJson result);

		// 下载失败
		public void OnDownloadFailed(int resultCode, String errorMsg);

	}

}
