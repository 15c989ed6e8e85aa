/*
 * Event object carrying one BabyData instance, built on the event bus base type.
 */
package us.renbenix.baby360.comment.dynamic;

import com.renbenix.lib.eventbus.BaseEvent;

import us.renbenix.baby360.timeline.model.BabyData;

public class SetDescriptionEvent extends BaseEvent {

    public BabyData babyData;

    public SetDescriptionEvent(BabyData babydata) {
        babyData = babydata;
    }

}
