/*
 * Describes one texture item by a type code, a name and an index; the type starts at the NORMAL
 * constant's value, which is 1.
 */
package com.renbenix.camera360.effect.model.entity.texture;

public class TextureItem {

    private static final String TAG = TextureItem.class.getSimpleName();

    /**
     * 具体值为Type
     */
    public int type = Type.NORMAL.value;
    public String name = "";
    public int index;

    public enum Type {
        NORMAL(1);
        private int value = 0;
        private Type(int value){
            this.value = value;
        }

        public int value(){
            return this.value;
        }
    }

}
