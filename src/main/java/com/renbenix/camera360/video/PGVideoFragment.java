/*
 * Drives video capture for a camera screen. onCreate and onCreateView wire a preview model and a
 * view holder, and onCameraOpen sizes the preview and sets up focus. A shutter press, volume key
 * or view action configures and starts a MediaRecorder; a later press, the back key, a recorder
 * error or limit, or a media eject stops it. A stopped clip is written to the system media store
 * and the album database, and its first frame becomes the thumbnail. The clip's name, content
 * values and VideoInfo are built before recording starts, used after it stops, then cleared. A
 * main-thread handler runs the once-a-second timer, the delayed screen-off and deferred parameter
 * updates, while onResume and onPause attach and detach the receiver, location and thumbnail work.
 */
package com.renbenix.camera360.video;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel.SoundKeyMode;
import com.renbenix.camera360.camera.event.OnShutterBtnClickEvent;
import com.renbenix.camera360.camera.event.ShowVideoPreviewEvent;
import com.renbenix.camera360.camera.event.UpdateThumbImageEvent;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.CameraUtils;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.IPreviewModel;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.video.settings.VideoBussinessSettingModel;
import com.renbenix.camera360.video.settings.VideoSettingModel;
import com.renbenix.camera360.video.util.SnapshotHelper;
import com.renbenix.camera360.video.util.Storage;
import com.renbenix.camera360.video.util.ThumbnailHelper;
import com.renbenix.camera360.video.util.TimerStartHelper;
import com.renbenix.camera360.video.util.Utils;
import com.renbenix.camera360.video.util.VideoFocusManager;
import com.renbenix.camera360.video.view.AbsVideoView;
import com.renbenix.camera360.video.view.PGVideoView;
import com.renbenix.camera360.video.view.VideoTouchView;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.BaseEvent;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.MathUtils;
import com.renbenix.lib.util.SystemUtils;
import com.renbenix.lib.util.Util;
import com.renbenix.lib.util.UtilStorage;

import java.io.File;
import java.io.IOException;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import us.renbenix.baby360.R;
import us.renbenix.baby360.activity.CameraActivity;

/**
 * Acts as the view's action sink, gesture listener, recorder error and info listener, snapshot
 * receiver and host for the focus manager, so all of these paths converge on the same recording
 * state fields below.
 */
