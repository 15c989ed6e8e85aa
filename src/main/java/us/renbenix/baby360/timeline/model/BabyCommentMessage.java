/*
 * Pairs a comment with the baby's name, image address and story text for a message list;
 * getBabyUri turns a bare local path into a file URI.
 */
package us.renbenix.baby360.timeline.model;

public class BabyCommentMessage {
    public BabyComment comment;
    public String babyUri;
    public String babyName;
    public String story;
    public int isNew;

    public String getBabyUri() {
        if (babyUri == null || babyUri.startsWith("http://") || babyUri.startsWith("https://") || babyUri.startsWith("file://")) {
            return babyUri;
        }
        return "file://" + this.babyUri;
    }
}
