// Stand-in for the device's media store, part of the device stand-in (Device). Robolectric's own fake
// refuses `_data` and the gallery's selections; this one keeps the store as a device of the app's era
// does: a provider for the authority "media" with the images and video of external storage in SQLite,
// each with its `_data` path and the columns derived from the file (bucket, names, dates, size, mime
// type, an image's size in pixels, a video's duration). Selections go through SQLiteQueryBuilder, so
// they are wrapped in parentheses as on a device (the gallery's ") group by (" selections rely on
// it), `limit` comes from the query parameter, .../media/N is row N, changes are notified. Like a
// media scanner it lists the image and video files of external storage (folders holding .nomedia and
// hidden ones left out) at install and before each query, and `scan_file` (MediaStore.scanFile, which
// the platform calls for a file:// EXTRA_OUTPUT under target 30) files one path and gives its
// content URI, which opens onto the file itself.
package stubs.device;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class MediaStoreStandIn extends ContentProvider {

    private static final String AUTHORITY = "media";
    private static final String IMAGES = "images";
    private static final String VIDEO = "video";
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
            + " _display_name TEXT, title TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, latitude DOUBLE, longitude DOUBLE, bucket_id TEXT, bucket_display_name TEXT,"
            + " width INTEGER, height INTEGER, ";
    private static final int TABLE = 1;
    private static final int ROW = 2;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (String table : new String[] { IMAGES, VIDEO }) {
            URIS.addURI(AUTHORITY, "*/" + table + "/media", TABLE);
            URIS.addURI(AUTHORITY, "*/" + table + "/media/#", ROW);
        }
    }

    private SQLiteDatabase mDb;

    public static void install(Application app) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        MediaStoreStandIn store = new MediaStoreStandIn();
        store.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, store);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + IMAGES + " (" + COLUMNS + "orientation INTEGER)");
        mDb.execSQL("CREATE TABLE " + VIDEO + " (" + COLUMNS + "duration INTEGER)");
        scan();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        Cursor cursor = builder(uri).query(mDb, projection, selection, args(uri, selectionArgs), null, null,
                sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        if (URIS.match(uri) != ROW) {
            return null;
        }
        try (Cursor cursor = query(uri, new String[] { "mime_type" }, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** A row for the same file is updated instead of doubled, as the scanner may have filed it first. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (path != null) {
            derive(new File(path), table, row);
            long id = idOf(table, path);
            if (id >= 0) {
                mDb.update(table, row, "_id = ?", new String[] { String.valueOf(id) });
                return changed(ContentUris.withAppendedId(base(uri), id));
            }
        }
        return changed(ContentUris.withAppendedId(base(uri), mDb.insert(table, null, row)));
    }

    /** A new `_data` moves the row to that file's bucket and name. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (path != null) {
            bucket(new File(path), row);
            row.put("_display_name", new File(path).getName());
        }
        int count = builder(uri).update(mDb, row, selection, args(uri, selectionArgs));
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    /** The rows' files go with them, as the platform's store did. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = builder(uri).query(mDb, new String[] { "_data" }, selection,
                args(uri, selectionArgs), null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        }
        int count = builder(uri).delete(mDb, selection, args(uri, selectionArgs));
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (URIS.match(uri) != ROW) {
            throw new FileNotFoundException("not a media row: " + uri);
        }
        try (Cursor cursor = query(uri, new String[] { "_data" }, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("no media row: " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** "scan_file": files the path and gives its content URI under Intent.EXTRA_STREAM. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle result = new Bundle();
        File file = new File(arg);
        String table = tableOf(file.getName());
        if (table != null && file.isFile()) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("datetaken", file.lastModified() / 1000 * 1000);
            result.putParcelable(Intent.EXTRA_STREAM,
                    insert(Uri.parse("content://" + AUTHORITY + "/external/" + table + "/media"), values));
        }
        return result;
    }

    /** Files the media files of external storage that are not in the tables, drops rows whose file is gone. */
    private synchronized void scan() {
        Set<String> found = new HashSet<>();
        walk(Environment.getExternalStorageDirectory(), found);
        for (String table : new String[] { IMAGES, VIDEO }) {
            Uri uri = Uri.parse("content://" + AUTHORITY + "/external/" + table + "/media");
            boolean changed = false;
            try (Cursor cursor = mDb.query(table, new String[] { "_id", "_data" }, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (path == null || !new File(path).isFile()) {
                        changed |= mDb.delete(table, "_id = ?", new String[] { cursor.getString(0) }) > 0;
                    }
                    found.remove(path);
                }
            }
            for (String path : found) {
                File file = new File(path);
                if (table.equals(tableOf(file.getName()))) {
                    ContentValues values = new ContentValues();
                    values.put("_data", path);
                    values.put("datetaken", file.lastModified() / 1000 * 1000);
                    derive(file, table, values);
                    changed |= mDb.insert(table, null, values) >= 0;
                }
            }
            if (changed) {
                changed(uri);
            }
        }
    }

    private static void walk(File dir, Set<String> found) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                walk(file, found);
            } else if (tableOf(file.getName()) != null) {
                found.add(file.getAbsolutePath());
            }
        }
    }

    /** What the platform's store fills in from the file when the values lack it. */
    private static void derive(File file, String table, ContentValues values) {
        String name = file.getName();
        bucket(file, values);
        putIfMissing(values, "_display_name", name);
        putIfMissing(values, "title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        putIfMissing(values, "mime_type", mimeType(name));
        putIfMissing(values, "_size", file.length());
        putIfMissing(values, "date_added", System.currentTimeMillis() / 1000);
        putIfMissing(values, "date_modified", file.lastModified() / 1000);
        if (IMAGES.equals(table) && !values.containsKey("width")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            values.put("width", Math.max(options.outWidth, 0));
            values.put("height", Math.max(options.outHeight, 0));
        } else if (VIDEO.equals(table) && !values.containsKey("duration")) {
            try {
                values.put("duration", MediaDurations.mediaInfo(DataSource.toDataSource(file.getPath())).duration);
            } catch (IllegalArgumentException e) {
                values.put("duration", 0);
            }
        }
    }

    /** As Android computes them: the parent path's lower-cased hash code and the parent's name. */
    private static void bucket(File file, ContentValues values) {
        File parent = file.getParentFile() == null ? new File("/") : file.getParentFile();
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, parent.toString().toLowerCase().hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, parent.getName());
    }

    private static void putIfMissing(ContentValues values, String key, Object value) {
        if (!values.containsKey(key)) {
            if (value instanceof Long) {
                values.put(key, (Long) value);
            } else {
                values.put(key, (String) value);
            }
        }
    }

    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
                return "image/" + ext;
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            default:
                return null;
        }
    }

    private static String tableOf(String name) {
        String mime = mimeType(name);
        return mime == null ? null : mime.startsWith("image/") ? IMAGES : VIDEO;
    }

    private long idOf(String table, String path) {
        try (Cursor cursor = mDb.query(table, new String[] { "_id" }, "_data = ?", new String[] { path }, null,
                null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private static String table(Uri uri) {
        if (URIS.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("not a media store URI: " + uri);
        }
        return uri.getPathSegments().get(1);
    }

    private static Uri base(Uri uri) {
        return Uri.parse("content://" + AUTHORITY + "/" + uri.getPathSegments().get(0) + "/" + table(uri) + "/media");
    }

    /** The table, and for .../media/N the row N (its id goes first in the arguments). */
    private static SQLiteQueryBuilder builder(Uri uri) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        if (URIS.match(uri) == ROW) {
            builder.appendWhere("_id = ?");
        }
        return builder;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (URIS.match(uri) != ROW) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    private Uri changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }
}
