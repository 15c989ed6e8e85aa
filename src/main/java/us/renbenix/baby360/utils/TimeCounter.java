package us.renbenix.baby360.utils;

import android.util.SparseArray;

public class TimeCounter {

    public static final int STARTUP_TIME = 1;
    /**
     * Start times by caller-chosen key. Starting a key again overwrites its earlier start.
     */
    public static SparseArray<Long> mSparseArray = new SparseArray<Long>();

    /**
     * 开始计时
     * @param key 唯一标识
     */
    public static void start(int key) {
        mSparseArray.put(key, System.currentTimeMillis());
    }

    /**
     * 结束计时
     * @param key 唯一标识
     * @return 计时时间，单位毫秒
     */
    public static long end(int key) {
        // A key never started reads as start 0. The entry is removed, so each start is used by one
        // end.
        long startTime = mSparseArray.get(key, 0L);
        mSparseArray.delete(key);
        long endTime = System.currentTimeMillis();
        return endTime - startTime;
    }

    /**
     * 查看是否有key：value
     * @param key 唯一标识
     * @return 是否存在该key
     */
    public static boolean hasKey(int key) {
        return mSparseArray.indexOfKey(key) >= 0;
    }

}
