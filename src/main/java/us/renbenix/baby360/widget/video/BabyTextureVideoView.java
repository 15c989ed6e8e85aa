/*
 * mCurrentState follows the MediaPlayer, while mTargetState keeps what the caller last asked for,
 * so the prepared callback can carry it out. Each open goes through openVideo, which needs both
 * mUri and mSurface. setVideoURI, resume and onSurfaceTextureAvailable each call it, so whichever
 * of them comes last opens the player. mSeekWhenPrepared carries a position across a release:
 * suspend and surface destruction save it, and onPrepared seeks to it. The player's listeners are
 * private fields that update the state first and then pass the event on to the caller's listeners.
 */
package us.renbenix.baby360.widget.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.renbenix.lib.log.GLogger;

import java.io.IOException;

/**
 * Plays a video through MediaPlayer onto a TextureView, so it can be moved, scaled and faded
 * like any view. The player is opened once both the uri and the view's surface are there; a
 * start asked before that waits for the player to be prepared. suspend releases the player and
 * resume opens it again at the same position.
 */
public class BabyTextureVideoView extends TextureView implements BabyMediaPlayerControl,
        TextureView.SurfaceTextureListener {

    private static final String TAG = "BabyTextureVideoView";

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as a playback state in
     * isInPlaybackState.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri mUri;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    private int mCurrentState = STATE_IDLE;
    /**
     * Read only in onPrepared, where PLAYING makes a freshly prepared player start.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Milliseconds to seek to after the next prepare; 0 means no pending seek.
     */
    private int mSeekWhenPrepared;
    /**
     * Zero until the player reports a size; with a zero size, onMeasure keeps the default size.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mLooping;
    private boolean mSilent;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private OnStartPlayListener mOnStartListener;

    public BabyTextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public BabyTextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BabyTextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A new uri starts from its beginning instead of a position saved for the previous video.
        mSeekWhenPrepared = 0;
        // Does nothing yet if the surface is not ready; onSurfaceTextureAvailable opens it later.
        openVideo();
        requestLayout();
        invalidate();
    }

    /** Plays without sound. */
    public void setSilent(boolean silent) {
        mSilent = silent;
        // Without a player, the flag is applied by openVideo when it creates one.
        if (mMediaPlayer != null) {
            applyVolume();
        }
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void setOnStartListener(OnStartPlayListener listener) {
        mOnStartListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public void start() {
        // While the player is still preparing, only the target is recorded, and onPrepared calls
        // start again.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        // The target is set even when nothing was playing, so a player that is still preparing
        // will not start by itself.
        mTargetState = STATE_PAUSED;
    }

    /** Releases the player; resume opens it again where it was. */
    public void suspend() {
        if (isInPlaybackState()) {
            // While the player is preparing, any position already pending is kept as it is.
            mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
        }
        release();
    }

    public void resume() {
        // openVideo releases any open player first, so calling this while a player is open
        // prepares a new one at mSeekWhenPrepared.
        openVideo();
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // Kept until onPrepared applies it.
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        // Gives 0, not the saved position, while no prepared player exists.
        return 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /** The player is prepared (playing, paused or at its end). */
    public boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the video's aspect ratio inside the space given.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        // getDefaultSize takes the spec's size when it is exact or at most, and the video's own
        // size only when the spec is unspecified.
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // A 1920x1080 video in a 1000x1000 space: 1920*1000 > 1000*1080, so the height becomes
            // 1000*1080/1920 = 562. A 1080x1920 video in the same space gives a width of 562
            // instead.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    private void openVideo() {
        if (mUri == null || mSurface == null) {
            // Opened again once the surface is there.
            return;
        }
        // Only one player exists at a time, and the listeners are attached before the data source
        // is set.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setLooping(mLooping);
            applyVolume();
            // Returns at once; mPreparedListener is called later, when the player is ready.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            GLogger.w(TAG, "Unable to open " + mUri + ": " + e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Goes through the same path as playback errors, so the caller's error listener hears
            // about it.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void applyVolume() {
        float volume = mSilent ? 0f : 1f;
        mMediaPlayer.setVolume(volume, volume);
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            // mTargetState is left as it is, so a player opened again by resume starts by itself
            // if playing was asked for.
            mCurrentState = STATE_IDLE;
        }
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            requestLayout();
            // The caller's listener runs before the pending seek and start, while the state is
            // already PREPARED.
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mSeekWhenPrepared != 0) {
                // The state is now PREPARED, so seekTo seeks at once and clears the pending
                // position.
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            // Changing the target as well keeps a later prepare from starting playback by itself.
            mTargetState = STATE_PLAYBACK_COMPLETED;
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            GLogger.w(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // When no caller listener handles the error, the false result lets MediaPlayer go on
            // to call its completion listener.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // RENDERING_START comes when the first frame is actually shown, later than the call to
            // start.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mOnStartListener != null) {
                mOnStartListener.onMediaPlayerRealStart();
            }
            return false;
        }
    };

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        // Opens the player now if a uri is already set.
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Playback goes on from here when the view is shown again.
        if (isInPlaybackState()) {
            mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
        }
        release();
        // With mSurface null, openVideo waits for the next onSurfaceTextureAvailable.
        mSurface.release();
        mSurface = null;
        // true tells TextureView that nothing renders into this SurfaceTexture any more, so it can
        // release it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
