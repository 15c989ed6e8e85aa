/*
 * Plain holder of a photo id and its integer status.
 */
package us.renbenix.baby360.timeline.api;

public class PhotoInvalidRecord {
    public String picId;
    public int status;
}
