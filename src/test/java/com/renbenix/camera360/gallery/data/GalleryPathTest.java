package com.renbenix.camera360.gallery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A gallery Path names one item by value: paths built again from the same row are equal (the
 * pages find an item's slot by its path), a path survives a Parcel (VideoImportActivity gets its
 * video as an Intent extra), and the object built on a path is kept on it for DataManager but
 * neither travels nor counts for equality.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryPathTest {

    @Test
    public void pathsOfTheSameRowAreEqualAndSurviveAParcel() {
        Path video = new Path(DataManager.MEDIA_TYPE_SYSTEM_VIDEO, "/sdcard/DCIM/Camera/v.mp4", 1400000000000L, "42");
        MediaObject kept = new MediaObject(video, MediaObject.nextVersionNumber()) {
        };
        assertSame(kept, video.getObject());

        Path again = new Path(DataManager.MEDIA_TYPE_SYSTEM_VIDEO, "/sdcard/DCIM/Camera/v.mp4", 1400000000000L, "42");
        assertEquals(video, again);
        assertEquals(video.hashCode(), again.hashCode());
        assertNotEquals(video, new Path(DataManager.MEDIA_TYPE_SYSTEM_VIDEO, "/sdcard/DCIM/Camera/v.mp4", 1400000000000L, "43"));
        assertNotEquals(video, new Path(DataManager.MEDIA_TYPE_SYSTEM_IMAGE, "/sdcard/DCIM/Camera/v.mp4", 1400000000000L, "42"));
        assertNotEquals(new Path(DataManager.MEDIA_TYPE_SYSTEM_ALBUM, "123"), new Path(DataManager.MEDIA_TYPE_SYSTEM_ALBUM, "124"));

        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(video, 0);
            parcel.setDataPosition(0);
            Path read = parcel.readParcelable(Path.class.getClassLoader());
            assertEquals(video, read);
            assertEquals(DataManager.MEDIA_TYPE_SYSTEM_VIDEO, read.getType());
            assertEquals("/sdcard/DCIM/Camera/v.mp4", read.getPathId());
            assertEquals(1400000000000L, read.getTokenMills());
            assertEquals("42", read.getImageId());
            assertNull(read.getObject());
        } finally {
            parcel.recycle();
        }
    }
}
