// Stand-in for the in-house photo-movie module com.hw.photomovie.app (only its R.java is in the tree):
// a plain player that loads the photos, shows them one after another on a GLSurfaceView with a slow
// zoom, and plays the music. Only the members the app calls are here.
package com.hw.photomovie.app.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** A photo loaded through Universal Image Loader. */
public class UilPhotoData extends PhotoData {
    private final int mId;

    public UilPhotoData(String uri, int id) {
        super(uri);
        mId = id;
    }

    /**
     * Each photo loads into a target of its own: a movie repeats photos, and the loader drops, with
     * no word, a load whose target (by default the uri) another load finished with meanwhile.
     */
    @Override
    public void prepare(final OnDataLoadListener listener) {
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        NonViewAware target = new NonViewAware(mUri, new ImageSize(screen.widthPixels, screen.heightPixels),
                ViewScaleType.CROP) {
            @Override
            public int getId() {
                return System.identityHashCode(this);
            }
        };
        ImageLoader.getInstance().displayImage(mUri, target, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mBitmap = loadedImage;
                listener.onDataLoaded(UilPhotoData.this, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onError(UilPhotoData.this);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onError(UilPhotoData.this);
            }
        });
    }
}
