/*
 * Wraps whichever views a menu entry has and sends each setter only to the views that exist. The
 * possible sets are a switch view with a check box and image, a switch view with text, or a single
 * rotating image. Each constructor fills its own subset and leaves the other fields null, so every
 * mutator checks for null first and isChecked reports false when there is no check box. setEnabled
 * combines clickability, a faded alpha and the text colours that CameraTopMenuView fills on
 * inflation.
 */
package com.renbenix.camera360.lib.camera.view;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.util.ViewUtils;

public class TopMenuViewItem {
    private View mSwitchView;
    private RotateImageView mRotateImageView;
    
    private CheckBox mCheckView;
    private ImageView mImageView;
    private TextView mTextView;
    private ImageView mToggleCloudImageView;
    
    public TopMenuViewItem(View v, CheckBox checkView, ImageView imageView) {
        mSwitchView = v;
        mCheckView = checkView;
        mImageView = imageView;
    }
    
    public TopMenuViewItem(View v, TextView textView) {
        mSwitchView = v;
        mTextView = textView;
    }
    
    /**
     * This form leaves mSwitchView null, so listeners, clickability and alpha reach only the
     * rotating image.
     */
    public TopMenuViewItem(RotateImageView rotateImageView) {
        mRotateImageView = rotateImageView;
    }
    
    public View getSwichView () {
        return mSwitchView;
    }
    
    public RotateImageView getRotateImageView() {
        return mRotateImageView;
    }
    
    public CheckBox getCheckBox () {
        return mCheckView;
    }
    
    public ImageView getImageView () {
        return mImageView;
    }
    

    public TextView getTextView() {
        return mTextView;
    }

    
    public void setChecked(boolean checked) {
        if(mCheckView != null)
            mCheckView.setChecked(checked);
    }
    
    public boolean isChecked () {
        return mCheckView != null ? mCheckView.isChecked() : false;
    }
    
    public void setImageResource(int resid) {
        if(mImageView != null)
            mImageView.setImageResource(resid);
    }
    
    public void setClickable(boolean clickable) {
        if(mSwitchView != null)
            mSwitchView.setClickable(clickable);
        
        if(mRotateImageView != null)
            mRotateImageView.setClickable(clickable);
    }
    
    /**
     * Alpha is applied only when ApiHelper.AFTER_HONEYCOMB is true; otherwise the views keep their
     * current alpha.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void setAlpha(float alpha) {
        if(mSwitchView != null &&ApiHelper.AFTER_HONEYCOMB)
            mSwitchView.setAlpha(alpha);
        
        if(mRotateImageView != null && ApiHelper.AFTER_HONEYCOMB)
            mRotateImageView.setAlpha(alpha);
    }

    /**
     * Goes through ViewUtils and touches only the rotating image, not the switch view.
     */
    public void setCompatibleAlpha(float alpha) {
        if (mRotateImageView != null) {
            ViewUtils.setViewAlpha(mRotateImageView, alpha);
        }
    }
    
    public void setOnClickListener(View.OnClickListener l) {
        if (mSwitchView != null)
            mSwitchView.setOnClickListener(l);
        
        if (mRotateImageView != null)
            mRotateImageView.setOnClickListener(l);
    }
    
    public void setText (String text) {
        if (mTextView != null)
            mTextView.setText(text);
    }
    
    public void setEnabled (boolean isEnabled) {
        setClickable(isEnabled);
        
        // alpha
        float alpha = isEnabled ? 1f : 0.18f;
        // Disabled fades to 0.18, about 18% opacity, and enabled restores 1. Only a rotating image
        // receives it.
        setCompatibleAlpha(alpha);
        
        if (mTextView != null) {
            // Index 0 is the disabled colour and index 1 the enabled one, from CameraTopMenuView's
            // static pair, so a CameraTopMenuView must have inflated first.
            ColorStateList textColor = !isEnabled ? CameraTopMenuView.mTextColorRes[0] : CameraTopMenuView.mTextColorRes[1];
            mTextView.setTextColor(textColor);
        }
    }
}
