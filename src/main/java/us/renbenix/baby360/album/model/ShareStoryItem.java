/*
 * Groups a URI string, an untyped item and an int index.
 */
package us.renbenix.baby360.album.model;

/**
 * Description : 分享故事的关键结构体
 */
public class ShareStoryItem {
    public String uri;
    public Object item;
    public int index;
}
