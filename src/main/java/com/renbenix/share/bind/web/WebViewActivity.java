/*
 * Shows a web page and watches each page load for a callback URL that carries an encoded result.
 * When it finds one, it returns that result to the calling activity and closes. onCreate reads the
 * start URL and an optional title from the intent extras and binds the views. onStart configures
 * the WebView and loads the URL only once per instance, guarded by mLoaded. The WebViewClient's
 * onPageStarted pulls the value out of a matching URL, decodes it and hands the text to
 * resultActivity, which clears cookies, sets the result and finishes. onPageFinished swaps the
 * progress view for the web view.
 */
package com.renbenix.share.bind.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.util.Base64;
import com.renbenix.share.util.DES;

import java.net.URLDecoder;
import java.util.HashMap;

import us.renbenix.baby360.R;

public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    /**
     * Intent extra key for the URL that onStart passes straight to loadUrl, so callers must supply
     * it.
     */
    public final static String PATH = "WEB_PATH";
    /**
     * Intent extra key for the optional title; when it is absent, the title bar is hidden once a
     * page finishes and the back arrow gets no listener.
     */
    public final static String TITLE = "WEB_TITLE";
    /**
     * Result extra key under which resultActivity stores the decoded text.
     */
    public final static String BIND_RESULT = "bind_result";

    private WebView wv;
    private View mWebLL;
    private View mPgLL;
    private View mTitleRL;
    private TextView mTitleTX;
    /**
     * Prefix that marks the success callback, tested against every URL in onPageStarted.
     */
    private String mSuccessUrl;
    private String path;
    private String mTitle;
    /**
     * Set on the first onStart. Returning to the activity runs onStart again, and this flag stops
     * it from reloading the page and rebuilding the client.
     */
    private boolean mLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ab_share_webview);
        wv = (WebView) findViewById(R.id.newshare_webview);
        mWebLL = findViewById(R.id.web_ll);
        mPgLL = findViewById(R.id.share_pgll);

        mTitleRL = findViewById(R.id.what_theme_title);
        mTitleTX = (TextView) findViewById(R.id.tv_title_easy);
        path = getIntent().getStringExtra(PATH);
        mTitle = getIntent().getStringExtra(TITLE);
        // 成功返回的URL地址标识
        mSuccessUrl = SUCCESS_URL;

        // The back arrow is wired only when a title was passed; with no title, the whole title bar
        // is hidden in onPageFinished.
        if (mTitle != null) {
            View titleBack = findViewById(R.id.iv_share_theme_title);
            titleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShareAccess.statOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareAccess.statOnResume(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down; wv can only be null if onCreate
        // did not finish.
        if (wv != null) {
            wv.destroy();
        }
        super.onDestroy();

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onStart() {
        super.onStart();
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        // Drops cache, form data and history so nothing from an earlier session shows in this one.
        wv.clearCache(true);
        wv.clearFormData();
        wv.clearHistory();
        // Script is enabled here, which is why this method carries the lint suppression.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(true);
        wv.requestFocusFromTouch();
        wv.getSettings().setBuiltInZoomControls(true);


        wv.loadUrl(path);
        WebViewClient wvc = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书无效时拒绝加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                GLogger.i(TAG, "finished url: \n" + url);
                // Runs after every page load, not only the first, so the title text is set again
                // each time.
                if (mTitle == null) {
                    mTitleRL.setVisibility(View.GONE);
                } else {
                    mTitleTX.setText(mTitle);
                }
                mWebLL.setVisibility(View.VISIBLE);
                mPgLL.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                GLogger.i(TAG, "start url: \n" + url);
                // A result can arrive in two ways: a URL that starts with mSuccessUrl, or any
                // other URL that contains sub. The first branch wins when both hold.
                boolean b = url.startsWith(mSuccessUrl);
                int index = url.indexOf(sub);
                if (b) {
                    GLogger.i(TAG, "1 find success url");
                    String urlVal = url.substring(url.indexOf("?") + 1);
                    final String[] arrayTmp = urlVal.split("&");

                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    for (String pairs : arrayTmp) {
                        // A pair with no '=' or an empty value splits into fewer than two parts
                        // and is dropped. A later pair with the same name overwrites an earlier
                        // one.
                        String[] values = pairs.split("=");
                        if (values.length >= 2) {
                            paramsMap.put(values[0], values[1]);
                        }

                    }
                    //获取value
                    String paramValue = paramsMap.get("value");
                    // Cuts the value at the first "#_=_", so "abc#_=_" becomes "abc".
                    if (paramValue != null && paramValue.contains("#_=_")) {
                        paramValue = paramValue.substring(0, paramValue.indexOf("#_=_"));
                        paramsMap.put("value", paramValue);
                    }


                    try {
                        // Undoes percent-encoding, then Base64, then passes the bytes through
                        // DES.des. Any failure, including a missing value, is caught and only
                        // printed, so the page keeps loading and the activity stays open.
                        byte[] result = DES.des(Base64.decode(URLDecoder.decode(paramValue)));
                        final String resultStr = new String(result, "UTF-8");
                        resultActivity(resultStr);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (index >= 0) {
                    int indexStart = index + sub.length();
                    int indexEnd = url.indexOf("&", indexStart);
                    String cookieStr = indexEnd <= indexStart ? url.substring(indexStart) : url.substring(indexStart, indexEnd);
                    GLogger.i(TAG, "2 find value=" + cookieStr);
                    // 解析返回的值
                    try {
                        // Same decode chain as the first branch; failures are only printed and
                        // leave the activity open.
                        byte[] result = DES.des(Base64.decode(URLDecoder.decode(cookieStr)));
                        final String resultStr = new String(result, "UTF-8");
                        resultActivity(resultStr);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                super.onPageStarted(view, url, favicon);
            }
        };
        wv.setWebViewClient(wvc);
    }

    /**
     * Ends the flow: it wipes all cookies, puts authResult under BIND_RESULT when it is non-null,
     * sets result code 1 and finishes. Both onPageStarted branches call it from inside the
     * page-load callback.
     */
    public void resultActivity(String authResult) {
        GLogger.i(TAG, "resultActivity:" + authResult);
        //清除cookie，避免cookie干扰
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        final Intent intent = new Intent();
        if (authResult != null) {
            intent.putExtra(BIND_RESULT, authResult);
        }
        // Code 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so the caller must test for 1.
        setResult(1, intent);
        finish();

    }

    /**
     * Matched only as a prefix, so any query string after it still counts as a success.
     */
    public static final String SUCCESS_URL = "http://success.callback.html";
    /**
     * Searched for anywhere in the URL, but it matches only when value is the first query
     * parameter.
     */
    public static final String sub = "?value=";
}
