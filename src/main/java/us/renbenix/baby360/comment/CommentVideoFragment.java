/*
 * Shows one video item above its comment list. It fills in the item's description row, sizes a
 * cover image to the video's aspect ratio, and then either plays a cached local file or downloads
 * the video through VideoLoader, which reports back through the loading and progress callbacks
 * this class implements. When the Wi-Fi-only preference is on and Wi-Fi is not connected, the
 * download waits for a tap; mTapToDownload carries that state between processVideo, the loader
 * callbacks, onClick and onResume. Tapping a ready header suspends the inline player and opens a
 * full-screen dialog, and getCurrentVideoView picks whichever player is showing so that onPause
 * and onResume can save and restore its position. loadContent relies on mBabyVideo from initData
 * and on the views bound in createHeader.
 */
package us.renbenix.baby360.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.DisplayUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.offline.BabyAlbumSynchronizer;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.comment.dynamic.SetDescriptionEvent;
import us.renbenix.baby360.comment.view.DescriptionEditText;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyDataHelper;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.DialogUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.widget.BabyVideoProgressView;
import us.renbenix.baby360.widget.shimmer.ShimmerTextView;
import us.renbenix.baby360.widget.video.BabyMediaPlayerControl;
import us.renbenix.baby360.widget.video.BabyTextureVideoView;
import us.renbenix.baby360.widget.video.FixedRateVideoView;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.uilext.util.PhotoUtil;
import us.renbenix.baby360.video.VideoLoader;
import us.renbenix.baby360.video.VideoLoadingListener;
import us.renbenix.baby360.video.VideoLoadingProgressListener;
import us.renbenix.uilext.view.FixedWidthImageView;

