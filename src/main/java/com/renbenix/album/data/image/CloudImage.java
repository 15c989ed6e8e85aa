package com.renbenix.album.data.image;

import android.database.Cursor;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.data.MediaPath;

/**
 * A photo of the cloud album.
 */
public class CloudImage extends CloudMediaItem {

    /**
     * Columns of photo_det an item is read from; photo_key and photo_id come first.
     */
    public static final String[] PROJECTION = {
            "photo_key",
            "photo_id",
            "width",
            "height",
            "hasAudio",
            "avgColor",
            "timestamp",
            "date",
            "week",
            "photo_crc32"
    };

    public CloudImage(MediaPath path, Cursor cursor, PGAlbumApp application) {
        super(path, cursor, application);
    }

    /**
     * A photo with a voice note plays its sound.
     */
    @Override
    public int getSupportedOperations() {
        return hasAudio ? SUPPORT_PLAY : 0;
    }
}
