/*
 * Java side of a native media player that plays one video at a time through JNI. prepareAsync
 * starts a playback thread that waits until the display surface is ready and then runs nativeInit
 * until the native side returns. stop sends a stop command and joins that thread. The native code
 * calls back into the static methods here: it gets the surface, sets up and feeds an AudioTrack,
 * and reports events through CallBack_Receive_Value. That method stores size and duration or posts
 * the event to the EventHandler, which passes it to the listeners. The static mCurrentPlayer,
 * mSDLThread and mAudioTrack are shared by all instances, so the surface callbacks and release
 * check whether this instance owns playback before they touch them.
 */
package us.renbenix.pgplayercore;

import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Arrays;

public class Pgplayercore implements SurfaceHolder.Callback {

    private static final String TAG = "Pgplayercore";

    private static final int SDL_USEREVENT = 0x8000;
    /**
     * Event codes that CallBack_Receive_Value does not store; it posts them to the EventHandler
     * with the value as arg1, and handleMessage maps them to the On* methods.
     */
    private static final int MEDIA_EVENT_ERROR = 0x8065;
    private static final int MEDIA_EVENT_INFO = 0x8066;
    private static final int MEDIA_EVENT_PREPARED = 0x8067;
    private static final int MEDIA_EVENT_COMPLETE = 0x8068;
    private static final int MEDIA_EVENT_STOP = 0x8069;


    private static final int MEDIA_INFO_START_RENDER = 1001;

    /**
     * Codes that CallBack_Receive_Value writes straight into the current player's fields from the
     * calling thread, without going through the handler.
     */
    private static final int INTERNAL_INFO_CODEC_WIDTH = 0x8097;
    private static final int INTERNAL_INFO_CODEC_HEIGHT = 0x8098;
    private static final int INTERNAL_INFO_MEDIA_DURATION = 0x8099;
    private static final int INTERNAL_INFO_MEDIA_PLAYING = 0x809a;

    /**
     * Command codes sent as the first argument of onNativeCommand; SPEEDUP passes the speed as the
     * second argument, and the other calls in this class pass 0.
     */
    private static final int FF_COMMAND_GETDURATION = 0x80c9;
    private static final int FF_COMMAND_GETCURRENTPOS = 0x80ca;
    private static final int FF_COMMAND_SEEKTO = 0x80cb;
    private static final int FF_COMMAND_GETVIDEOHEIGHT = 0x80cc;
    private static final int FF_COMMAND_GETVIDEOWIDTH = 0x80cd;
    private static final int FF_COMMAND_ISPLAYING = 0x80ce;
    private static final int FF_COMMAND_PAUSE = 0x80cf;
    private static final int FF_COMMAND_STOP = 0x80d0;
    private static final int FF_COMMAND_START = 0x80d1;
    private static final int FF_COMMAND_SPEEDUP = 0x80d2;

    static {
        // Both libraries are loaded when the class is initialised, so the native methods below are
        // bound before any instance can call them.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("pgplayercore");
    }

    // Main components
    private static Pgplayercore mCurrentPlayer;
    /**
     * Shared by all instances, so only one playback thread can exist; prepareAsync only starts a
     * new one when this is null.
     */
    private static Thread mSDLThread;
    private static AudioTrack mAudioTrack;

    // Audio
    private static byte[] mzeroBytebuffer;
    private static short[] mzeroShortbuffer;

    private int mVideoHeigth;
    private int mVideoWidth;
    private int mDuration;
    private boolean mPlaying;
    private String mVideoPath;
    private boolean mMute;
    private volatile boolean mSurfaceReady;
    /**
     * Set when surfaceChanged ran while another instance owned playback; prepareAsync then replays
     * surfaceChanged with the stored format and size.
     */
    private boolean mResizePending;
    private int mPendingWidth;
    private int mPendingHeight;
    private int mPendingFormat;
    /**
     * Read only when the playback thread calls nativeInit, so a change through setPlaySpeed
     * applies to the next session; speedup changes the running one.
     */
    private int mPlaySpeed = 100;
    private SurfaceHolder mDisplay;
    private OnInfoListener mInfoListener;
    private OnErrorListener mErrorListener;
    private OnPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;

    /**
     * Created in the field initialiser, so under Android Handler rules it runs on the Looper of
     * the thread that builds the player, and listeners are called there rather than on the native
     * thread.
     */
    private EventHandler mEventHandler = new EventHandler();

