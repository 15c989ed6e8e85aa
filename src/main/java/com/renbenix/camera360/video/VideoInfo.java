/*
 * Parcelable value object carrying the metadata of one captured video through plain accessors.
 * VideoModel reads its taken time to key the sandbox files for the video's first frame.
 */
package com.renbenix.camera360.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.renbenix.lib.location.data.PGLocation;

public class VideoInfo implements Parcelable {

    private String mVideoTitle;
    private String mVideoFileName;
    /**
     * storeVideoFirstFrame uses this value as the key for both the thumbnail and the
     * original-frame sandbox paths, so two videos with the same taken time map to the same files.
     */
    private long mVideoTakenTime;
    private long mVideoTime;
    private long mVideoLength;
    private String mVideoMime;
    private String mVideoFilePath;
    /**
     * Width and height are held as strings, so callers must parse them before any arithmetic.
     */
    private String mVideoWidth;
    private String mVideoHeight;
    private String mEffVideoPath;
    /**
     * Location stays null until set; nothing here gives it a default.
     */
    private PGLocation mLocation;
    private int mProjectVersion;
    private long mMakeEffTime;


    private String mEftParam;
    private String mEftAlias;
    private int mFailCount;

    /**
     * Copied in and out as a plain int with no range check.
     */
    private int mCameraModeIndex;
    public String getVideoExif() {
        return mVideoExif;
    }

    private String mVideoExif = null;

    public int getCameraModeIndex() {
        return mCameraModeIndex;
    }

    public void setCameraModeIndex(int cameraModeIndex) {
        mCameraModeIndex = cameraModeIndex;
    }


    public String getVideoTitle() {
        return mVideoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        mVideoTitle = videoTitle;
    }

    public String getVideoFileName() {
        return mVideoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        mVideoFileName = videoFileName;
    }

    public long getVideoTakenTime() {
        return mVideoTakenTime;
    }

    public void setVideoTakenTime(long videoTakenTime) {
        mVideoTakenTime = videoTakenTime;
    }

    public long getVideoTime() {
        return mVideoTime;
    }

    public void setVideoTime(long videoTime) {
        mVideoTime = videoTime;
    }


    public long getVideoLength() {
        return mVideoLength;
    }

    public void setVideoLength(long videoLength) {
        mVideoLength = videoLength;
    }

    public String getVideoMime() {
        return mVideoMime;
    }

    public void setVideoMime(String videoMime) {
        mVideoMime = videoMime;
    }

    public String getVideoFilePath() {
        return mVideoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        mVideoFilePath = videoFilePath;
    }

    public String getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoWidth(String videoWidth) {
        mVideoWidth = videoWidth;
    }

    public String getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoHeight(String videoHeight) {
        mVideoHeight = videoHeight;
    }

    public PGLocation getLocation() {
        return mLocation;
    }

    public void setLocation(PGLocation location) {
        mLocation = location;
    }

    public int getProjectVersion() {
        return mProjectVersion;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special contents such as file descriptors are declared.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
