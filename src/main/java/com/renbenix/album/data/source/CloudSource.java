package com.renbenix.album.data.source;

import android.database.Cursor;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaObject;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSource;
import com.renbenix.album.data.image.CloudImage;
import com.renbenix.album.data.video.CloudVideo;
import com.renbenix.album.provider.PGAlbum;

/**
 * The "cloud" source: the album of the photos kept on the server, as mirrored in photo_det.
 * "/cloud/all" and "/cloud/image" are the album of images, "/cloud/video" the album of videos;
 * "/cloud/image/item" and "/cloud/video/item" are single items, found by the photo key the path
 * carries as its option identity.
 */
public class CloudSource extends MediaSource {
    private static final String TAG = "CloudSource";

    private final PGAlbumApp mApplication;

    public CloudSource(PGAlbumApp application) {
        super("cloud");
        mApplication = application;
    }

    @Override
    public MediaObject createMediaObject(MediaPath path) {
        String prefix = path.getPrefix();
        if ("/cloud/all".equals(prefix) || "/cloud/image".equals(prefix)) {
            return new CloudAlbum(path, mApplication, true);
        } else if ("/cloud/video".equals(prefix)) {
            return new CloudAlbum(path, mApplication, false);
        } else if ("/cloud/image/item".equals(prefix) || "/cloud/video/item".equals(prefix)) {
            Cursor cursor = CloudAlbum.getItemCursor(mApplication.getContentResolver(),
                    PGAlbum.PGPhotoInfo.CONTENT_URI, CloudImage.PROJECTION,
                    path.getOptionIdentity(), null);
            if (cursor == null) {
                PGLog.w(TAG, "query fail: " + path);
                return null;
            }
            try {
                if (!cursor.moveToFirst()) return null;
                if ("/cloud/image/item".equals(prefix)) {
                    return new CloudImage(path, cursor, mApplication);
                } else {
                    return new CloudVideo(path, cursor, mApplication);
                }
            } finally {
                cursor.close();
            }
        }
        PGLog.w(TAG, "bad path: " + path);
        return null;
    }
}
