// Stand-in for the app's web API (which can't be had): one request as the handlers see it.
// Parameters come from the query string and from a form-encoded POST body (body values win);
// other bodies (multipart uploads, ...) are kept as bytes with their content type.
package stubs.api;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ApiRequest {
    public final String method;
    /** Host header, lower case, without the port. */
    public final String host;
    public final String path;
    public final Headers headers;
    public final String contentType;
    public final byte[] body;
    private final Map<String, String> params;

    public ApiRequest(String method, String host, String path, Headers headers, String contentType,
                      byte[] body, Map<String, String> params) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.headers = headers;
        this.contentType = contentType;
        this.body = body;
        this.params = params;
    }

    static ApiRequest from(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        host = host.toLowerCase(Locale.ROOT);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if (contentType != null
                && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return new ApiRequest(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders(), contentType, body, params);
    }

    /** The parameter, or null when it was not sent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter; a missing or empty one is answered with status 400. */
    public String require(String name) throws ApiError {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(Status.BAD_REQUEST, "missing parameter: " + name);
        }
        return value;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
