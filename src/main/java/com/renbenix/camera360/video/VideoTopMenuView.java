/*
 * Top bar of the video recording screen, holding a camera-switch button and a cancel control whose
 * taps are passed to the controller given through setController. The same controller decides in
 * updateView whether the switch button is shown. Child views are looked up in onFinishInflate, so
 * the show, hide, enable and orientation methods must only run after inflation.
 */
package com.renbenix.camera360.video;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.lib.ui.RotateImageView;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.utils.Statistics;

public class VideoTopMenuView extends BaseView implements
        View.OnClickListener{

    /**
     * Key accepted by getTopMenuItem; any other value returns null.
     */
    public static final int SWITCH_ITEM = 8;

    private RotateImageView switchCamera;
    private TextView mCancelVideoView;

    private ICameraMenuBarView mController;
    public static final int[] sOtherSettingSwitchImgRes = {
            R.drawable. camera_othersetting_off,
            R.drawable.camera_othersetting_on
    };

    public static final int ENABLED_ALPHA = 255;
    public static final int DISABLED_ALPHA = 102;

    /**
     * Static and shared by every instance, so each inflation overwrites it: index 0 holds the
     * disabled-item text colours, index 1 the normal ones.
     */
    public static final ColorStateList[] mTextColorRes = new ColorStateList[2];

    public VideoTopMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoTopMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoTopMenuView(Context context) {
        this(context, null, -1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextColorRes[0] = getResources().getColorStateList(R.color.popup_disabled_item_text_color_selector);
        mTextColorRes[1] = getResources ().getColorStateList(R.color.popup_item_text_color_selector);
        // The inflated layout must contain both ids, or findViewById returns null and setting the
        // click listener throws.
        switchCamera = (RotateImageView) findViewById(R.id.btn_switch_camera);
        switchCamera.setOnClickListener(this);
        mCancelVideoView = (TextView) findViewById(R.id.cancel_video);
        mCancelVideoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_video:
                // With no controller set, cancel taps are ignored and no statistics event is
                // recorded.
                if(mController!=null){
                    Statistics.onEventWithRoleName("\u62cd\u6444\u89c6\u9891_\u5f55\u5236\u754c\u9762",
                            "\u70b9\u51fb\u53d6\u6d88", Baby360.getMyAlbum().getMyRoleName());
                    mController.onCancelVideo();
                }
                break;
            case R.id.btn_switch_camera:
                if(mController !=null)
                    mController.onSwitchCameraClick();
                break;
        }
    }

    public void setController(ICameraMenuBarView controller) {
        mController = controller;
    }

    /**
     * Does nothing until a controller is set; GONE also drops the button from layout, unlike the
     * INVISIBLE used by hideTopBar.
     */
    public void updateView() {
        if( mController != null ) {

            if( mController.couldSwitchCamera() ){
                switchCamera.setVisibility(View.VISIBLE);
            }
            else {
                switchCamera.setVisibility(View.GONE);
            }
        }
    }

    public interface ICameraMenuBarView {

        public void onCancelVideo();
        public void onSwitchCameraClick();
        public boolean couldSwitchCamera();
    }

    public void hideTopBar(){
        switchCamera.setVisibility(INVISIBLE);
        mCancelVideoView.setVisibility(INVISIBLE);
    }

    /**
     * Makes the switch button visible even if updateView had set it to GONE.
     */
    public void showTopBar(){
        switchCamera.setVisibility(VISIBLE);
        mCancelVideoView.setVisibility(VISIBLE);
    }

    public void disableSwitchCameraView() {
        // Nothing in this class enables it again.
        switchCamera.setEnabled(false);
    }

    public RotateImageView getTopMenuItem(int itemName) {
        RotateImageView menuImageView = null;
        switch (itemName) {
            case SWITCH_ITEM:
                menuImageView = switchCamera;
                break;
            default:
                break;
        }
        return menuImageView;
    }
    @Override
    public void setOrientation(int orientation, boolean animation) {
        super.setOrientation(orientation, animation);
        // Only the switch button rotates; the cancel text keeps its orientation.
        switchCamera.setOrientation(orientation, animation);
    }
}
