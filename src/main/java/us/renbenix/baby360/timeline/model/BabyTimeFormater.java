/*
 * Turns millisecond timestamps into localized labels: a baby's age on a given date counted from
 * the birthday, or pregnancy week and day before birth counted back from the expected date, plus
 * relative-time phrases, a formatted date and a zodiac sign. The age paths normalize the birthday
 * to local midnight and test whether the date falls within one month, then within one year, of it.
 * They take whole months from getMonthDiff and count leftover days from the birthday advanced by
 * those months. Format patterns live in static fields that initStr fills from a Context, and the
 * private gen methods read those fields directly, so a public entry point must call initStr before
 * them. getTimeData runs the same breakdown but returns the numbers instead of text.
 */
package us.renbenix.baby360.timeline.model;

import android.content.Context;

import java.util.Calendar;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyInfo;

/**
 * Holds only static members; the cached resource strings and sign names, once loaded from the
 * first Context passed in, persist for the life of the class.
 */
public class BabyTimeFormater {

    /**
     * Format patterns filled by initStr; the gen methods pass year, month and day counts to them
     * through String.format, so argument order must match the resource patterns.
     */
    private static String mYearMonthDaysStr;
    private static String mMonthDaysStr;
    private static String mYearMonthStr;
    private static String mYearDaysStr;
    private static String mYearStr;
    // 百天
    private static String mHundredStr;
    //1个月整
    private static String mFullMonthStr;
    //出生
    private static String mBirthStr;
    //几天
    private static String mDaysStr;
    // 几月
    private static String mMonthStr;
    //孕前
    private static String mBeforePregnantStr;
    //孕x周
    private static String mPregnantWeekStr;
    //孕x周y天
    private static String mPregnantWeekDayStr;
    /**
     * Indexed by zero-based Calendar.MONTH: for each month, the first day on which the
     * constellationArr entry at the same index applies; earlier days fall to the previous index.
     */
    public static final int[] constellationEdgeDay = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 24, 23, 22 };

    /**
     * Milliseconds in 24 hours (86,400,000); the product fits in int before widening to long.
     */
    public static final long DAY = 1000 * 60 * 60 * 24;

    /**
     * Returns local midnight of the same calendar day in the default time zone, e.g. 15:30 on a
     * day maps to 00:00:00.000 of that day.
     */
    public static long getDayStartTime(long dayTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayTime);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();

    }

    /**
     * Counterpart of getDayStartTime: the last millisecond, 23:59:59.999, of the same local day.
     */
    public static long getDayEndTime(long dayTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayTime);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 比较 的天数差
     *
     * @param cur  当前
     * @param base 基准
     * @return 天数差
     */
    public static int getDayDiff(long cur, long base) {
        // Counts elapsed 24-hour blocks, truncating toward zero, so 36 hours gives 1 and minus 36
        // hours gives -1; it does not count calendar-day boundaries, so 23:00 to 01:00 the next
        // day gives 0.
        return (int) ((cur - base) / DAY);
    }

    /**
     * Whole weeks from getDayDiff, again truncated toward zero: 13 days gives 1, 14 gives 2.
     */
    public static int getWeekDiff(long cur, long base) {
        int dayDiff = getDayDiff(cur, base);
        return dayDiff / 7;
    }
    /**
     * 比较 的月份差
     *
     * @param cur  当前
     * @param base 基准 本函数不严格
     * @return 月份差
     */
    public static int getMonthDiff(long cur, long base) {
        // Finds the first month offset i at which base advanced by i months lies after cur.
        // Example: base 15 Jan and cur 20 Mar of the same year give yearDiff 0, so the scan runs
        // from -12 to 12. 15 Mar is not after cur, but 15 Apr is, at i = 3, so it returns 2. For
        // cur before base the first hit is returned as is: base 20 Mar and cur 15 Jan give -2.
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(cur);
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(base);

        int yearDiff = curCalendar.get(Calendar.YEAR)
                - tempCalendar.get(Calendar.YEAR);
        // Window of 25 offsets, a year either side of the calendar-year difference; since cur lies
        // in year base+yearDiff, the first crossing falls inside it.
        int s = (yearDiff - 1) * 12;
        int e = (yearDiff + 1) * 12;
        for (int i = s; i <= e; i++) {
            // Reset from base each time so every add starts from the original date rather than
            // stacking earlier additions; adding months clamps the day, so 31 Jan plus one month
            // lands on the last day of February.
            tempCalendar.clear();
            tempCalendar.setTimeInMillis(base);
            tempCalendar.add(Calendar.MONTH, i);
            if (curCalendar.before(tempCalendar)) {
                // When cur is at or after base, the first offset past cur is one too many, so
                // completed months are i - 1; for cur earlier than base, i itself is the count
                // truncated toward zero.
                if (cur >= base) {
                    //只在>=0
                    return i - 1;
                }
                return i;
            }
        }
        // Sentinel returned only if no offset in the window lies after cur.
        return Integer.MIN_VALUE;
    }

    private static void initStr(Context context) {
        // Loads the whole set once, keyed on two of the fields; later calls reuse these values
        // even when given a different Context.
        if (mYearMonthDaysStr == null || mMonthDaysStr == null) {
            mBirthStr = context.getString(R.string.timeline_childbirth);
            mDaysStr = context.getString(R.string.timeline_x_day);
            mFullMonthStr = context.getString(R.string.timeline_full_month);
            mMonthStr = context.getString(R.string.timeline_x_month);

            mMonthDaysStr = context.getString(R.string.timeline_daytitle_month_days);
            // 百天
            mHundredStr = context.getString(R.string.timeline_hundred_day);
            mYearStr = context.getString(R.string.timeline_daytitle_year);
            mYearMonthStr = context.getString(R.string.timeline_daytitle_year_month);
            mYearDaysStr = context.getString(R.string.timeline_daytitle_year_days);
            mYearMonthDaysStr = context.getString(R.string.timeline_daytitle_year_month_days);
            mBeforePregnantStr = context.getString(R.string.timeline_before_pregnant);
            mPregnantWeekStr = context.getString(R.string.timeline_pregnant_x_week);
            mPregnantWeekDayStr = context.getString(R.string.timeline_pregnant_x_week_day);

        }
    }

    /**
     * Assumes a pregnancy of 280 days ending on expectedDay and reports weeks and days since its
     * start. Example: a start on 1 Jan at 00:00 and timeStamp on 20 Jan at 12:00 give 19 days, so
     * w = 2; the start moves two weeks to 15 Jan, and day = 5.
     */
    private static String getBabyAgeStr_beforeBorn(Context mContext, long timeStamp, long expectedDay) {
        initStr(mContext);
        String babyAgeStr_beforeBorn = "";
        Calendar pregnantCalendar = Calendar.getInstance();
        pregnantCalendar.setTimeInMillis(expectedDay);
        pregnantCalendar.add(Calendar.DAY_OF_MONTH, -280);//孕40周
        if (timeStamp < pregnantCalendar.getTimeInMillis()) {
            //孕前
            babyAgeStr_beforeBorn = mBeforePregnantStr;
        } else {
            //显示孕期时间 周+天
            int w = getWeekDiff(timeStamp, pregnantCalendar.getTimeInMillis());
            //修正
            pregnantCalendar.add(Calendar.WEEK_OF_MONTH, w);
            // Days left after the whole weeks, 0 to 6 for timestamps on or after the computed
            // start.
            int day = getDayDiff(timeStamp, pregnantCalendar.getTimeInMillis());
            babyAgeStr_beforeBorn = String.format(mPregnantWeekDayStr, w, day);
        }
        return babyAgeStr_beforeBorn;
    }

    /**
     * Null babyInfo yields an empty string; otherwise it delegates with the birthday and expected
     * date taken from it.
     */
    public static String getBabyAgeStr_short(Context mContext, long timeStamp, BabyInfo babyInfo)  {
        if (babyInfo == null) return "";
        return getBabyAgeStr_short(mContext, timeStamp, babyInfo.getBirthday(), babyInfo.getExpecteDate());
    }


    /**
     * A timestamp before the birthday gets the pregnancy label; from the birthday on, it builds a
     * compact age label. Example: birth on 10 Mar 2020 and timeStamp on 15 May 2021 at noon are
     * more than a year apart. getMonthDiff gives 14, so year 1 and month 2, and the days counted
     * from 10 May 2021 at midnight are 5.
     */
    public static String getBabyAgeStr_short(Context mContext, long timeStamp, long birthday , long expectedDay) {
        String babyAgeStr_beforeBorn;
        initStr(mContext);
        if (timeStamp < birthday) {
            //出生之前
            babyAgeStr_beforeBorn = getBabyAgeStr_beforeBorn(mContext, timeStamp, expectedDay);
        } else {
            //返回具体月
            int year;
            int month;
            int day;
            Calendar mCurCalendar = Calendar.getInstance();
            mCurCalendar.setTimeInMillis(timeStamp);
            Calendar birthCalendar = Calendar.getInstance();
            birthCalendar.setTimeInMillis(birthday);
            // A midnight birthday makes the one-month and one-year boundaries and the leftover-day
            // counts start at the beginning of the birth day, whatever hour the birthday value
            // holds.
            birthCalendar.set(Calendar.HOUR_OF_DAY, 0);
            birthCalendar.set(Calendar.MINUTE, 0);
            birthCalendar.set(Calendar.SECOND, 0);
            birthCalendar.set(Calendar.MILLISECOND, 0);

            // Each boundary test works on a clone so birthCalendar stays at the birthday for the
            // later branches.
            Calendar tempCalendar = (Calendar) birthCalendar.clone();
            tempCalendar.add(Calendar.MONTH, 1);
            if (mCurCalendar.before(tempCalendar)) {
                //小于1个月
                int d = getDayDiff(timeStamp, birthday);
                // Under a month, days come from the raw birthday millis rather than the midnight
                // value, so they count full 24-hour periods since the exact birth time.
                babyAgeStr_beforeBorn = genStrFromYearMonthDay_short(0, 0, d, timeStamp, birthday);
            } else {
                tempCalendar = (Calendar) birthCalendar.clone();
                tempCalendar.add(Calendar.YEAR, 1);
                if (mCurCalendar.before(tempCalendar)) {
                    //第一年
                    int m = getMonthDiff(timeStamp, birthCalendar.getTimeInMillis());
                    // Advancing the birthday by the completed months and counting the remainder
                    // from there gives the day part, e.g. 2 months and 5 days.
                    Calendar tempCalendar2 = (Calendar) birthCalendar.clone();
                    //修正
                    tempCalendar2.add(Calendar.MONTH, m);
                    day = getDayDiff(timeStamp, tempCalendar2.getTimeInMillis());
                    babyAgeStr_beforeBorn = genStrFromYearMonthDay_short(0, m, day, timeStamp, birthday);
                } else {
                    int m = getMonthDiff(timeStamp, birthCalendar.getTimeInMillis());
                    // Splits total months into years and months, e.g. 14 months is 1 year and 2
                    // months.
                    year = m / 12;
                    month = m % 12;
                    Calendar tempCalendar2 = (Calendar) birthCalendar.clone();
                    //修正
                    tempCalendar2.add(Calendar.MONTH, m);
                    day = getDayDiff(timeStamp, tempCalendar2.getTimeInMillis());
                    babyAgeStr_beforeBorn = genStrFromYearMonthDay_short(year, month, day, timeStamp, birthday);
                }
            }
        }
        return babyAgeStr_beforeBorn;
    }

    /**
     * Picks a pattern by which parts are zero. A total of exactly 100 days, from getDayDiff on the
     * raw base, overrides everything else. In the first year, 0/0/0 gives the birth label, 0
     * months the days pattern, and 1 month with 0 days the full-month label; other cases give
     * months or months plus days. From one year on, 0 months gives years or years plus days.
     */
    private static String genStrFromYearMonthDay_short(int year, int month, int day, long cur, long base) {
        String babyAgeStr_beforeBorn = "";
        int dayDiff = getDayDiff(cur, base);
        if (dayDiff == 100) {
            babyAgeStr_beforeBorn = mHundredStr;
        } else if (year == 0) {
            if (month == 0) {
                if (day == 0) {
                    //出生
                    babyAgeStr_beforeBorn = mBirthStr;
                } else {
                    babyAgeStr_beforeBorn = String.format(mDaysStr, day);
                }
            } else if (month == 1 && day == 0) {
                babyAgeStr_beforeBorn = mFullMonthStr;
            } else {
                if (day == 0) {
                    babyAgeStr_beforeBorn = String.format(mMonthStr, month);
                } else {
                    babyAgeStr_beforeBorn = String.format(mMonthDaysStr, month, day);
                }
            }
        } else if (month == 0) {//year>=1
            if (day == 0) {
                babyAgeStr_beforeBorn = String.format(mYearStr, year);
            } else {
                babyAgeStr_beforeBorn = String.format(mYearDaysStr, year, day);
            }
        } else {
            // With both year and month nonzero this short form formats only year and month, so
            // leftover days are dropped in both branches.
            if (day == 0) {
                babyAgeStr_beforeBorn = String.format(mYearMonthStr, year, month);
            } else {
                babyAgeStr_beforeBorn = String.format(mYearMonthStr, year,month);
            }
        }
        return babyAgeStr_beforeBorn;
    }

    /**
     * Null babyInfo yields an empty string, as in the short variant.
     */
    public static String getBabyAgeStr(Context mContext, long timeStamp, BabyInfo babyInfo)  {
        if (babyInfo == null) return "";
        return getBabyAgeStr(mContext, timeStamp, babyInfo.getBirthday(), babyInfo.getExpecteDate());
    }

    /**
     * @param expectedDay   预产期
     */
    public static String getBabyAgeStr(Context mContext, long timeStamp, long birthday, long expectedDay) {
        // Same breakdown as getBabyAgeStr_short; the only difference is that the label comes from
        // genStrFromYearMonthDay, which keeps the days when year and month are both nonzero.
        String babyAgeStr_beforeBorn;
        initStr(mContext);
        if (timeStamp < birthday) {
            //出生之前
            babyAgeStr_beforeBorn = getBabyAgeStr_beforeBorn(mContext, timeStamp, expectedDay);
        } else {
            //返回具体月
            int year;
            int month;
            int day;
            Calendar mCurCalendar = Calendar.getInstance();
            mCurCalendar.setTimeInMillis(timeStamp);
            Calendar birthCalendar = Calendar.getInstance();
            birthCalendar.setTimeInMillis(birthday);
            birthCalendar.set(Calendar.HOUR_OF_DAY, 0);
            birthCalendar.set(Calendar.MINUTE, 0);
            birthCalendar.set(Calendar.SECOND, 0);
            birthCalendar.set(Calendar.MILLISECOND, 0);

            Calendar tempCalendar = (Calendar) birthCalendar.clone();
            tempCalendar.add(Calendar.MONTH, 1);
            if (mCurCalendar.before(tempCalendar)) {
                //小于1个月
                int d = getDayDiff(timeStamp, birthday);
                babyAgeStr_beforeBorn = genStrFromYearMonthDay(0, 0, d, timeStamp, birthday);
            } else {
                tempCalendar = (Calendar) birthCalendar.clone();
                tempCalendar.add(Calendar.YEAR, 1);
                if (mCurCalendar.before(tempCalendar)) {
                    //第一年
                    int m = getMonthDiff(timeStamp, birthCalendar.getTimeInMillis());
                    Calendar tempCalendar2 = (Calendar) birthCalendar.clone();
                    //修正
                    tempCalendar2.add(Calendar.MONTH, m);
                    day = getDayDiff(timeStamp, tempCalendar2.getTimeInMillis());
                    babyAgeStr_beforeBorn = genStrFromYearMonthDay(0, m, day, timeStamp, birthday);
                } else {
                    int m = getMonthDiff(timeStamp, birthCalendar.getTimeInMillis());
                    year = m / 12;
                    month = m % 12;
                    Calendar tempCalendar2 = (Calendar) birthCalendar.clone();
                    //修正
                    tempCalendar2.add(Calendar.MONTH, m);
                    day = getDayDiff(timeStamp, tempCalendar2.getTimeInMillis());
                    babyAgeStr_beforeBorn = genStrFromYearMonthDay(year, month, day, timeStamp, birthday);
                }
            }
        }
        return babyAgeStr_beforeBorn;
    }

    /**
     * Same selection as genStrFromYearMonthDay_short, including the 100-day override, except for
     * the final branch.
     */
    private static String genStrFromYearMonthDay(int year, int month, int day, long cur, long base) {
        String babyAgeStr_beforeBorn = "";
        int dayDiff = getDayDiff(cur, base);
        if (dayDiff == 100) {
            babyAgeStr_beforeBorn = mHundredStr;
        } else if (year == 0) {
            if (month == 0) {
                if (day == 0) {
                    //出生
                    babyAgeStr_beforeBorn = mBirthStr;
                } else {
                    babyAgeStr_beforeBorn = String.format(mDaysStr, day);
                }
            } else if (month == 1 && day == 0) {
                babyAgeStr_beforeBorn = mFullMonthStr;
            } else {
                if (day == 0) {
                    babyAgeStr_beforeBorn = String.format(mMonthStr, month);
                } else {
                    babyAgeStr_beforeBorn = String.format(mMonthDaysStr, month, day);
                }
            }
        } else if (month == 0) {//year>=1
            if (day == 0) {
                babyAgeStr_beforeBorn = String.format(mYearStr, year);
            } else {
                babyAgeStr_beforeBorn = String.format(mYearDaysStr, year, day);
            }
        } else {
            if (day == 0) {
                babyAgeStr_beforeBorn = String.format(mYearMonthStr, year, month);
            } else {
                // Full form: year, month and day go to the three-argument pattern.
                babyAgeStr_beforeBorn = String.format(mYearMonthDaysStr, year, month, day);
            }
        }
        return babyAgeStr_beforeBorn;
    }

    /**
     * Twelve sign names in the order matching constellationEdgeDay, loaded once by
     * initConstellationArr.
     */
    private static String[] constellationArr;

    public static String date2Constellation(Context mContext, long d) {
        initConstellationArr(mContext);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(d);
        // Calendar.MONTH is zero-based, so it indexes constellationEdgeDay and constellationArr
        // directly.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // A day before the month's edge belongs to the previous index. Example: 10 Jan gives month
        // 0 and 10 < 20, so the index becomes -1 and falls through to index 11; 25 Feb stays at
        // index 1.
        if (day < constellationEdgeDay[month]) {
            month = month - 1;
        }
        if (month >= 0) {
            return constellationArr[month];
        }
        return constellationArr[11];
    }

    /**
     * Builds the array only on the first call; its order has to stay aligned with
     * constellationEdgeDay.
     */
    private static void initConstellationArr(Context mContext) {
        if (constellationArr == null) {
            constellationArr = new String[] { mContext.getString(R.string.constellation_aquarius),
                    mContext.getString(R.string.constellation_pisces), mContext.getString(R.string.constellation_aries),
                    mContext.getString(R.string.constellation_taurus),
                    mContext.getString(R.string.constellation_gemini), mContext.getString(R.string.constellation_cancer),
                    mContext.getString(R.string.constellation_leo), mContext.getString(R.string.constellation_virgo),
                    mContext.getString(R.string.constellation_libra), mContext.getString(R.string.constellation_scorpio),
                    mContext.getString(R.string.constellation_sagittarius),
                    mContext.getString(R.string.constellation_capricorn) };
        }
    }

    /**
     * Chooses a phrase from the gap between two timestamps. Under a minute, including any negative
     * gap, gives "just now", and under an hour gives whole minutes. A gap ending on the same day
     * as endTime gives whole hours, and the previous day gives "yesterday". Example: a 90-minute
     * gap within one day shows 1 hour.
     */
    public static String getRelativeTime(Context context, long begainTime, long endTime) {
        long offset = endTime - begainTime;
        String result;
        if (offset < 60 * 1000) {
            // 一分钟内
            result = context.getString(R.string.relative_time_justnow);
        } else if (offset < 60 * 60 * 1000) {
            // 一个小时内
            result = String.format(context.getString(R.string.relative_time_minute), offset / 1000 / 60);
        } else if (isToday(begainTime, endTime)) {
            // 当天
            result = String.format(context.getString(R.string.relative_time_hour), offset / 1000 / 60 / 60);
        } else if (isYesterday(begainTime, endTime)) {
            // 昨天
            result = context.getString(R.string.relative_time_yesterday);
        } else {
            // 大于两天
            int day = getDayDiff(endTime, begainTime);
            // Older gaps use calendar months: 0 months shows whole days, under 12 shows months,
            // and otherwise years as months / 12, e.g. 26 months gives 2.
            int month = getMonthDiff(endTime, begainTime);
            if (month <= 0) {
                // 小于一个月
                result = String.format(context.getString(R.string.relative_time_day), day);
            } else if (month < 12) {
                // 大于一个月，小于12个月
                result = String.format(context.getString(R.string.relative_time_month), month);
            } else {
                // 大于12个月
                result = String.format(context.getString(R.string.relative_time_year), month / 12);
            }
        }
        return result;
    }

    /**
     * Adds 1 because Calendar.MONTH is zero-based; the pattern receives year, month, day, hour and
     * minute in that order.
     */
    public static String getDateStr(Context context, long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return String.format(context.getString(R.string.comment_date_str), year, month, day, hour, minute);
    }
    /**
     * Today and yesterday labels apply only when endTime is not earlier than begainTime; otherwise
     * it shows begainTime's date, omitting the year when it matches endTime's year.
     */
    public static String getSimpleRelativeTime(Context context, long begainTime, long endTime){
        if(endTime - begainTime >= 0 && isToday(begainTime, endTime)){
            //当天
            return context.getString(R.string.relative_time_today);
        }else if(endTime - begainTime >= 0 && isYesterday(begainTime, endTime)){
            return context.getString(R.string.relative_time_yesterday);
        }else{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(begainTime);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(endTime);
            int endYear = calendar.get(Calendar.YEAR);
            if(year == endYear){
                return String.format(context.getString(R.string.relative_time_month_day, month, day));
            }else{
                return String.format(context.getString(R.string.relative_time_year_month_day, year, month, day));
            }
        }
    }

    /**
     * True when time falls in the BabyDay built from endTime, as isInThisDay decides.
     */
    public static boolean isToday(long time, long endTime) {
        BabyDay day = new BabyDay(endTime);
        return day.isInThisDay(time);
    }

    public static boolean isYesterday(long time, long endTime) {
        BabyDay today = new BabyDay(endTime);
        // Built from one millisecond before the start of endTime's day, so it is constructed from
        // a moment in the previous day.
        BabyDay yesterDay = new BabyDay(today.getDayStartTime() - 1);
        return yesterDay.isInThisDay(time);
    }


    /**
     * Plain holder for an age or interval breakdown; getTimeData always passes 0 for week.
     */
    public static class TimeData {
        public int year;
        public int month;
        public int day;
        public int week;

        public TimeData(int year, int month, int day, int week) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.week = week;
        }
    }

    /**
     * Returns the same year, month and day breakdown as the age strings, as numbers rather than
     * text. From the birthday on, it measures from the birthday to timeStamp. Before birth, it
     * measures forward from timeStamp to expectDate, or to the birthday when timeStamp is already
     * past expectDate. Either way the end is never earlier than the start.
     */
    public static TimeData getTimeData(Context mContext, long timeStamp, long birthday, long expectDate) {
        initStr(mContext);

        long lBase;
        long lCur;
        //base tobe earlier.
        if (timeStamp < birthday) {
            if (timeStamp > expectDate) {
                lCur = birthday;
            } else {
                lCur = expectDate;
            }
            lBase = timeStamp;
        } else {
            lBase = birthday;
            lCur = timeStamp;
        }

        //返回具体时间
        Calendar mCurCalendar = Calendar.getInstance();
        mCurCalendar.setTimeInMillis(lCur);
        Calendar birthCalendar = Calendar.getInstance();
        birthCalendar.setTimeInMillis(lBase);
        birthCalendar.set(Calendar.HOUR_OF_DAY, 0);
        birthCalendar.set(Calendar.MINUTE, 0);
        birthCalendar.set(Calendar.SECOND, 0);
        birthCalendar.set(Calendar.MILLISECOND, 0);

        Calendar tempCalendar = (Calendar) birthCalendar.clone();
        tempCalendar.add(Calendar.MONTH, 1);
        if (mCurCalendar.before(tempCalendar)) {
            //小于1个月
            int d = getDayDiff(lCur, lBase);
            // Under a month the day count uses the raw lBase millis, as in the string versions.
            return genTimeData(0,0,d,0);
        } else {
            tempCalendar = (Calendar) birthCalendar.clone();
            tempCalendar.add(Calendar.YEAR, 1);
            if (mCurCalendar.before(tempCalendar)) {
                //第一年
                int m = getMonthDiff(lCur, birthCalendar.getTimeInMillis());
                // Leftover days after the whole months, counted from the midnight base advanced by
                // m months.
                Calendar tempCalendar2 = (Calendar) birthCalendar.clone();
                //修正
                tempCalendar2.add(Calendar.MONTH, m);
                int day = getDayDiff(lCur, tempCalendar2.getTimeInMillis());
                return genTimeData(0,m,day,0);
            } else {
                int m = getMonthDiff(lCur, birthCalendar.getTimeInMillis());
                int year = m / 12;
                int month = m % 12;
                Calendar tempCalendar2 = (Calendar) birthCalendar.clone();
                //修正
                tempCalendar2.add(Calendar.MONTH, m);
                int day = getDayDiff(lCur, tempCalendar2.getTimeInMillis());
                return genTimeData(year,month,day,0);
            }
        }
    }

    /**
     * Wraps the four values in a new TimeData with no checks.
     */
    public static TimeData genTimeData(int year, int month, int day, int week) {
        return new TimeData(year,month,day,week);

    }
}
