package com.renbenix.album.data.video;

import android.database.Cursor;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.image.CloudMediaItem;

/**
 * A video of the cloud album; its images are the cover frames the CDN serves under its key.
 */
public class CloudVideo extends CloudMediaItem {

    public CloudVideo(MediaPath path, Cursor cursor, PGAlbumApp application) {
        super(path, cursor, application);
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_PLAY;
    }
}
