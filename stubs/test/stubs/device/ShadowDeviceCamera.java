// Stand-in for the device's camera (a device can't be had here), part of the device stand-in
// (Device): a Robolectric shadow of android.hardware.Camera on top of Robolectric's own, which
// delivers no picture and no preview frame and has no cameras until a test adds them. The device
// has a back camera (id 0, mounted at 90 degrees) and a front one (id 1, at 270 degrees) unless a
// test added others. As a device does, it calls back on the camera's looper
// (the opening thread's, else the main one). takePicture stops the preview and delivers shutter,
// raw (no data), postview (no data), then a JPEG of the picture size (a plain grey picture); autoFocus
// reports focus reached. While
// previewing, frames of the preview size and format (plain grey) reach the preview callback at the
// preview frame rate: a new array each frame (setPreviewCallback), one frame and then none
// (setOneShotPreviewCallback), or filled into a buffer added with addCallbackBuffer
// (setPreviewCallbackWithBuffer; with none queued the frame is dropped, one too small gets null).
// Robolectric's loopers are paused: the frames flow as a test runs the looper's clock.
package stubs.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    /** Mid grey, in every plane of a YUV frame. */
    private static final byte GREY = (byte) 0x80;

    @RealObject
    private Camera realCamera;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();
    private final Runnable frame = this::deliverFrame;
    private Camera.PreviewCallback previewCallback;
    private boolean oneShot;
    private boolean withBuffer;

    @Implementation
    protected static int getNumberOfCameras() {
        addDeviceCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        addDeviceCameras();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    private static void addDeviceCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
            addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        }
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    @Implementation
    @Override
    protected void startPreview() {
        if (!isPreviewing()) {
            handler.postDelayed(frame, framePeriod());
        }
        super.startPreview();
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        handler.removeCallbacks(frame);
    }

    @Implementation
    @Override
    protected void release() {
        stopPreview();
        super.release();
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        setCallback(cb, false, false);
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        setCallback(cb, true, false);
    }

    @Implementation
    @Override
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        setCallback(cb, false, true);
    }

    @Implementation
    @Override
    protected void addCallbackBuffer(byte[] buffer) {
        synchronized (buffers) {
            buffers.add(buffer);
        }
    }

    /** The lens settles at once and reports success, unless focusing was cancelled meanwhile. */
    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        handler.post(() -> {
            if (hasRequestedAutoFocus()) {
                invokeAutoFocusCallback(true, realCamera);
            }
        });
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        stopPreview();
        final Camera.Size size = getParameters().getPictureSize();
        handler.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, realCamera);
            }
            if (postview != null) {
                postview.onPictureTaken(null, realCamera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(jpeg(size.width, size.height), realCamera);
            }
        });
    }

    private synchronized void setCallback(Camera.PreviewCallback cb, boolean oneShot, boolean withBuffer) {
        previewCallback = cb;
        this.oneShot = oneShot;
        this.withBuffer = withBuffer;
    }

    /** One preview frame, on the camera's looper; the next is posted while the preview runs. */
    private void deliverFrame() {
        if (!isPreviewing()) {
            return;
        }
        handler.postDelayed(frame, framePeriod());
        Camera.PreviewCallback cb;
        byte[] data;
        Camera.Parameters parameters = getParameters();
        Camera.Size size = parameters.getPreviewSize();
        int length = size.width * size.height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
        synchronized (this) {
            cb = previewCallback;
            if (cb == null) {
                return;
            }
            if (withBuffer) {
                synchronized (buffers) {
                    data = buffers.poll();
                }
                if (data == null) {
                    return;
                }
                if (data.length < length) {
                    data = null;
                }
            } else {
                data = new byte[length];
                if (oneShot) {
                    previewCallback = null;
                }
            }
        }
        if (data != null) {
            Arrays.fill(data, 0, length, GREY);
        }
        cb.onPreviewFrame(data, realCamera);
    }

    private long framePeriod() {
        return 1000L / Math.max(1, getParameters().getPreviewFrameRate());
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        picture.recycle();
        return out.toByteArray();
    }
}
