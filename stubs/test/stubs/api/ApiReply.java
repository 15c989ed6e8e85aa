// Stand-in for the app's web API (which can't be had): a reply written as it is, outside the
// {status, message, data} envelope (for endpoints whose replies have another shape, or files).
package stubs.api;

import java.nio.charset.StandardCharsets;

public class ApiReply {
    public final int httpCode;
    public final String contentType;
    public final byte[] body;

    public ApiReply(int httpCode, String contentType, byte[] body) {
        this.httpCode = httpCode;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSON document (Map, List, ...) as the whole body, HTTP 200. */
    public static ApiReply json(Object value) {
        return new ApiReply(200, "application/json; charset=utf-8",
                Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope {status, message, data} the app's API classes read. */
    public static ApiReply envelope(int status, String message, Object data) {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<String, Object>();
        map.put("status", status);
        map.put("message", message);
        map.put("data", data);
        return json(map);
    }
}
