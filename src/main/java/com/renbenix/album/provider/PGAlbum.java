/*
 * Defines the content URIs and column names that clients use to reach the album provider's two
 * tables. The provider registers its UriMatcher under the same AUTHORITY, and each nested
 * CONTENT_URI appends the provider's own table-name constant. As a result, the path segment a
 * client queries is the same string the provider matches and the table it reads.
 */
package com.renbenix.album.provider;

import android.net.Uri;

public class PGAlbum
{
    /**
     * Both URIs below and the provider's matcher are built from this string, so changing it moves
     * all of them together.
     */
    public static final String AUTHORITY = "baby360_pg_album";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public interface PGPhotoInfo
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PGAlbumProvider.TABLE_PHOTO_INFO);

        /**
         * photo_key is the table's primary key; photo_id is a separate column with no uniqueness
         * constraint in the schema.
         */
        public static final String PHOTO_KEY = "photo_key";

        public static final String PHOTO_ID = "photo_id";

        public static final String PHOTO_WIDTH = "width";

        public static final String PHOTO_HEIGHT = "height";

        public static final String PHOTO_HAS_AUDIO = "hasAudio";

        public static final String PHOTO_AVG_COLOR = "avgColor";

        public static final String PHOTO_TIMESTAMP = "timestamp";

        public static final String PHOTO_DATE = "date";

        public static final String PHOTO_WEEK = "week";

        /**
         * Created as a TEXT column by the database helper.
         */
        public static final String PHOTO_DATA_BAK = "photo_data_bak";

        public static final String PHOTO_CRC32 = "photo_crc32";
    }

    public interface PGPhotoGroup
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PGAlbumProvider.TABLE_PHOTO_GROUP);

        public static final String PHOTO_GROUP_ID = "group_id";

        public static final String PHOTO_GROUP_NAME = "group_name";

        public static final String PHOTO_GROUP_BEGIN_TIMESTAMP = "begin_timestamp";

        public static final String PHOTO_GROUP_END_TIMESTAMP = "end_timestamp";

        public static final String PHOTO_GROUP_BEGIN_DATE = "begin_date";

        public static final String PHOTO_GROUP_END_DATE = "end_date";

        /**
         * Held in a single TEXT column; the helper's schema puts no structure on the list.
         */
        public static final String PHOTO_GROUP_PHOTO_CRC32S = "group_photo_crc32s";

        public static final String PHOTO_GROUP_DATA_BAK = "group_data_bak";

        public static final String PHOTO_GROUP_DATA_COUNT = "group_data_count";
    }
}
