/*
 * Holds the photo, story or video a message links to, each in its own field.
 */
package us.renbenix.baby360.timeline.model;

public class BabyMessageDataContent {
    public BabyPhoto pic;
    public BabyStory story;
    public BabyVideo video;
}
