/*
 * Looks up a WHO growth reference value from a CSV asset chosen by sex and measure and by the
 * baby's age at the given time. The row is the age in weeks or months and the column depends on
 * the requested range. It returns -1 when the time is before birth or the asset cannot be read or
 * parsed.
 */
package us.renbenix.baby360.timeline.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.renbenix.lib.log.GLogger;

import java.io.InputStream;

import us.renbenix.baby360.utils.CSVReader;

public class WHOBabyInfo {
    private static final String TAG = WHOBabyInfo.class.getSimpleName();

    public static enum WHOBabyInfoType {
        BOY_HEIGHT,
        BOY_WEIGHT,
        GIRL_HEIGHT,
        GIRL_WEIGHT
    }

    public static enum WHOBabyInfoRange {
        START,
        MID,
        END
    }

    public static float getWHOBoyInfo(Context context, long time, long birth,
                                      WHOBabyInfoType type, WHOBabyInfoRange range) {
        // A time before birth returns -1 without opening any asset.
        if (time < birth) {
            return -1f;
        }
        StringBuilder fileName = new StringBuilder("who/");
        switch (type) {
            case BOY_HEIGHT: {
                fileName.append("boyh");
            }
            break;
            case BOY_WEIGHT: {
                fileName.append("boyw");
            }
            break;
            case GIRL_HEIGHT: {
                fileName.append("girlh");
            }
            break;
            case GIRL_WEIGHT: {
                fileName.append("girlw");
            }
            break;
            default:
                break;
        }

        // Ages are counted from birth to time; weeks pick the table up to week 13, months after
        // that.
        int week = BabyTimeFormater.getWeekDiff(time, birth);
        int month = BabyTimeFormater.getMonthDiff(time, birth);

        int column = 0;
        // START, MID and END read columns 1, 4 and 7 of the row.
        switch (range) {
            case START: {
                column = 1;
            }
            break;
            case MID: {
                column = 4;
            }
            break;
            case END: {
                column = 7;
            }
            break;
            default:
                break;
        }

        int size = 0;
        // E.g. BOY_WEIGHT at week 10 reads row 10 of "who/boyw13.csv"; at week 20 and month 4 it
        // reads row 4 of "who/boyw60.csv".
        if (week <= 13) {
            size = week;
            fileName.append("13");
        } else {
            size = month;
            fileName.append("60");
        }

        fileName.append(".csv");
        GLogger.v(TAG, "read from:" + fileName.toString() + " month:" + month + " week:" + week);
        float value = -1f;
        // Any failure, such as a missing asset, a missing cell or non-numeric text, is printed and
        // leaves the result at -1.
        try {
            AssetManager manager = context.getAssets();

            InputStream is = manager.open(fileName.toString());
            CSVReader reader = new CSVReader(is);

            String str = reader.getString(size, column);

            str = str.trim();
            value = Float.valueOf(str);
            GLogger.v(TAG, "read from:" + fileName.toString() + " success.value:" + value);
        } catch (Exception E) {
            E.printStackTrace();
        }

        return value;
    }

}
