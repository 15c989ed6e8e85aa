/*
 * Holds one film photo with its image file, its display duration and whether it has been loaded;
 * all four are set in the constructor and read through getters.
 */
package us.renbenix.baby360.photofilm;

import java.io.File;

import us.renbenix.baby360.timeline.model.BabyPhoto;

/**
 * 容器类，包装影集中的照片、对应的图片文件、播放时长和加载状态
 */
class PhotoDrawableContainer {

    BabyPhoto mBabyPhoto;
    File mFile;
    int mDuration;
    boolean mIsLoaded;

    public PhotoDrawableContainer(BabyPhoto babyPhoto, File file, int duration, boolean isLoaded) {
        mBabyPhoto = babyPhoto;
        mDuration = duration;
        mFile = file;
        this.mIsLoaded = isLoaded;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public BabyPhoto getBabyPhoto() {
        return mBabyPhoto;
    }

    public File getFile() {
        return mFile;
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    public String toString() {
        // Gives e.g. "file:nullIsLoaded:false" when no file is set; nothing separates the file
        // part from IsLoaded.
        String retVal = mFile == null ? "file:null" : "file:" + mFile.toString();
        retVal += "IsLoaded:" + mIsLoaded;
        return retVal;
    }
}
