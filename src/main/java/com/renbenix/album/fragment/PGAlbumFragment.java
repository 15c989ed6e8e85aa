/*
 * Shows one cloud album as a GL-drawn thumbnail grid inside a pull-to-refresh container, and
 * handles tap-to-open, multi-selection, share, download and delete of the selected photos. When
 * the view is created it compares the saved login token with the current user and checks the
 * cached item count. It then either shows the cached data and starts incremental, group and upload
 * work, or runs MetaDataDownloadTask, which fetches the first metadata page in the background,
 * rewrites the photo tables through the content resolver and then reveals the grid.
 * mCloudAlbumUpdateState, mIsMetadataDownloding and mLoadingBits are shared by the task, the
 * refresh listeners and the lifecycle methods. showMainView and onPause change render state only
 * while holding the GL render-thread lock.
 */
package com.renbenix.album.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.album.EyePosition;
import com.renbenix.album.Future;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.activities.PGFullImageActivity;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.common.PGPreferences;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.download.GroupDataDownloader;
import com.renbenix.album.data.download.IncrementDataDownloader;
import com.renbenix.album.data.download.MetaDataDownLoader;
import com.renbenix.album.data.download.entity.MetaDataJson;
import com.renbenix.album.data.download.entity.PhotoJson;
import com.renbenix.album.data.download.entity.TagJson;
import com.renbenix.album.data.image.CloudImage;
import com.renbenix.album.data.image.ImageDownloadModel;
import com.renbenix.album.data.loader.DataLoadingListener;
import com.renbenix.album.data.loader.ThumbnailDataLoader;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.album.selectors.ISelector;
import com.renbenix.album.selectors.PhotoSelector;
import com.renbenix.album.selectors.SelectionListener;
import com.renbenix.album.surpport.GLPullToRefreshView;
import com.renbenix.camera360.gallery.ui.GLTextView;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.RelativePosition;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.album.views.GLController;
import com.renbenix.album.views.GLRenderView;
import com.renbenix.album.views.LoadingStatusView;
import com.renbenix.album.views.PGAlbumActionBar;
import com.renbenix.album.views.PGAlbumBottomBar;
import com.renbenix.album.views.ThumbnailView;
import com.renbenix.album.views.ViewConfigs;
import com.renbenix.album.views.layout.ThumbnailExpandLayout;
import com.renbenix.album.views.layout.ThumbnailLayout;
import com.renbenix.album.views.render.ThumbnailRenderer;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.log.GLogger;
import us.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.DebugHelper;
import com.renbenix.lib.util.UtilStorage;
import com.renbenix.share.CloudShareInfo;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareManager;
import com.renbenix.share.ui.ShareListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import us.renbenix.cloudshare.support.HelperConsole;

import us.renbenix.baby360.R;
import us.renbenix.baby360.login.model.User;

/**
 * Listens to action-bar and bottom-bar clicks, device eye-position changes, selection changes,
 * share-list clicks and the retry button of the loading view, and routes each to the grid,
 * selector or downloader.
 */
