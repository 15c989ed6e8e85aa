package com.renbenix.lib.eventbus;

/**
 * Base of the events posted on {@link PGEventBus}. The sender may set a tag (the name of its
 * activity) so that subscribers can ignore events that are not meant for them.
 */
public abstract class BaseEvent {

    private String mFromTag;

    public String getFromTag() {
        return mFromTag;
    }

    public void setFromTag(String fromTag) {
        mFromTag = fromTag;
    }
}
