/*
 * Holds which tab is selected: timeline (0, the default) or album (1).
 */
package us.renbenix.baby360.timeline;

class TimelineTab {
    public static final int TAB_TIMELINE = 0;
    public static final int TAB_ALBUM = 1;
    public int tab = TAB_TIMELINE;
}
