package com.renbenix.camera360.gallery.data.model;

import android.net.Uri;

/**
 * Content URI of the photos taken in the app: the rows of the sandbox table "photoproject"
 * (id, tokenMillis, effectPhotoSavePath, width, height, role, eftAppendix, jsonExpand, ...).
 */
public class C360Photo {

    public static final String AUTHORITY = "us.renbenix.baby360.photoproject";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "photoproject");
}
