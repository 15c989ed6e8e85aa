// Stand-in for BaseReq of the WeChat open SDK (sign-in and share service), which no registry
// serves: a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /**
     * The command of the request (2 = send a message to WeChat, 4 = WeChat asks to show a message).
     */
    public abstract int getType();
}
