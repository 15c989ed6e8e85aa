/*
 * Shows a share dialog with five targets and sends the item's title, description, link and a
 * preview image to the one chosen. The constructor starts an asynchronous load of the image into
 * mBitmap. onItemClick checks the network and the target app's installation, then uses that
 * bitmap; if it is still null or recycled, it loads it synchronously on a worker thread and posts
 * the share back to the UI thread. Weibo sharing needs the token read in onCreate, and without a
 * valid session it launches an authorization activity carrying the share data. initData fixes the
 * item order that onItemClick's positions rely on.
 */
package us.renbenix.baby360.album.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbenix.album.common.PGLog;
import com.renbenix.share.local.LocalQQShare;
import com.renbenix.share.local.LocalQzoneShare;
import us.renbenix.baby360.share.LocalWXShare;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.WBShareHelper;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.share.AccessTokenKeeper;
import us.renbenix.baby360.share.BaseShareView;
import us.renbenix.baby360.share.PicItem;
import us.renbenix.baby360.share.WBAuthActivity;

public class ShareVideoViewDialog extends BaseShareView implements AdapterView.OnItemClickListener {

	public static final String TAG = "ShareVideoViewDialog";  //日志标志

	private Activity mActivity;
	private String mUri;  //分享文件的uri
	private String mTitle;//分享标题
	public String mDescription;//分享描述
	private String mImageUrl;//该图片仅仅用做分享图片用，不做分享添加
	private String mType; //类型，      用来区分电影分享还是宝宝秀分享。
	/**
	 * Volatile because it is written by the image loader callback and by worker threads and read
	 * on the UI thread; null or recycled means the image cannot be used yet.
	 */
	private volatile Bitmap mBitmap; // 分享图片的位图，用来对微信分享图片，
	/**
	 * Set in onCreate from AccessTokenKeeper and read only by case 2 of onItemClick, so that case
	 * relies on onCreate having run first.
	 */
	private Oauth2AccessToken mAccessToken;
	// 图片加载配置：内存与磁盘缓存
	private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();


