// Stand-in for IWXAPIEventHandler of the WeChat open SDK (sign-in and share service), which no
// registry serves: receives what the WeChat app sends back (requests and responses).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
