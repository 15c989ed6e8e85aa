package com.renbenix.camera360.gallery;

import android.content.Intent;

import com.renbenix.camera360.gallery.data.LocalMediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.data.VideoAlbum;

import us.renbenix.baby360.Baby360Application;

/**
 * The album grid over the device's videos: a tap opens the video's preview and import screen, the
 * camera cell opens the camera in video mode. Both screens are named, not linked, as the
 * application does for the camera, so the gallery does not wait on the video screens to build.
 */
public class VideoAlbumPage extends AlbumPage {

    /** com.renbenix.camera360.video.VideoImportActivity and its KEY_VIDEO_PATH extra. */
    private static final String VIDEO_IMPORT_ACTIVITY = "com.renbenix.camera360.video.VideoImportActivity";
    private static final String KEY_VIDEO_PATH = "key_video_path";

    @Override
    protected MediaSet createMediaSet() {
        Path path = new Path(mData.getInt("media-type"), mData.getString("media-path-id"));
        return new VideoAlbum(Baby360Application.getAppInstance(), path,
                mData.getString("media-name"));
    }

    @Override
    protected void toggleSlot(int slotIndex, LocalMediaItem mediaItem) {
        Intent intent = new Intent();
        intent.setClassName(mActivity, VIDEO_IMPORT_ACTIVITY);
        intent.putExtra(KEY_VIDEO_PATH, mediaItem.getPath());
        mActivity.startActivity(intent);
    }

    @Override
    protected void enterCamera() {
        Intent intent = Baby360Application.getStartCameraIntent(mActivity);
        intent.putExtra("recorder", true);
        mActivity.startActivity(intent);
    }
}
