/*
 * Like state of a timeline item: query, set, clear, plus item-specific text.
 */
package us.renbenix.baby360.timeline.model;

public interface Likeable {
    public boolean iLikeItOrNot();
    public void iLikeIt();
    public void iDontLikeIt();
    public String getILikeItComment();
}
