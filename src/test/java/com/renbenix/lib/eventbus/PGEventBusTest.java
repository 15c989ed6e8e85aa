/*
 * Registers a subscriber on one bus and posts on the other, then checks that the very same event
 * instance arrived, in both directions.
 */
package com.renbenix.lib.eventbus;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/**
 * Some events are posted on PGEventBus and subscribed on greenrobot's default bus, others the
 * other way round: both must arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class PGEventBusTest {

    public static class PingEvent extends BaseEvent {
    }

    public static class Subscriber {
        public PingEvent received;

        /**
         * greenrobot's EventBus finds this handler by its onEvent name and by default calls it on
         * the posting thread, so received is set before post returns.
         */
        public void onEvent(PingEvent event) {
            received = event;
        }
    }

    @Test
    public void eventsCrossBetweenPGEventBusAndDefaultBus() {
        Subscriber onDefault = new Subscriber();
        EventBus.getDefault().register(onDefault);
        PingEvent first = new PingEvent();
        PGEventBus.getInstance().post(first);
        // Unregistering before the assert keeps this subscriber off the shared default bus for
        // later tests, even when the assert fails.
        EventBus.getDefault().unregister(onDefault);
        assertSame(first, onDefault.received);

        Subscriber onPG = new Subscriber();
        PGEventBus.getInstance().register(onPG);
        PingEvent second = new PingEvent();
        EventBus.getDefault().post(second);
        PGEventBus.getInstance().unregister(onPG);
        assertSame(second, onPG.received);
    }
}
