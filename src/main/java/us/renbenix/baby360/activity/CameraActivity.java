/*
 * Shows either a photo camera fragment or a video recording fragment in camera_container, chosen
 * by the boolean "recorder" intent extra, and lays picture or video previews over it in
 * picture_preview_container. Previews are created and removed in response to PGEventBus events,
 * which reach the activity only between its register call in onResume and its unregister call in
 * onPause. Background work such as push setup is deferred through a handler message and runs at
 * most once per instance. On a first install, default data is copied on a worker thread, and a
 * settings flag is cleared only when the copy succeeds.
 */
package us.renbenix.baby360.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.PGCameraFragment;
import com.renbenix.camera360.camera.controller.PicturePreviewFragment;
import com.renbenix.camera360.camera.event.EnterGalleryEvent;
import com.renbenix.camera360.camera.event.OnSurfaceShownEvent;
import com.renbenix.camera360.camera.event.OpenCameraEvent;
import com.renbenix.camera360.camera.event.RefreshTimeLineEvent;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.event.ShowVideoPreviewEvent;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.ui.PGOrientationEventListener;
import com.renbenix.camera360.video.HideVideoPreviewEvent;
import com.renbenix.camera360.video.PGNewVideoFragment;
import com.renbenix.camera360.video.VideoPreviewFragment;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.baby360.R;
import us.renbenix.baby360.push.utils.PushPreference;
import us.renbenix.lib.async.AsyncTask;

/**
 * Hosts the camera, video recording and preview fragments.
 */
public class CameraActivity extends BaseActivity {

    private static final String TAG = "CameraActivity";

    private static final String BUNDLE_KEY_EFFECT = "bundle_key_effect";
    public static final String BUNDLE_KEY_MODE = "bundle_key_mode";
    private static final String ON_SAVE_INSTANCE_STATE = "on_save_instance_state";

    public static final int NO_USER_ACTION_DELTA_MILLIS = 1000 * 90;  //90s
    protected static final String FEEDBACK_LOG_FILE_NAME = "feedback_common.log";
    protected static final String FEEDBACK_LOG_GZIP_NAME = "feedback_common.log.gz";

    public static final int UPDATE_USER = 0;
    public static final int NORMAL_USER = 1;
    public static final int NEW_USER = -1;

    protected PGCameraFragment mCameraFragment;
    private PicturePreviewFragment mPicturePreviewFragment;
    private VideoPreviewFragment mMoivePreviewFragment;
    /**
     * A Handler built without a Looper binds to the thread creating the activity, so the deferred
     * task runs on the main thread. It acts only on START_ALL_BG_TASK_MSG; other codes are logged
     * and passed to the base class.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            GLogger.i(TAG, "msg.what = " + msg.what);
            switch (msg.what) {
                case START_ALL_BG_TASK_MSG:
                    initAllBgTaskAfterStartPreview();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private static final int START_ALL_BG_TASK_MSG = 4;
    /**
     * Set to true only inside initAllBgTaskAfterStartPreview, so the deferred work runs once;
     * onCreate sets it back to false.
     */
    private boolean mIsStartAllBgTask = false;
    private PGOrientationEventListener mOrientationListener = null;

