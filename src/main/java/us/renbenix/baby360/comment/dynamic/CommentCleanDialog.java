/*
 * Bottom-anchored, full-width dialog with two text actions, clean and cancel, for the comment
 * list. The constructor inflates the layout and makes this dialog the click listener of both
 * buttons; onCreate then sizes and positions the window. A tap reports the tapped view's id to the
 * listener given through setCommentClickListener and then hides the dialog, so a listener must be
 * set before the dialog is shown.
 */
package us.renbenix.baby360.comment.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

import us.renbenix.baby360.R;

public class CommentCleanDialog extends Dialog implements View.OnClickListener {

    private CommentClickListener mCommentClickListener;

    public void setCommentClickListener(CommentClickListener listener) {
        mCommentClickListener = listener;
    }

    public CommentCleanDialog(Activity context) {
        super(context, R.style.RenbeNixApiDialog);
        setContentView(R.layout.comment_clean_layout);
        // Must follow setContentView, since both findViewById lookups need the inflated layout.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is stretched to the full display width, but it takes effect only once
        // setAttributes writes params back below.
        params.width = display.getWidth();

        getWindow().setGravity(Gravity.BOTTOM);
        // The slide animation is applied only when the camera settings enable animations;
        // otherwise the window keeps its default animation.
        if (CameraBusinessSettingModel.instance().getAnimationEnable()) {// 存储动画选项
            getWindow().setWindowAnimations(R.style.popup_dialog);
        }
        getWindow().setAttributes(params);
    }

    private void initView() {
        findViewById(R.id.txt_comment_dynamic_clean).setOnClickListener(this);
        findViewById(R.id.txt_comment_dynamic_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            mCommentClickListener.onCommentItemClick(v.getId());
        }
        hide();
    }

    /**
     * 点击监听
     */
    interface CommentClickListener {
        public void onCommentItemClick(int ResID);
    }

}
