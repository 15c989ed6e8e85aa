package com.renbenix.camera360.video.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and time texts of the video recorder.
 */
public class Utils {

    /**
     * The file title for a recording taken at dateTaken, in the SimpleDateFormat pattern given
     * (e.g. "'VID'_yyyyMMdd_HHmmss").
     */
    public static String createName(long dateTaken, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(dateTaken));
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on; with displayCentiSeconds, ".cc" is added.
     */
    public static String millisecondToTimeString(long milliSeconds, boolean displayCentiSeconds) {
        long seconds = milliSeconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long remainderMinutes = minutes - (hours * 60);
        long remainderSeconds = seconds - (minutes * 60);

        StringBuilder timeStringBuilder = new StringBuilder();
        if (hours > 0) {
            timeStringBuilder.append(hours).append(':');
            if (remainderMinutes < 10) {
                timeStringBuilder.append('0');
            }
        }
        timeStringBuilder.append(remainderMinutes).append(':');
        if (remainderSeconds < 10) {
            timeStringBuilder.append('0');
        }
        timeStringBuilder.append(remainderSeconds);

        if (displayCentiSeconds) {
            long centiSeconds = (milliSeconds - seconds * 1000) / 10;
            timeStringBuilder.append('.');
            if (centiSeconds < 10) {
                timeStringBuilder.append('0');
            }
            timeStringBuilder.append(centiSeconds);
        }
        return timeStringBuilder.toString();
    }
}
