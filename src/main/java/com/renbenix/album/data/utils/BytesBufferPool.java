package com.renbenix.album.data.utils;

import com.renbenix.album.AlbumThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A few reusable byte buffers for reading encoded thumbnails (from the cache or the network),
 * so that every decode does not allocate its own array.
 */
public class BytesBufferPool {

    private static final int READ_STEP = 4096;

    /**
     * Bytes data[offset .. offset + length - 1] hold the content.
     */
    public static class BytesBuffer {
        public byte[] data;
        public int offset;
        public int length;

        private BytesBuffer(int capacity) {
            this.data = new byte[capacity];
        }

        /**
         * Reads the whole stream into the buffer (growing it when full), from offset 0. Stops
         * early, leaving what was read, when the job is cancelled.
         */
        public void readFrom(AlbumThreadPool.JobContext jc, InputStream is) throws IOException {
            offset = 0;
            length = 0;
            while (true) {
                int capacity = data.length - length;
                if (capacity == 0) {
                    byte[] newData = new byte[data.length * 2];
                    System.arraycopy(data, 0, newData, 0, data.length);
                    data = newData;
                    capacity = data.length - length;
                }
                int step = is.read(data, length, Math.min(READ_STEP, capacity));
                if (step < 0 || jc.isCancelled()) return;
                length += step;
            }
        }
    }

    private final int mPoolSize;
    private final int mBufferSize;
    private final ArrayList<BytesBuffer> mList;

    public BytesBufferPool(int poolSize, int bufferSize) {
        mList = new ArrayList<BytesBuffer>(poolSize);
        mPoolSize = poolSize;
        mBufferSize = bufferSize;
    }

    public synchronized BytesBuffer get() {
        int n = mList.size();
        return n > 0 ? mList.remove(n - 1) : new BytesBuffer(mBufferSize);
    }

    /**
     * Buffers that grew past the pool's size are dropped, as are buffers beyond the pool size.
     */
    public synchronized void recycle(BytesBuffer buffer) {
        if (buffer.data.length != mBufferSize) return;
        if (mList.size() < mPoolSize) {
            buffer.offset = 0;
            buffer.length = 0;
            mList.add(buffer);
        }
    }
}
