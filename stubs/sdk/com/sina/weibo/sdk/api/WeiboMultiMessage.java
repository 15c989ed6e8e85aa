// Stand-in for WeiboMultiMessage of the Sina Weibo share SDK (weibosdkcore), which no registry
// serves: the parts of one message sent to the Weibo app.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;

    public VideoObject mediaObject;
}
