package com.renbenix.camera360.gallery.data;

/**
 * A pool of at most poolSize byte buffers of bufferSize bytes each, for reading thumbnails.
 */
public class BytesBufferPool {

    private final int mPoolSize;
    private final int mBufferSize;

    public BytesBufferPool(int poolSize, int bufferSize) {
        mPoolSize = poolSize;
        mBufferSize = bufferSize;
    }
}
