// Stand-in for the app's web API (which can't be had): reads a multipart/form-data body (the
// app's uploads, written by httpmime's MultipartEntity) into its text fields and its files.
package stubs.api;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Splits a multipart/form-data body into parts at the boundary named in the request's
 * Content-Type. Each part's headers are read as UTF-8, and its Content-Disposition gives the
 * part's name and, for files, its filename. A part with a filename is kept as a FilePart holding
 * its raw bytes. Any other named part is kept as UTF-8 text, and a part without a name is dropped.
 * When a name repeats, the later part replaces the earlier one. A missing boundary, a part without
 * a blank line after its headers, or a part with no following delimiter is answered with an
 * ApiError of status 400.
 */
public final class Multipart {

    /** One file part: its name in the form, file name, content type and bytes. */
    public static final class FilePart {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        FilePart(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The text parts by name (UTF-8). */
    public final Map<String, String> fields;
    /** The parts that carry a file name, by name. */
    public final Map<String, FilePart> files;

    private Multipart(Map<String, String> fields, Map<String, FilePart> files) {
        this.fields = Collections.unmodifiableMap(fields);
        this.files = Collections.unmodifiableMap(files);
    }

    /** A text field, or null. */
    public String field(String name) {
        return fields.get(name);
    }

    /** A file part, or null. */
    public FilePart file(String name) {
        return files.get(name);
    }

    /** The request's multipart body; a body of another type is answered with status 400. */
    public static Multipart parse(ApiRequest request) throws ApiError {
        String type = request.contentType;
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            throw new ApiError(Status.BAD_REQUEST, "not a multipart body");
        }
        String boundary = null;
        for (String param : type.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = unquote(p.substring("boundary=".length()));
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            throw new ApiError(Status.BAD_REQUEST, "multipart body without boundary");
        }
        return parse(request.body, boundary);
    }

    static Multipart parse(byte[] body, String boundary) throws ApiError {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new ApiError(Status.BAD_REQUEST, "multipart boundary not found");
        }
        while (true) {
            int lineEnd = pos + delimiter.length;
            if (lineEnd + 1 < body.length && body[lineEnd] == '-' && body[lineEnd + 1] == '-') {
                break; // closing delimiter
            }
            int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), lineEnd) + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersStart < 2 || headersEnd < 0) {
                throw new ApiError(Status.BAD_REQUEST, "broken multipart part");
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
            if (next < 0) {
                throw new ApiError(Status.BAD_REQUEST, "unterminated multipart part");
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = new byte[next - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);

            String name = null;
            String filename = null;
            String contentType = null;
            for (String header : headers.split("\r\n")) {
                int colon = header.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = header.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = header.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    for (String param : value.split(";")) {
                        String p = param.trim();
                        if (p.startsWith("name=")) {
                            name = unquote(p.substring(5));
                        } else if (p.startsWith("filename=")) {
                            filename = unquote(p.substring(9));
                        }
                    }
                } else if (key.equals("content-type")) {
                    contentType = value;
                }
            }
            if (name != null) {
                if (filename != null) {
                    files.put(name, new FilePart(name, filename, contentType, data));
                } else {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
        return new Multipart(fields, files);
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
