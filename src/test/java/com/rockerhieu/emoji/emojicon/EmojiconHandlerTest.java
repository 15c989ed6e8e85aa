/*
 * Builds a string mixing ASCII, Chinese, a two-char emoji, a flag pair, an emoji without a
 * drawable and a one-char heart. It runs addEmojis over it three times and checks the spans'
 * positions, drawables, size and alignment.
 */
package com.rockerhieu.emoji.emojicon;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

import com.rockerhieu.emoji.R;
import com.rockerhieu.emoji.emojicon.emoji.Emojicon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Emoji code points become EmojiconSpans drawn with the emoji drawable the hand-written R names;
 * flags take both regional indicators; other text, and emoji without a drawable, stay text.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiconHandlerTest {

    @Test
    public void codePointsBecomeSpansOverTheirChars() {
        Context context = RuntimeEnvironment.getApplication();
        String rocket = Emojicon.newString(0x1F680);
        SpannableStringBuilder text = new SpannableStringBuilder("hi " + Emojicon.newString(0x1F60B)
                + " 你好 " + "\uD83C\uDDE8\uD83C\uDDF3" + rocket + "\u2764");

        EmojiconHandler.addEmojis(context, text, 30, 0, -1, false, DynamicDrawableSpan.ALIGN_BOTTOM);
        // Running again replaces the spans instead of stacking them.
        EmojiconHandler.addEmojis(context, text, 30, 0, -1, false, DynamicDrawableSpan.ALIGN_BOTTOM);

        // "hi " is 0 to 3, the first emoji 3 to 5, " 你好 " 5 to 9, the flag's four chars 9 to 13,
        // the rocket 13 to 15 with no span, and the heart 15 to 16.
        EmojiconSpan[] spans = text.getSpans(0, text.length(), EmojiconSpan.class);
        // Three spans after two runs: stacked spans from the second run would give six, and the
        // rocket adds none.
        assertEquals(3, spans.length);
        assertSpan(text, spans[0], 3, 5, R.drawable.emoji_1f60b, context);
        assertSpan(text, spans[1], 9, 13, R.drawable.emoji_1f1e8_1f1f3, context);
        assertSpan(text, spans[2], 15, 16, R.drawable.emoji_2764, context);
        // The drawable's bounds take the 30 passed as size, and the span keeps the alignment
        // passed in.
        assertEquals(30, spans[0].getDrawable().getBounds().height());
        assertEquals(DynamicDrawableSpan.ALIGN_BOTTOM, spans[0].getVerticalAlignment());

        // With the boolean argument true, the count still stays at three.
        EmojiconHandler.addEmojis(context, text, 30, 0, -1, true, DynamicDrawableSpan.ALIGN_BOTTOM);
        assertEquals(3, text.getSpans(0, text.length(), EmojiconSpan.class).length);
    }

    /**
     * Drawables are compared by colour because the span's drawable and the one loaded here are
     * different objects; the casts need both to be ColorDrawables.
     */
    private static void assertSpan(Spanned text, EmojiconSpan span, int start, int end, int pinnedId, Context context) {
        assertEquals(start, text.getSpanStart(span));
        assertEquals(end, text.getSpanEnd(span));
        int expected = ((ColorDrawable) context.getResources().getDrawable(pinnedId)).getColor();
        assertEquals(expected, ((ColorDrawable) span.getDrawable()).getColor());
    }
}