public class CommentVideoFragment extends CommentFragment implements VideoLoadingListener,
        VideoLoadingProgressListener, MediaPlayer.OnErrorListener {

    private static final String TAG = CommentVideoFragment.class.getSimpleName();

    /**
     * The item shown. loadContent replaces it with the synced record, loadComment(BabyVideo) swaps
     * it out, and onDescriptionSaved changes its description in place.
     */
    private BabyVideo mBabyVideo;

    private TextView mHeaderMarkTxt;
    private FixedRateVideoView mHeaderVideoView;
    private FixedWidthImageView mHeaderCoverImg;
    private BabyVideoProgressView mHeaderProgressBar;
    private View mHeaderCoverView;
    private TextView mHeaderProgressTxt;

    /**
     * Kept only so onDestroy can cancel the pending load registered under this handle's id.
     */
    private VideoImageAware mAware;

    /**
     * Set only by prepareVideo once a local file exists. While it is null, onClick opens no
     * full-screen dialog and onResume does not restart playback.
     */
    private Uri mVideoUri;
    /**
     * True while the download waits for a user tap. processVideo sets it when Wi-Fi is not
     * connected, onLoadingFailed sets it after a failed load, and onClick clears it.
     */
    private boolean mTapToDownload = false;
    private ViewGroup mHeaderRootLayout;

    /**
     * Holds the last full-screen dialog even after it is dismissed, so every use also checks
     * isShowing.
     */
    private Dialog mFullScreenDialog;

    /**
     * The playback position saved in onPause. onResume restores it once, guarded by mOnPaused.
     */
    private int mSeekTo;
    private boolean mOnPaused = false;

    /**
     * A frame grabbed from the header's texture view in onPause. onResume shows it as the cover
     * until the player reports a real start, which hides the cover again.
     */
    private Bitmap mCoverBitmap;

    /**
     * With a null video no arguments are set, so initData later finds nothing, shows an error
     * toast and returns false.
     */
    protected static CommentVideoFragment newInstance(final BabyVideo babyVideo) {
        CommentVideoFragment f = new CommentVideoFragment();

        if (babyVideo != null) {
            final Bundle args = new Bundle();
            args.putParcelable("babyvideo", babyVideo);
            f.setArguments(args);
        }

        return f;
    }

    @Override
    protected void loadContent() {
        // When the helper reports the record empty, only its vId is used, to fetch a full record
        // through the album synchronizer. Otherwise the argument is used as it is. Both paths run
        // processVideo, a non-scrolling comment load, hiding the spinner and onContentLoaded, in
        // that order.
        if (BabyDataHelper.isEmpty(mBabyVideo)) {
            mHeaderDefaultProgress.setVisibility(View.VISIBLE);
            final BabyAlbumSynchronizer albumSynchronizer = new BabyAlbumSynchronizer(getActivity().getApplicationContext(),
                    Baby360.getMyAlbum().getBabyId());

            attachAsyncTaskResult(albumSynchronizer.syncVideo(mBabyVideo.vId), new AsyncResult<BabyVideo>() {
                @Override
                public void onSuccess(final BabyVideo babyVideo) {
                    mBabyVideo = babyVideo;
                    processVideo(mBabyVideo);
                    loadComment(false);
                    mHeaderDefaultProgress.setVisibility(View.GONE);
                    onContentLoaded();
                }

                @Override
                public void onError(final Exception e) {
                    mHeaderDefaultProgress.setVisibility(View.GONE);
                    onLoadContentError(e);
                }
            });
        } else {
            processVideo(mBabyVideo);
            loadComment(false);
            mHeaderDefaultProgress.setVisibility(View.GONE);
            onContentLoaded();
        }
    }

    void processVideo(final BabyVideo babyVideo) {
        // The title is updated from the field rather than the parameter; in loadContent's paths
        // they hold the same object.
        if (getActivity() instanceof CommentPicActivity) {
            ((CommentPicActivity) getActivity()).updateTitleTime(mBabyVideo);
        }

        View desParent = (View) mHeaderDesEditText.getParent();

        // A non-empty description is always shown. An empty one shows the add prompt only when the
        // activity has an album and the video allows setting a description; otherwise the whole
        // row is hidden.
        if (!TextUtils.isEmpty(babyVideo.getDescription())) {
            desParent.setVisibility(View.VISIBLE);
            mHeaderDesEditText.setState(DescriptionEditText.STATE_SHOW_DESCRIPTION, babyVideo.getDescription());
        } else {
            // the description can only be added when an album is attached and the video allows it
            boolean canAdd = false;
            if (getActivity() instanceof CommentPicActivity) {
                BabyAlbum babyAlbum = ((CommentPicActivity) getActivity()).getBabyAlbum();
                if (babyAlbum != null) {
                    canAdd = mBabyVideo.canSetDescription();
                }
            }

            mHeaderDesEditText.setState(DescriptionEditText.STATE_ADD_DESCRIPTION);
            if (canAdd) {
                desParent.setVisibility(View.VISIBLE);
            } else {
                desParent.setVisibility(View.GONE);
            }
        }

        String coverUrl = babyVideo.getCoverUrl();
        if ((coverUrl != null) && !coverUrl.startsWith("http://") && !coverUrl.startsWith("file://") &&
                (new File(coverUrl).exists())) {
            coverUrl = "file://" + coverUrl;
        }

        // The header height follows the video's aspect ratio at full screen width. For a
        // 1080-pixel screen and a 640x480 video, the height is 1080*480/640 = 810 and the rate is
        // 1080/810 ≈ 1.33. With no stored height the header is square, with rate 1.
        float screenWidth = DisplayUtil.getScreenWidth(getActivity());
        float videoHeight = screenWidth;
        if (mBabyVideo.getHeight() != 0) {
            videoHeight = screenWidth * babyVideo.getHeight() / babyVideo.getWidth();
        }

        mHeaderVideoView.setRate(screenWidth / videoHeight);
        mHeaderVideoView.setVideoSizeFirst(true);

        mHeaderCoverImg.setVisibility(View.VISIBLE);
        mHeaderCoverImg.updateHeight(videoHeight);
        makeHeaderSizeProper((int) (videoHeight));
        mHeaderCoverImg.setImageUri(coverUrl);

        // A file already in VideoLoader's cache plays at once with no network check.
        File cache = VideoLoader.getInstance().getVideoCache(babyVideo.getVideoUrl());
        if (cache != null && cache.exists()) {
            prepareVideo(cache.getAbsolutePath());
        } else {
            // The preference defaults to true. In that case, without a Wi-Fi connection, nothing
            // downloads and the header waits for a tap. WIFI_STATE_ENABLED only says the radio is
            // on, not that it is connected.
            boolean syncByWifi = Baby360.getPreferences().getBoolean("key_sync_photo_by_wifi", true);
            if (syncByWifi) {
                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int wifiState = wifiManager.getWifiState();
                NetworkInfo wifiInfo = ((ConnectivityManager) getActivity().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED && wifiInfo != null && wifiInfo.isConnected()) {
                    startDownloadVideo();
                } else {
                    // Waiting state: cover, progress bar in non-progress mode and prompt text are
                    // shown, and the flag makes the next header tap in onClick start the download.
                    mHeaderProgressBar.setVisibility(View.VISIBLE);
                    mHeaderCoverView.setVisibility(View.VISIBLE);
                    mHeaderProgressTxt.setVisibility(View.VISIBLE);
                    mHeaderProgressBar.setProgressMode(false);
                    mTapToDownload = true;
                }
            } else {
                startDownloadVideo();
            }
        }
    }

    /**
     * Clears the download overlays whether or not a path is given. Playback is muted and looping,
     * and it starts automatically only when the activity's current item is this very object.
     * Otherwise onSelected starts it later.
     */
    private void prepareVideo(String path) {
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderCoverView.setVisibility(View.GONE);
        mHeaderProgressTxt.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(path) && (mBabyVideo != null)) {
            mVideoUri = Uri.parse("file://" + path);
            mHeaderVideoView.setVideoURI(mVideoUri);
            mHeaderVideoView.setSilent(true);
            mHeaderVideoView.setLooping(true);
            mHeaderVideoView.setOnStartListener(new BabyMediaPlayerControl.OnStartPlayListener() {
                @Override
                public void onMediaPlayerRealStart() {
                    // The cover stays until the player reports a real start and is playing. Its
                    // bitmap is then dropped to free the image.
                    if (mHeaderCoverImg != null && (mHeaderCoverImg.getVisibility() != View.GONE) && mHeaderVideoView.isPlaying()) {
                        mHeaderCoverImg.setVisibility(View.GONE);
                        mHeaderCoverImg.setImageBitmap(null);
                    }
                }
            });

            if ((getActivity() instanceof CommentPicActivity) &&
                    (((CommentPicActivity) getActivity()).getCurItem() == mBabyVideo)) {
                playVideo();
            }
        }
    }

    private void playVideo() {
        // A player that is not in a playback state, for example after suspend, is resumed first so
        // that start has something to play.
        if (mHeaderVideoView != null && !mHeaderVideoView.isPlaying()) {
            if (!mHeaderVideoView.isInPlaybackState()) {
                mHeaderVideoView.resume();
            }

            mHeaderVideoView.start();
        }
    }

    /**
     * This fragment is passed as both the loading and the progress listener. Results arrive in
     * onLoadingComplete, onLoadingFailed or onLoadingCancelled, and progress in onProgressUpdate.
     * The bar switches to progress mode and the tap prompt text is hidden.
     */
    private void startDownloadVideo() {
        mAware = new VideoImageAware(mBabyVideo.getVideoUrl());
        VideoLoader.getInstance().loadVideo(mBabyVideo.getVideoUrl(), this, this);
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderCoverView.setVisibility(View.VISIBLE);
        mHeaderProgressTxt.setVisibility(View.GONE);
        mHeaderProgressBar.setBaseRate(0.10f);
        mHeaderProgressBar.setProgressMode(true);
    }

    /**
     * Only ever shrinks the video view. A height of 0 changes nothing, and so do MATCH_PARENT (-1)
     * and WRAP_CONTENT (-2) layout heights, because no positive height is smaller than them. For a
     * fixed layout height of 1000 and a computed 810, the view becomes 810 tall, its rate is set
     * to -1 and the root is laid out again.
     */
    private void makeHeaderSizeProper(int height) {
        if (height > 0) {
            ViewGroup.LayoutParams vLp = mHeaderVideoView.getLayoutParams();
            if (vLp != null && height < vLp.height) {
                vLp.height = height;
                mHeaderVideoView.setRate(-1);
                mHeaderRootLayout.requestLayout();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.comment_list_header_video:
                // The flag is cleared before the download starts. Without a network a message is
                // shown but the download is still attempted, and a failure sets the flag again
                // through onLoadingFailed.
                if (mTapToDownload) {
                    Statistics.onEvent("视频详情页面_轻触下载");
                    mTapToDownload = false;

                    if (!ShareModuleUtil.hasNet(getActivity())) {
                        showMessage(getString(R.string.network_error_tip));
                    }
                    startDownloadVideo();
                    break;
                } else {
                    if (mVideoUri != null) {
                        // Full screen opens only with a local URI and while the description editor
                        // is not in state 3. The inline player is suspended while the dialog shows
                        // and resumed when it is dismissed.
                        if ((mHeaderDesEditText == null) || (mHeaderDesEditText.getState() != 3)) {
                            mHeaderVideoView.suspend();

                            mFullScreenDialog = DialogUtil.showVideoDialog(getActivity(), mVideoUri);
                            mFullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(final DialogInterface dialog) {
                                    mHeaderVideoView.resume();
                                }
                            });

                            // The dialog is showing by now, so this returns the dialog's player,
                            // and its errors also reach onError.
                            BabyMediaPlayerControl videoView = getCurrentVideoView();
                            videoView.setOnErrorListener(this);
                        }
                    }
                    break;
                }
            // Clicks on the date view, which createHeader also routes here, fall to the default
            // case and do nothing in this class.
            case R.id.comment_list_header_like:
                super.onClick(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelected() {
        // Paging onto this item starts playback. onMovedAway suspends a player that is playing
        // when the item leaves.
        super.onSelected();
        playVideo();
    }

    @Override
    public void onMovedAway() {
        super.onMovedAway();
        if (mHeaderVideoView != null && mHeaderVideoView.isPlaying()) {
            mHeaderVideoView.suspend();
        }
    }

    @Override
    protected ViewGroup createHeader() {

        // The header is inflated without a parent, and the base class receives the returned root.
        mHeaderRootLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.comment_video_header, null);

        mHeaderDateTxt = (ShimmerTextView) mHeaderRootLayout.findViewById(R.id.comment_list_header_date);
        mHeaderLikeImg = (ImageView) mHeaderRootLayout.findViewById(R.id.comment_list_header_like);
        mHeaderVideoView = (FixedRateVideoView) mHeaderRootLayout.findViewById(R.id.comment_list_header_video);
        mHeaderProgressBar = (BabyVideoProgressView) mHeaderRootLayout.findViewById(R.id.comment_list_header_progressbar);
        mHeaderMarkTxt = (TextView) mHeaderRootLayout.findViewById(R.id.comment_list_header_mark);
        mHeaderCoverImg = (FixedWidthImageView) mHeaderRootLayout.findViewById(R.id.comment_list_header_cover);
        mHeaderDefaultProgress = (ProgressBar) mHeaderRootLayout.findViewById(R.id.comment_list_header_progress_default);
        mHeaderProgressTxt = (TextView) mHeaderRootLayout.findViewById(R.id.comment_list_header_progress_txt);
        mHeaderDesEditText = (DescriptionEditText) mHeaderRootLayout.findViewById(R.id.comment_list_header_description);
        mHeaderCoverView = mHeaderRootLayout.findViewById(R.id.comment_video_cover);

        mHeaderVideoView.setOnClickListener(this);
        mHeaderMarkTxt.setVisibility(View.GONE);
        mHeaderLikeImg.setOnClickListener(this);
        mHeaderDateTxt.setOnClickListener(this);
        mHeaderVideoView.setOnErrorListener(this);
        mHeaderDesEditText.setOnDescriptionSavedListener(this);
        mHeaderDesEditText.setFragment(this);

        // The bar starts at the base-class maximum, and onProgressUpdate later replaces that with
        // each reported total.
        mHeaderProgressBar.setMax(PROGRESS_MAX);
        mHeaderProgressBar.setBaseRate(0.05f);
        mHeaderProgressBar.setAnimProgress(0);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderCoverView.setVisibility(View.GONE);

        return mHeaderRootLayout;
    }

    @Override
    protected boolean initData() {
        boolean result = true;
        // Missing arguments and a missing parcel are treated alike: a toast is shown and false is
        // returned.
        mBabyVideo = getArguments() == null ? null : (BabyVideo) getArguments().getParcelable("babyvideo");
        if (mBabyVideo == null) {
            result = false;
            CommonToast.makeText(getActivity(), "Error:No Photo", Toast.LENGTH_LONG).show();
        }

        return result;
    }

    @Override
    protected List<BabyComment> updateComment(final boolean refreshLocal) {
        return updateComment(mBabyVideo, refreshLocal);
    }

    /**
     * Replaces the shown item, then reloads its comments without scrolling to the last one.
     */
    public void loadComment(final BabyVideo babyVideo) {
        mBabyVideo = babyVideo;
        loadComment(false);
    }

    @Override
    public void loadComment(boolean scroll2Last) {
        loadComment(scroll2Last, mBabyVideo);
    }

    @Override
    public BabyData getBabyData() {
        return mBabyVideo;
    }

    @Override
    public void onLoadingStarted(final String imageUri, final View view) {

    }

    /**
     * Puts the header back into the tap-to-download state, with the cover, the non-progress bar
     * and the prompt text visible.
     */
    @Override
    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderCoverView.setVisibility(View.VISIBLE);
        mHeaderProgressTxt.setVisibility(View.VISIBLE);
        mHeaderProgressBar.setProgressMode(false);
        mTapToDownload = true;
    }

    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        // The loaded bitmap is ignored. The downloaded file is looked up in ImageLoader's disk
        // cache under the same URI, and a missing file is treated as an I/O failure.
        File cache = ImageLoader.getInstance().getDiskCache().get(imageUri);
        if (cache != null && cache.exists()) {
            prepareVideo(cache.getAbsolutePath());
        } else {
            onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.IO_ERROR, null));
        }
    }

    @Override
    public void onLoadingCancelled(final String imageUri, final View view) {
        // A cancelled load is handled like a failure, so a later tap can retry.
        onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.IO_ERROR, null));
    }

    @Override
    public void onProgressUpdate(final String imageUri, final View view, final int current, final int total) {
        // The maximum is reset on every update. For example, 512 of 2048 shows the bar one quarter
        // full.
        mHeaderProgressBar.setMax(total);
        mHeaderProgressBar.setProgress(current);
    }


    @Override
    public void onPause() {
        // The dialog's window animations are cleared while paused, and onResume restores them 100
        // ms later.
        if (mFullScreenDialog != null) {
            mFullScreenDialog.getWindow().setWindowAnimations(0);
        }

        // The position is saved from whichever player is showing, and mOnPaused marks that
        // onResume has something to restore.
        BabyMediaPlayerControl videoView = getCurrentVideoView();
        if (videoView != null) {
            videoView.pause();
            mSeekTo = videoView.getCurrentPosition();
            mOnPaused = true;
        }

        // A frame is grabbed only from the inline header player, and only when it is a texture
        // view. The bitmap has the view's width and height in RGB_565.
        if (videoView == mHeaderVideoView && (videoView instanceof BabyTextureVideoView)) {
            BabyTextureVideoView textureVideoView = (BabyTextureVideoView) videoView;
            mCoverBitmap = PhotoUtil.createBitmapOrNull(textureVideoView.getWidth(), textureVideoView.getHeight(), Bitmap.Config.RGB_565);
            textureVideoView.getBitmap(mCoverBitmap);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFullScreenDialog != null && mHeaderVideoView != null) {
            mHeaderVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFullScreenDialog.getWindow().setWindowAnimations(R.style.Dialog_Video_Animations);
                }
            }, 100);
        }

        // Restoration runs once per pause and is skipped while the download waits for a tap or no
        // file is prepared.
        if (mOnPaused) {
            mOnPaused = false;
            if (!mTapToDownload && mVideoUri != null) {
                BabyMediaPlayerControl videoView = getCurrentVideoView();

                if (videoView != null && getActivity() != null) {
                    videoView.seekTo(mSeekTo);
                    videoView.start();
                }

                // While the full-screen dialog covers the header, no frame was grabbed, so the
                // cover is reloaded from its URL using the same file-scheme rule as processVideo.
                if (mFullScreenDialog != null && mFullScreenDialog.isShowing()) {
                    String coverPath = mBabyVideo == null ? "" : mBabyVideo.getCoverUrl();
                    if ((coverPath != null) && !coverPath.startsWith("http://") && !coverPath.startsWith("file://") &&
                            (new File(coverPath).exists())) {
                        coverPath = "file://" + coverPath;
                    }
                    mHeaderCoverImg.setImageUri(coverPath);
                    mHeaderCoverImg.setVisibility(View.VISIBLE);
                } else if (mCoverBitmap != null) {
                    mHeaderCoverImg.setImageBitmap(mCoverBitmap);
                    mHeaderCoverImg.setVisibility(View.VISIBLE);
                    mCoverBitmap = null;
                }
            }
        }
    }

    public void pauseVideo() {
        // Pauses only the inline player and leaves a full-screen dialog's player as it is.
        if (mHeaderVideoView != null && mHeaderVideoView.isPlaying()) {
            mHeaderVideoView.pause();
        }
    }

    // 得到当前显示的某一个视频
    private BabyMediaPlayerControl getCurrentVideoView() {
        // The dialog's player is looked up by id each time, so the result follows whatever the
        // dialog currently shows.
        BabyMediaPlayerControl videoView;
        if (mFullScreenDialog != null && mFullScreenDialog.isShowing()) {
            videoView = (BabyMediaPlayerControl) mFullScreenDialog.getWindow().findViewById(R.id.comment_dialog_video);
        } else {
            videoView = mHeaderVideoView;
        }

        return videoView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a download started by startDownloadVideo creates the handle, and ImageLoader
        // cancels the display task registered under its id.
        if (mAware != null) {
            ImageLoader.getInstance().cancelDisplayTask(mAware);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        final Activity activity = getActivity();
        // Errors after destruction or detachment are ignored. The alert is shown only for the
        // video that is the activity's current item, while an open full-screen dialog is dismissed
        // in any case.
        if (!mDestroyed && (activity != null)) {
            boolean showErrorDialog = false;
            if ((activity instanceof CommentPicActivity)) {
                if ((mBabyVideo != null) && mBabyVideo.equals(((CommentPicActivity) activity).getCurItem())) {
                    showErrorDialog = true;
                }
            }

            if (showErrorDialog) {
                String msg = "";
                if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                    msg = getString(R.string.comment_MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK);
                } else {
                    msg = getString(R.string.comment_MEDIA_ERROR_NOT_OTHER);
                }

                final CommonAlertDialog alertDialog = new CommonAlertDialog(getActivity(), msg);
                alertDialog.setPositiveOnClickLister(new CommonAlertDialog.PositiveOnClickLister() {
                    @Override
                    public void onClick(final CommonAlertDialog dialog) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }

            if (mFullScreenDialog != null
                    && mFullScreenDialog.isShowing()) {
                mFullScreenDialog.dismiss();
            }
        }
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call its
        // completion listener.
        return false;
    }

    public void onVideoSaved() {
        // Hides the prompt text only once VideoLoader reports this video's URL as cached.
        if (mBabyVideo != null && (mBabyVideo.getVideoUrl() != null) && VideoLoader.getInstance().isVideoCached(mBabyVideo.getVideoUrl())) {
            if (mHeaderProgressTxt != null) {
                mHeaderProgressTxt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDescriptionSaved(final String content) {
        // The change flag is false when both old and new are empty, or when the new text equals
        // the old. For example, saving "hi" over "hi" leaves the activity unmarked. The
        // description is still written and the event is still posted in every case.
        boolean changed = true;
        GLogger.i(TAG, "保存描述:" + content);
        if (TextUtils.isEmpty(content)) {
            if (TextUtils.isEmpty(mBabyVideo.getDescription())) {
                changed = false;
            }
            mBabyVideo.setDescription("");
        } else {
            if (content.equals(mBabyVideo.getDescription())) {
                changed = false;
            }

            mBabyVideo.setDescription(content);
        }

        if (getActivity() instanceof CommentPicActivity) {
            if (changed) {
                ((CommentPicActivity) getActivity()).setChanged();
            }
        }

        EventBus.getDefault().post(new SetDescriptionEvent(
                mBabyVideo));
    }

    /**
     * A view-less handle for ImageLoader: it reports zero size, no scale type and no wrapped view,
     * and refuses every image, so a load tied to it displays nothing.
     */
    class VideoImageAware implements ImageAware {

        private String mUri;

        public VideoImageAware(final String uri) {
            mUri = uri;
        }

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }

        @Override
        public ViewScaleType getScaleType() {
            return null;
        }

        @Override
        public View getWrappedView() {
            return null;
        }

        @Override
        public boolean isCollected() {
            return false;
        }

        @Override
        public int getId() {
            // The id follows the URL's hash, so two handles for the same URL share an id. An empty
            // URL falls back to this object's identity hash.
            return TextUtils.isEmpty(mUri) ? super.hashCode() : mUri.hashCode();
        }

        @Override
        public boolean setImageDrawable(final Drawable drawable) {
            return false;
        }

        @Override
        public boolean setImageBitmap(final Bitmap bitmap) {
            return false;
        }
    }
}