public class PGVideoFragment extends VideoFragment implements AbsVideoView.VideoViewActionListener,
        VideoTouchView.VideoGestureListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
        SnapshotHelper.SnapshotCallback,VideoFocusManager.Listener {

    private static final String TAG = PGVideoFragment.class.getSimpleName();

    /**
     * Message codes for MainHandler. SCREEN_DELAY is 120,000 ms, the time the screen stays forced
     * on after a recording stops.
     */
    private static final int UPDATE_RECORD_TIME = 2;
    private static final int CLEAR_SCREEN_DELAY = 1;
    private static final int SET_VIDEO_PARAMETERS_WHEN_IDLE = 0;
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment.
     */
    private final Handler mHandler = new MainHandler();
    /**
     * One callback instance is reused for every autoFocus request.
     */
    private final PGAutoFocusCallback mAutoFocusCallback = new PGAutoFocusCallback();

    private IPreviewModel mPreviewModel;
    private SoundManager mSoundManager;
    private PGVideoView mPGVideoView;

    private ThumbnailHelper mThumbnailHelper;
    private SnapshotHelper mSnapshotHelper;

    private ContentResolver mContentResolver;

    private TimerStartHelper mTimerHelper;

    private VideoInfo mVideoInfo;

    /**
     * Set only after MediaRecorder.stop succeeds, and cleared again if the media store insert
     * fails.
     */
    private String mCurrentVideoFilename;
    /**
     * Filled by the media store insert; cleared at each start so a failed or discarded clip never
     * reuses the previous clip's URI.
     */
    private Uri mCurrentVideoUri;
    /**
     * Built in generateVideoFilename, completed with size and duration in addVideoToMediaStore,
     * and dropped after getThumbnail.
     */
    private ContentValues mCurrentVideoValues;

    /**
     * When redressJpeg is true, getRotation adds redressJpegDegree to the computed rotation.
     */
    protected boolean redressJpeg = false;
    protected int redressJpegDegree = 0;

    private float zoomCurrentSpan = 1.0F;
    private int firstZoomValue = 0;
    private int lastZoomValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers on the event bus so onEvent(UpdateThumbImageEvent) is delivered; onDestroy
        // unregisters. The preview model is handed to mVideoModel here, before any view exists,
        // and bound to surfaces later.
        GLogger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        PGEventBus.getInstance().register(this);
        mPreviewModel = new VideoPreviewModel();
        mVideoModel.setPreviewModel(mPreviewModel);
        mContentResolver = getActivity().getContentResolver();
        mThumbnailHelper = new ThumbnailHelper(getActivity());
        mSnapshotHelper = new SnapshotHelper(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        GLogger.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mPGVideoView and its surfaces exist when the preview model
        // binds to them.
        mPreviewModel.init(mPGVideoView.mPreviewView.getSurfaceView(), mPGVideoView.mPreviewView.getRenderSurfaceView(), this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreateView");
        // Inflated with no parent, so the root keeps the layout params from XML rather than ones
        // from the container.
        View v = View.inflate(getActivity(), R.layout.video_layout, null);
        mPGVideoView = createViewHolder(v);
        mPGVideoView.initVideoViewListener(this, this);
        return v;
    }

    @Override
    public void onDestroy() {
        GLogger.i(TAG, "onDestroy");
        // mPGVideoView is nulled here, which makes any later updateThumbnailButton call a no-op.
        PGEventBus.getInstance().unregister(this);
        mContentResolver = null;
        mThumbnailHelper.release();
        mPGVideoView = null;
        super.onDestroy();
    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy cameraDevice) {
        GLogger.d(TAG,"onCameraOpen");
        super.onCameraOpen(cameraId, cameraDevice);
        boolean isOpenCLoudUpload = toggleCloudImageView();
        boolean isCanSwitchCamera = couldSwitchCamera();
        boolean isFrontCamera = mVideoModel.isFrontCamera();
        // The top bar reflects cloud upload state, whether a second camera exists and which camera
        // is active.
        mPGVideoView.updateTopMenuBar(getActivity(), isOpenCLoudUpload, false, isCanSwitchCamera, isFrontCamera);

        // 更新预览view
        SizeInfo previewSize = VideoSettingModel.instance().getPreviewSize();
        // The preview scale is width over height, e.g. 1280x720 gives 1.777; an invalid size
        // leaves the previous scale.
        if (SizeInfo.isValidSize(previewSize)) {
            mPGVideoView.cameraLayout.setPreviewScale(previewSize.getWidth() / (float) previewSize.getHeight());
        }

        // Parameters are applied before the preview model is re-bound, and the focus manager is
        // set up last because it reads the same preview size.
        VideoSettingModel.instance().updateParameters();

        mPreviewModel.init(mPGVideoView.mPreviewView.getSurfaceView(), mPGVideoView.mPreviewView.getRenderSurfaceView(), this);
        mPreviewModel.setSurfaceVisibility(mPGVideoView.mPreviewView.getSurfaceView(), mPGVideoView.mPreviewView.getRenderSurfaceView());
        GLogger.d(TAG,"onCameraOpen end");

        initRedressDegree();
        initVideoFocusManager();


    }


    /**
     * Last value given to setOrientation; ORIENTATION_UNKNOWN makes getRotation return 0.
     */
    private int mOrientation = 0;

    @Override
    public void onResume() {
        GLogger.d(TAG, "onResume");
        super.onResume();
        // Clears per-session flags; mIsPausing must be false before updateThumbnailButton can do
        // anything, so the call just before it returns without changing the view.
        mHasBeenTakeVideo = false;

        if (getActivity() instanceof CameraActivity) {
            ((CameraActivity) getActivity()).registerOrientationEvent(this);
        }

        updateThumbnailButton(false);

        mIsPausing = false;

        // Media broadcasts carry a file: URI for the volume, so the filter needs the "file" data
        // scheme or none of these actions would match.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addDataScheme("file");
        mReceiver = new MyBroadcastReceiver();
        getActivity().registerReceiver(mReceiver, intentFilter);

        PGLocationManager.getInstance().init(getActivity().getApplicationContext());
        PGLocationManager.getInstance().start();

        mThumbnailHelper.load();

        // onPause may have cleared this for a short clip; each resume allows storing again.
        mIsCanStoreVideoFile = true;

        // 在S5360上提示视频方向问题，只提示一次
        if (GAdapter.IS_SAMSUNG_S5360 && CameraBusinessSettingModel.instance().IsShowTipsForSamsungS5360()) {

            BSAlertDialog dialog = BSDialogUtils.showDialog(getActivity(), getResources().getString(R.string.api_tips),
                    getResources().getString(R.string.tips_for_s5360_video_dire_error), R.string.api_yes, BSDialogUtils.NO_RES, null, null, getOrientation(), false);
            TextView msgView = dialog.getDialogMessageView();
            if (msgView != null) {
                msgView.setGravity(Gravity.LEFT);
            }

            // Turning the setting off right after showing the dialog is what limits the tip to a
            // single display.
            CameraBusinessSettingModel.instance().setIsShowTipsForSamsungS5360(false);
        }

    }

    ///////////////////////////////////////////////////operations///////////////////////////////////////////////////////////

    //SnapshotHelper.SnapshotCallback
    @Override
    public void onSnapshot(byte[] jpegData, SizeInfo sizeInfo) {
        // Only JPEG data is passed on; its EXIF block and the current rotation go to the video
        // model with the activity's class name.
        if (Exif.isJpeg(jpegData)) {
            byte[] exifData = Exif.getExifData(jpegData);
            GLogger.i(TAG,"exifData = "+exifData.length);
        	int rotateOri = getRotation();
            mVideoModel.handleVideoPicture(jpegData, exifData, sizeInfo, rotateOri, getActivity().getClass().getSimpleName(), 0);
        }
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        GLogger.i(TAG, "setOrientation orientation = " + orientation);
        super.setOrientation(orientation, animation);
        // Stored after the superclass handles it; getRotation and the dialog in onResume read it
        // back through getOrientation.
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    public void preStartPreview() {
        GLogger.i(TAG, "preStartPreview");
        super.preStartPreview();
    }

    @Override
    protected void startPreview() {
        super.startPreview();
        // On that device, when the flash light is on, the parameters are reapplied with update
        // mask 8 once the preview is running.
        if (GAdapter.IS_MEITU_KISS) {

            if (VideoSettingModel.instance().isOpenFlashLight()) {
                VideoSettingModel.instance().updateParameters(8);
            }
        }

        // Background tasks in the host activity start only after the preview is up.
        if (getActivity() instanceof CameraActivity) {
            ((CameraActivity) getActivity()).startAllBgTask();
        }
    }

    @Override
    protected VideoModel initCameraModel() {
        return new VideoModel();
    }

    @Override
    public void onReleaseCamera() {
        // Hides the camera surface and tears down the preview model; onCameraOpen re-binds it on
        // the next open.
        super.onReleaseCamera();
        mPGVideoView.mPreviewView.getSurfaceView().setVisibility(View.INVISIBLE);
        if (mPreviewModel != null) {
            mPreviewModel.destroy();
        }
    }

    /**
     * True only between a successful MediaRecorder.start and the next stopVideoRecording.
     */
    private boolean mMediaRecorderRecording = false;
    private MediaRecorder mMediaRecorder;

    @Override
    public void onPause() {
        GLogger.i(TAG, "onPause");
        // Set first so shutter, back key, handler and receiver paths stop acting while the
        // fragment is going away.
        mIsPausing = true;

        if (getActivity() instanceof CameraActivity) {
            ((CameraActivity) getActivity()).unRegisterOrientationEvent(this);
        }

        resetScreenOn();

        String videoFileName = null;
        // A clip under 2 s is discarded: started at uptime 10,000 and paused at 11,500 gives 1,500
        // < 2,000. The name is captured now because releaseMediaRecorder nulls mVideoFilename, and
        // clearing mIsCanStoreVideoFile keeps stopVideoRecording from adding it to the media
        // store.
        if (SystemClock.uptimeMillis() - mRecordingStartTime < 2000) {
            mIsCanStoreVideoFile = false;
            videoFileName = mVideoFilename;
        }

        finishRecorderAndCloseCamera();

        // If no recording was running, mVideoFilename is already null after the last release, so
        // nothing is deleted.
        if (!mIsCanStoreVideoFile && videoFileName != null) {
            GLogger.i(TAG, "deleteVideoFile due to video file time < 2s");
            deleteVideoFile(videoFileName);
        }

        // When supported, the camera is kept for the next open instead of being fully released.
        if (VideoBussinessSettingModel.instance().isSupportKeepVideo2Camera()) {
            CameraManager.instance().keep();
        }

        super.onPause();

        VideoBussinessSettingModel.instance().commitAllChange();

        // 取消监听
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        PGLocationManager.getInstance().stop();
        PGLocationManager.getInstance().destroy();

        // Also released in onDestroy; onResume loads it again.
        mThumbnailHelper.release();
    }

    /**
     * While recording, stopVideoRecording also releases the recorder and the thumbnail is created
     * with saving enabled; otherwise only the recorder is released.
     */
    private void finishRecorderAndCloseCamera() {

        if (mMediaRecorderRecording) {
            stopVideoRecording();
            getThumbnail(true);
        } else {
            releaseMediaRecorder();
        }

    }

    private BroadcastReceiver mReceiver = null;

    private PGVideoView createViewHolder(View root) {
        return new PGVideoView(root, getActivity());
    }

    private boolean toggleCloudImageView() {
		// Reads the "valve" entry of the upload settings and returns it as a Boolean.
		Object value = SharedPreferencesSettings.getPreferencesForUploadSetting(getActivity()).get("valve");
	      return (Boolean)value;
    }

    private boolean couldSwitchCamera() {
        // Switching is offered only when the device reports at least two cameras.
        return CameraUtils.getCameraNumber() >= 2;
    }

    /**
     * Returns true when the key is consumed. Back is consumed only while recording: under 2.5 s a
     * toast says the clip is too short, otherwise recording stops. Volume keys are always
     * consumed, and menu is consumed only while recording.
     */
    public boolean handleKeyBack(KeyEvent event) {

        boolean isUpKey = false;

        if (mIsPausing) {
            return false;
        }

        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 视频拍摄中屏蔽掉退出按钮
            if (mMediaRecorderRecording) {
                if (SystemClock.uptimeMillis() - mRecordingStartTime < 2500) {
                    Toast toast = Toast.makeText(getActivity(), R.string.video_record_time_too_short, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    onStopVideoRecording();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            String soundKeyMode = CameraBusinessSettingModel.instance().getSoundKeyMode();
            // Enum.valueOf throws IllegalArgumentException if the stored string is not a
            // SoundKeyMode constant name.
            SoundKeyMode curMode = Enum.valueOf(SoundKeyMode.class, soundKeyMode);

            int repeatCount = event.getRepeatCount();

            // A repeat count above zero means the key is being held; soundKeyAction uses it to
            // ignore auto-repeat in shot mode.
            isUpKey = KeyEvent.KEYCODE_VOLUME_UP == keyCode ? true : false;

            soundKeyAction(curMode, isUpKey, repeatCount);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // 拍摄中菜单键不做操作
            if (mMediaRecorderRecording) {
                return true;
            }
        }

        return false;
    }

    /**
     * Debounces volume-key shots: each fresh press cancels the pending shot and reposts it 200 ms
     * later, so two presses 150 ms apart fire the shutter once.
     */
    Handler mVolumePressDelayHandler = new Handler();

    Runnable mVolumePressDelayRunnable = new Runnable() {

        @Override
        public void run() {
            onShutterBtnClick();
        }
    };

    /**
     * SHOT reacts only to the first press of a hold, ZOOM to every repeat, and NONE adjusts volume
     * through a SoundManager created on first use.
     */
    protected void soundKeyAction(Enum<SoundKeyMode> mode, boolean isUpKeyCode, int repeatCount) {

        if (SoundKeyMode.SHOT == mode && repeatCount == 0) {

            mVolumePressDelayHandler.removeCallbacks(mVolumePressDelayRunnable);
            mVolumePressDelayHandler.postDelayed(mVolumePressDelayRunnable, 200);

        } else if (SoundKeyMode.ZOOM == mode) {

            soundKeyZoom(isUpKeyCode);
        } else if (SoundKeyMode.NONE == mode) {
            if (mSoundManager == null) {
                mSoundManager = SoundManager.getSoundManager(getActivity());
            }
            mSoundManager.volumeAdjustment(isUpKeyCode);
        }
    }

    protected void soundKeyZoom(boolean isAdd) {

        if (!VideoSettingModel.instance().isZoomSupported()) {
            return;
        }
    }

    /**
     * The click event is posted even when a stop is refused. Stopping needs at least 2,500 ms of
     * recording; e.g. started at 20,000 and pressed at 21,800 only shows the too-short toast.
     */
    public void onShutterBtnClick() {
        GLogger.i(TAG, "onShutterBtnClick mMediaRecorderRecording = " + mMediaRecorderRecording);
        if (!mIsPausing) {

            PGEventBus.getInstance().post(new OnShutterBtnClickEvent());

            if (mMediaRecorderRecording) {

                if (SystemClock.uptimeMillis() - mRecordingStartTime < 2500) {
                    Toast toast = Toast.makeText(getActivity(), R.string.video_record_time_too_short, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    onStopVideoRecording();
                }
            } else {

                startVideoRecording();
            }
        }
    }

    @Override
    public void onActionPerformed(int action, Object information) {
        GLogger.i(TAG, "onActionPerformed action = " + action + "information = " + information);
        switch (action) {
            case ACTION_SHUTTER_BTN:
                onShutterBtnClick();
                break;
            case ACTION_SWITCH_CAMERA:
                // Zoom is reset before the switch so the new camera doesn't start with the old
                // camera's zoom value.
                VideoSettingModel.instance().resetZoomValue();
                onSwitchCameraClick();
                break;
            case ACTION_ENTER_GALLERY:
                onGalleryEnterClick();
                break;
            case ACTION_VIDEO_QUALITY:

                // The preview is stopped before new quality parameters are applied and restarted
                // after the scale matches the new preview size.
                stopPreview();

                VideoSettingModel.instance().updateParameters();
                SizeInfo previewSize = VideoSettingModel.instance().getPreviewSize();

                mPreviewModel.setSurfaceVisibility(mPGVideoView.mPreviewView.getSurfaceView(), mPGVideoView.mPreviewView.getRenderSurfaceView());

                // 更新预览view
                if (SizeInfo.isValidSize(previewSize)) {
                    mPGVideoView.cameraLayout.setPreviewScale(previewSize.getWidth() / (float) previewSize.getHeight());
                }
                startPreview();

                break;

            default:
                break;
        }
    }

    private void onSwitchCameraClick() {
        GLogger.i(TAG, "onSwitchCameraClick");
        if (!mIsPausing) {
            mVideoModel.switchCamera(getActivity());
        }
    }

    /**
     * Checks three conditions in order and stops at the first that fails, each with its own toast:
     * zero available space at the save path, a missing album database file, or a camera state
     * other than IDLE.
     */
    private void onGalleryEnterClick() {
        // 存储地址不可用
        UtilStorage storage = UtilStorage.getInstance();
        String path = CameraBusinessSettingModel.instance().getPictureSavePath();
        long mAvailableStorage = storage.getAvailableStorage(path);
        if (0 == mAvailableStorage) {

            RotateTextToast toast = new RotateTextToast(getActivity(), R.string.push_path_error, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // 相册DB有问题
        File dbFile = new File(SandBoxConstants.SAND_B0X_DB_PATH);
        if (!dbFile.exists()) {
            RotateTextToast toast = new RotateTextToast(getActivity(), R.string.album_db_error, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (getCameraModel().getCameraState() != CameraManager.CameraState.IDLE) {
            RotateTextToast rotateTextToast = new RotateTextToast(getActivity(), getResources().getString(R.string.operation_too_fast), Toast.LENGTH_SHORT);
            rotateTextToast.show();
            return;
        }

    }

    /**
     * Free space in bytes, or a negative code from Storage.getAvailableSpace; initializeRecorder
     * also uses it to cap the file size.
     */
    private long mStorageSpace;
    private void updateAndShowStorageHint() {
        mStorageSpace = Storage.getAvailableSpace();
        showStorageHint();
    }

    private void showStorageHint() {
        String errorMessage = null;
        // -1, -2 and -3 each map to their own message; any other value under 50,000,000 bytes is
        // reported as low space.
        if (mStorageSpace == -1L) {
            errorMessage = getString(R.string.no_storage);
        } else if (mStorageSpace == -2L) {
            errorMessage = getString(R.string.preparing_sd);
        } else if (mStorageSpace == -3L) {
            errorMessage = getString(R.string.access_sd_fail);
        } else if (mStorageSpace < 50000000L) {
            errorMessage = getString(R.string.spaceIsLow_content);
        }

        if (errorMessage != null) {
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * The empty-file cleanup runs before reset so a zero-length output is removed. mVideoFilename
     * is always nulled, so callers that still need the name copy it first.
     */
    private void releaseMediaRecorder() {
        Log.v(TAG, "Releasing media recorder.");
        if (mMediaRecorder != null) {
            cleanupEmptyFile();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        mVideoFilename = null;

        VideoSettingModel.instance().releaseRecorder();
    }

    private void initializeRecorder() {
        Log.v(TAG, "initializeRecorder");
        // No recorder is created while pausing, which leaves mMediaRecorder null for
        // startVideoRecording to detect.
        if (mIsPausing) {
            return;
        }

        try {
            mMediaRecorder = new MediaRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                return;
            }
        }

        CamcorderProfile videoProfile = VideoSettingModel.instance().getVideoProfile();

        // The settings model configures sources and encoding on the new recorder; output file,
        // preview display, size cap and orientation follow, and prepare must come after all of
        // them.
        VideoSettingModel.instance().initializeRecorder(mMediaRecorder);

        generateVideoFilename(videoProfile);
        mMediaRecorder.setOutputFile(mVideoFilename);

        SurfaceHolder holder = mPreviewModel.getSurfaceHolder();
        if (holder != null) {
            mMediaRecorder.setPreviewDisplay(holder.getSurface());
        }

        // Leaves a 50,000,000-byte reserve: 2,000,000,000 bytes free gives a 1,950,000,000-byte
        // cap. startVideoRecording refuses to start below 50,000,000, so the cap is not negative.
        long maxFileSize = mStorageSpace - 50000000L;
        try {
            mMediaRecorder.setMaxFileSize(maxFileSize);
        } catch (RuntimeException exception) {
            // Ignore failure of setMaxFileSize here.
        }

        // The same rotation used for snapshots, adapted by the settings model, is written as the
        // file's orientation hint.
        int rotation = VideoSettingModel.instance().adaptVideoRotation(getRotation());
        mMediaRecorder.setOrientationHint(rotation);

        try {
            // On failure the recorder is released and the IOException is rethrown as a
            // RuntimeException, which startVideoRecording does not catch.
            mMediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed for " + mVideoFilename, e);
            releaseMediaRecorder();
            throw new RuntimeException(e);
        }

        // The listeners are attached only after prepare succeeds; stopVideoRecording detaches them
        // before stopping.
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnInfoListener(this);
    }

    private void cleanupEmptyFile() {
        if (mVideoFilename != null) {
            File f = new File(mVideoFilename);
            // File.length returns 0 for a missing file as well, but then delete fails and the name
            // is kept.
            if (f.length() == 0 && f.delete()) {
                Log.v(TAG, "Empty video file deleted: " + mVideoFilename);
                mVideoFilename = null;
            }
        }
    }

    private String mVideoFilename;

    /**
     * The title comes from the current time and a format string, and the extension and MIME type
     * from the profile's output format. The full path joins the save path and file name by plain
     * concatenation. The same facts go into mCurrentVideoValues for the media store and into a
     * fresh VideoInfo for the album database.
     */
    private void generateVideoFilename(CamcorderProfile profile) {
        long dateTaken = System.currentTimeMillis();
        String title = Utils.createName(dateTaken, getString(R.string.video_file_name_format));
        String filename = title + convertOutputFormatToFileExt(profile.fileFormat);
        String mime = convertOutputFormatToMimeType(profile.fileFormat);

        String videoSavePath = VideoBussinessSettingModel.instance().getVideoSavePath();
        mVideoFilename = videoSavePath + filename;

        mCurrentVideoValues = new ContentValues(7);
        mVideoInfo = new VideoInfo();
        GLogger.i("FFF", "title = "+title+" filename = "+filename+" dataToken = "+dateTaken+"mime = "+mime+"mVideoFilename = "+mVideoFilename);
        GLogger.i("FFF", "width = "+profile.videoFrameWidth+" height = "+profile.videoFrameHeight);
        mCurrentVideoValues.put(Video.Media.TITLE, title);
        mCurrentVideoValues.put(Video.Media.DISPLAY_NAME, filename);
        mCurrentVideoValues.put(Video.Media.DATE_TAKEN, dateTaken);
        mCurrentVideoValues.put(Video.Media.MIME_TYPE, mime);
        mCurrentVideoValues.put(Video.Media.DATA, mVideoFilename);
        // Stored as width x height text, e.g. "1920x1080".
        mCurrentVideoValues.put(Video.Media.RESOLUTION, Integer.toString(profile.videoFrameWidth) + "x" + Integer.toString(profile.videoFrameHeight));

        PGLocation loc = PGLocationManager.getInstance().getLocation();

        // Coordinates are added only when GPS is enabled in settings and a location is available.
        if (CameraBusinessSettingModel.instance().getGpsState() && loc != null) {
            mCurrentVideoValues.put(Video.Media.LATITUDE, loc.getLatitude());
            mCurrentVideoValues.put(Video.Media.LONGITUDE, loc.getLongitude());
            mVideoInfo.setLocation(loc);
        }
        mVideoInfo.setCameraModeIndex(SandBox.emCamModeVideoPreview);
        mVideoInfo.setVideoTitle(title);
        mVideoInfo.setVideoFileName(filename);
        mVideoInfo.setVideoTakenTime(dateTaken);
        mVideoInfo.setVideoMime(mime);
        mVideoInfo.setVideoFilePath(mVideoFilename);
        mVideoInfo.setVideoWidth(Integer.toString(profile.videoFrameWidth));
        mVideoInfo.setVideoHeight(Integer.toString(profile.videoFrameHeight));
        Log.v(TAG, "New video filename: " + mVideoFilename);
    }

    /**
     * MPEG_4 maps to video/mp4; every other output format falls back to video/3gpp.
     */
    private String convertOutputFormatToMimeType(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return "video/mp4";
        }
        return "video/3gpp";
    }

    /**
     * Matches the MIME mapping above: MPEG_4 gives .mp4, anything else .3gp.
     */
    private String convertOutputFormatToFileExt(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return ".mp4";
        }
        return ".3gp";
    }


    /**
     * Results that arrive after the preview or camera has stopped are dropped instead of reaching
     * the focus manager.
     */
    private final class PGAutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            CameraManager.CameraState state = getCameraModel().getCameraState();
            GLogger.i(VideoFocusManager.TAG, "state in PGAutoFocusCallback ="+state);
            if (state == CameraManager.CameraState.PREVIEW_STOPPED || state == CameraManager.CameraState.CAMERA_STOPPED) {
                return;
            }
            mVideoFocusManager.onAutoFocus(focused);
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Stopping also releases the recorder, hides the preview and posts the preview event; the
        // storage check then toasts if space is low or unavailable.
        stopVideoRecording();
        updateAndShowStorageHint();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Both limits stop a running recording and then show a long toast; the file-size limit is
        // the cap set in initializeRecorder.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {

            if (mMediaRecorderRecording) {
                onStopVideoRecording();
            }

            Toast.makeText(getActivity(), R.string.max_time_tips, Toast.LENGTH_LONG).show();


        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {

            if (mMediaRecorderRecording) {
                onStopVideoRecording();
            }

            Toast.makeText(getActivity(), R.string.video_reach_size_limit, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A user-driven stop; unlike finishRecorderAndCloseCamera it asks for the thumbnail without
     * saving it.
     */
    private void onStopVideoRecording() {
        stopVideoRecording();
        getThumbnail(false);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The tap is reported as consumed only while pausing.
        return mIsPausing;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    ///////////////////////////////////////////EventDispatchers///////////////////////////////////////////

    public void onEvent(UpdateThumbImageEvent event) {
        if (event.getBitmap() != null) {
            mThumbnailHelper.set(event.getBitmap());

            if (!mMediaRecorderRecording) {
                // 录像中不更新缩略图
                updateThumbnailButton(true);
            }
        }
    }

    ///////////////////////////////////////////FocusUtil Focus///////////////////////////////////////////

    @Override
    public void autoFocus() {
        // The outcome is delivered to mAutoFocusCallback, which forwards it to the focus manager
        // unless the camera has stopped.
        if (CameraManager.instance().getCamera() != null) {
            CameraManager.instance().getCamera().autoFocus(mAutoFocusCallback);
        }
    }

    @Override
    public void cancelAutoFocus() {

        if (CameraManager.instance().getCamera() != null) {
            CameraManager.instance().getCamera().cancelAutoFocus();
        }
    }

    @Override
    public Point getFocusSize() {

        // The focus area is a fixed 88 dp square converted to pixels.
        return new Point(Util.dpToPixel(88),Util.dpToPixel(88));
    }

    @Override
    public void onSetFocusArea(int x, int y, int previewW, int previewH) {

    }


    /**
     * Runs only when the clip may be stored and its media store insert produced a URI. mVideoInfo
     * is copied into a final local because the fields are cleared right after the call while the
     * callback runs later; the first frame is stored on the helper's background thread, then the
     * button updates on the UI thread.
     */
    private void getThumbnail(boolean needSaveThumbnail) {
        // 当存在录像且视频文件存储正常的情况下获取对应的缩略图
        GLogger.i(TAG, "getThumbnail");
        if (mIsCanStoreVideoFile && mCurrentVideoUri != null) {
            final VideoInfo relateVideoInfo = mVideoInfo;
            mThumbnailHelper.createNewThumbnail(mCurrentVideoFilename, mPGVideoView.mPreviewView.getWidth(), mCurrentVideoUri, needSaveThumbnail, new ThumbnailHelper.OnThumbnailCreateCallback() {
                @Override
                public Bitmap onThumbnailCreateInAsyncThread(Bitmap bitmap) {
                    return mVideoModel != null ? mVideoModel.storeVideoFirstFrame(relateVideoInfo, bitmap) : null;
                }

                @Override
                public void onThumbnailCreateInUIThread() {
                    updateThumbnailButton(true);
                }
            });
            mVideoInfo = null;
            mCurrentVideoValues = null;
        }
    }

    /**
     * Clip-storing gate: set true on resume and on each start, cleared by onPause for clips under
     * 2 s; while false, neither the media store insert nor the thumbnail happen.
     */
    private boolean mIsCanStoreVideoFile;

    private void startVideoRecording() {
        Log.v(TAG, "startVideoRecording");
        updateAndShowStorageHint();
        // Also covers the negative error codes, so recording never starts without the
        // 50,000,000-byte reserve.
        if (mStorageSpace < 50000000L) {

            Log.v(TAG, "Storage issue, ignore the start request");
            return;
        }

        mCurrentVideoUri = null;
        initializeRecorder();
        if (mMediaRecorder == null) {

            Log.e(TAG, "Fail to initialize media recorder");
            return;
        }

        // Asks the music player to pause before the recorder starts capturing audio.
        pauseAudioPlayback();

        try {
            mMediaRecorder.start(); // Recording is now started
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not start media recorder. ", e);
            // After a failed start the recorder is released and the camera is locked again here.
            releaseMediaRecorder();
            // If start fails, frameworks will not lock the camera for us.
            CameraManager.instance().getCamera().lockCamera(true);
            return;
        }

        // State is set only after start succeeds; mRecordingStartTime feeds the minimum-length
        // checks, the timer and the stored duration.
        mIsCanStoreVideoFile = true;
        mMediaRecorderRecording = true;
        mPGVideoView.updateVideoView(true);
        mRecordingStartTime = SystemClock.uptimeMillis();
        // Starts the timer loop, which reschedules itself through the handler until recording
        // stops.
        updateRecordingTime();
        keepScreenOn();
        mHasBeenTakeVideo = true;
    }

    private void keepScreenOn() {
        // Removing the pending clear stops an earlier keepScreenOnAwhile timer from letting the
        // screen sleep mid-recording.
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    private void pauseAudioPlayback() {
        // A broadcast with command "pause" on the music service command action; only receivers
        // listening for that action respond.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        getActivity().sendBroadcast(i);
    }

    /**
     * Listeners are detached before stop so error or info callbacks cannot re-enter during it.
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded; the partial
     * file is then deleted. A clip goes to the media store only if stop succeeded and storing is
     * still allowed.
     */
    private void stopVideoRecording() {
        Log.v(TAG, "stopVideoRecording");
        if (mMediaRecorderRecording) {
            boolean shouldAddToMediaStoreNow = false;

            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.stop();
                shouldAddToMediaStoreNow = true;
                mCurrentVideoFilename = mVideoFilename;
                Log.v(TAG, "Setting current video filename: " + mCurrentVideoFilename);
            } catch (RuntimeException e) {
                Log.e(TAG, "stop fail", e);
                if (mVideoFilename != null) deleteVideoFile(mVideoFilename);
            }

            mMediaRecorderRecording = false;
            mPGVideoView.updateVideoView(false);
            Log.v(TAG, "updateVideoView");
            // After recording, the screen stays on for SCREEN_DELAY and may then sleep.
            keepScreenOnAwhile();


            // 录制成功且允许保存时写入媒体库
            if (shouldAddToMediaStoreNow && mIsCanStoreVideoFile) {
                addVideoToMediaStore();
            }

        }

        // This tail runs even when nothing was recording. The name is copied before
        // releaseMediaRecorder nulls it, and the posted event carries the media store URI (or
        // null) with that name.
        String videoFilename = mVideoFilename;
        releaseMediaRecorder();
        stopPreview();
        mPGVideoView.mPreviewView.getSurfaceView().setVisibility(View.GONE);

        mVideoFocusManager.release();

        BaseEvent event = new ShowVideoPreviewEvent(mCurrentVideoUri != null ? mCurrentVideoUri.toString() : null, videoFilename);
        PGEventBus.getInstance().post(event);
    }

    /**
     * Size comes from the file on disk and duration from uptime since start, e.g. started at
     * 10,000 and stopped at 25,300 gives 15,300 ms. The system insert runs on the calling thread
     * and the album insert on a new thread with its own error log. Any exception in the insert
     * path clears the URI and current file name, so getThumbnail skips the clip.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addVideoToMediaStore() {
        Log.v(TAG, "addVideoToMediaStore enter");
        Uri videoTable = Uri.parse("content://media/external/video/media");
        File file = new File(mCurrentVideoFilename);
        long length = file.length();
        Log.v(TAG, "addVideoToMediaStore length =" + length);
        mCurrentVideoValues.put(Video.Media.SIZE, length);
        mVideoInfo.setVideoLength(length);
        long duration = SystemClock.uptimeMillis() - mRecordingStartTime;
        if (duration > 0) {
            mCurrentVideoValues.put(Video.Media.DURATION, duration);
            mVideoInfo.setVideoTime(duration);
        } else {
            Log.w(TAG, "Video duration <= 0 : " + duration);
        }

        Log.v(TAG, "addVideoToMediaStore start");

        try {
            mCurrentVideoUri = mContentResolver.insert(videoTable, mCurrentVideoValues);
            Log.v(TAG, "addVideoToMediaStore insert system DB done");

            // Captured in a final local because getThumbnail clears mVideoInfo before the thread
            // may run.
            final VideoInfo insertVideoInfo = mVideoInfo;


            // 执行插入操作
            new Thread() {
                @Override
                public void run() {
                    try {
                        SandBoxSql.getInstance().insertVideo(insertVideoInfo);
                    } catch (Exception e) {
                        Log.e(TAG, "insertVideo into album DB failed", e);
                    }
                }

            }.start();
            Log.v(TAG, "addVideoToMediaStore insert camera360 DB done");

            // The new-video broadcast is sent only where ApiHelper reports a version after Ice
            // Cream Sandwich.
            if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
                getActivity().sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", mCurrentVideoUri));
            }
        } catch (Exception e) {
            mCurrentVideoUri = null;
            mCurrentVideoFilename = null;
        } finally {
            Log.v(TAG, "Current video URI: " + mCurrentVideoUri);
        }
    }

    /**
     * A failed delete is only logged; nothing is thrown.
     */
    private void deleteVideoFile(String fileName) {
        Log.v(TAG, "Deleting video " + fileName);
        File f = new File(fileName);
        if (!f.delete()) {
            Log.v(TAG, "Could not delete " + fileName);
        }
    }

    /**
     * Any earlier pending clear is removed first, so only one screen-off timer is ever queued.
     */
    private void keepScreenOnAwhile() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }

    /**
     * Clears the flag at once and cancels any pending delayed clear.
     */
    private void resetScreenOn() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private long mRecordingStartTime;
    /**
     * The timer colour the view currently shows; the colour is set only when this differs from the
     * new mode.
     */
    private boolean mRecordingTimeCountsDown = false;
    private boolean mHasBeenTakeVideo = false;

    /**
     * Shows elapsed time, switching to remaining time in the last 60,000 ms when a max duration is
     * set (0 means no limit). With a 600,000 ms limit, delta 545,300 leaves 54,700 ms, shown from
     * 55,699 after adding 999, so a partly used second still counts as remaining.
     */
    private void updateRecordingTime() {
        GLogger.i(TAG, "updateRecordingTime");
        if (!mMediaRecorderRecording) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long delta = now - mRecordingStartTime;

        // Starting a minute before reaching the max duration
        // limit, we'll countdown the remaining time instead.
        int maxVideoDurationInMs = VideoSettingModel.instance().getMaxVideoDurationInMs();
        boolean countdownRemainingTime = (maxVideoDurationInMs != 0 && delta >= maxVideoDurationInMs - 60000);

        long deltaAdjusted = delta;
        if (countdownRemainingTime) {
            deltaAdjusted = Math.max(0, maxVideoDurationInMs - deltaAdjusted) + 999;
        }
        String text = Utils.millisecondToTimeString(deltaAdjusted, false);

        long targetNextUpdateDelay = 1000;

        mPGVideoView.setRecordingText(text);

        if (mRecordingTimeCountsDown != countdownRemainingTime) {
            // Avoid setting the color on every update, do it only
            // when it needs changing.
            mRecordingTimeCountsDown = countdownRemainingTime;

            int color = getResources().getColor(countdownRemainingTime ? R
                    .color.recording_time_remaining_text : R.color
                    .recording_time_elapsed_text);

            mPGVideoView.setRecordingTextColor(color);

        }

        // Aligns ticks to whole seconds of recording: delta 3,250 gives a 750 ms delay, so the
        // next update lands at 4,000.
        long actualNextUpdateDelay = targetNextUpdateDelay - (delta % targetNextUpdateDelay);

        mHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIME, actualNextUpdateDelay);
    }

    /**
     * Skipped while pausing, after the view is gone or during recording; onEvent and the thumbnail
     * callback call it again later.
     */
    private void updateThumbnailButton(boolean isNeedAnimation) {
        // 当Pause时，不更新缩略图
        if(!mIsPausing && mPGVideoView != null) {

            if(mThumbnailHelper != null && !mMediaRecorderRecording) {
            	 mPGVideoView.updateThumbView(false, mThumbnailHelper.getThumbnailBitmap(), isNeedAnimation);
            }

        }
    }

    private int initRedressDegree() {
        return 0;
    }


    /////////////////////////////////////////// 其他//////////////////////////////////////////


    private void initVideoFocusManager() {
        if (mVideoFocusManager != null) {
            // The preview size is built with width and height swapped, e.g. 1280x720 becomes
            // 720x1280, scaled against the display size, and the result sizes the focus area.
            SizeInfo previewSize = new SizeInfo(VideoSettingModel.instance().getPreviewSize().getHeight(), VideoSettingModel.instance().getPreviewSize().getWidth());
            SizeInfo screenSize = UIContants.getDisplaySize();
            SizeInfo size = MathUtils.scaleSizeToBound(
                    previewSize,
                    screenSize);

            mVideoFocusManager.initializeFocusParameters(this, size.getWidth(), size.getHeight());
        }
    }

    private int mUpdateSet;
    /**
     * 视频参数监听部分
     */
    public void setVideoParametersWhenIdle(int additionalUpdateSet) {
        mUpdateSet |= additionalUpdateSet;
        if (!mVideoFocusManager.isFocusing()) {
            VideoSettingModel.instance().updateParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            if (!mHandler.hasMessages(SET_VIDEO_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(
                        SET_VIDEO_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SET_VIDEO_PARAMETERS_WHEN_IDLE: {
                    // 用于视频对焦成功后的参数更新
                    setVideoParametersWhenIdle(0);
                    break;
                }

                case CLEAR_SCREEN_DELAY: {
                    // While pausing the flag is left alone; onPause already cleared it through
                    // resetScreenOn.
                    if (!mIsPausing) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;
                }

                case UPDATE_RECORD_TIME: {

                    updateRecordingTime();
                    break;
                }

                default:
                    Log.v(TAG, "Unhandled message: " + msg.what);
                    break;
            }
        }
    }

    /**
     * Returns 0 when the orientation is unknown. Back camera: (orientation + redress + 90) % 360,
     * so 90 gives 180 and 0 gives 90. Front camera: (redress + 270 - orientation + 360) % 360, so
     * 90 gives 180 and 0 gives 270. Feeds the recorder orientation hint and snapshots.
     */
    private int getRotation() {
        int rotate = 0;
        if (getOrientation() != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int redressDegree = 0;
            if (redressJpeg) {
                redressDegree = redressJpegDegree;
            }
            if (mVideoModel.isFrontCamera()) {
                rotate = (redressDegree + 270 - getOrientation() + 360) % 360;
            } else {
                rotate = (getOrientation() + redressDegree + 90) % 360;
            }
            GLogger.i(
                    "orientation",
                    "rotate:" + rotate + ",screenOrientation:"
                            + getOrientation() + ",systemOrientation:"
                            + SystemUtils.getDisplayRotation(getActivity())
                            + ",cameraId:"
                            + VideoSettingModel.instance().getCameraId()
                            + ",redressDegree:" + redressDegree);
        }

        return rotate;
    }

    /**
     * Eject refreshes the storage hint and stops recording; mount also refreshes the thumbnail;
     * scanner start shows a wait toast and scanner finish rechecks storage.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                updateAndShowStorageHint();
                stopVideoRecording();
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                updateAndShowStorageHint();
                updateThumbnailButton(true);
            } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.wait), Toast.LENGTH_LONG).show();
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                updateAndShowStorageHint();
            } else if (action.equals("com.renbenix.camear360.feedback.update.mycenter")) {
            }
        }
    }

}
