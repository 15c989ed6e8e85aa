// Stand-in for the in-house photo-movie module com.hw.photomovie.app (only its R.java is in the tree):
// a plain player that loads the photos, shows them one after another on a GLSurfaceView with a slow
// zoom, and plays the music. Only the members the app calls are here.
package com.hw.photomovie.app.model;

import android.graphics.Bitmap;

/** One photo of a movie: where it comes from, its caption and, once prepared, its bitmap. */
public abstract class PhotoData {
    public interface OnDataLoadListener {
        void onDataLoaded(PhotoData photoData, Bitmap bitmap);

        void onError(PhotoData photoData);
    }

    protected final String mUri;
    protected Bitmap mBitmap;
    private PhotoInfo mPhotoInfo;

    protected PhotoData(String uri) {
        mUri = uri;
    }

    public String getUri() {
        return mUri;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public PhotoInfo getPhotoInfo() {
        return mPhotoInfo;
    }

    public void setPhotoInfo(PhotoInfo photoInfo) {
        mPhotoInfo = photoInfo;
    }

    public abstract void prepare(OnDataLoadListener listener);
}
