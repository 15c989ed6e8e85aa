/*
 * Queues camera preview frames and writes them, with recorded PCM audio, into one video file
 * through the native Videorecorder on this thread. configVideoSDK must run first, because it
 * records the frame size and writes the file header. addImageData queues frames with their times,
 * and run takes them in order and writes each one. finish enqueues a request with null data, which
 * ends the loop and writes the trailer. Audio arrives through notifyAudioDataDone and is written
 * only after startWritePicture, and only while the queue exists.
 */
package com.renbenix.camera360.video;

import android.media.AudioFormat;
import android.util.Log;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.log.GLogger;

import java.util.concurrent.LinkedBlockingQueue;

import us.renbenix.pgplayercore.Videorecorder;

public class VideoEditQueueThread extends Thread implements RecPcmAudio.AudioDataListener {
 
	private static final String TAG = VideoEditQueueThread.class.getSimpleName();
	private boolean mStop = false;
	private SizeInfo mVideoFrameSize;
	/**
	 * Rotation handed to writeAVFrame for every frame: 90 by default, 270 when the constructor is
	 * told the front camera is used.
	 */
	private int mYUVRotateDegree = 90;
	/**
	 * Gates audio writing: buffers are dropped until startWritePicture sets this, and run clears
	 * it once the loop ends.
	 */
	private boolean mWritingPicture = false;
	private LinkedBlockingQueue<SaveRequest> mQueue;
	private writeFrameInfo mListener = null;

	public interface writeFrameInfo{
		public void writeFrameEnd(final byte[] jpegData,float time);
	}

	private static class SaveRequest {
		private byte[] data;
		private float fpsTime;
	}

	public VideoEditQueueThread(boolean bFrontCamera,writeFrameInfo listener) {
		super();
		this.setPriority(Thread.MAX_PRIORITY);
		// Audio callbacks may arrive from here on, before the queue exists, so notifyAudioDataDone
		// checks the queue for null.
		RecPcmAudio.getInstance().initAudioDataListener(this);
		mQueue = new LinkedBlockingQueue<SaveRequest>();
		if(bFrontCamera){
			mYUVRotateDegree = 270;
		}
		mListener = listener;
	}

	public void startWritePicture(){
		mWritingPicture = true;
	}
	
	public void configVideoSDK(String szOutputVideoPath, SizeInfo previewSize,int iFrameRate) {// 配置视频库
		mVideoFrameSize = previewSize;
		Log.i(TAG, "initVideoSDK");
		Log.i(TAG, "configAVOutput width = " + previewSize.getWidth() + " height = " + previewSize.getHeight()
				+ " iFrameRate = " + iFrameRate);
		int audioChannels = 2;
		if (RecPcmAudio.getInstance().getChannelConfig() == AudioFormat.CHANNEL_IN_MONO) {
			audioChannels = 1;
		} else {
			audioChannels = 2;
		}
		int audioSampleRate = RecPcmAudio.getInstance().getSampleRate();
		int audioFormat = RecPcmAudio.getInstance().getAudioFormat();
		GLogger.i(TAG, "audioChannels = " + audioChannels + " audioSampleRate = "+ audioSampleRate + " audioFormat = " + audioFormat);

		Log.i(TAG, "recording: configAVOutput and writeAVHeader");

		// Bits per sample are 16 only for ENCODING_PCM_16BIT and 8 for any other format value.
		int audioSampleBit = 8;
		if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
			audioSampleBit = 16;
		}
		// The clip is square, as the recorder's frame and the preview that plays it: its side is
		// the preview's shorter side, and the recorder cuts each turned frame to it.
		Videorecorder.configAVOutput(szOutputVideoPath, previewSize.getHeight(),
				previewSize.getHeight(), iFrameRate, 800 * 1024, audioChannels, audioSampleRate, audioSampleBit);

		Videorecorder.writeAVheader();
		mStop = false;
	}
	
	public void addImageData(byte[] data,float time){
		if(mStop){
			return;
		}
		SaveRequest r = new SaveRequest();
		r.data = data;
		r.fpsTime = time;
		// Caps the backlog at 100 frames: a frame that arrives while 100 are waiting is dropped
		// silently instead of blocking the caller.
		if(mQueue.size() < 100){
			mQueue.add(r);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		SaveRequest r;
		while (true) {
			try {
				
				Log.i(TAG, "mQueue.take() begin");
				
				r = mQueue.take();
				
				// The null-data request from finish is the end marker, and frames queued before it
				// are still written first because the queue is FIFO.
				if(r.data == null){
					break;
				}

				Log.i(TAG, "mQueue.take() r.pts = " + r.fpsTime*1000 );

				Log.i(TAG, "recording: writeAVFrame");
				
				// Seconds become milliseconds with truncation, so 0.0333 s gives 33. A frame
				// stamped at 0 is written with pts 1.
				long pts = (long) (r.fpsTime*1000);
				if(pts == 0){
					pts = 1l;
				}
				Videorecorder.writeAVFrame(r.data,pts, 
				mVideoFrameSize.getWidth(), mVideoFrameSize.getHeight() ,mYUVRotateDegree);
				
				writeFrameInfo listener = mListener;
				if(listener != null){
					listener.writeFrameEnd(r.data, r.fpsTime);
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		
		mWritingPicture = false;
		
		mQueue.clear();
		mQueue = null;
		
		Log.i(TAG, "recording: writeAVTrailer");
        // 关闭视频库
		Videorecorder.writeAVtrailer();
		
		Log.i(TAG, " writeAVFrame end");
	}
	
	public void finish(){
		// Stops new frames and callbacks at once; run still drains the frames already queued
		// before it reaches the marker.
		mStop = true;
		mListener = null;//不回调
		//add a flag data
		SaveRequest r = new SaveRequest();
		r.data = null;
		r.fpsTime = 0;
		mQueue.add(r);
		
	}
	
	@Override
	public void notifyAudioDataDone(byte[] audioData, int size) {
		if(mQueue != null && mWritingPicture){
			Log.i(TAG, "recording:writePcmFrame" );
			Videorecorder.writePCMFrame(audioData, size);
		}	
		Log.i(TAG, "notifyAudioDataDone audioData write done!" );
	}

}
