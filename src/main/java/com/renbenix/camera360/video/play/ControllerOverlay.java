/*
 * Contract for a video playback controller overlay: it reports user actions (play/pause, replay,
 * shown/hidden, seek start, move and end) to a Listener, and the player drives its state (playing,
 * paused, ended, loading, error) and its time display.
 */
package com.renbenix.camera360.video.play;

import android.view.View;

public interface ControllerOverlay {
    public interface Listener {
        void onPlayPause();
        void onReplay();
        void onShown();
        void onHidden();
        void onSeekStart();
        void onSeekMove(int time);
        /**
         * Reports the final seek time together with the current trim start and end.
         */
        void onSeekEnd(int time, int start, int end);
    }

    public void setListener(Listener listener);

    public void setCanReplay(boolean canReplay);

    public void show();

    public void showPlaying();

    public void showPaused();

    public void showEnded();

    public void showLoading();

    public void showErrorMessage(String message);

    public View getView();

    public void setTimes(int currentTime, int totalTime, int trimStartTime, int trimEndTime);

}
