package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.rockerhieu.emoji.R;

/**
 * An EditText that shows the emoji of its text as EmojiconSpans, updated on every change, so
 * emoji typed or inserted from the emoji panel appear as images at once.
 */
public class EmojiconEditText extends EditText {
    private int mEmojiconSize;
    private boolean mUseSystemDefault = false;
    private int mVerticalAlignment = DynamicDrawableSpan.ALIGN_BASELINE;

    public EmojiconEditText(Context context) {
        super(context);
        init(null);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The EditText constructor already sent the initial text through onTextChanged, before the
     * settings here existed, so the text is handled again once they are read.
     */
    private void init(AttributeSet attrs) {
        if (attrs == null) {
            mEmojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
            mUseSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
            a.recycle();
        }
        updateText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        updateText();
    }

    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        updateText();
    }

    /**
     * DynamicDrawableSpan.ALIGN_BOTTOM (0) or ALIGN_BASELINE (1, the default).
     */
    public void setEmojiVerticalAlignment(int verticalAlignment) {
        mVerticalAlignment = verticalAlignment;
        updateText();
    }

    private void updateText() {
        EmojiconHandler.addEmojis(getContext(), getText(), mEmojiconSize, 0, -1, mUseSystemDefault,
                mVerticalAlignment);
    }
}
