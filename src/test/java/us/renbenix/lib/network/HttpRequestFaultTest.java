/*
 * Starts a local HTTP server whose single path answers 500 with a text body, installs a fresh
 * Volley queue as the shared HttpRequestQueue, and POSTs to that path through an ApiAsyncTaskBase
 * subclass. The test thread waits on a latch that either callback releases, then checks that the
 * error is a Fault carrying the status, with the body as its message. setUp must install the queue
 * before any request runs, and tearDown stops both queue and server so each test gets its own port
 * and threads.
 */
package us.renbenix.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;

/**
 * A reply whose HTTP status is not 200 reaches the caller of an API call as a Fault carrying
 * that status, through the shared queue, as the login/feedback API classes use it.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestFaultTest {

    private HttpServer mServer;
    private RequestQueue mQueue;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the test reads the real one back from
        // getAddress.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/api/mobile/check", exchange -> {
            byte[] body = "server down".getBytes("UTF-8");
            // The declared length is the body's byte count, so the client reads exactly "server
            // down" as the reply.
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // Delivers responses on the network thread itself, not on the main looper, which under
        // Robolectric only runs when the test thread idles it, and the test thread is blocked on
        // the latch.
        Executor direct = Runnable::run;
        // No cache and a single network thread, so the request always goes to the server.
        mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
                new ExecutorDelivery(direct));
        mQueue.start();
        // Must happen before the request is sent, because the API class takes the shared queue.
        HttpRequestQueue.setInstance(mQueue);
    }

    @After
    public void tearDown() {
        mQueue.stop();
        mServer.stop(0);
    }

    /** Shaped like ApiPhoneCheck: posts the reply or the error of its request. */
    static class ApiCheck extends ApiAsyncTaskBase<String> {
        private final String mUrl;

        ApiCheck(Context context, String url) {
            super(context);
            mUrl = url;
        }

        @Override
        public void get(final AsyncResult<String> result) {
            execute(new HttpStringRequest(Request.Method.POST, mUrl) {
                @Override
                protected void onResponse(String response) {
                    postResponse(result, response);
                }

                @Override
                protected void onErrorResponse(Exception error) {
                    // The test expects this path to bring the 500 to the caller's onError as a
                    // Fault.
                    postError(result, error);
                }
            });
        }
    }

    @Test
    public void non200ReplyBecomesFaultWithItsStatus() throws Exception {
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/mobile/check";
        final CountDownLatch done = new CountDownLatch(1);
        // One-element array so the anonymous callback can hand the error back; countDown before
        // await's return orders the write before the test thread reads it.
        final Exception[] error = new Exception[1];
        new ApiCheck(RuntimeEnvironment.getApplication(), url).get(new AsyncResult<String>() {
            @Override
            public void onSuccess(String result) {
                // A success also releases the latch, so the test fails on the Fault assertion
                // instead of waiting out the timeout.
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
                done.countDown();
            }
        });

        // await returns false after 20 seconds if neither callback ran.
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
        assertTrue("expected a Fault, got " + error[0], error[0] instanceof Fault);
        assertEquals(500, ((Fault) error[0]).getStatus());
        // The message must be the reply body, not a status text.
        assertEquals("server down", error[0].getMessage());
    }
}