    /**
     * True when the activity runs in video mode; it stops the picture preview from being created
     * in that mode.
     */
    private boolean mRecorder;
    protected PGNewVideoFragment mVideoFragment;
    /**
     * True while the video preview fragment is on screen; cleared when that preview is dismissed
     * with its cancel button.
     */
    private boolean mPreviewShowing = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState, boolean crashOccur) {
    }

    /**
     * Re-reads the recorder extra and replaces whatever sits in camera_container. The reference to
     * the other fragment is set to null, so key handling and onPause no longer address a fragment
     * that was replaced.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        GLogger.i(TAG, "onNewIntent:" + intent);
        super.onNewIntent(intent);

        boolean bRecorder = intent.getBooleanExtra("recorder", false);
        mRecorder = bRecorder;
        if (!bRecorder) {
            createPGCamera();
            mVideoFragment = null;
        } else {
            startVideoFragment();
            mCameraFragment = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GLogger.i(TAG, "onSaveInstanceState");
        outState.putBoolean(ON_SAVE_INSTANCE_STATE, true);
    }

    /**
     * No bundle means a fresh start and gives true. A bundle saved by onSaveInstanceState holds
     * true under the key and gives false, and a bundle without the key also gives false, because
     * the default is true.
     */
    private boolean hasExitApp(Bundle bundle) {
        return (bundle == null) ? true : !bundle.getBoolean(ON_SAVE_INSTANCE_STATE, true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GLogger.i(TAG, "onCreate startUpdateCheck" + this);

        setContentView(R.layout.layout_fragment);
        getWindow().setBackgroundDrawable(null);
        // The flag is cleared only in onPostExecute after the copy succeeds. A launch that dies
        // mid-copy, or whose copy fails, repeats the copy next time.
        if(CameraBusinessSettingModel.instance().getBaby360AppFirstStall()) {
            installDefaultData();
        }

        mIsStartAllBgTask = false;
        UIContants.loadUIContants(this);

        // Advance camera parameters are cleared only on a fresh start; a recreation after state
        // was saved keeps them.
        boolean hasExitApp = hasExitApp(savedInstanceState);
        if (hasExitApp) {
            PGCameraPreferences.clearPrefInAdvanceParameter(this);
        }

        boolean bRecorder = false;
        Intent intent = getIntent();
        if (intent != null) {
            bRecorder = intent.getBooleanExtra("recorder", false);
        }
        mRecorder = bRecorder;

        // In photo mode initMainFragment only adds the camera fragment to this transaction, so the
        // commit here is what shows it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        initMainFragment(ft, bRecorder);
        ft.commit();

        Util.initialize(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Both copies always run: the database copy first, then the data copy, which is the left
     * operand of the && and so is always called. The result is true only when both succeed. A
     * single-thread executor is used for this one task, and shutdown lets it finish before the
     * thread ends.
     */
    private void installDefaultData() {
        AsyncTask mInitTemplateAsync = new AsyncTask() {

            @Override
            protected Boolean doInBackground(Object... params) {
                boolean db = UpdateAdapter.initDataByCopyDBFile(CameraActivity.this);
                return UpdateAdapter.doCopyData(CameraActivity.this) && db;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // o is the Boolean from doInBackground; on false the first-install flag stays set,
                // so the next onCreate copies again.
                if (!(Boolean) o) {
                    return;
                }
                //Enforcing model's save operating.
                CameraBusinessSettingModel.instance().setBaby360AppFirstStall(false);
                CameraBusinessSettingModel.instance().commitAllChange();
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        mInitTemplateAsync.executeOnExecutor(executor);
        executor.shutdown();
    }

    /**
     * Unregisters the preview fragments this activity registered on the bus. Unregistering the
     * activity again is harmless after onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        GLogger.i(TAG, "onDestroy " + this);

        if (mPicturePreviewFragment != null) {
            PGEventBus.getInstance().unregister(mPicturePreviewFragment);
        }

        if (mMoivePreviewFragment!= null) {
            PGEventBus.getInstance().unregister(mMoivePreviewFragment);
        }
        PGEventBus.getInstance().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();

        // Runs on every finish, including the back key and HideVideoPreviewEvent paths, so advance
        // parameters never outlive the screen.
        PGCameraPreferences.clearPrefInAdvanceParameter(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        GLogger.i(TAG, "onResume startUpdateCheck" + this + "intent = " + getIntent().toString());
        super.onResume();

        // The event is posted before this activity registers, so the activity itself is not yet a
        // subscriber when it goes out.
        PGEventBus.getInstance().post(new OpenCameraEvent());
        PGEventBus.getInstance().register(this);
        // onPause disables the listener and sets it to null, so each resume builds and enables a
        // new one, and its indicator is reset to 0 with no animation.
        if (mOrientationListener == null) {
            mOrientationListener = new PGOrientationEventListener(this);
            mOrientationListener.enable();
            Log.i(TAG, "OrientationListener enable");
        }
        mOrientationListener.setOrientationIndicator(0, false);
        // Keep the screen on while the camera is shown
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending deferred task is dropped while paused. mIsStartAllBgTask stays false, so a
        // later startAllBgTask can schedule it again.
        if (mHandler.hasMessages(START_ALL_BG_TASK_MSG)) {
            mHandler.removeMessages(START_ALL_BG_TASK_MSG);
        }
        GLogger.i(TAG, "onPause " + this);
        if (mOrientationListener != null) {
            Log.i(TAG, "OrientationListener disable");
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        // When the video preview is up, the recording fragment underneath is removed on pause.
        // HideVideoPreviewEvent from the cancel button then sees null and creates a fresh one
        // through startVideoFragment.
        if (mPreviewShowing && mVideoFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(mVideoFragment);
            ft.commit();
            mVideoFragment = null;
        }

        PGEventBus.getInstance().unregister(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // Back is offered in turn to the camera fragment, picture preview, video preview and
            // video fragment, and the first to return true stops the chain. If none takes it,
            // photo processing stops, the timeline is asked to refresh when a picture was taken,
            // and the activity finishes. Back always returns true, so the base class never sees
            // it.
            case KeyEvent.KEYCODE_BACK:
                if (mCameraFragment != null) {
                    handled = mCameraFragment.handleKeyBack(event);
                }
                if (!handled ) {
                    if (mPicturePreviewFragment != null) {
                        handled = mPicturePreviewFragment.handleHardKeyEvent(keyCode);
                    }
                    if (!handled && mMoivePreviewFragment != null) {
                        handled = mMoivePreviewFragment.handleKeyBack(event);
                    }

                    if(!handled && mVideoFragment != null) {
                        handled = mVideoFragment.handleKeyBack(event);
                    }
                    if (!handled) {
                        PhotoProcesser.getInstance().stop();

                        if (mCameraFragment != null && mCameraFragment.isTakenPic()) {
                            PGEventBus.getInstance().post(new RefreshTimeLineEvent());
                        }
                        finish();
                    }
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
            // Volume keys go first to the picture preview and then to the camera fragment's back
            // handler. If neither takes them, they fall through to the base class and keep their
            // system behaviour.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mPicturePreviewFragment != null) {
                    handled = mPicturePreviewFragment.handleHardKeyEvent(keyCode);
                }
                if (handled) {
                    return true;
                }

                if (mCameraFragment != null) {
                    handled = mCameraFragment.handleKeyBack(event);
                }
                if (handled) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_CAMERA:
                // Only the first down event of a held camera key fires the shutter; repeats are
                // consumed and ignored.
                if (event.getRepeatCount() == 0) {
                    if (!handled) {
                        if (mCameraFragment != null) {
                            mCameraFragment.onShutterBtnClick();
                        }
                    }
                }
                return true;

            case KeyEvent.KEYCODE_FOCUS:
                // Focus starts on the first down event and falls through to the base class;
                // onKeyUp releases it.
                if (event.getRepeatCount() == 0) {
                    if (mCameraFragment != null) {
                        mCameraFragment.onShutterButtonFocus(true);
                    }
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Releases the focus started in onKeyDown and consumes the key up event.
            case KeyEvent.KEYCODE_FOCUS:
                if (event.getRepeatCount() == 0) {
                    if (mCameraFragment != null) {
                        mCameraFragment.onShutterButtonFocus(false);
                    }
                }
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /*
    * Sets up the main fragment; invalidates the effect dictionary when the locale has changed.
    */
    private void initMainFragment(FragmentTransaction ft, boolean bRecorder) {
        GLogger.i(TAG, "initMainFragment");

        CameraBusinessSettingModel settingModel = CameraBusinessSettingModel.instance();
        String lastLanguage = settingModel.getPreferredLanguage();
        String currLanguage = Locale.getDefault().toString();

        // Example: a stored "en_US" with a current "zh_CN" invalidates the effect dictionary and
        // stores "zh_CN". An empty stored value only records the current locale, with no
        // invalidation.
        if (TextUtils.isEmpty(lastLanguage)) {
            settingModel.setPreferredLanguage(currLanguage);
        } else if (!lastLanguage.equals(currLanguage)) {
            EffectModel.getInstance().invalidEffectDict(true);
            settingModel.setPreferredLanguage(currLanguage);
        }

        // Video mode commits its own transaction in startVideoFragment and leaves ft empty; photo
        // mode adds the camera fragment to ft for the caller to commit.
        if (bRecorder) {
            startVideoFragment();
        } else {
            onCreateCameraOrVideoFragment(ft);
        }
    }

    /**
     * Creates the picture preview on the first such event unless OnSurfaceShownEvent already did,
     * registers it on the bus, then shows the event's content. In video mode the event does
     * nothing.
     */
    public void onEvent(ShowPicturePreviewEvent eventShow) {
        GLogger.i(TAG, "onEvent ShowModePickerEvent");

        if (mPicturePreviewFragment == null && !mRecorder) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
                mPicturePreviewFragment = createPicturePreviewFragment();
                bundle.putString("arguments_name_from_activity", CameraActivity.class.getSimpleName());
                mPicturePreviewFragment.setArguments(bundle);
                ft.replace(R.id.picture_preview_container, mPicturePreviewFragment);
            ft.commit();
            PGEventBus.getInstance().register(mPicturePreviewFragment);
        }

        if (!mRecorder) {
            mPicturePreviewFragment.showPicturePreviewFragment(eventShow);
        }
    }

    /**
     * Only an event arriving while no video preview exists builds one, passing the video uri, top
     * margin and title as arguments. Later events are ignored until a cancel-driven
     * HideVideoPreviewEvent sets the field back to null.
     */
    public void onEvent(ShowVideoPreviewEvent eventShow) {
        GLogger.i(TAG, "onEvent ShowVideoPreviewEvent");
        if (mMoivePreviewFragment == null ) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            mMoivePreviewFragment = new VideoPreviewFragment();
            bundle.putString("video_uri", eventShow.getVideoUri());
            bundle.putInt("top_margin", eventShow.getTopMargin());
            bundle.putString(android.content.Intent.EXTRA_TITLE, eventShow.getVideoTitle());
            mMoivePreviewFragment.setArguments(bundle);
            ft.setCustomAnimations(R.anim.video_fadein, R.anim.video_fadeout);
            ft.replace(R.id.picture_preview_container, mMoivePreviewFragment);
            ft.commit();
            PGEventBus.getInstance().register(mMoivePreviewFragment);
            mPreviewShowing = true;
        }
    }

    /**
     * A hide event not coming from the cancel button ends the activity. A cancel reuses the
     * recording fragment, or creates one if onPause removed it, then removes and unregisters the
     * preview.
     */
    public void onEvent(HideVideoPreviewEvent event) {
        if (!event.eventFromCancelBtn) {
            finish();
        } else { //user choose to take another video

            if(mVideoFragment == null) {
                startVideoFragment();
            } else {
                mVideoFragment.transUI();
            }
            GLogger.i(TAG, "onEvent HideVideoPreviewEvent mMoivePreviewFragment = " + mMoivePreviewFragment);
            if (mMoivePreviewFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(mMoivePreviewFragment);
                ft.commit();
                PGEventBus.getInstance().unregister(mMoivePreviewFragment);
                mMoivePreviewFragment = null;
                mPreviewShowing = false;
            }
        }
    }
    /*************************************
     * Adds the picture preview fragment once the surface is shown
     *************************************/
    public void onEvent(OnSurfaceShownEvent event) {
        GLogger.i(TAG, "onEvent OnSurfaceShownEvent");

        boolean needCommit = false;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mPicturePreviewFragment == null && !mRecorder) {
            needCommit = true;
            Bundle bundle = new Bundle();
            mPicturePreviewFragment = createPicturePreviewFragment();
            bundle.putString("arguments_name_from_activity", CameraActivity.class.getSimpleName());
            mPicturePreviewFragment.setArguments(bundle);
            ft.replace(R.id.picture_preview_container, mPicturePreviewFragment);
            PGEventBus.getInstance().register(mPicturePreviewFragment);
        }

        if (needCommit) {
            ft.commit();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void onEvent(EnterGalleryEvent enterGalleryEvent) {

        // The photo page is allowed when the last photo time is above 0. If the query throws, the
        // default of true is kept and the gallery still opens.
        boolean isCanEnterPhotoPage = true;
        try {
            isCanEnterPhotoPage = SandBoxSql.getInstance().getLastPhotoTakenTime() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        GalleryActivity.launch(this, isCanEnterPhotoPage);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /*
     * Registers the fragment with the orientation listener
     */
    public void registerOrientationEvent(BaseFragment dialog) {
        // Does nothing while the listener is null, that is, between onPause and the next onResume.
        if (mOrientationListener != null) {
            mOrientationListener.register(dialog);
        }
    }

    /**
     * Like registerOrientationEvent, this is a no-op while paused.
     */
    public void unRegisterOrientationEvent(BaseFragment dialog) {
        if (mOrientationListener != null) {
            mOrientationListener.unregister(dialog);
        }
    }

    /**
     * Adds the camera fragment to the given transaction.
     */
    public void onCreateCameraOrVideoFragment(FragmentTransaction ft) {
        // Only adds the fragment to ft; the caller must commit the transaction.
        mCameraFragment = createPGCameraFragment();
        ft.replace(R.id.camera_container, mCameraFragment);
    }

    public PGCameraFragment createPGCameraFragment() {
        return new PGCameraFragment();
    }

    public PicturePreviewFragment createPicturePreviewFragment() {
        GLogger.i(TAG, "createPicturePreviewFragment");

        return new PicturePreviewFragment();
    }

    /**
     * Starts background work such as push initialization after a short delay, through the handler.
     */
    public void startAllBgTask() {
        GLogger.i(TAG, "startAllBgTask");

        if (!mIsStartAllBgTask) {
            if (mHandler.hasMessages(START_ALL_BG_TASK_MSG)) {
                mHandler.removeMessages(START_ALL_BG_TASK_MSG);
            }
            mHandler.sendEmptyMessageDelayed(START_ALL_BG_TASK_MSG, 700);
        }
    }

    /**
     * Guarded by mIsStartAllBgTask so it runs once per instance. It starts the push SDK and
     * creates an empty .nomedia file in CAMERA360_ROOT when the folder check passes; that file
     * tells the Android media scanner to skip the folder. It then stores the launch time, posts
     * OnSurfaceShownEvent so the picture preview gets attached, and reads the stored location.
     */
    private void initAllBgTaskAfterStartPreview() {

        if (!mIsStartAllBgTask) {
            GLogger.i(TAG, "initAllBgTaskAfterStartPreview");
            mIsStartAllBgTask = true;

            PushManager.getInstance().initialize(getApplicationContext());

            if (FileUtils.checkFolder(FileUtils.CAMERA360_ROOT)) {

                File file = new File(FileUtils.CAMERA360_ROOT + File.separator + ".nomedia");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            setLunchTime();
			PGEventBus.getInstance().post(new OnSurfaceShownEvent());
			getGpsInfo();
            GLogger.i(TAG, "initAllBgTaskAfterStartPreview end");
        }
    }


    /**
     * Reads the lat and lon strings from the pref_last_known_location preferences, with an empty
     * string when either is absent.
     */
    public void getGpsInfo() {
        String lat = getSharedPreferences("pref_last_known_location", 0).getString("lat", "");
        String lon = getSharedPreferences("pref_last_known_location", 0).getString("lon", "");
    }

    /**
     * Stores the current epoch milliseconds under key_last_lunch_time and commits at once.
     */
    private void setLunchTime() {
        PushPreference config = new PushPreference(this);
        config.putLong("key_last_lunch_time", System.currentTimeMillis());
        config.commit();
    }

    /**
     * Unlike onCreateCameraOrVideoFragment, this commits its own transaction, as onNewIntent
     * needs.
     */
    private void createPGCamera() {
        mCameraFragment = createPGCameraFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.camera_container, mCameraFragment);
        ft.commit();
    }

    /**
     * Builds a new fragment on each call and replaces whatever camera_container holds, with its
     * own commit.
     */
    public void startVideoFragment() {
        mVideoFragment = new PGNewVideoFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.camera_container, mVideoFragment);
        ft.commit();
    }
}