	/**
	 * The image URL is used both by the asynchronous preload started here and by the synchronous
	 * fallback in onItemClick; a type of "vedio" turns on the statistics events.
	 */
	public ShareVideoViewDialog(Activity activity, String uri, String title, String description, String mImageUrl, String type) {
		super(activity);
		mActivity = activity;
		mUri = uri;
		mTitle = title;
		mDescription = description;
		this.mImageUrl = mImageUrl;
		mType = type;
		// 异步方法，加载图片。
		getSharePicBitmap(mImageUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!ShareModuleUtil.hasNet(mActivity)) {
			CommonToast.makeText(mActivity, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
		} else {
			// Starts true so the default case shows no not-installed toast below; each numbered
			// case overwrites it with its own install check.
			boolean isShareWebExist = true;
			switch (position) {
				case 0://微信好友
					isShareWebExist = LocalWXShare.validateInstall(mActivity);
					if (isShareWebExist) {// 微信中，
						// The async load from the constructor may not have finished, or may have
						// failed, so the bitmap is fetched here with loadImageSync, which blocks
						// until it returns. It therefore runs on a new thread and the share is
						// handed back to the main thread.
						if (mBitmap == null || mBitmap.isRecycled()) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									mBitmap = ImageLoader.getInstance().loadImageSync(mImageUrl, mDisplayImageOptions);
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LocalWXShare.sendImageToWeiXinChats(mActivity, mBitmap, mUri, false, mTitle, mDescription, true);
										}
									});
								}
							}).start();
							PGLog.i("zhouwei", "图片还没加载完成");
						} else {
							LocalWXShare.sendImageToWeiXinChats(mActivity, mBitmap, mUri, false, mTitle, mDescription, true);
							PGLog.i("zhouwei", "图片加载完成");
						}
						// Only the "vedio" type records a statistics event, and the same check
						// follows every target.
						if (mType.equals("vedio")) {//如果是电影的分享，则进行友盟统计
							Statistics.onEvent("电影分享操作", "微信好友");
						}
					}
					break;
				case 1: //微信朋友圈
					isShareWebExist = LocalWXShare.validateInstall(mActivity);
					if (isShareWebExist) {
						if (mBitmap == null || mBitmap.isRecycled()) {
							PGLog.i("zhouwei", "图片还没加载完成");
							new Thread(new Runnable() {
								@Override
								public void run() {
									mBitmap = ImageLoader.getInstance().loadImageSync(mImageUrl, mDisplayImageOptions);
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LocalWXShare.sendImageToWeiXinFriends(mActivity, mBitmap, mUri, false, mTitle, mDescription, true);
										}
									});
								}
							}).start();
						} else {
							PGLog.i("zhouwei", "图片加载完成");
							LocalWXShare.sendImageToWeiXinFriends(mActivity, mBitmap, mUri, false, mTitle, mDescription, true);
						}
						// 进行统计
						if (mType.equals("vedio")) {
							Statistics.onEvent("电影分享操作", "朋友圈");
						}
					}
					break;
				case 2://新浪微博
					isShareWebExist = WBShareHelper.isInstalledWeiBo(mActivity);
					if (isShareWebExist) {
						// 会话已开启
						if (mAccessToken.isSessionValid()) {
							// Unlike cases 0 and 1, the bitmap check runs inside the worker
							// thread, so a thread is started even when the bitmap is ready;
							// WBShareHelper is still built and sent on the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (mBitmap == null || mBitmap.isRecycled()) {
										mBitmap = ImageLoader.getInstance().loadImageSync(mImageUrl, mDisplayImageOptions);
									}
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											WBShareHelper wbShareHelp = new WBShareHelper(mActivity, mTitle, mDescription, mBitmap, mUri);
											wbShareHelp.sendMultiMessage(mType);
										}
									});
								}
							}).start();
						} else {
							// Without a valid session nothing is shared here; the share fields are
							// handed to WBAuthActivity under these string keys instead.
							Intent intent = new Intent(mActivity, WBAuthActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("title", mTitle);
							bundle.putString("description", mDescription);
							bundle.putString("imageUrl", mImageUrl);
							bundle.putString("videoUrl", mUri);
							bundle.putString("type", mType);
							intent.putExtras(bundle);
							mActivity.startActivity(intent);
						}
						// 统计
						if (mType.equals("vedio")) {
							Statistics.onEvent("电影分享操作", "新浪微博");
						}
					}
					break;
				case 3://QQ空间
					isShareWebExist = LocalQzoneShare.validateInstall(mActivity);
					if (isShareWebExist) {
						// The QQ targets receive the image URL rather than a bitmap, so they
						// neither wait for mBitmap nor start a thread.
						LocalQzoneShare qzoneShare = new LocalQzoneShare();
						qzoneShare.sharePicture(mActivity, null, mTitle, mDescription, mImageUrl, mUri);
					}
					// 分享到QQ空间的统计记为其它
					if (mType.equals("vedio")) {
						Statistics.onEvent("电影分享操作", "其它");
					}
					break;
				case 4://QQ 好友
					isShareWebExist = LocalQQShare.validateInstall(mActivity);
					if (isShareWebExist) {
						LocalQQShare qqShare = new LocalQQShare();
						qqShare.sharePicture(mActivity, null, mTitle, mDescription, mImageUrl, mUri);
					}
					// 进行统计
					if (mType.equals("vedio")) {
						Statistics.onEvent("电影分享操作", "QQ好友");
					}
					break;
				default:
					// do nothing
					break;
			}
			// Example: position 3 with the Qzone app missing leaves the flag false and shows the
			// QQ tip; a position outside 0 to 4 keeps it true and shows nothing.
			if (!isShareWebExist) {
				if (position == 0 || position == 1) {//微信好友和微信朋友圈
					showShareWebNotExistToast(R.string.share_wechat_not_exsit_tip);//微信没安装的提示
				} else if (position == 2) {//微博
					showShareWebNotExistToast(R.string.share_weibo_not_exsit_tip);
				} else if (position == 3 || position == 4) {//qq空间和qq好友
					showShareWebNotExistToast(R.string.share_QQ_not_exsit_tip);
				}
			}
		}

	}

	/**
	 * 异步方法，加载图片位图信息
	 * @param imageUrl 分享图片的地址
	 */
	public void getSharePicBitmap(String imageUrl) {
		// Uses the same cache options as the synchronous fallback in onItemClick, so a later
		// loadImageSync for the same URL can be served from the memory or disk cache.
		ImageLoader.getInstance().loadImage(imageUrl,mDisplayImageOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only a completed load sets mBitmap; a failed or cancelled load leaves it as it
				// was, and onItemClick then loads it on a new thread.
				mBitmap = loadedImage;
				PGLog.i("zhouwei", "加载完成。。fuck");
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Used only for the not-installed tips; the no-network message in onItemClick builds its toast
	 * inline.
	 */
	private void showShareWebNotExistToast(int res) {
		CommonToast toast = CommonToast.makeText(mActivity, res, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void initData() {
		// Each list index is the position handled by the case with the same label in onItemClick
		// and by its not-installed tip mapping, so reordering items here means changing both
		// places.
		mItems = new ArrayList<PicItem>();

		PicItem item0 = new PicItem(R.drawable.album_photo_share_by_weixin, "微信好友");
		mItems.add(item0);

		PicItem item1 = new PicItem(R.drawable.album_photo_share_by_weixin_timeline, "朋友圈");
		mItems.add(item1);

		PicItem item2 = new PicItem(R.drawable.album_share_photo_by_sina_weibo, "新浪微博");
		mItems.add(item2);

		PicItem item3 = new PicItem(R.drawable.album_share_pohto_by_qq_zone, "QQ空间");
		mItems.add(item3);

		PicItem item4 = new PicItem(R.drawable.album_photo_share_by_qq, "QQ好友");
		mItems.add(item4);
	}
}
