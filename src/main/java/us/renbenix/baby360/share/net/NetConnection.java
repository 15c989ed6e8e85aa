/*
 * Wraps Apache HttpClient for one-shot GET, form POST and multipart upload requests that return
 * the response body as a string, plus helpers that read a URL or stream fully into a byte array.
 * Each public request method builds its own DefaultHttpClient and hands it to a private send
 * helper, which applies connect and socket timeouts to that request. The method then shuts the
 * client's connection manager down in a finally block, so no connection outlives the call. The
 * static mHttpClient is shared state that only quitFile touches here, guarded by lock.
 */
package us.renbenix.baby360.share.net;

import com.renbenix.lib.log.GLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetConnection {

    /**
     * Monitor for the background shutdown in quitFile; here the one-byte array serves only as an
     * object to synchronize on.
     */
    private static final byte lock[] = new byte[1];
    /**
     * Shared client released by quitFile, where it is read and cleared under lock on the shutdown
     * thread.
     */
    public static HttpClient mHttpClient;

    /**
     * Timeouts are in milliseconds. The shutdown in finally runs after the body has been read into
     * a string, so the returned text stays valid, while IO and protocol failures propagate to the
     * caller.
     */
    public static String get(String _url, int connectiontime, int sotime) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            return sendForGet(null, _url, connectiontime, sotime, httpClient);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static String getForNormal(String _url) throws IOException {
        // Allows 40 seconds for connecting and 40 seconds of waiting between reads.
        return get(_url, 40000, 40000);
    }

    /**
     * A null hg means a plain GET is built for _url. The timeouts are set on the request's own
     * params, so they apply to this call only. The status code is not checked, so an error page is
     * returned as text like any other body.
     */
    private static String sendForGet(HttpGet hg, String _url, int connectiontime,
                                     int sotime, HttpClient httpClient) throws IOException {
        if (hg == null) {
            hg = new HttpGet(_url);
        }
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectiontime);
        HttpConnectionParams.setSoTimeout(httpParams, sotime);
        hg.setParams(httpParams);
        HttpResponse httpres = httpClient.execute(hg);
        return EntityUtils.toString(httpres.getEntity());
    }

    public static String post(String _url, int connectiontime, int sotime, List<NameValuePair> userValue)
            throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            return sendForPost(null, _url, connectiontime, sotime, httpClient, userValue);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static String post(String _url, int connectiontime, int sotime, String userValue)
            throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            return sendForPost(null, _url, connectiontime, sotime, httpClient, userValue);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends value verbatim as the body, labelled as form-urlencoded, so the caller must already
     * have encoded it, for example a=1&b=2.
     */
    private static String sendForPost(HttpPost hp, String _url, int connectiontime, int sotime,
                                      HttpClient httpClient, String value) throws IOException {
        if (hp == null) {
            hp = new HttpPost(_url);
        }
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectiontime);
        HttpConnectionParams.setSoTimeout(httpParams, sotime);
        hp.setParams(httpParams);
        StringEntity reqEntity = new StringEntity(value);
        reqEntity.setContentType("application/x-www-form-urlencoded");
        hp.setEntity(reqEntity);
        HttpResponse httpres = httpClient.execute(hp);
        return EntityUtils.toString(httpres.getEntity());
    }

    /**
     * Encodes the pairs as UTF-8 form fields; a null list sends a POST with no body.
     */
    private static String sendForPost(HttpPost hp, String _url, int connectiontime, int sotime,
                                      HttpClient httpClient, List<NameValuePair> userValue) throws IOException {

        if (hp == null) {
            hp = new HttpPost(_url);
        }
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectiontime);
        HttpConnectionParams.setSoTimeout(httpParams, sotime);
        hp.setParams(httpParams);
        if (userValue != null) {
            hp.setEntity(new UrlEncodedFormEntity(userValue, "UTF-8"));


            // Only parameter names are logged; values may carry tokens
            for (NameValuePair pair : userValue) {
                GLogger.i("share", "Post value:" + pair.getName());
            }
        }
        HttpResponse httpres = httpClient.execute(hp);
        return EntityUtils.toString(httpres.getEntity());
    }

    /**
     * Any failure, including a malformed path, is printed and yields null rather than throwing;
     * the stream overload closes the connection's input stream.
     */
    public static byte[] getByteArray(String path) {
        byte[] data = null;
        try {
            URL url = new URL(path);
            URLConnection urlConnection = url.openConnection();
            InputStream inStream = urlConnection.getInputStream();
            data = getByteArray(inStream);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Reads to the end of the stream in 1 KB chunks and closes is, so the caller gives up
     * ownership of it. A 2500-byte stream is copied as 1024, 1024 and 452 bytes. Read errors and
     * an empty stream both return null, so callers cannot tell them apart.
     */
    public static byte[] getByteArray(InputStream is) {
        byte[] data = null;

        ByteArrayOutputStream outStream = null;
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            outStream = new ByteArrayOutputStream();
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            data = outStream.toByteArray();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Maps a zero-length result to null, matching the failure case.
        if (data != null && data.length == 0) {
            data = null;
        }
        return data;
    }

    /**
     * Posts a multipart entity with a 40 s connect timeout and a 240 s read timeout to allow for
     * slow uploads, and returns the body decoded as UTF-8.
     */
    public static String uploadFile(String url, MultipartEntity httpEntity) throws IOException {
        String strResult = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost postmehtod = new HttpPost(url);

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
        HttpConnectionParams.setSoTimeout(httpParams, 240000);
        postmehtod.setParams(httpParams);
        postmehtod.setEntity(httpEntity);

        try {
        HttpResponse httpresponse = httpclient.execute(postmehtod);
        // A non-200 status is only reported on stderr; the body is still read and returned.
        if (httpresponse.getStatusLine().getStatusCode() != 200) {
            System.err.println("HttpPost Method failed: " + httpresponse.getStatusLine());
        }

        InputStream inStream = null;
        ByteArrayOutputStream outStream = null;

        inStream = httpresponse.getEntity().getContent();
        try {
            outStream = new ByteArrayOutputStream();
            // Copies the whole body in 4 KB chunks before decoding, so a multibyte UTF-8 character
            // split across two reads is still decoded intact.
            byte buffer[] = new byte[4096];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            byte[] data = outStream.toByteArray();
            strResult = new String(data, "UTF-8");
            GLogger.i("Test", "Byte length:" + strResult);
        } finally {
            if (outStream != null) {
                outStream.close();
            }
            if (inStream != null) {
                inStream.close();
            }
        }

        } finally {
            // Runs after the streams are closed, even when execute or reading throws.
            httpclient.getConnectionManager().shutdown();
        }

        return strResult;
    }

    /**
     * Returns at once. The null test is repeated inside the lock because another call's thread may
     * have cleared mHttpClient in the meantime, and clearing it lets a later thread skip the
     * shutdown.
     */
    public static void quitFile() {
        // Shut down the shared HTTP client on a background thread
        if (mHttpClient != null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (mHttpClient != null) {
                            mHttpClient.getConnectionManager().shutdown();
                            mHttpClient = null;
                        }
                    }
                }
            };
            thread.start();
        }
    }
}
