/*
 * Shows text cut short with an end ellipsis so it fits within the view's line limit, with emoji
 * spans kept. setOmitedText stores the source text and truncates it at once if the view already
 * has a width. Otherwise onMeasure truncates it once the width is known. The result is cached in
 * mOmitedText until new text arrives.
 */
package us.renbenix.baby360.timeline.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.rockerhieu.emoji.emojicon.EmojiconHandler;
import com.rockerhieu.emoji.emojicon.EmojiconTextView;

public class MultiLineOmitTextView extends EmojiconTextView {
    private CharSequence mText;
    private CharSequence mOmitedText;
    // No initializer: super() may already have set this through setMaxLines.
    private int mMaxLines;

    public MultiLineOmitTextView(Context context) {
        super(context);
    }

    public MultiLineOmitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineOmitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        mMaxLines = maxlines;
    }

    /**
     * Compares by reference: passing the same CharSequence instance again does nothing, while an
     * equal but different instance is processed again. Empty input clears the shown text.
     */
    public void setOmitedText(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            setText("");
        }

        if (str != mText) {
            mText = str;
            // 清空已经处理过的句子，重新处理
            mOmitedText = null;
            // 如果已经初始化了TextView的大小,则立即处理截断省略
            if (getMeasuredWidth() > 0 && !TextUtils.isEmpty(mText)) {
                mOmitedText = ellipsize(mText);
                setText(mOmitedText);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (TextUtils.isEmpty(mText)) {
            setText("");
        } else {
            // The cached result is kept across later measures, so a width change alone does not
            // truncate again.
            if (mOmitedText == null) {
                mOmitedText = ellipsize(mText);
                setText(mOmitedText);
            }
        }
    }

    /**
     * Strips leading spaces but always leaves at least one character. Emoji spans are added before
     * measuring, so their drawn width counts toward the limit.
     */
    private CharSequence ellipsize(CharSequence text) {

        // 去掉开头的空格
        while (text != null && text.charAt(0) == ' ' && text.length() > 1) {
            text = text.subSequence(1, text.length());
        }

        int ellipsizeWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();

        if (text != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), ssb, mEmojiconSize, mTextStart, mTextLength,
                    mUseSystemDefault, mVerticalAlignment);
            text = ssb;
        }

        // The budget is one line's content width times the line count, shrunk by 5%. Width 300
        // with padding 10+10 and maxLines 3 gives 280 * 3 * 0.95 = 798 px of single-line text, and
        // a line count of 0 counts as 1.
        return TextUtils.ellipsize(text, getPaint(), ellipsizeWidth * Math.max(1, mMaxLines) * 0.95f,
                TextUtils.TruncateAt.END);
    }

}
