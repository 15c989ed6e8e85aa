/*
 * Holds a mutable width and height pair. It can build one from a "WxH" string or a Camera.Size,
 * and it provides value equality, hashing and a "WxH" string form, so parseSize(toString()) gives
 * back an equal object. makeCopy duplicates an instance through clone, with a constructor copy as
 * fallback.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import android.hardware.Camera;
import android.util.Log;

/**
 * A simple width and height size object.
 */
public class SizeInfo implements Cloneable {
    private static final String TAG = SizeInfo.class.getSimpleName();
    protected int width = 0;
    protected int height = 0;

    public SizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * For 1920x1080 this returns 1920. When both sides are equal, either value is returned.
     */
    public int getMaxLength() {
        return (width > height) ? width : height;
    }

    public int getMinLength() {
        return (width > height) ? height : width;
    }

    /**
     * Parse the size string to SizeInfo object.
     */
    public static SizeInfo parseSize(String strSize) {
        SizeInfo sizeInfo = null;
        // A null input returns null without logging. A string with no lowercase 'x' logs an error
        // and returns null, so "1280X720" gives null. Text around the first 'x' that is not an
        // integer makes Integer.parseInt throw NumberFormatException, which is not caught.
        // Example: "1280x720" splits at index 4 into 1280 and 720.
        if (strSize != null) {
            int pos = strSize.indexOf('x');
            if (pos != -1) {
                String widthVal = strSize.substring(0, pos);
                String heightVal = strSize.substring(pos + 1);
                sizeInfo = new SizeInfo(Integer.parseInt(widthVal), Integer.parseInt(heightVal));
            } else {
                Log.e(TAG, "Invalid size parameter string=" + strSize);
            }
        }
        return sizeInfo;
    }

    /**
     * Parse the size object to SizeInfo object.
     */
    public static SizeInfo parseSize(Camera.Size size) {
        return size == null ? null : new SizeInfo(size.width, size.height);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SizeInfo)) return false;

        SizeInfo baseSize = (SizeInfo) o;

        if (height != baseSize.height) return false;
        if (width != baseSize.width) return false;

        return true;
    }

    /**
     * This agrees with equals by mixing both fields as 31 * width + height. For 1280x720 that
     * gives 31 * 1280 + 720 = 40400.
     */
    public int hashCode() {
        int result;
        result = width;
        result = 31 * result + height;
        return result;
    }

    /**
     * Check if the size is valid, which mean both the width and height should be great than zero.
     */
    public static boolean isValidSize(SizeInfo size) {
        // Returns false for null and for any zero or negative side. For example, 0x480 is invalid.
        return size != null && size.getHeight() > 0 && size.getWidth() > 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(width).append('x').append(height);
        return builder.toString();
    }

    /**
     * Create a copy of this class.
     */
    public SizeInfo makeCopy() {
        // The class implements Cloneable, so Object.clone succeeds here and the catch is a
        // fallback that builds an equal copy. For the two int fields, the shallow clone shares
        // nothing with the original.
        SizeInfo copied;
        try {
            copied = (SizeInfo) clone();
        } catch (CloneNotSupportedException e) {
            copied = new SizeInfo(width, height);
        }
        return copied;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
