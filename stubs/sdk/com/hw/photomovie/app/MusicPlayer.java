// Stand-in for the in-house photo-movie module com.hw.photomovie.app (only its R.java is in the tree):
// a plain player that loads the photos, shows them one after another on a GLSurfaceView with a slow
// zoom, and plays the music. Only the members the app calls are here.
package com.hw.photomovie.app;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/** The movie's background music, on a MediaPlayer. */
public class MusicPlayer {
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private boolean mPrepared;

    /** Replaces the track; the player stops and is ready to start the new one. */
    public void setDataSource(AssetFileDescriptor afd) {
        mMediaPlayer.reset();
        mPrepared = false;
        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mMediaPlayer.prepare();
            mPrepared = true;
        } catch (IOException e) {
            mPrepared = false;
        }
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /** Stops playing; start plays again from the current position. */
    public void stop() {
        pause();
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    void release() {
        mPrepared = false;
        mMediaPlayer.release();
    }
}
