/*
 * Formats millisecond timestamps into display date strings and shows a confirm dialog for leaving
 * an edit screen without saving. Each formatter is built per call with Locale.US, so digits stay
 * ASCII whatever the device language, and it uses the device default time zone. getTotalDays only
 * delegates to BabyTimeFormater.
 */
package us.renbenix.baby360.album.utils;

import android.app.Activity;
import android.content.Context;

import com.renbenix.album.common.PGLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;

public class BabyInfoUtils {

    public static final String TAG = "BabyBirthdayUtils";

    /**
     * 获取生日的显示 2013.08.24
     */
    public static String getBirthday(long timestamp) {
        PGLog.i(TAG, "timestamp：" + timestamp);
        // For timestamp 0 in a UTC zone this yields 1970.01.01, while a zone west of UTC gives
        // 1969.12.31.
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        return dateformat1.format(new Date(timestamp));
    }

    /**
     * 获取宝贝天数
     */
    public static String getTotalDays(Context context, long nowTimeStamp, long bitrth, long forecastBitrth) {
        // Both birth values are passed through unchanged, so how the forecast date is weighed is
        // decided inside BabyTimeFormater.
        return BabyTimeFormater.getBabyAgeStr_short(context, nowTimeStamp, bitrth, forecastBitrth);
    }


    public static String getFormatBirthday(long timestamp) {
        PGLog.i(TAG, "getFormatBirthday timestamp:" + timestamp + " real time = " + System.currentTimeMillis());
        // Same as getBirthday, but with literal characters after year, month and day instead of
        // dots. It logs the current clock time beside the input so the two can be compared.
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.US);
        String str = dateformat1.format(new Date(timestamp));
        PGLog.i(TAG, "getFormatBirthday date:" + str);
        return str;
    }

    /**
     * 获取日期的显示 2013/08/24
     */
    public static String getFormatDate(long timestamp) {
        PGLog.i(TAG, "timestamp：" + timestamp);
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        return dateformat1.format(new Date(timestamp));
    }


    /**
     * 显示不保存提示弹框
     */
    public static void showAbandonEditDialog(final Activity activity){
        final CommonAlertDialog mAbandonEditDialog  = new CommonAlertDialog(activity,
                activity.getString(R.string.baby_info_abandon_edit), "no_title", "");

        // Positive discards the edits by finishing the activity after the dialog closes, while
        // negative keeps the user on the screen.
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
                activity.finish();
            }
        };
        CommonAlertDialog.NegativeOnClickLister negativeOnClickLister = new CommonAlertDialog.NegativeOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
            }
        };
        mAbandonEditDialog.setNegativeOnClickLister(negativeOnClickLister);
        mAbandonEditDialog.setPositiveOnClickLister(positiveOnClickLister);
        // Outside touches are ignored, so the user must pick a button.
        mAbandonEditDialog.setCanceledOnTouchOutside(false);
        mAbandonEditDialog.show();
    }

}
