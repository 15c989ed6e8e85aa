package com.renbenix.camera360.lib.camera.lib.parameters;

/**
 * A growable list of ints without boxing.
 */
public class IntArray {
    private static final int INIT_CAPACITY = 8;

    private int[] mData = new int[INIT_CAPACITY];
    private int mSize = 0;

    public void add(int value) {
        if (mData.length == mSize) {
            int[] temp = new int[mSize + mSize];
            System.arraycopy(mData, 0, temp, 0, mSize);
            mData = temp;
        }
        mData[mSize++] = value;
    }

    public int size() {
        return mSize;
    }

    /**
     * Copies the values into result, or into a new array when result is null or too short.
     */
    public int[] toArray(int[] result) {
        if (result == null || result.length < mSize) {
            result = new int[mSize];
        }
        System.arraycopy(mData, 0, result, 0, mSize);
        return result;
    }
}
