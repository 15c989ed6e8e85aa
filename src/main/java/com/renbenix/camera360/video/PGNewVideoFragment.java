/*
 * Drives a video-recording screen that writes camera preview frames and PCM audio to a new
 * .mp4-named file, and handles tap focus, camera switching and the hand-off to a preview of the
 * finished clip. Preview frames arrive in onPreviewFrame in a fixed pool of reused byte buffers.
 * While recording, each frame goes with a timestamp to a VideoEditQueueThread, which hands the
 * buffer back through writeFrameEnd; otherwise the buffer goes straight back to the camera.
 * startRecordVideo and stopRecordVideo bracket a recording and share mVideoRecording,
 * editQueueThread and startTime with the frame callback. A 30-second progress animation drives the
 * on-screen timer and ends the recording if the user has not. Focus callbacks are forwarded to a
 * FocusViewUIManager, and parameter updates wait in mUpdateSet until the camera is idle.
 */
package com.renbenix.camera360.video;

import android.content.DialogInterface;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.ModeCameraController;
import com.renbenix.camera360.camera.controller.ModeCameraFactory;
import com.renbenix.camera360.camera.controller.ModeCameraModelFactory;
import com.renbenix.camera360.camera.event.TakePictureOverTimeEvent;
import com.renbenix.camera360.camera.focus.FocusViewUIManager;
import com.renbenix.camera360.camera.focus.IAutoFocusCallBack;
import com.renbenix.camera360.camera.model.AbsLivePreviewModel;
import com.renbenix.camera360.camera.model.EffectCameraModel;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.camera.view.TapCaptureView;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.lib.camera.activity.CameraFragment;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.CameraUtils;
import com.renbenix.camera360.lib.camera.lib.FocusManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.camera.model.ICameraModel;
import com.renbenix.camera360.lib.camera.model.IPreviewModel;
import com.renbenix.camera360.lib.camera.model.PreviewModel;
import com.renbenix.camera360.lib.camera.view.PreviewView;
import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.BaseEvent;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.UtilStorage;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.activity.CameraActivity;
import us.renbenix.baby360.utils.Statistics;

