package com.renbenix.camera360.gallery.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names one media object for DataManager: its type (one of DataManager.MEDIA_TYPE_*) and its id.
 * A set's id is a bucket id or a fixed name ("path-set", "path-c360"); an item's id is its file
 * path, together with the time it was taken and its row id in the media store or the sandbox.
 * The object built for a path is kept on it (see MediaObject), so DataManager hands it out again.
 */
public class Path implements Parcelable {

    private final int mType;
    private final String mPathId;
    private final long mTokenMills;
    private final String mImageId;

    private MediaObject mObject;

    public Path(int type, String id) {
        this(type, id, 0, null);
    }

    public Path(int type, String filePath, long tokenMills, String imageId) {
        mType = type;
        mPathId = filePath;
        mTokenMills = tokenMills;
        mImageId = imageId;
    }

    public int getType() {
        return mType;
    }

    public String getPathId() {
        return mPathId;
    }

    public long getTokenMills() {
        return mTokenMills;
    }

    public String getImageId() {
        return mImageId;
    }

    public synchronized MediaObject getObject() {
        return mObject;
    }

    synchronized void setObject(MediaObject object) {
        mObject = object;
    }

    /**
     * Two paths name the same object when type, id, time and row id agree; the object kept on a
     * path plays no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Path)) {
            return false;
        }
        Path other = (Path) o;
        return mType == other.mType && mTokenMills == other.mTokenMills
                && equal(mPathId, other.mPathId) && equal(mImageId, other.mImageId);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = mType;
        h = 31 * h + (mPathId == null ? 0 : mPathId.hashCode());
        h = 31 * h + (int) (mTokenMills ^ (mTokenMills >>> 32));
        h = 31 * h + (mImageId == null ? 0 : mImageId.hashCode());
        return h;
    }

    @Override
    public String toString() {
        return mType + "/" + mPathId + "/" + mTokenMills + "/" + mImageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mPathId);
        dest.writeLong(mTokenMills);
        dest.writeString(mImageId);
    }

    public static final Creator<Path> CREATOR = new Creator<Path>() {
        @Override
        public Path createFromParcel(Parcel source) {
            return new Path(source.readInt(), source.readString(), source.readLong(), source.readString());
        }

        @Override
        public Path[] newArray(int size) {
            return new Path[size];
        }
    };
}