    public interface OnErrorListener {
        public abstract boolean onError(Pgplayercore player, int Error);
    }

    public interface OnInfoListener {
        public abstract boolean onInfo(Pgplayercore player, int Info);
    }

    public interface OnPreparedListener {
        public abstract void onPrepared(Pgplayercore player);
    }

    public interface OnCompletionListener {
        public abstract void onCompletion(Pgplayercore player);
    }

    class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEDIA_EVENT_ERROR:
                    OnError(msg.arg1);
                    break;
                case MEDIA_EVENT_INFO:
                    OnInfo(msg.arg1);
                    break;
                case MEDIA_EVENT_PREPARED:
                    OnPrepared();
                    break;
                case MEDIA_EVENT_COMPLETE:
                    OnComplete();
                    break;
                case MEDIA_EVENT_STOP:
                    OnStop();
                    break;
            }
            // Codes with no case here, such as INTERNAL_INFO_MEDIA_PLAYING, reach only the base
            // Handler.handleMessage.
            super.handleMessage(msg);
        }

    }

    public void OnStop() {

    }

    public void start() {

        Pgplayercore.onNativeCommand(FF_COMMAND_START, 0);
        // mPlaying is only tracked on the Java side: start sets it, and pause, stop and OnComplete
        // clear it; isPlaying does not ask the native player.
        mPlaying = true;
    }

    public void mute(boolean isMute) {
        mMute = isMute;

    }

    public int getCurrentPosition() {
        int current = 0;

        return current;
    }

    public int getDuration() {

        return mDuration;
    }

    public int getVideoHeight() {

        return mVideoHeigth;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void pause() {
        Pgplayercore.onNativeCommand(FF_COMMAND_PAUSE, 0);
        mPlaying = false;
    }

    public void prepare() {

    }

    /**
     * Sends the stop command and then waits for the playback thread to end. If the wait is
     * interrupted, mSDLThread stays set, so the next prepareAsync calls stop() again. It also
     * resets the mute buffers and the playing flag; the speed is kept for the next session.
     */
    public void stop() {
        Log.i(TAG, "stop");
        if(mSDLThread != null){
            //笨办法，发送退出命令，然后等待线程结束。
            Pgplayercore.onNativeCommand(FF_COMMAND_STOP, 0);
            mSDLThread.interrupt();
            try {
                mSDLThread.join();
                mSDLThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Clearing the silent buffers means the next muted write in a later session allocates a
        // buffer sized to that session's first write.
        mzeroBytebuffer = null;
        mzeroShortbuffer = null;
        mPlaying = false;
    }

    /**
     * Sends the speed to the native player that is running now; the value is not stored, so a new
     * prepareAsync uses mPlaySpeed instead.
     */
    public void speedup(int speed){
        Pgplayercore.onNativeCommand(FF_COMMAND_SPEEDUP, speed);
    }

    public void setPlaySpeed(int speed){
        mPlaySpeed = speed;
    }

    /**
     * 准备播放窗口
     */
    public void prepareAsync() {

        Log.i(TAG, "prepareAsync");
        // A thread from an earlier session is stopped first; if that join is interrupted,
        // mSDLThread stays set and the block below starts no new thread.
        if (mSDLThread != null) {
            stop();
        }
        // Ownership is taken before the replay below, so that surfaceChanged takes its resize
        // branch instead of storing the size as pending again.
        mCurrentPlayer = this;
        // The replay runs only if the surface became ready while another instance owned playback;
        // otherwise the surface size reaches the native side when surfaceChanged is called next.
        if (mResizePending && mSurfaceReady) {
            mResizePending = false;
            surfaceChanged(mDisplay, mPendingFormat, mPendingWidth, mPendingHeight);
        }
        if (mSDLThread == null) {
            mSDLThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Wait until the surface is ready before starting the native player
                    while(!mSurfaceReady){
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt during the wait, for example from stop(), ends the
                            // thread without calling nativeInit.
                            return;
                        }
                    }
                    int nRet = Pgplayercore.nativeInit(mVideoPath,mPlaySpeed);
                    Log.i(TAG, "nativeInit return : " + nRet);

                }
            });
            // Run the application.
            mSDLThread.start();
        }
    }

    public void release() {
        Log.i(TAG, "release");
        // Playback owned by this player is stopped before the surface callback and the listeners
        // are detached.
        if (mCurrentPlayer == null || mCurrentPlayer == this) {
            stop();
        }
        if(mDisplay != null){
            mDisplay.removeCallback(this);
        }
        mEventHandler = null;
        mSurfaceReady = false;
        mDisplay = null;
        mVideoPath = null;
        mInfoListener = null;
        mErrorListener = null;
        mCompletionListener = null;
        mPreparedListener =  null;
        // Ownership is cleared only by its owner; another instance's playback keeps receiving the
        // native callbacks.
        if (mCurrentPlayer == this) {
            mCurrentPlayer = null;
        }
    }

    public void reset() {

    }

    public void seekTo(int msec) {

    }

    public void setDataSource(String path) {
        this.mVideoPath = path;
    }

    public void setDisplay(SurfaceHolder holder) {
        this.mDisplay = holder;
        this.mDisplay.addCallback(this);

    }

    public void setOnErrorListener(OnErrorListener errorlistener) {
        this.mErrorListener = errorlistener;
    }

    public void setOnInfoListener(OnInfoListener infoListener) {
        this.mInfoListener = infoListener;
    }

    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.mPreparedListener = preparedListener;
    }

    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.mCompletionListener = completionListener;
    }

    public void OnError(int value) {
        if (this.mErrorListener != null) {
            this.mErrorListener.onError(this, value);
        }
    }

    public void OnInfo(int value) {
        if (this.mInfoListener != null) {
            this.mInfoListener.onInfo(this, value);
        }
    }

    public void OnPrepared() {
        if (this.mPreparedListener != null) {
            this.mPreparedListener.onPrepared(this);
        }
    }

    public void OnComplete() {
        mPlaying = false;
        if (this.mCompletionListener != null) {
            this.mCompletionListener.onCompletion(this);
        }

    }

    /**
     * Called from native code with an event or info code and its value. The three internal codes
     * are stored as fields and never reach the listeners; every other code is posted to the
     * current player's handler, so it is handled on the handler's thread. It requires
     * mCurrentPlayer to be set.
     */
    public static void CallBack_Receive_Value(int what, int value) {

        Log.i(TAG, "CallBack_Receive_Value msg = " + what + " value = " + value);
        if(what == INTERNAL_INFO_CODEC_WIDTH){
            mCurrentPlayer.mVideoWidth = value;
        }else if(what == INTERNAL_INFO_CODEC_HEIGHT){
            mCurrentPlayer.mVideoHeigth = value;
        }else if(what == INTERNAL_INFO_MEDIA_DURATION){
            mCurrentPlayer.mDuration = value;
        }else{
            Message msg = mCurrentPlayer.mEventHandler.obtainMessage(what,
                    value, 0);
            mCurrentPlayer.mEventHandler.sendMessage(msg);
        }
    }

    public static byte[] MakeBmpFromToneCurve(String path){

        return  null;
    }
    // C functions we call
    public static native int nativeInit(String videoPath,int pPlaySpeed);

    public static native void nativeLowMemory();

    public static native void nativeQuit();

    public static native void nativePause();

    public static native void nativeResume();

    public static native void onNativeCommand(int cmd, int curProg);

    public static native void onNativeResize(int x, int y, int format);

    public static native void onNativeJoy(int device_id, int axis,
            float value);

    public static native void onNativeHat(int device_id, int hat_id,
            int x, int y);

    public static native void onNativeAccel(float x, float y, float z);

    public static native void onNativeSurfaceChanged();

    public static native void onNativeSurfaceDestroyed();

    public static native int nativeAddJoystick(int device_id, String name,
            int is_accelerometer, int nbuttons,
            int naxes, int nhats, int nballs);

    public static native int nativeRemoveJoystick(int device_id);

    public static native void nativeFlipBuffers();

    // Java functions called from C

    public static Surface getNativeSurface() {
        // The native side draws into the owner's display, so setDisplay must have been called on
        // mCurrentPlayer before playback starts.
        return mCurrentPlayer.mDisplay.getSurface();
    }

    public static void flipBuffers() {
        nativeFlipBuffers();
    }

    public static void pollInputDevices() {
    }

    public static int audioInit(int sampleRate, boolean is16Bit, boolean isStereo,
            int desiredFrames) {
        int channelConfig;
        if (isStereo){
            channelConfig =AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }else {
            channelConfig =AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }
        int audioFormat;
        if (is16Bit)
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        else
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;

        // Bytes per frame: for example, stereo 16-bit gives 2 * 2 = 4, and mono 8-bit gives 1.
        int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);

        Log.v(TAG, "SDL audio: wanted " + (isStereo ? "stereo" : "mono") + " "
                + (is16Bit ? "16-bit" : "8-bit") + " "
                + ((float) sampleRate / 1000f) + "kHz, " + desiredFrames
                + " frames buffer");

        // The platform minimum is turned into whole frames, rounded up. For example, a minimum of
        // 3530 bytes at frame size 4 gives (3530 + 3) / 4 = 883 frames; a request for 1024 frames
        // keeps 1024.
        desiredFrames = Math
                .max(desiredFrames, (AudioTrack.getMinBufferSize(sampleRate,
                        channelConfig, audioFormat) + frameSize - 1)
                        / frameSize);

        // Only the first call after audioQuit creates and starts a track; later calls keep the
        // existing track with its original settings and still return 0.
        if (mAudioTrack == null) {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate, channelConfig, audioFormat,
                    desiredFrames * frameSize, AudioTrack.MODE_STREAM);

            if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                Log.e(TAG, "Failed during initialization of Audio Track");
                // A track that failed to initialise is dropped, so the next audioInit tries again;
                // -1 tells the native side that setup failed.
                mAudioTrack = null;
                return -1;
            }

            mAudioTrack.play();
        }

        Log.v(TAG,
                "SDL audio: got "
                        + ((mAudioTrack.getChannelCount() >= 2) ? "stereo"
                                : "mono")
                        + " "
                        + ((mAudioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit"
                                : "8-bit") + " "
                        + ((float) mAudioTrack.getSampleRate() / 1000f)
                        + "kHz, " + desiredFrames + " frames buffer");

        return 0;
    }

    public static void audioWriteShortBuffer(short[] buffer) {
        // Mute is read once per buffer, so a mute change takes effect at the next buffer the
        // native side writes.
        boolean mute = mCurrentPlayer.mMute;
        short[] zero = mzeroShortbuffer;
        if(mute){
            // The silent buffer is replaced only when it is missing or too short; a longer one is
            // reused, because the loop below reads only the first buffer.length entries.
            if(zero == null || zero.length < buffer.length)
                mzeroShortbuffer = zero = new short[buffer.length];
        }
        short[] data = buffer;
        if(mute){
            data = zero;
        }
        // The loop writes until the whole length has been accepted. For example, if a 4096-sample
        // buffer gets 1024 accepted, the next call writes 3072 samples from offset 1024. A return
        // of 0 means the track took nothing, so the loop sleeps 1 ms and retries; a negative
        // return logs a warning and drops the rest of the buffer.
        for (int i = 0; i < buffer.length;) {
            int result = mAudioTrack.write(data, i, buffer.length - i);
            if (result > 0) {
                i += result;
            } else if (result == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            } else {
                Log.w(TAG, "SDL audio: error return from write(short)");
                return;
            }
        }
    }

    public static void audioWriteByteBuffer(byte[] buffer) {
        boolean mute = mCurrentPlayer.mMute;
        byte[] zero = mzeroBytebuffer;
        if(mute){
            // Same sizing rule as the short version: reuse the silent byte buffer unless it is
            // missing or shorter than this buffer.
            if(zero == null || zero.length < buffer.length)
                mzeroBytebuffer = zero = new byte[buffer.length];
        }
        byte[] data = buffer;
        if(mute){
            data = zero;
        }
        // Same partial-write loop as audioWriteShortBuffer, with offsets counted in bytes.
        for (int i = 0; i < buffer.length;) {
            int result = mAudioTrack.write(data, i, buffer.length - i);
            if (result > 0) {
                i += result;
            } else if (result == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            } else {
                Log.w("SDL", "SDL audio: error return from write(byte)");
                return;
            }
        }
    }

    public static void audioQuit() {
        // Stops and releases the shared track and clears the reference, so the next audioInit
        // builds a new track with fresh parameters.
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * Keeps only devices whose source bits overlap the mask. For example, ids [1, 2, 5] where only
     * 5 matches fill filtered as [5, 0, 0], and copyOf trims it to [5]; devices that getDevice
     * returns as null are skipped.
     */
    public static int[] inputGetInputDeviceIds(int sources) {
        int[] ids = InputDevice.getDeviceIds();
        int[] filtered = new int[ids.length];
        int used = 0;
        for (int i = 0; i < ids.length; ++i) {
            InputDevice device = InputDevice.getDevice(ids[i]);
            if ((device != null)
                    && ((device.getSources() & sources) != 0)) {
                filtered[used++] = device.getId();
            }
        }
        return Arrays.copyOf(filtered, used);
    }

    public static boolean sendMessage(int command, int param) {
        return true;
    }

    public static boolean handleJoystickMotionEvent(MotionEvent event) {
        return true;
    }

    public static native int onNativePadDown(int device_id, int keycode);

    public static native int onNativePadUp(int device_id, int keycode);

    public static native void onNativeKeyUp(int keycode);

    public static native void onNativeKeyDown(int keycode);

    public static native void onNativeKeyboardFocusLost();

    public static native void onNativeTouch(int touchDevId, int pointerFingerId, int action, float x,
                                     float y, float p);

   
    // Surface events
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Log.v(TAG, "surfaceChanged()");

        // When another instance owns playback, this only marks the surface ready and keeps the
        // size for prepareAsync, without resizing the native window.
        if (mCurrentPlayer != null && mCurrentPlayer != this) {
            mPendingWidth = width;
            mPendingHeight = height;
            mPendingFormat = format;
            mResizePending = true;
            mSurfaceReady = true;
        } else {
            // RGB565 is the fallback. A_8, LA_88, L_8 and unknown formats only log and keep it;
            // the other cases overwrite it and leave the switch.
            int pixelFormat = SDL_PIXELFORMAT_RGB565;
            scan: switch (format) {
                case PixelFormat.A_8:
                    Log.v(TAG, "pixel format A_8");
                    break;
                case PixelFormat.LA_88:
                    Log.v(TAG, "pixel format LA_88");
                    break;
                case PixelFormat.L_8:
                    Log.v(TAG, "pixel format L_8");
                    break;
                case PixelFormat.RGBA_4444:
                    Log.v(TAG, "pixel format RGBA_4444");
                    pixelFormat = SDL_PIXELFORMAT_RGBA4444;
                    break scan;
                case PixelFormat.RGBA_5551:
                    Log.v(TAG, "pixel format RGBA_5551");
                    pixelFormat = SDL_PIXELFORMAT_RGBA5551;
                    break scan;
                case PixelFormat.RGBA_8888:
                    Log.v(TAG, "pixel format RGBA_8888");
                    pixelFormat = SDL_PIXELFORMAT_RGBA8888;
                    break scan;
                case PixelFormat.RGBX_8888:
                    Log.v(TAG, "pixel format RGBX_8888");
                    pixelFormat = SDL_PIXELFORMAT_RGBX8888;
                    break scan;
                case PixelFormat.RGB_332:
                    Log.v(TAG, "pixel format RGB_332");
                    pixelFormat = SDL_PIXELFORMAT_RGB332;
                    break scan;
                case PixelFormat.RGB_565:
                    Log.v(TAG, "pixel format RGB_565");
                    pixelFormat = SDL_PIXELFORMAT_RGB565;
                    break scan;
                case PixelFormat.RGB_888:
                    Log.v(TAG, "pixel format RGB_888");
                    pixelFormat = SDL_PIXELFORMAT_RGB888;
                    break scan;
                default:
                    Log.v(TAG, "pixel format unknown " + format);
                    break;
            }
            // The native side gets the size and format before mSurfaceReady becomes true, so the
            // polling playback thread cannot reach nativeInit before the resize has been sent.
            onNativeResize(width, height, pixelFormat);
            Log.v(TAG, "Window size:" + width + "x" + height);

            mResizePending = false;
            mSurfaceReady = true;
            onNativeSurfaceChanged();

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "surfaceCreated()");
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed()");
        // Clearing the flag makes a playback thread that is still waiting keep waiting. The owner
        // also stops playback, because the surface that getNativeSurface hands out is going away.
        mSurfaceReady = false;
        if (mCurrentPlayer != null && mCurrentPlayer == this) {
            stop();
        }
    }

    /**
     * Pixel format codes passed to onNativeResize; surfaceChanged picks one of them from the
     * Android PixelFormat of the surface.
     */
    protected static int SDL_PIXELFORMAT_RGB332    = 336660481;
    protected static int SDL_PIXELFORMAT_RGB565    = 353701890;
    protected static int SDL_PIXELFORMAT_RGB888    = 370546692;
    protected static int SDL_PIXELFORMAT_RGBA5551  = 356782082;
    protected static int SDL_PIXELFORMAT_RGBA4444  = 356651010;
    protected static int SDL_PIXELFORMAT_RGBA8888  = 373694468;
    protected static int SDL_PIXELFORMAT_RGBX8888  = 371595268;

}
