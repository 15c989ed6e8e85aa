/*
 * Holds a small set of timeline items, photos or videos, together with a layout mode taken from
 * the MODE_ constants.
 */
package us.renbenix.baby360.timeline.model;

public class BabyDataGroup {
    public static final int MODE_1 = 0;// 1个图片的情况
    public static final int MODE_11 = 1;// 2个图片的情况
    public static final int MODE_12 = 2;
    public static final int MODE_21 = 3;

    /**
     * The array passed in is stored as is, so later changes to it show through getDatas.
     */
    private Object[] datas; //这里显示的类型包括babyphoto  和 babyvideo
    private int mode;

    public BabyDataGroup(int mode, Object[] photos) {
        this.datas = photos;
        this.mode = mode;
    }

    public Object[] getDatas() {
        return this.datas;
    }

    public void setDatas(Object[] datas) {
        this.datas = datas;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
