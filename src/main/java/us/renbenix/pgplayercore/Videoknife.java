/*
 * Builds ffmpeg command lines for scaling, cutting, thumbnail extraction and speed changes, and
 * hands them to native transform methods, either on the calling thread or on a new worker thread.
 * A single state field admits one job at a time: transform and transformAsync check it and set it
 * to State_Transcode. Progress arrives through CallBack_Receive_Value, which posts messages to a
 * main-looper handler. That handler forwards them to the InfoListener and returns the state to
 * idle on the end message. Synchronous runs reset the state themselves and suppress those
 * messages.
 */
package us.renbenix.pgplayercore;

import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Videoknife{
    private static final String TAG = "Videoknife";

    public static final int Callback_Info_Msg_Start = 1;
    public static final int Callback_Info_Msg_Percent = 2;
    public static final int Callback_Info_Msg_end = 3;

    public static final int State_Idle = 0;
    public static final int State_Transcode = 1;

    public static final int ERROR_PENDING = -1;

    public static final int ERROR_BUSY = -1000;
    public static final int ERROR_UNKNOW = -1002;
    public static final int ERROR_MAKEARG = -1003;
    public static final int ERROR_DO_NOTHING = -900;

    private static final String mFFHeader = "ffmpeg -d -y ";
    private static Videoknife mSelf;
    /**
     * True only while transform runs videotransform on the caller's thread. CallBack_Receive_Value
     * drops every message in that window, so synchronous jobs produce no listener calls and no
     * handler reset of mStarte.
     */
    private boolean mCalledSync = false;
    /**
     * Holds State_Idle or State_Transcode. Async jobs leave it at State_Transcode until the
     * handler processes Callback_Info_Msg_end, so a second call made before that message gets
     * ERROR_BUSY.
     */
    private int mStarte = State_Idle;

    /**
     * Last worker started by transformAsync; StopTranscode joins it and then clears it.
     */
    private Thread mThread = null;
    private InfoListener mInfoListener;
    private MsgHandler mMsgHandler;

    /**
     * Private, so instances come only from ins(). Both native libraries load here, before any
     * native method can be called. Without a main looper no handler exists, and start, percent and
     * end messages are then dropped.
     */
    private Videoknife() {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("videoknife");
        Looper looper;
        if ((looper = Looper.getMainLooper()) != null) {
            mMsgHandler = new MsgHandler(looper);
        } else {
            mMsgHandler = null;
        }
    }

    /**
     * Creates the shared instance on first use and returns that same instance afterwards.
     */
    public static Videoknife ins() {
        if(mSelf == null){
            mSelf = new Videoknife();
        }
        return mSelf;
    }

    /**
     * Uses msg as the message code and value as arg1, so (2, 45) becomes a Percent message with
     * arg1 45. The message is queued for the main thread, where handleMessage delivers it.
     */
    public void CallBack_Receive_Value(int msg , int value){
        Log.i(TAG, "CallBack_Receive_Value msg = " + msg + " value = " + value);
        if (mMsgHandler != null && !mCalledSync){
            Message message = mMsgHandler.obtainMessage(msg , value, 0);
            mMsgHandler.sendMessage(message);
        }
    }

    /**
     * Returns null when the size cannot be read or parsed, or is zero. Returns an empty string
     * when the larger side is already at most 640. Otherwise it returns a libx264 command that
     * brings the larger side down to 640. For example, 1024x600 gives 600/1024*640 = 375, raised
     * to the even 376, so " scale=640:376 ".
     */
    private String makeScaleArg(String strSrc , String strDes){
		String strAgr = null;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try{
    	    mmr.setDataSource(strSrc);
    	    String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    	    String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    	    int nWidth = Integer.parseInt(width);
    	    int nHeight = Integer.parseInt(height);
            // Released as soon as the size is read; the catch block releases it when an exception
            // ends the method.
            mmr.release();
    	    if(nWidth == 0 || nHeight == 0){
    	        return null;
            }
            String strScale = "";
    	    if( nWidth > nHeight && nWidth > 640){
    	        int nDesHeight = (int) (nHeight / (1.0f * nWidth) *  640);
    	        // Odd results are raised by one, keeping both output dimensions even like the
    	        // scale=640:-2 form used elsewhere.
    	        if(nDesHeight%2 != 0){
    	            nDesHeight ++;
                }
    	        strScale = String.format(" scale=640:%d " , nDesHeight);
            }else if(nHeight >= nWidth && nHeight > 640){
    	        int nDesWidth = (int) (nWidth / (1.0f * nHeight) * 640);
    	        if(nDesWidth%2 != 0){
    	            nDesWidth ++;
                }
    	        strScale = String.format(" scale=%d:640 " , nDesWidth);
            }
            // An empty string means no scaling is needed. transform maps it to ERROR_DO_NOTHING,
            // and the runnable reports start and end with arg1 0.
            if(strScale.equals("")){
    	        return "";
            }

    	    strAgr = mFFHeader ;
    	    strAgr += "-i " + strSrc;

    	    strAgr += " -c:v libx264 -preset superfast -vf" + strScale + "-sws_flags fast_bilinear";
    	    strAgr += " -c:a copy -f mp4 ";
    	    strAgr += strDes + " ";

    	   
    	    GLogger.i(TAG, "scale args:" + strAgr);

		}catch(Exception e){
			e.printStackTrace();
			try{
				mmr.release();
			}catch(Exception ignored){
			}
			return null;
		}

		return strAgr;
    }

    /**
     * Start and length are given in milliseconds and rendered as HH:mm:ss, so fractions of a
     * second are dropped: 90500 ms becomes 00:01:30. The hour field also wraps after 24 hours.
     */
    private String makeCutVideo(String strSrc , String strDes , int nMillStartSeconds , int nMillDuration){
        String strAgr = mFFHeader;

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // GMT keeps the device's offset out of the text, so 0 ms formats as 00:00:00 rather than a
        // local hour.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String strStart = formatter.format(nMillStartSeconds);
        String strDuration = formatter.format(nMillDuration);
        strAgr += "-ss " + strStart + " -t " + strDuration;
        strAgr += " -i " + strSrc;

        strAgr += " -f mp4 ";
        strAgr += strDes + " ";

        return strAgr;
    }

    /**
     * Uses the same time handling as makeCutVideo, but video is encoded with libx264 and no audio
     * codec option is set.
     */
    private String makeCutAndScaleVideo(String strSrc , String strDes , int nStartMillsSeconds , int nMillsDuration){
        String strAgr = mFFHeader;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String strStart = formatter.format(nStartMillsSeconds);
        String strDuration = formatter.format(nMillsDuration);
        strAgr += "-ss " + strStart + " -t " + strDuration;
        strAgr += " -i " + strSrc;
        // scale=640:-2 fixes the width at 640 and keeps the aspect ratio with an even height,
        // whatever the source size.
        strAgr += " -c:v libx264 -preset superfast -vf scale=640:-2 -sws_flags fast_bilinear -f mp4 ";
        strAgr += strDes + " ";
        return strAgr;
    }

    /**
     * frameRate becomes the output -r rate, so 0.5 writes one image per two seconds of video until
     * nCount images exist. -an drops audio, and scale=640:-1 keeps the aspect ratio but may give
     * an odd height.
     */
    private String makeThumbnailImages(String strSrc , String strDesDir , float fFrameRate , int nCount){
        String strAgr = mFFHeader;
        strAgr += " -i " + strSrc;

        strAgr += " -r " + fFrameRate;
        // nCount images, named 1.jpg, 2.jpg and on, go into strDesDir.
        strAgr += " -vf scale=640:-1 -sws_flags fast_bilinear -an -c:v mjpeg -vframes " + nCount;
        strAgr += " -f image2 " + new File(strDesDir, "%d.jpg").getPath() + " ";
        return strAgr;
    }

    /**
     * Only rates 0.5, 2.0 and 3.0 get an audio tempo filter; any other rate leaves the audio
     * untouched. Video is stream-copied, and the timing change is passed separately as speed.
     */
    private String makeSpeedVideo(String src , String des , float speedRate){
        String arg = mFFHeader;
        arg += " -i " + src;

        String audioFilter = " ";
        if(Math.abs(speedRate - 0.5f) < 0.000001){
            audioFilter = " -af atempo=0.5 ";
        }else if(Math.abs(speedRate - 2.0f) < 0.000001){
            audioFilter = " -af atempo=2.0 ";
        }else if(Math.abs(speedRate - 3.0f) < 0.000001){
            // Chains two filters because 2.0 x 1.5 = 3.0.
            audioFilter = " -af atempo=2.0,atempo=1.5 ";
        }

        arg += " -f mp4 -c:v copy" + audioFilter + des + " ";
        return arg;
    }

    /**
     * Runs one job on the worker thread. The job is either a ready-made command string or type and
     * timing values that it turns into a command itself.
     */
    private class TranscodeRunnable implements Runnable {
        private static final String Param_Transcode = "transcode";
        private static final String Param_Transcode_TYPE = "type";
        private static final String Param_Transcode_SRC = "src";
        private static final String Param_Transcode_DES = "des";
        private static final String Param_Transcode_MILLSTART = "millstart";
        private static final String Param_Transcode_MILLDURATION = "millduration";

        private static final int TRANSCODE_TYPE_SCALE = 1;
        private static final int TRANSCODE_TYPE_CUT = 2;
        private static final int TRANSCODE_TYPE_SCALEANDCUT = 3;
        
        private ContentValues mParams;

        public TranscodeRunnable(ContentValues params) {
            mParams = params;
        }

        @Override
        public void run() {
            // Ready-made ffmpeg arguments carry no type or timing values
            if (mParams.containsKey(Param_Transcode)) {
                videotransform(mParams.getAsString(Param_Transcode));
                return;
            }
            // transformAsync(int, ...) puts all five keys, so these unboxings have values on that
            // path.
            int nType = mParams.getAsInteger(Param_Transcode_TYPE);
            String strSrc = mParams.getAsString(Param_Transcode_SRC);
            String strDes = mParams.getAsString(Param_Transcode_DES);
            int nMillStart = mParams.getAsInteger(Param_Transcode_MILLSTART);
            int nMillDuration = mParams.getAsInteger(Param_Transcode_MILLDURATION);
            String strArgs = null;
            
            // Type values other than the three constants leave strArgs null and are reported as
            // ERROR_MAKEARG.
            if(nType == TRANSCODE_TYPE_SCALE){
            	strArgs = makeScaleArg(strSrc , strDes);
            }else if(nType == TRANSCODE_TYPE_CUT){
            	strArgs = makeCutVideo(strSrc, strDes, nMillStart, nMillDuration);
            }else if(nType == TRANSCODE_TYPE_SCALEANDCUT){
            	strArgs = makeCutAndScaleVideo(strSrc, strDes, nMillStart, nMillDuration);
            }

            // These two paths never reach native code, so they post start and end themselves. That
            // end message is what returns mStarte to State_Idle. A null command ends with arg1
            // ERROR_MAKEARG, an empty one with arg1 0.
            if (strArgs == null) {
            	if( mMsgHandler != null){
        		    mMsgHandler.sendEmptyMessage(Callback_Info_Msg_Start);
                    Message msg = mMsgHandler.obtainMessage(Callback_Info_Msg_end , ERROR_MAKEARG, 0);
                    mMsgHandler.sendMessage(msg);
            	}
            }else if (strArgs.equals("")){
            	if( mMsgHandler != null){
        		    mMsgHandler.sendEmptyMessage(Callback_Info_Msg_Start);
                    mMsgHandler.sendEmptyMessage(Callback_Info_Msg_end);
            	}
            }else{
            	// Blocks this worker until the native call returns. Its result is ignored, so the
            	// outcome reaches the listener only through callback messages.
            	videotransform(strArgs);
            }
        }
    }


    /**
     * Returns 0 once the thread is started, not when the job finishes, and ERROR_BUSY while a job
     * is marked running.
     */
    private int transformAsync(String args){
        int nRst = 0;
        if (mStarte == State_Transcode) {
            nRst = ERROR_BUSY;
        } else if (mStarte != State_Idle) {
            nRst = ERROR_UNKNOW;
        } else {
            mStarte = State_Transcode;
            ContentValues cv = new ContentValues();
            cv.put(TranscodeRunnable.Param_Transcode , args);
            mThread = new Thread(new TranscodeRunnable(cv));
            mThread.start(); 
        }
        return nRst;
    }
    
    /**
     * Uses the same guard as the string overload. The command is built later on the worker, so
     * argument errors arrive as an end message rather than a return value.
     */
    private int transformAsync(int type , String src , String des , int millStart , int millDuration){
        int nRst = 0;
        if (mStarte == State_Transcode) {
            nRst = ERROR_BUSY;
        } else if (mStarte != State_Idle) {
            nRst = ERROR_UNKNOW;
        } else {
            mStarte = State_Transcode;
            ContentValues cv = new ContentValues();
            cv.put(TranscodeRunnable.Param_Transcode_TYPE , type);
            cv.put(TranscodeRunnable.Param_Transcode_SRC, src);
            cv.put(TranscodeRunnable.Param_Transcode_DES, des);
            cv.put(TranscodeRunnable.Param_Transcode_MILLSTART, millStart);
            cv.put(TranscodeRunnable.Param_Transcode_MILLDURATION, millDuration);
            mThread = new Thread(new TranscodeRunnable(cv));
            mThread.start(); 
        }
        return nRst;
    }
    
    /**
     * Runs on the caller's thread and returns the native result directly, ERROR_MAKEARG for a null
     * command or ERROR_DO_NOTHING for an empty one. Every path that sets State_Transcode here puts
     * State_Idle back.
     */
    private int transform(String args) {
        int nRst = 0;
        if (mStarte == State_Transcode) {
            nRst = ERROR_BUSY;
        } else if (mStarte != State_Idle) {
            nRst = ERROR_UNKNOW;
        } else{
            mStarte = State_Transcode;
            if(args == null){
            	mStarte = State_Idle;
            	nRst = ERROR_MAKEARG;
            }else if(args.equals("")){
            	mStarte = State_Idle;
            	nRst = ERROR_DO_NOTHING;
            }else{
                mCalledSync = true;
                nRst = videotransform(args);
                mCalledSync = false;
                mStarte = State_Idle;
            }            
        }
        return nRst;
    }

    /**
     * Skips the state guard and the mCalledSync flag, so callbacks during this run reach the
     * handler.
     */
    private int transformWithProcess(String args , float speed){
        return videotransformWithProcess(args , speed);
    }


    /**
     * Bound to the main looper, so listener calls and resets of mStarte happen on the main thread,
     * whichever thread queued the message.
     */
    class MsgHandler extends Handler{
        public MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Callback_Info_Msg_Percent:
                case Callback_Info_Msg_Start:
                    if(mInfoListener != null){
                        mInfoListener.OnInfo(msg.what, msg.arg1);
                    }
                    break;

                // Only this message code resets the state.
                case Callback_Info_Msg_end:
                	mStarte = State_Idle;
                    if(mInfoListener != null){
                        mInfoListener.OnInfo(msg.what, msg.arg1);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    interface InfoListener{
        void OnInfo(int msg , int param);
    }

    /**
     * Replaces any earlier listener; null stops delivery.
     */
    public void SetInfoListener(InfoListener ls) {
        mInfoListener = ls;
    }

    private native int videotransform(String strArg);
    private native int videotransformWithProcess(String strArg , float speed);

    /**
     * Does nothing unless a job is marked running. After Cancel, join blocks the caller until the
     * worker's run returns. mStarte is not reset here but when an end message is handled.
     */
    public void StopTranscode(){
        Log.i(TAG, "StopTranscode");
        if(mStarte == State_Transcode){
            Cancel();
            if(mThread != null){
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mThread = null;
            }
        }
    }

    public  int GetState(){
        return mStarte;
    }
    private native void Cancel();
    private native void SetPercentInfo(int nMillsStart , int nDuration);

    /**
     * SetPercentInfo receives start and length before the run begins; the plain cut and scale
     * methods skip that call.
     */
    public int cutAndScaleVideo(String src , String des , int nMillsStart , int millsDuration){
        Log.i(TAG, "cutAndScaleVideo millStart = " + nMillsStart + " millDuration = " + millsDuration);
        SetPercentInfo(nMillsStart, millsDuration);
        String strArg = makeCutAndScaleVideo(src, des, nMillsStart, millsDuration);
        return transform(strArg);
    }

    public int cutAndScaleVideoAsync(String src,String des,int millStart,int millDuration){
        Log.i(TAG, "cutAndScaleVideoAsync millStart = " + millStart + " millDuration = " + millDuration);
        SetPercentInfo(millStart, millDuration);
        return transformAsync(TranscodeRunnable.TRANSCODE_TYPE_SCALEANDCUT, src, des, millStart, millDuration);
    }

    public int cutVideo(String src , String des , int millStart , int millDuration){
    	Log.i(TAG, "cutVideo");
        String strArg = makeCutVideo(src, des, millStart, millDuration);
        return transform(strArg);
    }

    public int cutVideoAsync(String src , String des , int millStart , int millDuration){
    	Log.i(TAG, "cutVideoAsync");
        return transformAsync(TranscodeRunnable.TRANSCODE_TYPE_CUT, src, des, millStart, millDuration);
    }


    /**
     * Always runs asynchronously, through the ready-made command path.
     */
    public int makeThumbnails(String src , String desDir , float frameRate , int nCount){
        return transformAsync(makeThumbnailImages(src, desDir, frameRate, nCount));
    }

    
    public int scaleVideo(String src,String des){
    	Log.i(TAG, "scaleVideo");
    	String strArg = makeScaleArg(src, des);
    	return transform(strArg);
    }
    
    public int scaleVideoAsync(String src,String des){
    	Log.i(TAG, "scaleVideoAsync");
        // The zero timing values are not read by the scale branch.
        return transformAsync(TranscodeRunnable.TRANSCODE_TYPE_SCALE, src, des, 0, 0);
    }

    /**
     * speed is the reciprocal of speedRate, so 2.0 passes 0.5 and 0.5 passes 2.0. This path skips
     * the busy check.
     */
    public int speedVideoNewProcess(String src , String des , float speedRate){
        Log.i(TAG, "speedVideo speed = " + speedRate);
        String strArgs = makeSpeedVideo(src , des , speedRate);
        float speed = 1f / speedRate;
        return transformWithProcess(strArgs , speed);
    }
}
