// Stand-in for WeiboException of the Sina Weibo SDK (weibosdkcore), which no registry serves:
// an error reported by a Weibo sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
