/*
 * A single process-wide front end for PhotoProcessService. start() starts the service so its
 * workers exist, and bind() binds to it; the connection callback stores the service object in
 * static fields. The forwarding methods throw until that connection has arrived, while
 * canProcessPicture and select return fixed defaults (true and -1). unBind only unbinds after a
 * bind request.
 */
package com.renbenix.camera360.save.processer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.lib.log.GLogger;

public class PhotoProcesser {
    private static final String TAG = "PhotoProcesser";
    public static final String PHOTO_PROCESS_SERVICE = "com.camera360.PhotoProcessService";

    private static volatile PhotoProcesser INSTANCE;
    private PhotoProcesser() {
    }
    public static PhotoProcesser getInstance() {
        if ( INSTANCE == null ) {
            synchronized ( PhotoProcesser.class ) {
                if ( INSTANCE == null ) {
                    INSTANCE = new PhotoProcesser();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Static, so every caller sees the same connection state. mBound turns true only in
     * onServiceConnected, which arrives asynchronously after bindService, so it is still false
     * right after bind() returns.
     */
    private static PhotoProcessService mService = null;
    private static boolean mBound = false;
    private static boolean mBindRequested = false;
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            GLogger.i(TAG, "onServiceConnected");
            // The cast holds because the service returns PhotoProcessBinder from onBind within the
            // same process.
            PhotoProcessService.PhotoProcessBinder binder = (PhotoProcessService.PhotoProcessBinder) service;
            mService = binder.getService();
            mBound = true;
        }
        public void onServiceDisconnected(ComponentName name) {
            GLogger.i(TAG, "onServiceDisconnected");
            mService = null;
            mBound = false;
        }
    };

    public void makePreview(PictureInfo pictureInfo, byte[] previewData, IPreviewCallback callback, boolean rotateData, boolean ori) {
        if(!mBound) throw new RuntimeException("Must call bind function before call insert.");
        mService.makePreview(pictureInfo, previewData, callback, rotateData, ori);
    }
    public void makePreviewNew(PictureInfo pictureInfo, byte[] previewData, IPreviewCallback callback, boolean rotateData, boolean ori) {
        if(!mBound) throw new RuntimeException("Must call bind function before call insert.");
        mService.makePreviewNew(pictureInfo, previewData, callback, rotateData, ori);
    }

    public void makePreviewAndSave(PictureInfo pictureInfo, byte[] previewData, IPictureSaveCallback callback) {
        if(!mBound) throw new RuntimeException("Must call bind function before call insert.");
        mService.makePreviewAndSave(pictureInfo, previewData, callback);
    }

    public void save(PictureInfo pictureInfo, byte[] previewData, Bitmap prevBitmap, IPictureSaveCallback callback){
        if(!mBound) throw new RuntimeException("Must call bind function before call insert.");
        mService.save(previewData, pictureInfo, prevBitmap, callback);
    }

    public void makeEffectPicture(PictureInfo pictureInfo) {
        if(!mBound) throw new RuntimeException("Must call bind function before call insert.");
        mService.makeEffectPicture(pictureInfo);
    }

    public boolean canProcessPicture() {
        // While not connected, the caller is told it may go ahead.
        if (!mBound) return true;
        return mService.canProcessPicture();
    }

    public long select(String path) {
        if (!mBound) return -1;
        return mService.selecte(path);
    }

    public void start(Context context) {
        // startService triggers onStartCommand, which creates the workers and requeues leftover
        // items. Binding alone with BIND_AUTO_CREATE creates the service without onStartCommand,
        // so the worker-backed calls also need start() to have run.
        Intent intent = new Intent(context, PhotoProcessService.class);
        context.startService(intent);
    }

    public void bind(Context context) {
        GLogger.i(TAG, "bind" + mBound);
        Intent intent = new Intent(context, PhotoProcessService.class);
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    public void unBind(Context context) {
        GLogger.i(TAG, "unBind" + mBound);
        // Unbinding is skipped while no binding has been requested.
        if(mBindRequested){
            context.unbindService(mConnection);
            mBindRequested = false;
        }
    }

    public void stop() {
        // Forwards to the service, which begins the shutdown chain. Nothing happens while no
        // service is connected.
        if (mService != null) {
            mService.stop();
        }
    }
}
