/*
 * Loads a cloud-hosted image for the album's cache pipeline. It reuses the cache-first flow of its
 * base request and supplies the miss path, which downloads a server-sized rendition of the image
 * named by the URL key. The base job calls onDecodeOriginal only when the cache has no entry and
 * cache-only loading is off. It then resizes, compresses and stores whatever bitmap comes back.
 * The job context is switched to network mode before any of that runs.
 */
package com.renbenix.album.data.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.ApiHelper;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.download.PGImageDownloader;
import com.renbenix.album.data.utils.BitmapDecodeUtils;
import com.renbenix.album.data.utils.BytesBufferPool;
import com.renbenix.album.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class CloudImageRequest extends ImageBlobRequest {
    private static final String TAG = CloudImageRequest.class.getSimpleName();

    /**
     * Server key placed after the host prefix to form the download URL; set once in the
     * constructor.
     */
    private String mUrlKey;

    public static final String HTTPS_PREFFIX = "https://cdn.example/";
    public static final String HTTPS_SURFFIX_MICO_THUMBNAIL = "?imageView/1/";
    public static final String HTTPS_SURFFIX_THUMBNAIL = "?imageView/2/";
    public static final String HTTPS_DELETE_URL = "mobile/picture/delete";

    public CloudImageRequest(PGAlbumApp application, MediaPath path,
                             String timeModified, int type, String urlKey, boolean onlyFromCache) {
        // The target size is derived from the type here, so the base class scales to the same size
        // that onDecodeOriginal requests from the server.
        super(application, path, timeModified, type, MediaItem.getTargetSize(type), onlyFromCache);
        mUrlKey = urlKey;
    }

    @Override
    public Bitmap run(AlbumThreadPool.JobContext jc) {
        // Set before super.run, so the whole job runs under network mode, including the cache
        // lookup.
        jc.setMode(AlbumThreadPool.MODE_NETWORK);
        return super.run(jc);
    }

    @Override
    public Bitmap onDecodeOriginal(AlbumThreadPool.JobContext jc, int type) {
        int targetSize = MediaItem.getTargetSize(type);
        String HTTPS_URL;
        // Micro thumbnails ask the server for a square box and other types only for a width. With
        // key k and a target size of 200, the micro URL ends in k?imageView/1/w/200/h/200 and the
        // other ends in k?imageView/2/w/200.
        if (type == MediaItem.TYPE_MICROTHUMBNAIL) {
            HTTPS_URL = HTTPS_PREFFIX + mUrlKey + HTTPS_SURFFIX_MICO_THUMBNAIL + "w/" + targetSize + "/h/" + targetSize;
        } else {
            HTTPS_URL = HTTPS_PREFFIX + mUrlKey + HTTPS_SURFFIX_THUMBNAIL + "w/" + targetSize;
        }

        InputStream is = null;
        Bitmap result = null;

        //TODO should check image file is exist in server?
        try {
            is = new PGImageDownloader(mApplication.getAndroidContext())
                    .getStream(HTTPS_URL, null);
        } catch (IOException e) {

            PGLog.i(TAG, " [fail]:" + HTTPS_URL + e.toString());
            Utils.closeSilently(is);
        }

        // A failed download leaves the stream null. A stream that opened for a job that was then
        // cancelled is closed without being read.
        if (is != null && !jc.isCancelled()) {
            BytesBufferPool.BytesBuffer buffer = MediaItem.getBytesBufferPool().get();
            try {
                // Reads the whole response into a pooled buffer. The finally block returns the
                // buffer to the pool on every path, including the early return on cancellation.
                buffer.readFrom(jc, is);
                if (jc.isCancelled()) return null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decodes as ARGB_8888, using the pooled decoder on API level 11 and later and the
                // plain decoder otherwise.
                if (ApiHelper.AT_LEAST_11) {
                    if (type == MediaItem.TYPE_MICROTHUMBNAIL) {
                        result = BitmapDecodeUtils.decodeUsingPool(
                                jc, buffer.data, buffer.offset, buffer.length, options);
                    } else {
                        result = BitmapDecodeUtils.decodeUsingPool(
                                jc, buffer.data, buffer.offset, buffer.length, options);
                    }
                } else {
                    if (type == MediaItem.TYPE_MICROTHUMBNAIL) {
                        result = BitmapDecodeUtils.decode(
                                jc, buffer.data, buffer.offset, buffer.length, options);
                    } else {
                        result = BitmapDecodeUtils.decode(
                                jc, buffer.data, buffer.offset, buffer.length, options);
                    }
                }
                if (result == null && !jc.isCancelled()) {
                    PGLog.w(TAG, "decode cached failed");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                MediaItem.getBytesBufferPool().recycle(buffer);
                Utils.closeSilently(is);
            }
        } else {
            Utils.closeSilently(is);
        }

        // Null on download failure, cancellation, an IOException while reading or a failed decode;
        // the base request then logs and returns null.
        return result;
    }
}
