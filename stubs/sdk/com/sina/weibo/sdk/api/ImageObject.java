// Stand-in for ImageObject of the Sina Weibo share SDK (weibosdkcore), which no registry serves:
// an image part of a Weibo message.
package com.sina.weibo.sdk.api;

public class ImageObject {

    public String actionUrl;

    public String imagePath;
}
