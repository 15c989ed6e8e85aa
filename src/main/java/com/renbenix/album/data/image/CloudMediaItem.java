package com.renbenix.album.data.image;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.cache.CloudImageRequest;

/**
 * An item of the cloud album, filled from a row of photo_det read with CloudImage.PROJECTION.
 * Its images come from the CDN by photo key, through the thumbnail cache.
 */
public abstract class CloudMediaItem extends MediaItem {

    private static final int INDEX_KEY = 0;
    private static final int INDEX_ID = 1;
    private static final int INDEX_WIDTH = 2;
    private static final int INDEX_HEIGHT = 3;
    private static final int INDEX_HAS_AUDIO = 4;
    private static final int INDEX_AVG_COLOR = 5;
    private static final int INDEX_TIMESTAMP = 6;
    private static final int INDEX_CRC32 = 9;

    protected final PGAlbumApp mApplication;

    public String photoKey;
    public String photoId;
    public int width;
    public int height;
    public boolean hasAudio;
    /**
     * RGB shown while the thumbnail loads; negative when the server gave none.
     */
    public int avgColor;
    public long timestamp;
    public String crc32;

    public CloudMediaItem(MediaPath path, Cursor cursor, PGAlbumApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        loadFromCursor(cursor);
    }

    private void loadFromCursor(Cursor cursor) {
        photoKey = cursor.getString(INDEX_KEY);
        photoId = cursor.getString(INDEX_ID);
        width = cursor.getInt(INDEX_WIDTH);
        height = cursor.getInt(INDEX_HEIGHT);
        hasAudio = cursor.getInt(INDEX_HAS_AUDIO) != 0;
        avgColor = cursor.getInt(INDEX_AVG_COLOR);
        timestamp = cursor.getLong(INDEX_TIMESTAMP);
        crc32 = cursor.getString(INDEX_CRC32);
    }

    /**
     * Refreshes the item from the current row; the data version moves only if the photo changed.
     */
    public void updateContent(Cursor cursor) {
        String oldKey = photoKey;
        String oldCrc32 = crc32;
        loadFromCursor(cursor);
        if (!equal(oldKey, photoKey) || !equal(oldCrc32, crc32)) {
            mDataVersion = nextVersionNumber();
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The cached thumbnails are keyed by the crc32 too, so a replaced photo is fetched again.
     */
    @Override
    public AlbumThreadPool.Job<Bitmap> requestImage(int type, boolean onlyFromCache) {
        return new CloudImageRequest(mApplication, mPath, crc32, type, photoKey, onlyFromCache);
    }

    /**
     * The CDN address of the photo, ending in the square-crop option: the caller appends the
     * size ("w/120/h/120").
     */
    public String getUri() {
        return CloudImageRequest.HTTPS_PREFFIX + photoKey + CloudImageRequest.HTTPS_SURFFIX_MICO_THUMBNAIL;
    }

    @Override
    public boolean hasAudio() {
        return hasAudio;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
