/*
 * Picks one .png or .jpg file from a texture's directory. With one file it returns that file;
 * otherwise it takes the first listed or a time-based pick, according to the texture's rule type.
 * Returns null for a missing, unreadable or empty directory, or when several files exist and the
 * type matches neither rule.
 */
package com.renbenix.camera360.photoedit;

import com.renbenix.camera360.effect.model.entity.texture.Texture;

import java.io.File;
import java.io.FilenameFilter;

public final class TextureManager {

    private TextureManager() {
    }

    public static String getTexturePath(Texture texture) {
        //* list the image files in the texture directory
        File textureDir = new File(texture.textureDir);
        // listFiles returns null if the path is not a directory or an I/O error occurs. Its order
        // is not guaranteed, so the FIRST rule depends on the file system's listing order.
        File[] textures = textureDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".png") || filename.endsWith(".jpg");
            }
        });

        String path = null;
        if (textures == null || textures.length == 0) {
            //empty directory
        } else {
            int len = textures.length;
            if (len == 1) {
                path = textures[0].getAbsolutePath();
            } else if (Texture.Rule.FIRST.value() == texture.type) {
                path = textures[0].getAbsolutePath();
            } else if (Texture.Rule.RANDOM.value() == texture.type) {
                // Current time in milliseconds modulo the file count, always in range because the
                // clock value is non-negative. Example: a clock value of 1000 with 3 files gives
                // 1000 % 3 = 1, the second file.
                int index = Long.valueOf(System.currentTimeMillis() % len).intValue();
                path = textures[index].getAbsolutePath();
            }
        }
        return path;
    }
}
