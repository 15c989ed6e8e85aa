/*
 * Fetches photo changes since the last saved update time, then applies them to the local photo
 * table and reports the outcome on the main thread. startDownloadData builds a signed request URL
 * and starts a WorkThread, which parses the JSON reply with Gson and hands a status-200 result to
 * insertData. insertData bulk-inserts the new photos, deletes the removed ones and saves the
 * server's lastTime for the next request. mWorkThread serves as a single-run guard: it is set on
 * the calling thread and cleared by the main-thread Handler once success or failure has been
 * delivered.
 */
package com.renbenix.album.data.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import us.renbenix.lib.network.HttpUtils;
import us.renbenix.lib.network.NetworkUtils;
import com.renbenix.album.common.PGPreferences;
import com.renbenix.album.data.download.entity.IncrementDataJson;
import com.renbenix.album.data.download.entity.PhotoJson;
import com.renbenix.album.data.download.entity.TagJson;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.album.utils.AlbumConstants;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.lib.util.DebugHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * 增量数据更新
 * 
 */
public class IncrementDataDownloader {

	/**
	 * http请求参数:指定自从什么时间开始
	 */
	public static final String INCREMENT_HTTP_REQUEST_PARAMETER_LASTTIME = "lastTime";

	private static final String TAG = IncrementDataDownloader.class.getSimpleName();

	private static final int MSG_NOTIFY_LISTENER_SUCCESS = 1;

	private static final int MSG_NOTIFY_LISTENER_FAIL = 2;

	private Context mContext;

	private IncrementDataLoadingListener mExternalListener;

