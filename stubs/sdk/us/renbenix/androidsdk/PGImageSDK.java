// Stand-in for PGImageSDK of the GPU image SDK us.renbenix.androidsdk, which no registry serves.
// The vendor engine renders methods offscreen on its own GL context; this stand-in has no GL
// context and runs the method on the calling thread, where PGRendererMethod works on
// android.graphics bitmaps.
package us.renbenix.androidsdk;

public class PGImageSDK {

    private boolean destroyed = false;

    /** Runs the method and returns when it has finished. A destroyed SDK runs nothing. */
    public synchronized void renderActionWithWait(PGRendererMethod method) {
        if (destroyed || method == null) {
            return;
        }
        method.rendererAction();
    }

    public synchronized void destroySDK() {
        destroyed = true;
    }
}
