/*
 * Collects the timeline items and banners for one day, with height and weight for display. The
 * day's bounds come from BabyTimeFormater applied to the stored time.
 */
package us.renbenix.baby360.timeline.model;

import java.util.ArrayList;
import java.util.List;

public class BabyDay {
    private long mDayTime;
    private List<Object> mBabyDataList;

    public List<BabyBanner> babyBannerList = new ArrayList<>();
    private float babyHeight;//提供babyHeight给界面显示
    private float babyWeight;

    public BabyDay(long dayTime) {
        this.mDayTime = dayTime;
        mBabyDataList = new ArrayList<>();
    }

    /**
     * Returns the live list, so changes made by callers alter this day's contents.
     */
    public List<Object> getBabyDataList() {
        return mBabyDataList;
    }

    public void addBabyData(Object data){
        mBabyDataList.add(data);
    }

    public float getBabyHeight() {
        return babyHeight;
    }

    public void setBabyHeight(float babyHeight) {
        this.babyHeight = babyHeight;
    }

    public float getBabyWeight() {
        return babyWeight;
    }

    public void setBabyWeidht(float babyWeight) {
        this.babyWeight = babyWeight;
    }

    public long getDayTime() {
        return mDayTime;
    }

    public long getDayStartTime(){
        return BabyTimeFormater.getDayStartTime(mDayTime);
    }

    public long getDayEndTime(){
        return BabyTimeFormater.getDayEndTime(mDayTime);
    }

    /**
     * Both bounds are inclusive, so a time exactly at the day's start or end counts as in this
     * day.
     */
    public boolean isInThisDay(long time){
        return time<=getDayEndTime()&&time>=getDayStartTime();
    }
}
