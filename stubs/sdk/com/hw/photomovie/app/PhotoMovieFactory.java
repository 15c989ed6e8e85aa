// Stand-in for the in-house photo-movie module com.hw.photomovie.app (only its R.java is in the tree):
// a plain player that loads the photos, shows them one after another on a GLSurfaceView with a slow
// zoom, and plays the music. Only the members the app calls are here.
package com.hw.photomovie.app;

import com.hw.photomovie.app.model.PhotoSource;

public class PhotoMovieFactory {
    public enum PhotoMovieType {
        /** Each photo slowly zooms in. */
        SCALE_TRANS
    }

    public static PhotoMovie generatePhotoMovie(PhotoSource photoSource, PhotoMovieType type) {
        return new PhotoMovie(photoSource, type);
    }
}
