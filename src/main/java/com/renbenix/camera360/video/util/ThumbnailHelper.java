/*
 * Holds the bitmap shown as the latest capture thumbnail and builds new ones from video files on a
 * background thread. The bitmap is set directly, loaded lazily from the sandbox thumbnail of the
 * last photo recorded in SandBoxSql, or produced by a ThumbnailCreateThread. Each
 * createNewThumbnail call replaces mThumbnailCreateThread, and a worker stores its frame only if
 * it is still that latest thread, so an older, slower job cannot overwrite a newer thumbnail. The
 * caller's callback runs on the worker to transform the frame, then on the main thread once the
 * work is done.
 */
package com.renbenix.camera360.video.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

public class ThumbnailHelper {
  private volatile Thumbnail mThumbnail;
  private ContentResolver mContentResolver;
  private volatile ThumbnailCreateThread mThumbnailCreateThread;
  private Handler mUIHandler;
  private Context mContext;

  public ThumbnailHelper(Context context) {
    mContext = context;
    mContentResolver = context.getContentResolver();
    mUIHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * Replaces any earlier thumbnail, including one a worker stored.
   */
  public void set(Bitmap bmp) {
    mThumbnail = new Thumbnail(null, bmp, 0);
  }

  public void load() {
    try {
      // A time of zero or less means no photo is recorded, and the current thumbnail is left as it
      // is; a missing or undecodable file also leaves it unchanged, and any exception is printed
      // and swallowed.
      long timeMills = SandBoxSql.getInstance().getLastPhotoTakenTime();
      if (timeMills > 0) {
        String thumbnailPath =SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb,timeMills);
        Bitmap b = BitmapFactory.decodeFile(thumbnailPath);
        if (b != null) {
          mThumbnail = new Thumbnail(null, b, 0);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return;
  }

  public void release() {
    // Only drops the reference; the next getThumbnailBitmap call reloads from the sandbox.
    mThumbnail =  null;
  }

  public Bitmap getThumbnailBitmap() {
    // Reads from storage on the calling thread whenever no thumbnail is held, and can still return
    // null when nothing was saved.
    if(mThumbnail == null){
      load();
    }
    if(mThumbnail != null){
      return mThumbnail.getBitmap();
    }else{
      return null;
    }
  }

  public void createNewThumbnail(String videoFileName, int targetWidth, Uri videoUri,
      boolean needSave, OnThumbnailCreateCallback call) {
    createNewThumbnail(videoFileName, targetWidth, videoUri, 0, needSave, call);
  }

  /**
   * Synchronized like the block in the worker's run, so the latest-thread test there and this
   * assignment cannot interleave.
   */
  private synchronized void createNewThumbnail(String videoFileName, int targetWidth, Uri videoUri,
      int orientation, boolean needSave, OnThumbnailCreateCallback call) {
    mThumbnailCreateThread = new ThumbnailCreateThread(videoFileName, targetWidth, videoUri,
        orientation);
    mThumbnailCreateThread.setNeedSaveThumbnail(needSave);
    mThumbnailCreateThread.setOnThumbnailCreateCallback(call);
    mThumbnailCreateThread.start();
  }

  private class ThumbnailCreateThread extends Thread {

    private final String videoFileName;
    private final int targetWidth;
    private final Uri videoUri;
    private final int orientation;
    private boolean mNeedSaveThumbnail;
    private OnThumbnailCreateCallback mCallback;

    public ThumbnailCreateThread(String videoFileName, int targetWidth, Uri videoUri, int orientation) {
      this.targetWidth = targetWidth;
      this.videoFileName = videoFileName;
      this.videoUri = videoUri;
      this.orientation = orientation;
    }

    public void setOnThumbnailCreateCallback(OnThumbnailCreateCallback mCallback) {
      this.mCallback = mCallback;
    }

    public void setNeedSaveThumbnail(boolean mNeedSaveThumbnail) {
      this.mNeedSaveThumbnail = mNeedSaveThumbnail;
    }

    public void run() {
      // A null URI ends the job before any callback, so the caller is never notified.
      if (videoUri == null) {
        return;
      }
      // Without a callback the frame is generated but neither transformed nor stored; only the
      // main-thread step is posted, and it does nothing.
      Bitmap videoFrame = Thumbnail.createVideoThumbnail(videoFileName, targetWidth);
      if (mCallback != null) {
        // Whatever the callback returns replaces the frame, and returning null keeps the current
        // thumbnail.
        videoFrame = mCallback.onThumbnailCreateInAsyncThread(videoFrame);
        synchronized (ThumbnailHelper.this) {
          if (videoFrame != null && mThumbnailCreateThread == this) {
            mThumbnail = new Thumbnail(null, videoFrame, 0);
          }
        }
      }
      mUIHandler.post(new Runnable() {

        @Override
        public void run() {
          if (mCallback != null) {
            mCallback.onThumbnailCreateInUIThread();
          }
        }
      });
    }

  }

  public interface OnThumbnailCreateCallback {
    Bitmap onThumbnailCreateInAsyncThread(Bitmap videoFrame);

    void onThumbnailCreateInUIThread();
  }

}
