/*
 * For requests that extend HttpRequestBase and are not canceled, runs the request's
 * handleInBackground hook on the parsed result before the response is handed to Volley's usual
 * Handler-based delivery. That hook runs on whatever thread calls postResponse. If the hook
 * throws, the exception goes to Statistics.onThrowable and the request is delivered as an error
 * instead. Canceled requests and other request types pass straight through.
 */
package us.renbenix.lib.network;

import android.os.Handler;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import us.renbenix.baby360.utils.Statistics;

public class AdaptedExecutorDelivery extends ExecutorDelivery {
    public AdaptedExecutorDelivery(Handler handler) {
        super(handler);
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
        if (request instanceof HttpRequestBase) {
            HttpRequestBase httpRequest = (HttpRequestBase) request;
            if(!httpRequest.isCanceled()) {
                try {
                    httpRequest.handleInBackground(response.result);
                } catch (Exception e) {
                    Statistics.onThrowable(e);
                    super.postError(request,new VolleyError(e));
                    // Returning here stops the success response from also being posted after the
                    // error.
                    return;
                }
            } else {
                super.postResponse(request,response,runnable);
                return;

            }
        }
        super.postResponse(request,response,runnable);
    }
}
