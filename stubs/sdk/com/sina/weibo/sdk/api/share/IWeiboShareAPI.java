// Stand-in for IWeiboShareAPI of the Sina Weibo share SDK (weibosdkcore), which no registry
// serves: the app's handle on the Weibo app for sharing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    /**
     * Hands the request to the Weibo app; false when it was not sent.
     */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
