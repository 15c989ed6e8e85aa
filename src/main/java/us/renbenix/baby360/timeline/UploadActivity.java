/*
 * Shows the current baby's pending uploads in a list and keeps each row's progress and status
 * current. onCreate starts the photo, story and video flushes, loads the upload list into the
 * adapter, and registers the activity as an observer on the album buffer. Observer updates are
 * applied to the matching row, and successful rows are dropped shortly afterwards. A connectivity
 * receiver restarts the flushes when a network returns and the Wi-Fi preference allows it. The
 * title's retry button appears only when every remaining item has failed.
 */
package us.renbenix.baby360.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.ui.TitleView;
import com.rockerhieu.emoji.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyUploadResult;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.utils.TextUtil;
import us.renbenix.lib.async.AsyncTaskFragmentActivity;
import us.renbenix.uilext.view.UilImageView;

/**
 * 上传进度界面
 *
 */
public class UploadActivity extends AsyncTaskFragmentActivity implements OnClickListener, Observer {
	private ImageView mBackImg;
	private TextView mRetryTxt;
	private ListView mListView;
	private TextView mEmptyTxt;
	private UploadAdapter mAdapter;
	private BroadcastReceiver mWifiStateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_activity);
		mEmptyTxt = (TextView) findViewById(R.id.upload_empty);
		TitleView titleView = (TitleView) findViewById(R.id.upload_title);
		mBackImg = titleView.getBackBtn();
		mRetryTxt = titleView.getRightBtn();
		mListView = (ListView) findViewById(R.id.upload_listview);
		mListView.setEmptyView(mEmptyTxt);
		titleView.setTiTleText(R.string.upload_title);
		titleView.getRightImageBtn().setVisibility(View.GONE);
		mRetryTxt.setVisibility(View.VISIBLE);
		mRetryTxt.setTextColor(Color.WHITE);
		mRetryTxt.setText(R.string.upload_retry);
		mRetryTxt.setOnClickListener(this);
		mBackImg.setOnClickListener(this);

		// Listens for both Wi-Fi state and general connectivity changes; it is unregistered in
		// onDestroy.
		mWifiStateReceiver = new WifiStateReceiver();
		IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mWifiStateReceiver, intentFilter);

		// The flushes start before the list is queried, so the list reflects whatever the buffer
		// holds once uploading has begun.
		checkStartUpload();
		List<BabyUploadResult> uploadList = Baby360.getAlbumBuffer().queryBabyDataToUpload(Baby360.getMyAlbum().getBabyId());
		mAdapter = new UploadAdapter(uploadList);
		mListView.setAdapter(mAdapter);
		// The adapter must exist before registering, because update() ignores notifications while
		// mAdapter is null.
		Baby360.getAlbumBuffer().addUploadResultObserver(Baby360.getMyAlbum().getBabyId(), this);
		// The retry button is made visible earlier in onCreate, and this call hides it again
		// unless the list is non-empty and all items have failed.
		checkIfAllError();
	}

	private class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// When connectivity is lost, only a toast is shown. When it returns, uploads
				// restart only if canUpload allows them under the Wi-Fi preference.
				if (!hasNet()) {
					CommonToast.makeText(context, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
				} else if (canUpload()) {
					checkStartUpload();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackImg) {
			onBackPressed();
		} else if (v == mRetryTxt) {
			reUploadAll();
			Statistics.onEvent("\u4e0a\u4f20\u8fdb\u5ea6_\u70b9\u51fb\u91cd\u8bd5", "\u70b9\u51fb\u91cd\u8bd5");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Statistics.onEvent("\u4e0a\u4f20\u8fdb\u5ea6_\u70b9\u51fb\u91cd\u8bd5", "\u70b9\u51fb\u8fd4\u56de");
	}

	private class UploadAdapter extends BaseAdapter implements OnClickListener {
		/**
		 * The constructor copies the items into the adapter's own list, so removing rows here
		 * leaves the caller's list untouched.
		 */
		private List<BabyUploadResult> mUploadList = new ArrayList<BabyUploadResult>();
		private static final int MAX_PROGRES = 100;

		public UploadAdapter(List<BabyUploadResult> uploadList) {
			mUploadList.addAll(uploadList);
		}

		@Override
		public int getCount() {
			return mUploadList.size();
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < getCount()) {
				return mUploadList.get(position);
			}
			return null;
		}

		/**
		 * Copies status and progress onto the adapter's own element, found with indexOf, so the
		 * model stays right even when the row is off screen. It then redraws only the visible row,
		 * if there is one. The row is found by the progress bar tagged with that element in
		 * getView. From there it walks up the parents to the view whose tag is the ViewHolder.
		 */
		public void updateItem(BabyUploadResult babyUpload) {
			int index = mUploadList.indexOf(babyUpload);
			if (index >= 0 && index < mUploadList.size()) {
				View progressBar = mListView.findViewWithTag(getItem(index));
				BabyUploadResult toUpdateResult = mUploadList.get(index);
				toUpdateResult.status = babyUpload.status;
				toUpdateResult.progress = babyUpload.progress;
				if (progressBar != null) {
					ViewHolder viewHolder = null;
					View parent = (View) progressBar.getParent();
					while (parent != null) {
						if (parent.getTag() instanceof ViewHolder) {
							viewHolder = (ViewHolder) parent.getTag();
							break;
						}
						parent = (View) parent.getParent();
					}
					if (viewHolder != null) {
						setProgress(viewHolder, toUpdateResult);
					}
				}

			}

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// New rows store their holder as the root view's tag. Recycled rows reuse that
				// holder, and every branch below resets visibility so no stale state from another
				// item shows.
				convertView = LayoutInflater.from(UploadActivity.this).inflate(R.layout.upload_item_layout, null);
				holder = new ViewHolder();
				holder.babyImage = (UilImageView) convertView.findViewById(R.id.upload_item_img);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.upload_item_progress);
				holder.progressTxt = (TextView) convertView.findViewById(R.id.upload_item_txt);
				holder.statusImg = (ImageView) convertView.findViewById(R.id.upload_item_icon);
				holder.storyTxt = (EmojiconTextView) convertView.findViewById(R.id.upload_item_story);
				holder.videoMarkImg = (ImageView) convertView.findViewById(R.id.upload_item_video_mark);
				holder.progressBar.setMax(MAX_PROGRES);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BabyUploadResult babyUpload = (BabyUploadResult) getItem(position);
			BabyData babyData = babyUpload.babyData;
			// updateItem relies on this tag to locate the row for a given upload result.
			holder.progressBar.setTag(babyUpload);
			// type 1: photo, 3: story, 2: video
			if (babyData.getType() == 1) {
				int size = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_item_image_size);
				String uri = ((BabyPhoto) babyData).getUriWithPrefix();
				if (null != uri && uri.startsWith("http")) {
					// Adds a sizing query to remote photo URIs. For example, a size of 120 gives
					// "?imageView/3/h/120/w/120/q/100".
					uri += "?imageView/3/h/" + size + "/w/" + size + "/q/100";
				}
				holder.babyImage.setImageUri(uri, R.drawable.dynamic_baby_image_default);
				holder.babyImage.setVisibility(View.VISIBLE);
				holder.storyTxt.setVisibility(View.GONE);
				holder.videoMarkImg.setVisibility(View.GONE);
			} else if (babyData.getType() == 3) {
				BabyStory babyStory = (BabyStory) babyData;
				holder.babyImage.setVisibility(View.GONE);
				holder.storyTxt.setVisibility(View.VISIBLE);
				holder.videoMarkImg.setVisibility(View.GONE);
				String text = babyStory.getTextContent();
				holder.storyTxt.setText(text);
				if (TextUtil.isBlank(text)) {
					holder.storyTxt.setBackgroundColor(getResources().getColor(R.color.loading_color));
				} else {
					holder.storyTxt.setBackgroundColor(0);
				}
			} else if (babyData.getType() == 2) {
				BabyVideo babyVideo = (BabyVideo) babyData;
				String uri = babyVideo.getCoverUrl();
				if (null != uri && !uri.startsWith("http://") && !uri.startsWith("file://")) {
					File file = new File(uri);
					if (file.exists()) {
						uri = "file://" + uri;
					}
				}
				holder.babyImage.setVisibility(View.VISIBLE);
				holder.videoMarkImg.setVisibility(View.VISIBLE);
				holder.storyTxt.setVisibility(View.GONE);
				holder.babyImage.setImageUri(uri, R.drawable.dynamic_baby_image_default);
			} else {
				holder.babyImage.setVisibility(View.GONE);
				holder.storyTxt.setVisibility(View.GONE);
				holder.videoMarkImg.setVisibility(View.GONE);
			}
			setProgress(holder, babyUpload);
			// The position tag is read back in onClick to find the tapped item.
			holder.statusImg.setTag(Integer.valueOf(position));
			holder.statusImg.setOnClickListener(this);
			return convertView;
		}

		// status 0: uploading, 1: success, 2: failed, 4: waiting
		private void setProgress(final ViewHolder holder, BabyUploadResult babyUpload) {
			// The fraction is scaled to MAX_PROGRES and truncated. For example, 0.456 becomes 45.
			int progress = (int) (babyUpload.progress * 100);
			switch (babyUpload.status) {
				case BabyUploadResult.STATUS_UPLOADING: {
					holder.progressBar.setProgress(progress);
					holder.progressBar.setSecondaryProgress(0);
					holder.progressTxt.setText(progress + "%");
					holder.progressTxt.setVisibility(View.VISIBLE);
					holder.statusImg.setVisibility(View.GONE);
					break;
				}

				case BabyUploadResult.STATUS_SUCCESS: {
					holder.progressBar.setProgress(progress);
					holder.progressBar.setSecondaryProgress(0);
					holder.progressTxt.setVisibility(View.GONE);
					holder.statusImg.setVisibility(View.VISIBLE);
					holder.statusImg.setImageResource(R.drawable.upload_success);
					break;
				}

				case BabyUploadResult.STATUS_ERROR: {
					// Failed and waiting items show the amount already reached as secondary
					// progress, with the primary progress cleared.
					holder.progressBar.setProgress(0);
					holder.progressBar.setSecondaryProgress(progress);
					holder.progressTxt.setVisibility(View.GONE);
					holder.statusImg.setVisibility(View.VISIBLE);
					holder.statusImg.setImageResource(R.drawable.upload_error);
					break;
				}

				case BabyUploadResult.STATUS_WAITING: {
					holder.progressBar.setProgress(0);
					holder.progressBar.setSecondaryProgress(progress);
					// The percentage text is set but stays hidden, because the status icon is
					// shown instead.
					holder.progressTxt.setText(progress + "%");
					holder.progressTxt.setVisibility(View.GONE);
					holder.statusImg.setVisibility(View.VISIBLE);
					holder.statusImg.setImageResource(R.drawable.upload_waiting);
					break;
				}
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.upload_item_icon:
					int pos = (Integer) v.getTag();
					BabyUploadResult babyUpload = (BabyUploadResult) getItem(pos);
					// Tapping the icon retries only failed items; taps on waiting or finished
					// items do nothing.
					if (babyUpload.status == BabyUploadResult.STATUS_ERROR) {
						reUpload(babyUpload);
					}
					break;
				default:
					break;
			}
		}

		class ViewHolder {
			UilImageView babyImage;
			ProgressBar progressBar;
			TextView progressTxt;
			ImageView statusImg;
			EmojiconTextView storyTxt;
			ImageView videoMarkImg;
		}
	}

	/**
	 * Retries one failed item under the same rule as reUploadAll: the upload task of its kind
	 * runs again.
	 */
	private void reUpload(final BabyUploadResult babyUpload) {
		// Calls the flush that matches the item's type with the current baby id. The item itself
		// is not passed along. Unknown types do nothing.
		if (canRetry()) {
			String babyId = Baby360.getMyAlbum().getBabyId();
			switch (babyUpload.babyData.getType()) {
				case 1:
					Baby360.getAlbumBuffer().flushPhotos(babyId);
					break;
				case 2:
					Baby360.getAlbumBuffer().flushVideo(babyId);
					break;
				case 3:
					Baby360.getAlbumBuffer().flushStory(babyId);
					break;
				default:
					break;
			}
		}
	}

	private void reUploadAll() {
		if (canRetry()) {
			String babyId = Baby360.getMyAlbum().getBabyId();
			Baby360.getAlbumBuffer().flushPhotos(babyId);
			Baby360.getAlbumBuffer().flushStory(babyId);
			Baby360.getAlbumBuffer().flushVideo(babyId);
		}
	}

	private boolean canRetry() {
		// The Wi-Fi-only preference defaults to true when it is unset. With it on, uploads need
		// Wi-Fi to be enabled; a disabled Wi-Fi returns false without a toast. With it off, any
		// connected network is enough, and having no network shows a toast. The Wi-Fi test looks
		// only at the adapter's enabled state, not at whether it is connected.
		boolean uploadonlybywifi = Baby360.getPreferences().getBoolean("key_sync_photo_by_wifi", true);
		WifiManager wi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean toUpload = false;
		if (wi != null && wi.getWifiState() == WifiManager.WIFI_STATE_ENABLED && uploadonlybywifi) {
			toUpload = true;
		} else if (uploadonlybywifi) {
			toUpload = false;
		} else if (hasNet()) {
			toUpload = true;
		} else {
			toUpload = false;
			CommonToast.makeText(this, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
		}
		return toUpload;
	}

	public void checkIfAllError() {
		// An empty list counts as not all failed. For example, two failed items plus one waiting
		// item also keep the button hidden.
		boolean allError = mAdapter.getCount() == 0 ? false : true;
		for (BabyUploadResult babyUpload : mAdapter.mUploadList) {
			if (babyUpload.status != BabyUploadResult.STATUS_ERROR) {
				allError = false;
				break;
			}
		}
		if (allError) {
			mRetryTxt.setVisibility(View.VISIBLE);
		} else {
			mRetryTxt.setVisibility(View.GONE);
		}
	}

	@Override
	public void update(Observable observable, final Object data) {
		if (mAdapter == null || !(data instanceof BabyUploadResult)) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.updateItem((BabyUploadResult) data);
				int status = ((BabyUploadResult) data).status;
				// Only a final state, failure or success, can change whether all remaining items
				// have failed, so only those trigger the check.
				if (status == BabyUploadResult.STATUS_ERROR) {
					checkIfAllError();
				} else if (status == BabyUploadResult.STATUS_SUCCESS) {
					checkIfAllError();
				}
			}
		});
		// Success rows stay on screen for 800 ms showing the success icon, then are removed. The
		// list is then redrawn and the retry button is re-evaluated.
		if (((BabyUploadResult) data).status == BabyUploadResult.STATUS_SUCCESS) {
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Removal uses the notified object, so it depends on that object matching an
					// element of mUploadList under equals.
					mAdapter.mUploadList.remove(data);
					mAdapter.notifyDataSetChanged();
					checkIfAllError();
				}
			}, 800);
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate before the activity goes away.
		Baby360.getAlbumBuffer().deleteUploadResultObserver(Baby360.getMyAlbum().getBabyId(), this);
		unregisterReceiver(mWifiStateReceiver);
		super.onDestroy();
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean hasNet() {
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null) {
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same wifi rule as reUploadAll, without the connectivity check. The receiver checks hasNet
	 * first.
	 */
	private boolean canUpload() {
		boolean toUpload = false;
		boolean uploadonlybywifi = Baby360.getPreferences().getBoolean("key_sync_photo_by_wifi", true);
		if (uploadonlybywifi) {
			WifiManager wi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// Here Wi-Fi only needs to be enabled to allow uploading.
			if (wi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				toUpload = true;
			}
		} else {
			toUpload = true;
		}
		return toUpload;
	}

	/**
	 * Starts the photo, story and video flushes for the current baby without checking the network
	 * or the Wi-Fi preference. The receiver applies those checks before calling it.
	 */
	private void checkStartUpload() {
		String babyId = Baby360.getMyAlbum().getBabyId();
		Baby360.getAlbumBuffer().flushPhotos(babyId);
		Baby360.getAlbumBuffer().flushStory(babyId);
		Baby360.getAlbumBuffer().flushVideo(babyId);
	}
}
