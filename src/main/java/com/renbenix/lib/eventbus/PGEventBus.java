package com.renbenix.lib.eventbus;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus. It sits on greenrobot's default bus, so an event posted here reaches
 * subscribers registered with EventBus.getDefault() and the other way round. Subscribers receive
 * events in their onEvent* methods.
 */
public final class PGEventBus {

    private static final PGEventBus sInstance = new PGEventBus();

    private final EventBus mBus = EventBus.getDefault();

    private PGEventBus() {
    }

    public static PGEventBus getInstance() {
        return sInstance;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }
}
