/*
 * Preview screen shown after a capture. It holds an original picture with an effect-processed
 * picture layered over it, save and discard buttons, and two progress overlays. setPreviewImage
 * stores the bitmaps as they arrive and fades each image in, and receiving the effect hides any
 * progress overlay. Holding a finger on the effect image fades it out to reveal the original
 * beneath, with a label, and lifting fades it back. Button taps are ignored with a toast while an
 * overlay is visible; otherwise they hand the stored bitmaps to the IPicturePreviewView listener
 * or ask it to discard.
 */
package com.renbenix.camera360.camera.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.lib.ui.RotateTextToast;

import us.renbenix.baby360.R;
import us.renbenix.baby360.activity.CameraActivity;

public class PicturePreviewView extends BaseView implements View.OnClickListener, View.OnTouchListener {

    private IPicturePreviewView mListener = null;

    private ImageView mSaveBtn = null;

    private ImageView mDiscardBtn = null;

    private ImageView mEffectImageView = null;

    private ImageView mOriginalImageView = null;
    private TextView mOrgPictureTv = null;

    /**
     * Last bitmaps handed to setPreviewImage; a later null argument leaves each one unchanged, and
     * only clearPreviewImage resets them.
     */
    private Bitmap mOrgPicBitmap = null;
    private Bitmap mEffectPicBitmap = null;

    private View mProgressLayer;
    private View mProgressLayerWithBackground;
    private boolean isActivityFromCamera = false;
    private boolean mIsPictureAdjustmentEnabled = true;
    /**
     * When true, the next effect bitmap shown fades in over 400 ms; the flag then drops to false
     * until setIsNeedDoAnimation turns it back on.
     */
    private boolean mIsNeedDoAnimation = true;

    public PicturePreviewView(Context context) {
        super(context);
    }

