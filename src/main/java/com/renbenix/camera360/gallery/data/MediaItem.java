/*
 * Abstract base for gallery media such as images and videos, plus static settings and pools used
 * by the thumbnail path. Subclasses supply decode jobs (requestImage, requestLargeImage),
 * dimensions, MIME type and storage checks, while the other getters return null, zero or the
 * invalid location until overridden. The class holds three static pools: 120x120 micro-thumbnail
 * bitmaps, a thumbnail bitmap pool, and four byte buffers of 122880 bytes each. The static
 * initializer switches the bitmap pools on or off when the class is loaded, and getTargetSize maps
 * a request type to its pixel size.
 */
package com.renbenix.camera360.gallery.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.camera360.gallery.ui.ScreenNail;
import com.renbenix.lib.ApiHelper;

/**
 * Represents a media object, including image, video, etc.
 */
public abstract class MediaItem extends MediaObject {
    /**
     * Value written to both coordinates by the default getLatLong when no location is known.
     */
    public static final double INVALID_LATLNG = 0f;

    public static final String MIME_TYPE_JPEG = "image/jpeg";

    public static final int THUMBNAIL_TARGET_SIZE = 640;
    public static final int MICROTHUMBNAIL_TARGET_SIZE = 120;

    public static final int TYPE_THUMBNAIL = 1;
    public static final int TYPE_MICROTHUMBNAIL = 2;

    // This value is for images only, not videos.
    public static final int CACHED_IMAGE_QUALITY = 95;

    // There are 3 states we support here, 0 means READY, 1 means WAIT,
    // -1 means ERROR.
    public static final int IMAGE_READY = 0;
    public static final int IMAGE_WAIT = 1;
    public static final int IMAGE_ERROR = -1;

    private static final int BYTESBUFFER_SIZE = 122880;
    private static final int BYTESBUFFE_POOL_SIZE = 4;

    private static final BitmapPool microThumbPool = new BitmapPool(
            MICROTHUMBNAIL_TARGET_SIZE, MICROTHUMBNAIL_TARGET_SIZE, 16, "microThumbPool");
    private static final BitmapPool thumbPool = new BitmapPool(
            4, "thumbPool");
    private static final BytesBufferPool microThumbBufferPool =
            new BytesBufferPool(BYTESBUFFE_POOL_SIZE, BYTESBUFFER_SIZE);

    static {
        // The micro-thumbnail pool stays enabled only when ApiHelper.AFTER_HONEYCOMB is true. The
        // thumbnail pool is disabled unconditionally, so its getter returns a pool that starts out
        // disabled.
        if (!ApiHelper.AFTER_HONEYCOMB) {
            microThumbPool.setEnabled(false);
        }
        thumbPool.setEnabled(false);
    }

    public MediaItem(Path path, long version) {
        super(path, version);
    }

    public abstract AlbumThreadPool.Job<Bitmap> requestImage(int type);

    public abstract AlbumThreadPool.Job<BitmapRegionDecoder> requestLargeImage();

    public String getBabyPicOwner() {
        return null;
    }

    public long getDateInMs() {
        return 0;
    }


    public String getName() {
        return null;
    }

    public abstract int getHeight();

    public abstract int getWidth();

    /**
     * Gets the rotation of this media item which should be applied when
     * rendering.
     */
    public int getRotation() {
        return 0;
    }

    /**
     * Defaults to the rendering rotation, so a subclass that overrides only getRotation affects
     * both.
     */
    public int getFullImageRotation() {
        return getRotation();
    }


    public abstract String getMimeType();

    /**
     * The caller supplies the array, and it needs at least two slots: index 0 is written as
     * latitude and index 1 as longitude.
     */
    public void getLatLong(double[] latLong) {
        latLong[0] = latLong[1] = INVALID_LATLNG;
    }


    public long getSize() {
        return 0;
    }

    public String[] getTags() {
        return null;
    }


    public ScreenNail getScreenNail() {
        return null;
    }

    public abstract boolean isVideo();

    public abstract boolean existOnStorage();

    //该图片是否有声音（语音或视频即属于有声音类型）
    public abstract boolean IsPhotoWitchSound();


    /**
     * For example, TYPE_MICROTHUMBNAIL (2) yields 120 and TYPE_THUMBNAIL (1) yields 640. Any other
     * type throws a RuntimeException rather than falling back to a default size.
     */
    public static int getTargetSize(int type) {
        switch (type) {
            case TYPE_THUMBNAIL:
                return THUMBNAIL_TARGET_SIZE;
            case TYPE_MICROTHUMBNAIL:
                return MICROTHUMBNAIL_TARGET_SIZE;
            default:
                throw new RuntimeException(
                        "should only request thumb/microthumb from cache");
        }
    }

    public static BitmapPool getMicroThumbPool() {
        return microThumbPool;
    }

    public static BitmapPool getThumbPool() {
        return thumbPool;
    }

    public static BytesBufferPool getBytesBufferPool() {
        return microThumbBufferPool;
    }


}
