package us.renbenix.baby360;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncResult;

/** Waits in tests for the app's futures and background work, running the main looper meanwhile. */
public final class Await {

    private Await() {
    }

    /** Runs the future and returns its value or throws its error. */
    public static <T> T await(AsyncFuture<T> future) throws Exception {
        final Object[] value = new Object[1];
        final Exception[] error = new Exception[1];
        final boolean[] done = new boolean[1];
        future.get(new AsyncResult<T>() {
            @Override
            public void onSuccess(T result) {
                value[0] = result;
                done[0] = true;
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
                done[0] = true;
            }
        });
        waitFor("no reply", () -> done[0]);
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T result = (T) value[0];
        return result;
    }

    /** Waits up to 20 s until the check holds. */
    public static void waitFor(String what, Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