public class PGNewVideoFragment extends CameraFragment implements VideoTopMenuView.ICameraMenuBarView,
        VideoBottomMenuView2.IVideoBottomMenuView,
        TapCaptureView.OnCustomGestureListener,
        IAutoFocusCallBack,
        ICameraModel.TakePictureCallBack,
        CameraModel.TakePictureFailCallBack,
        VideoLayout.PreviewChangedListener,VideoEditQueueThread.writeFrameInfo{
    private static final String TAG = PGNewVideoFragment.class.getName();
    /**
     * Message code for the MainHandler retry of deferred parameter updates.
     */
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 0;
    /**
     * 10 * 1024 * 1024 = 10,485,760, the threshold below which onStartPreview shows a low-storage
     * toast; a result of exactly zero gets its own message instead.
     */
    private static final int MIN_TAKE_SPACE = 10 * 1024 * 1024;
    private FocusViewUIManager mFocusViewUIManager;
    private Handler mHandler;

    /**
     * One callback instance is reused for every autoFocus request.
     */
    private final PGAutoFocusCallback mAutoFocusCallback = new PGAutoFocusCallback();

    private int mOrientation = 0;
    /**
     * Number of preview buffers handed to the camera in preStartPreview; frames keep flowing only
     * while at least one buffer is back in the pool.
     */
    private int mBuffSize = 20;

    private boolean mIsTakePic = false;

    /**
     * Bit set of parameter updates still waiting; bits from several calls are OR'd together and
     * cleared only once they are applied.
     */
    private int mUpdateSet;

    private ModeCameraModel mModeCameraModel;
    private ModeCameraController mModeCamera;
    private SoundManager mSoundManager;
    private String mCurrentMode;
    /**
     * True between startRecordVideo and stopRecordVideo; onPreviewFrame reads it to decide whether
     * a frame is queued for encoding or returned to the camera.
     */
    private boolean mVideoRecording = false;
    private IPreviewModel mPreviewModel;

    private VideoViewHolder mViewHolder;

    private static final int MAX_FRAME_RATE = 30;
    /**
     * Non-null only while a recording is set up; stopRecordVideo joins the thread and clears this
     * reference.
     */
    private VideoEditQueueThread editQueueThread ;
    private String mVideoFileName;
    /**
     * Set once a finished recording is handed to the clip preview, so later shutter taps are
     * ignored until transUI resets it.
     */
    private Boolean mShutBtnClicked = false;


    /**
     * Marks that the current focus run came from a tap, so showStart draws the focus indicator
     * only for tap-started focus.
     */
    private boolean mTouchToFocus = false;
    private boolean mIsFrontCamera = false;
    private boolean mSupportVideoFocus = false;

    /**
     * Last preview size sent to the focus manager; null after the camera is released.
     */
    private SizeInfo previewViewSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreate  " + this);

        super.onCreate(savedInstanceState);

        mCurrentMode = CameraBusinessSettingModel.instance().getCameraMode();
        mCurrentMode = "c205e3582b514d6fb5c21a953e1e901e";
        // The model is built before the controller because createModeCamera passes
        // mModeCameraModel to its factory; the cast below needs the factory to return an
        // EffectCameraModel for this mode.
        mModeCameraModel = createModeCameraModel(mCurrentMode);
        ((EffectCameraModel)mModeCameraModel).setRecord(false);
        mModeCamera = createModeCamera(mCurrentMode);
        CameraBusinessSettingModel.instance().setRenderEnable(false);

        // The preview model must exist before it is attached to the camera base here and before
        // onActivityCreated initialises it with the surfaces.
        initPreviewModel();
        mHandler = new MainHandler();
        mModeCameraModel.getCameraBase().setPreviewModel(mPreviewModel);

        // Registration lets onEvent receive HideVideoPreviewEvent; onDestroy undoes it.
        PGEventBus.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GLogger.i(TAG, "onActivityCreated" + this);
        // mViewHolder is set in onCreateView, which the framework runs before onActivityCreated,
        // so the preview surfaces are available here.
        mPreviewModel.init(mViewHolder.mPreviewView.getSurfaceView(), mViewHolder.mPreviewView.getRenderSurfaceView(), this);

    }

    @Override
    public void onResume() {
        GLogger.i(TAG, "onResume" + this);

        mModeCameraModel.preResumeModel();
        if (getActivity() instanceof CameraActivity) {
            ((CameraActivity) getActivity()).registerOrientationEvent(this);
        }
        if(CameraBusinessSettingModel.instance().isRenderEnable()){
            mViewHolder.mPreviewView.getRenderSurfaceView().onResume();
        }
        // Cleared before super.onResume because the frame, tap and focus handlers in this class
        // check mIsPausing.
        mIsPausing = false;
        // The system ringer mode saved here is restored in onPause.
        SoundManager.getSoundManager(getActivity()).saveSysRingerMode();
        super.onResume();

        mModeCameraModel.resumeModel();

        mFocusManager.closeSensorFocus(mModeCamera.isIgnoreAutoFocus());
        CameraSettingModel.instance().resetZoomValue();
        mViewHolder.videoLayout.setHaveFrame(true);
        // transUI resets the bottom bar and mShutBtnClicked, undoing the state a finished
        // recording leaves behind.
        transUI();
        GLogger.i(TAG, "onResume end" + this);

    }
    /**
     * Puts the bottom bar back to its idle, not-recording look and re-enables the shutter; needed
     * on resume because stopRecordVideo(true) leaves the bar in its recording state after a
     * finished clip.
     */
    public void transUI(){

        mViewHolder.mCameraBottomMenuView.updateCancelRecordView(false);
        mViewHolder.mCameraBottomMenuView.updateStartRecodeView(false);

        mShutBtnClicked = false;
    }
    @Override
    public void onPause() {
        // A running recording is stopped first, joining the encoder thread, so the file is
        // finished before the camera pauses.
        if(mVideoRecording){
            stopRecordVideo(true);
        }
        GLogger.i(TAG, "onPause" + this);
        if (getActivity() instanceof CameraActivity) {
            ((CameraActivity) getActivity()).unRegisterOrientationEvent(this);
        }
        mIsPausing = true;

        getCameraModel().setCameraState(CameraManager.CameraState.IDLE);

        mModeCamera.onPause();
        super.onPause();
        mModeCameraModel.pauseModel();

        // always write
        CameraBusinessSettingModel.instance().commitAllChange();
        // Restores the ringer mode saved in onResume.
        SoundManager.getSoundManager(getActivity()).restoreSysRingerMode();

        GLogger.i(TAG, "onPause end" + this);
    }

    /**
     * A fresh PreviewModel is created here and again on every camera open, replacing the previous
     * instance.
     */
    private void initPreviewModel() {
        mPreviewModel = new PreviewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreateView");
        View view = View.inflate(getActivity(), R.layout.video_container, null);
        mViewHolder = createVideoViewHolder(view);
        // The fragment itself listens to layout size changes, both menu bars and the tap view;
        // onDestroy removes the layout listener.
        mViewHolder.videoLayout.setPreviewChangedListener(this);
        mViewHolder.mTopMenuView.setController(this);
        mViewHolder.mCameraBottomMenuView.setListener(this);
        mViewHolder.mTapCaptureTipHolderView.setOnCustomGentureListener(this);
        mFocusViewUIManager = new FocusViewUIManager();
        mFocusViewUIManager.initFocusView(view);
        GLogger.i(TAG, "onCreateView end");
        return view;
    }

    @Override
    public void onPreviewChanged(boolean changed, int width, int height) {
        SizeInfo previewSize = new SizeInfo(width, height);

        // The size goes to the focus manager only when it differs from the last one sent, so
        // repeated layout passes at the same size do nothing.
        if (mFocusManager != null && !previewSize.equals(previewViewSize)) {
            previewViewSize = previewSize;
            mFocusManager.setPreview(previewViewSize.getWidth(), previewViewSize.getHeight());
        }
    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy cameraDevice) {
        super.onCameraOpen(cameraId, cameraDevice);
        if (mModeCamera != null) {
            mModeCamera.onCameraOpen(cameraId, cameraDevice);
            mFocusManager.closeSensorFocus(mModeCamera.isIgnoreAutoFocus());
        }
        // Each camera open replaces the preview model and re-attaches it to the camera base; it is
        // initialised with the surfaces further down.
        initPreviewModel();
        mModeCameraModel.getCameraBase().setPreviewModel(mPreviewModel);

        updateTopMenuBar();

        // With a single camera the switch control is disabled outright, on top of the visibility
        // set by updateTopMenuBar.
        if (CameraUtils.getCameraNumber() < 2) {
            mViewHolder.mTopMenuView.disableSwitchCameraView();
        }

        CameraSettingModel.instance().updateVideoParameters(-1);

        SizeInfo previewSize = CameraSettingModel.instance().getPreviewSize();
        // The layout aspect is preview width over height: a 1280x720 preview gives 1.777...
        mViewHolder.videoLayout.setPreviewScale((float)previewSize.getWidth() / previewSize.getHeight());

        List<String> supportedFocus = cameraDevice.getParameters().getSupportedFocusModes();
        // When the device lists continuous-video among its focus modes, autoFocus later switches
        // the rear camera to that mode.
        if(supportedFocus != null && supportedFocus.indexOf("continuous-video") >= 0){
            mSupportVideoFocus = true;
        }

        GLogger.i(TAG,"start setSurfaceVisibility");
        mPreviewModel.init(mViewHolder.mPreviewView.getSurfaceView(), mViewHolder.mPreviewView.getRenderSurfaceView(), this);
        mPreviewModel.setSurfaceVisibility(mViewHolder.mPreviewView.getSurfaceView(), mViewHolder.mPreviewView.getRenderSurfaceView());
        // Focus events such as showStart, autoFocus and onSetFocusArea come back to this fragment.
        mFocusManager.setFocusCallBack(this);
    }

    @Override
    public void preStartPreview() {
        super.preStartPreview();
        if (mModeCamera != null) {
            mModeCamera.preStartPreview();
        }

        if (mPreviewModel != null) {
            mPreviewModel.preStartPreview();
        }
        // preallocate preview callback buffers
        SizeInfo si = CameraSettingModel.instance().getPreviewSize();
        // Each buffer holds width*height*2 bytes: a 640x480 preview gives 614,400 bytes, and 20
        // buffers total 12,288,000. With setPreviewCallbackWithBuffer the camera fills only
        // buffers it has been given, so each one must come back through addCallbackBuffer, either
        // straight from onPreviewFrame or from writeFrameEnd once the encoder is done with it.
        int isSize = si.getWidth() * si.getHeight() * 2;
        for(int i=0;i<mBuffSize;i++){
            byte[] b = new byte[isSize];
            mModeCameraModel.getCameraBase().addCallbackBuffer(b);
        }
        // Frames are then delivered to onPreviewFrame in this fragment.
        mModeCameraModel.getCameraBase().setPreviewCallbackWithBuffer(this);
    }

    @Override
    public void onStopPreview() {
        super.onStopPreview();
        // Focus is paused while preview is stopped and resumed in onStartPreview.
        mFocusManager.setPreviewPause(true);
        if (mModeCamera != null) {
            mModeCamera.onStopPreview();
        }
        mModeCameraModel.getCameraBase().setPreviewCallBack(null);
    }

    @Override
    public void onStartPreview() {
        super.onStartPreview();
        GLogger.i(TAG, "onStartPreview");
        mFocusManager.setPreviewPause(false);
        if (mModeCamera != null) {
            mModeCamera.onStartPreview();
        }
        // The view size is re-read here and then pushed to the focus manager by initSensorFocus.
        previewViewSize = new SizeInfo(mViewHolder.mPreviewView.getWidth(), mViewHolder.mPreviewView.getHeight());
        initSensorFocus();

        // 剩余空间提示
        UtilStorage storage = UtilStorage.getInstance();
        String path = CameraBusinessSettingModel.instance().getPictureSavePath();
        long freeBlocks = storage.getAvailableStorage(path);
        // A result of 0 and a result below MIN_TAKE_SPACE (10,485,760) give different toasts; any
        // larger value shows none.
        if (0 == freeBlocks) {
            RotateTextToast toast = new RotateTextToast(getActivity(), R.string.no_storage_to_take_picture, Toast.LENGTH_SHORT);
            toast.show();
        } else if (MIN_TAKE_SPACE > freeBlocks) {
            RotateTextToast toast = new RotateTextToast(getActivity(), R.string.not_enought_mem, Toast.LENGTH_SHORT);
            toast.show();
        }

        // Background tasks start only when the host is a CameraActivity.
        if (getActivity() instanceof CameraActivity) {
            ((CameraActivity)getActivity()).startAllBgTask();
        }

        GLogger.i(TAG, "onStartPreview end");
    }

    /**
     * Called by VideoEditQueueThread once a queued frame has been written; returning the array to
     * the camera keeps the fixed pool of mBuffSize buffers circulating.
     */
    @Override
    public void writeFrameEnd(byte[] data, float pts) {
        mModeCameraModel.getCameraBase().addCallbackBuffer(data);
    }

    /**
     * Does nothing until both the focus manager and a view size exist; then it sets the preview
     * size, loads camera parameters, runs a first focus and resets sensor values, in that order.
     */
    private void initSensorFocus() {
        GLogger.i(TAG, "initSensorFocus mFocusManager = " + mFocusManager + " previewViewSize = " + previewViewSize);
        if (mFocusManager != null && previewViewSize != null) {
            mFocusManager.setPreview(previewViewSize.getWidth(), previewViewSize.getHeight());
            mFocusManager.loadCameraParamAfterStartPreview();
            mFocusManager.startFirstFocusAfterStartPreview();
            mFocusManager.resetSensorValue();
        }
    }

    /**
     * The switch-camera item is visible only when couldSwitchCamera finds two or more cameras;
     * INVISIBLE keeps its space in the bar.
     */
    private void updateTopMenuBar() {
        RotateImageView switchItem = mViewHolder.mTopMenuView.getTopMenuItem(8);

        if (couldSwitchCamera()) {
            switchItem.setVisibility(View.VISIBLE);
        } else {
            switchItem.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReleaseCamera() {
        super.onReleaseCamera();
        mViewHolder.mPreviewView.getRenderSurfaceView().setVisibility(View.INVISIBLE);
        // Cleared so the next onPreviewChanged or onStartPreview sends a fresh size to the focus
        // manager.
        previewViewSize = null;
        if (mPreviewModel != null) {
            mPreviewModel.destroy();
        }

        if (mModeCamera != null) {
            mModeCamera.onReleaseCamera();
        }
    }

    /**
     * createModeCameraModel casts getCameraModel() to PGCameraBase, which relies on the object
     * built here.
     */
    @Override
    protected CameraModel initCameraModel() {
        return new PGCameraBase();
    }

    @Override
    protected boolean needEnablePreviewCallback() {
        // Preview callbacks are needed when rendering is on or when the mode model asks for them.
        boolean isRenderEnable = CameraBusinessSettingModel.instance().isRenderEnable();
        return isRenderEnable || mModeCameraModel.needEnablePreviewCallback();
    }


    /**
     * Closes the screen without recording anything, with a fade-in and slide-down transition.
     */
    @Override
    public void onCancelVideo() {
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in,R.anim.video_slide_down);

    }

    @Override
    public void onSwitchCameraClick() {
        GLogger.i(TAG, "onSwitchCameraClick");
        // Switch requests are ignored while the fragment is paused.
        if (!mIsPausing) {
            mModeCameraModel.getCameraBase().switchCamera(getActivity());
        }
    }

    @Override
    public void onSwitchCamera(boolean isFront) {
        // Remembered for autoFocus, which skips continuous-video on the front camera, and for the
        // analytics label in onShutterBtnClick.
        mIsFrontCamera = isFront;
        if(isFront && mFocusManager != null){
             mFocusManager.resetTouchFocus();
        }
        mModeCamera.onSwitchCamera(isFront);
    }

    /**
     * Frame arrays return to the pool directly when paused, when not recording, when no encoder
     * thread exists, or when empty; otherwise they return after VideoEditQueueThread writes them
     * and calls writeFrameEnd.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long currentTime = System.currentTimeMillis();
        if (mIsPausing) {
            mModeCameraModel.getCameraBase().addCallbackBuffer(data);
        }else if(!mVideoRecording || editQueueThread == null){
            mModeCameraModel.getCameraBase().addCallbackBuffer(data);
        } else if (data != null && data.length > 0) {

            // The first recorded frame fixes startTime and starts the encoder's picture writing,
            // so timestamps start at zero.
            if (startTime == 0) {
                startTime = currentTime;
                editQueueThread.startWritePicture();
            }

            // The timestamp is seconds since the first frame: a frame 1,500 ms after it gets 1.5.
            float diff_ms = currentTime - startTime;
            float timestamp = diff_ms / 1000.0f;

            Log.i(TAG, "onPreviewFrame isStart = " + data.length + " pts = " + timestamp * 1000 + " frame num = " + framenum++);
            editQueueThread.addImageData(data, timestamp);
            lastFrameTime = currentTime;
            Log.i(TAG, "onPreviewFrame end");
        } else {
            mModeCameraModel.getCameraBase().addCallbackBuffer(data);
        }
    }

    /**
     * Recording timing shared by onPreviewFrame, onShutterBtnClick and stopRecordVideo; a
     * startTime of zero means no frame has been recorded yet, and stopRecordVideo resets all
     * three.
     */
    long startTime = 0;
    long lastFrameTime = 0;
    long framenum = 0;

    @Override
    public boolean couldSwitchCamera() {
        return CameraUtils.getCameraNumber() >= 2;
    }

    @Override
    public void onShutterBtnClick() {
        GLogger.i(TAG, "onShutterBtnClick mVideoRecording = " + mVideoRecording + " this = " + this);
        GLogger.printStackTrace(TAG);


        // Taps are dropped while paused and after a finished clip has been handed off, until
        // transUI clears mShutBtnClicked.
        if (mIsPausing || mShutBtnClicked) {
            return;
        }
        if (mVideoRecording) {

            long currentTime = System.currentTimeMillis();
            float diff_ms = currentTime - startTime;
            float timestamp = diff_ms / 1000.0f;

            // Stopping within the first second is refused: 800 ms since the first frame gives 0.8,
            // and the tap is ignored.
            if(timestamp<1.0f){
                return;
            }

            Statistics.onEvent("拍摄视频_录制视频","结束录制");
            // stopRecordVideo(true) leaves the bottom bar in its recording look. The preview then
            // stops, the camera is also released on devices matching a GAdapter flag, the surface
            // is hidden, and ShowVideoPreviewEvent carries the file name and layout top margin to
            // the clip preview.
            stopRecordVideo(true);
            stopPreview();
            if (GAdapter.IS_MEIZU_M032) {
                releaseCamera();
            }
            mViewHolder.mPreviewView.getSurfaceView().setVisibility(View.GONE);
            int topMargin = mViewHolder.videoLayout.getVideoViewTopMargin();
            BaseEvent baseEvent = new com.renbenix.camera360.camera.event.ShowVideoPreviewEvent(mVideoFileName, mVideoFileName, topMargin);
            PGEventBus.getInstance().post(baseEvent);
            // Blocks further shutter taps until transUI runs on the next resume.
            mShutBtnClicked = true;

        } else {
            if(mIsFrontCamera){
                Statistics.onEvent("拍摄视频_拍照习惯", "前置摄像头");
            }else{
                Statistics.onEvent("拍摄视频_拍照习惯", "后置摄像头");
            }
            Statistics.onEventWithRoleName("拍摄视频_录制界面","点击录制", Baby360.getMyAlbum().getMyRoleName());
            startRecordVideo();
        }
    }

    private void startRecordVideo() {

        // Each recording gets a new file under DCIM on external storage, named with the current
        // millisecond time; the file is created empty up front, and a creation failure is only
        // logged.
        mVideoFileName = Environment.getExternalStorageDirectory() + "/DCIM/Baby_" + System.currentTimeMillis() + "_" + ".mp4";
        File file = new File(mVideoFileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try{
            // Audio capture is set to 22050 Hz and started before the video thread; a failure is
            // logged and video setup continues.
            RecPcmAudio.getInstance().initSampleRate(22050);
            RecPcmAudio.getInstance().startRecording();
        }catch(Exception e){
            e.printStackTrace();
        }

        boolean isFrontCamera = mModeCameraModel.isFrontCamera();
        editQueueThread = new VideoEditQueueThread(isFrontCamera,this);
        int nPreviewRate = CameraSettingModel.instance().getPreviewFrameRate();
        // The rate given to both the camera and the encoder is capped at 30: a 60 fps preview
        // records at 30.
        if(nPreviewRate > 30) nPreviewRate = 30;
        CameraSettingModel.instance().setPreviewFps(nPreviewRate);
        editQueueThread.configVideoSDK(mVideoFileName, CameraSettingModel.instance().getPreviewSize(), nPreviewRate);
        // The thread is configured and started before mVideoRecording becomes true, because
        // onPreviewFrame queues frames only when the flag is set and editQueueThread is non-null.
        editQueueThread.start();
        mVideoRecording = true;
        // Starting the animation starts the 30-second limit and the on-screen timer.
        mViewHolder.startRecordingAnimation();
        mViewHolder.mCameraBottomMenuView.updateCancelRecordView(true);
        mViewHolder.mCameraBottomMenuView.updateStartRecodeView(true);

        mViewHolder.mTopMenuView.hideTopBar();
    }


    private void stopRecordVideo(boolean delayTransUi) {
        // Cleared first so onPreviewFrame stops queuing frames and returns buffers directly while
        // the thread drains.
        mVideoRecording = false;
        RecPcmAudio.getInstance().stopRecording();

        if (editQueueThread != null) {
            Log.i(TAG, "onShutterBtnClick stop record video");
            mViewHolder.cancelRecordingAnimation();
            // finish then join blocks the calling thread until the encoder ends; an interrupt is
            // only logged, and the reference is dropped either way.
            editQueueThread.finish();
            Log.i(TAG, "onShutterBtnClick editQueueThread.join begin");
            try {
                editQueueThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            editQueueThread = null;

            Log.i(TAG, "onShutterBtnClick editQueueThread.join end");

            // Resetting startTime makes the next recording start its timestamps at zero again.
            startTime = 0;
            lastFrameTime = 0;
            framenum = 0;
        }
        // With delayTransUi true the bottom bar keeps its recording look; transUI on the next
        // resume restores it.
        if (!delayTransUi) {
            mViewHolder.mCameraBottomMenuView.updateCancelRecordView(false);
            mViewHolder.mCameraBottomMenuView.updateStartRecodeView(false);
        }


        mViewHolder.mTopMenuView.showTopBar();
    }

    @Override
    public void onShutterBtnLongClick() {
        GLogger.i(TAG, "onShutterBtnLongClick");
    }

    @Override
    public void onShutterBtnMoving() {
        // For the rear camera only, a moving shutter press is passed to the focus manager as a
        // shutter release.
        if (!mModeCameraModel.isFrontCamera()) {
            if (mFocusManager != null) {
                mFocusManager.onShutterUp();
            }
        }
    }

    @Override
    public void onCancelRecordVideo() {
        // Acts only while recording: it stops with an immediate bar reset and deletes the partly
        // written file.
        if(mVideoRecording){
            stopRecordVideo(false);
            FileUtils.deleteFile(mVideoFileName);
            Statistics.onEvent("拍摄视频_录制视频","取消录制");
        }
    }


    @Override
    public void onVideoImport() {
        Statistics.onEvent("拍摄视频_导入视频","点击导入视频");
        // Opens the gallery for picking a video to import.
        GalleryActivity.launchVideo(getActivity());

    }

    /*
    * Pending updates are applied once the camera is idle and not focusing.
    */
    public void setCameraParametersWhenIdle(int additionalUpdateSet) {
        // Example: a call with 0x2 while focusing and then one with 0x4 leave mUpdateSet at 0x6
        // with one pending message; a second later MainHandler calls back with 0, which adds no
        // bits and applies 0x6 if the camera is idle by then, or waits another second.
        mUpdateSet |= additionalUpdateSet;
        if (getCameraModel().getCameraState() == CameraManager.CameraState.IDLE
                && !"STATE_FOCUSING".equals(mFocusManager.getState())) {
            CameraSettingModel.instance().updateVideoParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            // The hasMessages check keeps at most one retry in the queue however many calls
            // arrive.
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        super.setOrientation(orientation, animation);

        // The orientation is stored for getOrientation and passed to the mode controller and, for
        // a live preview model, to the preview model.
        mOrientation = orientation;
        if (mModeCamera != null) {
            mModeCamera.setOrientation(orientation);
        }
        if (mPreviewModel instanceof AbsLivePreviewModel) {
            ((AbsLivePreviewModel) mPreviewModel).setOrientation(orientation);
        }
        GLogger.i("Test", "Set orientation:" + orientation);
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void onEvent(HideVideoPreviewEvent event) {
        // Events from other activities are ignored by comparing the tag with this activity's
        // simple class name.
        if(!event.getFromTag().equals(getActivity().getClass().getSimpleName())) {
            GLogger.i(TAG, "Not my event, ignore! From:" + event.getFromTag());
            return;
        }

        // Only a close from the cancel button brings the preview surface back and restarts
        // preview, reopening the camera first on devices matching the GAdapter flag.
        if (event.eventFromCancelBtn) {
            mViewHolder.mPreviewView.getSurfaceView().setVisibility(View.VISIBLE);
            if (GAdapter.IS_MEIZU_M032) {
                openCamera();
            }
            startPreview();
        }
    }

    /**
     * Bound to the looper of the thread that runs onCreate; its only job is re-running the
     * deferred parameter update.
     */
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            GLogger.i(TAG, "handleMessage msg.what = " + msg.what);

            switch (msg.what) {
                case SET_CAMERA_PARAMETERS_WHEN_IDLE:
                    // Passing 0 adds no new bits and only flushes those already pending.
                    setCameraParametersWhenIdle(0);
                    break;
            }
        }
    }

    // **************************** camera button function ***************************
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        GLogger.i("Test", "onSingleTapUp!!!");
        boolean ret = true;
        // The mode controller gets the tap first; only when it does not consume the tap and the
        // fragment is not paused does the tap go on to capture or focus.
        if (!mIsPausing && !mModeCamera.onSingleTapUp(e)) {

            CameraBusinessSettingModel businessSettingModel = CameraBusinessSettingModel.instance();
            CameraManager.CameraState state = getCameraModel().getCameraState();
            GLogger.i(TAG, "onSingleTapUp state = " + state + " mFocusManager.getState() = " + mFocusManager.getState());

            // Taps act only while the camera is idle and the focus manager is not in
            // STATE_FOCUSING_SNAP_ON_FINISH.
            if (state == CameraManager.CameraState.IDLE && !"STATE_FOCUSING_SNAP_ON_FINISH".equals(mFocusManager.getState())) {
                GLogger.i(TAG, "mModeCameraModel.isFrontCamera() = " + mModeCameraModel.isFrontCamera());
                // Front cameras and cameras without auto focus cannot tap-focus, so there a tap is
                // a shutter tap when the setting allows it; the state is set to SNAP_IN_PROGRESS
                // and focus paused before capture.
                if (mModeCameraModel.isFrontCamera()
                        || !FocusManager.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, CameraSettingModel.instance().getSupportedFocusModes())) {
                    if (businessSettingModel.getTouchScreenTakePic()) {
                        mFocusManager.setPreviewPause(true);
                        getCameraModel().setCameraState(CameraManager.CameraState.SNAP_IN_PROGRESS);
                        capture();
                    }
                } else {

                    boolean supportTouchFocus = isSupportTouchFocus();
                    GLogger.i("Test", "onSingleTapUp! 11111111111111111111111111!!");
                    // Only taps inside the layout's focus touch area start focus; mTouchToFocus
                    // lets showStart draw the indicator for this run.
                    if (mViewHolder.videoLayout.isInFocusTouchArea(e.getX(), e.getY())) {
                        GLogger.i("Test", "onSingleTapUp2222222222222222!!!");
                        mTouchToFocus = true;
                        ret = mFocusManager.onTouch(e, supportTouchFocus);
                    }
                }
            }
        }
        // True unless a focus touch ran, in which case the focus manager's answer is returned.
        return ret;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private boolean isSupportTouchFocus() {
        boolean ret = true;
        List<String> unSupportTouchList = new ArrayList<String>();
        if (unSupportTouchList.contains(mCurrentMode)) {
            ret = false;
        }
        return ret;
    }

    public String getCurrentMode() {
        return mCurrentMode;
    }

    // ****************************** photo capture ******************************
    @Override
    public void onPictureTaken(byte[] data, byte[] exifData, Camera camera, SizeInfo adjustSize, int adjustOrientation) {
    }

    @Override
    public void onPictureTakenFail(int failState) {
        // On a timeout the user sees a dialog, an event is posted when the mode shows a preview,
        // and the camera is restarted.
        if (failState == FAILED_TIME_OUT) {
            GLogger.d(TAG, "onPictureTakenFail,拍照失败，重启相机");
            BSDialogUtils.showDialogNoTitle(getActivity(), R.string.take_picture_over_time, R.string.yes, BSDialogUtils.NO_RES,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                        }
                    }, null);

            if (mModeCameraModel.needShowPreview()) {
                PGEventBus.getInstance().post(new TakePictureOverTimeEvent());
            }
            // The camera is released and reopened with the same id; an open failure goes to
            // onCameraOpenFail.
            mModeCameraModel.getCameraBase().releaseCamera();

            try {
                mModeCameraModel.getCameraBase().openCamera(mModeCameraModel.getCameraBase().getCurCameraId());
            } catch (Exception e) {
                onCameraOpenFail(e);
                e.printStackTrace();
            }

        } else {
            // Any other failure only shows a short toast.
            new RotateTextToast(getActivity(), R.string.take_failed_error_jpg, Toast.LENGTH_SHORT).show(RotateTextToast.TOAST_DURATION_SHORT);
        }
    }

    /**
     * Results arriving after preview or camera has stopped are dropped; otherwise the focus sound
     * plays when enabled and the result goes to the focus manager.
     */
    private final class PGAutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            CameraManager.CameraState state = getCameraModel().getCameraState();
            GLogger.i(TAG, "state in PGAutoFocusCallback =" + state);

            if (state == CameraManager.CameraState.PREVIEW_STOPPED
                    || state == CameraManager.CameraState.CAMERA_STOPPED) {
                return;
            }
            // 播放对焦声音
            boolean soundState = CameraBusinessSettingModel.instance().getSoundState();
            if (soundState) {
                SoundManager.getSoundManager(getActivity()).playFocusSound();
            }
            mFocusManager.onAutoFocus(focused);
        }
    }

    @Override
    public void autoFocus() {
        if (!mIsPausing) {
            // On the rear camera of a device listing continuous-video, sensor-driven focus is
            // turned off and the focus mode set to continuous-video before the autoFocus request.
            if(mSupportVideoFocus && !mIsFrontCamera){
                mFocusManager.closeSensorFocus(true);
                Camera.Parameters param = mModeCameraModel.getCameraBase().getCameraDevice().getParameters();
                param.setFocusMode("continuous-video");
            	mModeCameraModel.getCameraBase().getCameraDevice().setParameters(param);
            }
            mModeCameraModel.getCameraBase().autoFocus(mAutoFocusCallback);
            Log.i(TAG,"autoFocus picdata ?");
        }
    }

    @Override

    public void cancelAutoFocus() {
        if (!mIsPausing) {
            CameraManager.CameraState state = getCameraModel().getCameraState();
            // Cancelling is skipped once preview or camera has stopped.
            if (state != CameraManager.CameraState.PREVIEW_STOPPED
                    && state != CameraManager.CameraState.CAMERA_STOPPED) {
                mModeCameraModel.getCameraBase().cancelAutoFocus();
            }
        }
    }

    @Override
    public boolean capture() {
        return false;
    }

    // ****************************de focus UI ***********************************
    @Override
    public void setFocusParameters() {
        // empty
    }

    @Override
    public void showStart() {
        // The indicator is drawn only for tap-started focus; clearing the flag keeps later focus
        // runs from drawing it.
        if (!mIsPausing && mTouchToFocus) {
            mFocusViewUIManager.showFocusStart(getActivity());
            mTouchToFocus = false;
        }
    }

    @Override
    public void showSuccess(boolean bSuccess) {
        // Focus results are drawn only while not paused, whereas clear always runs.
        if (!mIsPausing) {
            mFocusViewUIManager.showFocusSuccess(bSuccess);
        }
    }

    @Override
    public void showFail(boolean bSuccess) {
        if (!mIsPausing) {
            mFocusViewUIManager.showFocusFail(bSuccess);
        }
    }

    @Override
    public void clear() {
        mFocusViewUIManager.clearFocus();
    }

    @Override
    public void onSetFocusArea(int left, int top, int width, int height) {
        mFocusViewUIManager.setFocusArea(left, top, width, height);
    }

    @Override
    public void onSetFocusSize(int width, int height) {
        mFocusViewUIManager.setFocusSize(width, height);
    }

    @Override
    public void onResetFocusArea() {
        GLogger.i(TAG, "reset the focus area");
        mFocusViewUIManager.resetFocus();
    }

    @Override
    public Point getFocusSize() {
        return mFocusViewUIManager.getFocusSize();
    }

    public boolean isTakenPic() {
        return mIsTakePic;
    }

    /**
     * Returns true when the key is consumed, either by the mode controller or for a volume key.
     * Back only vibrates and returns false, leaving the back action to the caller.
     */
    public boolean handleKeyBack(KeyEvent keyEvent) {
        boolean ret = false;
        if (!mIsPausing) {
            int keyCode = keyEvent.getKeyCode();
            if (mModeCamera.onKeyDown(keyCode)) {
                ret = true;
            } else {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mModeCameraModel.vibrate();
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    // The stored sound-key mode string must match a SoundKeyMode constant name;
                    // Enum.valueOf throws IllegalArgumentException otherwise.
                    Enum<CameraBusinessSettingModel.SoundKeyMode> curMode = Enum.valueOf(CameraBusinessSettingModel.SoundKeyMode.class, CameraBusinessSettingModel.instance().getSoundKeyMode());
                    int repeatCount = keyEvent.getRepeatCount();
                    // ret briefly holds whether the key is volume up, passed as bUpKey, and is
                    // then set true so both volume keys count as consumed.
                    ret = KeyEvent.KEYCODE_VOLUME_UP == keyCode ? true : false;
                    soundKeyAction(curMode, ret, repeatCount);
                    ret = true;
                }
            }
        }

        return ret;
    }

    protected void soundKeyAction(Enum<CameraBusinessSettingModel.SoundKeyMode> curMode, boolean bUpKey, int repeatCount) {
    }

    @Override
    public void onDestroy() {
        GLogger.i(TAG, "onDestroy" + this);
        super.onDestroy();

        // Pending retries are removed so the handler does not call setCameraParametersWhenIdle
        // after destruction.
        mHandler.removeMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE);

        PGEventBus.getInstance().unregister(this);

        mModeCameraModel.destroyMode();

        if (mSoundManager != null) {
            mSoundManager.release();
            mSoundManager = null;
        }
        // The preview model and layout listener are detached from objects that may outlive the
        // fragment.
        mModeCameraModel.getCameraBase().setPreviewModel(null);
        mViewHolder.videoLayout.setPreviewChangedListener(null);
    }

    /*
     * 创建modeCameraModel
     */
    public ModeCameraModel createModeCameraModel(String currentMode) {
        // Requires getCameraModel() to return the PGCameraBase built by initCameraModel.
        return ModeCameraModelFactory.create(currentMode, (PGCameraBase) this.getCameraModel(),
                getActivity());
    }
    public ModeCameraModel getModeCameraModel() {
        return mModeCameraModel;
    }

    /*
	 * create camera ctrl
	 */
    public ModeCameraController createModeCamera(String currentMode) {
        return ModeCameraFactory.create(currentMode, getActivity(), mModeCameraModel);
    }

    public VideoViewHolder createVideoViewHolder(View v) {
        return new VideoViewHolder(v);
    }

    /**
     * Looks up the layout's views once by id and owns the recording progress animation; it is
     * built in onCreateView.
     */
    class VideoViewHolder {
        private static final int HIDE_PREVIEW_TEXT_TIPS_MSG = 1;

        View root;
        VideoLayout videoLayout;
        VideoTopMenuView mTopMenuView;
        VideoBottomMenuView2 mCameraBottomMenuView;
        TapCaptureView mTapCaptureTipHolderView;
        PreviewView mPreviewView;
        ImageView mRecVideoProgressView;

        public VideoViewHolder(View view) {
            this.root = view;

            videoLayout = (VideoLayout) view.findViewById(R.id.layout_camera_container);
            mTopMenuView = (VideoTopMenuView) view.findViewById(R.id.layout_camera_top_bar);
            mCameraBottomMenuView = (VideoBottomMenuView2) view.findViewById(R.id.layout_camera_bottom_bar);
            mTapCaptureTipHolderView = (TapCaptureView) view.findViewById(R.id.tap_capture_tip_holder_view);
            mPreviewView = (PreviewView) view.findViewById(R.id.layout_camera_preview);
            mRecVideoProgressView = (ImageView) view.findViewById(R.id.rec_video_progress);
        }

        public void startRecordingAnimation() {
            if(mRecVideoProgressView.getVisibility() != View.VISIBLE){
                mRecVideoProgressView.setVisibility(View.VISIBLE);
            }
            // The bar starts one display width to the left and slides into place over 30,000 ms at
            // constant speed, so its position tracks elapsed recording time.
            int displayWdith = UIContants.getDisplaySize().getWidth();

            // progress bar slides in over the 30 second recording limit
            TranslateAnimation translateAnimation = new TranslateAnimation(-displayWdith, 0, 0, 0);
            translateAnimation.setDuration(30000L);
            translateAnimation.setFillEnabled(true);
            translateAnimation.setFillAfter(true);
            translateAnimation.setInterpolator(new LinearInterpolator() {
                @Override
                public float getInterpolation(float input) {

                    // The interpolation input runs from 0 to 1 over the 30 s, so multiplying by 30
                    // gives seconds: input 0.5 shows "15.0", with one decimal.
                    float timestamp = input * 30.0f;
                    DecimalFormat df = new DecimalFormat("0.0");
                    String format = df.format(timestamp);

                    mViewHolder.mCameraBottomMenuView.updateRecordTimeView("" + format);
                    GLogger.i(TAG, "getInterpolation input  = " + input);
                    // The linear result returns the input unchanged, so the motion stays even
                    // while the override only updates the timer text.
                    return super.getInterpolation(input);
                }
            });
            translateAnimation.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {

                    // If the recording is still running when the 30 s end, it is finished the same
                    // way as a shutter stop; the time view is hidden in both cases.
                    if (mVideoRecording) {
                        stopRecordVideo(true);
                        stopPreview();
                        Statistics.onEvent("拍摄视频_录制视频","结束录制");
                        if (GAdapter.IS_MEIZU_M032) {
                            releaseCamera();
                        }
                        mViewHolder.mPreviewView.getSurfaceView().setVisibility(View.GONE);
                        int topMargin = mViewHolder.videoLayout.getVideoViewTopMargin();
                        BaseEvent baseEvent = new com.renbenix.camera360.camera.event.ShowVideoPreviewEvent(mVideoFileName, mVideoFileName, topMargin);
                        PGEventBus.getInstance().post(baseEvent);
                        mShutBtnClicked = true;

                    }

                    mViewHolder.mCameraBottomMenuView.hideRecordTimeView();
                }
            });

            mRecVideoProgressView.startAnimation(translateAnimation);
        }

        public void cancelRecordingAnimation() {
            // Stops the progress bar and hides it; the time view is left as it is.
            if (mRecVideoProgressView!=null)
                mRecVideoProgressView.clearAnimation();
            if(mRecVideoProgressView.getVisibility() != View.INVISIBLE)
                mRecVideoProgressView.setVisibility(View.INVISIBLE);
        }
    }
}
