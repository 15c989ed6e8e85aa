// Stand-in for PGRect of the GPU image SDK us.renbenix.androidsdk, which no registry serves.
// A crop rectangle in normalized image coordinates (0..1), as adjustImage takes it.
package us.renbenix.androidsdk;

public class PGRect {

    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public PGRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
