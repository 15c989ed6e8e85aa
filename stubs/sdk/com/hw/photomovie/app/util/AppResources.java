// Stand-in for the in-house photo-movie module com.hw.photomovie.app (only its R.java is in the tree):
// a plain player that loads the photos, shows them one after another on a GLSurfaceView with a slow
// zoom, and plays the music. Only the members the app calls are here.
package com.hw.photomovie.app.util;

import android.content.res.Resources;

public class AppResources {
    private static final AppResources INSTANCE = new AppResources();
    private Resources mResources;

    public static AppResources getInstance() {
        return INSTANCE;
    }

    public void init(Resources resources) {
        mResources = resources;
    }

    public Resources getAppRes() {
        return mResources;
    }
}
