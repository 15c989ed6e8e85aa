// Stand-in for TextObject of the Sina Weibo share SDK (weibosdkcore), which no registry serves:
// the text part of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
