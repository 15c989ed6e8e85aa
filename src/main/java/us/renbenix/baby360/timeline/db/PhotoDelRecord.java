/*
 * Plain holder pairing an integer id with a photo id string.
 */
package us.renbenix.baby360.timeline.db;

public class PhotoDelRecord {
    public int id;
    public String picId;
}
