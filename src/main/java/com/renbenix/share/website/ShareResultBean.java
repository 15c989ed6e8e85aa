/*
 * Holds one site's outcome of a share run: the site, a success flag, the server message, whether
 * the site's binding was cleared, and any token refresh data the server returned.
 */
package com.renbenix.share.website;

/**
 * 分享结果
 */
public class ShareResultBean {

    private WebSiteInfoBean wsib;
    private boolean isSuccess;
    private String message;
    private boolean isReBind;//是否需要重新授权

    /**
     * WebShareModel sets this true only after a successful share whose reply had is_refresh 1, a
     * non-empty refresh_token and a positive expire_time. When it is true, mRefreshToken and
     * mExpiredTime hold those values; otherwise they stay null and 0.
     */
    private boolean mIsRefresh = false;
    private String mRefreshToken;
    private long mExpiredTime;

    public boolean isRefresh() {
        return mIsRefresh;
    }

    public void setIsRefresh(boolean flag) {
        this.mIsRefresh = flag;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public long getExpiredTime() {
        return mExpiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.mExpiredTime = expiredTime;
    }

    public WebSiteInfoBean getWsib() {
        return wsib;
    }
    public void setWsib(WebSiteInfoBean wsib) {
        this.wsib = wsib;
    }
    public boolean isSuccess() {
        return isSuccess;
    }
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public boolean isReBind() {
        return isReBind;
    }
    public void setReBind(boolean isReBind) {
        this.isReBind = isReBind;
    }
}
