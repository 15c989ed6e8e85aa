package us.renbenix.baby360.share;

/**
 * One share target in a share sheet: its icon and its name.
 */
public class PicItem {
    public int resId;
    public String content;

    public PicItem(int resId, String content) {
        this.resId = resId;
        this.content = content;
    }
}
