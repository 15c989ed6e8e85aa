package us.renbenix.baby360.widget.video;

import android.media.MediaPlayer;

/**
 * What the comment screens do with a video view they get without knowing its type (the header
 * player or the full-screen one).
 */
public interface BabyMediaPlayerControl {

    /** Called once the player really shows frames after start, not when start is asked. */
    interface OnStartPlayListener {
        void onMediaPlayerRealStart();
    }

    void start();

    void pause();

    /** Position in milliseconds. */
    int getCurrentPosition();

    void seekTo(int msec);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);
}
