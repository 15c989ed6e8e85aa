/*
 * A title bar view that finds its title text and buttons after XML inflation and sends their
 * clicks to one listener. The back button calls onBackClick. The text and image right buttons both
 * call onRightBtnClick. Clicks are ignored while no listener is set.
 */
package com.renbenix.share.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.renbenix.baby360.R;

public class ShareTitleView extends RelativeLayout {

    private OnTitleViewClickListener mClickListener;
    private TextView mTitleText;

    /**
     * mTitleText is only assigned in onFinishInflate, which runs when the view is inflated from
     * XML. A view built with this constructor has no title label, so setTiTleText would fail.
     */
    public ShareTitleView(Context context) {
        this(context, null);
    }

    public ShareTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleText = (TextView) findViewById(R.id.title_text_title);
        View mTitleBackBtn = findViewById(R.id.title_back_btn);
        TextView mTitleRightBtn = (TextView) findViewById(R.id.title_right_btn);
        ImageView mTitleRightImageBtn = (ImageView) findViewById(R.id.title_right_img_btn);
        // In layout editor preview the click handlers are not attached.
        if (!isInEditMode()) {
            mTitleBackBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onBackClick();
                    }
                }
            });
            mTitleRightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onRightBtnClick();
                    }
                }
            });
            // The right image button is optional in the layout, while the back and text buttons
            // are used without a null check.
            if (mTitleRightImageBtn != null) {
                mTitleRightImageBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            mClickListener.onRightBtnClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only valid after inflation has assigned mTitleText.
     */
    public void setTiTleText(int resId) {
        mTitleText.setText(resId);
    }
    public void setTiTleText(CharSequence text) {
        mTitleText.setText(text);
    }

    public void setOnTitleViewClickListener(OnTitleViewClickListener listener) {
        mClickListener = listener;
    }

    public interface OnTitleViewClickListener {
        void onBackClick();

        void onRightBtnClick();
    }
}
