/*
 * Runs the camera screen. It builds a mode-specific model (ModeCameraModel) and controller
 * (ModeCameraController) from a mode key, then picks a live-render or plain preview model from the
 * render setting. Camera callbacks from the CameraFragment base (open, preview start and stop,
 * release) go on to the mode controller, the focus manager and the preview model. Shutter input
 * from the button, a tap or a volume key is gated by mIsPausing and the camera state, set to
 * SNAP_IN_PROGRESS, and then goes through the focus manager or capture(). onPictureTaken works out
 * the final orientation and hands the JPEG to the mode controller, while event-bus events switch
 * effects or restart preview after a shot and a main-thread handler runs deferred parameter
 * updates and the delayed location start.
 */
package com.renbenix.camera360.camera.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.activity.IntentBufferDataManager;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.CloseCameraEvent;
import com.renbenix.camera360.camera.event.EffectChangeEvent;
import com.renbenix.camera360.camera.event.HidePicturePreviewEvent;
import com.renbenix.camera360.camera.event.OnShutterBtnClickEvent;
import com.renbenix.camera360.camera.event.RefreshTimeLineEvent;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.event.TakePictureOverTimeEvent;
import com.renbenix.camera360.camera.focus.FocusViewUIManager;
import com.renbenix.camera360.camera.focus.IAutoFocusCallBack;
import com.renbenix.camera360.camera.model.AbsLivePreviewModel;
import com.renbenix.camera360.camera.model.EffectCameraModel;
import com.renbenix.camera360.camera.model.LivePreviewModelAfterHoneycomb;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.camera.view.CameraBottomMenuView2;
import com.renbenix.camera360.camera.view.TapCaptureView;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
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
import com.renbenix.camera360.lib.camera.view.CameraTopMenuView;
import com.renbenix.camera360.lib.camera.view.PreviewView;
import com.renbenix.camera360.lib.camera.view.TopMenuViewItem;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.lib.eventbus.BaseEvent;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.ui.CameraFilterIndicator;
import com.renbenix.lib.util.UtilStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.activity.CameraActivity;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.utils.Statistics;

/**
 * Implements the menu, gesture, focus-UI and picture callbacks itself, so every view and model
 * wired in onCreateView and onCameraOpen reports back into this one object.
 */
