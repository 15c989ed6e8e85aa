/*
 * Previews one video, passed as a Path in the intent, and lets the user import it. onCreate
 * creates the MediaPlayer and gives it its data source, and surfaceCreated binds it to the
 * surface. It is prepared on window focus and again after each stop, and onPrepared sizes the
 * surface and starts playback. The play button, a tap on the surface and completion toggle the
 * play button and mask. The import button runs an ImportPicAsyncTask on the single path behind a
 * progress dialog, then opens the timeline.
 */
package com.renbenix.camera360.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.gallery.data.Path;

import java.io.IOException;
import java.util.ArrayList;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.offline.ImportPicAsyncTask;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.widget.BabyProgressDialog;

public class VideoImportActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    /**
     * Intent extra key whose value must be a parcelable Path; its getPathId becomes the player's
     * data source.
     */
    public final static String KEY_VIDEO_PATH = "key_video_path";
    private final static String TAG = "VideoImportPreview";

    protected ImageView mBackBtn;
    protected TextView mTextTitle;
    protected ImageView mPlayBtn;
    protected ImageView mMaskView;
    protected SurfaceView mVideoSurface;
    private Button mImportBtn;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private Path mVideoPath;
    private BabyProgressDialog mProgressDialog;

    /**
     * Last size reported by surfaceChanged, read by onPrepared to fit the video.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * Fitted size computed in onPrepared and applied to the surface through setFixedSize.
     */
    private int mSurViewWidth = 0;
    private int mSurViewHeight = 0;

    private MediaPlayer mMediaPlayer;
    // Set when prepareAsync is called, cleared when onStop stops the player.
    private boolean mPrepareCalled = false;

    @Override
    @SuppressLint ("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_videoimport_preview);

        mVideoSurface = (SurfaceView) findViewById(R.id.import_preview_video);
        mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
        mTextTitle = (TextView) findViewById(R.id.title_text_title);
        mPlayBtn = (ImageView) findViewById(R.id.play_video);
        mImportBtn = (Button) findViewById(R.id.import_done);
        mMaskView = (ImageView) findViewById(R.id.import_preview_mask);
        // The mask sits at 20% opacity; pausePlay shows it and startPlay hides it.
        mMaskView.setAlpha(0.2f);

        mTextTitle.setText("视频预览");

        mBackBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mImportBtn.setOnClickListener(this);
        mVideoSurface.setOnClickListener(this);

        mVideoSurface.getHolder().addCallback(this);
        mVideoPath = (Path) getIntent().getParcelableExtra(KEY_VIDEO_PATH);

        mProgressDialog = new BabyProgressDialog(this, BabyProgressDialog.Style.DEFAULT_CIRCLE);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mMediaPlayer.setDataSource(mVideoPath.getPathId());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The player has no video to prepare or play, so the screen closes.
            Toast.makeText(this, R.string.comment_MEDIA_ERROR_NOT_OTHER, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped MediaPlayer must be prepared again, so the flag is cleared to let
        // onWindowFocusChanged prepare it when the screen returns.
        mMediaPlayer.stop();
        mPrepareCalled = false;
    }

    @Override
    protected void onDestroy() {
        mMediaPlayer.release();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_back_btn) {
            Statistics.onEvent("导入照片_导入视频", "点击返回");
            finish();
        } else if (view.getId() == R.id.play_video) {
            // Tapping play while playing does nothing; otherwise the player starts from its paused
            // or completed state.
            if (mMediaPlayer == null || mMediaPlayer.isPlaying()) {
                return;
            } else {
                startPlay();
            }
        } else if (view.getId() == R.id.import_preview_video) {
            // A tap on the video surface pauses playback and shows the play button and mask.
            pausePlay();
        } else if (view.getId() == R.id.import_done) {
            // Stays disabled until the import task finishes, so repeated taps cannot start a
            // second import of the same video.
            mImportBtn.setEnabled(false);
            Statistics.onEvent("导入照片_导入视频", "点击确认");
            mProgressDialog.show();
            ArrayList<Path> paths = new ArrayList<Path>();
            paths.add(mVideoPath);
            new ImportTask(paths).execute();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // At the end only the play button comes back; the mask stays hidden until the next pause.
        mPlayBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Binds the player's output to this surface so frames render into it.
        mMediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !mPrepareCalled) {
            // onPrepared starts playback, so gaining focus after a start or stop resumes the
            // preview. A player prepared already is left as it is.
            mPrepareCalled = true;
            mMediaPlayer.prepareAsync();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mVideoWidth = mediaPlayer.getVideoWidth();
        mVideoHeight = mediaPlayer.getVideoHeight();
        // A zero width or height skips sizing, and playback does not start by itself.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            // Fit the video into the surface while keeping its aspect ratio
            float surfaceScale = (float) mSurfaceHeight / mSurfaceWidth;
            float scale = (float) mVideoHeight / mVideoWidth;
            // Whichever side is relatively tighter fixes the fit. A 1080x1920 surface (1.78) with
            // a 1920x1080 video (0.5625) keeps width 1080 and gets height 607 from 607.5. A
            // 1080x1600 surface (1.48) with a 1080x1920 video (1.78) keeps height 1600 and gets
            // width 1080/1920*1600 = 900.
            if (surfaceScale > scale) {
                mSurViewWidth = mSurfaceWidth;
                mSurViewHeight = (int) (mSurfaceWidth * scale);
            } else {
                mSurViewHeight = mSurfaceHeight;
                mSurViewWidth = (int) (((float) mVideoWidth) / mVideoHeight * mSurfaceHeight);
            }
            mVideoSurface.getHolder().setFixedSize(mSurViewWidth, mSurViewHeight);
            startPlay();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // The new size is recorded here, but nothing else is done with it.
        mVideoWidth = mediaPlayer.getVideoWidth();
        mVideoHeight = mediaPlayer.getVideoHeight();
        if (mVideoWidth != 0 && mVideoHeight != 0) {
        }
    }

    private void startPlay() {
        mPlayBtn.setVisibility(View.INVISIBLE);
        mMaskView.setVisibility(View.INVISIBLE);
        mMediaPlayer.start();
    }

    private void pausePlay() {
        mPlayBtn.setVisibility(View.VISIBLE);
        mMaskView.setVisibility(View.VISIBLE);
        mMediaPlayer.pause();
    }

    class ImportTask extends ImportPicAsyncTask {

        public ImportTask(ArrayList<Path> paths) {
            super(paths);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after the import finishes: the button is enabled again and the timeline is
            // opened, while this screen itself is not finished here.
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mImportBtn.setEnabled(true);
            TimeLineActivity.launch(VideoImportActivity.this);
        }
    }

}
