// Stand-in for WXWebpageObject of the WeChat open SDK (sign-in and share service), which no
// registry serves: a link sent as the content of a WeChat message.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
