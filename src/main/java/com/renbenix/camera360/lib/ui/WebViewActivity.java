/*
 * Hosts a JavaScript-enabled WebView that loads the URL passed in the intent, mirrors the page
 * title into a title bar and offers sharing from the title bar's right button. After each page
 * finishes, the page's getDescription() result comes back through the "local_obj" bridge and is
 * stored on InJavaScriptLocalObj. onRightBtnClick combines that description, the current title and
 * URL, and the current baby's avatar to build a new share dialog on every click. The back key
 * steps through WebView history before falling back to default handling, and empty titles fall
 * back to a name-based title taken from cached baby info.
 */
package com.renbenix.camera360.lib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.SystemUtils;

import java.util.Locale;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.share.ShareVideoViewDialog;

/**
 * App的Web页面
 * 
 */
public class WebViewActivity extends Activity implements TitleView.OnTitleViewClickListener {
    /**
     * 打开WebViewActivity的Key
     * <br>通过Intent的 putExtra(WEB_VIEW_URL_KEY, url) 接口传递WebView地址
     */
    public static final String WEB_VIEW_URL_KEY = "web_view_url";

    /**
     * Rebuilt on every share click and dismissed in onDestroy.
     */
    private ShareVideoViewDialog mShareWebViewDialog;
    private WebView mWebView;


    /**
     * Latest page title from onReceivedTitle; when it is empty, sharing falls back to
     * getDefaultTitle.
     */
    private String mTitle = "";
    private String mDescription = "";

    /**
     * Exposed to page script as "local_obj"; showSource fills its mDescription asynchronously, so
     * it may still be null when share is clicked.
     */
    private InJavaScriptLocalObj mInJavaScriptLocalObj = new InJavaScriptLocalObj();

    /**
     * APP的Icon地址，用于分享
     */
    private static final String APP_ICON_URL = "http://cdn.example/app_icon";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_webview);
        mDescription = getString(R.string.webview_share_description);

        TitleView titleView = (TitleView) findViewById(R.id.app_webview_title_bar);
        titleView.setVisibility(View.VISIBLE);
        titleView.getRightImageBtn().setVisibility(View.GONE);
        titleView.getRightBtn().setVisibility(View.VISIBLE);
        titleView.setRightBtnText(getString(R.string.share));
        titleView.setOnTitleViewClickListener(this);

        mWebView = (WebView) findViewById(R.id.app_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(mInJavaScriptLocalObj, "local_obj");

        // 添加客户端支持
        String userAgent = mWebView.getSettings().getUserAgentString();
        // Appends a client tag and the app version name to the default user agent so pages can
        // tell they run inside the app.
        mWebView.getSettings().setUserAgentString(userAgent + " babylife-android/" + SystemUtils.getVersionName());

        // 监听URL加载事件
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigated URL in this same WebView and returns true so the
                // navigation is not handed elsewhere.
                view.loadUrl(url);
                Log.i("webview loadurl", url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webview, SslErrorHandler handler,
                    SslError sslerror) {
                // Cancelling the handler stops loading the page whose certificate check failed.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs the page's getDescription() and hands the result to showSource through the
                // bridge; if the page lacks that function, the script fails and mDescription is
                // left as it was.
                view.loadUrl("javascript:window.local_obj.showSource(window.getDescription());");
                super.onPageFinished(view, url);
            }
        });

        // 监听title改变事件
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitle = title;
                // An empty title falls back to the baby-name title, which is itself "" when no
                // baby info is cached.
                if (!TextUtils.isEmpty(mTitle)) {
                    titleView.setTiTleText(title);
                } else {
                    titleView.setTiTleText(getDefaultTitle());
                }
            }
        };

        mWebView.setWebChromeClient(wvcc);

        // 启动URL
        String url = getIntent().getStringExtra(WEB_VIEW_URL_KEY);
        // Without a URL extra the WebView stays blank.
        if (url != null && !url.isEmpty()) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mShareWebViewDialog != null) {
            mShareWebViewDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // 要在 goBack() 之前remember 住先前URL
            String urlPrev = mWebView.getUrl();
            Log.i("webview onkeydown", urlPrev);
            mWebView.goBack();

            // 根据返回后的URL是否改变，判断是否拦截事件
            String urlPost = mWebView.getUrl();
            // A changed or null URL means history moved, so the key is consumed; for example,
            // after visiting A then B, back returns to A and the activity stays open. An unchanged
            // URL gives default back handling.
            if (urlPost == null || !urlPost.equals(urlPrev)) {
                ret = true;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
        // Any earlier dialog is dismissed and dropped, so the block below runs on every click and
        // the dialog reflects the current URL, title and description.
        if (mShareWebViewDialog != null) {
            mShareWebViewDialog.dismiss();
            mShareWebViewDialog = null;
        }
        if (mShareWebViewDialog == null) {
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = getDefaultTitle();
            }
            // Resets to the resource string first, then takes the page-supplied description when
            // it is non-empty.
            mDescription = getString(R.string.webview_share_description);
            if (!TextUtils.isEmpty(mInJavaScriptLocalObj.mDescription)) {
                mDescription = mInJavaScriptLocalObj.mDescription;
            }
            String iconURL = APP_ICON_URL;
            BabyInfo currBaby = Baby360.getMyAlbum().getBabyInfo();
            if (currBaby != null && !TextUtils.isEmpty(currBaby.avatar)) {
                // Uses the baby's avatar with a fixed image query string appended, and keeps the
                // app icon URL when there is no avatar.
                iconURL = currBaby.avatar
                        + "?imageView/3/h/100/w/100/q/100";
            }
            mShareWebViewDialog = new ShareVideoViewDialog(this, mWebView.getUrl(), mTitle, mDescription, iconURL);
        }
        mShareWebViewDialog.show();
    }

    private String getDefaultTitle() {
        BabyInfoCache cache = new BabyInfoCache(getApplicationContext());
        BabyInfo info = cache.getBabyInfo();
        // Formats the share title resource with the cached baby's name using Locale.US, and
        // returns "" when nothing is cached.
        return info != null ? String.format(Locale.US, getString(R.string.webview_share_title),
                info.babyName) : "";
    }

    final static class InJavaScriptLocalObj {
        public String mDescription;
        @JavascriptInterface
        public void showSource(String html) {
            GLogger.d("HTML", html);
            mDescription = html;
        }
    }
}
