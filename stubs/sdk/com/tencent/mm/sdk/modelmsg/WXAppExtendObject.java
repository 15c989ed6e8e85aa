// Stand-in for WXAppExtendObject of the WeChat open SDK (sign-in and share service), which no
// registry serves: app data (a JSON string here) carried by a WeChat message back to this app.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
