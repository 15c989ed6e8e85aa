/*
 * Holds the parent role an invite card asks for, plus an animed flag.
 */
package us.renbenix.baby360.timeline;

class TimelineInvite {
    public int invite;
    public boolean animed;

    public TimelineInvite(int status) {
        invite = status;
    }
}
