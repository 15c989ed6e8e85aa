/*
 * Shows the photos of one album full screen in an OpenGL view, and offers share, download and
 * delete for the photo on screen. onCreateView inflates the layout and puts a FullImageView inside
 * mRootPane. It then reads the fragment arguments to find the MediaSet and the starting index, and
 * wires a PhotoDataAdapter in as the model; the adapter's DataListener keeps the title counter and
 * mCurrentPhoto current. A SynchronizedHandler built on the GL controller takes the UI messages:
 * unfreezing the GL root, the download progress dialog, and deferred photo-UI updates. onResume
 * and onPause change the render state under the render-thread lock, and mShowBars is the shared
 * record of whether the action bar and bottom bar are showing.
 */
package com.renbenix.album.fragment;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renbenix.album.OrientationManager;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.activities.BaseActivity;
import com.renbenix.album.adapters.PhotoDataAdapter;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.image.CloudImage;
import com.renbenix.album.data.image.ImageDownloadModel;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.selectors.SelectionManager;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.FullImageView;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.album.views.GLController;
import com.renbenix.album.views.GLRenderView;
import com.renbenix.album.views.PGAlbumActionBar;
import com.renbenix.album.views.PGAlbumBottomBar;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import us.renbenix.lib.network.NetworkUtils;
import com.renbenix.share.CloudShareInfo;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareManager;
import com.renbenix.share.ui.ShareListView;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.R;

/**
 * 全图显示Fragment
 */
