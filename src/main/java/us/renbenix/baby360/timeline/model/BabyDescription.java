/*
 * Wraps a photo's description text, defaulting to an empty string.
 */
package us.renbenix.baby360.timeline.model;

public class BabyDescription {
    public String text;

    public BabyDescription() {
        text = "";
    }

    public BabyDescription(String content) {
        text = content;
    }

}
