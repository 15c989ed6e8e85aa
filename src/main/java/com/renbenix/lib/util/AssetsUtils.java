package com.renbenix.lib.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Copies files out of the app's assets.
 */
public final class AssetsUtils {

    private AssetsUtils() {
    }

    /**
     * Copies the asset to the file, replacing it; the file's folder is created when missing.
     */
    public static void copyAssetsFileTo(Context context, String assetPath, File dst) throws IOException {
        FileUtils.copyToFile(context.getAssets().open(assetPath), dst);
    }
}
