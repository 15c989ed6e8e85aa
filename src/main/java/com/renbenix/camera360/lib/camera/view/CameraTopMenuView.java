/*
 * Top bar of the camera screen, holding one button for now: the switch-camera image, wrapped in a
 * TopMenuViewItem, with clicks forwarded to a controller. After inflation it fills the shared
 * static text-colour pair that TopMenuViewItem.setEnabled reads, and it registers itself as the
 * button's click listener. The controller passed to setController decides the button's visibility
 * in updateView and receives clicks. Orientation changes are passed down so the button's image
 * turns with the bar.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.lib.ui.RotateImageView;

import us.renbenix.baby360.R;

public class CameraTopMenuView extends BaseView implements View.OnClickListener {
    /**
     * Key for getTopMenuItem; bit 3, value 8.
     */
    public static final int SWITCH_ITEM = 1 << 3;
    
    /**
     * Alpha on the 0–255 scale: 102 is 40% opacity, 255 is fully opaque.
     */
    public static final int DISABLED_ALPHA = 102;
    public static final int ENABLED_ALPHA = 255;

    public static final int[] sOtherSettingSwitchImgRes = { R.drawable.camera_othersetting_off,
            R.drawable.camera_othersetting_on };
    /**
     * Index 0 holds the disabled colour and index 1 the enabled one. It is static, so it stays
     * empty until an instance inflates, and each inflation overwrites it for all items.
     */
    public static final ColorStateList[] mTextColorRes = new ColorStateList[2];
    
    private TopMenuViewItem mSwitchCameraItem;

    private ICameraMenuBarView mController;

    public CameraTopMenuView(Context context) {
        this(context, null);
    }

    public CameraTopMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CameraTopMenuView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate(){
        super.onFinishInflate();
        
        mTextColorRes[0] = getResources().getColorStateList(R.color.popup_disabled_item_text_color_selector);
        mTextColorRes[1] = getResources().getColorStateList(R.color.popup_item_text_color_selector);
       
        // switch camera
        RotateImageView imgView = (RotateImageView) findViewById(R.id.btn_switch_camera);
        // The item wraps only the image view, so the listener below is set on that image.
        mSwitchCameraItem = new TopMenuViewItem(imgView);
        mSwitchCameraItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //隐藏已显示出的菜单
        if(mController != null)
            mController.onTopMenuClick();
        
        // Only the switch-camera id has its own action; any other id gets just the onTopMenuClick
        // call above.
        switch (v.getId()) {
        
            case R.id.btn_switch_camera:
                if (mController != null) {
                    mController.onSwitchCameraClick();
                }
                break;
            default:
                break;
        }
    }

    public void setController(ICameraMenuBarView controller) {
        mController = controller;
    }

    public void updateView() {
        // Without a controller, the button keeps whatever visibility it had.
        if (mController != null) {
            // switch camera
            if (mController.couldSwitchCamera()) {
                mSwitchCameraItem.getRotateImageView().setVisibility(VISIBLE);
            } else {
                mSwitchCameraItem.getRotateImageView().setVisibility(GONE);
            }
        }
    }
    
    /**
     * Only the enabled state changes here; alpha and clickability are untouched, unlike
     * TopMenuViewItem.setEnabled.
     */
    public void disableSwitchCameraView () {
        mSwitchCameraItem.getRotateImageView().setEnabled(false);
    }

    /**
     * Returns null for any key other than SWITCH_ITEM.
     */
    public TopMenuViewItem getTopMenuItem(int item) {
        switch (item) {
            case SWITCH_ITEM:
                return mSwitchCameraItem;
        }
        
        return null;
    }
    
    @Override
    public void setOrientation(int degree,  boolean animation){
        super.setOrientation(degree, animation);
        // Rotates the button image to the same angle, with or without animation, as the bar
        // itself.
        mSwitchCameraItem.getRotateImageView().setOrientation(degree, animation);
    }

    /**
     * Callbacks from the bar: whether switching is offered, the switch click, and a click on any
     * button.
     */
    public static interface ICameraMenuBarView {
        public boolean couldSwitchCamera();

        public void onSwitchCameraClick();
        public void onTopMenuClick();
    }
}
