package com.renbenix.album.data;

import android.graphics.Bitmap;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.data.utils.BytesBufferPool;

/**
 * One photo or video of the album. Its images are asked for by type: the micro thumbnail
 * (a 120 px square for the grid) or the thumbnail (640 px on the long side, for the full view).
 */
public abstract class MediaItem extends MediaObject {

    public static final int TYPE_THUMBNAIL = 1;
    public static final int TYPE_MICROTHUMBNAIL = 2;

    /**
     * Bit of getSupportedOperations: the item plays (a video or a photo with sound).
     */
    public static final int SUPPORT_PLAY = 0x80;

    private static final int THUMBNAIL_TARGET_SIZE = 640;
    private static final int MICROTHUMBNAIL_TARGET_SIZE = 120;

    private static final int BYTESBUFFER_SIZE = 200 * 1024;
    private static final int BYTESBUFFE_POOL_SIZE = 4;

    private static final BytesBufferPool sBytesBufferPool =
            new BytesBufferPool(BYTESBUFFE_POOL_SIZE, BYTESBUFFER_SIZE);

    public MediaItem(MediaPath path, long version) {
        super(path, version);
    }

    /**
     * A job that loads the image of the given type; with onlyFromCache it gives null on a cache
     * miss instead of downloading.
     */
    public abstract AlbumThreadPool.Job<Bitmap> requestImage(int type, boolean onlyFromCache);

    public abstract int getSupportedOperations();

    public abstract boolean hasAudio();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The edge length asked for: 640 for TYPE_THUMBNAIL, 120 for TYPE_MICROTHUMBNAIL. Other types
     * throw.
     */
    public static int getTargetSize(int type) {
        switch (type) {
            case TYPE_THUMBNAIL:
                return THUMBNAIL_TARGET_SIZE;
            case TYPE_MICROTHUMBNAIL:
                return MICROTHUMBNAIL_TARGET_SIZE;
            default:
                throw new RuntimeException("should only request thumb/microthumb from cache");
        }
    }

    public static BytesBufferPool getBytesBufferPool() {
        return sBytesBufferPool;
    }
}
