package us.renbenix.baby360;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.cache.CloudBlobCacheService;
import com.renbenix.camera360.gallery.data.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.io.File;

import us.renbenix.lib.network.AdaptedExecutorDelivery;
import us.renbenix.lib.network.HttpRequestQueue;
import us.renbenix.uilext.CenterCropDecoder;

/**
 * The app's Application. onCreate sets up what the rest of the app takes as given: the shared
 * Volley queue (HttpRequestQueue), the image loader (with the decoder that honours
 * CenterCropDecoder options, videos included) and the leak watcher. The Baby360 facade makes its
 * managers on this application's context when first used.
 */
public class Baby360Application extends Application implements PGAlbumApp {

    /**
     * The camera screen (us.renbenix.baby360.activity.CameraActivity).
     */
    private static final String CAMERA_ACTIVITY = "us.renbenix.baby360.activity.CameraActivity";
    private static final String VOLLEY_CACHE_DIR = "volley";
    private static final int VOLLEY_THREADS = 4;

    private static Baby360Application sInstance;

    private RefWatcher mRefWatcher;
    private int mOrientation;
    private AlbumThreadPool mAlbumThreadPool;
    private AlbumDataManager mAlbumDataManager;
    private DataManager mDataManager;
    private CloudBlobCacheService mCloudImageCacheService;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mRefWatcher = LeakCanary.install(this);

        // Replies are handed to each request's background hook on the network thread, then
        // delivered on the main thread.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), VOLLEY_CACHE_DIR)),
                new BasicNetwork(new HurlStack()), VOLLEY_THREADS,
                new AdaptedExecutorDelivery(new Handler(Looper.getMainLooper())));
        queue.start();
        HttpRequestQueue.setInstance(queue);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDecoder(new CenterCropDecoder(false))
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public static Baby360Application getAppInstance() {
        return sInstance;
    }

    /**
     * Opens the camera (photo mode) from activity.
     */
    public static void startCameraActivity(Activity activity) {
        activity.startActivity(getStartCameraIntent(activity));
    }

    /**
     * An intent that opens the camera in photo mode.
     */
    public static Intent getStartCameraIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, CAMERA_ACTIVITY));
        intent.putExtra("recorder", false);
        return intent;
    }

    public RefWatcher getRefWatcher() {
        return mRefWatcher;
    }

    public Context getAndroidContext() {
        return this;
    }

    /**
     * The gallery's data manager (the device's photos and videos), made on first use.
     */
    public synchronized DataManager getDataManager() {
        if (mDataManager == null) {
            mDataManager = new DataManager(this);
        }
        return mDataManager;
    }

    /**
     * The cloud album's data manager, with its sources, made on first use.
     */
    @Override
    public synchronized AlbumDataManager getAlbumDataManager() {
        if (mAlbumDataManager == null) {
            mAlbumDataManager = new AlbumDataManager(this);
            mAlbumDataManager.initializeSourceMap();
        }
        return mAlbumDataManager;
    }

    @Override
    public synchronized CloudBlobCacheService getCloudImageCacheService() {
        if (mCloudImageCacheService == null) {
            mCloudImageCacheService = new CloudBlobCacheService(this);
        }
        return mCloudImageCacheService;
    }

    /**
     * The pool of the gallery's and the cloud album's background jobs, made on first use.
     */
    @Override
    public synchronized AlbumThreadPool getAlbumThreadPool() {
        if (mAlbumThreadPool == null) {
            mAlbumThreadPool = new AlbumThreadPool();
        }
        return mAlbumThreadPool;
    }

    /**
     * The orientation compensation that the rotating screens share (BaseRotateActivity).
     */
    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
