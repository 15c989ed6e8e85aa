// Stand-in for WXAppExtendObject of the WeChat open SDK (sign-in and share service), which no
// registry serves: app data (a JSON string here) carried by a WeChat message back to this app.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_app_ext_info", extInfo);
    }

    @Override
    public void unserialize(Bundle bundle) {
        extInfo = bundle.getString("wx_app_ext_info");
    }
}
