/*
 * Manages the sound-playback icon and share button on the large-photo page, which the activity's
 * layout supplies. init must run first: it looks up both views and registers the controller as
 * their click listener, and most other methods use those views without a null check. The animation
 * drawable is shared state: the start method creates it, and the stop and hide methods stop it.
 * updateBottomByMode picks whether the sound icon is visible, and destroy stops the animation and
 * hides the icon.
 */
package com.renbenix.camera360.gallery.mvc;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.R;

/**
 * 描述: 大图页面的初始化与管理，一些ui的显示隐藏
 */
public class PhotoPageView {

    private static final String TAG = PhotoPageView.class.getSimpleName();

    private BaseActivity mActivity;

    /**
     * 录音播放图标
     */
    private ImageView mGramoPhoneview;
    /**
     * 分享按钮
     */
    private Button mShare;
    /**
     * 播放声音的动画
     */
    private AnimationDrawable mAnimDrawable;
    private final Handler mPhotoPageHandler;

    /**
     * Keeps the activity whose layout supplies the views; no view is looked up until init runs.
     */
    public PhotoPageView(BaseActivity ac, Handler handler) {
        mActivity = ac;
        mPhotoPageHandler = handler;
    }

    /**
     * Needs init to have run, since the icon view is set there. A fresh animation drawable is
     * loaded on every call and replaces the icon image, and nothing changes once the activity is
     * finishing.
     */
    public void startPlaySoundAnimation() {
        if (!mActivity.isFinishing()) {
            mAnimDrawable = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.sound_pic_anim);
            mGramoPhoneview.setImageDrawable(mAnimDrawable);
            mAnimDrawable.start();
        }
    }

    /**
     * Before init the icon is null and the call does nothing. Otherwise it stops the animation and
     * drops it, so the next start loads a new one, then shows the still play image.
     */
    public void stopPlaySoundAnimation() {
        if (mGramoPhoneview != null) {
            if (mAnimDrawable != null) {
                mAnimDrawable.stop();
                mAnimDrawable = null;
            }
            // 恢复成静态的播放图标
            mGramoPhoneview.setImageResource(R.drawable.sound_pic_play);
        }
    }

    public void init(PhotoPageControl photoPage) {
        // 声音图片
        mGramoPhoneview = (ImageView) mActivity.findViewById(R.id.big_picture_gramophone);
        mGramoPhoneview.setOnClickListener(photoPage);
        // 底部栏分享按钮
        mShare = (Button) mActivity.findViewById(R.id.rooter_bar_action_photo_share);
        mShare.setOnClickListener(photoPage);
    }

    private void showSoundView() {
        GLogger.logMethodName();
        mGramoPhoneview.setVisibility(View.VISIBLE);
        mGramoPhoneview.requestLayout();
    }

    /**
     * Stops the animation but keeps the drawable reference, so a later stopPlaySoundAnimation can
     * still stop and clear it; needs init first.
     */
    public void hideSoundView() {
        GLogger.logMethodName();
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
        mGramoPhoneview.setVisibility(View.INVISIBLE);
    }

    /**
     * mode is only logged; the sound icon's visibility follows soundPhoto alone.
     */
    public void updateBottomByMode(int mode, boolean soundPhoto) {
        GLogger.i(TAG, "updateBottomByMode = " + mode + ", soundPhoto:" + soundPhoto);
        restoreBottomBar();
        if (soundPhoto) {
            showSoundView();
        } else {
            hideSoundView();
        }
    }

    private void restoreBottomBar() {
    }

    public void setUiType(boolean isCamera360) {
        GLogger.d(TAG, "setUiType isCamera360 : " + isCamera360);
        if (!isCamera360 && mShare.getVisibility() != View.VISIBLE) {
            restoreBottomBar();
        }
    }

    public void destroy() {
        stopPlaySoundAnimation();
        hideSoundView();
    }

    public void resume() {
    }
}
