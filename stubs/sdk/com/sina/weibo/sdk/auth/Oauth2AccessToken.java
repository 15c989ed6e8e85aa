// Stand-in for Oauth2AccessToken of the Sina Weibo SDK (weibosdkcore), which no registry serves:
// the token a Weibo sign-in returns.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String token = "";
    private long expiresTime;

    /**
     * Reads "access_token" and "expires_in" (seconds from now) from a sign-in result.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (values != null) {
            String token = values.getString("access_token");
            accessToken.token = token == null ? "" : token;
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                try {
                    long seconds = Long.parseLong(expiresIn);
                    if (seconds != 0) {
                        accessToken.expiresTime = System.currentTimeMillis() + seconds * 1000;
                    }
                } catch (NumberFormatException e) {
                    accessToken.expiresTime = 0;
                }
            }
        }
        return accessToken;
    }

    /**
     * Valid when there is a token that has not expired.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0
                && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * When the token expires, in milliseconds since the epoch; 0 when it has no expiry.
     */
    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
