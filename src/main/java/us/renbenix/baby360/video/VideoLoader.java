/*
 * Fetches videos through the shared Universal Image Loader with disk caching on and memory caching
 * off, so each downloaded file lands in the loader's disk cache. Callers reach it through a lazily
 * created singleton. Loading, saving and cache checks all key the disk cache by the video URL, so
 * a file cached by one call is found by the others. Saving and option-driven loading add a bitmap
 * post-processor that acts on the cached file after the download and passes the bitmap through
 * unchanged.
 */
package us.renbenix.baby360.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.TimeUtils;

import java.io.File;
import java.io.IOException;

import us.renbenix.baby360.utils.Statistics;
import us.renbenix.uilext.CenterCropDecoder;

/**
 * <pre>
 * Description:
 *    回忆视频加载应用层代理，建议用此类进行统一管理加载
 * </pre>
 */
public class VideoLoader {

    public static final String TAG = VideoLoader.class.getSimpleName();

    /**
     * Target folder for saved videos on external storage. The trailing slash lets saveVideo append
     * a file name directly.
     */
    public static final String DOWNLOAD_VIDEO_SAVE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/DCIM/BabyVideo/";

    // volatile ensures multi-threaded access correctness
    private static volatile VideoLoader instance = null;

    public static VideoLoader getInstance() {
        // The first check skips locking once the instance exists. The second check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (VideoLoader.class) {
                if (instance == null) {
                    instance = new VideoLoader();
                }
            }
        }
        return instance;
    }

    protected VideoLoader() {
    }

    public void loadVideo(String videoUrl, VideoLoadingListener listener) {
        loadVideo(videoUrl, listener, null);
    }

    /**
     * Adds loading task to the image loader, caching the video on disk only.
     *
     * @param videoUrl         视频URL
     * @param listener           监听加载过程，可以为null
     * @param progressListener 加载进度监听，可以为null
     */
    public void loadVideo(String videoUrl, VideoLoadingListener listener,
                          final VideoLoadingProgressListener progressListener) {

        // Only the disk file matters, so memory caching is off. The downloader extra carries
        // video-flagged CenterCropDecoder options, and the null target size passed to loadImage
        // leaves sizing to the loader.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setIsVideo(true))
                .build();

        ImageLoader.getInstance().loadImage(videoUrl, null, options, listener, progressListener);
    }

    /**
     * Like loadVideo(videoUrl, listener, progressListener); then the options' post-processor, if
     * any, gets the video's cached file.
     */
    public void loadVideo(String videoUrl, LoadVideoOptions loadVideoOptions, VideoLoadingListener listener,
                          VideoLoadingProgressListener progressListener) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setIsVideo(true));
        // There is no null check on loadVideoOptions, so callers must pass a non-null value. A
        // null processor gives the same disk-only load as the three-argument overload.
        final VideoProcessor videoProcessor = loadVideoOptions.mPostProcessor;
        if (videoProcessor != null) {
            builder.postProcessor(new BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bitmap) {
                    // This runs on the loader's worker thread after the download. The processor
                    // receives the cache file for its own mVideoUrl.
                    videoProcessor.process(getVideoCache(videoProcessor.mVideoUrl));
                    return bitmap;
                }
            });
        }
        ImageLoader.getInstance().loadImage(videoUrl, null, builder.build(), listener, progressListener);
    }

    /**
     * The video's file in the image loader's disk cache; it exists once the video is cached.
     */
    public File getVideoCache(String videoUrl) {
        return ImageLoader.getInstance().getDiskCache().get(videoUrl);
    }

    /**
     * 保存视频回忆
     * @param videoUrl  回忆url
     * @param listener  加载过程监听
     */
    public void saveVideo(final Context context, final String videoUrl, final VideoLoadingListener listener) {
        BitmapProcessor postProcessor = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                File videoCache = ImageLoader.getInstance().getDiskCache().get(videoUrl);
                // The name is B360_ plus the current time to the second plus .mp4, so two saves
                // within the same second target the same path.
                String pathPath = VideoLoader.DOWNLOAD_VIDEO_SAVE_PATH + "B360_" + TimeUtils.getStringDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".mp4";
                File videoDst = new File(pathPath);
                try {
                    FileUtils.copySingleFile(videoCache, videoDst);
                    // Scanning with the application context registers the copy with the media
                    // store, so galleries can list it.
                    MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{pathPath}, null, null);
                } catch (final IOException e) {
                    // The failure reaches the listener, on the UI thread, only when context is an
                    // Activity. The throwable is recorded through Statistics either way.
                    if (context instanceof Activity) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoadingFailed(videoUrl, null, new FailReason(FailReason.FailType.IO_ERROR, e));
                            }
                        });
                    }
                    Statistics.onThrowable(e);
                }
                // The bitmap is returned unchanged, because the copy is only a side effect of
                // post-processing.
                return bitmap;
            }

        };

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setIsVideo(true))
                .postProcessor(postProcessor)
                .build();

        // No progress listener is passed. Besides the normal load events, the listener may also
        // get onLoadingFailed from a failed copy.
        ImageLoader.getInstance().loadImage(videoUrl, null, options, listener, null);

    }


    /**
     * 视频是否已经缓存
     */
    public boolean isVideoCached(String videoUri) {
        // A null or empty URL counts as not cached, without touching the disk cache.
        if (TextUtils.isEmpty(videoUri)) {
            return false;
        }
        // Cached means the file the disk cache maps to this URL already exists.
        File videoCached = ImageLoader.getInstance().getDiskCache().get(videoUri);
        return videoCached.exists();
    }
}