public class PGAlbumFragment extends PGBaseFragment implements PGAlbumActionBar.OnActionModeListener,
        EyePosition.EyePositionListener, SelectionListener,
        ShareListView.ShareClickListener, LoadingStatusView.OnRetryClickListener {

    public static final String TAG = PGAlbumFragment.class.getSimpleName();

    /**
     * Message codes for mHandler: MSG_PICK_PHOTO carries the tapped thumbnail index in arg1, and
     * the download codes drive mDownloadProgressBar; any other code makes handleMessage throw an
     * AssertionError.
     */
    private static final int MSG_PICK_PHOTO = 0;
    private static final int MSG_ON_DOWNLOAD_START = 9;

    private static final int MSG_ON_DOWNLOAD_COMPLETE = 10;
    private static final int MSG_ON_DOWNLOAD_PROGRESS_UDATE = 11;
    private static final int MSG_ON_DOWNLOAD_CANCELLED = 12;

    /**
     * Update states stored in mCloudAlbumUpdateState: AUTO is 1, PULL_REFRESH is 2 and RETRY is 3,
     * while -1 means not yet decided. PULL_REFRESH means cached data is already shown, so failures
     * only toast instead of replacing the grid with an error view.
     */
    private static int AUTO_UPDATE_STATE = 1;
    private static int PULL_REFRESH_UPDATE_STATE = AUTO_UPDATE_STATE + 1;
    private static int RETRY_UPDATE_STATE = PULL_REFRESH_UPDATE_STATE + 1;

    /**
     * Independent flag bits combined in mLoadingBits; with both set the value is 3, and the
     * no-data toast can fire only after both have been cleared.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;

    protected PhotoSelector mSelector;

    private ThumbnailDataLoader mAlbumDataLoader;
    private ThumbnailRenderer mRender;
    private ThumbnailView mThumbnailView;
    private ShareListView mShareListView;

    private ViewConfigs.AlbumPage mConfig;
    private LoadingStatusView mLoadingView;
    private GLRenderView mGLRenderView;
    private GLPullToRefreshView mPullRefreshGLView;

    private String mAlbumTitle;
    private MediaSet mData;
    private MediaPath mDataPath;
    /**
     * Bitmask of loading work still pending; set and cleared only through setLoadingBit and
     * clearLoadingBit.
     */
    private int mLoadingBits = 0;

    /**
     * When non-null, onPause cancels this sync and clears its loading bit, and showMainView sets
     * BIT_LOADING_SYNC only while mInitialSynced is false.
     */
    private Future<Integer> mSyncTask = null;
    private boolean mInitialSynced = false;

    /**
     * Cached once in onCreate; without external storage onResume shows the no-SD-card error and
     * onCreateView starts no download at all.
     */
    protected boolean mIsSdcardExist = true;
    /**
     * True between showMainView and onPause; taps, tag taps and the no-data toast are ignored
     * while it is false.
     */
    private boolean mIsActive;

    private BSProgressDialog mDownloadProgressBar = null;
    private SynchronizedHandler mHandler;

    private EyePosition mEyePosition;
    private float mX;
    private float mY;
    private float mZ;
    /**
     * Reference point for opening animations, reset on every root layout to the left edge at the
     * top of the grid.
     */
    private RelativePosition mOpenCenter = new RelativePosition();
    private int mCloudAlbumUpdateState = -1;
    /**
     * Guard so that only one MetaDataDownloadTask runs at a time; set in onPreExecute and cleared
     * in onCancelled or at the end of onPostExecute, and checked by retry and by both pull
     * directions.
     */
    private boolean mIsMetadataDownloding = false;


    private GLTextView mHeadUploadStatusView;
    /**
     * Upload trigger budget: callCloudUpload schedules work only while this is above zero and
     * decrements it, so with the initial value of 1 only the first call per fragment instance
     * posts anything.
     */
    private int mCallCloudUploadLimit = 1;

    /**
     * Forwards the global download and failure counts to the action bar's cloud-task indicator;
     * registered in onResume and removed in onPause, so updates arrive only while the fragment is
     * resumed.
     */
    private ImageDownloadModel.ImageDownloadListener imageDownloadListener = new ImageDownloadModel.ImageDownloadListener() {
        @Override
        public void onDownloadingCountChanged(int downloadingCount, int errorCount) {
            PGAlbumActionBar actionBar = getPGAlbumActionBar();
            if (actionBar != null) {
                actionBar.updateCloudTask(downloadingCount, errorCount);
            }
        }
    };

    /**
     * ORs the bit in, so setting a bit that is already set leaves the mask unchanged.
     */
    private void setLoadingBit(int loadTaskBit){
        mLoadingBits |= loadTaskBit;
    }
    /**
     * Clears only the given bit. Only when the mask reaches zero while active and the loader holds
     * no items does it show the no-data toast; for example bits 3 → clear 1 → 2 shows nothing,
     * then clear 2 → 0 with an empty loader shows the toast.
     */
    private void clearLoadingBit(int loadTaskBit){
        mLoadingBits &= ~loadTaskBit;
        if(mLoadingBits==0&&mIsActive&&mAlbumDataLoader.size()==0){
            showLongToast(R.string.pgtext_loading_no_data);
        }
    }

    /**
     * Marks the touched thumbnail as pressed so the renderer draws its pressed state.
     */
    private void onDown(int index) {
        mRender.setPressedIndex(index);
    }

    /**
     * A press that turns into a long tap drops the highlight entirely with -1, while a normal
     * release plays the renderer's pressed-up state.
     */
    private void onUp(boolean followedByLongPress) {
        if (followedByLongPress) {
            mRender.setPressedIndex(-1);
        } else {
            mRender.setPressedUp();
        }
    }

    /**
     * In selection mode a tap toggles the thumbnail, but only once its item has been loaded.
     * Otherwise the press is drawn first and the photo is opened through a posted message, so the
     * full-image screen starts after the current touch event has been handled.
     */
    private void onSingleTapUp(int thumbnailIndex) {
        if (!mIsActive)
            return;

        if (mSelector.inSelectionMode()) {
            MediaItem item = mAlbumDataLoader.get(thumbnailIndex);
            if (item == null) // Item not ready yet, ignore the click
                return;
            mSelector.toggleThumbnail(thumbnailIndex);
            mThumbnailView.invalidate();
        } else {
            // Render before pick
            mRender.setPressedIndex(thumbnailIndex);
            mRender.setPressedUp();
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PICK_PHOTO, thumbnailIndex, 0), 0);
        }
    }

    /**
     * Tag headers react only in selection mode: the tag's checked flag is flipped and the new
     * value is passed to the selector so that it can select or deselect that tag's photos.
     */
    private void onSingleTagTapUp(int tagIndex) {
        if (!mIsActive)
            return;
        if (mSelector.inSelectionMode()) {
            MediaSet.SortTag tag = mThumbnailView.getSortTags().get(tagIndex);
            boolean checked = !tag.checked;
            tag.checked = checked;
            mSelector.toggleTag(tagIndex, checked);

            mThumbnailView.invalidate();
        }
    }

    /**
     * Long press toggles the selection of a loaded item; it does not check mIsActive, unlike
     * single taps.
     */
    public void onLongTap(int thumbnailIndex) {
        MediaItem item = mAlbumDataLoader.get(thumbnailIndex);
        if (item == null)
            return;
        mSelector.toggleThumbnail(thumbnailIndex);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PGLog.i(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PGLog.i(TAG, "onCreate");
        // Checked once per fragment creation; the result gates every download path in onCreateView
        // and onResume.
        mIsSdcardExist = UtilStorage.getInstance().isSDCardExist();
    }

    /**
     * Must run before initializeData, which uses mRender and mSelector created here. mRootPane
     * already exists at this point because it is a field initializer.
     */
    private void initializeViews() {
        mSelector = new PhotoSelector(true);
        mSelector.setSelectionListener(this);

        mConfig = ViewConfigs.AlbumPage.get(getAndroidContext());
        ThumbnailLayout layout = new ThumbnailExpandLayout(mConfig.albumSpec);
        mThumbnailView = new ThumbnailView(this, layout);
        mThumbnailView.setBackgroundColorInt(getResources().getColor(R.color.album_thumnail_background_color));
        // The renderer is shared by the layout and the view. Its model is set here from
        // mAlbumDataLoader, which is still unset at this stage; initializeData sets the model
        // again once the loader exists.
        mRender = new ThumbnailRenderer(this, mThumbnailView, mSelector, mConfig.sortTagSpec);
        layout.setRenderer(mRender);
        mThumbnailView.setThumbnailRenderer(mRender);
        mRender.setModel(mAlbumDataLoader);
        mRootPane.addComponent(mThumbnailView);
        mThumbnailView.setListener(new ThumbnailView.SimpleListener() {
            @Override
            public void onDown(int index) {
                PGAlbumFragment.this.onDown(index);
            }

            @Override
            public void onUp(boolean followedByLongPress) {
                PGAlbumFragment.this.onUp(followedByLongPress);
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
                PGAlbumFragment.this.onSingleTapUp(slotIndex);
            }

            @Override
            public void onSingleTagTapUp(int tagIndex) {
                PGAlbumFragment.this.onSingleTagTapUp(tagIndex);
            }

            @Override
            public void onLongTap(int slotIndex) {
                PGAlbumFragment.this.onLongTap(slotIndex);
            }
        });


        // Upload-status header that spans the full screen width and is 50dp tall, placed above the
        // thumbnails.
        mHeadUploadStatusView = new GLTextView(getActivity(), PGAlbumUtils.getDisplayMetrics(getAndroidContext()).widthPixels, PGAlbumUtils.dpToPixel(getAndroidContext(), 50));
        mHeadUploadStatusView.setIconLeft(R.drawable.ab_cloud_success);
        mHeadUploadStatusView.setPadding(-3, 0, 0xf, 0xf);
        mHeadUploadStatusView.setBackGroundColor(0xFFdcdcdc);
        mThumbnailView.setHeadView(mHeadUploadStatusView);


        // Wraps mRootPane for pull gestures. Pulling at the end starts disabled and is enabled
        // later only when a data linker for further pages exists.
        mPullRefreshGLView = new GLPullToRefreshView(getActivity());
        mPullRefreshGLView.setContentView(mRootPane);
        mPullRefreshGLView.setEnablePullEnd(false);
    }

    /**
     * Reads album_title, media-path and album_id from the fragment arguments. The album id is
     * turned into a string to form the second part of the MediaPath, and pickPhoto passes the same
     * three values on. The loader and selector source are only set up when the data manager
     * returns a set.
     */
    private void initializeData() {
        Bundle data = getArguments();
        mAlbumTitle = data.getString("album_title");
        mDataPath = new MediaPath(data.getString("media-path"), String.valueOf(data.getLong("album_id")));
        mData = getDataManager().getMediaSet(mDataPath);
        if (mData != null) {
            mAlbumDataLoader = new ThumbnailDataLoader(this, mData);
            mAlbumDataLoader.setLoadingListener(new MetaDataLoadingListener());
            mRender.setModel(mAlbumDataLoader);
            mSelector.setSourceMediaSet(mData);
        }
    }

    /**
     * Mode 0 is browsing: the title shows the album name and the bottom bar stays hidden until
     * selection mode turns it on.
     */
    private void initBrowseActionBar() {
        PGAlbumActionBar actionBar = getPGAlbumActionBar();
        actionBar.setOnActionMode(0, this);
        actionBar.setTitle(mAlbumTitle);
        actionBar.setVisible(View.VISIBLE, false);

        PGAlbumBottomBar bottomBar = getPGAlbumBottomBar();
        bottomBar.setOnActionMode(0, this);
        bottomBar.setVisible(View.GONE, false);
    }


    /**
     * Root GL component: it lays out the thumbnail view, applies the eye-position view-point
     * transform when rendering, and tells the pull-to-refresh wrapper whether the grid is at its
     * start or end.
     */
    private final GLBaseView mRootPane = new GLBaseView() {
        private final float mMatrix[] = new float[16];

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // Each relayout recentres the eye position and clears any highlighted item before
            // placing the grid.
            mEyePosition.resetPosition();

            int b = bottom - top;
            int r = right - left;

            int paddingTop = top;
            int paddingLeft = left + mConfig.paddingLeft;
            int paddingRight = mConfig.paddingRight;

            mRender.setHighlightItemPath(null);

            int open_center_x = 0;
            int open_center_y = paddingTop;
            mOpenCenter.setReferencePosition(open_center_x, open_center_y);

            // Coordinates are relative to this pane. For example, with left 0, top 0, right 1080,
            // bottom 1920 and side paddings of 8, the grid is placed at (8, 0, 1072, 1920).
            mThumbnailView.layout(paddingLeft, paddingTop,
                    r - paddingRight, b);
        }


        @Override
        public void render(GLESCanvas canvas) {
            // The matrix is saved before and restored after the child render, so the eye-position
            // transform applies only to this pane's children.
            canvas.save(GLESCanvas.SAVE_FLAG_MATRIX);
            PGAlbumUtils.setViewPointMatrix(mMatrix,
                    (getWidth() / 2) + mX,
                    (getHeight() / 2) + mY,
                    mZ);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);

            canvas.restore();
        }

        @Override
        public boolean isEnd() {
            // Action-bar mode 1 is the selection mode set in onSelectionModeChange; in it both
            // isEnd and isBegin report false, so pull-to-refresh cannot start while the user is
            // selecting.
            if (getPGAlbumActionBar().getActionBarMode() == 1) {
                return false;
            } else {
                return mThumbnailView.isEnd();
            }
        }

        @Override
        public boolean isBegin() {
            if (getPGAlbumActionBar().getActionBarMode() == 1) {
                return false;
            } else {
                return mThumbnailView.isBegin();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PGLog.i(TAG, "onCreateView");
        final View rootView = inflater.inflate(R.layout.ab_album_main_view, container, false);

        mGLRenderView = (GLRenderView) rootView.findViewById(R.id.render_view);

        mLoadingView = (LoadingStatusView) rootView.findViewById(R.id.loading_status);
        mLoadingView.setOnRetryClickListener(this);

        // Order matters: views create the renderer and selector, data then attaches the loader,
        // and the action bar reads mAlbumTitle set by initializeData.
        initializeViews();
        initializeData();
        initBrowseActionBar();

        // Runs on the main looper and is tied to mGLRenderView; all thumbnail picks and
        // download-dialog updates go through it.
        mHandler = new SynchronizedHandler(mGLRenderView) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_PICK_PHOTO:
                        pickPhoto(message.arg1);
                        break;
                    case MSG_ON_DOWNLOAD_START:
                        if (mDownloadProgressBar != null) {
                            mDownloadProgressBar.setTitle(R.string.pgcommon_download);
                            mDownloadProgressBar.setMessage(getActivity().getString(R.string.pgcommon_download_waiting));
                            mDownloadProgressBar.setIndeterminate(true);
                            mDownloadProgressBar.setCancelable(false);
                            mDownloadProgressBar.show();
                        }
                        break;
                    case MSG_ON_DOWNLOAD_COMPLETE:
                        // When the network has dropped and arg1 does not match the selected count,
                        // the download is treated as interrupted: a no-network toast replaces the
                        // finished toast and the dialog reference is kept.
                        if (!NetworkUtils.isAvailableNetWork(getActivity()) && mSelector != null) {
                            List<MediaPath> selectedPaths = mSelector.getSelectedPaths();
                            if ((selectedPaths != null) && (selectedPaths.size() != message.arg1)) {
                                showShortToast(R.string.no_network_connection_during_download);
                                if (mDownloadProgressBar != null && mDownloadProgressBar.isShowing()) {
                                    mDownloadProgressBar.dismiss();
                                }
                                break;
                            }
                        }
                        // The finished toast appears only if the dialog was still showing, and the
                        // reference is dropped so that a later complete or cancel message shows
                        // nothing.
                        if (mDownloadProgressBar != null && mDownloadProgressBar.isShowing()) {
                            mDownloadProgressBar.dismiss();
                            mDownloadProgressBar = null;

                            showShortToast(R.string.pgtext_download_finished);
                        }
                        break;
                    case MSG_ON_DOWNLOAD_PROGRESS_UDATE:
                        // Progress text is built from arg1 and the selector's current selected
                        // count.
                        mDownloadProgressBar.setMessage(getString(R.string.pgcommon_download_waiting_index,
                                message.arg1, mSelector.getSelectedCount()));
                        break;
                    case MSG_ON_DOWNLOAD_CANCELLED:
                        if (mDownloadProgressBar != null && mDownloadProgressBar.isShowing()) {
                            mDownloadProgressBar.dismiss();
                            mDownloadProgressBar = null;

                            showShortToast(R.string.pgtext_download_canceled);
                        }
                        break;
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };

        mEyePosition = new EyePosition(getAndroidContext(), this);

        // Choose the start path. The same user with cached items shows the cache and refreshes it
        // in the background; a different user or an empty cache forces a full first-page metadata
        // download.
        if (mIsSdcardExist) {
            boolean isSameUser = checkSameUser();
            if (isSameUser && mData.getMediaItemCountWithoutCache() != 0) {
                mCloudAlbumUpdateState = PULL_REFRESH_UPDATE_STATE;
            } else {
                mCloudAlbumUpdateState = AUTO_UPDATE_STATE;
            }

            if (mCloudAlbumUpdateState != AUTO_UPDATE_STATE) {
                // When the incremental downloader reports that it has not run before, pulling at
                // the end is enabled right away.
                if (IncrementDataDownloader.getInstance(getActivity()).isNoExecuteBefore()) {
                    mPullRefreshGLView.setEnablePullEnd(true);
                }
                startDownIncrementData();
                new GroupDataDownloader(getActivity()).startDownLoadGroupData();
                // 20 * 60 is passed as a postDelayed delay in milliseconds, so the upload runnable
                // is scheduled 1200 ms later.
                callCloudUpload(20 * 60);
            } else if (!mIsMetadataDownloding){
                // Before a full download, the stored increment and group update times are reset so
                // that later incremental and group fetches start from scratch.
                PGPreferences.setIncrementDataUpdateTime(getActivity(), "");
                CameraBusinessSettingModel.instance().setUpdatePicGroupDataTime("0");
                mMetaDataDownloadTask = new MetaDataDownloadTask();
                mMetaDataDownloadTask.execute(true);
            }

            if (isSameUser && !PGPreferences.isFirstTimeEnterCloud(getActivity())) {

            } else {
                //提示
                boolean currentAutoUpload = HelperConsole.getCurrentAutoUpload(getActivity());//true 已经开启   false 未开启
                // Shown on the first visit or after a user change: if auto-upload is off it is
                // switched on and an explanatory dialog is shown. The first-visit flag is then
                // cleared in either case.
                if (!currentAutoUpload) {
                    HelperConsole.enableCurrentAutoUpload(getActivity());//设置自动上传开关
                    BSAlertDialog.Builder builder = new BSAlertDialog.Builder(getActivity()).setMessage(R.string.cloud_auto_upload_open_tip).setTitle(R.string.api_tips);
                    builder.setPositiveButton(R.string.cloud_upload_enter_setting, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    ).setNegativeButton(R.string.i_know, null).show();
                }
                PGPreferences.setIsFirstTimeEnterCloud(getActivity(), false);
            }
        }

        return rootView;
    }

    /**
     * 比较当前用户的Token与已保存的登录Token，判断是否切换用户
     */
    private boolean checkSameUser() {
        User user = User.create(getActivity());
        User.Info userInfo = user.getInfo();
        // True only when stored user info exists and its token equals the saved login token;
        // missing user info counts as a different user.
        return !(userInfo == null || !userInfo.token.equals(PGCameraPreferences.get().getUserLoginToken()));
    }

    /**
     * Saves the current user's token as the login token so that the next checkSameUser call
     * returns true. It is called only after a first metadata page has been written to the
     * database.
     */
    private void setCurrentUser() {
        User user = User.create(getActivity());
        User.Info userInfo = user.getInfo();
        if (userInfo != null) {
            PGCameraPreferences.get().setUserLoginToken(userInfo.token);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        super.onCreateOptionsMenu(menu, inflator);
        PGLog.i(TAG, "onCreateOptionsMenu");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        PGLog.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        PGLog.i(TAG, "onResume");

        // The listener is registered and the action bar is primed with the current counts, so the
        // cloud-task indicator is correct before the first callback arrives.
        ImageDownloadModel.instance().resume(getActivity());
        ImageDownloadModel.instance().addImageDownloadListener(imageDownloadListener);
        PGAlbumActionBar actionBar = getPGAlbumActionBar();
        if (actionBar != null) {
            int downloadingCount = ImageDownloadModel.instance().getDownloadingImageCount();
            int errorCount = ImageDownloadModel.instance().getDownloadFailImageCount();
            actionBar.updateCloudTask(downloadingCount, errorCount);
        }

        // In AUTO or RETRY state the grid stays hidden here; it is shown by
        // MetaDataDownloadTask.onPostExecute once the first page succeeds.
        if (!mIsSdcardExist) {
            mLoadingView.showStatusLoadFail(R.string.cloud_ablum_no_sdcard);
        } else if (mCloudAlbumUpdateState == PULL_REFRESH_UPDATE_STATE) {
            showMainView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PGLog.i(TAG, "onPause");

        ImageDownloadModel.instance().pause(getActivity());
        ImageDownloadModel.instance().removeImageDownloadListener(imageDownloadListener);
        // Loader, renderer and sync state are torn down under the render-thread lock so that the
        // GL thread never draws half-paused state; the GL view itself is paused after the lock is
        // released.
        mGLRenderView.lockRenderThread();
        try {
            mIsActive = false;
            mRender.setThumbnailFilter(null);
            mAlbumDataLoader.pause();
            mRender.pause();
            mEyePosition.pause();
            if (mSyncTask != null) {
                mSyncTask.cancel();
                mSyncTask = null;
                clearLoadingBit(BIT_LOADING_SYNC);
            }
        } finally {
            mGLRenderView.unlockRenderThread();
        }
        mGLRenderView.onPause();
        // Detaches the incremental-download callbacks; startDownIncrementData attaches them again.
        IncrementDataDownloader.getInstance(getActivity()).setIncrementDataLoadingListener(null);
        notListenDownIncrementData();
    }

    @Override
    public void onStop() {
        super.onStop();
        PGLog.i(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PGLog.i(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PGLog.i(TAG, "onDetach");
    }

    @Override
    public void onDestroy() {
        PGLog.i(TAG, "onDestroy");

        // cancel(true) interrupts a task blocked on its latch; doInBackground then sees
        // isCancelled and skips the database write.
        if (mMetaDataDownloadTask != null) {
            mMetaDataDownloadTask.cancel(true);
        }

        if (mGLRenderView != null) {
            // Clearing the content pane releases the GL component tree from the render view before
            // the fragment is destroyed.
            mGLRenderView.setContentPane(null);
        }

        super.onDestroy();

    }

    @Override
    public GLController getGLController() {
        return mGLRenderView;
    }

    @Override
    public void onEyePositionChanged(float x, float y, float z) {
        // The eye coordinates are written under the render lock so that render never reads a mix
        // of old and new x, y and z; the redraw is requested after the lock is released.
        mRootPane.lockRendering();
        mX = x;
        mY = y;
        mZ = z;
        mRootPane.unlockRendering();
        mRootPane.invalidate();
    }


    @Override
    public void onRetryClick() {
        // Retry works only when no metadata download is running and a network is available. It
        // always fetches the first page, and RETRY state makes onPreExecute show the retry
        // animation.
        if (!mIsMetadataDownloding && NetworkUtils.isAvailableNetWork(getActivity())) {
            mCloudAlbumUpdateState = RETRY_UPDATE_STATE;
            mMetaDataDownloadTask = new MetaDataDownloadTask();
            mMetaDataDownloadTask.execute(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Leaving selection is checked separately, before the chain below, so this id is handled
        // even though no branch below matches it.
        if (view.getId() == R.id.header_bar_leave_selection && mSelector.inSelectionMode()) {
            mSelector.leaveSelectionMode();
        }

        if (view.getId() == R.id.select_done) {
            // Select-all toggles: the button label is changed to name the next action and the
            // selector then selects or clears everything.
            if (mSelector.inSelectAllMode()) {
                ((TextView) view).setText(getActivity().getString(R.string.album_phoot_select_all));
                mSelector.deSelectAll();
            } else {
                ((TextView) view).setText(getActivity().getString(R.string.hide_album_page_reselect_all));
                mSelector.selectAll();
            }
        } else if (view.getId() == R.id.natvi_back) {
            getActivity().finish();
        } else if (view.getId() == R.id.navi_enter_selection) {
            if (mSelector != null && !mSelector.inSelectionMode()) {
                mSelector.enterSelectionMode();
                onSelectionChange();
            }
        } else if (view.getId() == R.id.share) {
            // The share list is created once and reused; each click resets its items before
            // showing it.
            if (mShareListView == null) {
                mShareListView = new ShareListView(getActivity());
                mShareListView.setOnClickListener(this);
            }

            mShareListView.initShowItems(true);
            mShareListView.show();

        } else if (view.getId() == R.id.download) {
            if (!NetworkUtils.isAvailableNetWork(getActivity())) {
                showShortToast(R.string.no_network_connection_toast);
            } else if (NetworkUtils.currentNetType(getActivity()) != 1) { // 是否用wifi检测
                DialogInterface.OnClickListener noWifiEnsureClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                            startDownload();
                        }
                    }
                };
                BSAlertDialog.Builder builder = new BSAlertDialog.Builder(getActivity()).setMessage(R.string.pgcommon_download_no_wifi);
                builder.setPositiveButton(R.string.pgcommon_ok, noWifiEnsureClickListener).setNegativeButton(R.string.pgcommon_cancel, noWifiEnsureClickListener).show();
            } else {
                startDownload();
            }

        } else if (view.getId() == R.id.delete) {
            if (!NetworkUtils.isAvailableNetWork(getActivity())) {
                showShortToast(R.string.no_network_connection_toast);
            } else {
                // The same listener handles both dialog buttons. Its callbacks may arrive after
                // the fragment is detached, hence the activity check, and selection mode is left
                // only after a confirmed delete.
                DeleteMediaListener cdl = new DeleteMediaListener(getActivity(), getDataManager(), mData, new DeleteMediaListener.DeleteMediaProgressListener() {
                    @Override
                    public void onConfirmDialogDismissed(boolean confirmed) {
                        if (getActivity() == null)
                            return;
                        if (confirmed) {
                            mSelector.leaveSelectionMode();
                        }
                    }

                    @Override
                    public List<MediaPath> getDeletePaths() {
                        // Paths are read from the selector when the delete runs, so they match the
                        // selection at confirmation time.
                        return mSelector.getSelectedPaths();
                    }
                });
                BSAlertDialog.Builder builder = new BSAlertDialog.Builder(getActivity()).setMessage(R.string.pgcommon_delete_tip);
                builder.setPositiveButton(R.string.pgcommon_ok, cdl).setNegativeButton(R.string.pgcommon_cancel, cdl).show();
            }
        } else if (view.getId() == R.id.iv_navi_cloud_task) {
        }
    }

    @Override
    public void onShareItemClick(int shareItemId) {
        //进行分享操作
        ArrayList<MediaPath> mediaPaths = mSelector.getSelectedPaths();
        // Selected paths become an array for the set lookup. Every returned item must be a
        // CloudImage or the cast below throws.
        MediaPath[] mediaPathArray = new MediaPath[mediaPaths.size()];
        mediaPaths.toArray(mediaPathArray);
        List<MediaItem> mediaItems = mData.getMediaItemByIds(mediaPathArray);
        ArrayList<CloudImage> cloudImages = new ArrayList<CloudImage>();

        for (MediaItem mediaItem : mediaItems) {
            cloudImages.add((CloudImage) mediaItem);
        }

        CloudShareInfo cloudShareInfo = ShareAccess.cloudImageList2CloudShareInfo(getActivity(), cloudImages);
        // Ids not listed here are ignored, after the share info has already been built.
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
        }
    }

    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case ISelector.ENTER_SELECTION_MODE:
                // While selecting, the grid gets extra scroll length equal to the action-bar
                // height, so the bottom bar that is now visible does not cover the last row.
                mThumbnailView.setExtraLengthInBottom(getAndroidContext().getResources()
                        .getDimensionPixelSize(R.dimen.pgalbum_action_bar_height));
                getPGAlbumActionBar().setOnActionMode(1, this);
                getPGAlbumActionBar().setSelectionManager(mSelector);
                getPGAlbumBottomBar().setVisible(View.VISIBLE, false);
                mRootPane.invalidate();
                break;
            case ISelector.LEAVE_SELECTION_MODE:
                mThumbnailView.setExtraLengthInBottom(0);
                // Back to browse mode 0: the extra length is removed and the bottom bar is hidden,
                // which also lets pull-to-refresh start again.
                getPGAlbumActionBar().setOnActionMode(0, this);
                getPGAlbumBottomBar().setVisible(View.GONE, false);
                mRootPane.invalidate();
                break;
            case ISelector.SELECT_ALL_MODE:
                onSelectionChange();
                mRootPane.invalidate();
                break;
        }
    }

    @Override
    public void onSelectionChange() {
        // The count is used for the title text and for the action bar. Bottom-bar buttons are
        // enabled for any count above zero; for example 0 disables them and 1 enables them.
        int count = mSelector.getSelectedCount();
        String format = getResources().getString(R.string.pgnumber_of_items_selected, count);
        getPGAlbumActionBar().setTitle(String.format(format, count), count);
        updateActionBarDuringSelect(count);
    }


    private void startDownload() {
        // Items are read before leaving selection mode, so the list reflects the selection at the
        // moment of the click; a null list starts nothing and shows no toast.
        ArrayList<MediaItem> paths = mSelector.getSelectedMediaItems();
        if (paths != null) {
            ImageDownloadModel.instance().downloadImage(getActivity(), paths);
            mSelector.leaveSelectionMode();
            Toast.makeText(getActivity(), paths.size() + "张照片正在下载中", Toast.LENGTH_LONG).show();
        }
    }

    private void pickPhoto(int index) {
        Intent it = new Intent();
        it.setClass(getAndroidContext(), PGFullImageActivity.class);
        // The tap index and the album the full-image screen reads (initDatas needs all four).
        it.putExtra("index-hint", index);
        it.putExtra("album_title", mAlbumTitle);
        it.putExtra("album_id", getArguments().getLong("album_id"));
        // Only the prefix is sent, because album_id goes separately and the receiver rebuilds the
        // path from both, as initializeData does.
        it.putExtra("media-path", mDataPath.getPrefix());
        startActivity(it);
    }


    /**
     * Makes the grid live: called from onResume in PULL_REFRESH state, or after the first
     * successful metadata page. The reload bit is set before the loader resumes, so its finish
     * callback brings the mask back to zero.
     */
    private void showMainView() {
        mGLRenderView.lockRenderThread();
        try {
            mIsActive = true;
            mGLRenderView.setContentPane(mPullRefreshGLView);
            mPullRefreshGLView.setOnRefreshListener(refreshListener);
            setLoadingBit(BIT_LOADING_RELOAD);
            mAlbumDataLoader.resume();
            mRender.resume();
            mRender.setPressedIndex(-1);

            mEyePosition.resume();
            if (!mInitialSynced && mSyncTask != null) {
                setLoadingBit(BIT_LOADING_SYNC);
            }
        } finally {
            mGLRenderView.unlockRenderThread();
        }
        mGLRenderView.onResume();
    }

    /**
     * Maps the thumbnail loader's start and finish onto BIT_LOADING_RELOAD. The bit is cleared
     * whether or not loading failed, so the no-data toast can follow a failed load too.
     */
    private class MetaDataLoadingListener implements DataLoadingListener {

        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        public void onLoadingFinished(boolean loadFailed) {
            clearLoadingBit(BIT_LOADING_RELOAD);
        }
    }

    /**
     * One metadata page fetch: the Boolean parameter chooses the first page (true) or the next
     * page (false). The background thread blocks on a one-shot latch until the downloader reports
     * success or failure, writes the page to the database and returns, and onPostExecute then
     * updates the UI on the main thread.
     */
    private class MetaDataDownloadTask extends AsyncTask<Boolean, Void, Void> implements MetaDataDownLoader.MetaDataLoadingListener {
        private CountDownLatch cdl = new CountDownLatch(1);
        private MetaDataJson.ResultJson result;
        private String failMessage;
        //一旦进入服务器数据操作，进入不可取消状态
        private volatile boolean canBeCanceled = true;

        public boolean canBeCanceled() {
            return canBeCanceled;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsMetadataDownloding = true;
            // Only AUTO and RETRY hide the grid behind a loading view; a PULL_REFRESH fetch keeps
            // the cached grid visible.
            if (mCloudAlbumUpdateState == AUTO_UPDATE_STATE) {
                mGLRenderView.setVisibility(View.GONE);
                mLoadingView.showStatusLoading();
            } else if (mCloudAlbumUpdateState == RETRY_UPDATE_STATE) {
                mGLRenderView.setVisibility(View.GONE);
                mLoadingView.showRetryLoadingAnimation(getActivity());
            }
            // Result is cleared so that a failed or never-started download reaches the failure
            // branch of onPostExecute.
            result = null;
            PGLog.i(TAG, " onPreExecute");
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            MetaDataDownLoader md = new MetaDataDownLoader(getAndroidContext());
            md.setMetaDataLoadingListener(this);
            boolean isAsyncStart = false;
            if (params[0]) {
                isAsyncStart = md.startDowloadFirstPage();
            } else {
                isAsyncStart = md.startDowloadNextPage();
            }

            // If the downloader did not start, the task does not wait and result normally stays
            // null. If the thread is interrupted by cancel(true), the wait ends early and
            // isCancelled stops the write.
            if (isAsyncStart) {
                try {
                    cdl.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            // The write needs a result, an uncancelled task and an attached activity, because it
            // uses getActivity for the content resolver and preferences.
            if ((result != null) && (!isCancelled()) && (getActivity() != null)) {
                canBeCanceled = false;

                updataMetaDataPageToDB(result, params[0]);
                // Only a first page records the user token; that page has just replaced the whole
                // photo table for this user.
                if (params[0]) {
                    setCurrentUser();
                }
            }
            PGLog.i(TAG, " doInBackground ");
            return null;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            mIsMetadataDownloding = false;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            PGLog.i(TAG, "   onPostExecute " + result);
            // A detached or cancelled task only releases the download guard and leaves the views
            // untouched.
            if ((getActivity() == null) || isCancelled()) {
                mIsMetadataDownloding = false;
                return;
            }

            mLoadingView.clearRetryLoadingAnimation();
            if (result != null) {
                // With PULL_REFRESH the grid is already visible, so a success only records the
                // update time; otherwise the grid is revealed and the follow-up downloads start.
                if (mCloudAlbumUpdateState != PULL_REFRESH_UPDATE_STATE) {
                    mLoadingView.hide();
                    mGLRenderView.setVisibility(View.VISIBLE);
                    PGLog.i(TAG, "  ---------xxx-------- onPostExecute" + result);
                    showMainView();

                    // A page with albums triggers incremental and group downloads plus an upload
                    // after 100 ms; an empty page only schedules the upload with no delay. Either
                    // way the fragment then stays in PULL_REFRESH state.
                    if (result.albums.size() > 0) {
                        startDownIncrementData();
                        new GroupDataDownloader(getActivity()).startDownLoadGroupData();
                        callCloudUpload(100);
                    } else {
                        callCloudUpload(0);
                    }
                    mCloudAlbumUpdateState = PULL_REFRESH_UPDATE_STATE;
                }

                PGPreferences.setMetaDataUpdateTime(getActivity(), System.currentTimeMillis());
            } else {
                // A failure before anything is shown leaves the error view with its retry button;
                // a failure during a pull only toasts and hides the loading view.
                if (mCloudAlbumUpdateState != PULL_REFRESH_UPDATE_STATE) {
                    if ((failMessage != null) && (failMessage.length() > 0)) {
                        GLogger.w(TAG, "load data fail:" + failMessage);
                    }
                    mLoadingView.showStatusLoadFail();
                } else {
                    showShortToast(R.string.no_connect);
                    mLoadingView.hide();
                }
            }
            mIsMetadataDownloding = false;
            // A stored data linker means more pages exist, so pulling at the end is enabled; an
            // empty or missing linker disables it. The refresh indicator is then completed in both
            // cases.
            String unfinishedPageLiker = PGPreferences.getDataLinkerSp(getActivity());
            if ((unfinishedPageLiker == null) || (unfinishedPageLiker.length() <= 0)) {
                mPullRefreshGLView.setEnablePullEnd(false);
            } else {
                mPullRefreshGLView.setEnablePullEnd(true);
            }
            mPullRefreshGLView.onRefreshComplete();

            super.onPostExecute(aVoid);
        }

        public void OnDownloadStart() {

        }

        /**
         * Both downloader callbacks store their value before counting down the latch, so
         * doInBackground reads them only after they are set.
         */
        public void OnDownloadFailed(int error, String failMessage) {
            this.failMessage = failMessage;
            cdl.countDown();
        }

        public void onDownloadFinished(MetaDataJson.ResultJson result) {
            this.result = result;
            cdl.countDown();
        }

        /**
         * Flattens every tag's pictures into photo rows that carry the tag's date and week, and
         * saves the paging cursor. For a first page it then replaces both tables. It returns the
         * number of tags, not photos.
         */
        private int updataMetaDataPageToDB(MetaDataJson.ResultJson result, boolean firstPage) {
            //数据库非主线程访问
            DebugHelper dh = new DebugHelper();
            dh.start("updataMetaDataPageToDB");
            ContentResolver cr = getActivity().getContentResolver();
            List<ContentValues> photoValuesList = new ArrayList<ContentValues>();
            List<TagJson> modeJsons = result.albums;
            ContentValues valuesPhoto = null;
            for (int i = 0; i < modeJsons.size(); ++i) {
                TagJson tagJson = modeJsons.get(i);

                for (PhotoJson photoJson : tagJson.pictures) {
                    valuesPhoto = new ContentValues();
                    valuesPhoto.put("photo_key", photoJson.key);
                    valuesPhoto.put("photo_id", photoJson.id);
                    valuesPhoto.put("width", photoJson.w);
                    valuesPhoto.put("height", photoJson.h);
                    valuesPhoto.put("hasAudio", photoJson.hasAudio);
                    valuesPhoto.put("avgColor", photoJson.avgColor);
                    valuesPhoto.put("photo_crc32", photoJson.crc32);
                    // For example an sp of "1500.5" is stored as 1500500.0.
                    valuesPhoto.put("timestamp", Double.valueOf(photoJson.sp) * 1000);//原始字符串转成毫秒
                    valuesPhoto.put("date", PGAlbumUtils.changeToTimeStamp(tagJson.date));
                    valuesPhoto.put("week", tagJson.week);
                    photoValuesList.add(valuesPhoto);
                }
                // The linker is rewritten on every tag iteration. With hasMore 1 it ends as the sp
                // of the last picture of the last tag; for tags with 2 and 3 pictures that is
                // pictures[2] of the second tag. With any other hasMore value it is set to an
                // empty string, and with no tags it is left unchanged.
                if (result.hasMore == 1) {
                    int lastJsonIndex = modeJsons.size() - 1;
                    if (i == lastJsonIndex) {
                        int lastIndex = modeJsons.get(lastJsonIndex).pictures.size() - 1;
                        if (lastIndex >= 0) {
                            String dataLinker = modeJsons.get(lastJsonIndex).pictures.get(lastIndex).sp;
                            PGPreferences.setDataLinkerSp(getActivity(), dataLinker);
                        }
                    }
                } else {
                    PGPreferences.setDataLinkerSp(getActivity(), "");
                }
            }

            dh.mark("prepare data");
            try {
                // A first page wipes the group and photo tables before inserting, so the database
                // then holds only this page.
                if (firstPage) {
                    cr.delete(PGAlbum.PGPhotoGroup.CONTENT_URI, null, null);
                    cr.delete(PGAlbum.PGPhotoInfo.CONTENT_URI, null, null);
                }

                if (photoValuesList.size() > 0) {
                    // Nothing is inserted for an empty page, and a SQLite error is logged and
                    // swallowed, so the caller cannot tell a failed write from a successful one.
                    cr.bulkInsert(PGAlbum.PGPhotoInfo.CONTENT_URI, photoValuesList.toArray(new ContentValues[0]));
                    PGLog.i(TAG, " PGPhotoDetail bulkInsert count:" + photoValuesList.size());
                }
                dh.mark("ins db,count:" + photoValuesList.size());
            } catch (SQLiteException e) {
                PGLog.i(TAG, " bulkInsert error " + e.getMessage());
            }
            dh.end();
            return result.albums.size();
        }
    }

    /**
     * Latest metadata task; each retry or full load replaces it, and onDestroy cancels whichever
     * one is current.
     */
    private MetaDataDownloadTask mMetaDataDownloadTask;

    /**
     * The listener is attached before starting, so the finish or failure callback reaches this
     * fragment; onPause detaches it again.
     */
    private void startDownIncrementData() {
        IncrementDataDownloader.getInstance(getActivity()).setIncrementDataLoadingListener(mIncrementDataListener);
        IncrementDataDownloader.getInstance(getActivity()).startDownloadData();
    }

    private void notListenDownIncrementData() {
        IncrementDataDownloader.getInstance(getActivity()).setIncrementDataLoadingListener(null);
    }

    private IncrementDataDownloader.IncrementDataLoadingListener mIncrementDataListener = new IncrementDataDownloader.IncrementDataLoadingListener() {
        @Override
        public void onDownloadFailed() {
            // The no-connect toast appears only if the user is visibly pulling; the refresh
            // indicator is completed either way.
            if (mPullRefreshGLView != null) {
                if (mPullRefreshGLView.isRefreshing()) {
                    showShortToast(R.string.no_connect);
                }
                mPullRefreshGLView.onRefreshComplete();
            }
        }

        @Override
        public void onDownloadFinished() {
            // A finished incremental download disables pulling at the end and completes the
            // refresh indicator.
            if (mPullRefreshGLView != null) {
                mPullRefreshGLView.setEnablePullEnd(false);
                mPullRefreshGLView.onRefreshComplete();
            }
        }
    };

    private void updateActionBarDuringSelect(int selectCount) {
        if (selectCount == 0) {
            getPGAlbumBottomBar().updateBottomButton(false);
        } else {
            getPGAlbumBottomBar().updateBottomButton(true);
        }
    }

    private final GLPullToRefreshView.OnRefreshListener refreshListener = new GLPullToRefreshView.OnRefreshListener() {
        @Override
        public void onPullDownToRefresh() {
            // Both pull directions behave the same: they are ignored while a metadata download
            // runs, and without a network they toast and complete at once. Otherwise they switch
            // to PULL_REFRESH and start an incremental download, whose listener completes the
            // refresh.
            if (!mIsMetadataDownloding) {
                if (!NetworkUtils.isAvailableNetWork(getActivity())) {
                    showShortToast(R.string.no_network_connection_toast);
                    mPullRefreshGLView.onRefreshComplete();
                } else {
                    mCloudAlbumUpdateState = PULL_REFRESH_UPDATE_STATE;
                    startDownIncrementData();
                }
            }
        }

        @Override
        public void onPullUpToRefresh() {
            if (!mIsMetadataDownloding) {
                if (!NetworkUtils.isAvailableNetWork(getActivity())) {
                    showShortToast(R.string.no_network_connection_toast);
                    mPullRefreshGLView.onRefreshComplete();
                } else {
                    mCloudAlbumUpdateState = PULL_REFRESH_UPDATE_STATE;
                    startDownIncrementData();
                }
            }
        }

        @Override
        public void onCancelRefresh() {
        }

        @Override
        public boolean cancelWhenRefreshPull() {
            return true;
        }


    };

    private void callCloudUpload(long timeDelay) {
        // With the initial limit of 1, the first call posts the delayed runnable to the main
        // looper and drops the limit to 0, so later calls, such as the one in onPostExecute,
        // schedule nothing.
        if (mCallCloudUploadLimit > 0) {

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                    }
                }
            }, timeDelay);

            mCallCloudUploadLimit--;
        }
    }

    /**
     * Builds a one-entry string array holding the given text at 13dp in a fixed ARGB colour.
     */
    private StringTexture.StringArray getUploadStatusStringArray(String number) {
        StringTexture.StringArray sb = new StringTexture.StringArray();
        sb.add(number, PGAlbumUtils.dpToPixel(getAndroidContext(), 13), 0xffa3a3a3);
        return sb;
    }

}
