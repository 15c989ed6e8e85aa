// Stand-in for SendMultiMessageToWeiboRequest of the Sina Weibo share SDK (weibosdkcore), which
// no registry serves: a share request for the Weibo app.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

    public String transaction;

    public WeiboMultiMessage multiMessage;
}
