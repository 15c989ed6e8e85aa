/*
 * Runs Weibo single sign-on as soon as it is created and, once authorized, shares the title,
 * description, thumbnail and video URL passed in the intent extras. While authorization runs, the
 * thumbnail is loaded on a separate thread into the volatile mBitmap. onActivityResult forwards
 * the SSO result to the SsoHandler so the SDK can invoke AuthListener. A valid token is saved with
 * AccessTokenKeeper before LocalWBShare sends the message. Success, invalid token, cancel and
 * exception each end by finishing the activity.
 */
package us.renbenix.baby360.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.utils.Statistics;

public class WBAuthActivity extends Activity {
    private static final String TAG = "weibosdk";
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private TextView mTokenText;
    private String mType;
    /**
     * Stays null when the intent has no extras; authorization still runs, but nothing is shared
     * afterwards.
     */
    private Bundle mBundle;
    private String mImageUrl;
    /**
     * volatile because the loader thread writes it and the auth callback reads it on another
     * thread; it is null until the load finishes and stays null if the load fails.
     */
    private volatile Bitmap mBitmap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            mBundle = getIntent().getExtras();
            mImageUrl = mBundle.getString("imageUrl");
        }

        //各连接通过“,”连接
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        mSsoHandler = new SsoHandler(this, mAuthInfo);
        mSsoHandler.authorizeClientSso(new AuthListener());

        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (mAccessToken.isSessionValid()) {

        }

        // Loaded off the main thread after SSO has been started. The share uses whatever mBitmap
        // holds when onComplete runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mBitmap = getBitmap();
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    //获得图片bitmap
    public Bitmap getBitmap() {
        // Blocks the calling thread until the image loads, which is why onCreate calls it only
        // from a worker thread; it returns null when loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(mImageUrl, options);

        return bitmap;
    }

    /**
     * 微博认证授权回调类。
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // The token is stored only when it is session-valid, and the share is sent only if the
            // intent supplied extras.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, mAccessToken);
                if (mBundle != null) {
                    String title = mBundle.getString("title");
                    String desciption = mBundle.getString("description");
                    mBundle.getString("imageUrl");
                    String videoUrl = mBundle.getString("videoUrl");
                    LocalWBShare wbShareHelp = new LocalWBShare(WBAuthActivity.this, title, desciption, mBitmap, videoUrl);
                    wbShareHelp.sendMultiMessage();
                }
            } else {
                // For an invalid token, the response's code, when present and non-empty, is added
                // on a new line after the failure message.
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                CommonToast.makeText(WBAuthActivity.this, message, Toast.LENGTH_LONG).show();
            }
            // Runs after both branches, so the activity closes whether or not the token was valid.
            WBAuthActivity.this.finish();
        }

        @Override
        public void onCancel() {
            CommonToast.makeText(WBAuthActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
            WBAuthActivity.this.finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            CommonToast.makeText(WBAuthActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            // Besides showing the toast, the exception is reported through Statistics before the
            // activity finishes.
            Statistics.onThrowable(e);
            WBAuthActivity.this.finish();
        }
    }


}
