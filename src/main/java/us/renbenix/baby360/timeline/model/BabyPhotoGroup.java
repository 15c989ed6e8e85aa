/*
 * Pairs an array of photos with an int mode; the four constants give the values 0 to 3, but the
 * class stores whatever mode it gets without checking or reading it.
 */
package us.renbenix.baby360.timeline.model;

public class BabyPhotoGroup {

    public static final int MODE_1 = 0;
    public static final int MODE_11 = 1;
    public static final int MODE_12 = 2;

    public static final int MODE_21 = 3;

    private int mode;
    private BabyPhoto[] photos;

    public BabyPhotoGroup(int mode, BabyPhoto[] photos) {
        // Keeps the caller's array itself, so later changes to its elements show through
        // getPhotos.
        this.photos = photos;
        this.mode = mode;
    }

    public BabyPhoto[] getPhotos() {
        return photos;
    }

    public void setPhotos(BabyPhoto[] photos) {
        this.photos = photos;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
