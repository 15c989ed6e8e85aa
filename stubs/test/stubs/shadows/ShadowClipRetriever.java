package stubs.shadows;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Map;

/**
 * Part of the recorder stand-in: Robolectric's MediaMetadataRetriever, which knows only what is
 * registered with it, reads a clip that {@link ShadowVideorecorder} wrote when it is given its path,
 * as a device's retriever reads the file it is given.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowClipRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        ShadowVideorecorder.describe(path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(String uri, Map<String, String> headers) {
        ShadowVideorecorder.describe(uri);
        super.setDataSource(uri, headers);
    }
}
