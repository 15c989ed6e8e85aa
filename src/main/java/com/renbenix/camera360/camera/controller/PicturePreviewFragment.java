/*
 * Shows a just-captured photo for review and then saves or discards it, driven by event-bus
 * messages. showPicturePreviewFragment takes the capture bytes and a copy of its PictureInfo, then
 * builds a preview or, when no preview is wanted, saves at once and posts a hide event. Most
 * camera modes scale the JPEG on a background AsyncTask; mode indices 1 and 5 go straight to the
 * model. mMakePreviewCallback stores the returned bitmaps and hands them to the view on the UI
 * thread. save and discard, reached from the view or the back key, consume the stored data and
 * post a HidePicturePreviewEvent, which the onEvent handlers answer by clearing and hiding the
 * view.
 */
package com.renbenix.camera360.camera.controller;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.CloseCameraEvent;
import com.renbenix.camera360.camera.event.HidePicturePreviewEvent;
import com.renbenix.camera360.camera.event.OnPictureSavedEvent;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.event.TakePictureOverTimeEvent;
import com.renbenix.camera360.camera.event.UpdateThumbImageEvent;
import com.renbenix.camera360.camera.model.IPicturePreviewModel;
import com.renbenix.camera360.camera.model.PicturePreviewModel;
import com.renbenix.camera360.camera.view.PicturePreviewView;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.callback.PreCallback;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.log.GLogger;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.R;
import us.renbenix.baby360.activity.CameraActivity;

public class PicturePreviewFragment extends BaseFragment implements PicturePreviewView.IPicturePreviewView {
    private static final String TAG = PicturePreviewFragment.class.getSimpleName();
    /**
     * Argument key read in onCreate; the fragment must be created with an arguments Bundle, since
     * onCreate calls getString on it without a null check.
     */
    public static final String ARGUMENTS_NAME_FROM_ACTIVITY = "arguments_name_from_activity";
    // 当前保存的图片数据
    private PictureInfo mCurPictureInfo = null;
    /**
     * Raw JPEG bytes of the current capture; set per show event and nulled once handed to the
     * model in save, discard, clearBitmapData and the no-preview path.
     */
    private byte[] mCurPictureData = null;
    /**
     * Scaled preview re-encoded as JPEG by ScaleBitmapAsyTask; stays null when scaling fails or
     * the result is under 512 bytes.
     */
    private byte[] mPreviewData=null;

    /**
     * Passed as the reuse flag to the model's preview calls: false for the first build after a
     * pause or hide, true once a build has been requested.
     */
    private boolean mNeedReuseData = false;
    // 是否需要展示预览
    private boolean mNeedShowPreview = true;
    private boolean mCurrEffectUninstalled = false;
    private String mInitEffectKey; //默认效果
    /**
     * Effect key to opacity on a 0 to 100 scale; recreated empty on each show event, and save
     * falls back to 100 when the current effect has no entry.
     */
    private Map<String, Float> mEffectMap;

    // Bitmap
    private Bitmap mOrgPicBitmap = null;
    private Bitmap mEffectPicBitmap = null;
    private ShowPicturePreviewEvent mShowPicturePreviewEvent;

