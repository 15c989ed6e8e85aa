/*
 * Bottom control bar of the video screen that turns button presses into action codes for one
 * listener. onFinishInflate binds the shutter, thumbnail and snapshot buttons and registers this
 * view as their click handler. onClick then maps each view id to an action constant. onTouch turns
 * a short tap into a shutter action and ignores swipes. updateBottomUI switches the icons and
 * visibility between the recording and idle states.
 */
package com.renbenix.camera360.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbenix.camera360.camera.view.ThumbnailView;
import com.renbenix.camera360.lib.ui.Rotatable;
import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.camera360.video.settings.VideoSettingModel;

import us.renbenix.baby360.R;

public class VideoBottomView extends LinearLayout implements Rotatable,View.OnClickListener{

    /**
     * Largest movement, in touch pixels on either axis, that still counts as a tap in onTouch; a
     * larger move counts as a swipe.
     */
    private static final float MOVE_DISTANCE = 100.0f;
    private AbsVideoView.VideoViewActionListener mBottomViewListener;
    //shutter
    private ImageView mShutterBtn;
    //snapshot
    private RotateImageView mSnapshotBtn;
    //thumb
    private ThumbnailView mThumbNailBtn;

    //need mTouchView
    private float mTouchDownX = 0;
    private  float mTouchDownY = 0;
    private  float mTouchUpX = 0;
    private  float mTouchUpY = 0;

	public VideoBottomView(Context context) {
		super(context, null);
	}
	
	public VideoBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initTopViewListener(AbsVideoView.VideoViewActionListener topViewListener) {
		 mBottomViewListener = topViewListener;
	}

    public ThumbnailView getThumbnailView(){
        return mThumbNailBtn;
    }

	
	/**
	 * The children exist only after inflation, so the buttons are looked up here and not in the
	 * constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

        mShutterBtn = (ImageView)findViewById(R.id.shutter_btn);
        mShutterBtn.setOnClickListener(this);

        mThumbNailBtn = (ThumbnailView)findViewById(R.id.thumbnail);

		mThumbNailBtn.setOnClickListener(this);

        mSnapshotBtn = (RotateImageView)findViewById(R.id.btn_snapshot);
        mSnapshotBtn.setOnClickListener(this);


	}

    @Override
    public  void onClick(View v){
        // Each branch sends an action code with a null target, and all branches skip sending when
        // no listener has been set.
        switch (v.getId()){
            case R.id.shutter_btn:
                if (mBottomViewListener != null) {
                    mBottomViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_SHUTTER_BTN,null);
                }
                break;
            case R .id.thumbnail:
                if (mBottomViewListener != null) {
                    mBottomViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_ENTER_GALLERY,null);
                }
                break;
            case R .id.btn_pause:
                if (mBottomViewListener != null) {
                    mBottomViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_PAUSE_VIDEO_RECORDING,null);
                }
                break;

            case R.id.btn_snapshot:
                if (mBottomViewListener != null) {
                    mBottomViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_TAKE_PICTURE,null);
                }
                break;
            default:
                break;
        }
    }


	// use to handle touch down or touch up event
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		// Example: down at (50, 300) and up at (60, 420) gives dy = 120 > 100 with downY nonzero,
		// so it is a swipe and no shutter action fires; up at (60, 350) gives dx = 10 and dy = 50,
		// so ACTION_SHUTTER_BTN fires.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchDownX = event.getX();
			mTouchDownY = event.getY();
		}
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            mTouchUpX = event.getX();
            mTouchUpY = event.getY();
            // A recorded down coordinate of exactly 0 turns off the distance test on that axis,
            // because 0 also marks cleared values.
            if (((Math.abs(mTouchUpX - mTouchDownX) > MOVE_DISTANCE) && (mTouchDownX != 0)) ||  (( Math.abs(mTouchUpY - mTouchDownY) > MOVE_DISTANCE) && (mTouchDownY != 0))) {
                clearTouchValue();
            } else {
                if (mBottomViewListener != null) {
                    mBottomViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_SHUTTER_BTN,null);
                }
                clearTouchValue();
            }
        } else {
            // Down and up return false; every other action, such as a move, returns true.
            result = true;
        }
		return result;
	}
	
	/**
	 * Resets the gesture to zero so the next up event cannot be measured against an old down
	 * position.
	 */
	private void clearTouchValue() {
		mTouchDownX = 0;
		mTouchDownY = 0;
		mTouchUpX = 0;
		mTouchUpY = 0;
	}


	@Override
	public void setOrientation(int orientation, boolean animation) {
        mThumbNailBtn.setOrientation(orientation,animation);
        mSnapshotBtn.setOrientation(orientation,animation);
        //TODO:ShutterButton rotate
	}

    /**
     * While recording, the snapshot button is made visible only if the settings model reports
     * video snapshot support; when idle it is set to GONE and the thumbnail returns.
     */
    public void updateBottomUI(boolean isRecording){
        if(isRecording){
            mThumbNailBtn.setVisibility(View.INVISIBLE);
            if(VideoSettingModel.instance().isVideoSnapshotSupported()){
                mSnapshotBtn.setVisibility(View.VISIBLE);
            }
            mShutterBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_shutter_video_stop));
       }else{
            mShutterBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_video_shutter));
            mThumbNailBtn.setVisibility(View.VISIBLE);
            mSnapshotBtn.setVisibility(View.GONE);
        }
    }

}
