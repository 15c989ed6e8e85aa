/*
 * Holds the fields of the dispatcher answer and builds lists from its array of active sites.
 * getWebSite finds a site by code with a linear scan and returns the first match; the static form
 * fetches the stored bean from BindManager first. bindArray changes only when refreshBindArray
 * runs, so after setArray a caller must refresh before getBindArray shows the new sites. The list
 * getters return new lists, so changing them leaves array as it is.
 */
package com.renbenix.share.bind;

import android.content.Context;

import com.renbenix.share.website.WebSiteInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dispatcher answer (auth host, share host, timespan, active sites) and the bound sites taken
 * from it; BindSharedPreferences keeps it in the "bind_info" preferences.
 */
public class DispatchBean {

    private static final int LIST_LIMIT_SIZE = 8;

    private String auth;
    private String share;
    private long timespan;
    private long locationTime;
    private String lastLocale;
    private WebSiteInfoBean[] array;
    private List<WebSiteInfoBean> bindArray = new ArrayList<WebSiteInfoBean>();

    public static WebSiteInfoBean getWebSite(String siteCode, Context context) {
        return BindManager.getDispatchBean(context).getWebSite(siteCode);
    }

    public WebSiteInfoBean getWebSite(String siteCode) {
        // A null array or code gives null instead of throwing; a site whose site_code is null
        // never matches, because equals is called on siteCode.
        if (array == null || siteCode == null) {
            return null;
        }
        for (WebSiteInfoBean bean : array) {
            if (siteCode.equals(bean.site_code)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Rebuilds the list of bound sites from the active sites.
     */
    public void refreshBindArray() {
        List<WebSiteInfoBean> list = new ArrayList<WebSiteInfoBean>();
        if (array != null) {
            for (WebSiteInfoBean bean : array) {
                if (bean.isBindedWebSite()) {
                    list.add(bean);
                }
            }
        }
        // A new list is assigned instead of clearing the old one, so a list returned earlier by
        // getBindArray keeps its old contents.
        bindArray = list;
    }

    public List<WebSiteInfoBean> getArrayForList() {
        if (array == null) {
            return new ArrayList<WebSiteInfoBean>();
        }
        return new ArrayList<WebSiteInfoBean>(Arrays.asList(array));
    }

    /**
     * The share screen grid shows at most 8 sites.
     */
    public List<WebSiteInfoBean> getArrayForListLimitSize8() {
        List<WebSiteInfoBean> list = getArrayForList();
        // For example, 11 sites give the first 8 in array order, while 8 or fewer are returned
        // whole; the sublist is copied so the result does not depend on the longer list.
        if (list.size() > LIST_LIMIT_SIZE) {
            return new ArrayList<WebSiteInfoBean>(list.subList(0, LIST_LIMIT_SIZE));
        }
        return list;
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by getWebSite and
     * refreshBindArray.
     */
    public WebSiteInfoBean[] getArray() {
        return array;
    }

    public void setArray(WebSiteInfoBean[] array) {
        this.array = array;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<WebSiteInfoBean> getBindArray() {
        return bindArray;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public long getTimespan() {
        return timespan;
    }

    public void setTimespan(long timespan) {
        this.timespan = timespan;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public String getLastLocale() {
        return lastLocale;
    }

    public void setLastLocale(String lastLocale) {
        this.lastLocale = lastLocale;
    }
}
