/*
 * Holds a texture's item list, a numeric type and a directory string, plus a static validity check
 * and a Rule enum that carries the int codes 0, 1 and 2.
 */
package com.renbenix.camera360.effect.model.entity.texture;

import java.util.List;

public class Texture {

    private static final String TAG = Texture.class.getSimpleName();

    /**
     * 贴图相关Item
     * @see {@link TextureItem}
     */
    public List<TextureItem> items;
    public int type;
    public String textureDir = "";

    /**
     * Returns false for a null texture, a null or empty directory, or a null or empty item list,
     * and true otherwise.
     */
    public static boolean isLegal(Texture texture){
        return !(texture == null || texture.textureDir == null || "".equals(texture.textureDir) || texture.items == null || texture.items.size() == 0);
    }

    public enum Rule {
        NONE(0), FIRST(1), RANDOM(2);
        private int value = 0;
        private Rule(int value){
            this.value = value;
        }

        public int value(){
            return this.value;
        }
    }

}
