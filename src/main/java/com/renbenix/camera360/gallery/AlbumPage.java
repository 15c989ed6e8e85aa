/*
 * Shows a media set as a thumbnail grid on an OpenGL root pane and turns touches on that grid into
 * photo selection, camera entry or returning a picked file to the caller. Lifecycle calls drive
 * it: onCreate builds the views and then the data loader, which needs the selector and renderer
 * made first. onResume attaches the pane, resumes loading and requests a sync once. onPause
 * detaches and pauses, and onDestroy unhooks listeners and stops background work. A baby-photo
 * analysis thread feeds per-item results back to select slots and collect tag rows, and a file
 * observer flags deletions that happen while the page is inactive.
 */
package com.renbenix.camera360.gallery;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.renbenix.album.Future;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.RelativePosition;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.album.views.GLController;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.gallery.babyAnalysise.BabyPicAnalysisItem;
import com.renbenix.camera360.gallery.babyAnalysise.ManualAnalysisBabyPicThread;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.Image;
import com.renbenix.camera360.gallery.data.LocalMediaItem;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.ui.AlbumActionBar;
import com.renbenix.camera360.gallery.ui.AlbumSlotRenderer;
import com.renbenix.camera360.gallery.ui.IPhotoSelector;
import com.renbenix.camera360.gallery.ui.PhotoFallbackEffect;
import com.renbenix.camera360.gallery.ui.PhotoSelector;
import com.renbenix.camera360.gallery.ui.SlotView;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;

import us.renbenix.baby360.R;
import us.renbenix.baby360.activity.CameraActivity;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.utils.Statistics;

/**
 * Acts as the callback target for three sources: media-set sync completion, selection changes from
 * the photo selector, and per-item results from the baby-photo analysis thread.
 */
