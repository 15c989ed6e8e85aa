package us.renbenix.baby360.timeline;

/**
 * Plain holder for an unread count and the animed flag.
 */
class TimelineDynamic {
    public int unreadNum;
    public boolean animed;

}