    // View And Model
    private PicturePreviewView mPicturePreviewView;
    private IPicturePreviewModel mPicturePreviewModel;
    private String mFromActivityTag;
    /**
     * Receives the model's finished preview and may run off the UI thread, hence the runOnUiThread
     * hop before touching the view.
     */
    private PreCallback mMakePreviewCallback = new PreCallback() {
        @Override
        public void previewMaked(final PictureInfo pictureInfo, Bitmap preBitmap, Bitmap oriBitmap) {
            GLogger.i(TAG, "previewMaked done! preBitmap = " + preBitmap + " oriBitmap = " + oriBitmap);
            // Mode index 1 never keeps an original, so the view gets only the effect bitmap; in
            // other modes a null oriBitmap leaves the previously stored original in place.
            if (pictureInfo.getCameraModeIndex() == 1) {
                mOrgPicBitmap = null;
            } else {
                if (oriBitmap != null) {
                    mOrgPicBitmap = oriBitmap;
                }
            }
            mEffectPicBitmap = preBitmap;

            // With no live activity nothing will display these bitmaps, so they are recycled here
            // to release their memory.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //又没有被销毁，就显示
                        if (mPicturePreviewView != null && mNeedShowPreview) {
                            GLogger.i("taketimetest", "setpicture!");
                            mPicturePreviewView.setPreviewImage(mOrgPicBitmap, mEffectPicBitmap);
                            mPicturePreviewView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                //已经被销毁了，回收销毁
                if (mOrgPicBitmap != null) {
                    mOrgPicBitmap.recycle();
                    mOrgPicBitmap = null;
                }

                if (mEffectPicBitmap != null) {
                    mEffectPicBitmap.recycle();
                    mEffectPicBitmap = null;
                }
            }

        }
    };
    private boolean isFromCameraActivity = false;
    private ImageView mImgEffect;
    private boolean mIsNeedShowModeView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Stored for reference only; event filtering compares against the activity's simple class
        // name instead.
        mFromActivityTag = getArguments().getString(ARGUMENTS_NAME_FROM_ACTIVITY);
    }

    @Override
    public void onPause() {
        GLogger.i(TAG, "onPause");
        super.onPause();
        // Forces the next preview build after returning to start without reused data.
        mNeedReuseData = false;
    }

    @Override
    public void onResume() {
        GLogger.i(TAG, "onResume");
        // Cleared before the replay, as PGCameraFragment does, or the replayed event would be
        // deferred again and lost.
        mIsPausing = false;
        // Replays the single show event parked by showPicturePreviewFragment while paused, then
        // drops it so it is replayed only once.
        if (mIsNeedShowModeView && mShowPicturePreviewEvent != null) {
            mIsNeedShowModeView = false;
            showPicturePreviewFragment(mShowPicturePreviewEvent);
            mShowPicturePreviewEvent = null;
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreateView");
        // Inflated with a null parent, so the layout root's own layout parameters are not applied
        // by the inflater.
        mPicturePreviewView = (PicturePreviewView) inflater.inflate(R.layout.layout_picture_preview, null);
        mPicturePreviewView.setListener(this);
        if (getActivity() != null) {
            // Picture adjustment is offered only when hosted by CameraActivity or a subclass of
            // it.
            if (!(getActivity() instanceof CameraActivity)) {
                mPicturePreviewView.enablePictureAdjustment(false);
            }
        }
        mPicturePreviewModel = new PicturePreviewModel();
        // Exact class match, unlike the instanceof test above, so a CameraActivity subclass yields
        // false here.
        isFromCameraActivity = getActivity().getClass().equals(CameraActivity.class);
        mImgEffect = (ImageView) mPicturePreviewView.findViewById(R.id.img_effect);
        return mPicturePreviewView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // from PicturePreviewView
    @Override
    public void onEditBtnClick() {

    }


    @Override
    public void save(Bitmap orgBitmap, Bitmap effectBitmap) {
        GLogger.i(TAG, "start saveFreePuzzlePic preview picture");
        // effectAlpha is null when there is no current info, no effect, or no map entry for the
        // effect's key.
        Float effectAlpha = mCurPictureInfo == null ? null : (mCurPictureInfo.getEffect() == null ? null : mEffectMap.get(mCurPictureInfo.getEffect().getKey()));
        // save depends on a show event having set mCurPictureInfo, since this copy dereferences
        // it.
        PictureInfo pictureInfo = mCurPictureInfo.makeCopy();
        if (effectAlpha == null) {
            // 100 means full effect strength; a stored value such as 72.6 becomes 73 through
            // Math.round below.
            pictureInfo.setEffectOpacity(100);
        } else {
            pictureInfo.setEffectOpacity(Math.round(effectAlpha));
        }
        // The model receives the raw capture bytes plus the effect bitmap; completion arrives
        // through mSaveCallback.
        mPicturePreviewModel.save(getActivity(), pictureInfo, mCurPictureData, effectBitmap, mSaveCallback);
        // mCurPictureData销毁
        GLogger.i(TAG, "clear the picture data");
        // Released right after handing off, so a second save before the next show event would pass
        // null bytes.
        mCurPictureData = null;
        HidePicturePreviewEvent event = new HidePicturePreviewEvent();
        // The tag is the activity's simple class name, the same value showPicturePreviewFragment
        // uses to filter events.
        event.setFromTag(getActivity().getClass().getSimpleName());
        PGEventBus.getInstance().post(event);
    }


    @Override
    public void discard() {
        // Unlike clearBitmapData, discard recycles both bitmaps, so the view must not draw them
        // afterwards.
        mPicturePreviewModel.discard();
        mCurPictureData = null;
        mPreviewData = null;
        if (mOrgPicBitmap != null) {
            mOrgPicBitmap.recycle();
            mOrgPicBitmap = null;
        }
        if (mEffectPicBitmap != null) {
            mEffectPicBitmap.recycle();
            mEffectPicBitmap = null;
        }
        HidePicturePreviewEvent event = new HidePicturePreviewEvent();
        event.setFromTag(getActivity().getClass().getSimpleName());
        // Marks this hide as a cancellation so listeners can tell it from the hide posted after
        // save.
        event.eventFromCancel = true;
        PGEventBus.getInstance().post(event);
    }

    @Override
    public void clearBitmapData() {
        // Drops the references without recycling, leaving the bitmaps usable by anything else
        // still holding them.
        if (mOrgPicBitmap != null) {
            mOrgPicBitmap = null;
        }

        if (mEffectPicBitmap != null) {
            mEffectPicBitmap = null;
        }
        mCurPictureData = null;
    }

    /**
     * Model callbacks are reposted through mHandler so the bus events are posted on the handler's
     * thread rather than the caller's.
     */
    private IPictureSaveCallback mSaveCallback = new IPictureSaveCallback() {

        @Override
        public void onPictureSaved(final PictureInfo pictureInfo, final boolean success) {
            // mHandler is declared below, but both fields are initialized during construction,
            // before any save can call back.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    OnPictureSavedEvent event = new OnPictureSavedEvent(pictureInfo, success);
                    PGEventBus.getInstance().post(event);
                }
            });
        }

        @Override
        public void onThumbNailSaved(final Bitmap bitmap) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A null thumbnail produces no update event at all.
                    if (bitmap != null) {
                        UpdateThumbImageEvent event = new UpdateThumbImageEvent(bitmap);
                        PGEventBus.getInstance().post(event);
                    }
                }
            });
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * Hide, close-camera and timeout events all end data reuse and clear the view, but touch the
     * view only when a preview is being shown.
     */
    public void onEvent(HidePicturePreviewEvent event) {
        mNeedReuseData = false;
        if (mPicturePreviewView != null && mNeedShowPreview) {
            mPicturePreviewView.clearPreviewImage();
            mPicturePreviewView.setVisibility(View.INVISIBLE);
            GLogger.i(TAG, "HidePicturePreview");
        }
    }

    public void onEvent(CloseCameraEvent event) {
        GLogger.i(TAG, "CloseCameraEvent");
        mNeedReuseData = false;
        if (mPicturePreviewView != null && mNeedShowPreview) {
            mPicturePreviewView.clearPreviewImage();
            mPicturePreviewView.setVisibility(View.INVISIBLE);
            GLogger.i(TAG, "HidePicturePreview");
        }
    }

    public void onEvent(TakePictureOverTimeEvent event) {
        GLogger.i(TAG, "TakePictureOverTimeEvent");
        mNeedReuseData = false;
        if (mPicturePreviewView != null && mNeedShowPreview) {
            mPicturePreviewView.clearPreviewImage();
            mPicturePreviewView.setVisibility(View.INVISIBLE);
        }
    }

    public void showPicturePreviewFragment(ShowPicturePreviewEvent event) {
        // While paused the event is parked for onResume; a newer event overwrites an older parked
        // one.
        if (mIsPausing) {
            mIsNeedShowModeView = true;
            mShowPicturePreviewEvent = event;
            return;
        }
        // Events carry the posting activity's simple class name, so only events from this
        // fragment's own activity are handled.
        if (!event.getFromTag().equals(getActivity().getClass().getSimpleName())) {
            GLogger.i(TAG, "Not my event, ignore! From:" + event.getFromTag());
            return;
        }
        GLogger.i(TAG, "receive the event of ShowPicturePreviewEvent");
        mEffectMap = new HashMap<String, Float>();
        mNeedShowPreview = event.needShowPreview();
        mCurPictureData = event.getPictureData();
        // The effect alias from the capture is resolved through EffectModel to its key.
        mInitEffectKey = EffectModel.getInstance().getEffectByKey(event.getPictureInfo().getEffectAlias()).getKey();
        // Works on a copy so later changes, such as opacity in save, stay off the event's own
        // PictureInfo.
        mCurPictureInfo = event.getPictureInfo().makeCopy();
        if (mNeedShowPreview) {
            mPicturePreviewView.setVisibility(View.VISIBLE);
            mPicturePreviewView.showProgressLayerNoBg();
            // A preview is built only when there are bytes or an original file path to build it
            // from.
            if (mCurPictureData != null || !TextUtils.isEmpty(mCurPictureInfo.getOrgPath())) {
                int index = mCurPictureInfo.getCameraModeIndex();
                // Index 5 calls makePreview with isMakeOrgBitmap true, index 1 with false, and any
                // other index, say 0, scales on the background task instead.
                if (index != 1 && index != 5) {
                    new ScaleBitmapAsyTask().execute(event.canChangeEffect());
                } else {
                    boolean isMakeOrgBitmap = index == 5;
                    mPicturePreviewModel.makePreview(mCurPictureData, mCurPictureInfo, mMakePreviewCallback, mNeedReuseData, isMakeOrgBitmap);
                    // Set as soon as the build is requested, so any rebuild before the next pause
                    // or hide reuses the data.
                    mNeedReuseData = true;
                }
            }
            event.canChangeEffect();
        } else {
            // No preview wanted: build and save in one step, free the bytes, and hide straight
            // away.
            mPicturePreviewModel.makePreviewAndSave(mCurPictureData, mCurPictureInfo, mSaveCallback);
            mCurPictureData = null;
            HidePicturePreviewEvent hidePicturePreviewEvent = new HidePicturePreviewEvent();
            hidePicturePreviewEvent.setFromTag(getActivity().getClass().getSimpleName());
            PGEventBus.getInstance().post(hidePicturePreviewEvent);
        }
    }

    /**
     * 处理back和音量键
     */
    public boolean handleHardKeyEvent(int keyCode) {
        // While paused no key is consumed, leaving it to the caller.
        if (mIsPausing) {
            return false;
        }
        boolean ret = false;
        CameraBusinessSettingModel businessModel = CameraBusinessSettingModel.instance();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPicturePreviewView != null && mPicturePreviewView.isShown()) {
                GLogger.i(TAG, "Click back key to saveFreePuzzlePic picture = " + CameraBusinessSettingModel.instance().getBackSavePicture() + " previewView is shown = " + mPicturePreviewView.isShown());
                // While the progress layer shows, back only shows a wait toast and is consumed.
                if (mPicturePreviewView.isProgressLayerShowing()) {
                    new RotateTextToast(getActivity(), R.string.tip_wait_progress, 0).show(RotateTextToast.TOAST_DURATION_SHORT);
                    ret = true;
                } else {
                    boolean isSavePicture = businessModel.getBackSavePicture();
                    if (isSavePicture) {
                        // Back saves only once the effect preview has arrived; otherwise ret stays
                        // false and the key passes to the caller.
                        if (mEffectPicBitmap != null) {
                            save(mOrgPicBitmap, mEffectPicBitmap);
                            ret = true;
                        }
                    } else {
                        discard();
                        ret = true;
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys are consumed while the preview is visible so the caller does not act on
            // them.
            if (mPicturePreviewView != null && mPicturePreviewView.isShown()) {
                ret = true;
            }

        }
        return ret;

    }

    /**
     * alpha is on a 0 to 100 scale; on other models 50 maps to (int)(0.5 * 255) = 127 for the
     * drawable.
     */
    private void setAlphaForImageView(float alpha) {
        // X10i用动画方式设置透明度
        if ("X10i".equals(Build.MODEL)) {
            // A zero-length AlphaAnimation with fillAfter holds the target opacity after it ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, alpha / 100);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setFillBefore(false);
            mImgEffect.startAnimation(alphaAnimation);
        } else {
            int alphaValue = (int) (alpha / 100 * 255);
            mImgEffect.getDrawable().setAlpha(alphaValue);
        }
    }


    protected PicturePreviewView getPicturePreviewView() {
        return mPicturePreviewView;
    }

    protected IPicturePreviewModel getPicturePreviewModel() {
        return mPicturePreviewModel;
    }

    protected PictureInfo getCurPictureInfo() {
        return mCurPictureInfo;
    }

    protected byte[] getCurPictureData() {
        return mCurPictureData;
    }

    /**
     * Only drops the reference; the array is left to garbage collection.
     */
    protected void recycleCurPictureData() {
        mCurPictureData = null;
    }

    /**
     * Inner task reading the fragment's capture fields from its worker thread; execute it with
     * exactly one Boolean, read as booleans[0].
     */
    class ScaleBitmapAsyTask extends AsyncTask<Boolean, Void, Bitmap> {
        boolean isCanChangeEffect;

        @Override
        protected Bitmap doInBackground(Boolean... booleans) {
            isCanChangeEffect = booleans[0];
            // Decodes the capture scaled to the preview length with the picture's rotation
            // applied.
            Bitmap bitmap = BitmapUtils.scalePreviewJpegData(mCurPictureData, UIContants.getPreviewLength(), mCurPictureInfo.getRotation());
            mPreviewData=null;
            if (bitmap != null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Re-encoded at JPEG quality 95; under 512 bytes the output is discarded and null
                // goes to makePreviewNew.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
                mPreviewData = output.toByteArray();
                if (mPreviewData.length < 512)
                    mPreviewData = null;
            }
            // The model is called from the worker thread, so its callback reaches
            // mMakePreviewCallback from there.
            mPicturePreviewModel.makePreviewNew(mPreviewData, mCurPictureInfo, mMakePreviewCallback, mNeedReuseData, false);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            GLogger.i(TAG, "onPostExecute start");
            // Shows the scaled bitmap alone first; the preview callback can later replace it with
            // the original and effect pair.
            mPicturePreviewView.setIsNeedDoAnimation(true);
            mPicturePreviewView.setPreviewImage(bitmap,null);
            mPicturePreviewView.setVisibility(View.VISIBLE);
            // Set on the UI thread after the preview is shown, so rebuilds from here on reuse the
            // data.
            mNeedReuseData = true;
        }
    }

}
