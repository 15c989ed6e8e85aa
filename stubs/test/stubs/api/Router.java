// Stand-in for the app's web API (which can't be had): routes each request by its Host header
// and path to a registered Handler and writes the reply. The same routes serve http and https.
// Handlers run one at a time (one lock), so the in-memory stores need no locking of their own.
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Router implements HttpHandler {
    private final Map<String, Handler> exact = new HashMap<String, Handler>();
    private final Map<String, Handler> prefixes = new HashMap<String, Handler>();
    private final Object lock = new Object();

    /** Serves host + path exactly, e.g. register("api.example", "/api/mobile/login", h). */
    public void register(String host, String path, Handler handler) {
        exact.put(key(host, path), handler);
    }

    /** Serves every path under host that starts with prefix (the longest prefix wins). */
    public void registerPrefix(String host, String prefix, Handler handler) {
        prefixes.put(key(host, prefix), handler);
    }

    private static String key(String host, String path) {
        return host.toLowerCase(Locale.ROOT) + path;
    }

    Handler find(String host, String path) {
        Handler handler = exact.get(key(host, path));
        if (handler != null) {
            return handler;
        }
        String best = null;
        String wanted = key(host, path);
        for (String prefix : prefixes.keySet()) {
            if (wanted.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : prefixes.get(best);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            ApiRequest request = ApiRequest.from(exchange);
            ApiReply reply;
            Handler handler = find(request.host, request.path);
            if (handler == null) {
                reply = new ApiReply(404, "application/json; charset=utf-8", ApiReply.envelope(
                        Status.NOT_FOUND, "no endpoint " + request.host + request.path, null).body);
            } else {
                try {
                    Object result;
                    synchronized (lock) {
                        result = handler.handle(request);
                    }
                    reply = result instanceof ApiReply
                            ? (ApiReply) result : ApiReply.envelope(Status.OK, Status.OK_MESSAGE, result);
                } catch (ApiError e) {
                    reply = ApiReply.envelope(e.status, e.getMessage(), null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = new ApiReply(500, "text/plain; charset=utf-8",
                            String.valueOf(e).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            System.out.println("[api stand-in] " + request.method + " " + request.host + request.path
                    + " -> " + reply.httpCode);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.httpCode, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }
}
