/*
 * Holds one queued createTime change: which item and its new time.
 */
package us.renbenix.baby360.timeline.db;

public class DBTimeChangeRecord {
    public int id;
    public int dataId;
    public int dataType;
    public long newTime;
}
