/*
 * Checks how AsyncFutureAdapter maps a source's result onto an AsyncResult. A success value goes
 * through adapt, and an exception thrown by adapt reaches onError. A source error is passed on as
 * the same object, and an adaptError override can turn it into a success. The assertions read the
 * Recorder straight after get, so they rely on these sources calling back before get returns.
 */
package us.renbenix.lib.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * What the album/timeline futures rest on: a source value goes through adapt, an exception of
 * adapt and a source error reach onError, and adaptError may turn a source error into a success.
 */
public class AsyncFutureAdapterTest {

    /**
     * Keeps whichever callback arrived; the other field stays null.
     */
    private static class Recorder<T> extends AsyncResult<T> {
        T value;
        Exception error;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }
    }

    @Test
    public void valueIsAdaptedAndAdaptFailureIsAnError() {
        Recorder<Integer> r = new Recorder<Integer>();
        new AsyncFutureAdapter<Integer, String>(new AsyncSuccess<String>("12")) {
            @Override
            public Integer adapt(String data) {
                // "12" parses to 12. "x" in the second case throws NumberFormatException, which
                // must arrive as an error and not escape get.
                return Integer.parseInt(data);
            }
        }.get(r);
        assertEquals(Integer.valueOf(12), r.value);

        Recorder<Integer> bad = new Recorder<Integer>();
        new AsyncFutureAdapter<Integer, String>(new AsyncSuccess<String>("x")) {
            @Override
            public Integer adapt(String data) {
                return Integer.parseInt(data);
            }
        }.get(bad);
        // The exact class is checked, so the exception must not be wrapped.
        assertEquals(NumberFormatException.class, bad.error.getClass());
    }

    @Test
    public void sourceFaultIsPassedOnUnlessAdaptErrorRecovers() {
        Fault fault = new Fault(10917, "unbound");
        Recorder<Boolean> passed = new Recorder<Boolean>();
        new AsyncFutureAdapter<Boolean, String>(new AsyncError<String>(fault)) {
            @Override
            public Boolean adapt(String data) {
                return true;
            }
        }.get(passed);
        // The same instance, with its status still readable after the cast.
        assertSame(fault, passed.error);
        assertEquals(10917, ((Fault) passed.error).getStatus());

        Recorder<Boolean> recovered = new Recorder<Boolean>();
        new AsyncFutureAdapter<Boolean, String>(new AsyncError<String>(fault)) {
            @Override
            public Boolean adapt(String data) {
                // adapt returns false here, so a TRUE value can only have come from adaptError.
                return false;
            }

            @Override
            public Result<Boolean> adaptError(Exception error) {
                return Result.success(true);
            }
        }.get(recovered);
        assertEquals(Boolean.TRUE, recovered.value);
    }
}
