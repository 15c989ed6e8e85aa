/*
 * Captures one still image during video recording and hands it to a SnapshotCallback as JPEG bytes
 * plus a size. takeSnapshot picks one of two paths. When the settings report system snapshot
 * support, it calls Camera.takePicture with this object as the JPEG callback. Otherwise it
 * registers this object for one preview frame and compresses that YUV frame itself.
 * mStartCaptureSnapshot marks a request in flight and mDuringSnapshot blocks new requests; each
 * result path clears both and cancels the 1500 ms fallback that would otherwise clear them.
 */
package com.renbenix.camera360.video.util;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.video.settings.VideoSettingModel;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.log.GLogger;

import java.io.ByteArrayOutputStream;

import us.renbenix.baby360.R;

public class SnapshotHelper implements Camera.PictureCallback,
    Camera.PreviewCallback {
  private static final String TAG = SnapshotHelper.class.getSimpleName();
  private boolean mStartCaptureSnapshot = false;
  private boolean mDuringSnapshot = false;
  private Runnable mDuringSnapshotRunnable = new Runnable() {

    @Override
    public void run() {
      // reset mDuringSnapshot and mStartCaptureSnapshot to false after 1500ms if have not
      // receive any callback.
      mStartCaptureSnapshot = false;
      mDuringSnapshot = false;
    }
  };
  private Handler mUIHandler;
  private SnapshotCallback mSnapshotCallback;

  public SnapshotHelper(SnapshotCallback snapshotCallback) {
    mSnapshotCallback = snapshotCallback;
    mUIHandler = new Handler(Looper.getMainLooper());
  }

  public void takeSnapshot(Activity mActivity) {
    if (mActivity == null)
      return;
    // A request is refused with a toast while PhotoProcesser says it cannot take another picture,
    // or while a previous snapshot has not finished.
    if (!PhotoProcesser.getInstance().canProcessPicture() || mDuringSnapshot) {
      RotateTextToast toast = new RotateTextToast(mActivity, R.string.operation_too_fast, 0);
      toast.show();
    } else {
      if (VideoSettingModel.instance().isVideoSnapshotSupportedSysApi()) {
        try {
          // The fourth argument of takePicture is the JPEG callback, so onPictureTaken receives
          // compressed data; if the call throws, the flag stays unset and no guard is armed.
          CameraManager.instance().getRealCameraInstance().takePicture(null, null, null, this);
          mStartCaptureSnapshot = true;
        } catch (Exception e) {
          GLogger.w(TAG, "take picture fail:" + e.getMessage());
        }
      } else {
        CameraManager.instance().getRealCameraInstance().setOneShotPreviewCallback(this);
        mStartCaptureSnapshot = true;
      }
      // Only a started capture arms the guard; removing first keeps a single pending reset and
      // restarts the 1500 ms window.
      if (mStartCaptureSnapshot) {
        mDuringSnapshot = true;
        mUIHandler.removeCallbacks(mDuringSnapshotRunnable);
        mUIHandler.postDelayed(mDuringSnapshotRunnable, 1500);
      }
    }
  }

  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
    GLogger.i(TAG, "onPictureTaken");
    if (Exif.isJpeg(data)) {
      Camera.Size size = camera.getParameters().getPictureSize();
      SizeInfo photoSizeInCapture = new SizeInfo(size.width, size.height);
      int orientation = Exif.getOrientation(data);
      // Width and height order comes from the sum of the configured JPEG orientation and the Exif
      // orientation: a multiple of 180 keeps the camera picture size, anything else swaps it, so a
      // 1920x1080 picture with a sum of 90 is reported as 1080x1920.
      if ((VideoSettingModel.instance().getJpegOrientation() + orientation) % 180 == 0)
        photoSizeInCapture.set(size.width, size.height);
      else
        photoSizeInCapture.set(size.height, size.width);
      if (mSnapshotCallback != null) {
        mSnapshotCallback.onSnapshot(data, photoSizeInCapture);
      }
    }
    // The flags are cleared even when the data is not a JPEG, so a bad result does not block the
    // next snapshot until the timeout.
    mStartCaptureSnapshot = false;
    mDuringSnapshot = false;
    mUIHandler.removeCallbacks(mDuringSnapshotRunnable);

  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    GLogger.i(TAG, "onPreviewFrame");
    // Frames are ignored unless a snapshot was requested, so a stray preview callback produces no
    // image.
    if (mStartCaptureSnapshot) {
      SizeInfo photoSizeInCapture = VideoSettingModel.instance().getPreviewSize();
      try {
        // The frame is read at the preview size and format held in the settings, with null strides
        // for the default row layout, so those settings must match what the camera delivers.
        YuvImage image = new YuvImage(data, VideoSettingModel.instance().getPreviewFormat(),
            photoSizeInCapture.getWidth(), photoSizeInCapture.getHeight(), null);
        if (image != null) {
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          // The whole frame is compressed at quality 100, and the preview size is reported as the
          // photo size.
          image.compressToJpeg(
              new Rect(0, 0, photoSizeInCapture.getWidth(), photoSizeInCapture.getHeight()), 100,
              stream);

          byte[] thumbnaildata = stream.toByteArray();
          if (mSnapshotCallback != null) {
            mSnapshotCallback.onSnapshot(thumbnaildata, photoSizeInCapture);
          }
        }
      } catch (Exception ex) {
        GLogger.e(TAG, "onPreviewFrame Error:" + ex.getMessage());
      } finally {
        // This runs on success and on failure alike, so an exception while converting still ends
        // the snapshot cycle.
        mStartCaptureSnapshot = false;
        mDuringSnapshot = false;
        mUIHandler.removeCallbacks(mDuringSnapshotRunnable);
      }
    }
  }

  public interface SnapshotCallback {
    void onSnapshot(byte[] photoData, SizeInfo photoSize);
  }

}
