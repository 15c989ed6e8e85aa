/*
 * Shows a help page in a WebView, choosing the online page and a bundled offline copy from the
 * device locale. Loading starts in onResume, and the bundled copy is loaded whenever the WebView
 * reports an error. The back and forward buttons are shown only when the WebView history allows
 * that move. The refresh button spins while a reload runs, and the spin stops when the page
 * finishes, when an error arrives, or 200 ms after a tap with no network.
 */
package us.renbenix.baby360.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbenix.lib.util.SystemUtils;
import com.renbenix.camera360.ui.TitleView;

import java.util.Locale;

import us.renbenix.baby360.R;

public class Camera360CommonProblemActivity extends Activity implements View.OnClickListener{
    private static final String TAG = Camera360CommonProblemActivity.class.getSimpleName();
    /**
     * initData joins this asset folder with one of the three file names below.
     */
    private static final String DEFAULT_HTML_FILE_PATH = "file:///android_asset/www/";
    
    private static final String EN_FILE_NAME = "faq_en.html";
    private static final String CN_FILE_NAME = "faq.html";
    private static final String HK_FILE_NAME = "faq_hk.html";

    private static final String EN_FILE_URL = "http://appres.camera360.com/faq/page/index?locale=en_us";
    private static final String CN_FILE_URL = "http://appres.camera360.com/faq/page/index";
    private static final String HK_FILE_URL = "http://appres.camera360.com/faq/page/index?locale=zh_hk";

    /**
     * The online page, loaded on every resume and on refresh.
     */
    private String mFileUrl;
    /**
     * The bundled copy, shown when the online page fails.
     */
    private String mOfflineHtmlUrl;
    
    private WebView mWebView;
    private View mBackBtn;
    private View mNextBtn;
    private View mRefreshBtn;
    /**
     * Created with the activity, so its posts run on the main thread, where the animation can be
     * cleared.
     */
    private Handler mHandler = new Handler();
    private Animation mRotationAnim;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_problem);
        // initData must run before the first load in onResume, since the error handler needs
        // mOfflineHtmlUrl.
        initUI();
        initData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI(){
        TitleView titleView = (TitleView)findViewById(R.id.titleview_common_problem);
        //设置标题文字
        titleView.setTiTleText(R.string.feed_back_common_problem);
        
        //根据你的需求 处理左右按钮的逻辑
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onBackClick() {
                //在这里处理点击返回按钮后的行为
                finish();
            }
            
            @Override
            public void onRightBtnClick() {
            }
        });
        
        mNextBtn = findViewById(R.id.img_common_probelm_next);
        mNextBtn.setOnClickListener(this);
        
        mRefreshBtn = findViewById(R.id.img_common_probelm_refresh);
        mRefreshBtn.setOnClickListener(this);
        
        mBackBtn = findViewById(R.id.img_common_probelm_back);
        mBackBtn.setOnClickListener(this);
        
        // Registers the same listener on the refresh button a second time, with no further effect.
        findViewById(R.id.img_common_probelm_refresh).setOnClickListener(this);
        mWebView = (WebView)findViewById(R.id.wv_common_problem);
        
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
        WebSettings webSettings = mWebView.getSettings();  
        // JavaScript is turned on for the loaded pages.
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setAppCacheEnabled(true); 
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this WebView instead of handing it to another app.
                view.loadUrl(url); 
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The history may have changed, so the buttons are refreshed once the page is
                // done.
                mRefreshBtn.clearAnimation();
                updateBtns();
            }
      
            @Override
            public void onReceivedError(WebView view,
                    int errorCode,
                    String description,
                    String failingUrl) {
                mRefreshBtn.clearAnimation();
                // The bundled copy replaces the failed page and becomes an entry in the WebView
                // history.
                view.loadUrl(mOfflineHtmlUrl);
            }
        });
        
        initAnim();
    }
    
    private void initData(){
        Locale locate = Locale.getDefault();  
        // Locale.equals compares both language and country. zh_CN gets the simplified page, zh_TW
        // or zh_HK get the traditional page, and any other locale, such as zh_SG or plain zh, gets
        // English.
        if (locate.equals(Locale.SIMPLIFIED_CHINESE)) {
            mFileUrl = CN_FILE_URL;
            mOfflineHtmlUrl = DEFAULT_HTML_FILE_PATH+CN_FILE_NAME;
        } else if(locate.equals(Locale.TRADITIONAL_CHINESE) || locate.toString().equals("zh_HK")){
            mFileUrl = HK_FILE_URL;
            mOfflineHtmlUrl = DEFAULT_HTML_FILE_PATH+HK_FILE_NAME;
        } else {
            mFileUrl = EN_FILE_URL;
            mOfflineHtmlUrl = DEFAULT_HTML_FILE_PATH+EN_FILE_NAME;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen reloads the start page.
        updateWebview();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void updateWebview(){
        mWebView.loadUrl(mFileUrl);
        // At this point the new page has not loaded yet, so onPageFinished updates the buttons
        // again.
        updateBtns();
    }
    
    private void updateBtns(){
        if (mWebView.canGoBack() ) {
            mBackBtn.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, so the row does not shift.
            mBackBtn.setVisibility(View.INVISIBLE);
        }

        if (mWebView.canGoForward()) {
            mNextBtn.setVisibility(View.VISIBLE);
        } else {
            mNextBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.img_common_probelm_refresh:
            mRefreshBtn.startAnimation(mRotationAnim);
            // With no network there is no reload, and the spin is stopped after 200 ms so the tap
            // still shows brief feedback.
            if (!SystemUtils.hasNet(this)) {
                mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        mRefreshBtn.clearAnimation();
                    }
                }, 200);
                return;
            }
            
            // With a network, the spin stops in onPageFinished or onReceivedError.
            mWebView.loadUrl(mFileUrl);
            break;
        case R.id.img_common_probelm_back:
            mWebView.goBack();
            // Called before navigation completes, and onPageFinished corrects the buttons
            // afterwards.
            updateBtns();
            break;
        case R.id.img_common_probelm_next:
            mWebView.goForward();
            updateBtns();
            break;
        default:
            break;
        }
    }
    
    private void initAnim(){
        mRotationAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_clockwise);
        LinearInterpolator lin = new LinearInterpolator();
        // The linear interpolator turns the icon at a constant speed instead of easing in and out.
        mRotationAnim.setInterpolator(lin);
    }
    
}
