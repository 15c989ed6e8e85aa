package com.renbenix.camera360.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.gallery.temps.GalleryUtil;
import com.renbenix.camera360.gallery.temps.SandBox;

import java.io.File;

import us.renbenix.baby360.Baby360Application;

/**
 * A photo taken in the app: one row of C360Photo (the sandbox "photoproject" table), whose
 * picture is the saved effect photo.
 */
public class C360Image extends LocalMediaItem {

    /**
     * The columns read by position below.
     */
    public static final String[] PROJECTION = {
            "id",                  // 0
            "tokenMillis",         // 1
            "effectPhotoSavePath", // 2
            "width",               // 3
            "height",              // 4
            "role"                 // 5
    };

    private static final int INDEX_ID = 0;
    private static final int INDEX_TOKEN_MILLIS = 1;
    private static final int INDEX_SAVE_PATH = 2;
    private static final int INDEX_WIDTH = 3;
    private static final int INDEX_HEIGHT = 4;
    private static final int INDEX_ROLE = 5;

    private final Baby360Application mApplication;
    private int mWidth;
    private int mHeight;
    private String mOwner;

    public C360Image(Baby360Application application, Path path, Cursor cursor) {
        super(path, nextVersionNumber());
        mApplication = application;
        loadFromCursor(cursor);
    }

    /**
     * Reads the row whose id is the path's image id; without one, the item has only the path's
     * file and time.
     */
    public C360Image(Baby360Application application, Path path) {
        super(path, nextVersionNumber());
        mApplication = application;
        filePath = path.getPathId();
        dateTakenInMs = path.getTokenMills();
        if (path.getImageId() == null) {
            return;
        }
        loadRow(application, C360Photo.CONTENT_URI, PROJECTION, "id = ?", path.getImageId());
    }

    @Override
    protected void loadFromCursor(Cursor cursor) {
        id = cursor.getInt(INDEX_ID);
        dateTakenInMs = cursor.getLong(INDEX_TOKEN_MILLIS);
        filePath = cursor.getString(INDEX_SAVE_PATH);
        mWidth = cursor.getInt(INDEX_WIDTH);
        mHeight = cursor.getInt(INDEX_HEIGHT);
        mOwner = cursor.getString(INDEX_ROLE);
    }

    /**
     * Removes the photo's files (sandbox folder, original and effect photo); isFromUser also
     * removes its row and the media store row taken at the same time.
     */
    @Override
    public void delete(boolean isFromUser) {
        GalleryUtil.deleteProject(dateTakenInMs, filePath);
        if (isFromUser) {
            ContentResolver resolver = mApplication.getContentResolver();
            resolver.delete(C360Photo.CONTENT_URI, "id = ?", new String[] { String.valueOf(id) });
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "datetaken = ?",
                    new String[] { String.valueOf(dateTakenInMs) });
        }
    }

    @Override
    public String getBabyPicOwner() {
        return mOwner;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public String getMimeType() {
        return MIME_TYPE_JPEG;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    /**
     * A voice photo keeps its recording in its sandbox folder.
     */
    @Override
    public boolean IsPhotoWitchSound() {
        return new File(SandBox.getMp3Path(dateTakenInMs)).exists();
    }
}
