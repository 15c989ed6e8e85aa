/*
 * Holds one photo project's values as plain mutable state: each setter stores its argument as
 * given, with no checks, so nulls, negative numbers and empty strings pass through unchanged. The
 * date taken is also the project's id, so getId and getDateTaken always agree, and changing one
 * changes the other. Two fields, mIsUploaded and mEffectType, can only be read here and stay at
 * false and 0 on a new item.
 */
package com.renbenix.camera360.save.processer;

import com.renbenix.lib.location.data.PGLocation;

/**
 * One photo project of the sandbox (a photoproject row): the picture taken, where its original
 * and its result are kept, the effect to apply and the state of the processing. The date taken
 * (tokenMillis) keys the row.
 */
public class PhotoProcesserItem {

    /**
     * These three fields are public; setWidth and setHeight write the same width and height
     * fields, and there are no getters, so callers read the fields directly.
     */
    public int width;
    public int height;
    public boolean isTimeWatermark;

    private String mPicId;
    private int mCameraModeIndex;
    private int mPhotoType;
    private long mDateTaken;
    private PGLocation mLocation;
    private int mTryCount;
    private String mExif;
    private String mProjectState;
    private int mOrientation;
    private long mElapsedTime;
    private String mDestPath;
    private String mSourcePath;
    private String mVersion;
    private String mEffectAlias;
    private String mEffectAppendix;
    private String mJSONExpand;
    private boolean mIsUploaded;
    private int mEffectType;
    private String mBabyId;
    private String mUserId;
    private String mRoleName;

    /**
     * Leaves the date taken at 0, so getId returns 0 until setDateTaken is called.
     */
    public PhotoProcesserItem() {
    }

    /**
     * Sets only the key and the camera mode; every other field keeps its default (null, 0 or
     * false) until its own setter runs.
     */
    public PhotoProcesserItem(long dateTaken, int cameraModeIndex) {
        mDateTaken = dateTaken;
        mCameraModeIndex = cameraModeIndex;
    }

    /**
     * The project's key: its date taken.
     */
    public long getId() {
        // Reads the same field as getDateTaken: an item made with dateTaken 1000 returns 1000 from
        // both.
        return mDateTaken;
    }

    public String getPicId() {
        return mPicId;
    }

    public void setPicId(String picId) {
        mPicId = picId;
    }

    /**
     * Reads mCameraModeIndex, the same field that setCameraModeIndex and the two-argument
     * constructor write.
     */
    public int getCameraMode() {
        return mCameraModeIndex;
    }

    public void setCameraModeIndex(int cameraModeIndex) {
        mCameraModeIndex = cameraModeIndex;
    }

    public int getPhotoType() {
        return mPhotoType;
    }

    public void setPhotoType(int photoType) {
        mPhotoType = photoType;
    }

    public long getDateTaken() {
        return mDateTaken;
    }

    /**
     * Also changes the value getId returns, so code that stored this item under its old date taken
     * will no longer find it under the new one.
     */
    public void setDateTaken(long dateTaken) {
        mDateTaken = dateTaken;
    }

    public PGLocation getLocation() {
        return mLocation;
    }

    public void setLocation(PGLocation location) {
        mLocation = location;
    }

    public int getTryCount() {
        return mTryCount;
    }

    public void setTryCount(int tryCount) {
        mTryCount = tryCount;
    }

    public String getExif() {
        return mExif;
    }

    public void setExif(String exif) {
        mExif = exif;
    }

    public String getProjectState() {
        return mProjectState;
    }

    public void setProjectState(String projectState) {
        mProjectState = projectState;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Stored as given; unlike the Rotatable views, this does not reduce the value to the range 0
     * to 359.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getElapsedTime() {
        return mElapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        mElapsedTime = elapsedTime;
    }

    public String getDestPath() {
        return mDestPath;
    }

    public void setDestPath(String destPath) {
        mDestPath = destPath;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public void setSourcePath(String sourcePath) {
        mSourcePath = sourcePath;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * The effect's alias (column eftAlias).
     */
    public String getEffectParam() {
        // Returns the value stored by setEffectAlias; there is no separate effect parameter field.
        return mEffectAlias;
    }

    public void setEffectAlias(String effectAlias) {
        mEffectAlias = effectAlias;
    }

    public String getEffectAppendix() {
        return mEffectAppendix;
    }

    public void setEffectAppendix(String effectAppendix) {
        mEffectAppendix = effectAppendix;
    }

    public String getJSONExpand() {
        return mJSONExpand;
    }

    public void setJSONExpand(String jsonExpand) {
        mJSONExpand = jsonExpand;
    }

    public boolean isUploaded() {
        return mIsUploaded;
    }

    public int getEffectType() {
        return mEffectType;
    }

    public String getBabyId() {
        return mBabyId;
    }

    public void setBabyId(String babyId) {
        mBabyId = babyId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }
}
