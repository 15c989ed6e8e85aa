package com.renbenix.camera360.photoedit;

import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.androidsdk.PGImageSDK;

/**
 * Hands out the offscreen GPU image SDK to the worker threads (preview maker, photo editor). Each
 * worker gets its own SDK, uses it only on its own thread and destroys it there. A worker that
 * holds an SDK registers itself so that it can be asked to reload the SDK's resources; it does the
 * reload on its own thread, just before its next render.
 */
public class GPUImageSdkFactory {
    private static final String TAG = GPUImageSdkFactory.class.getSimpleName();

    private static final List<SDKReloadResourceListener> sListeners = new ArrayList<SDKReloadResourceListener>();

    /**
     * A new SDK, or null when none can be made.
     */
    public static PGImageSDK getPGImageSDK() {
        try {
            return new PGImageSDK();
        } catch (Throwable e) {
            GLogger.e(TAG, e);
            return null;
        }
    }

    public static void registerSDK(SDKReloadResourceListener listener) {
        synchronized (sListeners) {
            if (listener != null && !sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
    }

    public static void unregisterSDK(SDKReloadResourceListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    /**
     * Called by a worker on its own thread. The SDK in this build draws no named effects and so
     * keeps no effect resources: there is nothing to load again, and the call only logs.
     */
    public static void reloadResource(PGImageSDK sdk) {
        if (sdk == null) {
            return;
        }
        GLogger.i(TAG, "Reload sdk resources");
    }

    public interface SDKReloadResourceListener {
        void reloadResources();
    }
}
