/*
 * Runs a chat input bar: once inflated, it finds an emoji-capable edit text and a send label among
 * its children and sizes emoji at 22dp. It enables the send label only while the text is
 * non-empty. It gives the label a pressed look while touched and passes send clicks to a listener
 * set from outside. onFinishInflate must run before the text or touch callbacks can fire, because
 * it installs them.
 */
package us.renbenix.baby360.comment.view;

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

public class ChatBottomLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener,
        TextWatcher {

    public static final int MAX_TEXT_COUNT = 10000;

    private EmojiconEditText mEditText;
    private TextView mSendTxt;
    private int mEditTextEmojiSize;//输入框输入表情大小
    private int mSendTextPressedColor = 0xffbdbdbd;
    private int mSendTextNormalColor = 0xffffffff;

    private OnClickListener mOnSendBtnClickListener;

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
        // The inflated layout must contain views with these two ids; if either is missing,
        // findViewById returns null and the next call on it throws a NullPointerException.
        mEditText = (EmojiconEditText) findViewById(R.id.chatbottom_edittext);
        mEditText.setEmojiVerticalAlignment(0);
        mSendTxt = (TextView) findViewById(R.id.chatbottom_send);
        mSendTxt.setOnClickListener(this);
        mSendTxt.setOnTouchListener(this);

        mEditTextEmojiSize = DisplayUtil.dpToPx(getContext(), 22);
        mEditText.setEmojiconSize(mEditTextEmojiSize);
        mEditText.addTextChangedListener(this);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setOnSendBtnClickListener(OnClickListener onSendBtnClickListener) {
        mOnSendBtnClickListener = onSendBtnClickListener;
    }

    /**
     * Only clicks on the send label are handled; with no listener set, a click does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatbottom_send:
                if (mOnSendBtnClickListener != null) {
                    mOnSendBtnClickListener.onClick(v);
                }
                break;
        }
    }

    /**
     * Returns false so the touch is not consumed and the label's normal click handling still runs,
     * which is what reaches onClick. ACTION_UP and ACTION_CANCEL both restore the normal look, so
     * a drag off the label does not leave it looking pressed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mSendTxt) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mSendTxt.setTextColor(mSendTextPressedColor);
                    mSendTxt.setBackgroundResource(R.drawable.comment_send_shape_disable);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mSendTxt.setBackgroundResource(R.drawable.comment_send_shape_enable);
                    mSendTxt.setTextColor(mSendTextNormalColor);
                    break;
            }
        }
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
        // Any character counts, so text of a single space still enables sending; clearing the
        // field disables the label and shows the disabled colours.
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
