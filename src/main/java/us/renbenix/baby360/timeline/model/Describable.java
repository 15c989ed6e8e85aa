/*
 * Text description of a timeline item, with permission checks for setting and deleting it.
 */
package us.renbenix.baby360.timeline.model;

public interface Describable {
    public void setDescription(String content);
    public boolean canSetDescription();
    public boolean canDeleteDescription();
    public String getDescription();
}
