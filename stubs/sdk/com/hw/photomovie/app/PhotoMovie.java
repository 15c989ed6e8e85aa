// Stand-in for the in-house photo-movie module com.hw.photomovie.app (only its R.java is in the tree):
// a plain player that loads the photos, shows them one after another on a GLSurfaceView with a slow
// zoom, and plays the music. Only the members the app calls are here.
package com.hw.photomovie.app;

import com.hw.photomovie.app.model.PhotoSource;
import com.hw.photomovie.app.render.MovieRenderer;

/** The photos of a movie, each shown for PHOTO_DURATION ms, and the renderer that draws them. */
public class PhotoMovie {
    public static final int PHOTO_DURATION = 3000;

    private final PhotoSource mPhotoSource;
    private final PhotoMovieFactory.PhotoMovieType mType;
    private MovieRenderer mMovieDrawer;

    PhotoMovie(PhotoSource photoSource, PhotoMovieFactory.PhotoMovieType type) {
        mPhotoSource = photoSource;
        mType = type;
    }

    public PhotoSource getPhotoSource() {
        return mPhotoSource;
    }

    public void setMovieDrawer(MovieRenderer movieDrawer) {
        mMovieDrawer = movieDrawer;
    }

    public int getDuration() {
        return mPhotoSource.size() * PHOTO_DURATION;
    }

    void drawFrame(int elapsedTime) {
        if (mMovieDrawer != null) {
            mMovieDrawer.drawFrame(this, elapsedTime);
        }
    }
}
