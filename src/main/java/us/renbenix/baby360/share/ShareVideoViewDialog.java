/*
 * Shows a share sheet for one link (URL, title, description, thumbnail URL) with five targets and
 * sends the chosen one through ShareManager. The constructor starts an asynchronous thumbnail load
 * that fills mBitmap. onItemClick checks the network, notifies the optional statistics listener,
 * records an event and dispatches by item position. WeChat chat, WeChat timeline and Weibo share
 * with mBitmap when it is usable; otherwise a new thread loads the image synchronously and posts
 * it to mHandler, which finishes the share. QQ and QQ Zone are given the image URL instead of a
 * bitmap.
 */
package us.renbenix.baby360.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbenix.album.common.PGLog;

import java.util.ArrayList;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.utils.Statistics;

public class ShareVideoViewDialog extends BaseShareView implements AdapterView.OnItemClickListener {
    public static final String TAG = "ShareVideoViewDialog";
    private Activity mActivity;
    public String mDescription;
    private ShareStatisticsListener mShareStatisticsListener;
    /**
     * The preload and the fallback synchronous loads use these same options, so a later load of
     * the same URL may be served from the memory or disk cache.
     */
    private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private String mUri;
    private String mTitle;
    /**
     * Set by the preload listener on success; stays null if that load fails or has not finished,
     * which sends the bitmap-based targets down the worker-thread path.
     */
    private Bitmap mBitmap;
    private String mImageUrl;
    /**
     * Item positions, which must match the order in initData: for example, the third item (index
     * 2) is Sina Weibo and maps to SHARE_WB.
     */
    public static final int SHARE_WX_CHAT = 0;
    public static final int SHARE_WX_FRIENDS = 1;
    public static final int SHARE_WB = 2;
    public static final int SHARE_QZINE = 3;
    public static final int SHARE_QQ = 4;

