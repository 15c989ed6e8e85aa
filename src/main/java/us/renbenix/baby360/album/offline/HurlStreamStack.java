/*
 * Runs one Volley request over HttpURLConnection, always as a POST whose body length is fixed when
 * the stack is built, then turns the status line, body stream and headers into an Apache
 * HttpResponse that Volley's network layer reads. Headers from the request and from Volley are
 * merged first, then the body is written, then the response is read. Because the length is fixed
 * per instance, a stack suits only requests whose body is exactly that many bytes.
 */
package us.renbenix.baby360.album.offline;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import us.renbenix.lib.network.HttpMultipartRequest;

/**
 * A HurlStack for uploads whose body length is known beforehand: the connection streams the body
 * in fixed-length mode instead of buffering it, and a multipart request writes its entity straight
 * to the connection, so the entity's progress follows the bytes really sent.
 */
public class HurlStreamStack extends HurlStack {

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * Must equal the number of bytes the request writes; in fixed-length mode HttpURLConnection
     * throws an IOException when more or fewer bytes are written.
     */
    private final int mContentLength;

    public HurlStreamStack(int contentLength) {
        mContentLength = contentLength;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // The additional headers are put after the request's own, so where both have the same name
        // the additional value wins.
        HashMap<String, String> map = new HashMap<String, String>();
        map.putAll(request.getHeaders());
        map.putAll(additionalHeaders);

        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        for (Map.Entry<String, String> header : map.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        // The method is always POST, whatever the request's own method is.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Fixed-length mode sends bytes as they are written instead of buffering the whole body
        // before sending.
        connection.setFixedLengthStreamingMode(mContentLength);
        connection.addRequestProperty(HEADER_CONTENT_TYPE, request.getBodyContentType());
        OutputStream out = connection.getOutputStream();
        try {
            // A multipart request writes its entity straight into the connection stream; any other
            // request is first turned into a byte array by getBody.
            if (request instanceof HttpMultipartRequest) {
                ((HttpMultipartRequest<?>) request).getSafeMultipartEntity().writeTo(out);
            } else {
                out.write(request.getBody());
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            // The output stream is closed whether or not the write succeeded.
            out.close();
        }

        int responseCode = connection.getResponseCode();
        // HttpURLConnection returns -1 when the reply holds no valid HTTP status line.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        // The protocol version is fixed at HTTP/1.1 rather than read from the connection.
        ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(protocolVersion,
                responseCode, connection.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream in;
        // getInputStream throws for error statuses (400 and above), so the error stream is used
        // instead and the body of a failed reply still reaches Volley.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        entity.setContent(in);
        // getContentLength gives -1 when the length is unknown.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The entry with a null key holds the status line, not a header, so it is skipped.
            if (header.getKey() != null) {
                // Only the first value of a repeated header is kept.
                Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
                response.addHeader(h);
            }
        }
        return response;
    }
}
