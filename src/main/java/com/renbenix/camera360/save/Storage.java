/*
 * Writes picture records into the MediaStore images table on external storage. addImage inserts a
 * row for an already written JPEG file. addCameraImage writes a bundled drawable to a fixed file
 * and inserts a row for it, which deleteCameraImage removes by display name. update repoints an
 * existing row at a new file path. Each resolver call catches and logs its own failure, so callers
 * get null, zero or nothing rather than an exception.
 */
package com.renbenix.camera360.save;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileTool;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

/**
 * Holds only static members; the private constructor prevents instances.
 */
final public class Storage {
    private static final String TAG = Storage.class.getSimpleName();
    /**
     * Rotation constants in degrees, matching the values the MediaStore ORIENTATION column takes.
     */
    public static final int ORIENTATION_ROTATE_0 = 0;
    public static final int ORIENTATION_ROTATE_90 = 90;
    public static final int ORIENTATION_ROTATE_180 = 180;
    public static final int ORIENTATION_ROTATE_270 = 270;

    /**
     * Evaluated once when the class loads; DIRECTORY is the Camera subfolder of the public DCIM
     * directory.
     */
    public static final String DCIM = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString();
    public static final String DIRECTORY = DCIM + "/Camera";

    public static final String DEFALUT_DIRECTORY = FileTool.SYSTEM_PHOTO_PATH;

    private Storage() {
    }

    public static Uri addImage(ContentResolver resolver, String title,
                               long date, Location location, int orientation, File outputDir) {
        // outputDir is the saved image file itself: its path, name and byte length fill DATA,
        // DISPLAY_NAME and SIZE. It should already be written, since File.length gives 0 for a
        // missing file.
        String path = outputDir.getPath();
        String displayName = outputDir.getName();
        long length = outputDir.length();

        GLogger.i(TAG, "Add image:" + date);

        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, length);
        // Without a location the row gets no latitude or longitude columns.
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }

        Uri uri;
        try {
            // Any Throwable from the insert is logged and turned into a null Uri.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            uri = null;
            GLogger.e(TAG, "Failed to write MediaStore" + th);
        }
        return uri;
    }

    public static Uri addCameraImage(ContentResolver resolver) {
        // The drawable is decoded on each call and saved with quality 100 to a fixed path under
        // the external storage root, after its parent folder is checked.
        Bitmap mBitmap = BitmapFactory.decodeResource(Baby360Application.getAppInstance().getResources(),
                R.drawable.photo);
        String defaultCameraImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Baby360CameraIcon/fix_camera_pic_for_baby_album.jpg";

        String prefixPath = new File(defaultCameraImagePath).getParentFile().getAbsolutePath();
        // A failure to save the bitmap is printed and no MediaStore row is inserted; null is
        // returned.
        FileUtils.checkFolder(new File(prefixPath));
        try {
            FileUtils.saveBitmap(defaultCameraImagePath, mBitmap, 100);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


        // Dated ahead of the current time
        final long when = System.currentTimeMillis() + 147122892800L;
        GLogger.i(TAG, "Add image:" + when);

        ContentValues values = new ContentValues(4);


        // Only date, display name, MIME type and path are set; the display name must match the one
        // deleteCameraImage selects on, or the row can't be removed.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, when);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "fix_camera_pic_for_baby_album");
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");


        values.put(MediaStore.MediaColumns.DATA, defaultCameraImagePath);

        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            GLogger.e(TAG, "Failed to write MediaStore" + th);
        }
        return uri;
    }

    public static int deleteCameraImage(ContentResolver resolver) {
        int status = 0;
        try {
            // Deletes every row whose DISPLAY_NAME equals the fixed name, so rows from repeated
            // addCameraImage calls go at once. The result is the deleted row count, or 0 when the
            // delete throws.
            status = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME + " =?",
                    new String[]{"fix_camera_pic_for_baby_album"});
        } catch (Throwable th) {
            GLogger.e(TAG, "Failed to write MediaStore" + th);
        }

        return status;
    }

    /**
     * 更新文件到多媒体库
     */
    public static void update(File photoPath, PhotoProcesserItem mItem, Context context) {
        // Selects rows whose DATA equals the item's destination path and rewrites their DATA and
        // SIZE from photoPath; when no row matches, nothing changes and no error is raised.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, photoPath.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, photoPath.length());

        String where = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[]{mItem.getDestPath()};
        try {
            context.getContentResolver().update(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, where, selectionArgs);
        } catch (Exception e) {
            GLogger.e(TAG, "Failed to update MediaStore" + e);
            e.printStackTrace();
        }
    }

}
