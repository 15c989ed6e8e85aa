/*
 * Shows one photo with a baby-name and birth watermark above a single row of share targets, and
 * sends a tapped target to a social share, a download or the system share chooser. onCreate reads
 * the "uri" and "babyBirth" extras, sets up the watermarked image, then calls init to build the
 * grid. The adapter's constructor fills mItems, so it must be created before init sizes the grid
 * from that list. Each tap reads the picture URI from the image view at that moment. A download
 * registers a broadcast receiver that reports completion with a toast and stops the download
 * service, and onDestroy unregisters it.
 */
package us.renbenix.baby360.album;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.PicShareHelper;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.album.view.WaterImageView;
import us.renbenix.baby360.download.BabyImageDownloadModel;
import us.renbenix.baby360.download.BabyImageDownloadService;
import us.renbenix.baby360.download.Request;
import us.renbenix.baby360.timeline.model.BabyPhoto;

@Deprecated
public class PicShareActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "PicShareActivity";

    /**
     * URI of the picture to share. It is read again from the image view on every grid tap and then
     * reused by startDownload and systemShare.
     */
    private Uri mUri;
    /**
     * Share targets in display order. A tap's grid position equals its index here, and the switch
     * in onItemClick depends on that.
     */
    private List<PicItem> mItems;
    private GridView mGridView;
    private PicShareHelper mPicShareHelper;
    private WaterImageView mImageView;
    private ProgressBar mProgressbar;
    /**
     * Non-null only while registered, so registerDownloadReceiver and unRegisterDownloadReceiver
     * use it as the registration flag.
     */
    private DownloadBroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_pic_share_layout);

        // getExtras() is dereferenced directly, so the launching intent must carry extras. The
        // "uri" value becomes the image view's source path.
        String path = getIntent().getExtras().getString("uri");
        String birth = getIntent().getExtras().getString("babyBirth");
        mImageView = (WaterImageView) findViewById(R.id.image_view);
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        // 宽高设为 wrap_content
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mImageView.setLayoutParams(params);

        // 设置水印
        BabyInfoCache cache = new BabyInfoCache(this);
        // The cached baby name becomes the watermark text, shown together with the birth value
        // from the intent.
        String name = cache.getBabyInfo().babyName;
        mImageView.setText(name);
        mImageView.setBirth(birth);
        mImageView.setImage(path);

        init();
    }

    private void init() {
        TextView titleView = (TextView) findViewById(R.id.title_text_title);
        titleView.setText("分享");
        findViewById(R.id.title_back_btn).setOnClickListener(this);

        mProgressbar = (ProgressBar) findViewById(R.id.share_pic_download_progress);
        mGridView = (GridView) findViewById(R.id.pic_share_gridview);
        // Constructing the adapter fills mItems, which the size calculation below reads. Moving
        // this after that line would dereference a null list.
        PicShareAdapter adapter = new PicShareAdapter();
        mGridView.setAdapter(adapter);

        int size = mItems.size();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final float density = dm.density;

        // The grid is laid out as one row with one column per item, and each slot is 110 dp wide.
        // With 7 items at density 2.0, the grid is 7*110*2 = 1540 px wide and each column is 100*2
        // = 200 px.
        int width = (int) (size * 110 * density);
        int columnWith = (int) (100 * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT);
        mGridView.setLayoutParams(params);

        mGridView.setColumnWidth(columnWith);
        // This spacing is a raw pixel value and is not scaled by density.
        mGridView.setHorizontalSpacing(10);
        // NO_STRETCH keeps every column at exactly the computed width instead of spreading the
        // columns across the grid.
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setNumColumns(size);

        mGridView.setOnItemClickListener(this);
        mPicShareHelper = new PicShareHelper(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mUri = mImageView.getPicUri();
        PGLog.i("zhouwei", "picUri:" + mUri.getPath());
        // Starts as true, so positions 5 and 6, which skip the availability check, cannot reach
        // the not-available toast. The guard below also excludes them explicitly.
        boolean isShareWebExist = true;
        switch (position) {
            // Positions 0 to 4 each check that the target's app is available before sharing. If it
            // is not, nothing is shared and the toast below is shown.
            case 0:
                isShareWebExist = mPicShareHelper.checkSSOIsExist(PicShareHelper.ShareWebName.WEIXIN_FRIENDS);
                if (isShareWebExist) {
                    mPicShareHelper.shareBabyPicToWebSite(mUri, PicShareHelper.ShareWebName.WEIXIN_FRIENDS);
                }
                break;
            case 1:
                isShareWebExist = mPicShareHelper.checkSSOIsExist(PicShareHelper.ShareWebName.WEIXIN_FRIEDNS_LINES);
                if (isShareWebExist) {
                    mPicShareHelper.shareBabyPicToWebSite(mUri, PicShareHelper.ShareWebName.WEIXIN_FRIEDNS_LINES);
                }
                break;
            case 2:
                isShareWebExist = mPicShareHelper.checkSSOIsExist(PicShareHelper.ShareWebName.WEIBO);
                if (isShareWebExist) {
                    mPicShareHelper.shareBabyPicToWebSite(mUri, PicShareHelper.ShareWebName.WEIBO);
                }
                break;
            case 3:
                isShareWebExist = mPicShareHelper.checkSSOIsExist(PicShareHelper.ShareWebName.QZONE);
                if (isShareWebExist) {
                    mPicShareHelper.shareBabyPicToWebSite(mUri, PicShareHelper.ShareWebName.QZONE);
                }
                break;
            case 4:
                isShareWebExist = mPicShareHelper.checkSSOIsExist(PicShareHelper.ShareWebName.QQ);
                if (isShareWebExist) {
                    mPicShareHelper.shareBabyPicToWebSite(mUri, PicShareHelper.ShareWebName.QQ);
                }
                break;
            // Position 5 saves the picture through the download model instead of sharing it.
            case 5:
                startDownload();
                break;
            // Position 6 opens the system chooser for any app that accepts an image stream.
            case 6:
                systemShare("更多分享", mUri);
                break;
        }
        PGLog.i("FUCK", "isShareWebExist = " + isShareWebExist);
        if (!(position == 6 || position == 5)) {
            if (!isShareWebExist) {
                showShareWebNotExistToast();
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent that carries the image URI as EXTRA_STREAM, then shows it in a
     * chooser with the given title.
     */
    private void systemShare(String activityTitle, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, activityTitle));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    /**
     * Adapter over mItems for the share row. Its constructor populates the list, so an instance
     * must exist before mItems is read anywhere else.
     */
    class PicShareAdapter extends BaseAdapter {
        public PicShareAdapter() {
            initData();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item IDs are not used, and every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            PicItem item = mItems.get(position);
            // A row view is inflated only when no recycled view is passed in. Its child views are
            // cached in a ViewHolder stored as the tag, so reused rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pic_share_item, null);
                viewHolder.content = (TextView) convertView.findViewById(R.id.pic_share_item_content);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.pic_share_item_icon);
                convertView.setTag(viewHolder);

            }
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.imageView.setBackgroundResource(item.resId);
            viewHolder.content.setText(item.content);

            return convertView;
        }

        /**
         * The order here defines the positions that onItemClick handles: 0 to 4 are social
         * targets, 5 is download and 6 is more sharing. Reordering this list requires changing
         * that switch as well.
         */
        private void initData() {
            mItems = new ArrayList<PicItem>();
            PicItem item = new PicItem(R.drawable.album_photo_share_by_weixin, "微信好友");
            mItems.add(item);

            item = new PicItem(R.drawable.album_photo_share_by_weixin_timeline, "朋友圈");
            mItems.add(item);

            item = new PicItem(R.drawable.album_share_photo_by_sina_weibo, "微博好友");
            mItems.add(item);

            item = new PicItem(R.drawable.album_share_pohto_by_qq_zone, "QQ空间");
            mItems.add(item);

            item = new PicItem(R.drawable.album_photo_share_by_qq, "QQ好友");
            mItems.add(item);

            item = new PicItem(R.drawable.album_save_pic, "图片下载");
            mItems.add(item);

            item = new PicItem(R.drawable.album_share_photo__more, "更多分享");
            mItems.add(item);
        }

        class ViewHolder {
            TextView content;
            ImageView imageView;
        }
    }

    /**
     * Icon resource and label for one share target.
     */
    class PicItem {
        public int resId;
        public String content;

        PicItem(int resId, String content) {
            this.resId = resId;
            this.content = content;
        }
    }

    /**
     * Wraps the current picture path in a BabyPhoto and passes a one-element list to the shared
     * download model.
     */
    private void startDownload() {
        BabyPhoto curBabyPhoto = new BabyPhoto();
        curBabyPhoto.setUri(mUri.getPath());

        GLogger.i(TAG, "startDownload mCurBabyPhoto = " + curBabyPhoto);

        // The receiver is registered before the request starts, so a fast completion broadcast is
        // not missed. The progress bar stays visible until the success broadcast hides it.
        registerDownloadReceiver();
        mProgressbar.setVisibility(View.VISIBLE);

        ArrayList<BabyPhoto> downPaths = new ArrayList<BabyPhoto>(1);
        downPaths.add(curBabyPhoto);
        // 请求下载
        BabyImageDownloadModel.instance().downloadImage(this, downPaths);

        // This toast confirms that the task was queued, separately from the completion toast the
        // receiver shows later.
        String message = this.getString(R.string.cloud_task_join_task);
        new RotateTextToast(this, message, Toast.LENGTH_SHORT).show();
    }

    private void registerDownloadReceiver() {
        // Only one receiver is registered at a time. Repeated downloads reuse it, so a single
        // broadcast is not handled twice.
        if (mReceiver == null) {
            mReceiver = new DownloadBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("PictureDownloadService.remain_change");
            filter.addAction("intent.action.download_state");
            registerReceiver(mReceiver, filter);
        }
    }

    // 下载状态的广播接收器，在 startDownload 时注册，onDestroy 时注销
    private class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state defaults to -1 when the extra is missing, which falls to the default
            // branch and is ignored.
            int state = intent.getIntExtra("intent.download_state", -1);
            Request request = intent.getParcelableExtra("PictureDownloadService.request");
            // Broadcasts without a request are logged and dropped before any state is handled.
            if (request == null) {
                Log.e(TAG, "INTENT_ACTION_DOWNLOAD_STATE but request == null");
                return;
            }
            switch (state) {
                case BabyImageDownloadService.DownloadState.DOWNLOAD_SUCCESS:
                    // The failure count defaults to 0. For example, 2 failures fills the
                    // partial-error format with 2, while 0 or a missing extra gives the plain
                    // success text.
                    int failed = intent.getIntExtra("fail_pic_count", 0);
                    String message;
                    if (failed > 0) {
                        // 部分下载失败了
                        String tipResultFormat = context.getString(R.string.cloud_task_done_with_error_tip);
                        message = String.format(tipResultFormat, failed);
                    } else {
                        // 全部下载成功
                        message = context.getString(R.string.cloud_task_success_tip);
                    }
                    mProgressbar.setVisibility(View.GONE);

                    CommonToast.makeText(Baby360Application.getAppContext(), message, Toast.LENGTH_SHORT).show();

                    // After success the download service is stopped explicitly.
                    Intent service = new Intent(context, BabyImageDownloadService.class);
                    context.stopService(service);
                    break;
                default:
                    break;
            }
        }
    }

    private void unRegisterDownloadReceiver() {
        // Clearing the field after unregistering lets a later startDownload register again, and a
        // second call here does nothing.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void showShareWebNotExistToast() {
        CommonToast toast = CommonToast.makeText(this, R.string.share_web_not_exist_tips, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so no further broadcasts reach this destroyed activity.
        unRegisterDownloadReceiver();
    }
}
