package com.renbenix.album.data.source;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaObject;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSource;

/**
 * The "local" source of the album data manager. This app shows the device's own photos through
 * the gallery (com.renbenix.camera360.gallery.data.DataManager), so no "/local/..." object exists
 * here: every path is reported and answered with null, which the data manager passes on.
 */
public class LocalSource extends MediaSource {
    private static final String TAG = "LocalSource";

    public LocalSource(PGAlbumApp application) {
        super("local");
    }

    @Override
    public MediaObject createMediaObject(MediaPath path) {
        PGLog.w(TAG, "no local media object for " + path);
        return null;
    }
}
