/*
 * Holds one share site's state. The constructor fixes the public site_code and site_name, and
 * setters fill the remaining fields from the dispatch list and the stored bind data.
 * isBindedWebSite derives the bound state from the token alone. No field is validated, and the
 * bitmaps and SsoBean are held by reference, so a caller that changes or recycles them affects
 * every holder of this bean.
 */
package com.renbenix.share.website;

import android.graphics.Bitmap;

/**
 * One share site of the dispatch list (site_code, site_name) with its bind state (token, uid,
 * nickname... as BindSharedPreferences stores them), its SSO keys and its on/off icons.
 */
public class WebSiteInfoBean {

    /**
     * These two are public and not final, so callers may read or overwrite them directly after
     * construction.
     */
    public String site_code;
    public String site_name;

    private String message;
    private String text;
    /**
     * status, binding and isTrue are plain ints that default to 0 until set; this class gives none
     * of their values a meaning.
     */
    private int status;
    private String token;
    private String loginUrl;
    private int binding;
    /**
     * expire_in and timespan default to 0 and are stored as given; isBindedWebSite does not
     * compare them with the clock, so an expired token still reports the site as bound.
     */
    private long expire_in;
    private long timespan;
    private String nickName;
    private String avatar;
    private String uid;
    private int isTrue;
    private String thirdFace;
    private boolean atable;
    private boolean activate;
    /**
     * Null until setSso is called, so a caller must check it before reading the keys.
     */
    private SsoBean sso;
    /**
     * The on and off icons stay null until set; nothing here creates or recycles them.
     */
    private Bitmap onBitmap;
    private Bitmap offBitmap;

    public WebSiteInfoBean(String site_code, String site_name) {
        this.site_code = site_code;
        this.site_name = site_name;
    }

    /**
     * A site counts as bound while it holds a token.
     */
    public boolean isBindedWebSite() {
        // Null and empty both count as unbound, so clearing the token with either value unbinds
        // the site; a token of a single space still counts as bound.
        return token != null && token.length() > 0;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setBinding(int binding) {
        this.binding = binding;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(long expire_in) {
        this.expire_in = expire_in;
    }

    public long getTimespan() {
        return timespan;
    }

    public void setTimespan(long timespan) {
        this.timespan = timespan;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setIsTrue(int isTrue) {
        this.isTrue = isTrue;
    }

    public void setThirdFace(String thirdFace) {
        this.thirdFace = thirdFace;
    }

    public boolean isAtable() {
        return atable;
    }

    public void setAtable(boolean atable) {
        this.atable = atable;
    }

    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    public SsoBean getSso() {
        return sso;
    }

    public void setSso(SsoBean sso) {
        this.sso = sso;
    }

    public Bitmap getOnBitmap() {
        return onBitmap;
    }

    public void setOnBitmap(Bitmap onBitmap) {
        this.onBitmap = onBitmap;
    }

    public Bitmap getOffBitmap() {
        return offBitmap;
    }

    public void setOffBitmap(Bitmap offBitmap) {
        this.offBitmap = offBitmap;
    }

    /**
     * The "ssoable" keys of a site (app_key, app_secret, redirect_url).
     */
    public static class SsoBean {
        /**
         * Each key is stored as given and stays null until its setter is called.
         */
        private String appKey;
        private String appSecret;
        private String redirectUrl;

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }
    }
}
