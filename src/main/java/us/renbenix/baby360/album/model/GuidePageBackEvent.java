/*
 * Empty event-bus event type that carries nothing beyond BaseEvent.
 */
package us.renbenix.baby360.album.model;

import com.renbenix.lib.eventbus.BaseEvent;

public class GuidePageBackEvent extends BaseEvent {
}