    public static final int HANDLE_SHARE_TO_WEIBO = 5;
    public static final int HANDLE_SHARE_TO_WCHAET = 6;
    public static final int HANDLE_SHARE_TO_WCHAET_FRIENDS = 7;


    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the dialog, and ShareManager is called there rather than on the loader thread.
     * msg.obj can be null, because loadImageSync returns null when loading fails, and it is passed
     * on unchanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == HANDLE_SHARE_TO_WEIBO) {
                Bitmap bitmap = (Bitmap) msg.obj;

                ShareManager.shareToWB(mActivity, bitmap, mImageUrl, mTitle, mUri, mDescription);
            } else if (msg.what == HANDLE_SHARE_TO_WCHAET) {
                Bitmap bmt = (Bitmap) msg.obj;
                ShareManager.shareToWXChats(mActivity, bmt, mUri, mTitle, mDescription, ShareManager.SHARE_TYPE_LINK);

            } else if (msg.what == HANDLE_SHARE_TO_WCHAET_FRIENDS) {
                Bitmap bitmap = (Bitmap) msg.obj;
                ShareManager.shareToWXFriends(mActivity, bitmap, mUri, mTitle, mDescription, ShareManager.SHARE_TYPE_LINK);
            }
        }
    };


    public ShareVideoViewDialog(Activity activity, String url, String title, String description, String imageUrl) {
        super(activity);
        this.mActivity = activity;
        this.mUri = url;
        this.mTitle = title;
        this.mDescription = description;
        this.mImageUrl = imageUrl;
        // Returns at once; mBitmap is filled later by the loading listener.
        getSharePicBitmap(mImageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    /**
     * 设置分享统计监听器
     *
     * @param mShareStatisticsListener 监听器
     */
    public void setShareStatisticsListener(ShareStatisticsListener mShareStatisticsListener) {
        this.mShareStatisticsListener = mShareStatisticsListener;
    }


    /**
     * 分享统计接口
     */
    public interface ShareStatisticsListener {
        void onShareStatistics(int position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network connection only a toast is shown: the listener is not called and no
        // event is recorded.
        if (!ShareModuleUtil.hasNet(mActivity)) {
            CommonToast.makeText(mActivity, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
        } else {
            // The listener is optional and gets the raw item position before the share starts.
            if (mShareStatisticsListener != null) {
                mShareStatisticsListener.onShareStatistics(position);
            }

            switch (position) {
                // QQ Zone, like QQ below, takes the image URL rather than a bitmap, so it never
                // waits for the thumbnail.
                case SHARE_QZINE:
                    Statistics.onEvent("首页_分享运营内容", "其他");
                    ShareManager.shareToQzine(mActivity, mTitle, mDescription, mImageUrl,mUri);
                    break;
                case SHARE_WX_CHAT:
                    Statistics.onEvent("首页_分享运营内容", "微信好友");
                    // A recycled bitmap can no longer be drawn, so it is treated like a missing
                    // one and the image is loaded again.
                    if (mBitmap == null||mBitmap.isRecycled()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PGLog.i("FK", "start  share to wChart thread");
                                // loadImageSync blocks until the image loads or fails, which is
                                // why it runs on its own thread; the result returns through
                                // mHandler tagged with this target's code.
                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(mImageUrl, mDisplayImageOptions);
                                Message msg = new Message();
                                msg.what = HANDLE_SHARE_TO_WCHAET;
                                msg.obj = bitmap;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    } else {
                        ShareManager.shareToWXChats(mActivity, mBitmap,mUri, mTitle, mDescription, ShareManager.SHARE_TYPE_LINK);
                    }

                    break;
                case SHARE_WX_FRIENDS:
                    Statistics.onEvent("首页_分享运营内容", "朋友圈");
                    if (mBitmap == null||mBitmap.isRecycled()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PGLog.i("FK", "start  share to firends thread");
                                Bitmap btm = ImageLoader.getInstance().loadImageSync(mImageUrl, mDisplayImageOptions);
                                Message msg = new Message();
                                msg.what = HANDLE_SHARE_TO_WCHAET_FRIENDS;
                                msg.obj = btm;
                                mHandler.sendMessage(msg);
                            }
                        }).start();

                    } else {
                        ShareManager.shareToWXFriends(mActivity, mBitmap, mUri, mTitle, mDescription, ShareManager.SHARE_TYPE_LINK);
                    }
                    break;
                case SHARE_WB:

                    Statistics.onEvent("首页_分享运营内容", "新浪微博");
                    if (mBitmap == null||mBitmap.isRecycled()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PGLog.i("FK", "start  share to weibo thread");
                                Bitmap bmt = ImageLoader.getInstance().loadImageSync(mImageUrl, mDisplayImageOptions);
                                Message msg = new Message();
                                msg.what = HANDLE_SHARE_TO_WEIBO;
                                msg.obj = bmt;
                                mHandler.sendMessage(msg);
                            }
                        }).start();

                    } else {
                        ShareManager.shareToWB(mActivity, mBitmap, mImageUrl, mTitle, mUri, mDescription);
                    }
                    break;
                case SHARE_QQ:
                    Statistics.onEvent("首页_分享运营内容", "QQ好友");
                    ShareManager.shareToQQ(mActivity, mTitle, mDescription, mImageUrl,mUri);
                    break;

            }
        }

    }

    /**
     * Loads the image asynchronously and stores it in mBitmap on completion. Start, failure and
     * cancel are ignored, so on failure mBitmap keeps its previous value.
     */
    public void getSharePicBitmap(String path) {
        ImageLoader.getInstance().loadImage(path, mDisplayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                mBitmap = bitmap;
                PGLog.i("devlog", "加载完成。。fuck");
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * The int is a string resource id used as the toast text.
     */
    private void showShareWebNotExistToast(int appName) {
        CommonToast toast = CommonToast.makeText(mActivity, appName, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The order here defines the click positions, from index 0 (WeChat friends) to index 4 (QQ
     * friends), so reordering the items requires changing the SHARE_* constants to match.
     */
    @Override
    public void initData() {
        mItems = new ArrayList<PicItem>();
        mItems.add(new PicItem(R.drawable.album_photo_share_by_weixin, "微信好友"));
        mItems.add(new PicItem(R.drawable.album_photo_share_by_weixin_timeline, "朋友圈"));
        mItems.add(new PicItem(R.drawable.album_share_photo_by_sina_weibo, "新浪微博"));
        mItems.add(new PicItem(R.drawable.album_share_pohto_by_qq_zone, "QQ空间"));
        mItems.add(new PicItem(R.drawable.album_photo_share_by_qq, "QQ好友"));
    }
}
