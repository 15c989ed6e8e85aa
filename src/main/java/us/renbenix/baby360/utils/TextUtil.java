/*
 * Small string helpers: shortening text to fit a pixel width, checking for digits, comparing with
 * nulls allowed, collapsing line breaks and spaces, and testing for blank input.
 */
package us.renbenix.baby360.utils;

import android.text.TextPaint;
import android.text.TextUtils;

public class TextUtil {
    public static CharSequence getEllipsizedText(CharSequence text, String maxLenStr, TextPaint paint, TextUtils.TruncateAt style) {

        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(maxLenStr) && paint != null) {
            // The width limit is the measured pixel width of the sample string maxLenStr in this
            // paint, not a character count. If any input is empty or null, the text is returned
            // unchanged.
            float lenWidth = paint.measureText(maxLenStr);
            return TextUtils.ellipsize(text, paint, lenWidth, style);
        }
        return text;
    }

    public static boolean hasDigit(String content) {
        boolean flag = false;
        if(!TextUtils.isEmpty(content)) {
            for (int i = 0; i < content.length(); i++) {
                // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0–9.
                if (Character.isDigit(content.charAt(i))) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public static boolean strEquals(String s1, String s2) {
        // Two nulls or the same reference count as equal; a null against a non-null is false.
        if (s1 == s2) {
            return true;
        } else if (s1 == null) {
            return false;
        } else {
            return s1.equals(s2);
        }
    }

    /**
     * 去除多余的空格
     *
     */
    public static String noExtraEmpty(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        String output = input;
        //无空行
        while (output.contains("\n\n")) {
            // Each loop repeats until no match is left. For example, "a\n\n\nb  c" becomes "a\nb
            // c", then "a b  c", then "a b c". Tabs and leading or trailing single spaces are
            // kept.
            output = output.replaceAll("\n\n", "\n");
        } //无换行
        while (output.contains("\n")) {
            output = output.replaceAll("\n", " ");
        } //无连续空格
        while (output.contains("  ")) {
            output = output.replaceAll("  ", " ");
        }
        return output;
    }

    public static boolean isBlank(String input){
        if(TextUtils.isEmpty(input)){
            return true;
        }
        // trim removes leading and trailing characters up to and including the space code, so
        // input made only of spaces or line breaks counts as blank.
        return TextUtils.isEmpty(input.trim());
    }
}
