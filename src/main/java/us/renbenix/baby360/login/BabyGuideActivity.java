/*
 * Shows a guide screen that loops a bundled animation and offers a button into registration or
 * login. onCreate inflates the layout and, through startBabyAlbum, calls initView. initView wires
 * the button, loads the raw video and gives the video and two mask views one shared rate. onPause
 * saves the playback position and onResume restores it, so the video continues where it stopped.
 * Leaving by the button opens the register-or-login screen, while Back posts a GuidePageBackEvent
 * on the event bus.
 */
package us.renbenix.baby360.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.renbenix.camera360.lib.ui.FixedRateImageLoaderView;
import com.renbenix.lib.eventbus.PGEventBus;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.GuidePageBackEvent;
import us.renbenix.baby360.widget.video.FixedRateVideoView;
import us.renbenix.lib.async.AsyncTaskActivity;

public class BabyGuideActivity extends AsyncTaskActivity implements View.OnClickListener {
    public static final String TAG = BabyGuideActivity.class.getName();
    /**
     * Rate of about 1.45 (320 / 220) applied to the video view and both mask views so all three
     * take the same proportions.
     */
    private static final float VIDEO_RATIO = 320f / 220f;

    private FixedRateVideoView mVideoView;
    private Bitmap mBackgroundBitmap;
    /**
     * Position read from the video on each pause. It is zero before the first pause, so the first
     * onResume seeks to the start.
     */
    private int mStopPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_layout_guide);
        startBabyAlbum();
    }

    /**
     * init view
     */
    public void initView() {
        findViewById(R.id.baby_guide_box).setVisibility(View.VISIBLE);
        findViewById(R.id.enter_baby_album).setOnClickListener(this);

        final FixedRateImageLoaderView videoPreparedMaskView = (FixedRateImageLoaderView) findViewById(R.id.baby_guide_video_prepared_mask);
        videoPreparedMaskView.setRate(VIDEO_RATIO);
        mVideoView = (FixedRateVideoView) findViewById(R.id.baby_guide_video);
        // The URI names the raw animation by package name and resource id, so the package string
        // must match the app's own package.
        mVideoView.setVideoURI(Uri.parse("android.resource://us.renbenix.baby360/" + R.raw.baby_guide_animation));
        mVideoView.setRate(VIDEO_RATIO);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts and loops. The prepared-mask view stays over the video for
                // another 600 ms and is then removed with GONE.
                mp.start();
                mp.setLooping(true);
                videoPreparedMaskView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPreparedMaskView.setVisibility(View.GONE);
                    }
                }, 600);
            }
        });

        FixedRateImageLoaderView videoMaskView = (FixedRateImageLoaderView) findViewById(R.id.baby_guide_video_mask);
        videoMaskView.setRate(VIDEO_RATIO);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing before reading the position means the stored value is the frame where playback
        // stopped.
        mVideoView.pause();
        mStopPosition = mVideoView.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes from the saved position rather than restarting the loop.
        mVideoView.seekTo(mStopPosition);
        mVideoView.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_baby_album: {
                // The guide finishes before the next screen opens, so Back from the
                // register-or-login screen does not return here.
                finish();
                startActivity(new Intent(this, BabyRegisterOrLoginActivity.class));
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Posted only on Back, so other screens can react to the guide being left without entering
        // the album.
        PGEventBus.getInstance().post(new GuidePageBackEvent());
        super.onBackPressed();
    }

    /***
     * Start the baby photo album
     */
    public void startBabyAlbum() {
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap only when one is held and clears the field so it is not recycled
        // twice.
        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
    }
}
