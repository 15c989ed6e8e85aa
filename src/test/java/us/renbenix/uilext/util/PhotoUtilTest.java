package us.renbenix.uilext.util;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Centre crop scales until the picture covers the area and cuts the overflow equally from both
 * sides (CenterCropDecoder, the rounded displayer and the album views rest on it).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUtilTest {

    @Test
    public void centerCropCoversAndCentres() {
        Matrix matrix = new Matrix();
        PhotoUtil.getCenterCropMatrix(matrix, 400, 200, 100, 100);
        float[] corners = {0, 0, 400, 200};
        matrix.mapPoints(corners);
        assertArrayEquals(new float[]{-50, 0, 150, 100}, corners, 0.01f);

        PhotoUtil.getCenterCropMatrix(matrix, 50, 100, 200, 100);
        corners = new float[]{0, 0, 50, 100};
        matrix.mapPoints(corners);
        assertArrayEquals(new float[]{0, -150, 200, 250}, corners, 0.01f);
    }
}
