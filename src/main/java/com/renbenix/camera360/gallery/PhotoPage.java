/*
 * Shows a full-screen photo viewer as one state in the gallery's state stack, drawing through a GL
 * root pane that holds a PhotoView and an info icon. onCreate resolves the media set named in the
 * launch bundle, wraps it in a PhotoDataAdapter model, and builds a handler bound to the GL root
 * and a PhotoPageControl. The adapter's data listener then drives the current-photo and top-bar
 * updates, and decides what happens when loading finds nothing. onResume freezes the GL root,
 * installs the pane, schedules an unfreeze and shows the bars. onPause clears pending messages,
 * builds a fallback animation when finishing and hides the bars; mShowBars and mIsActivate
 * together gate both bar methods.
 */
package com.renbenix.camera360.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.album.views.GLController;
import com.renbenix.camera360.gallery.data.C360Album;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.gallery.mvc.PhotoPageControl;
import com.renbenix.camera360.gallery.ui.PhotoFallbackEffect;
import com.renbenix.camera360.gallery.ui.PhotoSelector;
import com.renbenix.camera360.gallery.ui.PhotoView;
import com.renbenix.camera360.gallery.ui.view.PhotoInfoIcon;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;

public class PhotoPage extends ActivityState implements PhotoView.ViewListener,
        OrientationManager.Listener, View.OnClickListener {
    private static final String TAG = "PhotoPage";

    public static final int MSG_HIDE_BARS = 1;
    private static final int MSG_LOCK_ORIENTATION = 2;
    private static final int MSG_UNLOCK_ORIENTATION = 3;
    private static final int MSG_ON_FULL_SCREEN_CHANGED = 4;
    private static final int MSG_UNFREEZE_GLROOT = 6;

    /**
     * Delay after onResume before MSG_UNFREEZE_GLROOT unfreezes the GL root; onCurrentImageUpdated
     * can unfreeze it sooner.
     */
    private static final int UNFREEZE_GLROOT_TIMEOUT = 300; // milliseconds

    /**
     * Its string is the same literal onCreate reads to pick the starting photo index.
     */
    public static final String KEY_INDEX_HINT = "index-hint";
    public static final String KEY_OPEN_ANIMATION_RECT = "open-animation-rect";
    /**
     * Result extra that carries mCurrentIndex back to the caller through setResult.
     */
    public static final String KEY_RETURN_INDEX_HINT = "return-index-hint";
    public static final String KEY_IS_COME_FROM_CAMERA = "is-come-from-camera";
    /**
     * When true, a load that finds no photos restarts GalleryActivity instead of just finishing
     * this state.
     */
    public static final String KEY_ONLY_PAGE_IN_STACK = "only-page-in-stack";

    /**
     * PhotoView model plus lifecycle hooks; onCreate supplies a PhotoDataAdapter, and isEmpty is
     * checked once loading finishes.
     */
    public interface Model extends PhotoView.Model {
        public boolean isEmpty();

        public void pause();

        public void resume();
    }

    public static final String PATH = "path";
    private OrientationManager mOrientationManager;
    private PhotoView mPhotoView;

    private MediaSet mOriginalSet;
    private PhotoPageControl mPhotoPageControl;

    private Handler mHandler;
    private boolean mOnlyPageInStack;
    /**
     * Clears the buffer before drawing, stretches the PhotoView over the whole pane and places the
     * info icon near the bottom-right corner.
     */
    private final GLBaseView mRootPane = new GLBaseView() {

        @Override
        protected void renderBackground(GLESCanvas view) {
            view.clearBuffer();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            GLogger.i(TAG, "onlayout changed = " + changed + "left =" + left + " top = right = " + right + " bottom = " + bottom);
            mPhotoView.layout(0, 0, right - left, bottom - top);
            DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
            // Margins are dp values scaled to pixels; at density 2.0, lrMargin is 40 and
            // bottomAction is 150.
            int lrMargin = (int) (dm.density * 20);
            int bottomAction = (int) (dm.density * 75);
            int padding = lrMargin;
            // With right 1080, an icon width of 60 and lrMargin 40, the icon spans 980..1040;
            // padding widens its laid-out bounds to 940..1080.
            int left_icon = right - mPhotoInfoIcon.getIconWidth() - lrMargin;
            int top_icon = bottom - mPhotoInfoIcon.getIconHeight() - bottomAction;
            int bottom_icon =  mPhotoInfoIcon.getIconHeight() + top_icon;
            int right_icon = left_icon + mPhotoInfoIcon.getIconWidth();
            mPhotoInfoIcon.layout(left_icon - padding , top_icon - padding, right_icon + padding, bottom_icon + padding);

        }
    };
    /**
     * Set from the launch bundle; an empty load then shows the empty-album view, and an
     * album-title click opens AlbumPage. Cleared on back and on destroy.
     */
    private boolean mIsIntentComeFromCamera = false;

    /**
     * Updated by onPhotoChanged and returned to the caller under KEY_RETURN_INDEX_HINT.
     */
    private int mCurrentIndex = 0;
    private int mTotalCount = 0;
    private PhotoInfoIcon mPhotoInfoIcon;
    private Path mMediaSetPath;
    /**
     * Last photo passed to updateCurrentPhoto; compared by reference so the same item is not
     * processed twice.
     */
    private MediaItem mCurrentPhoto = null;
    private boolean mShowBars = false;

    private Model mModel;
    protected PhotoSelector mPhotoSelector;

    /**
     * Receives the adapter's callbacks about photo changes and loading progress.
     */
    private PhotoDataAdapter.DataListener mDataListener = new PhotoDataAdapter.DataListener() {

        @Override
        public void onPhotoChanged(int index, String item) {

            GLogger.i(TAG, "onPhotoChanged" + " index = " + index + " item = " + item);
            // Switching photos cancels a pending auto-hide, so the bars stay up.
            if (mShowBars) {
                mHandler.removeMessages(MSG_HIDE_BARS);
            }
            mCurrentIndex = index;
            onPhotoBrowsed();
        }

        private void onPhotoBrowsed() {
            // Offset 0 of the model is read as the current photo, here and in
            // onSingleTapConfirmed.
            MediaItem currentPhoto = mModel.getMediaItem(0);
            if (currentPhoto != null) {
                updateCurrentPhoto(currentPhoto);
                mPhotoPageControl.onPhotoBrowsed(currentPhoto.getPath().getPathId(), mCurrentIndex, true);
                // Zooming is turned off when the control reports the current photo's camera mode
                // as video preview.
                mPhotoView.setScalable(mPhotoPageControl.getCurrPhotoCameraModeIndex() != SandBox.emCamModeVideoPreview);
            }
        }


        @Override
        public void onLoadingStarted() {
            mTotalCount = mOriginalSet.getMediaItemCount();
        }

        @Override
        public void onLoadingFinished() {
            // Checked in order: photos present, then only page in the stack (restart the gallery),
            // then opened from the camera (show empty view), else close this state.
            if (!mModel.isEmpty()) {
                onPhotoBrowsed();
            } else if (mOnlyPageInStack) {
                onStartNewAlbum();
            } else if (mIsIntentComeFromCamera) {
                mActivity.setEmptyAlbumView(true);
            } else {
                mActivity.getStateManager().finishState(PhotoPage.this);
            }
        }

    };

    private boolean mIsActivate = false;

    /**
     * Tests for a hit in a central box of one fifth of each dimension: with width 1000, |x - 500|
     * * 10 <= 1000 accepts x from 400 to 600.
     */
    public static boolean isVideoButtonClick(int x , int y, PhotoView photoView) {
        int width = photoView.getWidth();
        int height = photoView.getHeight();
        boolean xClick = Math.abs(x - (width / 2 )) * 10 <= width ;
        boolean yClick = Math.abs(y - (height / 2)) * 10 <= height;
        return xClick && yClick;
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {

        mPhotoView = new PhotoView(mActivity);
        mPhotoView.setViewListener(this);

        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {

                    case MSG_HIDE_BARS: {
                        hideBars(true);
                        break;
                    }
                    case MSG_LOCK_ORIENTATION: {
                        break;
                    }
                    case MSG_UNLOCK_ORIENTATION: {
                        break;
                    }
                    case MSG_ON_FULL_SCREEN_CHANGED: {
                        break;
                    }
                    case MSG_UNFREEZE_GLROOT: {
                        mActivity.getGLRoot().unfreeze();
                        break;
                    }
                    default:
                        // Any message code without a case throws, so each new MSG_ constant needs
                        // a branch here.
                        throw new AssertionError(message.what);
                }
            }
        };

        mPhotoPageControl = new PhotoPageControl();
        // The control receives the same launch bundle and this page's handler.
        mPhotoPageControl.create(mActivity, data, mHandler);
        mRootPane.addComponent(mPhotoView);
        mOrientationManager = mActivity.getOrientationManager();
        mOrientationManager.addListener(this);
        mActivity.getGLRoot().setOrientationSource(mOrientationManager);

        mOnlyPageInStack = data.getBoolean(KEY_ONLY_PAGE_IN_STACK, false);

        mPhotoInfoIcon = new PhotoInfoIcon(mActivity);
        mPhotoInfoIcon.setOnClickListener(new GLBaseView.OnClickListener() {
            @Override
            public void onClick(GLBaseView v) {
                showPhotoInfo();
            }
        });
        mRootPane.addComponent(mPhotoInfoIcon);

        // media-type and media-path-id together form the Path that the DataManager resolves to the
        // media set.
        int mediaType = data.getInt("media-type");
        String mediaPathId = data.getString("media-path-id");
        mMediaSetPath = new Path(mediaType, mediaPathId);
        mIsIntentComeFromCamera = data.getBoolean(KEY_IS_COME_FROM_CAMERA);
        mOriginalSet = mActivity.getDataManager().getMediaSet(mMediaSetPath, "");
        GLogger.i(TAG, "PhotoPage mOriginalSet = " + mOriginalSet);
        // Starting index, default 0; the adapter is created at this position.
        mCurrentIndex = data.getInt("index-hint", 0);

        PhotoDataAdapter pda = new PhotoDataAdapter(mActivity, mPhotoView, mOriginalSet, mCurrentIndex);
        // For a C360Album given a photo_id_list, the ids become a where clause: [3, 7] builds
        // "3,7,", so "id in(3,7," loses its trailing comma and becomes "id in(3,7)".
        if(mOriginalSet instanceof C360Album && data.getIntegerArrayList("photo_id_list") != null) {
            ArrayList<Integer> picIdList = data.getIntegerArrayList("photo_id_list");
            StringBuilder c360ItemsWhere = new StringBuilder();
            if(picIdList.size() > 0) {
                for(Integer l : picIdList) {
                    c360ItemsWhere.append(l).append(",");
                }
            }
            String where = "id in(" + c360ItemsWhere.toString();
            // drop the trailing comma, if any ids were appended
            if (c360ItemsWhere.length() > 0) {
                where = where.substring(0, where.length() - 1);
            }
            where = where + ")";
            GLogger.i("FUCKFUCK", "where = " + where);
            ((C360Album) mOriginalSet).setC360PicWhereClause(where);
        }
        // The view gets the model before the listener is attached, so callbacks find mModel
        // already set.
        mModel = pda;
        mPhotoView.setModel(mModel);
        pda.setDataListener(mDataListener);
        mPhotoSelector = PhotoSelector.getInstance();
        mActivity.getTopTip().setVisibility(View.GONE);
    }

    /**
     * Does nothing for the photo already current; otherwise updates the selector's path and the
     * top bar with an age string computed from the photo date and the album's baby info.
     */
    private void updateCurrentPhoto(MediaItem photo) {
        if (mCurrentPhoto == photo) {
            return;
        }
        mCurrentPhoto = photo;
        mPhotoSelector.setCurrentPhotoPath(photo.getPath());
        BabyInfo babyInfo = Baby360.getMyAlbum().getBabyInfo();
        String babyDayTitle = BabyTimeFormater.getBabyAgeStr_short(mActivity, photo.getDateInMs(), babyInfo);
        mActivity.getTopActionBar().updateBabyPicInfo(babyDayTitle, photo.getDateInMs(), photo.getBabyPicOwner());
    }

    public Path getMediaSetPath() {
        return mMediaSetPath;
    }

    @Override
    public void onOrientationCompensationChanged() {
        // A change in orientation compensation only needs the content pane laid out again.
        mActivity.getGLRoot().requestLayoutContentPane();
    }

    @Override
    protected void onBackPressed() {
        // The camera flag is cleared and the current index stored as the result before the state
        // manager pops this state.
        mIsIntentComeFromCamera = false;
        setResult();
        super.onBackPressed();
    }

    /**
     * Ends the whole activity and launches a new GalleryActivity in its place.
     */
    private void onStartNewAlbum() {
        mActivity.finish();
        Intent intent = new Intent();
        intent.setClass(mActivity.getAndroidContext(), GalleryActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    public void onSingleTapConfirmed(int x, int y) {
        // Taps toggle the bars only once a current item is available.
        MediaItem item = mModel.getMediaItem(0);
        if (item != null) {
            toggleBars();
        }
    }

    @Override
    public void onLongPress() {
        GLogger.i(TAG, "onLongPress mPhotoView.getFilmMode() = " + mPhotoView.getFilmMode());
    }

    /**
     * Called from the info icon's click; ignored in film mode or before any photo is current,
     * otherwise the control handles the current photo through its long-press path.
     */
    public void showPhotoInfo() {
        GLogger.i(TAG, "showPhotoInfo PhotoView.getFilmMode() = " + mPhotoView.getFilmMode() + " mCurrentPhoto =  " + mCurrentPhoto);
        if (mPhotoView.getFilmMode() || mCurrentPhoto == null) {
            return;
        }
        mPhotoPageControl.onLongPress(mCurrentPhoto);
    }

    private void toggleBars() {
        if (mShowBars) {
            hideBars(true);
        } else {
            showBars(true);
        }
    }

    private void showBars(boolean anim) {
        GLogger.i(TAG, "showBars mShowBars =" + mShowBars + " mIsActivate = " + mIsActivate);
        // Skipped when the bars are already up or the page is not active, i.e. before onResume or
        // after onPause; showing them shrinks the photo to 0.9 scale and reveals the info icon.
        if (mShowBars || !mIsActivate) return;
        mHandler.removeMessages(MSG_HIDE_BARS);
        mShowBars = true;
        mPhotoView.setzoomScale(0.9f);
        mActivity.getTopActionBar().updateViewBarState(true);
        setContentPaneBackground(Utils.intColorToFloatARGBArray(mActivity.getResources().getColor(R.color.album_image_background_color)));
        mPhotoInfoIcon.setVisibility(View.VISIBLE);
        mActivity.getGLRoot().requestRender();
        PGLog.i(TAG, "--------------showBars:" + mShowBars);
    }

    private void hideBars(boolean anim) {
        GLogger.i(TAG, "hideBars mShowBars =" + mShowBars);
        // The flag is cleared even while inactive, but the bar, zoom and icon changes run only
        // when active; onPause calls this after clearing mIsActivate, so there only the flag
        // resets.
        if (!mShowBars) return;
        mHandler.removeMessages(MSG_HIDE_BARS);
        mShowBars = false;
        if (mIsActivate) {
            mActivity.getTopActionBar().updateViewBarState(false);
            mPhotoView.setzoomScale(1f);
            setContentPaneBackground(Utils.intColorToFloatARGBArray(mActivity.getResources().getColor(R.color.album_image_background_color)));
            mPhotoInfoIcon.setVisibility(View.INVISIBLE);
            mActivity.getGLRoot().requestRender();
        }
    }

    @Override
    public void lockOrientation() {
        mHandler.sendEmptyMessage(MSG_LOCK_ORIENTATION);
    }

    @Override
    public void unlockOrientation() {
        mHandler.sendEmptyMessage(MSG_UNLOCK_ORIENTATION);
    }

    @Override
    public void onFullScreenChanged(boolean full) {
        Message m = mHandler.obtainMessage(
                MSG_ON_FULL_SCREEN_CHANGED, full ? 1 : 0, 0);
        m.sendToTarget();
    }

    @Override
    public void onCurrentImageUpdated() {
        // The first updated image ends the freeze started in onResume without waiting for the
        // timeout.
        mActivity.getGLRoot().unfreeze();
    }

    @Override
    public void onDeleteImage(Path path, int offset) {
    }

    @Override
    public void onCommitDeleteImage() {
    }

    /**
     * Builds the fallback effect on the GL thread when it goes idle and hands it to a thread
     * blocked in get(); both methods synchronize on this task.
     */
    private class PreparePhotoFallback implements GLController.OnGLIdleListener {
        private PhotoFallbackEffect mPhotoFallback = new PhotoFallbackEffect();
        private boolean mResultReady = false;

        public synchronized PhotoFallbackEffect get() {
            while (!mResultReady) Utils.waitWithoutInterrupt(this);
            return mPhotoFallback;
        }

        @Override
        public synchronized boolean onGLIdle(GLESCanvas canvas, boolean renderRequested) {
            mPhotoFallback = mPhotoView.buildFallbackEffect(mRootPane, canvas);
            mResultReady = true;
            notifyAll();
            return false;
        }
    }

    /**
     * The render-thread lock is released so the GL thread can run the task while this thread
     * waits, and finally reacquires it even if waiting fails; the effect is stored under
     * resume_animation.
     */
    private void preparePhotoFallbackView() {
        GLController root = mActivity.getGLRoot();
        PreparePhotoFallback task = new PreparePhotoFallback();
        root.unlockRenderThread();
        PhotoFallbackEffect anim;
        try {
            root.addOnGLIdleListener(task);
            anim = task.get();
        } finally {
            root.lockRenderThread();
        }
        mActivity.getTransitionStore().put("resume_animation", anim);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.getGLRoot().cancelNextRender();
        mIsActivate = false;
        // The next line removes the pending unfreeze message, so the freeze from onResume is
        // lifted here directly.
        mActivity.getGLRoot().unfreeze();
        mHandler.removeMessages(MSG_HIDE_BARS);
        mHandler.removeMessages(MSG_UNFREEZE_GLROOT);

        // The fallback animation is prepared only when the page is finishing.
        if (isFinishing()) {
            preparePhotoFallbackView();
        }
        mPhotoView.pause();
        mModel.pause();
        mPhotoPageControl.pause();
        // Runs after mIsActivate is false, so this only resets mShowBars.
        hideBars(false);
    }


    @Override
    protected void onResume() {
        GLogger.i("FUCK", "onResume");
        super.onResume();
        mIsActivate = true;

        mActivity.getTopActionBar().setActvityState(this);
        mActivity.getTopActionBar().setPhotoSelector(mPhotoSelector);
        // The root stays frozen until the current image updates or the 300 ms unfreeze message
        // fires.
        mActivity.getGLRoot().freeze();
        setContentPane(mRootPane);
        mModel.resume();
        mPhotoView.resume();
        mHandler.sendEmptyMessageDelayed(
                MSG_UNFREEZE_GLROOT, UNFREEZE_GLROOT_TIMEOUT);
        mPhotoPageControl.resume();

        // Resetting the flag lets showBars pass its guard, so each resume starts with the bars
        // showing.
        mShowBars = false;
        showBars(false);
    }


    private void setResult() {
        Intent result = new Intent();
        result.putExtra(KEY_RETURN_INDEX_HINT, mCurrentIndex);
        setStateResult(Activity.RESULT_OK, result);
    }

    @Override
    protected void onDestroy() {
        // Detaches from orientation updates and drops every pending handler message before the
        // control is destroyed.
        mOrientationManager.removeListener(this);
        mActivity.getGLRoot().setOrientationSource(null);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeMessages(MSG_HIDE_BARS);
        mPhotoPageControl.destroy();
        mIsIntentComeFromCamera = false;
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_title:
                // The render thread is locked while the state stack changes and unlocked once the
                // branch completes.
                mActivity.getGLRoot().lockRenderThread();

                // Opened from the camera: replace this state with AlbumPage over the C360 album;
                // otherwise return the index and go back.
                if (mIsIntentComeFromCamera) {
                    mIsIntentComeFromCamera = false;
                    Bundle d = new Bundle();
                    d.putInt("media-type", DataManager.MEDIA_TYPE_C360_ALBUM);
                    d.putString("media-path-id", "path-c360");
                    mActivity.getStateManager().startStateAndFinishSelf(AlbumPage.class, d);
                } else {
                    setResult();
                    // The superclass back handling is called directly, bypassing this class's
                    // override; the camera flag is already false on this branch.
                    super.onBackPressed();
                }
                mActivity.getGLRoot().unlockRenderThread();
                break;
        }
    }

    @Override
    public void onDown() {
        mPhotoPageControl.onTouchDown();
    }

    @Override
    public void onUp() {

    }

    @Override
    public void onScaleBegin() {
        // Starting a pinch hides the bars.
        hideBars(true);
    }
    @Override
    public void onScaleEnd(){

    }
}
