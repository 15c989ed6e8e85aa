package com.renbenix.camera360.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.share.ui.ShareTitleView;

import us.renbenix.baby360.R;

/**
 * The app's title bar: back button, title, right text button and right image button. It is the
 * share module's ShareTitleView (which forwards back/right clicks to OnTitleViewClickListener)
 * with access to its buttons. When the layout gives it no children, it fills itself from
 * layout/title_view_titleview.
 */
public class TitleView extends ShareTitleView {

    private ImageView mBackBtn;
    private TextView mRightBtn;
    private ImageView mRightImageBtn;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        if (findViewById(R.id.title_text_title) == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.title_view_titleview, this, true);
        }
        super.onFinishInflate();
        mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
        mRightBtn = (TextView) findViewById(R.id.title_right_btn);
        mRightImageBtn = (ImageView) findViewById(R.id.title_right_img_btn);
    }

    public ImageView getBackBtn() {
        return mBackBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    public ImageView getRightImageBtn() {
        return mRightImageBtn;
    }

    /**
     * Sends clicks on the back, right text and right image buttons straight to listener, which
     * tells them apart by view id (title_back_btn, title_right_btn, title_right_img_btn).
     */
    public void setOnTitleViewClickListener(OnClickListener listener) {
        mBackBtn.setOnClickListener(listener);
        mRightBtn.setOnClickListener(listener);
        mRightImageBtn.setOnClickListener(listener);
    }

    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
    }
}
