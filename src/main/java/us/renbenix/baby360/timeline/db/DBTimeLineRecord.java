/*
 * Holds one timeline row, linking a data item to a baby and a time.
 */
package us.renbenix.baby360.timeline.db;

public class DBTimeLineRecord {
    public int id;
    public int dataId;
    public int dataType;
    public String babyId;
    public long createTime;
}
