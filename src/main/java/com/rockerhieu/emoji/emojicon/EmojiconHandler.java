package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

/**
 * Turns the emoji in a text into EmojiconSpans. Each emoji is drawn with the drawable named
 * emoji_&lt;hex code point&gt; (flags: emoji_&lt;first&gt;_&lt;second&gt;; keycaps: the digit or '#'
 * followed by U+20E3 use emoji_&lt;digit&gt;), the names listed in com.rockerhieu.emoji.R. An emoji
 * without such a drawable is left as text and shows with the system font.
 */
public final class EmojiconHandler {
    private static final int KEYCAP = 0x20E3;
    private static final int VARIATION_SELECTOR = 0xFE0F;
    private static final int REGIONAL_INDICATOR_FIRST = 0x1F1E6;
    private static final int REGIONAL_INDICATOR_LAST = 0x1F1FF;

    private EmojiconHandler() {
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        addEmojis(context, text, emojiSize, 0, -1, false, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    /**
     * Replaces the EmojiconSpans of text[index, index + length) with fresh ones of emojiSize
     * pixels. A negative length, or one past the end, runs to the end of the text. With
     * useSystemDefault the text is left as it is.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int index, int length,
                                 boolean useSystemDefault, int verticalAlignment) {
        if (useSystemDefault) {
            return;
        }
        int textLength = text.length();
        int end = (length < 0 || index + length > textLength) ? textLength : index + length;

        EmojiconSpan[] oldSpans = text.getSpans(index, end, EmojiconSpan.class);
        for (EmojiconSpan span : oldSpans) {
            text.removeSpan(span);
        }

        String packageName = context.getPackageName();
        int skip;
        for (int i = index; i < end; i += skip) {
            int codePoint = Character.codePointAt(text, i);
            skip = Character.charCount(codePoint);
            int next = i + skip < end ? Character.codePointAt(text, i + skip) : 0;

            String name = null;
            if (codePoint >= REGIONAL_INDICATOR_FIRST && codePoint <= REGIONAL_INDICATOR_LAST
                    && next >= REGIONAL_INDICATOR_FIRST && next <= REGIONAL_INDICATOR_LAST) {
                name = "emoji_" + Integer.toHexString(codePoint) + "_" + Integer.toHexString(next);
                skip += Character.charCount(next);
            } else if (next == KEYCAP || (next == VARIATION_SELECTOR && i + skip + 1 < end
                    && text.charAt(i + skip + 1) == KEYCAP)) {
                name = String.format("emoji_%04x", codePoint);
                skip += next == KEYCAP ? 1 : 2;
            } else if (isEmojiCandidate(codePoint)) {
                name = String.format("emoji_%04x", codePoint);
            }
            if (name == null) {
                continue;
            }
            // A variation selector after the emoji belongs to it.
            if (i + skip < end && text.charAt(i + skip) == VARIATION_SELECTOR) {
                skip++;
            }
            int icon = context.getResources().getIdentifier(name, "drawable", packageName);
            if (icon != 0) {
                text.setSpan(new EmojiconSpan(context, icon, emojiSize, verticalAlignment), i, i + skip,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * The ranges the emoji drawables cover: symbols and dingbats (U+2000..U+32FF) and the
     * supplementary emoji planes (U+1F000 and up). CJK text and Latin letters are not looked up.
     */
    private static boolean isEmojiCandidate(int codePoint) {
        return (codePoint >= 0x2000 && codePoint < 0x3300) || codePoint >= 0x1F000;
    }
}
