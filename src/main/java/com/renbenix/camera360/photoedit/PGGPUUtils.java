package com.renbenix.camera360.photoedit;

import com.renbenix.lib.image.Exif;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

public final class PGGPUUtils {

    /**
     * Tolerance for isEqual: 1.0 and 1.0015 are equal, but 1.0 and 1.003 are not.
     */
    private static final float DEVIATION = (float) 0.002;

    private static final String TAG = PGGPUUtils.class.getSimpleName();

    private PGGPUUtils() {

    }

    /**
     * EXIF is read once and cached in pictureInfo, from data when given, otherwise from the
     * original file. If writing fails, the output is copied without EXIF. outImg is always
     * deleted. Returns false when the copy without EXIF also fails.
     */
    protected static boolean writeExifInfo(PictureInfo pictureInfo, byte[] data, String outImg) {

        if (pictureInfo.getExifData() == null) {
            if (data != null) {
                pictureInfo.setExifData(Exif.getExifData(data));
            } else {
                pictureInfo.setExifData(Exif.getExifData(pictureInfo.getOrgPath()));
            }
        }
        byte[] exifData = Exif.getDefaultPGExifData(pictureInfo, 0);
        boolean written = true;

        try {
            Exif.exifToJpegFile(outImg, pictureInfo.getEffectPath(), exifData);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            try {
                FileUtils.copySingleFile(outImg, pictureInfo.getEffectPath());
            } catch (IOException e1) {
                GLogger.e(TAG, e1);
                written = false;
            }
        } finally {
            File file = new File(outImg);
            if(file.exists()) {
                file.delete();
            }
        }
        return written;
    }

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) <= DEVIATION;
    }
}