public class AlbumPage extends ActivityState implements MediaSet.SyncListener,
        IPhotoSelector.SelectionListener, ManualAnalysisBabyPicThread.UploadStateListener {
    private static final String TAG = AlbumPage.class.getSimpleName();

    private static final int TIP_SHOW_MEDIA_COUNT = 300;
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_SET_CENTER = "set-center";
    public static final String KEY_RESUME_ANIMATION = "resume_animation";

    public static final String KEY_PARENT_MEDIA_PATH = "parent-media-path";

    /**
     * Message codes handled by the handler built in onCreate; any other code makes that handler
     * throw an AssertionError.
     */
    private static final int MSG_PICK_PHOTO = 1;
    private static final int MSG_SYNC_PHOTO = 2;
    private static final int MSG_CHECK_PHOTO = 3;

    /**
     * Converted to pixels once in onCreate and stored in mUserDistance, which onLayout uses as the
     * negative eye distance of the view-point matrix.
     */
    private static final float USER_DISTANCE_METER = 0.3f;

    // request code mark
    private static final int REQUEST_PHOTO = 2;

    /**
     * onStateResult starts the rising slot animation only for this request code and ignores all
     * others.
     */
    private static final int REQUEST_DO_ANIMATION = 3;

    private static final long TIME_DAY = 24 * 60 * 60 * 1000L;

    /**
     * True only between onResume and onPause; tap handling and photo browsing require it, while
     * the delete observer acts only when it is false.
     */
    private boolean mIsActive = false;
    /**
     * The delete observer sets ResetUI when a file is removed while the selector is in selection
     * mode; the next onResume leaves selection mode and sets it back to Normal.
     */
    private State mState = State.Normal;
    private MediaSet mMediaSet;

    protected AlbumDataLoader mAlbumDataLoader;

    protected SlotView mSlotView;

    private AlbumSlotRenderer mAlbumSlotRenderer;

    protected PhotoSelector mPhotoSelector;
    private Handler mHandler;

    private SlotView.Spec mSlotViewSpec;

    /**
     * Flags OR-ed into mLoadingBits: for example, with both set the value is 3, and clearing the
     * reload bit leaves 2 until the sync finishes or is cancelled.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;

    private int mLoadingBits = 0;
    /**
     * Set only by a successful sync, so an error result leaves it false and the next onResume
     * requests a sync again.
     */
    private boolean mInitialSynced = false;
    /**
     * Refreshed in onResume and when loading finishes; taps are ignored while it is zero, and
     * startBabyTag uses it as the number of items handed to the analysis thread.
     */
    private int mMediaCount;
    /**
     * Handle of the sync started in onResume; onPause cancels it and sets it back to null.
     */
    private Future<Integer> mSyncTask = null;
    /**
     * Reset to null in notifyBabyTagDone, so the next startBabyTag builds a new thread instead of
     * resuming a finished one.
     */
    private ManualAnalysisBabyPicThread mBabyTagThread;

    private BSProgressDialog mSyncProgressDlg;

    private Path mMediaPath = null;
    private String mMediaSetName = "";

    private int mFocusIndex = 0;
    /**
     * Derived from USER_DISTANCE_METER in onCreate and read on every layout of the root pane.
     */
    private float mUserDistance; // in pixel

    /**
     * Created and started in onCreate, stopped in onDestroy.
     */
    private C360PhotoObserver mFileObserver;

    /**
     * onLayout gives it the root pane's top as reference point; onCreate sets its absolute
     * position from KEY_SET_CENTER before starting the scattering animation.
     */
    private RelativePosition mOpenCenter = new RelativePosition();

    /**
     * Root GL view of this page: it places the slot view inside the spec padding below the header
     * bar and renders its children through a view-point matrix, with any resume effect drawn over
     * them.
     */
    private final GLBaseView mRootPane = new GLBaseView() {
        // 4x4 matrix as 16 floats, recomputed on each layout and multiplied into the canvas on
        // each frame.
        private final float mMatrix[] = new float[16];

        @Override
        protected void renderBackground(GLESCanvas view) {
            view.clearBuffer();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {
            mOpenCenter.setReferencePosition(0, top);

            // Example: bounds (0,0,1080,1920) with paddingLeft 8, paddingTop 4, header 120,
            // paddingRight 8 and paddingBottom 0 give the slot view (8,124,1072,1920).
            mSlotView.layout(
                    left + mSlotViewSpec.paddingLeft,
                    top + mSlotViewSpec.paddingTop
                            + mSlotViewSpec.header_bar_height,
                    right - mSlotViewSpec.paddingRight, bottom
                            - mSlotViewSpec.paddingBottom);

            // The view point sits at the pane centre, for example (540,960) for a 1080x1920 pane,
            // pulled back by the user distance along the negative axis.
            PGAlbumUtils.setViewPointMatrix(mMatrix,
                    (right - left) / 2, (bottom - top) / 2, -mUserDistance);
        }

        @Override
        public void render(GLESCanvas canvas) {
            // Saving before multiplying in the matrix, and restoring at the end, keeps the matrix
            // from piling up from frame to frame.
            canvas.save(2);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            // The effect draws on top of the children; once draw returns false it is dropped, and
            // invalidate keeps frames coming while it runs and for one frame after.
            if (mResumeEffect != null) {
                boolean more = mResumeEffect.draw(canvas);
                if (!more) {
                    mResumeEffect = null;
                }
                invalidate();
            }
            canvas.restore();
        }
    };
    private PhotoFallbackEffect mResumeEffect;

    /**
     * Bridges the data loader's loading events to the loading bits, the empty-album view and the
     * bottom bar.
     */
    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            // Any positive count hides the empty-album view, so passing 2 keeps it hidden while
            // loading runs.
            updateTitle(2);
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
            // The count is read under the data layer's shared lock so it stays consistent with the
            // data being loaded.
            synchronized (DataManager.LOCK) {
                mMediaCount = mMediaSet.getMediaItemCount();
            }
            clearLoadingBit(BIT_LOADING_RELOAD);
            updateTitle(mMediaCount);
            updateBottomBarState();
        }
    }

    /**
     * Resumes an existing thread that still has unfinished work; otherwise hands the first
     * mMediaCount items to a new thread that reports back to this page.
     */
    public void startBabyTag() {
        if (mBabyTagThread != null && mBabyTagThread.hasTaskNotComplete()) {
            mBabyTagThread.pauseBabyTag(false);
            GLogger.i(TAG, "restart BabyTag thread !!!");
        } else {
            ArrayList<MediaItem> items = mMediaSet.getMediaItem(0, mMediaCount);
            mBabyTagThread = new ManualAnalysisBabyPicThread(items, this);
            mBabyTagThread.start();
        }

    }

    /**
     * Has no effect when no analysis thread exists.
     */
    public void pauseBabyTag() {
        if (mBabyTagThread != null) {
            mBabyTagThread.pauseBabyTag(true);
        }
    }

    /**
     * Called from onDestroy as well; has no effect when no thread exists.
     */
    public void stopBabyTag() {
        if (mBabyTagThread != null) {
            mBabyTagThread.stopBabyTag(true);
        }
    }

    /**
     * The result string is parsed as an int, so a non-numeric value throws NumberFormatException.
     * The slot's waiting flag is always cleared, and a result of 1 toggles the slot through the
     * selector.
     */
    @Override
    public void updateBabyPicAnalysisResult(BabyPicAnalysisItem item,
                                            boolean hasTag) {
        int result = Integer.parseInt(item.getBabyImageAnalysisResult());
        mPhotoSelector.setWaittingForTagSlot(item.getOrderId(), false);
        if (result == 1) {
            mPhotoSelector.toggleSlot(item.getOrderId(), mAlbumDataLoader);
        }
        // Rows are gathered in tagPics only for items not already tagged, and notifyBabyTagDone
        // writes them all at once.
        if (!hasTag && result != 404) { // 404: pic can't be analysed
            ContentValues c = new ContentValues();
            c.put("imageId", item.getBabyImageId());
            c.put("isTag", result);
            tagPics.add(c);
        }

        mRootPane.invalidate();
    }

    /**
     * Ends waiting mode and drops the thread reference before writing the gathered rows into the
     * photo_tag table with one bulk replace; a failed write is only printed.
     */
    @Override
    public void notifyBabyTagDone() {
        GLogger.i(TAG, "notifyBabyTagDone");
        mPhotoSelector.leaveWaittingForTagMode();
        mBabyTagThread = null;
        mActivity.getTopActionBar().updateBabyTagDoneUI();
        // 保存结果
        if (tagPics != null && tagPics.size() > 0) {
            ContentValues[] array = tagPics.toArray(new ContentValues[tagPics
                    .size()]);
            try {
                SandBoxSql.getInstance().buckedReplace(
                        "photo_tag", null, array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows holding imageId and isTag, filled by updateBabyPicAnalysisResult.
     */
    private ArrayList<ContentValues> tagPics = new ArrayList<ContentValues>();

    // 相册空的时候 状态
    private void updateTitle(final int media) {

        boolean setShow = media <= 0;
        if (GalleryActivity.mStorySelectPage) {
            mActivity.setStoryEmptyAlbumView(setShow);
        } else {
            mActivity.setEmptyAlbumView(setShow);
        }
        invalidate();
    }

    /**
     * Logs the selection state and then takes the same path as the up action.
     */
    @Override
    protected void onBackPressed() {

        GLogger.i("WQL", "onBackPressed mPhotoSelector.inSelectionMode() ="
                + mPhotoSelector.inSelectionMode());

        onUpPressed();
    }

    /**
     * Pops this state only when the state manager holds at least one state.
     */
    private void onUpPressed() {
        if (mActivity.getStateManager().getStateCount() >= 1) {
            super.onBackPressed();
        }
    }

    /**
     * Marks the pressed slot so the renderer can show press feedback.
     */
    private void onDown(int index) {
        mAlbumSlotRenderer.setPressedIndex(index);
    }

    /**
     * A long press clears the pressed index at once with -1 instead of playing the release
     * animation.
     */
    private void onUp(boolean followedByLongPress) {
        if (followedByLongPress) {
            // Avoid showing press-up animations for long-press.
            mAlbumSlotRenderer.setPressedIndex(-1);
        } else {
            mAlbumSlotRenderer.setPressedUp();
        }
    }

    /**
     * Index -2 is the camera entry: it leaves this page and opens the camera. Any other index is a
     * media slot that may select the item, return its path or toggle it.
     */
    private void onSingleTapUp(int slotIndex) {

        if (mMediaCount > 0) {

            // 因为限定了照片最多能选择的数目
            if (GalleryActivity.mStorySelectPage
                    && (mPhotoSelector.getSelectedCount() == GalleryActivity.sCanSelectPicMaxCount)
                    && !mPhotoSelector.isChecked(slotIndex)) {

                // A maximum of -1 shows no tip, so the tap does nothing.
                if (GalleryActivity.sCanSelectPicMaxCount != -1) {

                    // The maximum count is formatted into the tip string.
                    String content = String
                            .format(GalleryActivity.sCanSelectPicMaxCount == 3 ? mActivity
                                            .getResources().getString(
                                                    R.string.max_select_pic_count_tips)
                                    : mActivity
                                    .getResources()
                                    .getString(
                                            R.string.max_select_pic_count_tips),
                                    GalleryActivity.sCanSelectPicMaxCount);

                    CommonAlertDialog mMaxSelectPicCountTipsDialog = new CommonAlertDialog(
                            mActivity, content);

                    mMaxSelectPicCountTipsDialog
                            .setPositiveOnClickLister(new CommonAlertDialog.PositiveOnClickLister() {

                                @Override
                                public void onClick(
                                        CommonAlertDialog mMaxSelectPicCountTipsDialog) {
                                    mMaxSelectPicCountTipsDialog.cancel();
                                }
                            });

                    mMaxSelectPicCountTipsDialog.show();
                }
            } else {
                // Stays null for the camera index -2, which has no media item.
                LocalMediaItem mediaItem = null;
                if (slotIndex != -2) {
                    mediaItem = (LocalMediaItem) mAlbumDataLoader.get(slotIndex);
                    if (mediaItem == null) {
                        return;
                    }

                    // Outside the select page, imported items ignore taps unless the story page is
                    // active.
                    if (!GalleryActivity.sIsEnterSelectPage) {
                        if (mediaItem.isImport && !GalleryActivity.mStorySelectPage) {
                            return;
                        }
                    }

                }

                // The story page keeps an ordered path list matched to the checks: a checked item
                // is removed from it and an unchecked one is added.
                if (GalleryActivity.mStorySelectPage) {

                    if (mPhotoSelector.isChecked(slotIndex)) {
                        mPhotoSelector.removePathFromOrderPath(mediaItem.filePath);
                    } else {
                        mPhotoSelector.addPathToOrderList(mediaItem.filePath);
                    }
                }
                GLogger.i(TAG,
                        "list = "
                                + mPhotoSelector.getSelectOrderLists().toString());
                // While analysis runs, a tapped item is queued on the thread's ignore list with
                // its slot index, path and id, so its analysis is skipped.
                if (mPhotoSelector.inWaittingForTagMode()
                        && mBabyTagThread != null && mediaItem != null) {
                    BabyPicAnalysisItem item = new BabyPicAnalysisItem();
                    item.setBabyImagePath(mediaItem.filePath);
                    item.setOrderId(slotIndex);
                    item.setBabyImageId(mediaItem.id);
                    mBabyTagThread.addIgnoreBabyTagItem(item);
                }

                final GLController root = mActivity.getGLRoot();

                // Runs under the render-thread lock: this state is paused and destroyed, the
                // camera is started and the activity finishes; the finally block releases the lock
                // even if a step throws.
                if (slotIndex == -2) {

                    root.lockRenderThread();
                    try {

                        onPause();
                        onDestroy();

                        enterCamera();

                        //关闭选择页面
                        mActivity.finish();
                        Statistics.ImportedPic.babyImportedEvent("点击进入拍摄界面");
                    } finally {
                        root.unlockRenderThread();
                    }

                } else if (mIsActive) {

                    /***************** 如果进入的是选择页面，则直接返回图片Path **********************/
                    if (GalleryActivity.sIsEnterSelectPage) {
                        root.lockRenderThread();

                        onPause();
                        onDestroy();

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("filePath",
                                ((Image) mediaItem).filePath);
                        mActivity.setResult(Activity.RESULT_OK, returnIntent);
                        mActivity.finish();

                        root.unlockRenderThread();

                        return;
                    }

                    /* 防止没进入快速选择模式时，点击进入 */

                    if (mediaItem != null) {

                        boolean exist = mediaItem.existOnStorage();
                        if (!mPhotoSelector.inSelectionMode()) {
                            mPhotoSelector.enterSelectionMode();
                        } else if (!exist) {
                            mActivity.showToastShort(mActivity.getResources()
                                    .getString(R.string.album_photo_not_exist));
                            return;
                        } else {
                            toggleSlot(slotIndex, mediaItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tag headers are ignored during analysis, on the select and story pages, and while inactive.
     */
    private void onSingleTagTapUp(int tagIndex) {

        if (mMediaCount > 0) {
            // 因为在进行分析时照片被禁用了
            if (mPhotoSelector.inWaittingForTagMode()) {
                return;
            }

            if (GalleryActivity.sIsEnterSelectPage
                    || GalleryActivity.mStorySelectPage) {
                return;
            }
            if (!mIsActive) {
                return;
            }

            if (mPhotoSelector.inSelectionMode()) {

                // Unless checkAllPicImportedState returns true, the tag's checked flag is flipped
                // and applied to its slots through the selector, and the slot view is redrawn.
                if (!mPhotoSelector.checkAllPicImportedState(tagIndex,
                        mAlbumDataLoader)) {
                    MediaSet.SortTag tag = mSlotView.getSortTags().get(tagIndex);
                    tag.checked = !tag.checked;
                    mPhotoSelector.toggleTag(tagIndex, tag.checked,
                            mAlbumDataLoader);
                    mSlotView.invalidate();

                    Statistics.ImportedPic.babyImportedEvent("点击全选");
                }
            }
        }
    }

    /**
     * Ignored on the select page and for the camera index -2; it also returns when the loader has
     * no item at the index.
     */
    public void onLongTap(int slotIndex) {

        if (!GalleryActivity.sIsEnterSelectPage
                && (slotIndex == -2)) {
            return;
        }

        if (GalleryActivity.sIsEnterSelectPage) {
            return;
        }

        MediaItem item = mAlbumDataLoader.get(slotIndex);
        if (item == null) {
            return;

        }

        boolean exist = item.existOnStorage();
        boolean asMakingPorgress = false;
        // Outside selection mode an item that exists on storage is toggled at once; otherwise
        // selection mode is entered and the counter text refreshed.
        if (!mPhotoSelector.inSelectionMode()) {

            if (!asMakingPorgress && exist) {
                mPhotoSelector.toggleSlot(slotIndex, mAlbumDataLoader);
                mSlotView.invalidate();
            } else {
                mPhotoSelector.enterSelectionMode();
                mActivity.getTopActionBar().updateSelectCounterText();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
    }

    /**
     * Must run before initializeData, which uses mPhotoSelector and mAlbumSlotRenderer set here.
     */
    private void initializeViews(Bundle data) {

        // The selector comes from getInstance and this page registers as its listener; onDestroy
        // unregisters it.
        mPhotoSelector = PhotoSelector.getInstance();
        mPhotoSelector.setSelectionListener(this);
        UIConfig.AlbumPage uiConfig = UIConfig.AlbumPage.get(mActivity);
        mSlotViewSpec = uiConfig.slotViewSpec;

        if (GalleryActivity.sIsEnterSelectPage
                || GalleryActivity.mStorySelectPage) {
            mSlotView = new SlotView(mActivity, mSlotViewSpec, 0);
        } else {
            mSlotView = new SlotView(mActivity, mSlotViewSpec, 2);
        }

        // Created after mSlotView and mPhotoSelector because createAlbumSlotRenderer passes both
        // to the renderer.
        mAlbumSlotRenderer = createAlbumSlotRenderer();
        mSlotView.setSlotRenderer(mAlbumSlotRenderer);

        mRootPane.addComponent(mSlotView);

        // Forwards each slot-view gesture to the matching private handler of this page.
        mSlotView.setListener(new SlotView.SimpleListener() {
            @Override
            public void onDown(int index) {
                AlbumPage.this.onDown(index);
            }

            @Override
            public void onUp(boolean followedByLongPress) {
                AlbumPage.this.onUp(followedByLongPress);
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
                AlbumPage.this.onSingleTapUp(slotIndex);
            }

            @Override
            public void onSingleTagTapUp(int tagIndex) {
                AlbumPage.this.onSingleTagTapUp(tagIndex);
            }

            @Override
            public void onLongTap(int slotIndex) {
                AlbumPage.this.onLongTap(slotIndex);
            }
        });

    }

    /**
     * Reads media-type, media-path-id and media-name from the bundle, so data must not be null
     * here.
     */
    private void initializeData(Bundle data) {
        mMediaPath = new Path(data.getInt("media-type"),
                data.getString("media-path-id"));
        mMediaSetName = data.getString("media-name");
        // createMediaSet reads mMediaPath and mMediaSetName, so both are assigned before this
        // call.
        mMediaSet = createMediaSet();
        mPhotoSelector.setSourceMediaSet(mMediaSet);
        mPhotoSelector.setCurrentBucketId(data.getString("media-path-id"));
        // The loader feeds the renderer, and its listener keeps mMediaCount and the empty view up
        // to date.
        mAlbumDataLoader = new AlbumDataLoader(mActivity, mMediaSet);
        mAlbumDataLoader.setLoadingListener(new MyLoadingListener());
        mAlbumSlotRenderer.setModel(mAlbumDataLoader);
    }

    @Override
    protected void onCreate(Bundle data, Bundle restoreState) {

        mUserDistance = Util.meterToPixel(USER_DISTANCE_METER);

        initializeViews(data);
        initializeData(data);

        // The scattering animation starts only on a fresh creation whose caller passed a centre;
        // the array needs at least two entries.
        if (restoreState == null && data != null) {
            int[] center = data.getIntArray(KEY_SET_CENTER);
            if (center != null) {
                mOpenCenter.setAbsolutePosition(center[0], center[1]);
                mSlotView.startScatteringAnimation(mOpenCenter);
            }
        }

        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_CHECK_PHOTO: {
                        // Shows a loading dialog that the user cannot cancel.
                        mSyncProgressDlg = mActivity
                                .showProgressCancel(R.string.sandbox_loading);

                        mSyncProgressDlg.setCancelable(false);
                        break;
                    }
                    // Closes the loading dialog unless the activity is finishing, then asks for
                    // confirmation with the count of paths in message.obj, for example 5 when five
                    // paths are passed.
                    case MSG_SYNC_PHOTO: {
                        if (!isFinishing()) {
                            if (mSyncProgressDlg != null
                                    && mSyncProgressDlg.isShowing()) {
                                mSyncProgressDlg.dismiss();
                            }
                        }

                        ArrayList<Path> paths = (ArrayList<Path>) message.obj;
                        BSAlertDialog.Builder builder = new BSAlertDialog.Builder(
                                mActivity);

                        String tip = mActivity.getResources().getString(
                                R.string.message_for_sync_photo_tip,
                                paths.size());

                        builder.setMessage(Html.fromHtml(tip));

                        BSAlertDialog deleteDialog = builder
                                .setPositiveButton(R.string.syn_photo,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                            }
                                        }).setNegativeButton(
                                        R.string.cancel_sync_photo, null).show();
                        deleteDialog.setOrientation(
                                mActivity.getOrientation(), false);
                        deleteDialog.setCancelable(false);
                        break;

                    }
                    // arg1 carries the slot index.
                    case MSG_PICK_PHOTO: {

                        pickPhotoToBrowse(message.arg1);

                        break;
                    }
                    default:
                        throw new AssertionError(message.what);
                }

            }
        };

        // Watches the system photo directory for DELETE events only.
        mFileObserver = new C360PhotoObserver(
                GAdapter.getSystemPhotoPath(),
                FileObserver.DELETE);

        mFileObserver.startWatching();
    }

    /**
     * Only while active, opens PhotoPage on the c360 album with a flag saying it came from the
     * camera.
     */
    private void pickPhotoToBrowse(int slotIndex) {
        if (mIsActive) {
            Bundle data = new Bundle();
            data.putInt("media-type", DataManager.MEDIA_TYPE_C360_ALBUM);
            data.putString("media-path-id", "path-c360");
            data.putBoolean("is-come-from-camera", true);
            mActivity.getStateManager().startState(PhotoPage.class, data);
        }
    }

    @Override
    public void invalidate() {
        mRootPane.invalidate();
    }

    /**
     * Example: bits 1 with BIT_LOADING_SYNC set become 3.
     */
    private void setLoadingBit(int loadTaskBit) {
        mLoadingBits |= loadTaskBit;
    }

    /**
     * Example: 3 with the reload bit cleared becomes 2; the nested check runs only when every bit
     * is clear and the page is active.
     */
    private void clearLoadingBit(int loadTaskBit) {
        mLoadingBits &= ~loadTaskBit;
        if (mLoadingBits == 0 && mIsActive) {
            if (mAlbumDataLoader.size() == 0) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        GLogger.i(TAG, "onResume");

        mIsActive = true;

        // Picks up a fallback effect left in the transition store and gives it mPositionProvider
        // before starting it, so it knows where slots are.
        mResumeEffect = (PhotoFallbackEffect) mActivity.getTransitionStore()
                .get(KEY_RESUME_ANIMATION);
        if (mResumeEffect != null) {
            mResumeEffect.setPositionProvider(mPositionProvider);
            mResumeEffect.start();
        }

        AlbumActionBar mThisActionBar = mActivity.getTopActionBar();
        mThisActionBar.setActvityState(this);
        mThisActionBar.setPhotoSelector(this.mPhotoSelector);

        // Makes the root pane the visible content; onPause sets it back to null.
        this.setContentPane(mRootPane);

        float[] float4List = Utils.intColorToFloatARGBArray(mActivity
                .getResources().getColor(
                        R.color.album_thumnail_background_color));
        setContentPaneBackground(float4List);

        // The reload bit is set before the loader resumes, so the coming loading is tracked.
        setLoadingBit(BIT_LOADING_RELOAD);
        mAlbumDataLoader.resume();
        mAlbumSlotRenderer.resume();

        // A sync is requested only until one succeeds.
        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }

        // Applies the reset asked for by the delete observer while the page was inactive.
        if (mState == State.ResetUI) {
            if (mPhotoSelector.inSelectionMode()) {
                mPhotoSelector.leaveSelectionMode();
            }
            mState = State.Normal;
        }

        // Read directly so taps work before the loader reports its first finish.
        mMediaCount = mMediaSet.getMediaItemCount();

        // Outside the select page, selection mode is entered on every resume; the select page only
        // updates its top bar.
        if (!GalleryActivity.sIsEnterSelectPage) {
            mPhotoSelector.enterSelectionMode();
        } else {
            mActivity.getTopActionBar().updateSelectPageTopUI();
        }

        mActivity.getTopActionBar().updateAlbumTitle(mMediaSetName);

    }

    /**
     * Undoes onResume: detaches the pane, pauses loader and renderer, cancels a pending sync and
     * clears its bit, and pauses unfinished analysis.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mActivity.getGLRoot().setContentPane(null);
        mIsActive = false;

        mAlbumSlotRenderer.setSlotFilter(null);
        mAlbumDataLoader.pause();
        mAlbumSlotRenderer.pause();

        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }

        if (mBabyTagThread != null && mBabyTagThread.hasTaskNotComplete()) {
            mBabyTagThread.pauseBabyTag(true);
        }
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DO_ANIMATION: {
                mSlotView.startRisingAnimation();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Detaches the loader and selector listeners so their callbacks no longer reach this page,
     * then stops the file observer and the analysis thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAlbumDataLoader != null) {
            mAlbumDataLoader.setLoadingListener(null);
        }
        if (mPhotoSelector != null) {
            mPhotoSelector.setSelectionListener(null);
        }

        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }

        stopBabyTag();

    }

    protected void updateBottomBarState() {

        mActivity.getTopActionBar().updateBottomBarState(mMediaCount);
    }

    @Override
    public void onSelectionModeChange(int mode) {
        mRootPane.invalidate();
    }

    /**
     * The counter text is updated through runOnUiThread.
     */
    @Override
    public void onSelectionChange() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mActivity.getTopActionBar().updateSelectCounterText();
            }
        });
    }

    /**
     * Moves to the UI thread and holds the render lock while it records success, clears the sync
     * bit, and, on error with an active but empty loader, shows a toast.
     */
    @Override
    public void onSyncDone(MediaSet mediaSet, final int resultCode) {
        PGLog.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
                + " result=" + resultCode);
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GLController root = mActivity.getGLRoot();
                root.lockRenderThread();
                try {
                    if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                        mInitialSynced = true;
                    }
                    clearLoadingBit(BIT_LOADING_SYNC);
                    if (resultCode == MediaSet.SYNC_RESULT_ERROR && mIsActive
                            && mAlbumDataLoader.size() == 0) {
                        new RotateTextToast(mActivity, R.string.sync_album_error,
                                mActivity.getOrientation()).show();
                    }
                } finally {
                    root.unlockRenderThread();
                }
            }
        });
    }

    protected void toggleSlot(int slotIndex, LocalMediaItem mediaItem) {
        mPhotoSelector.toggleSlot(slotIndex, mAlbumDataLoader);
        mSlotView.invalidate();
    }

    protected void enterCamera() {
        Intent i = new Intent(mActivity, CameraActivity.class);
        mActivity.startActivity(i);
    }

    /**
     * Called from initializeViews after mSlotView and mPhotoSelector are set.
     */
    protected AlbumSlotRenderer createAlbumSlotRenderer() {
        UIConfig.AlbumPage uiConfig = UIConfig.AlbumPage.get(mActivity);
        return new AlbumSlotRenderer(mActivity, mSlotView, mPhotoSelector,
                uiConfig.sortTagSpec);
    }

    /**
     * Looks up the set through the data manager by the path and name taken from the start bundle.
     */
    protected MediaSet createMediaSet() {
        return mActivity.getDataManager().getMediaSet(mMediaPath,
                mMediaSetName);
    }

    /**
     * Gives the resume effect target rectangles and maps a path to a visible slot index.
     */
    private PhotoFallbackEffect.PositionProvider mPositionProvider = new PhotoFallbackEffect.PositionProvider() {

        // Returns the same 200x200 rectangle for every index: for a 1000x1600 slot view with
        // paddings 8 and 4 the centre is (508,804), giving (408,704,608,904).
        @Override
        public Rect getPosition(int index) {
            int w = AlbumPage.this.mSlotView.getWidth() / 2
                    + AlbumPage.this.mSlotViewSpec.paddingLeft;
            int h = AlbumPage.this.mSlotView.getHeight() / 2
                    + AlbumPage.this.mSlotViewSpec.paddingTop;
            return new Rect(w - 100, h - 100, w + 100, h + 100);
        }

        // Linear search over the visible range [start, end), skipping unloaded slots; returns -1
        // when the path is not visible.
        @Override
        public int getItemIndex(Path path) {
            int start = AlbumPage.this.mSlotView.getVisibleSlotStart();
            int end = AlbumPage.this.mSlotView.getVisibleSlotEnd();
            for (int i = start; i < end; ++i) {
                MediaItem item = AlbumPage.this.mAlbumDataLoader.get(i);
                if (item == null)
                    continue;
                if (item.getPath().equals(path))
                    return i;
            }
            return -1;
        }

    };

    /**
     * Observes deletions in the watched photo directory for this page.
     */
    public class C360PhotoObserver extends FileObserver {

        public C360PhotoObserver(String path, int mask) {

            super(path, mask);

        }

        /**
         * Android calls onEvent on the observer's own thread. Only DELETE events while the page is
         * inactive are handled: the path is removed from a c360 album set, and ResetUI is flagged
         * if selection mode is on.
         */
        @Override
        public void onEvent(int event, final String path) {
            switch (event) {
                case FileObserver.DELETE:

                    if (!mIsActive) {
                        if (mMediaSet.getPath().getType() == DataManager.MEDIA_TYPE_C360_ALBUM) {
                            mMediaSet.deleteByPath(path);
                        }
                        if (mPhotoSelector.inSelectionMode()) {
                            mState = State.ResetUI;
                        }
                    }
                    break;

                default:

                    break;

            }

        }

    }

}