public class PGCameraFragment extends CameraFragment implements CameraTopMenuView.ICameraMenuBarView,
        CameraBottomMenuView2.ICameraBottomMenuView, TapCaptureView.OnCustomGestureListener, IAutoFocusCallBack,
        ICameraModel.TakePictureCallBack, CameraModel.TakePictureFailCallBack, CameraLayout.PreviewChangedListener {

    private static final String TAG = PGCameraFragment.class.getName();
    private Handler mHandler;
    /**
     * What-codes for MainHandler. SET_CAMERA_PARAMETERS_WHEN_IDLE and START_LOCATION_SERVICE_MSG
     * are handled there, and onPause and onDestroy remove pending messages by these codes.
     */
    private static final int LOG_CLOUD_MSG = 2;
    private static final int START_LOCATION_SERVICE_MSG = 3;
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 0;
    /**
     * Free-space floor for a shot: 10 * 1024 * 1024 = 10,485,760, compared with
     * getAvailableStorage for the save path. Below it a shutter click is refused, and
     * onStartPreview only warns.
     */
    private static final int MIN_TAKE_SPACE = 10 * 1024 * 1024;
    /**
     * One callback instance, reused for every autoFocus request.
     */
    private final PGAutoFocusCallback mAutoFocusCallback = new PGAutoFocusCallback();
    /**
     * Capture corrections read by onPictureTaken. They are static, so every instance shares them.
     * With the defaults no extra degree is added and the non-redress formulas are used.
     */
    protected static boolean redressJpeg = false;
    protected static int redressJpegDegree = 0;
    protected static boolean redressMirror = false;
    /**
     * Bit set of pending parameter updates. setCameraParametersWhenIdle ORs bits in until the
     * camera is idle, applies them all at once and then clears the set.
     */
    private int mUpdateSet;
    private ViewHolder mViewHolder;
    /**
     * Last preview view size given to the focus manager. onReleaseCamera sets it to null, so
     * initSensorFocus does nothing until onStartPreview measures the view again.
     */
    private SizeInfo previewViewSize;
    private FocusViewUIManager mFocusViewUIManager;
    /** 模式相机 */
    private ModeCameraController mModeCamera;
    private ModeCameraModel mModeCameraModel;

    /**
     * 延迟第一次按下，当用户没有第二次按下时触发点击事件
     */
    Handler mVolumePressDelayHandler = new Handler();
    /**
     * soundKeyAction posts this with a 200 ms delay; it runs the same path as tapping the shutter
     * button.
     */
    Runnable mVolumePressDelayRunnable = new Runnable() {
        @Override
        public void run() {
            onShutterBtnClick();
        }
    };

    /**
     * Mode key used to build the model and controller. changeMode stores the new key even when the
     * factory reports no real change.
     */
    private String mCurrentMode;
    /**
     * Render setting captured when the preview model was chosen. onCameraOpen compares it with the
     * current setting and rebuilds the preview model when the two differ.
     */
    private boolean mIsLiveEffectOn;
    private IPreviewModel mPreviewModel;
    /**
     * A single buffer shared by the preview frame callback and, with live render, by the render
     * model. enablePreviewCallback sizes it.
     */
    private byte[] mPreviewBuffer;
    /**
     * Degrees last passed to setOrientation; they drive the picture orientation and the rotation
     * of the busy-camera toast.
     */
    private int mOrientation = 0;
    private int mEffectSelectVisibility = View.GONE;

    /**
     * Set when a capture starts; onCancelCamera uses it to ask the album timeline to refresh.
     */
    private boolean mIsTakePic = false;
    private SoundManager mSoundManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreate" + this);
        super.onCreate(savedInstanceState);
        // Registered first, so the onEvent handlers work for the fragment's whole life; onDestroy
        // unregisters it.
        PGEventBus.getInstance().register(this);

        // init model
        mCurrentMode = CameraBusinessSettingModel.instance().getCameraMode();

        // The mode read from settings is replaced by a fixed key here, so the model and controller
        // below are built for that key.
        mCurrentMode = "c205e3582b514d6fb5c21a953e1e901e";

        // The model must exist before the controller, because createModeCamera passes
        // mModeCameraModel to the factory.
        mModeCameraModel = createModeCameraModel(mCurrentMode);
        mModeCamera = createModeCamera(mCurrentMode);
        // The render flag is set just before being read back into mIsLiveEffectOn, which then
        // decides the preview model type in initPreviewModel.
        CameraBusinessSettingModel.instance().setRenderEnable(true);
        mIsLiveEffectOn = CameraBusinessSettingModel.instance().isRenderEnable();
        initPreviewModel();

        mHandler = new MainHandler();

        // Attaches the preview model to the camera wrapper. onCameraOpen replaces this link when
        // the model is rebuilt, and onDestroy clears it.
        mModeCameraModel.getCameraBase().setPreviewModel(mPreviewModel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GLogger.i(TAG, "onActivityCreated" + this);
        // Binds the preview model to both surfaces of the preview view. This needs mViewHolder,
        // which onCreateView builds before onActivityCreated runs.
        mPreviewModel.init(mViewHolder.mPreviewView.getSurfaceView(), mViewHolder.mPreviewView.getRenderSurfaceView(), this);
    }

    @Override
    public void onResume() {
        GLogger.i(TAG, "onResume" + this);

        // The mode model is prepared before super.onResume and resumed after it, so the two steps
        // bracket the base class's resume work.
        mModeCameraModel.preResumeModel();

        if (getActivity() instanceof CameraActivity) {
            ((CameraActivity) getActivity()).registerOrientationEvent(this);
        }

        if (CameraBusinessSettingModel.instance().isRenderEnable()) {
            mViewHolder.mPreviewView.getRenderSurfaceView().onResume();
        }

        // Cleared before super.onResume, so callbacks guarded by mIsPausing are not skipped if
        // they run during the base resume.
        mIsPausing = false;

        // Saves the system ringer mode here; onPause restores it.
        SoundManager.getSoundManager(getActivity()).saveSysRingerMode();
        super.onResume();

        mModeCameraModel.resumeModel();
        mFocusManager.closeSensorFocus(mModeCamera.isIgnoreAutoFocus());
        mModeCamera.onResume();
        // reset zoom
        CameraSettingModel.instance().resetZoomValue();

        // Location starts 1.5 s after resume. capture() starts it early if a shot comes first, and
        // onPause drops it if it is still pending.
        mHandler.sendEmptyMessageDelayed(START_LOCATION_SERVICE_MSG, 1500);
        mHandler.sendEmptyMessageDelayed(LOG_CLOUD_MSG, 1000);

        // The photo processor is started and bound while the screen is in the foreground; onPause
        // unbinds it.
        PhotoProcesser.getInstance().start(getActivity());
        PhotoProcesser.getInstance().bind(getActivity());
        GLogger.i(TAG, "onResume end" + this);
    }
    @Override
    public void onPause() {
        GLogger.i(TAG, "onPause" + this);
        mHandler.removeMessages(LOG_CLOUD_MSG);
        if (getActivity() instanceof CameraActivity) {
            ((CameraActivity) getActivity()).unRegisterOrientationEvent(this);
        }
        mViewHolder.mPreviewView.getRenderSurfaceView().onPause();
        // Set before the camera state is reset and the mode is paused, so later focus, frame and
        // picture callbacks return early.
        mIsPausing = true;
        GLogger.i(TAG, "getCameraModel().getCameraState()" + getCameraModel().getCameraState());
        // If a shot is still in progress and the mode shows a post-capture preview, a close event
        // is posted so that preview is torn down. The state is then forced to IDLE either way.
        if (getCameraModel().getCameraState().equals(CameraManager.CameraState.SNAP_IN_PROGRESS)
                && (mModeCameraModel.needShowPreview())) {
            CloseCameraEvent hideEvent = new CloseCameraEvent();
            PGEventBus.getInstance().post(hideEvent);
        }
        getCameraModel().setCameraState(CameraManager.CameraState.IDLE);
        mModeCamera.onPause();
        super.onPause();
        mModeCameraModel.pauseModel();

        // 暂停时提交写缓存的数据
        CameraBusinessSettingModel.instance().commitAllChange();
        SoundManager.getSoundManager(getActivity()).restoreSysRingerMode();
        // A still-pending start message means location was never started, so only the message is
        // dropped. Otherwise the running location manager is stopped and destroyed.
        if(mHandler.hasMessages(START_LOCATION_SERVICE_MSG)) {
            mHandler.removeMessages(START_LOCATION_SERVICE_MSG);
        } else {
            PGLocationManager.getInstance().stop();
            PGLocationManager.getInstance().destroy();
        }
        PhotoProcesser.getInstance().unBind(getActivity());
        GLogger.i(TAG, "onPause end" + this);
    }

    /**
     * Chooses the preview model from mIsLiveEffectOn. The live model gets the normal render type
     * and the mode's current sub-effect; otherwise a plain preview model is made. Callers must
     * attach the result to the camera base themselves.
     */
    private void initPreviewModel() {
        if (mIsLiveEffectOn) {
            mPreviewModel = new LivePreviewModelAfterHoneycomb();
            ((AbsLivePreviewModel)mPreviewModel).setRenderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
            ((AbsLivePreviewModel)mPreviewModel).setEffect(mModeCameraModel.getSubEffect());
        } else {
            mPreviewModel = new PreviewModel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreateView");
        // Inflates the layout and wires its preview-size, menu and gesture listeners back to this
        // fragment before the focus view and mode controller are set up.
        View v = View.inflate(getActivity(), R.layout.camera_container, null);
        mViewHolder = createViewHolder(v);
        mViewHolder.cameraLayout.setPreviewChangedListener(this);
        mViewHolder.mTopMenuView.setController(this);
        mViewHolder.mCameraBottomMenuView.setListener(this);
        mViewHolder.mTapCaptureTipHolderView.setOnCustomGentureListener(this);
        // set up the focus view
        mFocusViewUIManager = new FocusViewUIManager();
        mFocusViewUIManager.initFocusView(v);

        // The controller starts here, after the focus view exists. changeMode or onDestroy stops
        // it.
        mModeCamera.onStart(mViewHolder,this);
        GLogger.i(TAG, "onCreateView end");
        return v;
    }

    /**
     * Sends a new preview view size to the focus manager only when it differs from the stored one;
     * a repeated 1080x1920 report, for example, is ignored. Without a focus manager nothing is
     * stored, so the next report is compared with the old size.
     */
    @Override
    public void onPreviewChanged(boolean changes, int width, int height) {
        SizeInfo sizeInfo = new SizeInfo(width, height);
        if (mFocusManager != null && !sizeInfo.equals(previewViewSize)) {
            previewViewSize = sizeInfo;
            mFocusManager.setPreview(previewViewSize.getWidth(), previewViewSize.getHeight());
        }
    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy cameraDevice) {
        super.onCameraOpen(cameraId, cameraDevice);
        // The mode controller reacts first, then its autofocus opt-out is applied to the focus
        // manager again.
        if (mModeCamera != null) {
            mModeCamera.onCameraOpen(cameraId, cameraDevice);
            mFocusManager.closeSensorFocus(mModeCamera.isIgnoreAutoFocus());
        }

        // The render setting can change while the camera is closed. If it no longer matches, a
        // preview model of the other kind is built and attached before the surfaces are bound
        // below.
        boolean liveEffectOn = CameraBusinessSettingModel.instance().isRenderEnable();
        if (mIsLiveEffectOn != liveEffectOn) {
            mIsLiveEffectOn = liveEffectOn;
            initPreviewModel();
            mModeCameraModel.getCameraBase().setPreviewModel(mPreviewModel);
        }

        updateTopMenuBar();
        // With fewer than two cameras the switch control is also disabled, on top of
        // updateTopMenuBar hiding its icon.
        if(CameraUtils.getCameraNumber() < 2) {
            mViewHolder.mTopMenuView.disableSwitchCameraView();
        }
        CameraSettingModel.instance().updateParameters(-1);
        SizeInfo previewSize = CameraSettingModel.instance().getPreviewSize();
        // Aspect ratio of the chosen preview size: 1280x720 gives 1280/720 ≈ 1.78. The float cast
        // prevents integer division, which would give 1.
        mViewHolder.cameraLayout.setPreviewScale((float) previewSize.getWidth() / previewSize.getHeight());

        GLogger.i(TAG, "start setSurfaceVisibility");
        // The surfaces are bound again because the preview model may have just been replaced.
        mPreviewModel.init(mViewHolder.mPreviewView.getSurfaceView(), mViewHolder.mPreviewView.getRenderSurfaceView(), this);
        mPreviewModel.setSurfaceVisibility(mViewHolder.mPreviewView.getSurfaceView(), mViewHolder.mPreviewView.getRenderSurfaceView());

        mFocusManager.setFocusCallBack(this);
    }

    @Override
    public void preStartPreview() {
        super.preStartPreview();
        if (mModeCamera != null) {
            mModeCamera.preStartPreview();
        }

        // The display rotation comes from a stored per-facing adjustment, using the front or back
        // value for the current camera.
        int degree;
        if (mModeCameraModel.isFrontCamera()) {
            degree = CameraBusinessSettingModel.instance().getFrontPreviewAdjustDegree();
        } else {
            degree = CameraBusinessSettingModel.instance().getBackPreviewAdjustDegree();
        }

        mModeCameraModel.getCameraBase().getCameraDevice().setDisplayOrientation(degree);

        if (mPreviewModel != null) {
            mPreviewModel.preStartPreview();
        }

        // Buffers are queued only when render or the mode needs frames; onStopPreview removes the
        // callback under the same test.
        if(needEnablePreviewCallback()) {
            enablePreviewCallback();
        }

        adapterCameraPermission();
    }

    /**
     * Shows a dialog pointing the user to system settings when either device-adapter permission
     * flag is set and settings report the dialog as not yet shown. The second flag selects its own
     * message text.
     */
    private void adapterCameraPermission() {
        if(GAdapter.IS_XIAO_MI_CAMERA_PERMISSION || GAdapter.IS_MEI_ZU_CAMERA_PERMISSION) {
            boolean haveShown = CameraBusinessSettingModel.instance().haveShowAdapterCameraPermissionDialog();
            if(!haveShown) {
                int msgId = R.string.xiaomi_camera_permission_notify;
                if(GAdapter.IS_MEI_ZU_CAMERA_PERMISSION) msgId = R.string.meizu_camera_permission_notify;

                Resources resources = getActivity().getResources();
                CommonAlertDialog dialog = new CommonAlertDialog(getActivity(),
                        resources.getString(msgId),
                        "exsit_title",
                        resources.getString(R.string.cs_tips));
                dialog.setPositiveOnClickLister(new CommonAlertDialog.PositiveOnClickLister() {
                    @Override
                    public void onClick(CommonAlertDialog dialog) {
                        dialog.cancel();
                        // First flag: opens this app's detail settings page, falling back to the
                        // application list screen if starting that intent throws. Other flag:
                        // opens the general settings screen.
                        if(GAdapter.IS_XIAO_MI_CAMERA_PERMISSION) {
                            try {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", "us.renbenix.baby360", null);
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception ex) {
                                Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                                startActivity(intent);
                            }
                        } else {
                            try {
                                Intent intent = new Intent("android.settings.SETTINGS");
                                startActivity(intent);
                            } catch (Exception e) {
                                //防魅族没有系统设置界面
                            }
                        }
                    }
                });
                dialog.setNegativeOnClickLister(new CommonAlertDialog.NegativeOnClickLister() {
                    @Override
                    public void onClick(CommonAlertDialog dialog) {
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        }
    }

    @Override
    public void onStopPreview() {
        super.onStopPreview();
        // Pauses focus handling so no focus runs on a stopped preview; onStartPreview resumes it.
        mFocusManager.setPreviewPause(true);
        if (mModeCamera != null) {
            mModeCamera.onStopPreview();
        }

        if(needEnablePreviewCallback()) {
            disablePreviewCallback();
        }
    }
    @Override
    public void onStartPreview() {
        super.onStartPreview();
        GLogger.i(TAG, "onStartPreview");
        mFocusManager.setPreviewPause(false);
        if (mModeCamera != null) {
            mModeCamera.onStartPreview();
        }
        // Measures the preview view now that preview runs, then initSensorFocus hands that size to
        // the focus manager.
        previewViewSize = new SizeInfo(mViewHolder.mPreviewView.getWidth(), mViewHolder.mPreviewView.getHeight());
        initSensorFocus();

        // On two flagged device groups, a flash light that is on is applied again after preview
        // starts, via updateParameters(8).
        if(GAdapter.IS_HTC_G11_ALL || GAdapter.IS_MEITU_KISS) {
            if(CameraSettingModel.instance().isOpenFlashLight()){
                CameraSettingModel.instance().updateParameters(8);
            }
        }

        UtilStorage storage = UtilStorage.getInstance();
        String path = CameraBusinessSettingModel.instance().getPictureSavePath();
        long freespace = storage.getAvailableStorage(path);
        // Warns about low or missing storage but, unlike onShutterBtnClick, does not block
        // anything. Zero gets the no-storage message and anything under MIN_TAKE_SPACE gets the
        // low-memory one.
        if (0 == freespace) {
            RotateTextToast toast = new RotateTextToast(getActivity(),
                    R.string.no_storage_to_take_picture, 0);
            toast.show();
        } else if (MIN_TAKE_SPACE > freespace) {
            RotateTextToast toast = new RotateTextToast(getActivity(),
                    R.string.not_enought_mem, 0);
            toast.show();
        }

        if (GAdapter.IS_MEIZU) {
            CameraSettingModel.instance().updateParameters(0);
        }

        // The hosting activity's background tasks start only once preview is running.
        if(getActivity() instanceof CameraActivity) {
            ((CameraActivity)getActivity()).startAllBgTask();
        }

        GLogger.i(TAG, "onStartPreview end");
    }

    /**
     * Needs both a focus manager and a measured preview size. After onReleaseCamera the size is
     * null, so this does nothing until the next onStartPreview.
     */
    private void initSensorFocus() {
        GLogger.i(TAG, "initSensorFocus mFocusManager = " + mFocusManager + " previewViewSize = " + previewViewSize);
        if (null == mFocusManager || null == previewViewSize) {
            return;
        }
        mFocusManager.setPreview(previewViewSize.getWidth(), previewViewSize.getHeight());
        // Fixed order: preview size first, then camera parameters are loaded, then the first focus
        // is triggered and sensor values are reset.
        mFocusManager.loadCameraParamAfterStartPreview();
        mFocusManager.startFirstFocusAfterStartPreview();
        mFocusManager.resetSensorValue();
    }

    private void updateTopMenuBar() {
        // Item 8 of the top menu is treated as the camera switch. Its icon is hidden, not removed,
        // when switching is not possible.
        TopMenuViewItem switchItem = mViewHolder.mTopMenuView.getTopMenuItem(8);
        if (couldSwitchCamera()) {
            switchItem.getRotateImageView().setVisibility(View.VISIBLE);
        } else {
            switchItem.getRotateImageView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReleaseCamera() {
        super.onReleaseCamera();
        // Hides both surfaces and destroys the preview model's resources; onCameraOpen binds and
        // shows them again.
        mViewHolder.mPreviewView.getSurfaceView().setVisibility(View.INVISIBLE);
        mViewHolder.mPreviewView.getRenderSurfaceView().setVisibility(View.INVISIBLE);
        previewViewSize = null;
        if (mPreviewModel != null) {
            mPreviewModel.destroy();
        }
        if (mModeCamera != null) {
            mModeCamera.onReleaseCamera();
        }
    }

    @Override
    protected CameraModel initCameraModel() {
        return new CameraModel();
    }

    @Override
    protected boolean needEnablePreviewCallback() {
        boolean isRenderEnable = CameraBusinessSettingModel.instance().isRenderEnable();
        // Frames are needed when live render is on or when the current mode asks for them.
        return isRenderEnable || mModeCameraModel.needEnablePreviewCallback();
    }

    @Override
    public void onTopMenuClick() {
        // Top menu taps are handled entirely by the current mode controller.
        mModeCamera.onTopMenuItemClick();
    }

    @Override
    public void onSwitchCameraClick() {
        GLogger.i(TAG, "onSwitchCameraClick");
        // Ignored while pausing, so no camera switch starts during teardown.
        if (mIsPausing) {
            return;
        }
        mModeCameraModel.getCameraBase().switchCamera(getActivity());
    }

    @Override
    public void onSwitchCamera(boolean isFront) {
        // Moving to the front camera clears any touch-focus point left over from the back camera.
        if (isFront && mFocusManager != null) {
            mFocusManager.resetTouchFocus();
        }
        mModeCamera.onSwitchCamera(isFront);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // While pausing, the buffer is not queued again, so the buffered callback delivers no
        // further frames until enablePreviewCallback queues a buffer.
        if (mIsPausing) {
            return;
        }

        mModeCamera.onPreviewFrame(data, camera, mIsLiveEffectOn);
        // The same buffer is handed back after the controller has used the frame. With buffered
        // callbacks, a frame is only delivered into a queued buffer.
        mModeCameraModel.getCameraBase().addCallbackBuffer(mPreviewBuffer);
    }

    @Override
    public boolean couldSwitchCamera() {
        // Switching is offered only with at least two cameras; updateTopMenuBar and onCameraOpen
        // both rely on this count.
        return CameraUtils.getCameraNumber() >= 2;
    }

    /**
     * Replaces the mode model and controller when the factory reports a real change. The old model
     * is destroyed before the new one is created, and the new controller is built from the new
     * model, so this order has to stay.
     */
    public void changeMode(String mode) {
        mCurrentMode = mode;
        if (!ModeCameraFactory.isModeChanged(mode, mModeCamera)) {
            return;
        }

        //释放控制类引用的实体资源
        mModeCameraModel.destroyMode();
        mModeCameraModel = createModeCameraModel(mode);
        mModeCamera.onStop();
        mModeCamera = createModeCamera(mode);
        mModeCamera.onStart(mViewHolder,this);
        if (mFocusManager != null) {
            mFocusManager.closeSensorFocus(mModeCamera.isIgnoreAutoFocus());
        }
        updateTopMenuBar();
        // Live render: the render type, the effect and the facing-specific render parameters are
        // reset for the new mode. Otherwise frames are no longer needed and the callback is
        // removed.
        if (mIsLiveEffectOn) {
            ((AbsLivePreviewModel)mPreviewModel).setRenderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
            ((AbsLivePreviewModel)mPreviewModel).setEffect(mModeCameraModel.getSubEffect());
            ((AbsLivePreviewModel)mPreviewModel).resetRenderParams(mModeCameraModel.isFrontCamera());
        } else {
            disablePreviewCallback();
        }
    }

    //onShutterBtnClick 触发点击动作
    @Override
    public void onShutterBtnClick() {
        // Shared shutter path for the button, the volume-key runnable and direct callers. Each
        // guard returns with no shot: pausing, the mode refusing, a shot already in progress or a
        // stopped preview, then the storage and processor checks below.
        if (mIsPausing) {
            return;
        }
        if (!mModeCamera.isCanTakePicture()) {
            return;
        }
        CameraManager.CameraState state = getCameraModel().getCameraState();
        if (state == CameraManager.CameraState.SNAP_IN_PROGRESS || state == CameraManager.CameraState.PREVIEW_STOPPED) {
            GLogger.w(TAG, "onShutterBtnClick state = " + state + ", capture abort!");
            return;
        }

        // Unlike onStartPreview, storage problems block the shot here: 5 MiB free is below
        // MIN_TAKE_SPACE and shows the low-memory toast. A busy photo processor shows the too-fast
        // toast.
        UtilStorage storage = UtilStorage.getInstance();
        String path = CameraBusinessSettingModel.instance().getPictureSavePath();
        long freespace = storage.getAvailableStorage(path);
        if (0 == freespace) {
            RotateTextToast toast = new RotateTextToast(getActivity(),
                    R.string.no_storage_to_take_picture, 0);
            toast.show();
            return;
        } else if (MIN_TAKE_SPACE > freespace) {
            RotateTextToast toast = new RotateTextToast(getActivity(),
                    R.string.not_enought_mem, 0);
            toast.show();
            return;
        } else if (!PhotoProcesser.getInstance().canProcessPicture()){
            RotateTextToast toast = new RotateTextToast(getActivity(),
                    R.string.operation_too_fast, 0);
            toast.show();
            return;
        }
        //  点击 触发相机点击拍照动作上报上
        PGEventBus.getInstance().post(new OnShutterBtnClickEvent());
        mModeCameraModel.vibrate();
        mModeCamera.onShutter();
        // Focus is paused and the state set to SNAP_IN_PROGRESS before the shot begins, so a
        // second click meets the state check above and is dropped.
        mFocusManager.setPreviewPause(true);
        getCameraModel().setCameraState(CameraManager.CameraState.SNAP_IN_PROGRESS);
        // Back camera with autofocus support: the capture goes through the focus manager. Front
        // camera or no autofocus: capture() runs at once. The statistics call is made only on the
        // focus branch.
        if (!mModeCameraModel.isFrontCamera() && FocusManager.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, CameraSettingModel.instance().getSupportedFocusModes())) {
            mFocusManager.doCapture();
            // 触发相机点击拍照动作,上报类型
            String role = Baby360.getMyAlbum().getMyRoleName();
            Statistics.TakePic.take_pic("点击拍照(" + role + ")", mModeCameraModel.getSubEffect());
        } else {
            capture();
        }
    }

    @Override
    public void onShutterBtnLongClick() {
        GLogger.i(TAG, "onShutterBtnLongClick");
        // A long press starts a shutter-down focus only on the back camera, only when idle, and
        // only if a snap is not already waiting for focus to finish.
        if (!mModeCameraModel.isFrontCamera() && getCameraModel().getCameraState() == CameraManager.CameraState.IDLE &&
                !"STATE_FOCUSING_SNAP_ON_FINISH".equals(mFocusManager.getState())) {
            mFocusManager.onShutterDown();
        }
    }

    @Override
    public void onShutterBtnMoving() {
        // Moving the finger releases that focus with onShutterUp.
        if (!mModeCameraModel.isFrontCamera() && mFocusManager != null) {
            mFocusManager.onShutterUp();
        }
    }

    // 点击拍照按钮时自动进行聚焦操作
    public void onShutterButtonFocus(boolean isShutterDown) {

        // Same gating as the long-press path, back camera and idle state; the flag chooses
        // onShutterDown or onShutterUp.
        if (mIsPausing) {
            return;
        }
        GLogger.i(TAG, "onShutterButtonFocus getCameraModel().getCameraState() = " + getCameraModel().getCameraState());
        if (!mModeCameraModel.isFrontCamera() && getCameraModel().getCameraState() == CameraManager.CameraState.IDLE) {
            GLogger.i(TAG, "isShutterDown=" + String.valueOf(isShutterDown));
            if (isShutterDown) {
                mFocusManager.onShutterDown();
            } else {
                mFocusManager.onShutterUp();
            }
        }
    }

    @Override
    public void onGalleryEnterClick() {
        // The checks run in order: no free space, then a missing sandbox database file, then a
        // busy camera. Only when all of them pass is the gallery opened and this activity
        // finished.
        UtilStorage storage = UtilStorage.getInstance();
        String path = CameraBusinessSettingModel.instance().getPictureSavePath();
        long freespace = storage.getAvailableStorage(path);
        if (0 == freespace) {
            RotateTextToast toast = new RotateTextToast(getActivity(), R.string.push_path_error, 0);
            toast.show();
        } else if (!new File(SandBoxConstants.SAND_B0X_DB_PATH).exists()) {
            RotateTextToast toast = new RotateTextToast(getActivity(), R.string.album_db_error, 0);
            toast.show();
        } else {
            mModeCameraModel.vibrate();
            if (getCameraModel().getCameraState() != CameraManager.CameraState.IDLE) {
                RotateTextToast rotateTextToast = new RotateTextToast(getActivity(), getResources().getString(R.string.operation_too_fast),
                        getOrientation());
                rotateTextToast.show();
            } else {
                // 跳转到GalleryActivity页面
                startActivity(new Intent(getActivity(), GalleryActivity.class));
                getActivity().finish();
            }
        }
    }

    //onCancelCamera 取消返回
    @Override
    public void onCancelCamera() {
        //返回数据发生改变
        IntentBufferDataManager.get().setIntent(Activity.RESULT_CANCELED,getActivity().getIntent());
        //如果拍过照，相册主页面刷新
        if (mIsTakePic) {
            // Posted only when a shot was taken, so the album timeline reloads only after this
            // screen captured something.
            PGEventBus.getInstance().post(new RefreshTimeLineEvent());
        }
        getActivity().finish();
        //上报 返回退出
        String role = Baby360.getMyAlbum().getMyRoleName();
        Statistics.TakePic.take_pic("点击返回(" + role + ")");
    }

    @Override
    public void gotoTakeVideo() {

    }

    /**
     * Collects update bits and applies them once the camera is idle and not focusing; otherwise
     * one retry is scheduled for 1 s later. MainHandler calls back with 0, which keeps the stored
     * bits. Example: calls with 2 and then 4 during a snap leave mUpdateSet = 6 and one pending
     * message; once idle, updateParameters(6) runs and the set returns to 0.
     */
    public void setCameraParametersWhenIdle(int additionalUpdateSet) {
        mUpdateSet |= additionalUpdateSet;
        if (getCameraModel().getCameraState() == CameraManager.CameraState.IDLE &&
                (!"STATE_FOCUSING".equals(mFocusManager.getState()))) {
            CameraSettingModel.instance().updateParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            // At most one retry message is pending at a time.
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        super.setOrientation(degree, animation);
        // Stored for getOrientation and passed to the mode controller and, when the preview model
        // is a live one, to the render model.
        mOrientation = degree;
        if (mModeCamera != null) {
            mModeCamera.setOrientation(degree);
        }
        if (mPreviewModel instanceof AbsLivePreviewModel) {
            ((AbsLivePreviewModel)mPreviewModel).setOrientation(degree);
        }
        GLogger.i("Test", "Set orientation:"+degree);
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Switches the current sub-effect. A type key that differs from the current type changes the
     * type, using the given sub-effect or else the type's last-used one, defaulting to its first
     * effect. Otherwise the sub-effect key is applied within its own type, and a null sub-effect
     * then changes nothing beyond the save step.
     */
    private void changeEffect(String effectTypeKey, String subEffectKey) {
        // 保存当前滤镜类型下的滤镜效果
        String lastSubEffect = mModeCameraModel.getSubEffect();
        // The outgoing sub-effect is saved under its type first, so returning to that type later
        // restores it.
        EffectType lastEffectType = EffectModel.getInstance().getEffectTypeByEffectKey(lastSubEffect);
        if(lastEffectType != null) {
            CameraBusinessSettingModel.instance().setSubEffectForEffectMode(lastEffectType.getKey(), lastSubEffect);
        }

        // A null type key, as sent by a fling within one type, always takes the else branch.
        if (effectTypeKey != null && (lastEffectType == null || !effectTypeKey.equals(lastEffectType.getKey()))) {
            // 切换滤镜类型时
            if(subEffectKey == null) {
                // 当所传子效果key为空的情况下，重新获取子效果key
                List<Effect> subEffects = EffectModel.getInstance().getEffectsByTypeKey(effectTypeKey);
                subEffectKey = CameraBusinessSettingModel.instance().getLastUsingSubEffect(effectTypeKey, subEffects.get(0).getKey());
            }
            mModeCameraModel.setSubEffect(subEffectKey);
            EffectModel.getInstance().clearEffectNewFlag(subEffectKey);
            CameraBusinessSettingModel.instance().setPreferredEffect(effectTypeKey, subEffectKey);
            EffectType effectType = EffectModel.getInstance().getEffectTypeByKey(effectTypeKey);
            //update preview info
            if (effectType != null && !"C360_Type_None".equals(effectType.getName())) {
                mViewHolder.showPreviewTips(effectType.getName(), null);
            }
        } else {
            // 滤镜类型不变时（即切换了同一滤镜类型下的不同滤镜效果）
            //如果不传子效果标识符则不能设置当前滤镜类型下的滤镜
            if (subEffectKey != null) {
                EffectType effectType = EffectModel.getInstance().getEffectTypeByEffectKey(subEffectKey);
                if (effectType != null) {
                    mModeCameraModel.setSubEffect(subEffectKey);
                    EffectModel.getInstance().clearEffectNewFlag(subEffectKey);
                    CameraBusinessSettingModel.instance().setPreferredEffect(effectType.getKey(), subEffectKey);
                    //update preview info
                    Effect effect = EffectModel.getInstance().getEffectByKey(subEffectKey);
                    if (effect != null) {
                        String msg = null;
                        // The unsupported-render warning is added when the effect has no
                        // pre-command and is not the none effect; it appears under the effect
                        // name.
                        if (!effect.havePreCmd() && !"C360_None".equals(effect.getKey())) {
                            msg = getActivity().getResources().getString(R.string.render_not_support);
                        }
                        mViewHolder.showPreviewTips(effect.getName(), msg);
                    }
                }
            }
        }
    }

    public void onEvent(EffectChangeEvent event) {
        changeEffect(event.getEffectTypeKey(), event.getSubEffectKey());
    }

    public void onEvent(HidePicturePreviewEvent event) {
        // Only events tagged with this activity's simple class name are handled, the same tag
        // capture() sets on ShowPicturePreviewEvent, so events from other screens are ignored.
        if(!event.getFromTag().equals(getActivity().getClass().getSimpleName())) {
            GLogger.i(TAG, "Not my event, ignore! From:" + event.getFromTag());
            return;
        }

        GLogger.e("JTest12", "拍后恢复预览");
        // On flagged devices with render on, preview is restored by a full release, reopen and
        // start. Elsewhere preview is stopped first unless the device or the stored adapt entry
        // marks stopping as unsupported, then started.
        if (GAdapter.IS_MTK && CameraBusinessSettingModel.instance().isRenderEnable()) {
            releaseCamera();
            openCamera();
            startPreview();
        } else {
            CameraBusinessSettingModel.CameraUnSupportPreviewAdapt adapt = CameraBusinessSettingModel.instance().getCameraAdapt();
            if (adapt != null) {
                GLogger.i(TAG, "adapt  = " + adapt);
            }

            if (!GAdapter.unSupportStopPreview() && (adapt == null || !adapt.isUnSupStop())) {
                stopPreview();
            }

            startPreview();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        GLogger.i("Test", "onSingleTapUp!!!");
        // The mode controller may consume the tap first. Taps while pausing, while not idle, or
        // while a snap waits on focus are swallowed.
        if (mIsPausing || mModeCamera.onSingleTapUp(e)) {
            return true;
        }
        CameraBusinessSettingModel businessSettingModel = CameraBusinessSettingModel.instance();
        CameraManager.CameraState state = getCameraModel().getCameraState();
        GLogger.i(TAG, "onSingleTapUp state = " + state + " mFocusManager.getState() = " + mFocusManager.getState());
        if (state != CameraManager.CameraState.IDLE || "STATE_FOCUSING_SNAP_ON_FINISH".equals(mFocusManager.getState())) {
            return true;
        }
        GLogger.i(TAG, "mModeCameraModel.isFrontCamera() = " + mModeCameraModel.isFrontCamera());
        // Front camera or no autofocus: a tap captures directly when tap-to-shoot is enabled and
        // otherwise does nothing. The tap is consumed in both cases.
        if (mModeCameraModel.isFrontCamera() || !FocusManager.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, CameraSettingModel.instance().getSupportedFocusModes())) {
            if (businessSettingModel.getTouchScreenTakePic()) {
                mFocusManager.setPreviewPause(true);
                getCameraModel().setCameraState(CameraManager.CameraState.SNAP_IN_PROGRESS);
                capture();
            }
            return true;
        }
        boolean ret = true;
        //判断是否支持触屏对焦
        boolean supportTouchFocus = isSupportTouchFocus();
        // On the back camera with autofocus, only taps inside the layout's focus area reach the
        // focus manager; taps outside it return true without focusing.
        if (mViewHolder.cameraLayout.isInFocusTouchArea(e.getX(), e.getY())) {
            ret = mFocusManager.onTouch(e, supportTouchFocus);
        }
        return ret;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean isChange = false;
        GLogger.i(TAG, "onFling");
        // A horizontal velocity beyond 1024 in either direction changes the effect: positive steps
        // back one, negative steps forward one. Slower flings return false.
        boolean left = velocityX > 1024;
        boolean right = velocityX < -1024;
        if (left || right) {
            final boolean isEffectCamera = mModeCameraModel instanceof EffectCameraModel;
            final boolean renderEnable = CameraBusinessSettingModel.instance().isRenderRealEnable();
            // Effect model with real render on: steps through the sub-effects of the current type,
            // which needs at least two of them.
            if (isEffectCamera && renderEnable) {//如果是特效模式并且render开启
                String subEffect = mModeCameraModel.getSubEffect();
                EffectType effectType = EffectModel.getInstance().getEffectTypeByEffectKey(subEffect);
                if (effectType == null || effectType.getEffects() == null || effectType.getEffects().size() <= 1) {
                    return false;
                }

                int index = effectType.getIndexOfEffectName(subEffect);
                if (index == -1) {
                    return false;
                }

                if (left) {
                    index = index - 1;
                } else {
                    index = index + 1;
                }
                changeEffect(null, effectType.getEffect(index).getKey());
                // The indicator position wraps: with 5 effects, index 5 becomes 0 and -1 becomes
                // 4.
                int size = effectType.getEffects().size();
                GLogger.i("size = ", "effect size = " + size);
                if (index == size) {
                    index = 0;
                }
                if (index == -1) {
                    index = size - 1;
                }
                mViewHolder.mCameraFilterIndicator.setCurrentItem(index);
                isChange = true;
            } else {//滤镜模式
                // Otherwise steps between filter types. The current type's position is found by
                // key, and the method returns false when it is absent or when fewer than two types
                // exist.
                String subEffect = mModeCameraModel.getSubEffect();
                List<EffectType> typeList = EffectModel.getInstance().getEffectTypes(Effect.Type.Filter);
                if (typeList == null || typeList.size() <= 1) {
                    return false;
                }

                EffectType effectType = EffectModel.getInstance().getEffectTypeByEffectKey(subEffect);

                int index = -1;
                //查看当前index
                for (int i = 0; i < typeList.size(); i++) {
                    if (effectType != null && effectType.getKey() != null) {
                        if (effectType.getKey().equals(typeList.get(i).getKey())) {
                            index = i;
                        }
                    }
                }

                if (index == -1) {
                    return false;
                }
                if (left) {
                    index = index - 1;
                } else {
                    index = index + 1;
                }
                // Wraps around. With 4 types, stepping back from 0 gives -1, plus 4 is 3; stepping
                // forward from 3 gives 4, and 4 % 4 is 0. Passing a null sub-effect lets
                // changeEffect pick the type's last-used one.
                while (index < 0) {
                    index += typeList.size();
                }
                effectType = typeList.get(index % typeList.size());
                changeEffect(effectType.getKey(), null);
                isChange = true;
            }
        }
        return isChange;
    }

    private boolean isSupportTouchFocus() {
        List<String> unSupportTouchList = new ArrayList<String>();
        return !unSupportTouchList.contains(mCurrentMode);
    }

    public String getCurrentMode() {
        return mCurrentMode;
    }

    // 根据前后置摄像头、镜像设置和界面方向计算照片方向后交给模式相机处理
    @Override
    public void onPictureTaken(byte[] data, byte[] exifData, Camera camera, SizeInfo adjustSize, int adjustOrientation) {
        // A picture that arrives while pausing is dropped; only the touch block is released.
        if (mIsPausing) {
            mViewHolder.releaseTouchEvent();
        } else {
            GLogger.i(TAG, "onPictureTaken");
            // Extra rotation: redressJpegDegree when redressJpeg is set, overridden to 180 on one
            // flagged device.
            int redressDegree = 0;
            if (redressJpeg) {
                redressDegree = redressJpegDegree;
            }
            if (GAdapter.IS_MEIZU_M032) {
                redressDegree = 180;
            }

            CameraBusinessSettingModel settingModel = CameraBusinessSettingModel.instance();
            // With o = getOrientation() and r = redressDegree, all mod 360: back camera uses o + r
            // + 90 (o = 90, r = 0 gives 180). Front camera with the mirror setting either mirrors
            // the data with 90 and uses r + 90 + o, or, when redressMirror is set, keeps the data
            // and uses o + 270 - r + 360.
            if (mModeCameraModel.isFrontCamera()) {
                if (settingModel.getFrontCameraMirrorState()) {
                    if (!redressMirror) {
                        byte[] mirrorData = mModeCameraModel.setCameraMirror(data, 90);
                        mModeCamera.onPictureTaken(mirrorData, exifData, camera, adjustSize, (redressDegree + 90 + getOrientation()) % 360);
                    } else {
                        int orientation = 270 - redressDegree + 360;
                        orientation = (getOrientation() + orientation) % 360;
                        mModeCamera.onPictureTaken(data, exifData, camera, adjustSize, orientation);
                    }
                } else {
                    // Front camera without the mirror setting: r + 270 - o + 360, so o = 90 gives
                    // 180. With redressMirror the data is mirrored with 0 and o + 90 + r is used,
                    // plus 180 when o is 0 or 180 (o = 0 gives 270, o = 90 gives 180).
                    if (!redressMirror) {
                        mModeCamera.onPictureTaken(data, exifData, camera, adjustSize, (redressDegree + 270 - getOrientation() + 360) % 360);
                    } else {
                        byte[] mirrorData = mModeCameraModel.setCameraMirror(data, 0);
                        int orientation = 90 + redressDegree;
                        orientation += (getOrientation() % 180 == 0 ? 180 : 0);
                        orientation = (getOrientation() + orientation) % 360;
                        mModeCamera.onPictureTaken(mirrorData, exifData, camera, adjustSize, orientation);
                    }
                }
            } else {
                mModeCamera.onPictureTaken(data, exifData, camera, adjustSize, (getOrientation() + redressDegree + 90) % 360);
            }
            // The touch block set by capture() is lifted after every picture, whether paused or
            // not.
            mViewHolder.releaseTouchEvent();
        }
    }

    @Override
    public void onPictureTakenFail(int reason) {
        // Releases the touch block first in every case.
        mViewHolder.releaseTouchEvent();
        // A timeout shows a dialog, tells any post-capture preview to give up, then releases and
        // reopens the same camera id; a failure to open goes to onCameraOpenFail. Any other reason
        // only shows a short toast.
        if (reason == FAILED_TIME_OUT) {
            GLogger.d(TAG, "onPictureTakenFail,拍照失败，重启相机");
            BSDialogUtils.showDialogNoTitle(getActivity(),
                    R.string.take_picture_over_time, R.string.yes, BSDialogUtils.NO_RES, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }, null);
            if (mModeCameraModel.needShowPreview()) {
                PGEventBus.getInstance().post(new TakePictureOverTimeEvent());
            }
            mModeCameraModel.getCameraBase().releaseCamera();
            try {
                mModeCameraModel.getCameraBase().openCamera(mModeCameraModel.getCameraBase().getCurCameraId());
            } catch (Exception e) {
                onCameraOpenFail(e);
                e.printStackTrace();
            }

        } else {
            RotateTextToast toast = new RotateTextToast(getActivity(), R.string.take_failed_error_jpg, 0);
            toast.show(RotateTextToast.TOAST_DURATION_SHORT);
        }
    }

    @Override
    public void autoFocus() {
        // Focus requests are ignored while pausing; results arrive in PGAutoFocusCallback.
        if (mIsPausing) {
            return;
        }
        mModeCameraModel.getCameraBase().autoFocus(mAutoFocusCallback);
    }

    @Override
    public void cancelAutoFocus() {
        if (mIsPausing) {
            return;
        }
        CameraManager.CameraState state = getCameraModel().getCameraState();
        // Cancel is sent only while both the preview and the camera are still running.
        if (state != CameraManager.CameraState.PREVIEW_STOPPED && state != CameraManager.CameraState.CAMERA_STOPPED) {
            mModeCameraModel.getCameraBase().cancelAutoFocus();
        }
    }

    @Override
    public void setFocusParameters() {
    }

    // take photo
    @Override
    public boolean capture() {
        // Focus is paused even when the capture is then refused because the fragment is pausing.
        mFocusManager.setPreviewPause(true);
        if (mIsPausing) {
            return false;
        }

        // The transparent overlay frame blocks touches until onPictureTaken, onPictureTakenFail or
        // a tap on the frame releases it.
        mViewHolder.holdTouchEvent();

        // If the delayed location start has not fired yet, it runs now, so a location can be
        // cached before the shot.
        if(mHandler.hasMessages(START_LOCATION_SERVICE_MSG)) {
            mHandler.removeMessages(START_LOCATION_SERVICE_MSG);
            startLocationService();
        }

        CameraBusinessSettingModel.instance();
        mModeCamera.preTakePicture();
        mModeCameraModel.takePicture(this, this);
        // Modes that show a post-capture preview get an event tagged with this activity's name;
        // the HidePicturePreviewEvent handler checks that same tag.
        if (mModeCameraModel.needShowPreview()) {
            PictureInfo pictureInfo = mModeCameraModel.makePictureInfo(null, null, 0);

            BaseEvent event = new ShowPicturePreviewEvent(pictureInfo, null, true,
                    mModeCameraModel.canReplaceEffectAfterTaken());
            event.setFromTag(getActivity().getClass().getSimpleName());
            PGEventBus.getInstance().post(event);
        }
        // mIsTakePic=true 表示拍过照片
        mIsTakePic = true;
        return true;
    }

    @Override
    public void showStart() {
        // Focus indicator updates are skipped while pausing; clear and the area and size changes
        // below are not.
        if (mIsPausing) {
            return;
        }
        mFocusViewUIManager.showFocusStart(getActivity());
    }

    @Override
    public void showSuccess(boolean timeout) {
        if (mIsPausing) {
            return;
        }
        mFocusViewUIManager.showFocusSuccess(timeout);
    }

    @Override
    public void showFail(boolean timeout) {
        if (mIsPausing) {
            return;
        }
        mFocusViewUIManager.showFocusFail(timeout);
    }

    @Override
    public void clear() {
        mFocusViewUIManager.clearFocus();
    }

    @Override
    public void onSetFocusArea(int x, int y, int previewW, int previewH) {
        mFocusViewUIManager.setFocusArea(x, y, previewW, previewH);
    }

    @Override
    public void onSetFocusSize(int w, int h) {
        mFocusViewUIManager.setFocusSize(w, h);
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

    /**
     * True once capture() has started a shot; nothing in this class sets it back to false.
     */
    public boolean isTakenPic() {
        return mIsTakePic;
    }

    /**
     * The mode controller gets first claim on the key. Back only vibrates and returns false,
     * leaving the back action to the caller. Volume keys are always consumed and act according to
     * the stored sound key mode.
     */
    public boolean handleKeyBack(final KeyEvent event) {
        if (mIsPausing) {
            return false;
        }

        boolean ret = false;
        int keyCode = event.getKeyCode();
        if (mModeCamera.onKeyDown(keyCode)) {
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            mModeCameraModel.vibrate();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            // The stored mode string becomes the enum by name; Enum.valueOf throws
            // IllegalArgumentException if it matches no constant.
            @SuppressWarnings("unchecked")
            Class<CameraBusinessSettingModel.SoundKeyMode> name = CameraBusinessSettingModel.SoundKeyMode.class;
            @SuppressWarnings({"unchecked", "rawtypes"})
            Enum<CameraBusinessSettingModel.SoundKeyMode> curMode = Enum.valueOf(name, CameraBusinessSettingModel.instance().getSoundKeyMode());
            int repeatCount = event.getRepeatCount();
            // Whether the key was up or down matters only in the volume-adjust mode.
            soundKeyAction(curMode, KeyEvent.KEYCODE_VOLUME_UP == keyCode, repeatCount);
            ret = true;
        }
        return ret;
    }

    /**
     * 音量键返回处理
     * @param curMode
     * @param isUpkeyCode
     * @param repeatCount
     */
    protected void soundKeyAction(Enum<CameraBusinessSettingModel.SoundKeyMode> curMode, boolean isUpkeyCode, int repeatCount) {
        // Shot mode acts only on the first key event, not on auto-repeats. Each press restarts a
        // 200 ms timer, so two presses 150 ms apart give one shutter click 200 ms after the
        // second. None mode adjusts the volume, creating the sound manager on first use.
        if (CameraBusinessSettingModel.SoundKeyMode.SHOT == curMode && 0 == repeatCount) {//拍照
            mVolumePressDelayHandler.removeCallbacks(mVolumePressDelayRunnable);//移除第一次的点击
            mVolumePressDelayHandler.postDelayed(mVolumePressDelayRunnable, 200);//只有当用户在200内，不按第二次音量键时，才出发点击事件
        } else if (CameraBusinessSettingModel.SoundKeyMode.NONE == curMode) {//调节音量
            if (mSoundManager == null) {
                mSoundManager = SoundManager.getSoundManager(getActivity());
            }
            mSoundManager.volumeAdjustment(isUpkeyCode);
        }
    }

    @Override
    public void onDestroy() {
        GLogger.i(TAG, "onDestroy" + this);
        super.onDestroy();
        // Pending handler work is removed before the mode controller and model are torn down, so
        // no retry or volume click runs against destroyed objects.
        mHandler.removeMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE);
        mHandler.removeMessages(LOG_CLOUD_MSG);
        mVolumePressDelayHandler.removeCallbacks(mVolumePressDelayRunnable);
        PGEventBus.getInstance().unregister(this);
        mModeCamera.onStop();
        mModeCameraModel.destroyMode();
        mPreviewBuffer = null;
        if (mSoundManager != null) {
            mSoundManager.release();
            mSoundManager = null;
        }
        // Detaches the preview model and the layout listener, so neither keeps calling into this
        // fragment.
        mModeCameraModel.getCameraBase().setPreviewModel(null);
        mViewHolder.cameraLayout.setPreviewChangedListener(null);
    }

    /**
     * Runs only in the IDLE or PREVIEW_STOPPED state. The buffer is width*height*2 bytes (1280x720
     * gives 1,843,200) and is reused when the existing one is at least that long. With live render
     * the same buffer goes to the render model before it is queued and the buffered callback is
     * set.
     */
    private void enablePreviewCallback() {
        if (mModeCameraModel.getCameraBase().getCameraState() == CameraManager.CameraState.IDLE || mModeCameraModel.getCameraBase().getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            SizeInfo previewSize = CameraSettingModel.instance().getPreviewSize();
            int previewLength = previewSize.getWidth() * previewSize.getHeight() * 2;
            GLogger.i(TAG, "previewSize.getWidth() = " + previewSize.getWidth() + " previewSize.getHeight() = " + previewSize.getHeight() + "previewLength =" + previewLength);
            if (mPreviewBuffer == null || mPreviewBuffer.length < previewLength ) {
                mPreviewBuffer = null;
                mPreviewBuffer = new byte[previewLength];
            }

            if (CameraBusinessSettingModel.instance().isRenderEnable() && mPreviewModel instanceof AbsLivePreviewModel) {
                ((AbsLivePreviewModel)mPreviewModel).setBuffer(mPreviewBuffer);
            }

            mModeCameraModel.getCameraBase().addCallbackBuffer(mPreviewBuffer);
            mModeCameraModel.getCameraBase().setPreviewCallbackWithBuffer(this);
        }
    }

    /**
     * Drops the buffer and removes the frame callback; the next enablePreviewCallback allocates a
     * new buffer.
     */
    private void disablePreviewCallback() {
        if(mPreviewBuffer != null) {
            mPreviewBuffer = null;
        }
        GLogger.i(TAG, "disablePreviewCallback");
        mModeCameraModel.getCameraBase().setPreviewCallbackWithBuffer(null);
    }
    /**
     * Starts location updates and caches the current fix, if there is one, as "latitude,longitude"
     * text such as "31.2,121.5". With no fix the cached value is left as it was.
     */
    private void startLocationService() {
        GLogger.i(TAG, "startLocationService start");
        PGLocationManager.getInstance().init(getActivity().getApplicationContext());
        PGLocationManager.getInstance().start();
        PGLocation loc = PGLocationManager.getInstance().getLocation();
        if (loc != null) {
            String locStr = String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude());
            CameraBusinessSettingModel.instance().setCachedGeoLocation(locStr);
        }
        GLogger.i(TAG, "startLocationService end");
    }

    /**
     * Factory call using the base camera model and the activity; onCreate and changeMode use it.
     */
    public ModeCameraModel createModeCameraModel(String currentMode) {
        return ModeCameraModelFactory.create(currentMode, getCameraModel(), getActivity());
    }

    public ModeCameraModel getModeCameraModel(){
        return mModeCameraModel;
    }

    /**
     * Reads mModeCameraModel, so the mode model must be created first.
     */
    public ModeCameraController createModeCamera(String currentMode) {
        return ModeCameraFactory.create(currentMode, getActivity(), mModeCameraModel);
    }

    public ViewHolder createViewHolder(View root) {
        return new ViewHolder(root);
    }

    /**
     * Drops results once the preview or camera has stopped. Otherwise it plays the focus sound
     * when enabled and passes the result on to the focus manager.
     */
    private final class PGAutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            CameraManager.CameraState state = getCameraModel().getCameraState();
            GLogger.i(TAG, "state in PGAutoFocusCallback =" + state);
            if (state == CameraManager.CameraState.PREVIEW_STOPPED || state == CameraManager.CameraState.CAMERA_STOPPED) {
                return;
            }

            boolean soundState = CameraBusinessSettingModel.instance().getSoundState();
            if (soundState) {
                SoundManager.getSoundManager(getActivity()).playFocusSound();
            }
            mFocusManager.onAutoFocus(focused);
        }
    }

    /**
     * Created in onCreate, so it runs on the thread that created the fragment. It handles the
     * deferred parameter retry and the delayed location start.
     */
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            GLogger.i(TAG, "handleMessage msg.what = " + msg.what);
            switch (msg.what) {
                case SET_CAMERA_PARAMETERS_WHEN_IDLE:
                    //update parameters while idle again
                    setCameraParametersWhenIdle(0);
                    break;
                case START_LOCATION_SERVICE_MSG:
                    startLocationService();
                    break;
            }

        }
    };

    /**
     * Looks up the layout's views once. It also owns the transparent overlay that blocks touches
     * during capture and the timed preview-tip text.
     */
    class ViewHolder {
        View root;
        CameraLayout cameraLayout;
        CameraTopMenuView mTopMenuView;
        CameraBottomMenuView2 mCameraBottomMenuView;
        TapCaptureView mTapCaptureTipHolderView;
        PreviewView mPreviewView;
        private TextView textPreviewInfo;
        private ViewGroup layoutPreviewTips;
        View takePicAnimFrame = null;
        private CameraFilterIndicator mCameraFilterIndicator;
        public ViewHolder(View v) {
            root = v;
            cameraLayout = (CameraLayout) v.findViewById(R.id.layout_camera_container);
            mTopMenuView = (CameraTopMenuView) v.findViewById(R.id.layout_camera_top_bar);
            mCameraBottomMenuView = (CameraBottomMenuView2) v.findViewById(R.id.layout_camera_bottom_bar);
            mTapCaptureTipHolderView = (TapCaptureView) v.findViewById(R.id.tap_capture_tip_holder_view);
            mPreviewView = (PreviewView) v.findViewById(R.id.layout_camera_preview);
            textPreviewInfo = (TextView) v.findViewById(R.id.text_preview_info);
            layoutPreviewTips = (ViewGroup) v.findViewById(R.id.layout_preview_tips);
            takePicAnimFrame = v.findViewById(R.id.take_pic_anim_frame);
            mCameraFilterIndicator = (CameraFilterIndicator) v.findViewById(R.id.camera_filter_indicator);
            // The filter indicator starts with five positions and the first one selected; onFling
            // moves it.
            mCameraFilterIndicator.setCount(5);
            mCameraFilterIndicator.setCurrentItem(0);
            // Tapping the overlay itself lifts the touch block.
            takePicAnimFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    releaseTouchEvent();
                }
            });
        }

        public void holdTouchEvent() {
            // Color.TRANSPARENT | 0x00FFFFFF is 0x00FFFFFF, alpha 0, so the frame is invisible but
            // still catches touches while VISIBLE.
            takePicAnimFrame.setBackgroundColor(Color.TRANSPARENT | 0x00FFFFFF);
            takePicAnimFrame.setVisibility(View.VISIBLE);
        }

        public void releaseTouchEvent() {
            takePicAnimFrame.setBackgroundColor(Color.TRANSPARENT | 0x00FFFFFF);
            takePicAnimFrame.setVisibility(View.INVISIBLE);
        }

        /**
         * Fades the overlay in over 200 ms on a 0xA0000000 background (black at alpha 160 of 255),
         * then resets it to transparent. The frame stays visible, so touches remain blocked until
         * releaseTouchEvent.
         */
        public void startAnim() {
            if(takePicAnimFrame.getVisibility() != View.VISIBLE) {
                takePicAnimFrame.setVisibility(View.VISIBLE);
            }
            takePicAnimFrame.setBackgroundColor(Color.TRANSPARENT | 0xA0000000);
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(200);
            animation.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    takePicAnimFrame.setBackgroundColor(Color.TRANSPARENT | 0x00FFFFFF);
                }
            });
            takePicAnimFrame.startAnimation(animation);
        }

        /**
         * Cancels any pending hide, then shows the info text and schedules the hide 1.5 s after
         * the show animation ends. Nothing is shown while pausing.
         */
        public void showPreviewTips(String previewInfo, String previewTips) {
            handler.removeMessages(HIDE_PREVIEW_TEXT_TIPS_MSG);
            if (!mIsPausing) {
                textPreviewInfo.setVisibility(View.VISIBLE);
                textPreviewInfo.setText(previewInfo);
                Animation animation = AnimationUtils.loadAnimation(layoutPreviewTips.getContext(), R.anim.preview_text_show);
                animation.setAnimationListener(new AnimationAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handler.sendEmptyMessageDelayed(HIDE_PREVIEW_TEXT_TIPS_MSG, 1500);
                    }
                });
                layoutPreviewTips.startAnimation(animation);
            }
        }

        public void showCameraFilter(int index) {
            mCameraFilterIndicator.setCurrentItem(index);
        }

        public void hidePreviewTips() {
            handler.removeMessages(HIDE_PREVIEW_TEXT_TIPS_MSG);
            textPreviewInfo.setVisibility(View.INVISIBLE);
        }
        private static final int HIDE_PREVIEW_TEXT_TIPS_MSG = 1;
        /**
         * Bound to the thread that creates the holder; its only message hides the preview info
         * text.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if(msg.what == HIDE_PREVIEW_TEXT_TIPS_MSG) {
                    hidePreviewTips();
                }
            };
        };
    }
}
