package com.rockerhieu.emoji.emojicon.emoji;

/**
 * One emoji as the text it inserts. The icon is the first code point of that text (0 for empty
 * text), so a caller can tell how many chars it takes with Character.charCount(getIcon()).
 */
public class Emojicon {
    private final String emoji;
    private final int icon;

    public Emojicon(String emoji) {
        this.emoji = emoji;
        this.icon = emoji.length() == 0 ? 0 : emoji.codePointAt(0);
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(newString(codePoint));
    }

    public static Emojicon fromChar(char ch) {
        return new Emojicon(Character.toString(ch));
    }

    /**
     * For emoji made of several code points, such as a flag (two regional indicators).
     */
    public static Emojicon fromChars(String chars) {
        return new Emojicon(chars);
    }

    /**
     * The text of one code point: two chars (a surrogate pair) above 0xFFFF, one char below.
     */
    public static String newString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    public String getEmoji() {
        return emoji;
    }

    public int getIcon() {
        return icon;
    }
}
