// Stand-in for Utility of the Sina Weibo SDK (weibosdkcore), which no registry serves.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    private Utility() {
    }

    /**
     * A new random identifier on every call.
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