	private WorkThread mWorkThread;

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread; clearing mWorkThread
	 * here is what lets startDownloadData start another run.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_NOTIFY_LISTENER_SUCCESS:
				if (mExternalListener != null) {
					mExternalListener.onDownloadFinished();
				}
				mWorkThread = null;
				break;
			case MSG_NOTIFY_LISTENER_FAIL:
				if (mExternalListener != null) {
					mExternalListener.onDownloadFailed();
				}
				mWorkThread = null;
				break;
			default:
				break;
			}
		}
	};

	private IncrementDataDownloader(final Context context) {
		mContext = context;
	}

	private static IncrementDataDownloader mInstance;

	/**
	 * Created lazily, and keeps the application context of the first caller so the shared instance
	 * does not hold on to an Activity.
	 */
	public static IncrementDataDownloader getInstance(final Context context) {
		if (mInstance == null) {
			mInstance = new IncrementDataDownloader(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 设置外部监听事件
	 * 
	 * @param l
	 */
	public void setIncrementDataLoadingListener(final IncrementDataLoadingListener l) {
		mExternalListener = l;
	}

	/**
	 * A call made while a run is still in progress is ignored. A missing or empty saved time
	 * produces a request with no lastTime parameter.
	 */
	public void startDownloadData() {
		if (mWorkThread == null) {
			final String lastTime = PGPreferences.getIncrementDataUpdateTime(mContext);
			mWorkThread = new WorkThread(getRequestUrl(lastTime));
			mWorkThread.start();
		}

	}

	// 更新时间配置为空，即为从来都没有执行过增量更新
	public boolean isNoExecuteBefore() {
		final String lastTime = PGPreferences.getIncrementDataUpdateTime(mContext);
		return lastTime == null || lastTime.length() == 0;
	}

	private class WorkThread extends Thread {

		private final String url;

		public WorkThread(final String url) {
			this.url = url;
		}

		@Override
		public void run() {
			Reader reader = null;
			try {
				// Two timeouts of 60 * 1000 = 60000 ms each.
				final PGImageDownloader downloader = new PGImageDownloader(mContext, 60 * 1000, 60 * 1000);
				final InputStream is = downloader.getStream(url, null);
				reader = new InputStreamReader(is, "UTF-8");
				final Gson gson = new Gson();
				final IncrementDataJson incrementData = gson.fromJson(reader, IncrementDataJson.class);
				// Closing and nulling the reader here means the finally block only closes it when
				// reading or parsing threw.
				reader.close();
				reader = null;
				// Only status 200 counts as success; a null reply or any other status reports
				// failure without touching the database. Any exception, including one from
				// insertData, also reports failure, and because the update time is saved last it
				// is then not advanced.
				if (incrementData != null && incrementData.status == 200) {
					insertData(incrementData.data);
					mHandler.sendEmptyMessage(MSG_NOTIFY_LISTENER_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(MSG_NOTIFY_LISTENER_FAIL);
				}

			} catch (final Exception e) {
				mHandler.sendEmptyMessage(MSG_NOTIFY_LISTENER_FAIL);
			} finally {
				if (reader != null) {
					Utils.closeSilently(reader);
				}
			}
		}
	}

	/**
	 * 插入最新相片，删除已删除的相片，并更新增量更新时间
	 * 
	 * @param result
	 * @throws SQLiteException
	 * @throws IllegalStateException
	 *             context be null
	 */
	private void insertData(final IncrementDataJson.ResultJson result) throws SQLiteException, IllegalStateException {
		if (mContext == null) {
			throw new IllegalStateException("context be null");
		}
		final DebugHelper dh = new DebugHelper();
		dh.start("incrementDataInsert");
		final ContentResolver cr = mContext.getContentResolver();
		// 删除的相片crc32
		final List<String> delCrc32List = result.del;
		// Builds a clause such as photo_crc32 in ('1a','2b') from del ["1a","2b"]; deleteCharAt
		// drops the trailing comma, and a null entry becomes the text 'null' through
		// String.valueOf.
		String delSQL = null;
		if (delCrc32List != null && delCrc32List.size() > 0) {
			final StringBuilder deleteStr = new StringBuilder();
			deleteStr.append("photo_crc32 in (");
			for (final String delCrc32 : delCrc32List) {
				// 转义单引号，避免破坏SQL语句
				deleteStr.append("'").append(String.valueOf(delCrc32).replace("'", "''")).append("',");
			}
			deleteStr.deleteCharAt(deleteStr.length() - 1);
			deleteStr.append(")");
			delSQL = deleteStr.toString();
		}
		
		result.del = null;
		// 最新相片添加
		final ArrayList<ContentValues> photoValuesList = new ArrayList<ContentValues>(200);
		final List<TagJson> modeJsons = result.latest;
		if (modeJsons != null) {
			for (int i = 0; i < modeJsons.size(); i++) {
				final TagJson tag = modeJsons.get(i);
				final List<PhotoJson> tmpPics = tag.pictures;
				// A tag whose pictures list is null throws here, which aborts the whole update and
				// reports failure before anything is written.
				for (final PhotoJson photo : tmpPics) {
					ContentValues valuesPhoto = new ContentValues(10);
                    valuesPhoto.put("photo_key", photo.key);
                    valuesPhoto.put("photo_id", photo.id);
                    valuesPhoto.put("width", photo.w);
                    valuesPhoto.put("height", photo.h);
                    valuesPhoto.put("hasAudio", photo.hasAudio);
                    valuesPhoto.put("avgColor", photo.avgColor);
                    valuesPhoto.put("photo_crc32", photo.crc32);
                    // sp holds seconds as decimal text, stored here in milliseconds, e.g.
                    // "1400000000.5" gives 1400000000500.0; text that is not a number throws
                    // NumberFormatException and fails the run.
                    valuesPhoto.put("timestamp", Double.parseDouble(photo.sp) * 1000);
					// date and week come from the enclosing tag, so every picture in one tag
					// shares them.
					valuesPhoto.put("date", PGAlbumUtils.changeToTimeStamp(tag.date));
					valuesPhoto.put("week", tag.week);
					photoValuesList.add(valuesPhoto);
					
					// 释放引用
					photo.key = null;
					photo.id = null;
					photo.sp = null;
					photo.crc32 = null;
				}
				tag.date = null;
				tmpPics.clear();
				tag.pictures = null;
			}
			modeJsons.clear();
		}
		result.latest = null;
		dh.mark("prepare data");

		int photoValuesListSize = photoValuesList.size();

		if (photoValuesListSize > 0) {
			// Inserts run before deletes, so a crc32 listed in both latest and del ends up matched
			// by the delete clause.
			final ContentValues[] contentValuesArray = photoValuesList.toArray(new ContentValues[0]);
			cr.bulkInsert(PGAlbum.PGPhotoInfo.CONTENT_URI, contentValuesArray);
		}
		dh.mark("ins db" + ",count:" + photoValuesListSize);
		// 删除相片
		if (delSQL != null) {
			cr.delete(PGAlbum.PGPhotoInfo.CONTENT_URI, delSQL, null);
		}
		dh.mark("del db");

		// 更新增量更新配置
		PGPreferences.setIncrementDataUpdateTime(mContext, result.lastTime);
		dh.end();
	}

	/**
	 * The signature is computed from the same parameter map as the query and appended as the final
	 * sig parameter.
	 */
	private String getRequestUrl(final String lastTime) {
		final Map<String, String> finalParamSet = AlbumConstants.buildCommonRequestParam(mContext);
		String requestUrl = "";
		try {
			if (lastTime != null && lastTime.length() > 0) {
				finalParamSet.put(INCREMENT_HTTP_REQUEST_PARAMETER_LASTTIME, lastTime);
			}

			requestUrl = HttpUtils.getUrl("https://cloud.photo-service.example/v2/page/getNew", finalParamSet);
			final String requesetSig = NetworkUtils.getSigByParamMap(finalParamSet);
			requestUrl = requestUrl + "&sig=" + requesetSig;

		} catch (final IOException e) {
			Assert.assertTrue(false);
		}
		return requestUrl;
	}

	public interface IncrementDataLoadingListener {
		public void onDownloadFinished();

		public void onDownloadFailed();

	}
}
