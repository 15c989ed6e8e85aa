// Stand-in for BaseResp of the WeChat open SDK (sign-in and share service), which no registry
// serves: the WeChat app's answer to a request (errCode 0 = ok, -2 = cancelled by the user).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
}
