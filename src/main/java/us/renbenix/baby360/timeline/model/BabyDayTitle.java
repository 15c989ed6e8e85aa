/*
 * Builds the display strings for a timeline day header from one BabyDay and the baby's BabyInfo: a
 * relative date, the baby's age on that day, and a height and weight line. The constructor stores
 * both inputs and runs updateContent, which sets the date and then calls updateAge and
 * updateBodyInfo. Either of those two can be called again later to refresh just its part.
 * updateBodyInfo also writes the measurements back into the shared BabyDay, so the getters reflect
 * the latest values.
 */
package us.renbenix.baby360.timeline.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyInfo;

public class BabyDayTitle {

    private BabyInfo mBabyInfo;
    private BabyDay mBabyDay;
    private String mMonthStr = "";
    private String mDayStr = "";
    private String mBabyAgeStr = "";
    private String mBabyInfoStr = "";
    private String mDateStr = "";

    public BabyDayTitle(Context context, BabyDay   babyDay, BabyInfo babyInfo) {
        mBabyDay = babyDay;
        mBabyInfo = babyInfo;
        this.updateContent(context,mBabyDay);
    }

    /**
     * The date comes from the babyDay argument, but the argument is not stored: updateAge reads
     * the stored mBabyDay, and updateBodyInfo writes into it. A null argument leaves every string
     * unchanged.
     */
    public void updateContent(Context context, BabyDay babyDay) {
        if (babyDay != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(babyDay.getDayTime());
            // The date is relative to the current clock, so recomputing it later can give a
            // different string.
            mDateStr = BabyTimeFormater.getSimpleRelativeTime(context,babyDay.getDayTime(),System.currentTimeMillis());
            updateAge(context,mBabyInfo);
            updateBodyInfo(context,babyDay.getBabyHeight(),babyDay.getBabyWeight());
        }
    }

    /**
     * Replaces the stored BabyInfo even when no day is set, but recomputes the age string only
     * when mBabyDay exists; otherwise the old string stays.
     */
    public void updateAge(Context context, BabyInfo bin){
        mBabyInfo = bin;
        if (null != mBabyDay) {
            mBabyAgeStr = BabyTimeFormater.getBabyAgeStr(context, mBabyDay.getDayTime(), bin);
        }

    }

    /**
     * A value counts as present only when it is above 0.00000001. Example: height 0 and weight 7.5
     * give only the formatted weight; both positive give height, two spaces, then weight; neither
     * gives an empty line.
     */
    public void updateBodyInfo(Context context,float height, float weight) {
        String babyHeight = "";
        String babyWeight = "";
        if (height > 0.00000001) {
            babyHeight = context.getString(R.string.timeline_babyinfo_height);
        }
        if (weight > 0.00000001) {
            babyWeight = context.getString(R.string.timeline_babyinfo_weight);
        }
        // Cleared first so that a call with neither value yields an empty line instead of keeping
        // the previous one.
        mBabyInfoStr = "";

        if(TextUtils.isEmpty(babyHeight) && !TextUtils.isEmpty(babyWeight)) {
            mBabyInfoStr = String.format(babyWeight, weight);
        }else if(!TextUtils.isEmpty(babyHeight) && TextUtils.isEmpty(babyWeight)) {
            mBabyInfoStr = String.format(babyHeight, height);
        }else if(!TextUtils.isEmpty(babyHeight) && !TextUtils.isEmpty(babyWeight)) {
            mBabyInfoStr = String.format(babyHeight, height)+ "  " + String.format(babyWeight, weight);
        }
        // Stored even when not positive, so getHeight and getWeight return exactly what was last
        // passed here.
        if (mBabyDay != null) {
            mBabyDay.setBabyHeight(height);
            mBabyDay.setBabyWeidht(weight);
        }
    }

    public float getWeight(){
        return mBabyDay == null ? 0 : mBabyDay.getBabyWeight();
    }

    public float getHeight(){
        return mBabyDay == null ? 0 : mBabyDay.getBabyHeight();
    }

    public long getDayTime(){
        return mBabyDay == null ? 0 : mBabyDay.getDayTime();
    }
    public String getMonthStr() {
        return mMonthStr;
    }

    public String getDateStr() {
        return  mDateStr;
    }


    public String getDayStr() {
        return mDayStr;
    }

    public String getBabyAgeStr() {
        return mBabyAgeStr;
    }

    public String getBabyInfoStr() {
        return mBabyInfoStr;
    }

    /**
     * Maps a month number from 1 to 12 to its localized name; any other value yields an empty
     * string.
     */
    private String getMonthStr(Context context, int motnh) {
        String monthStr = "";
        switch (motnh) {
            case 1:
                monthStr = context.getString(R.string.timeline_daytitle_january);
                break;
            case 2:
                monthStr = context.getString(R.string.timeline_daytitle_february);
                break;
            case 3:
                monthStr = context.getString(R.string.timeline_daytitle_march);
                break;
            case 4:
                monthStr = context.getString(R.string.timeline_daytitle_april);
                break;
            case 5:
                monthStr = context.getString(R.string.timeline_daytitle_may);
                break;
            case 6:
                monthStr = context.getString(R.string.timeline_daytitle_june);
                break;
            case 7:
                monthStr = context.getString(R.string.timeline_daytitle_july);
                break;
            case 8:
                monthStr = context.getString(R.string.timeline_daytitle_august);
                break;
            case 9:
                monthStr = context.getString(R.string.timeline_daytitle_september);
                break;
            case 10:
                monthStr = context.getString(R.string.timeline_daytitle_october);
                break;
            case 11:
                monthStr = context.getString(R.string.timeline_daytitle_november);
                break;
            case 12:
                monthStr = context.getString(R.string.timeline_daytitle_december);
                break;
        }
        return monthStr;
    }
}
