/*
 * Holds one photo record's metadata. getImageAve turns the private string imageAve into an int.
 */
package us.renbenix.baby360.timeline.api;

public class PhotoValidRecord {
    public String picId;
    public String userId;
    public String babyId;
    public int status;
    public String roleName;
    public long exifTime;
    public String exif;
    public int width;
    public int height;
    public long createTime;
    public long updateTime;
    public String etag;
    public int commentNum;
    private String imageAve;

    public int getImageAve() {
        int rgb = 0;
        try {
            // Integer.decode accepts decimal, 0x or # hex, and leading-0 octal; for example
            // "#FF8800" gives 16746496. A null value, a malformed value or a value out of int
            // range such as "#FFFFFFFF" throws and leaves 0.
            rgb = Integer.decode(imageAve);
        } catch (Exception e) {
            // missing or malformed value falls back to 0
        }
        return rgb;
    }
}
