// Stand-in for PGColorBuffer of the GPU image SDK us.renbenix.androidsdk, which no registry
// serves. The pixels of a made image, ARGB, one int per pixel, row by row.
package us.renbenix.androidsdk;

public class PGColorBuffer {

    private final int[] colorBuffer;
    private final int imageWidth;
    private final int imageHeight;

    PGColorBuffer(int[] colorBuffer, int imageWidth, int imageHeight) {
        this.colorBuffer = colorBuffer;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public int[] getColorBuffer() {
        return colorBuffer;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
