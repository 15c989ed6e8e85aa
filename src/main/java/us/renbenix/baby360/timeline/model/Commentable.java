/*
 * Comment operations a timeline item offers: listing, adding, replying, deleting, and a per-user
 * delete permission check.
 */
package us.renbenix.baby360.timeline.model;

import java.util.List;

public interface Commentable {
    public List<BabyComment> getComments();
    public void addComment(String content);
    public void deleteComment(int commentId);
    public boolean canDeleteComment(String userId);
    public void replyComment(BabyComment replyTo, String content);
}
