/*
 * Downloads theme metadata and theme image files over HTTP and reports outcomes to Android
 * Handlers. getThemeInformation fetches a JSON list from the URL built by getRequestPath, parses
 * each entry into a ThemeXMLStruct and appends it to both the caller's list and the shared
 * mDownloadList. go() then starts three ThemeThread workers that take entries from that list
 * through the synchronized getNextData, skip images already on disk, and call download, whose
 * 0/1/2 result becomes a fail, success or cancel message to the parent handler. stop() clears each
 * live worker's flags and pushes its current entry back to the front of the list, so a later go()
 * resumes it. getModel and simpleDownload fetch single files on their own, and a SharedPreferences
 * timestamp both throttles updates and feeds the "last" query parameter.
 */
package com.renbenix.share.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareConstants;
import us.renbenix.baby360.share.util.ShareModuleUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeNetConsole {
    /**
     * Size of the byte buffers used for file downloads and of the char buffer used in
     * readJSONData.
     */
    public static final int BUFFER_SIZE = 4096;
    /**
     * Connection timeout applied in getConnection; READ_TIME_OUT below is the socket read timeout,
     * and both are 30 seconds.
     */
    public static final int CONNECTION_TIME_OUT = 30000;//单位时间毫秒    
    public static final int READ_TIME_OUT = 30000;
    public static final String SELECT_THEME_ID_TEMP = "special.temp";

    private static final String THEME_URI = "http://theme.example/Rest.ashx";
    private static final String THEME_URI_TEST = "http://theme-test.example/Rest.ashx";

    private static final String TAG = ThemeNetConsole.class.getSimpleName();
    /**
     * Static monitor shared by every instance; getModel holds it for the whole request and file
     * write, so template downloads from any console run one at a time.
     */
    public static final byte[] lock = new byte[1];
    public static final String THEME_TEMPLATE_SAVE_PATH = ShareConstants.TEMPLATE_DATA;
    /**
     * Where getNetDefaultInformation stores the raw JSON body it receives.
     */
    public static final String THEME_TEMPLATE_FILE_NAME = THEME_TEMPLATE_SAVE_PATH + "/theme_list_new.xml";

    public static int THREAD_CANCEL = 0x00010101;
    public static int THREAD_CANCEL_DOWNLOAD = 0x00010102;

    /**
     * Size of the worker pool; the constructor, stop and go all loop over this many threads.
     */
    private static int THREAD_COUNT = 3;
    /**
     * Static, so it is shared by all consoles; startTemplateInformation sets it and
     * getThemeInformation reads it back before fetching.
     */
    private static boolean bThemeInformation = false;

    private Context mContext;

    private String strMethod = "style_get_latest";
    private ThemeThread[] mThreads = new ThemeThread[THREAD_COUNT];
    /**
     * Work queue consumed from the head by getNextData; getThemeInformation appends parsed entries
     * and stop() puts interrupted entries back at index 0.
     */
    private List<ThemeXMLStruct> mDownloadList = new ArrayList<ThemeXMLStruct>();
    /**
     * Read only by threads made in getModel; cancelThread sets it and each getModel call resets
     * it.
     */
    private boolean bCancelThread = false;
    /**
     * Checked before and during metadata reads; when true, readJSONData returns "" and the
     * metadata methods return null.
     */
    private boolean bLoadCancel = false;

    /**
     * Set by go() and used by the workers to post per-item results, so go() must assign it before
     * any worker starts.
     */
    private Handler mParentHandler = null;

    /**
     * Keeps the application context so the console does not pin an Activity; the workers are
     * created here but only started by go().
     */
    public ThemeNetConsole(Context context) {
        mContext = context.getApplicationContext();
        for (int i = 0; i < THREAD_COUNT; i++) {
            mThreads[i] = new ThemeThread();
        }
    }

    public List<ThemeXMLStruct> getDownloadList() {
        return mDownloadList;
    }

    /**
     * Returns 3 when the active network's extra info contains "wap" (checked first), 0 with no
     * active network or with both mobile and Wi-Fi DISCONNECTED, 1 when only mobile is
     * DISCONNECTED, else 2. Example: Wi-Fi CONNECTED and mobile DISCONNECTED gives 1. A
     * NullPointerException, such as one from a missing Wi-Fi NetworkInfo, is caught and returns
     * the current ret, which is 0 at that point.
     */
    public int currentNetType() {
        int ret = 0;
        try {
            ConnectivityManager mConn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConn != null) {
                if (mConn.getActiveNetworkInfo() != null) {
                    NetworkInfo mobileNet = mConn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    String strMobile = "DISCONNECTED";
                    if (mobileNet != null) {
                        NetworkInfo.State mobile = mobileNet.getState();
                        // The states are compared as upper-case strings, so the default
                        // "DISCONNECTED" stands for a missing mobile network.
                        strMobile = mobile.toString().toUpperCase(Locale.US);
                    }
                    NetworkInfo.State wifi = mConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    String strWifi = wifi.toString().toUpperCase(Locale.US);
                    String name = mConn.getActiveNetworkInfo().getExtraInfo();
                    if (name != null && name.toLowerCase(Locale.ENGLISH).contains("wap")) {
                        ret = 3;
                    } else if (strMobile.equals("DISCONNECTED") && strWifi.equals("DISCONNECTED")) {
                        ret = 0;
                    } else {
                        if (strMobile.equals("DISCONNECTED")) {
                            ret = 1;
                        } else {
                            ret = 2;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null when currentNetType reports 0, and every caller treats null as no network.
     * Otherwise each call builds a new client carrying both timeouts.
     */
    private HttpClient getConnection() {
        DefaultHttpClient client = null;
        int netType = currentNetType();
        if (netType == 0) {
            return null;
        }
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, READ_TIME_OUT);
        client = new DefaultHttpClient(params);
        return client;
    }

    /**
     * Affects only threads created by getModel; the ThemeThread workers are stopped through
     * stop().
     */
    public void cancelThread() {
        bCancelThread = true;
    }

    /**
     * Accepts null so finally blocks can call it whether or not a stream was ever opened; an
     * IOException on close is printed, not rethrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the thread before returning it and posts one of DOWNLOAD_TEMPLATE_CANCEL, FAIL or
     * SUCCESS to the handler. Resetting bCancelThread first means an earlier cancel does not
     * affect this call, while a cancelThread call made before the thread reaches the lock yields
     * CANCEL.
     */
    public Thread getModel(final Handler handler, final String strUrl, final String strFileName) {
        final Handler mFHandler = handler;
        final String strFUrl = strUrl;
        final String strFFileName = strFileName;
        bCancelThread = false;
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (bCancelThread) {
                    Message msg = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_CANCEL);
                    mFHandler.sendMessage(msg);
                } else {
                    // Network and disk work both run inside the static lock, so a second getModel
                    // call waits until the first finishes.
                    synchronized (lock) {
                        HttpClient client = getConnection();
                        if (client == null) {
                            Message msg = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_FAIL);
                            mFHandler.sendMessage(msg);
                            return;
                        }
                        InputStream input = null;
                        OutputStream output = null;
                        try {
                            if (!bCancelThread) {
                                HttpGet request = new HttpGet(strFUrl);
                                HttpResponse response = client.execute(request);
                                // A non-200 status is turned into an IOException so it ends up on
                                // the FAIL path.
                                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                    throw new IOException(response.getStatusLine().toString());
                                }
                                input = response.getEntity().getContent();
                                File f = new File(strFFileName);
                                if (!f.exists()) {
                                    // mkdirs also returns false when the directory already exists,
                                    // so this log line can appear harmlessly; if the file cannot
                                    // be created, the FileOutputStream below throws and the
                                    // handler gets FAIL.
                                    if (!f.getParentFile().mkdirs()) {
                                        GLogger.e(TAG, "Create dir failed!" + strFFileName);
                                    }
                                    if (!f.createNewFile()) {
                                        GLogger.e(TAG, "Create file failed!" + strFFileName);
                                    }
                                }
                                output = new FileOutputStream(f);
                                byte[] buffer = new byte[BUFFER_SIZE];
                                int nReadLength = 0;
                                // The cancel flag is checked after each write. When cancel stops
                                // the loop, nReadLength still holds the last positive count, which
                                // is how the branch below tells cancel apart from end of stream.
                                // Example: a 10000-byte body is read as 4096, 4096, 1808, then -1,
                                // giving SUCCESS.
                                do {
                                    nReadLength = input.read(buffer);
                                    if (nReadLength == -1)
                                        break;
                                    output.write(buffer, 0, nReadLength);
                                } while (!bCancelThread);

                                if (nReadLength == -1) {
                                    output.flush();
                                    output.close();
                                    input.close();
                                    Message msg = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_SUCCESS);
                                    mFHandler.sendMessage(msg);
                                } else {
                                    // On cancel the bytes already written stay in the file, and
                                    // only the streams are closed.
                                    output.close();
                                    input.close();
                                    Message msg = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_CANCEL);
                                    mFHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_CANCEL);
                                mFHandler.sendMessage(msg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message msg = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_FAIL);
                            mFHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_FAIL);
                            mFHandler.sendMessage(msg);
                        } finally {
                            closeQuietly(output);
                            closeQuietly(input);
                        }
                    }
                }
            }
        };
        thread.start();
        return thread;
    }

    /**
     * Returns 0 when there is no network, a status other than 200 or an IOException, 1 when the whole body was
     * written, and 2 when stop() cleared the thread's flags. In the 0 (IOException) and 2 cases
     * the partial file is deleted.
     */
    private int download(ThemeXMLStruct xmlStruct, ThemeThread thread) {
        // Uses the same URL and local name rules as simpleDownload and ThemeThread.run, so the
        // existence check in run looks at the file this method writes.
        String strUrl = xmlStruct.getUrlPrefix() + xmlStruct.getSmall();
        String strFileName = THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(xmlStruct.getSmall());
        int nResult = 0;
        // The do/while(false) lets each break skip to the return with nResult unchanged, so no
        // client or a non-200 status returns 0 without deleting anything.
        do {
            // The flags are read again after the client is obtained, because stop() can clear them
            // from another thread at any moment.
            if (!(thread.bCurrentDownload && thread.bDownload)) {
                nResult = 2;
                break;
            }

            // goFunction receives -1 before any byte arrives and the running byte count
            // afterwards.
            goFunction(xmlStruct, -1);
            HttpClient client = getConnection();
            if (client == null) {
                break;
            }

            if (thread.bCurrentDownload && thread.bDownload) {
                InputStream input = null;
                OutputStream output = null;
                try {
                    goFunction(xmlStruct, -1);
                    HttpGet request = new HttpGet(strUrl);
                    HttpResponse response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        break;
                    }
                    input = response.getEntity().getContent();

                    File f = new File(strFileName);
                    // A failed createNewFile is only logged; FileOutputStream then creates the
                    // file or throws into the IOException branch.
                    if (!f.exists() && !f.createNewFile()) {
                        GLogger.e(TAG, "Create new file failed!" + strFileName);
                    }
                    output = new FileOutputStream(f);
                    int nReadLength = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    long nCountLength = 0;
                    // nCountLength is cumulative, so after two full reads goFunction receives
                    // 8192.
                    while ((nReadLength = input.read(buffer)) != -1) {
                        output.write(buffer, 0, nReadLength);
                        nCountLength += nReadLength;
                        goFunction(xmlStruct, nCountLength);
                        // Checked after every chunk, so stop() takes effect within one buffer, and
                        // the partial file is removed before returning 2.
                        if (!(thread.bCurrentDownload && thread.bDownload)) {
                            input.close();
                            output.close();
                            if (f.exists() && !f.delete()) {
                                GLogger.e(TAG, "Delete file failed!" + strFileName);
                            }
                            return 2;
                        }
                    }
                    input.close();
                    output.flush();
                    output.close();
                    nResult = 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    File f = new File(strFileName);
                    if (f.exists() && !f.delete()) {
                        GLogger.w("", "Delete file failed!");
                    }
                    nResult = 0;
                } finally {
                    closeQuietly(output);
                    closeQuietly(input);
                }
            } else {
                nResult = 2;
            }
        } while (false);
        return nResult;
    }

    /**
     * Synchronous download. Returns 1 if a decodable image already exists at the target path or
     * the download completes, and 0 for null input, no network, an error status or an IOException.
     */
    public int simpleDownload(ThemeXMLStruct xmlStruct) {
        int result = 0;
        if (xmlStruct == null) {
            return 0;
        }

        String strUrl = xmlStruct.getUrlPrefix() + xmlStruct.getSmall();
        String strFileName = THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(xmlStruct.getSmall());

        // Decodes bounds only, so no pixels are allocated; BitmapFactory leaves width or height at
        // -1 when the file is not a readable image, and such a file is deleted and fetched again.
        File fExists = new File(strFileName);
        if (fExists.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strFileName, options);
            if (options.outWidth != -1 && options.outHeight != -1) {
                return 1;
            }
            if (!fExists.delete()) {
                GLogger.e(TAG, "Delete file failed!" + strFileName);
            }
        }

        // Runs on the caller's thread with no cancel check, so Android requires it to be called
        // off the main thread.
        do {
            HttpClient client = getConnection();
            if (client == null) {
                break;
            }

            InputStream input = null;
            OutputStream output = null;
            try {
                HttpGet request = new HttpGet(strUrl);
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    // Leaving on a non-200 status still runs the finally block and returns 0, with
                    // no file created yet.
                    break;
                }
                input = response.getEntity().getContent();

                File f = new File(strFileName);
                if (!f.exists() && !f.createNewFile()) {
                    GLogger.e(TAG, "Create new file failed!" + strFileName);
                }

                output = new FileOutputStream(f);
                int nReadLength = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((nReadLength = input.read(buffer)) != -1) {
                    output.write(buffer, 0, nReadLength);
                }
                input.close();
                output.flush();
                output.close();
                result = 1;
            } catch (IOException e) {
                e.printStackTrace();
                File f = new File(strFileName);
                if (f.exists() && !f.delete()) {
                    GLogger.w("", "Delete file failed!");
                }
                result = 0;
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }
        } while (false);
        return result;
    }

    /**
     * Sets the shared static flag that getThemeInformation checks before it reads the response.
     */
    public static void startTemplateInformation() {
        bThemeInformation = true;
    }

    public static boolean getTemplateInformation() {
        return ThemeNetConsole.bThemeInformation;
    }

    /**
     * Wraps the object as Message.obj; the handler must be non-null.
     */
    private void ThemeSendMessage(Handler handler, int msg, Object object) {
        Message msg_set = handler.obtainMessage(msg, object);
        handler.sendMessage(msg_set);
    }

    /**
     * Reads the whole body as UTF-8 whatever the status code. It returns "" when cancelled before
     * or during the read. Any exception is printed and the text appended so far is returned, so
     * callers only treat an empty result as failure.
     */
    private String readJSONData(HttpClient client, String url) {
        StringBuffer sb = new StringBuffer();
        do {
            try {
                if (bLoadCancel) {
                    sb = null;
                    break;
                }

                GLogger.i("theme", url);
                HttpGet request = new HttpGet(url);
                HttpResponse response = client.execute(request);
                InputStream input = response.getEntity().getContent();

                int nReadLength = 0;
                char[] buffer = new char[BUFFER_SIZE];
                Reader reader = new InputStreamReader(input, "UTF-8");
                int nOffset = 0;
                while ((nReadLength = reader.read(buffer)) != -1) {
                    if (bLoadCancel) {
                        return "";
                    }
                    sb.append(buffer, 0, nReadLength);
                    nOffset += nReadLength;
                }
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
        if (sb != null) {
            GLogger.i("theme", sb.toString());
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Builds the GET query from device, package and account values; only the network name is
     * URL-encoded. "last" is added only once checkAndUpdateTimespan has stored a time, as eight
     * yyyyMMdd digits.
     */
    private String getRequestPath() {
        String uri = THEME_URI;

        final StringBuilder pathSB = new StringBuilder(uri);
        pathSB.append("?")
                .append("method=").append(strMethod)
                .append("&version=").append(ShareModuleUtil.getMyVersion(mContext))
                .append("&language=").append(ShareModuleUtil.getLocationInfo())
                .append("&pack=").append(ShareModuleUtil.getPackageInfo(mContext).packageName)
                .append("&imei=").append(ShareModuleUtil.getIMEI(mContext))
                .append("&net=").append(URLEncoder.encode(ShareModuleUtil.getNetName(mContext)))
                .append("&cuid=").append(ShareAccess.getCloudUserId(mContext));
        String lastTimeStr = getLastTime(mContext);
        if (lastTimeStr != null) {
            pathSB.append("&last=").append(lastTimeStr);
        }
        return pathSB.toString();
    }

    /**
     * Returns null when cancelled, with no network, or when the body is empty. Otherwise it saves
     * the raw JSON to THEME_TEMPLATE_FILE_NAME and returns the default entry parsed by
     * ThemeXMLConsole.
     */
    public ThemeXMLStruct getNetDefaultInformation() {
        ThemeXMLStruct info = null;
        String strUrl = getRequestPath();
        do {
            if (bLoadCancel) {
                break;
            }

            HttpClient client = getConnection();
            if (client == null) {
                break;
            }

            // readJSONData never returns null, so the isEmpty check below cannot throw.
            String strJSON = readJSONData(client, strUrl);
            GLogger.e(TAG, "JSON:" + strJSON);
            if (!strJSON.isEmpty()) {
                ThemeXMLConsole mSave = new ThemeXMLConsole();
                mSave.saveJSONFile(THEME_TEMPLATE_FILE_NAME, strJSON);
                ThemeXMLConsole mXC = new ThemeXMLConsole();
                info = mXC.getDefaultInformation(strJSON);
            }
        } while (false);

        return info;
    }

    /**
     * Returns the trimmed JSON text on success and null otherwise. msg_fail is sent for no
     * network, an empty body or a JSON error, and msg_cancel when the static flag reads false.
     * Parsed entries go to both the caller's list and mDownloadList, ready for go().
     */
    public String getThemeInformation(List<ThemeXMLStruct> list, final Handler handler, int msg_success, int msg_fail, int msg_cancel) {
        startTemplateInformation();
        String strJSONData = null;
        String strUrl = getRequestPath();
        do {
            if (bLoadCancel) {
                strJSONData = null;
                break;
            }

            HttpClient client = getConnection();
            if (client == null) {
                ThemeSendMessage(handler, msg_fail, null);
                strJSONData = null;
                break;
            }

            if (!getTemplateInformation()) {
                ThemeSendMessage(handler, msg_cancel, null);
                strJSONData = null;
                break;
            }

            if (bLoadCancel) {
                strJSONData = null;
                break;
            }

            String strJSON = readJSONData(client, strUrl);
            if (!strJSON.isEmpty()) {
                do {
                    strJSONData = strJSON.trim();
                    // The body is expected to be a bare JSON array; wrapping it as {"data": ...}
                    // lets JSONObject parse it and getJSONArray pull it back. Example:
                    // "[{...},{...}]" gives nSz 2.
                    strJSON = "{\"data\":" + strJSONData + "}";
                    try {
                        JSONObject jsonObject = new JSONObject(strJSON);
                        JSONArray json = jsonObject.getJSONArray("data");
                        int nSz = json.length();
                        for (int i = 0; i < nSz; i++) {
                            JSONObject jsonData = json.getJSONObject(i);
                            ThemeXMLStruct xmlStruct = new ThemeXMLStruct();

                            // These fields are required: a missing key throws JSONException, which
                            // ends the whole parse with msg_fail, while entries already added stay
                            // in both lists.
                            xmlStruct.setId(jsonData.getInt("id"));
                            xmlStruct.setUrlPrefix(jsonData.getString("url_prefix").trim());
                            xmlStruct.setSmall(jsonData.getString("small").trim());
                            xmlStruct.setTitle(jsonData.getString("name").trim());

                            // 解析preview数据
                            JSONArray jsonPreviewArray = jsonData.getJSONArray("preview");
                            // Only the first preview element is read; an empty preview array also
                            // throws and fails the parse.
                            JSONObject jsonPreviewData = jsonPreviewArray.getJSONObject(0);
                            xmlStruct.setPreviewName(jsonPreviewData.getString("name").trim());
                            xmlStruct.setPreviewUrl(jsonPreviewData.getString("url").trim());

                            xmlStruct.setActivity(jsonData.getInt("activity_id"));
                            xmlStruct.setTag(jsonData.getString("tag"));
                            xmlStruct.setDefault(jsonData.getString("default"));
                            xmlStruct.setUpdate(jsonData.getString("update_time").trim());
                            // Optional fields share one try, so a missing description also skips
                            // content and push for that entry, yet the entry is still added.
                            try {
                                if (jsonData.getString("description") != null) {
                                    xmlStruct.setDescription(jsonData.getString("description"));
                                }
                                if (jsonData.getString("content") != null) {
                                    xmlStruct.setContent(jsonData.getString("content"));
                                }
                                if (jsonData.getString("push") != null) {
                                    xmlStruct.setPush(jsonData.getString("push"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            mDownloadList.add(xmlStruct);
                            list.add(xmlStruct);
                        }
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ThemeSendMessage(handler, msg_fail, null);
                        strJSONData = null;
                        break;
                    }
                } while (false);
            } else {
                ThemeSendMessage(handler, msg_fail, null);
                strJSONData = null;
                break;
            }
        } while (false);

        return strJSONData;
    }

    ////////////////////download
    private class ThemeThread extends Thread {
        private boolean bDownload = true;
        private boolean bCurrentDownload = true;
        private ThemeXMLStruct mStruct = null;

        private ThemeThread() {
        }

        private ThemeXMLStruct getCurrentStruct() {
            return mStruct;
        }

        @Override
        public void run() {
            mStruct = null;
            // Pulls items until the queue is empty or bDownload is cleared; a thread that leaves
            // this loop finishes, and go() must replace it.
            while (bDownload && (mStruct = getNextData()) != null) {
                // The continue goes back to the loop condition, which exits when stop() has also
                // cleared bDownload.
                if (!bCurrentDownload) {
                    continue;
                }

                String strFileName = THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(mStruct.getSmall());
                File f = new File(strFileName);
                // A file that already decodes is reported as DOWNLOAD_CURRENT_SUCCESS without
                // touching the network; one that does not decode is deleted and downloaded again.
                if (f.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(strFileName);
                    if (bitmap != null) {
                        Message msg = mParentHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_CURRENT_SUCCESS, mStruct);
                        mParentHandler.sendMessage(msg);
                        continue;
                    }

                    // 图片是坏图，删除
                    if (!f.delete()) {
                        GLogger.e(TAG, "Delete file failed!");
                    }
                }

                startFunction(mStruct);
                // download's 0, 1 and 2 map to the fail, success and cancel callbacks.
                switch (download(mStruct, this)) {
                    case 0:
                        errorFunction(mStruct);
                        break;
                    case 1:
                        stopFunction(mStruct);
                        break;
                    case 2:
                        cancelFunction(mStruct);
                        break;
                    default:
                        GLogger.w(TAG, "Invalid operation!");
                        break;
                }
                // Clearing mStruct keeps stop() from requeuing an item that is already finished,
                // and resetting bCurrentDownload lets the next item run.
                mStruct = null;
                bCurrentDownload = true;
            }
        }
    }

    /**
     * Synchronized on the console, the same monitor stop() takes with synchronized(this), so the
     * head removal here and the head insertion there do not interleave.
     */
    private synchronized ThemeXMLStruct getNextData() {
        ThemeXMLStruct xmlStruct = null;
        if (mDownloadList == null || mDownloadList.size() == 0) {
            return xmlStruct;
        }
        xmlStruct = mDownloadList.get(0);
        mDownloadList.remove(xmlStruct);
        return xmlStruct;
    }

    /**
     * Does not join the threads; each worker ends after its current chunk or item. Requeued items
     * are picked up by the next go().
     */
    public void stop() {
        for (int i = 0; i < THREAD_COUNT; i++) {
            ThemeThread thread = mThreads[i];
            ThemeXMLStruct struct = thread.getCurrentStruct();
            if (thread.isAlive()) {
                thread.bCurrentDownload = false;
                thread.bDownload = false;
                if (struct != null) {
                    synchronized (this) {
                        mDownloadList.add(0, struct);
                    }
                }
            }
        }
    }

    /**
     * A Thread can be started only once, so TERMINATED workers are replaced, NEW ones are started
     * and alive ones are left running.
     */
    public void go(Handler handler) {
        mParentHandler = handler;
        for (int i = 0; i < THREAD_COUNT; i++) {
            ThemeThread thread = mThreads[i];
            if (!thread.isAlive()) {
                if (thread.getState() == Thread.State.TERMINATED) {
                    mThreads[i] = new ThemeThread();
                    thread = mThreads[i];
                }
                thread.start();
            }
        }
    }

    /**
     * Empty hook called by a worker just before download.
     */
    private void startFunction(ThemeXMLStruct xmlStruct) {
    }

    /**
     * Empty hook called with -1 before data arrives and with the byte count after each chunk.
     */
    private void goFunction(ThemeXMLStruct xmlStruct, long length) {
    }

    /**
     * Called for download result 1; posts DOWNLOAD_CURRENT_SUCCESS with the struct as obj.
     */
    private void stopFunction(ThemeXMLStruct xmlStruct) {
        Message msg = mParentHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_CURRENT_SUCCESS, xmlStruct);
        mParentHandler.sendMessage(msg);
    }

    /**
     * Called for download result 0; posts DOWNLOAD_CURRENT_FAIL with the struct.
     */
    private void errorFunction(ThemeXMLStruct xmlStruct) {
        Message msg = mParentHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_CURRENT_FAIL, xmlStruct);
        mParentHandler.sendMessage(msg);
    }

    /**
     * Called for download result 2; posts DOWNLOAD_CURRENT_CANCEL with the struct.
     */
    private void cancelFunction(ThemeXMLStruct xmlStruct) {
        Message msg = mParentHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_CURRENT_CANCEL, xmlStruct);
        mParentHandler.sendMessage(msg);
    }

    /**
     * 检查是否需要更新（2 min）.
     * @param context
     */
    public static boolean checkAndUpdateTimespan(Context context) {
        boolean updated = false;
        SharedPreferences sp = context.getSharedPreferences("theme_info", Context.MODE_PRIVATE);
        long time0 = System.currentTimeMillis();
        long time1 = sp.getLong("lastTime", -1);
        // With nothing stored, time1 is -1, so the first call always updates. Example: stored
        // 1000000 and now 1100000 gives 100000, which is not above 120000, so it returns false and
        // keeps the old time.
        if (time0 - time1 > 120000) {
            // apply() writes in the background, so a getLastTime call right after may still see
            // the older value in the file, though the in-memory preferences already hold the new
            // one.
            sp.edit().putLong("lastTime", time0).apply();
            updated = true;
        }
        return updated;
    }

    /**
     * Formats the stored time as yyyyMMdd in the default time zone; returns null when no time has
     * been stored, and getRequestPath then leaves out "last".
     */
    public static String getLastTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("theme_info", Context.MODE_PRIVATE);
        long time0 = sp.getLong("lastTime", -1);
        if (time0 != -1) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            return sdf.format(new Date(time0));
        }
        return null;
    }
}