    public PicturePreviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are looked up only at run time, so in the layout editor every view field stays
        // null.
        if (!isInEditMode()) {
            mSaveBtn = (ImageView) findViewById(R.id.btn_save);
            mSaveBtn.setOnClickListener(this);

            mDiscardBtn = (ImageView) findViewById(R.id.btn_discard);
            mDiscardBtn.setOnClickListener(this);

            mEffectImageView = (ImageView) findViewById(R.id.img_effect);
            mEffectImageView.setOnTouchListener(this);

            mOriginalImageView = (ImageView) findViewById(R.id.img_original);

            mProgressLayer = findViewById(R.id.common_progress_bar);
            mProgressLayerWithBackground = findViewById(R.id.common_progress_bar_with_background);

            // Compares the context's exact class, so a subclass of CameraActivity or a wrapped
            // context gives false.
            isActivityFromCamera = getContext().getClass().equals(CameraActivity.class);

            mOrgPictureTv = (TextView) findViewById(R.id.ori_picture_text);
        }
    }

    public void setListener(IPicturePreviewView listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (isProgressLayerShowing()) {
            // The cast requires the tapped button to live in an Activity context.
            new RotateTextToast((Activity) v.getContext(), R.string.tip_wait_progress, Toast.LENGTH_SHORT).show(RotateTextToast.TOAST_DURATION_SHORT);
            return;
        }

        if (v.getId() == R.id.btn_save) {
            if (null != mListener) {
                // Either bitmap may still be null if it has not arrived yet.
                mListener.save(mOrgPicBitmap, mEffectPicBitmap);
            }
        } else if (v.getId() == R.id.btn_discard) {
            if (null != mListener) {
                mListener.discard();
            }
        }
    }

    public void setIsNeedDoAnimation(boolean isNeedDoAnimation) {
        this.mIsNeedDoAnimation = isNeedDoAnimation;
    }
    /**
     * Example: (org, null) stores the original and fades it in over 200 ms. A later (null, effect)
     * hides the progress overlays, stores and shows the effect, fading it once if the flag allows,
     * and leaves the original as it was. (org, effect) sets both without the 200 ms fade of the
     * original.
     */
    public void setPreviewImage(Bitmap orgBitmap, Bitmap effectBitmap) {
        if (effectBitmap != null) {
            hideProgressLayer();
        }

        if (effectBitmap != null) {
            this.mEffectPicBitmap = effectBitmap;
        }
        // Runs whenever an effect bitmap is stored, even if this call passed none, so it
        // re-applies the earlier effect image.
        if (mEffectPicBitmap != null && mEffectImageView != null) {
            if (mIsNeedDoAnimation) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(400);
                mEffectImageView.startAnimation(alphaAnimation);
                mIsNeedDoAnimation = false;
            }
            mEffectImageView.setImageBitmap(mEffectPicBitmap);
            if (null != orgBitmap) {
                this.mOrgPicBitmap = orgBitmap;
                mOriginalImageView.setImageBitmap(orgBitmap);
            }
        }
        // Only the original-only case animates the original view.
        if (effectBitmap == null && orgBitmap != null) {
            this.mOrgPicBitmap = orgBitmap;
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            mOriginalImageView.startAnimation(alphaAnimation);
            mOriginalImageView.setImageBitmap(mOrgPicBitmap);
        }
    }

    public void enablePictureAdjustment(boolean isEnabled) {
        mIsPictureAdjustmentEnabled = isEnabled;
    }

    public void clearPreviewImage() {
        if (mEffectImageView != null) {
            mEffectImageView.setImageBitmap(null);
        }
        if (mOriginalImageView != null) {
            mOriginalImageView.setImageBitmap(null);
        }
        if (mOrgPicBitmap != null) {
            mOrgPicBitmap = null;
        }
        if (mEffectPicBitmap != null) {
            mEffectPicBitmap = null;
        }
        // Expects a listener to be set; after the views and fields are emptied, the listener is
        // told to drop its own bitmap data.
        mListener.clearBitmapData();
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        super.setOrientation(orientation, animation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every action on the effect image is consumed, since a view that does not take the down
        // event receives none of the rest of the gesture.
        if (v.getId() == R.id.img_effect) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Fill-after keeps the effect layer fully transparent once the fade ends, so
                    // the original stays visible while the finger is down; only the original
                    // bitmap is needed to start this.
                    if (null != mOrgPicBitmap) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setDuration(200);
                        alphaAnimation.setFillEnabled(true);
                        alphaAnimation.setFillAfter(true);
                        mEffectImageView.startAnimation(alphaAnimation);
                        mOrgPictureTv.setVisibility(View.VISIBLE);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Fading back needs both bitmaps; with either missing, the effect layer and
                    // the label stay as they are.
                    if (null != mOrgPicBitmap && null != mEffectPicBitmap) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(200);
                        alphaAnimation.setFillEnabled(true);
                        alphaAnimation.setFillAfter(true);
                        mEffectImageView.startAnimation(alphaAnimation);
                        mOrgPictureTv.setVisibility(View.GONE);
                    }
                    return true;
                default:
                    return true;
            }
        } else
            return false;
    }

    public interface IPicturePreviewView {
        public void save(Bitmap orgBitmap, Bitmap effectBitmap);

        public void discard();

        public void onEditBtnClick();

        public void clearBitmapData();
    }

    /**
     * The two overlays are exclusive: this shows the one with a background and hides the plain
     * one, and showProgressLayerNoBg does the reverse.
     */
    public void showProgressLayer() {
        mProgressLayer.setVisibility(View.INVISIBLE);
        mProgressLayerWithBackground.setVisibility(View.VISIBLE);
    }

    public void showProgressLayerNoBg() {
        if (mProgressLayerWithBackground.getVisibility() != View.INVISIBLE) {
            mProgressLayerWithBackground.setVisibility(View.INVISIBLE);
        }
        if (mProgressLayer.getVisibility() != View.VISIBLE) {
            mProgressLayer.setVisibility(View.VISIBLE);
        }
    }

    public boolean isProgressLayerShowing() {
        return mProgressLayer.getVisibility() == View.VISIBLE || mProgressLayerWithBackground.getVisibility() == VISIBLE;
    }

    /**
     * Overlays are set INVISIBLE rather than GONE, so they keep their place in the layout.
     */
    public void hideProgressLayer() {
        if (mProgressLayer.getVisibility() == View.VISIBLE) {
            mProgressLayer.setVisibility(View.INVISIBLE);
        }
        if (mProgressLayerWithBackground.getVisibility() == View.VISIBLE) {
            mProgressLayerWithBackground.setVisibility(View.INVISIBLE);
        }
    }

    public ImageView getSaveButton() {
        return mSaveBtn;
    }
}
