/*
 * Builds the comment page's bottom input bar: an emoji-capable text field and a send label whose
 * enabled state and colours follow the text and the finger. onFinishInflate must run before use,
 * because it looks up both children by id and registers this class as their click, touch and text
 * listener. A send tap is only forwarded to the listener given to setOnSendBtnClickListener.
 */
package us.renbenix.baby360.comment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.lib.util.DisplayUtil;
import com.rockerhieu.emoji.emojicon.EmojiconEditText;

import us.renbenix.baby360.R;

/**
 * baby360评论页面 底部输入法的 布局
 */
public class ChatBottomLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener, TextWatcher {

    public static final int MAX_TEXT_COUNT = 10000;

    private EmojiconEditText mEditText;

    private int mEditTextEmojiSize;

    private TextView mSendTxt;


    private int mSendTextPressedColor = 0xFFBDBDBD;
    private int mSendTextNormalColor = 0xFFFFFFFF;

    private View.OnClickListener mOnSendBtnClickListener;


    public ChatBottomLayout(Context context) {
        super(context);
    }

    public ChatBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        mEditText = (EmojiconEditText) findViewById(R.id.chatbottom_edittext);
        mSendTxt = (TextView) findViewById(R.id.chatbottom_send);
        mSendTxt.setOnClickListener(this);
        mSendTxt.setOnTouchListener(this);
        // Emoji glyphs in the field are drawn 25 dp tall, converted to pixels for this display.
        mEditTextEmojiSize = DisplayUtil.dpToPx(getContext(), 25);
        mEditText.setEmojiconSize(mEditTextEmojiSize);
        mEditText.addTextChangedListener(this);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setOnSendBtnClickListener(View.OnClickListener onSendBtnClickListener) {
        mOnSendBtnClickListener = onSendBtnClickListener;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.chatbottom_send:
                // With no listener set, a send tap does nothing.
                if (mOnSendBtnClickListener != null) {
                    mOnSendBtnClickListener.onClick(v);
                }

                break;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mSendTxt) {
            switch (event.getAction()) {
                // Pressing switches to the disabled look as feedback; lifting or cancelling
                // restores the enabled look.
                case MotionEvent.ACTION_DOWN:
                    mSendTxt.setTextColor(mSendTextPressedColor);
                    mSendTxt.setBackgroundResource(R.drawable.comment_send_shape_disable);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mSendTxt.setBackgroundResource(R.drawable.comment_send_shape_enable);
                    mSendTxt.setTextColor(mSendTextNormalColor);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles it and onClick
        // fires on release.
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text, even one space, enables send; an empty field disables it and gives
        // it the pressed colour and the disabled background.
        if (s.toString().length() > 0) {
            mSendTxt.setEnabled(true);
            mSendTxt.setTextColor(mSendTextNormalColor);
            mSendTxt.setBackgroundResource(R.drawable.comment_send_shape_enable);
        } else {
            mSendTxt.setEnabled(false);
            mSendTxt.setTextColor(mSendTextPressedColor);
            mSendTxt.setBackgroundResource(R.drawable.comment_send_shape_disable);
        }
    }
}
