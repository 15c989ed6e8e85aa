package com.renbenix.album;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;

import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.cache.CloudBlobCacheService;

/**
 * What the cloud album's data layer needs from the application: its context, content resolver
 * and main looper, the album data manager, the cache of cloud thumbnails and the pool of
 * background jobs.
 */
public interface PGAlbumApp {

    Context getAndroidContext();

    ContentResolver getContentResolver();

    Looper getMainLooper();

    AlbumDataManager getAlbumDataManager();

    CloudBlobCacheService getCloudImageCacheService();

    AlbumThreadPool getAlbumThreadPool();
}
