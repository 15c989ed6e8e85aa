/*
 * Plain holder of story fields, with every value, times included, kept as a string.
 */
package us.renbenix.baby360.album.model;

public class ResponseStoryData {
    public String storyId;
    public String createTime;
    public String updateTime;
    public String content;
    public String day;
}
