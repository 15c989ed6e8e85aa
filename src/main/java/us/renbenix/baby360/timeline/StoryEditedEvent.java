package us.renbenix.baby360.timeline;

import com.renbenix.lib.eventbus.BaseEvent;

import us.renbenix.baby360.timeline.model.BabyStory;

/**
 * Event carrying the edited BabyStory; the field is public and mutable.
 */
public class StoryEditedEvent extends BaseEvent {
    public BabyStory babyStory;

    public StoryEditedEvent(BabyStory babyStory) {
        this.babyStory = babyStory;
    }
}
