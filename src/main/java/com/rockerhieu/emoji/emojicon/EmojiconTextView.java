package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rockerhieu.emoji.R;

/**
 * A TextView that shows the emoji of every text it is given as EmojiconSpans. Layouts may set
 * emojiconSize, emojiconTextStart, emojiconTextLength and emojiconUseSystemDefault; the size
 * defaults to the text size.
 */
public class EmojiconTextView extends TextView {
    protected int mEmojiconSize;
    protected int mTextStart = 0;
    protected int mTextLength = -1;
    protected boolean mUseSystemDefault = false;
    protected int mVerticalAlignment = DynamicDrawableSpan.ALIGN_BASELINE;

    public EmojiconTextView(Context context) {
        super(context);
        init(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) {
            mEmojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
            mTextStart = a.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
            mTextLength = a.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
            mUseSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
            a.recycle();
        }
        // The text set by the TextView constructor was handled before these settings existed.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), builder, mEmojiconSize, mTextStart, mTextLength,
                    mUseSystemDefault, mVerticalAlignment);
            text = builder;
        }
        super.setText(text, type);
    }

    /**
     * Emoji height in pixels; the current text is shown again at the new size.
     */
    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        setText(getText());
    }

    /**
     * DynamicDrawableSpan.ALIGN_BOTTOM (0) or ALIGN_BASELINE (1, the default).
     */
    public void setEmojiVerticalAlignment(int verticalAlignment) {
        mVerticalAlignment = verticalAlignment;
        setText(getText());
    }
}
