// Part of the device stand-in (Device): the media store (to be written).
package stubs.device;

import android.app.Application;

public final class MediaStoreStandIn {

    private MediaStoreStandIn() {
    }

    public static void install(Application app) {
    }
}
