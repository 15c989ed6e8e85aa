/*
 * Holds one picture in the baby-analysis flow: its media id, file path, date taken in
 * milliseconds, the slot position it came from, an import flag that starts true, and the result
 * code returned by analysis.
 */
package com.renbenix.camera360.gallery.babyAnalysise;

public class BabyPicAnalysisItem{

    private int mBabyImageId;

    private String mBabyImagePath;

    /**
     * Holds the result as a string code: "1" or "0" from a cached or decoded result, or "404" and
     * similar strings when an upload fails.
     */
    private String mBabyImageAnalysisResult;

    //用于给等待上传图片显示加载标记
    private int mOrderId;

    private long time;

    private boolean mIsCanImport = true;

    public boolean isCanImport() {
        return mIsCanImport;
    }

    public void setIsCanImport(boolean isCanImport) {
        mIsCanImport = isCanImport;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBabyImageAnalysisResult() {
        return mBabyImageAnalysisResult;
    }

    public void setBabyImageAnalysisResult(String mBabyImageAnalysisState) {
        this.mBabyImageAnalysisResult = mBabyImageAnalysisState;
    }

    public int getBabyImageId() {
        return mBabyImageId;
    }

    public void setBabyImageId(int mBabyImageId) {
        this.mBabyImageId = mBabyImageId;
    }

    public String getBabyImagePath() {
        return mBabyImagePath;
    }

    public void setBabyImagePath(String mBabyImagePath) {
        this.mBabyImagePath = mBabyImagePath;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int mOrderId) {
        this.mOrderId = mOrderId;
    }

    /**
     * Equality uses the order id only, so two items from the same slot compare equal whatever
     * their path or media id. The manual thread's ignore list relies on this in contains. The
     * argument is cast without a type check, and hashCode is not overridden.
     */
    @Override
    public boolean equals(Object o) {
        BabyPicAnalysisItem entity = (BabyPicAnalysisItem) o;
        return this.mOrderId == entity.mOrderId;
    }
}
