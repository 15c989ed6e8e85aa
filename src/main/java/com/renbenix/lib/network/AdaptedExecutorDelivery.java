/*
 * Volley response delivery that first gives HttpRequestBase requests a chance to process their
 * parsed result on the calling thread, then hands over to the usual ExecutorDelivery posting.
 */
package com.renbenix.lib.network;

import android.os.Handler;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import us.renbenix.baby360.utils.Statistics;

/**
 * Deliver response in background threads.
 */
public class AdaptedExecutorDelivery extends ExecutorDelivery {

    /**
     * Creates a new response delivery interface.
     *
     * @param handler
     */
    public AdaptedExecutorDelivery(final Handler handler) {
        super(handler);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable
            runnable) {
        // Other request types skip this step and are delivered unchanged.
        if (request instanceof HttpRequestBase) {
            final HttpRequestBase httpRequest = (HttpRequestBase) request;
            try {
                // This runs on the thread that calls postResponse, before anything is posted to
                // the handler.
                httpRequest.handleInBackground(response.result);
            } catch (Exception e) {
                // The failure is recorded and sent as a VolleyError, and the early return keeps a
                // success from being delivered for the same request.
                Statistics.onThrowable(e);
                super.postError(request, new VolleyError(e));
                return;
            }
        }
        super.postResponse(request, response, runnable);
    }
}
