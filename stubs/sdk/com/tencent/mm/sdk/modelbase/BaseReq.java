// Stand-in for BaseReq of the WeChat open SDK (sign-in and share service), which no registry
// serves: a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
