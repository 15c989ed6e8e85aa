// Stand-in for VideoObject of the Sina Weibo share SDK (weibosdkcore), which no registry serves:
// the video part of a Weibo message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class VideoObject {

    public String identify;

    public String title;

    public String description;

    public String actionUrl;

    public String dataUrl;

    public String dataHdUrl;

    public int duration;

    public String defaultText;

    private Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
