/*
 * Plain record of one baby's height and weight on a given day, with an integer upload flag.
 */
package us.renbenix.baby360.timeline.model;

public class BabyBody {
    public int id;
    public String babyId;
    public long day;
    public float height;
    public float weight;
    public int isUploaded;
}
