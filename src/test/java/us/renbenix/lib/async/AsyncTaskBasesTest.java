/*
 * Drives a Robolectric-built screen by attaching PendingFuture instances, finishing them by hand
 * and tearing the activity down, then checks what its callback recorded and which futures were
 * cancelled. PendingFuture only keeps the handler passed to get and records the arguments of
 * cancel, so the test alone decides when and how each future finishes. Screen appends every
 * success value or exception to delivered in arrival order, which the index-based assertions then
 * read.
 */
package us.renbenix.lib.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens on MultipleAsyncTaskFragmentActivity rest on: every attached future delivers
 * its value or fault to the screen's callback, attaching one does not cancel the others, and
 * destroying the screen cancels (with interruption) every future still attached.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskBasesTest {

    /** A future that finishes when the test says so. */
    private static class PendingFuture implements AsyncFuture<String> {
        /**
         * Set by get and stays null until the screen has attached this future; the test calls
         * onSuccess or onError on it to finish the future.
         */
        AsyncResult<String> handler;
        boolean cancelled;
        boolean interrupt;

        @Override
        public void get(AsyncResult<String> h) {
            handler = h;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Stops nothing and only records the call; interrupt keeps mayInterruptIfRunning so
            // the test can check that destroy asked for interruption.
            cancelled = true;
            interrupt = mayInterruptIfRunning;
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            // Always reports unfinished, whatever the test has already delivered through handler.
            return false;
        }

        @Override
        public String get() {
            // Blocking gets are unsupported, so results can only flow through the handler given to
            // get(AsyncResult).
            throw new UnsupportedOperationException();
        }

        @Override
        public String get(long timeout, java.util.concurrent.TimeUnit unit) {
            throw new UnsupportedOperationException();
        }
    }

    /** The screen: records what reaches its callback. */
    public static class Screen extends MultipleAsyncTaskFragmentActivity {
        /**
         * Success strings and exceptions in the order the callbacks ran.
         */
        final List<Object> delivered = new ArrayList<Object>();

        void load(AsyncFuture<String> future) {
            attachAsyncTaskResult(future, new AsyncResult<String>() {
                @Override
                public void onSuccess(String result) {
                    delivered.add(result);
                }

                @Override
                public void onError(Exception e) {
                    delivered.add(e);
                }
            });
        }
    }

    @Test
    public void resultsReachTheScreenAndDestroyCancelsWhatIsAttached() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();

        PendingFuture first = new PendingFuture();
        PendingFuture second = new PendingFuture();
        screen.load(first);
        screen.load(second);
        // Attaching the second future must not have cancelled the first.
        assertFalse(first.cancelled);

        Fault fault = new Fault(10930, "deleted");
        // Finishing first before second fixes the order: index 0 holds the string and index 1 the
        // fault.
        first.handler.onSuccess("photo");
        second.handler.onError(fault);
        assertEquals("photo", screen.delivered.get(0));
        // assertSame requires the very Fault instance, not a copy or wrapper, to reach onError.
        assertSame(fault, screen.delivered.get(1));

        PendingFuture running = new PendingFuture();
        screen.load(running);
        // Runs onPause, onStop and onDestroy; running was never finished, so it is the attached
        // future that destroy must cancel.
        controller.pause().stop().destroy();
        assertTrue(running.cancelled);
        assertTrue(running.interrupt);
    }
}
