// Stand-in for ShowMessageFromWX of the WeChat open SDK (sign-in and share service), which no
// registry serves: WeChat asks this app to show a message (e.g. an invitation) a user tapped.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class ShowMessageFromWX {

    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {

        public WXMediaMessage message;

        @Override
        public int getType() {
            return 4;
        }
    }
}
