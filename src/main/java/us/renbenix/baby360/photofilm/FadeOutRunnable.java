/*
 * Fades a MediaPlayer out linearly over mDuration milliseconds by reposting itself on the view
 * every 50 ms, then stops and prepares the player.
 */
package us.renbenix.baby360.photofilm;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

/**
 * 在给定时长内渐渐减小音乐的音量，结束后停止播放
 */
class FadeOutRunnable implements Runnable {
    private View mView;
    private int mDuration;
    private MediaPlayer mMediaPlayer;
    private long mStartTime;

    public FadeOutRunnable(Context context, View view, MediaPlayer mediaPlayer, int duration) {
        mMediaPlayer = mediaPlayer;
        mDuration = duration;
        mView = view;
    }

    @Override
    public void run() {
        long currTime = System.currentTimeMillis();
        // The first run records the start time, so the fade begins at full volume.
        if (mStartTime == 0) {
            mStartTime = currTime;
        }
        if (currTime - mStartTime > mDuration) {
            mMediaPlayer.stop();
            try {
                // Preparing after stop lets the player be started again; any failure is only
                // printed.
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Example: a duration of 2000 with 500 ms elapsed gives rate 0.25 and volume 0.75 on
            // both channels.
            float currentRate = (float) (currTime - mStartTime) / mDuration;
            float vol = 1 - currentRate;
            mMediaPlayer.setVolume(vol, vol);
            mView.postDelayed(this, 50);
        }
    }
}