public class PGFullImageFragment extends PGBaseFragment implements FullImageView.Listener,
        PGAlbumActionBar.OnActionModeListener,ShareListView.ShareClickListener {

    /**
     * Argument keys read in initDatas: the media set path is only stored and logged, the index
     * hint picks the starting photo, and the filmstrip flag turns on film mode only when the set
     * has more than one item.
     */
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";
    public static final String KEY_INDEX_HINT = "index-hint";
    public static final String KEY_START_IN_FILMSTRIP = "start-in-filmstrip";

    private static final String TAG = PGFullImageFragment.class.getSimpleName();

    /**
     * Message codes dispatched by mHandler; a code missing from its switch reaches the default
     * branch and throws AssertionError.
     */
    private static final int MSG_ON_FULL_SCREEN_CHANGED = 4;
    private static final int MSG_UNFREEZE_GLROOT = 6;
    private static final int MSG_REFRESH_BOTTOM_CONTROLS = 8;
    private static final int MSG_ON_DOWNLOAD_START = 9;
    private static final int MSG_ON_DOWNLOAD_COMPLETE = 10;
    private static final int MSG_ON_DOWNLOAD_CANCELED = 12;
    private static final int MSG_REFRESH_IMAGE = 21;
    private static final int MSG_UPDATE_PHOTO_UI = 22;
    private static final int MSG_UPDATE_DEFERRED = 24;
    private static final int MSG_UPDATE_SHARE_URI = 25;
    private static final int MSG_UPDATE_PANORAMA_UI = 26;

    /**
     * Milliseconds after onResume before MSG_UNFREEZE_GLROOT unfreezes the GL root;
     * onCurrentImageUpdated can unfreeze it sooner, and onPause drops any pending message.
     */
    private static final int UNFREEZE_GLROOT_TIMEOUT = 250;

    /**
     * Quiet period for deferred UI updates; each requestDeferredUpdate pushes the deadline this
     * far past the current time.
     */
    private static final long DEFERRED_UPDATE_MS = 250;

    private BaseActivity mActivity;

    private MediaSet mMediaSet;

    private String mSetPathString;

    private FullImageView mPhotoView;

    private GLRenderView mGLRootView;

    private Model mModel;

    private OrientationManager mOrientationManager;

    private boolean mIsActive;

    private SelectionManager mSelectionManager;

    private boolean mStartInFilmstrip;

    private Handler mHandler;

    private MediaPath mDeletePath;

    /**
     * Index of the shown photo within mMediaSet: it starts from the index hint, is reset to 0 when
     * past the item count, and is updated by onPhotoChanged; the title shows it one-based.
     */
    private int mCurrentIndex = 0;
    /**
     * Cached item count, used for the title; it is refreshed from the set without cache after a
     * delete.
     */
    private int mTotalCount = 0;
    /**
     * Records bar visibility so that showBars and hideBars return early when nothing would change.
     */
    private boolean mShowBars = false;
    private MediaItem mCurrentPhoto = null;
    /**
     * A true value means one MSG_UPDATE_DEFERRED is already queued, so later requests only move
     * mDeferUpdateUntil and don't queue a second message.
     */
    private boolean mDeferredUpdateWaiting = false;
    private long mDeferUpdateUntil = Long.MAX_VALUE;

    private ShareListView mShareListView;

    /**
     * The handler cases only touch the dialog when it is non-null, and they reset it to null after
     * dismissing, so a second complete or cancel message shows no second toast.
     */
    private BSProgressDialog mDownloadProgressBar = null;

    /**
     * Content pane installed on the GL root in onResume; initViews adds mPhotoView to it.
     */
    private final GLBaseView mRootPane = new GLBaseView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The photo view fills the pane's own bounds, for example left 0, right 1080, top 0
            // and bottom 1920 give a 1080 by 1920 view at the origin.
            mPhotoView.layout(0, 0, right - left, bottom - top);
        }

        @Override
        public void render(GLESCanvas canvas) {
            //黑色背景
            canvas.clearBuffer(PGAlbumUtils.intColorToFloatARGBArray(0xFF000000));
            // The buffer is cleared to opaque black before the children draw, so any area the
            // image doesn't cover stays black.
            super.render(canvas);
        }
    };

    /**
     * Extends the view's model with an emptiness check and lifecycle calls; PhotoDataAdapter
     * supplies it, onLoadingFinished reads isEmpty, and onResume and onPause call resume and
     * pause.
     */
    public interface Model extends FullImageView.Model {
        boolean isEmpty();

        void resume();

        void pause();
    }



    @Override
    public void onPictureCenter(boolean isCamera) {

    }

    /**
     * Debounces UI updates: a request at t=1000 sets the deadline to 1250 and queues a message for
     * 1250; a second request at t=1100 only moves the deadline to 1350, so at 1250 the handler
     * finds 100 ms left and re-queues the message, and the update runs 250 ms after the last
     * request.
     */
    private void requestDeferredUpdate() {
        mDeferUpdateUntil = SystemClock.uptimeMillis() + DEFERRED_UPDATE_MS;
        if (!mDeferredUpdateWaiting) {
            mDeferredUpdateWaiting = true;
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DEFERRED, DEFERRED_UPDATE_MS);
        }
    }


    private void updateUIForCurrentPhoto() {
        if (mCurrentPhoto == null) {
            return;
        }
    }

    /**
     * Compares by reference, so handing in the same MediaItem object again does nothing;
     * MSG_REFRESH_IMAGE clears mCurrentPhoto first to force an update through this check. In film
     * mode the UI update is debounced, otherwise it runs at once.
     */
    private void updateCurrentPhoto(MediaItem photo) {
        if (mCurrentPhoto == photo) return;
        mCurrentPhoto = photo;
        if (mPhotoView.getFilmMode()) {
            requestDeferredUpdate();
        } else {
            updateUIForCurrentPhoto();
        }
    }

    /**
     * Showing the bars also unlocks screen orientation through the activity's OrientationManager.
     */
    private void showBars() {
        if (mShowBars) return;
        mShowBars = true;
        mOrientationManager.unlockOrientation();

        //显示ActionBar
        PGAlbumActionBar actionBar = getPGAlbumActionBar();
        actionBar.setVisible(View.VISIBLE);

        //显示bottombar
        PGAlbumBottomBar bottomBar = getPGAlbumBottomBar();
        bottomBar.setVisible(View.VISIBLE, true);

    }

    private void hideBars() {
        if (!mShowBars) {
            return;
        }
        mShowBars = false;

        //隐藏ActionBar
        PGAlbumActionBar actionBar = getPGAlbumActionBar();
        actionBar.setVisible(View.GONE);

        //隐藏bottombar
        PGAlbumBottomBar bottomBar = getPGAlbumBottomBar();
        bottomBar.setVisible(View.GONE, true);
    }

    /**
     * Switches between the two states based on mShowBars, so repeated taps alternate hide and
     * show.
     */
    private void toggleBars() {
        if (mShowBars) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * Offset 0 asks the model for the current item; a tap toggles the bars only while the model
     * has a current item.
     */
    @Override
    public void onSingleTapConfirmed(int x, int y) {
        MediaItem item = mModel.getMediaItem(0);
        if (item != null) {
            int supported = item.getSupportedOperations();
            boolean playVideo = (supported & MediaItem.SUPPORT_PLAY) != 0; //是否是视频
            if (playVideo) {
                int w = mPhotoView.getWidth();
                int h = mPhotoView.getHeight();
                if (Math.abs(x - w / 2) * 12 <= w && Math.abs(y - h / 2) * 12 <= h) {
                }
            }
            toggleBars();
        }
    }

    /**
     * Passes the full-screen state as arg1 (1 for full, 0 otherwise) so it is handled through
     * mHandler and not in the caller's context.
     */
    @Override
    public void onFullScreenChanged(boolean full) {
        Message m = mHandler.obtainMessage(
                MSG_ON_FULL_SCREEN_CHANGED, full ? 1 : 0, 0);
        m.sendToTarget();
    }

    /**
     * Any earlier pending delete is committed before the new path is recorded, so at most one path
     * is pending at a time.
     */
    @Override
    public void onDeleteImage(MediaPath path, int offset) {
        onCommitDeleteImage();
        mDeletePath = path;
    }

    @Override
    public void onCommitDeleteImage() {
        if (mDeletePath == null) {
            return;
        }
        mDeletePath = null;
    }

    /**
     * Unfreezes the GL root as soon as the current image is ready, ahead of the
     * MSG_UNFREEZE_GLROOT timeout.
     */
    @Override
    public void onCurrentImageUpdated() {
        getGLController().unfreeze();
    }

    @Override
    public void onFilmModeChanged(boolean enabled) {
    }

    /**
     * Registers this fragment as the action-mode listener of both bars and shows them; mShowBars
     * is set true here, so the showBars call in the first onResume returns early.
     */
    private void initBrowseActionBar() {
        PGAlbumActionBar actionBar = getPGAlbumActionBar();
        actionBar.setOnActionMode(2, this);
        actionBar.setVisible(View.VISIBLE, false);


        //初始化bottombar
        PGAlbumBottomBar bottomBar = getPGAlbumBottomBar();
        bottomBar.setOnActionMode(1, this);
        bottomBar.setVisible(View.VISIBLE, false);
        mShowBars = true;
    }


    /**
     * getArguments must be non-null here. The long album id is turned into a string (42 becomes
     * "42", a missing id becomes "0") and, together with the media-path argument, forms the
     * MediaPath looked up through the data manager.
     */
    private void initDatas() {
        Bundle data = getArguments();
        String albumTitle = data.getString("album_title");
        String albumId = String.valueOf(data.getLong("album_id", 0));
        String albumMediaPath = data.getString("media-path");

        PGLog.i(TAG," photo fragment onCreateView" + " id:" + albumId +
                " albumTitle:" + albumTitle +
                " albumMediaPath:" + albumMediaPath +
                " isCamera:");

         mMediaSet = getDataManager().getMediaSet(new MediaPath(albumMediaPath, albumId));
        if (mMediaSet == null) {
            Utils.fail("MediaSet is null. Path = %s", albumMediaPath);
        }

        mSetPathString = data.getString(KEY_MEDIA_SET_PATH);
        mStartInFilmstrip = data.getBoolean(KEY_START_IN_FILMSTRIP, false);
        // Without a hint the viewer starts at the first item; onCreateView clamps values past the
        // end.
        mCurrentIndex = data.getInt(KEY_INDEX_HINT, 0);
        PGLog.i(TAG,"------------mCurrentIndex:" + mCurrentIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is cached before super.onCreate so that later setup can use it as a
        // BaseActivity.
        mActivity = (BaseActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs mGLRootView to be assigned already, because getGLController returns it for the
     * orientation source.
     */
    private void initViews(){
        mSelectionManager = new SelectionManager(mActivity, false);

        mPhotoView = new FullImageView(this);
        mPhotoView.setListener(this);
        mRootPane.addComponent(mPhotoView);

        mOrientationManager = mActivity.getOrientationManager();
        getGLController().setOrientationSource(mOrientationManager);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The GL view has to be found before initViews, which reaches it through getGLController.
        View rootView = inflater.inflate(R.layout.ab_full_image_view,container,false);
        mGLRootView = (GLRenderView)rootView.findViewById(R.id.gl_root_view);

        initViews();
        initDatas();
        // Runs after initViews, whose FullImageView and SelectionManager the rest of onCreateView
        // uses.
        initBrowseActionBar();

        // Every message code used in this fragment must have a case here; any other code throws
        // AssertionError.
        mHandler = new SynchronizedHandler(getGLController()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_REFRESH_BOTTOM_CONTROLS: {
                        break;
                    }

                    case MSG_ON_FULL_SCREEN_CHANGED: {
                        break;
                    }

                    case MSG_UNFREEZE_GLROOT: {
                        getGLController().unfreeze();
                        break;
                    }

                    // Sets the dialog up as indeterminate and not cancelable before showing it, so
                    // the user can't dismiss it while waiting.
                    case MSG_ON_DOWNLOAD_START: {
                        if (mDownloadProgressBar != null) {
                            mDownloadProgressBar.setTitle(getActivity().getString(R.string.pgcommon_download));
                            mDownloadProgressBar.setMessage(getActivity().getString(R.string.pgcommon_download_waiting));
                            mDownloadProgressBar.setIndeterminate(true);
                            mDownloadProgressBar.setCancelable(false);
                            mDownloadProgressBar.show();
                        }
                        break;
                    }

                    // Dismisses the dialog, drops the reference and tells the user the download
                    // finished; the canceled case below does the same with a different toast.
                    case MSG_ON_DOWNLOAD_COMPLETE: {
                        if (mDownloadProgressBar != null && mDownloadProgressBar.isShowing()) {
                            mDownloadProgressBar.dismiss();
                            mDownloadProgressBar = null;
                            showShortToast(R.string.pgtext_download_finished);
                        }
                        break;
                    }
                    case MSG_ON_DOWNLOAD_CANCELED:
                        if (mDownloadProgressBar != null && mDownloadProgressBar.isShowing()) {
                            mDownloadProgressBar.dismiss();
                            mDownloadProgressBar = null;
                            showShortToast(R.string.pgtext_download_canceled);
                        }
                        break;
                    case MSG_REFRESH_IMAGE: {
                        // The current photo is saved and the field cleared so that
                        // updateCurrentPhoto sees a change and does not return early on the
                        // reference check.
                        final MediaItem photo = mCurrentPhoto;
                        mCurrentPhoto = null;
                        updateCurrentPhoto(photo);
                        break;
                    }
                    case MSG_UPDATE_PHOTO_UI: {
                        updateUIForCurrentPhoto();
                        break;
                    }

                    case MSG_UPDATE_DEFERRED: {
                        // A deadline still ahead means requestDeferredUpdate moved it after this
                        // message was queued, so the message is re-queued for the remaining time
                        // and the waiting flag stays set.
                        long nextUpdate =
                                mDeferUpdateUntil - SystemClock.uptimeMillis();
                        if (nextUpdate <= 0) {
                            mDeferredUpdateWaiting = false;
                            updateUIForCurrentPhoto();
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DEFERRED, nextUpdate);
                        }
                        break;
                    }

                    case MSG_UPDATE_SHARE_URI: {
                        break;
                    }

                    case MSG_UPDATE_PANORAMA_UI: {
                        break;
                    }
                    default: throw new AssertionError(message.what);
                }
            }
        };

        mSelectionManager.setSourceMediaSet(mMediaSet);
        if (mMediaSet == null) {
            PGLog.w(TAG, "failed to restore " + mSetPathString);
        }

        // Finds the path of the starting item: with 5 items and an index hint of 7 the index is
        // reset to 0 and item 0 is fetched; with an empty set the path stays null.
        MediaPath currentItem = null;
        mTotalCount = mMediaSet.getMediaItemCount();
        if (0 < mTotalCount) {
            if (mCurrentIndex >= mTotalCount) {
                mCurrentIndex = 0;
            }
            ArrayList curItem = mMediaSet.getMediaItem(mCurrentIndex, 1);
            currentItem = ((MediaItem) curItem.get(0)).getPath();
        }

        // The adapter becomes both the view's model and mModel, so calls made through mModel reach
        // the same data the view draws.
        PhotoDataAdapter photoDataAdapter = new PhotoDataAdapter(this, mPhotoView,
                mMediaSet, currentItem, mCurrentIndex, 0, false, false);
        mModel = photoDataAdapter;
        mPhotoView.setModel(mModel);
        photoDataAdapter.setDataListener(new PhotoDataAdapter.DataListener() {
            @Override
            public void onPhotoChanged(int index, MediaPath item) {
                mCurrentIndex = index;

                if (getActivity() != null) {
                    updateActionBarMessage(mActivity.getResources().getString(R.string.
                            album_full_image_browse, mCurrentIndex + 1, mTotalCount));
                }
            }

            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingFinished(boolean loadingFailed) {
                if (!mModel.isEmpty()) {
                    MediaItem photo = mModel.getMediaItem(0);
                    if (photo != null) {
                        updateCurrentPhoto(photo);
                    }
                } else if (mIsActive) {
                    getActivity().finish();
                }
            }
        });

        // Film mode is asked for only when the arguments request it and the set has at least two
        // items.
        mPhotoView.setFilmMode(mStartInFilmstrip && mMediaSet.getMediaItemCount() > 1);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBars();
        mGLRootView.lockRenderThread();
        try{
            mGLRootView.freeze();
            mIsActive = true;
            mGLRootView.setContentPane(mRootPane);  //添加渲染
            mModel.resume();
            mPhotoView.resume();
            mHandler.sendEmptyMessageDelayed(MSG_UNFREEZE_GLROOT, UNFREEZE_GLROOT_TIMEOUT);
        }finally {
            mGLRootView.unlockRenderThread();
        }
        mGLRootView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGLRootView.lockRenderThread();
        try{
            mIsActive = false;

            getGLController().unfreeze();
            mHandler.removeMessages(MSG_UNFREEZE_GLROOT);

            if(mModel != null){
                mModel.pause();
            }
            mPhotoView.pause();
            mHandler.removeMessages(MSG_REFRESH_BOTTOM_CONTROLS);
            onCommitDeleteImage();
        }finally {
            mGLRootView.unlockRenderThread();
        }
        mGLRootView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void updateActionBarMessage(String message){
        PGAlbumActionBar actionBar = getPGAlbumActionBar();
        actionBar.setTitle(message);
    }


    @Override
    public void onDestroy() {
        getGLController().setOrientationSource(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public GLController getGLController(){
        return mGLRootView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.natvi_back){
            getActivity().finish();
        }else if(v.getId() == R.id.share){
            // The share list is created once and reused for later taps, with this fragment as its
            // item click listener.
            if(mShareListView == null){
                mShareListView = new ShareListView(getActivity());
                mShareListView.setOnClickListener(this);
            }

            mShareListView.initShowItems(true);
            mShareListView.show();

        }else if(v.getId() == R.id.download){
            // Downloads need a network; on a non-Wi-Fi connection the user has to confirm first,
            // and only the positive button starts the download, while on Wi-Fi it starts at once.
            if (!NetworkUtils.isAvailableNetWork(getActivity())) {
                showShortToast(R.string.no_network_connection_toast);
                return;
            }else{
                if (NetworkUtils.currentNetType(getActivity()) != ConnectivityManager.TYPE_WIFI) {
                    BSAlertDialog.Builder builder = new BSAlertDialog.Builder(getActivity()).setMessage(R.string.pgcommon_download_no_wifi);
                    DialogInterface.OnClickListener noWifiEnsureClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                                startDownload();
                            }
                        }
                    };
                    builder.setPositiveButton(R.string.pgcommon_ok, noWifiEnsureClickListener).setNegativeButton(R.string.pgcommon_cancel, noWifiEnsureClickListener).show();
                    return;
                }else{
                    startDownload();
                }
            }
        }else if(v.getId() == R.id.delete){

            // Deleting also needs a network connection.
            if (!NetworkUtils.isAvailableNetWork(getActivity())) {
                showShortToast(R.string.no_network_connection_toast);
                return;
            }

            // One DeleteMediaListener handles both dialog buttons; its progress listener supplies
            // the current item's path and refreshes the title once the confirm dialog closes.
            DeleteMediaListener deleteListener = new DeleteMediaListener(getActivity(), getDataManager(), mMediaSet,
                    new DeleteMediaListener.DeleteMediaProgressListener() {
                        @Override
                        public void onConfirmDialogDismissed(boolean confirmed) {
                            if (getActivity() !=null) {
                                // The count is read again without cache, so it reflects the
                                // delete.
                                mTotalCount = mMediaSet.getMediaItemCountWithoutCache();

                                // With 5 items, deleting the last one (index 4) leaves 4, and 4 is
                                // at least 3, so the title shows 4 of 4; deleting at index 1 shows
                                // 2 of 4. When no items are left the activity finishes.
                                if (mCurrentIndex >= mTotalCount - 1) {
                                    //当删除最后一张图片时，需要刷新图片index.
                                    updateActionBarMessage(mActivity.getResources().getString(R.string.album_full_image_browse, mTotalCount, mTotalCount));
                                } else if (mCurrentIndex >= 0) {
                                    updateActionBarMessage(mActivity.getResources().getString(R.string.album_full_image_browse, mCurrentIndex + 1, mTotalCount));
                                }

                                if (mTotalCount == 0 && getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                        }

                        @Override
                        public List<MediaPath> getDeletePaths() {
                            List<MediaPath> pathDeleteImages = new ArrayList<>();
                            pathDeleteImages.add(mModel.getMediaItem(0).getPath());
                            return pathDeleteImages;
                        }
                    });
            BSAlertDialog.Builder builder = new BSAlertDialog.Builder(getActivity()).setMessage(R.string.pgcommon_delete_tip);
            builder.setPositiveButton(R.string.pgcommon_ok, deleteListener).setNegativeButton(R.string.pgcommon_cancel, deleteListener).show();
        }
    }

    @Override
    public void onShareItemClick(int shareItemId) {
        CloudShareInfo cloudShareInfo = ShareAccess.cloudImage2CloudShareInfo(
                getActivity(), (CloudImage) mModel.getMediaItem(0)
        );

        switch (shareItemId) {
            case ShareListView.ITEM_LOCAL_QQ:
                ShareManager.qqShare(getActivity(), cloudShareInfo);
                break;
            case ShareListView.ITEM_LOCAL_WX:
                ShareManager.weChatShare(getActivity(), cloudShareInfo);
                break;
            case ShareListView.ITEM_LOCAL_WX_FRIENDS:
                ShareManager.weChatFriendsShare(getActivity(), cloudShareInfo);
                break;
            case ShareListView.ITEM_LOCAL_SMS:
                ShareManager.smsShare(getActivity(), cloudShareInfo);
                break;
            case ShareListView.ITEM_WEBSITE:
                ShareManager.websiteShare(getActivity(), cloudShareInfo);
                break;
            default:
                break;
        }
    }


    /**
     * Wraps the current item in a one-element list, queues it with the shared ImageDownloadModel
     * instance and shows a long toast saying one photo is downloading; it does nothing when there
     * is no current item.
     */
    private void startDownload() {
        final CloudImage mediaItem = (CloudImage) mModel.getMediaItem(0);

        if (mediaItem != null) {
            ArrayList<MediaItem> paths = new ArrayList<>(1);
            paths.add(mediaItem);
            //向后台发起下载
            ImageDownloadModel.instance().downloadImage(getActivity(), paths);
            Toast.makeText(getActivity(), "1张照片正在下载", Toast.LENGTH_LONG).show();
        }
    }
}
