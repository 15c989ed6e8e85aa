// Stand-in for the in-house photo-movie module com.hw.photomovie.app (only its R.java is in the tree):
// a plain player that loads the photos, shows them one after another on a GLSurfaceView with a slow
// zoom, and plays the music. Only the members the app calls are here.
package com.hw.photomovie.app;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.hw.photomovie.app.model.PhotoData;
import com.hw.photomovie.app.model.PhotoSource;
import com.hw.photomovie.app.timer.IMovieTimer;

/**
 * Plays a PhotoMovie: prepare loads its photos (reporting progress), start/pause run its clock on
 * the main thread together with the music, and the listeners hear each step.
 */
public class PhotoMoviePlayer {
    private static final int FRAME_INTERVAL = 40;

    public interface OnPreparedListener {
        void onPreparing(PhotoMoviePlayer moviePlayer, float progress);

        void onPrepared(PhotoMoviePlayer moviePlayer, int prepared, int total);

        void onError(PhotoMoviePlayer moviePlayer);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MusicPlayer mMusicPlayer = new MusicPlayer();
    private PhotoMovie mPhotoMovie;
    private OnPreparedListener mOnPreparedListener;
    private IMovieTimer.MovieListener mMovieListener;
    private boolean mPlaying;
    private boolean mStarted;
    private boolean mDestroyed;
    private int mElapsed;
    private long mLastTick;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            mElapsed += (int) (now - mLastTick);
            mLastTick = now;
            int duration = mPhotoMovie.getDuration();
            if (mElapsed >= duration) {
                mElapsed = duration;
                mPhotoMovie.drawFrame(mElapsed);
                mPlaying = false;
                mStarted = false;
                mMusicPlayer.pause();
                if (mMovieListener != null) {
                    mMovieListener.onMovieUpdate(mElapsed);
                    mMovieListener.onMovieEnd();
                }
                mElapsed = 0;
                return;
            }
            mPhotoMovie.drawFrame(mElapsed);
            if (mMovieListener != null) {
                mMovieListener.onMovieUpdate(mElapsed);
            }
            mHandler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    public void setDataSource(PhotoMovie photoMovie) {
        mPhotoMovie = photoMovie;
    }

    public void setMusic(AssetFileDescriptor afd) {
        mMusicPlayer.setDataSource(afd);
        mMusicPlayer.setLooping(true);
    }

    public MusicPlayer getMusicPlayer() {
        return mMusicPlayer;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setMovieListener(IMovieTimer.MovieListener listener) {
        mMovieListener = listener;
    }

    /**
     * Loads the movie's photos, up to maxLoading at a time. Progress goes to onPreparing; when all
     * are done onPrepared tells how many loaded, or onError when none did.
     */
    public void prepare(int maxLoading) {
        final PhotoSource source = mPhotoMovie.getPhotoSource();
        final int total = source.size();
        if (total == 0) {
            notifyError();
            return;
        }
        final int[] done = new int[2]; // [0] finished, [1] loaded
        final int[] next = new int[]{0};
        final PhotoData.OnDataLoadListener listener = new PhotoData.OnDataLoadListener() {
            @Override
            public void onDataLoaded(PhotoData photoData, Bitmap bitmap) {
                done[1]++;
                step(this);
            }

            @Override
            public void onError(PhotoData photoData) {
                step(this);
            }

            private void step(PhotoData.OnDataLoadListener self) {
                done[0]++;
                if (mDestroyed) {
                    return;
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPreparing(PhotoMoviePlayer.this, done[0] / (float) total);
                }
                if (next[0] < total) {
                    source.get(next[0]++).prepare(self);
                } else if (done[0] == total) {
                    if (done[1] == 0) {
                        notifyError();
                    } else if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(PhotoMoviePlayer.this, done[1], total);
                    }
                }
            }
        };
        int parallel = Math.max(1, Math.min(maxLoading, total));
        for (int i = 0; i < parallel; i++) {
            source.get(next[0]++).prepare(listener);
        }
    }

    private void notifyError() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onError(this);
        }
    }

    public void start() {
        if (mPlaying || mDestroyed || mPhotoMovie == null) {
            return;
        }
        mPlaying = true;
        mLastTick = SystemClock.uptimeMillis();
        mMusicPlayer.start();
        if (mMovieListener != null) {
            if (mStarted) {
                mMovieListener.onMovieResumed();
            } else {
                mMovieListener.onMovieStarted();
            }
        }
        mStarted = true;
        mHandler.post(mTick);
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        mMusicPlayer.pause();
        if (mMovieListener != null) {
            mMovieListener.onMoviedPaused();
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void destroy() {
        mDestroyed = true;
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        mMusicPlayer.release();
    }
}
