/*
 * Plays a just-recorded video file in a square preview through a Pgplayercore drawn on the
 * fragment's SurfaceView, and lets the user replay, pause, change playback speed, discard or save
 * it. onCreateView wires the listeners and sets the data source from the KEY_VIDEO_URI argument,
 * onStart calls prepareAsync, and onPrepared sizes the surface and starts playback. A speed change
 * stops and re-prepares the player and records the factor in mVideoSpeed. Saving runs
 * SaveBabyTask, which re-encodes the file when the speed isn't 1x and then builds a timeline video
 * on a background thread; discarding deletes the file. Both end by posting a HideVideoPreviewEvent
 * whose eventFromCancelBtn tells the two paths apart.
 */
package com.renbenix.camera360.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.album.common.ApiHelper;
import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.event.RefreshTimeLineEvent;
import com.renbenix.camera360.camera.event.ShowVideoPreviewEvent;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.video.util.Thumbnail;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.widget.BabyProgressDialog;
import us.renbenix.lib.async.AsyncTask;
import us.renbenix.pgplayercore.Pgplayercore;
import us.renbenix.pgplayercore.Videoknife;

public class VideoPreviewFragment extends BaseFragment implements
        Pgplayercore.OnCompletionListener,
        Pgplayercore.OnErrorListener,
        Pgplayercore.OnInfoListener,
        Pgplayercore.OnPreparedListener,
        SurfaceHolder.Callback,
        View.OnClickListener{
    /**
     * Argument key for the height in pixels of the title bar; onCreateView reads it with getInt,
     * so a missing value gives a height of 0.
     */
    public static final String KEY_VIDEO_VIEW_TOP_MARGIN = "top_margin";
    /**
     * Argument key for the video's file path; the same string goes to setDataSource,
     * FileUtils.deleteFile and MediaMetadataRetriever, so it must name a local file.
     */
    public static final String KEY_VIDEO_URI = "video_uri";
    public static final String KEY_TREAT_UP_AS_BACK = "treat-up-as-back";
    public static final String KEY_LOGO_BITMAP = "logo-bitmap";
    private static final String TAG = "VideoPreviewFragment";
    /**
     * Playback factor picked with the speed buttons; SaveBabyTask re-encodes only when it differs
     * from 1 by more than 0.01.
     */
    private float mVideoSpeed = 1.0f;

    private SurfaceView surfaceView;

    private View rootView;
    private SurfaceHolder holder;
    private Pgplayercore mPgplayer;
    private int mDuration;
    private TextView mDiscardVideoBtn;
    private TextView mSaveVideoBtn;
    private boolean mManualPaused;

    private ImageView mPlayVideo;

    private BabyProgressDialog mProgressDialog;
    /**
     * Video size as reported by the player in onPrepared, stored before the surface is resized; it
     * is copied into the saved record and used as the thumbnail width, and stays 0 if saving
     * starts before the player is prepared.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private TextView mSpeed_0_5;
    private TextView mSpeed_1;
    private TextView mSpeed_2;
    private TextView mSpeed_3;

    private int mTopMargin;

    private RelativeLayout mTitlebar;

    private boolean misHongmi;

    private Handler mHongmiHandler;
    private int HONGMI_PREPARE= 1;

    /**
     * Starts as the argument path; SaveBabyTask replaces it with the re-encoded output path when
     * that file exists, so the record, thumbnail and metadata read afterwards all use the sped-up
     * copy.
     */
    private String mVideoFileName;

    /**
     * Called when setDataSource or prepareAsync throws; posts the same cancel-marked hide event as
     * discarding, but does not stop the player or delete the file.
     */
    private void returnPreviewWithError(){
        HideVideoPreviewEvent event = new HideVideoPreviewEvent();
        event.setFromTag(getActivity().getClass().getSimpleName());
        event.eventFromCancelBtn = true;
        PGEventBus.getInstance().post(event);

    }

    /**
     * Lets the content lay out behind the status and navigation bars, only on devices where
     * ApiHelper reports the layout-stable flag as available.
     */
    @TargetApi(16)
    private void setSystemUiVisibility(View rootView) {
        if (ApiHelper.HAS_VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE) {
            rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The requested orientation from the arguments is applied only when it differs from the
        // activity's current request; -1 is the fallback if the key holds no int.
        if (getArguments().containsKey("android.intent.extra.screenOrientation")) {
            int orientation = getArguments().getInt("android.intent.extra.screenOrientation", -1);
            if (orientation != getActivity().getRequestedOrientation()) {
                getActivity().setRequestedOrientation(orientation);
            }
        }

        // Makes the host window fullscreen with the button backlight off, and drops the window
        // background drawable so nothing is painted behind the video surface.
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        win.setAttributes(winParams);
        win.setBackgroundDrawable(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        GLogger.i(TAG, "onCreateView");
        // Inflated with a null parent, so the returned view gets no layout params from the
        // container.
        View view = inflater.inflate(R.layout.movie_view, null);
        rootView = view.findViewById(R.id.movie_view_root);

        surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
        surfaceView.setOnClickListener(this);

        mDiscardVideoBtn = (TextView) view.findViewById(R.id.video_btn_discard);
        mDiscardVideoBtn.setOnClickListener(this);

        // The dialog cannot be cancelled by back or outside touch, so it stays up until
        // SaveBabyTask hides it after re-encoding.
        mProgressDialog = new BabyProgressDialog(getActivity(), BabyProgressDialog.Style.DEFAULT_CIRCLE);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mPlayVideo = (ImageView) view.findViewById(R.id.play_video);
        mPlayVideo.setOnClickListener(this);
        mSaveVideoBtn = (TextView) view.findViewById(R.id.video_btn_save);
        mSaveVideoBtn.setOnClickListener(this);

        mSpeed_0_5 = (TextView) view.findViewById(R.id.video_btn_speed_0_5);
        mSpeed_1 = (TextView) view.findViewById(R.id.video_btn_speed_1);
        mSpeed_2 = (TextView) view.findViewById(R.id.video_btn_speed_2);
        mSpeed_3 = (TextView) view.findViewById(R.id.video_btn_speed_3);
        mSpeed_0_5.setOnClickListener(this);
        mSpeed_1.setOnClickListener(this);
        mSpeed_2.setOnClickListener(this);
        mSpeed_3.setOnClickListener(this);

        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // A new player is made per view, bound to this surface holder, with this fragment handling
        // completion, prepared, error and info callbacks; onDestroy releases it.
        mPgplayer = new Pgplayercore();
        mPgplayer.setDisplay(holder);
        mPgplayer.setOnCompletionListener(this);
        mPgplayer.setOnPreparedListener(this);
        mPgplayer.setOnErrorListener(this);
        mPgplayer.setOnInfoListener(this);

        mVideoFileName = getArguments().getString(KEY_VIDEO_URI);

        Log.v(TAG, "onCreateView called mVideoFileName = " + mVideoFileName);

        // If the path is rejected, the preview is closed at once through returnPreviewWithError.
        try {
            mPgplayer.setDataSource(mVideoFileName);
        } catch (Exception e) {
            e.printStackTrace();
            returnPreviewWithError();
        }

        mTopMargin = getArguments().getInt(KEY_VIDEO_VIEW_TOP_MARGIN);

        // The preview surface is a square as wide as the screen
        SizeInfo sizeInfo = UIContants.getDisplaySize();
        int height = sizeInfo.getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
        surfaceView.setLayoutParams(params);

        // The title bar spans the screen width and is exactly mTopMargin tall.
        RelativeLayout.LayoutParams params_bar = new RelativeLayout.LayoutParams(sizeInfo.getWidth(), mTopMargin);

        mTitlebar = (RelativeLayout) view.findViewById(R.id.video_title_bar);
        mTitlebar.setLayoutParams(params_bar);
        mManualPaused = false;
        return view;
    }

    @Override
    public void onStart() {
        try {
            // Prepares every time the fragment starts; since onStop stops the player, coming back
            // to the screen prepares again and onPrepared starts playback again.
            mPgplayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            returnPreviewWithError();
        }
        GLogger.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        GLogger.i(TAG, "onStop");
        super.onStop();
        // Stopping here pairs with prepareAsync in onStart; the play button is hidden because
        // playback restarts by itself once prepared.
        mPgplayer.stop();
        mPlayVideo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        GLogger.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        GLogger.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        GLogger.i(TAG, "onDestroy");
        // The player is released and the field cleared; only the play and surface click branches
        // check for null.
        mPgplayer.release();
        mPgplayer = null;
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    public void onEvent(ShowVideoPreviewEvent event) {
        GLogger.i(TAG, "onEvent ShowVideoPreviewEvent");

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onCompletion(Pgplayercore mp) {
        // Shows the play button at the end so the user can replay; its click calls start only when
        // the player isn't already playing.
        mPlayVideo.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(Pgplayercore mp, int extra) {
        // Errors and info events are reported as unhandled by returning false; nothing else is
        // done with them here.
        return false;
    }

    @Override
    public boolean onInfo(Pgplayercore mp, int extra) {
        return false;
    }

    @Override
    public void onPrepared(Pgplayercore mp) {
        // The player's own size is kept for saving before any resizing below.
        int width = mp.getVideoWidth();
        int height = mp.getVideoHeight();

        mVideoWidth = width;
        mVideoHeight = height;

        SizeInfo sizeInfo = UIContants.getDisplaySize();

        // Keeps the video's size only when it matches the display exactly; otherwise the surface
        // becomes a screen-wide square, e.g. a 640x480 clip on a 1080x1920 display gets a
        // 1080x1080 surface, while a 1080x1920 clip keeps 1080x1920.
        if(width != sizeInfo.getWidth() || height != sizeInfo.getHeight()) {
            width = sizeInfo.getWidth();
            height = sizeInfo.getWidth();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        surfaceView.setLayoutParams(params);
        // Playback starts as soon as preparing finishes, which also happens after each speed
        // change re-prepares the player.
        mp.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_video:
                Statistics.onEvent("拍摄视频_视频回放", "点击播放按钮预览视频");
                if(mPgplayer != null && !mPgplayer.isPlaying()) {
                    mPgplayer.start();
                }
                mPlayVideo.setVisibility(View.INVISIBLE);
                break;
            case R.id.video_btn_discard:
                showDiscardVideoWarning();
                break;
            case R.id.video_btn_save:
                Statistics.onEventWithRoleName("拍摄视频_视频回放", "完成添加到时间线", Baby360.getMyAlbum().getMyRoleName());
                // Playback is stopped before the save task reads and possibly re-encodes the file.
                mPgplayer.stop();
                new SaveBabyTask().execute(new String[]{mVideoFileName});
                break;
            case R.id.surface_view:
                // Tapping the video pauses only while it is playing and brings back the play
                // button; tapping that button resumes.
                if (mPgplayer != null && mPgplayer.isPlaying()) {
                    mPgplayer.pause();
                    mPlayVideo.setVisibility(View.VISIBLE);
                }

                break;
            // Each speed button hides the play button, highlights itself, stops the player and
            // re-prepares it with the speed in percent (50 means 0.5x); onPrepared then starts
            // playback, and mVideoSpeed keeps the factor for saving.
            case R.id.video_btn_speed_0_5:
                mPlayVideo.setVisibility(View.INVISIBLE);
                changeViewStatus(R.id.video_btn_speed_0_5);
                mPgplayer.stop();
                mPgplayer.setPlaySpeed(50);
                mPgplayer.prepareAsync();
                mVideoSpeed = 0.5f;
                Statistics.onEvent("拍摄视频_视频回放", "0.5倍播放");
                break;
            case R.id.video_btn_speed_1:
                mPlayVideo.setVisibility(View.INVISIBLE);
                changeViewStatus(R.id.video_btn_speed_1);
                mPgplayer.stop();
                mPgplayer.setPlaySpeed(100);
                mPgplayer.prepareAsync();
                mVideoSpeed = 1;
                Statistics.onEvent("拍摄视频_视频回放", "1倍播放");
                break;
            case R.id.video_btn_speed_2:
                mPlayVideo.setVisibility(View.INVISIBLE);
                changeViewStatus(R.id.video_btn_speed_2);
                mPgplayer.stop();
                mPgplayer.setPlaySpeed(200);
                mPgplayer.prepareAsync();
                mVideoSpeed = 2;
                Statistics.onEvent("拍摄视频_视频回放", "2倍播放");
                break;
            case R.id.video_btn_speed_3:
                mPlayVideo.setVisibility(View.INVISIBLE);
                changeViewStatus(R.id.video_btn_speed_3);
                mPgplayer.stop();
                mPgplayer.prepareAsync();
                mPgplayer.setPlaySpeed(300);
                mVideoSpeed = 3;
                Statistics.onEvent("拍摄视频_视频回放", "3倍播放");
                break;
        }
    }

    /**
     * Gives the button with the given id the checked background and white text and resets the
     * other three to the unchecked look; any other id changes nothing.
     */
    private void changeViewStatus(int id) {
        switch (id) {
            case R.id.video_btn_speed_0_5:
                mSpeed_0_5.setBackgroundResource(R.color.video_check_bg);
                mSpeed_0_5.setTextColor(Color.WHITE);
                mSpeed_1.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_1.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                mSpeed_2.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_2.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                mSpeed_3.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_3.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                break;
            case R.id.video_btn_speed_1:
                mSpeed_0_5.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_0_5.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                mSpeed_1.setBackgroundResource(R.color.video_check_bg);
                mSpeed_1.setTextColor(Color.WHITE);
                mSpeed_2.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_2.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                mSpeed_3.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_3.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                break;
            case R.id.video_btn_speed_2:
                mSpeed_0_5.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_0_5.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                mSpeed_1.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_1.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                mSpeed_2.setBackgroundResource(R.color.video_check_bg);
                mSpeed_2.setTextColor(Color.WHITE);
                mSpeed_3.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_3.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                break;
            case R.id.video_btn_speed_3:
                mSpeed_0_5.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_0_5.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                mSpeed_1.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_1.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                mSpeed_2.setBackgroundResource(R.color.video_speed_bg);
                mSpeed_2.setTextColor(getResources().getColor(R.color.video_txt_uncheck_color));
                mSpeed_3.setBackgroundResource(R.color.video_check_bg);
                mSpeed_3.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Confirmation used by the discard button and the back key; the positive choice discards the
     * video, the negative one only closes the dialog.
     */
    private void showDiscardVideoWarning() {
        String content = getActivity().getResources().getString(R.string.discard_video);
        final CommonAlertDialog dialog = new CommonAlertDialog(getActivity(), content, "no_title", null);
        dialog.setPositiveOnClickLister(new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                Statistics.onEventWithRoleName("拍摄视频_视频回放", "取消回到取景界面", Baby360.getMyAlbum().getMyRoleName());
                discardCurrentVideo();
                dialog.cancel();
            }
        });

        dialog.setNegativeOnClickLister(new CommonAlertDialog.NegativeOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void discardCurrentVideo() {
        // Playback is stopped before the file is deleted, then the view is hidden at once and the
        // hide event marked as a cancel is posted.
        mPgplayer.stop();
        FileUtils.deleteFile(mVideoFileName);
        rootView.setVisibility(View.INVISIBLE);

        HideVideoPreviewEvent event = new HideVideoPreviewEvent();
        event.setFromTag(getActivity().getClass().getSimpleName());
        event.eventFromCancelBtn = true;
        PGEventBus.getInstance().post(event);
    }

    /**
     * Runs on a plain thread because building the record reads file metadata and writes a
     * thumbnail. With no user info it returns without posting anything; otherwise the timeline
     * refresh is posted even when createBabyVideo returns null.
     */
    private void saveBabyVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                User appUser = User.create(getActivity());
                if (appUser.getInfo() == null) {
                    return;
                }
                BabyVideo babyVideo = createBabyVideo(appUser.getInfo().userId);
                if (babyVideo != null) {
                    Baby360.getMyAlbum().addVideo(babyVideo);
                }

                PGEventBus.getInstance().post(new RefreshTimeLineEvent());
            }
        }).start();
    }

    /**
     * Fills a BabyVideo from the stored size, file metadata and current preferences. Duration is
     * whole seconds from the metadata's milliseconds, e.g. 12345 ms becomes 12; if reading fails
     * the duration keeps its default. Returns null when no current baby id is stored, which is
     * checked only after the metadata has been read.
     */
    public BabyVideo createBabyVideo(String userId) {
        BabyVideo babyVideo = new BabyVideo();
        babyVideo.setHeight(mVideoHeight);
        babyVideo.setWidth(mVideoWidth);
        MediaMetadataRetriever mmr =new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mVideoFileName);
            babyVideo.duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))/1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String babyId = Baby360.getPreferences().getString("CURRENT_BABY_ID", "");
        if (TextUtils.isEmpty(babyId)){
            return null;
        }
        babyVideo.babyId = babyId;
        babyVideo.userId = userId;
        babyVideo.createTime = System.currentTimeMillis();
        babyVideo.savePath = mVideoFileName;
        // Writing the thumbnail is a side effect of building the record; a failed write leaves
        // cover as an empty string.
        babyVideo.cover = getThunbnail(mVideoFileName, mVideoWidth);
        babyVideo.exifTime = System.currentTimeMillis();
        babyVideo.roleName = Baby360.getMyAlbum().getMyRoleName();
        return babyVideo;
    }

    /**
     * Writes a JPEG thumbnail beside the video and returns its path. "/a/clip.mp4" gives
     * "/a/clip.jpg", while any other name gets ".jpg" appended, e.g. "/a/clip.3gp.jpg"; a width of
     * 0 or less falls back to 160. If the bitmap is null or writing throws, the exception is
     * caught and "" is returned.
     */
    public static String getThunbnail(String path, int width) {
        Bitmap createVideoThumbnail = Thumbnail.createVideoThumbnail(path, width > 0 ? width : 160);
        String picPath = null;
        if (path.endsWith(".mp4")) {
            picPath = path.substring(0, path.length() - 4) + ".jpg";
        } else {
            picPath = path + ".jpg";
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(picPath));
            OutputStream os = new BufferedOutputStream(fos, 32 * 1024);
            // JPEG at quality 50 through a 32 KB buffer; closing the buffered stream flushes it
            // into the file.
            createVideoThumbnail.compress(Bitmap.CompressFormat.JPEG, 50, os);
            os.close();
            DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
            diskCache.save("file://" + picPath, createVideoThumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return picPath;
    }

    /**
     * Re-encodes the video off the UI thread while the progress dialog is shown, then finishes
     * saving and closes the preview on the UI thread. The result is the re-encoder's return code,
     * or 0 when no re-encoding ran.
     */
    class SaveBabyTask extends AsyncTask<String,Integer,Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String[] params) {
            Integer rs = 0;
            String src = params[0];
            // Only re-encode when a non-normal playback speed was chosen
            if(src.endsWith(".mp4") && (Math.abs(mVideoSpeed - 1f) > 0.01) ) {
                // Output goes beside the source, e.g. "/a/v.mp4" becomes "/a/v_output.mp4".
                String des = src.subSequence(0,src.length() - 4) + "_output.mp4";
                rs = Videoknife.ins().speedVideoNewProcess(src,des,mVideoSpeed);
                Log.i(TAG,"speedVideoNewProcess return = " + rs);
                File desFile = new File(des);
                // The switch to the new file depends only on the output existing, not on the
                // returned code.
                if(desFile.exists()) {
                    mVideoFileName = des;
                }
            }
            return rs;
        }

        @Override
        protected void onPostExecute(Integer rs) {
            super.onPostExecute(rs);
            // saveBabyVideo must run after doInBackground so it sees the possibly replaced
            // mVideoFileName.
            mProgressDialog.hide();
            saveBabyVideo();
            rootView.setVisibility(View.INVISIBLE);

            HideVideoPreviewEvent event = new HideVideoPreviewEvent();
            event.setFromTag(getActivity().getClass().getSimpleName());
            // false marks this hide event as coming from saving rather than discarding.
            event.eventFromCancelBtn = false;
            PGEventBus.getInstance().post(event);
        }

    }
    /**
     * Handles a key event for the host: when mIsPausing is false and the key is back, it shows the
     * discard confirmation and returns true to consume it; otherwise it returns false and the
     * caller handles the key.
     */
    public boolean handleKeyBack(KeyEvent event) {
        boolean ret = false;
        if (!mIsPausing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showDiscardVideoWarning();
            ret = true;
        }
        return ret;
    }
}
