/*
 * Plain holder for one photo_del row as DBPhotoDelTable reads it.
 */
package us.renbenix.baby360.timeline.db;

public class DBPhotoDelRecord {
    public int id;
    public String picId;
    public String babyId;
}
