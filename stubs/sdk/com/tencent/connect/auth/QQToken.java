// Stand-in for QQToken of the Tencent open SDK (QQ / Qzone sign-in and share), which no registry
// serves: the app id (and, after a sign-in, the user's token) a share is made with.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
