// Stand-in for WXWebpageObject of the WeChat open SDK (sign-in and share service), which no
// registry serves: a link sent as the content of a WeChat message.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_webpage_url", webpageUrl);
    }

    @Override
    public void unserialize(Bundle bundle) {
        webpageUrl = bundle.getString("wx_webpage_url");
    }
}
