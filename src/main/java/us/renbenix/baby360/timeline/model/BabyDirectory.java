/*
 * Data holder for one timeline directory: a labeled time range, counts of each kind of item, and
 * cover photos.
 */
package us.renbenix.baby360.timeline.model;

import java.util.List;

public class BabyDirectory {
    public static class DataNum {
    	public int picNum;
    	public int storyNum;
    	public int videoNum;
    }
    
    public static class Time {
    	public long begin;
    	public long end;
    	public String label;
    }
    
	public Time time;
	public DataNum dataNum;
    public List<BabyPhoto> cover;
}
