// Stand-in for the in-house photo-movie module com.hw.photomovie.app (only its R.java is in the tree):
// a plain player that loads the photos, shows them one after another on a GLSurfaceView with a slow
// zoom, and plays the music. Only the members the app calls are here.
package com.hw.photomovie.app.model;

import java.util.ArrayList;
import java.util.List;

public class PhotoSource {
    private final List<PhotoData> mList;

    public PhotoSource(List<PhotoData> list) {
        mList = new ArrayList<PhotoData>(list);
    }

    public int size() {
        return mList.size();
    }

    public PhotoData get(int index) {
        return mList.get(index);
    }
}
