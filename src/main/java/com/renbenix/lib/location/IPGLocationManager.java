package com.renbenix.lib.location;

/**
 * Location service of the app; see {@link PGLocationManager}.
 */
public interface IPGLocationManager {

    /**
     * Steps of an address lookup, in the manner of an AsyncTask: preLocExecute on the calling
     * thread before the lookup, then postLocExecute with the result (null if none was found) and
     * finallyExecute, both on the main thread.
     */
    interface Callback<T> {
        void preLocExecute();

        void postLocExecute(T result);

        void finallyExecute();
    }
}
