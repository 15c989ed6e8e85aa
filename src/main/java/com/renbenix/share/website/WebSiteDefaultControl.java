/*
 * Builds the default share sites for the current region. DefaultWeb.getShowWeb picks three site
 * codes from the locale string that ShareModuleUtil returns. getDefShareWebList wraps each one as
 * a WebSiteInfoBean with its localized name and its icon. getDefShareBitmapList takes the
 * on-bitmaps of the first entries.
 */
package com.renbenix.share.website;

import android.content.Context;
import android.graphics.Bitmap;

import com.renbenix.share.bind.BindSharedPreferences;
import us.renbenix.baby360.share.util.ShareModuleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.renbenix.baby360.R;

/**
 * 默认的分享网站配置
 */
public class WebSiteDefaultControl {
    public static final String MSG_SITE_CODE = "noto";
    public static final String WX_FRIENDS_SITE_CODE = "circle";
    public static final String WX_SITE_CODE = "weixin";

    /**
     * Builds new beans on every call, each holding its icon from BindSharedPreferences.
     */
    public static List<WebSiteInfoBean> getDefShareWebList(Context context) {
        List<WebSiteInfoBean> list = new ArrayList<>();
        List<DefaultWeb> showList = DefaultWeb.getShowWeb();

        for (int i = 0; i < showList.size(); i++) {
            WebSiteInfoBean wsib = new WebSiteInfoBean(showList.get(i).site_code, showList.get(i).getName(context));
            BindSharedPreferences.getBindIcon(null, wsib, context, false);
            list.add(wsib);
        }

        return list;
    }

    public static ArrayList<Bitmap> getDefShareBitmapList(Context context, int size) {
        ArrayList<Bitmap> webSiteBindBitmapsList = new ArrayList<>();
        List<WebSiteInfoBean> shareList = getDefShareWebList(context);

        // The count is capped by the list length. Example: size 5 with three defaults yields 3
        // bitmaps, and a size of 0 or less yields none.
        for (int i = 0, len = Math.min(size, shareList.size()); i < len;  i++) {
            WebSiteInfoBean siteInfoBean = shareList.get(i);
            webSiteBindBitmapsList.add(siteInfoBean.getOnBitmap());
        }

        return webSiteBindBitmapsList;
    }

    public enum DefaultWeb {
        QZONE("qzone", R.string.website_qzone),
        SINA("sina", R.string.website_sina),
        RENREN("renren", R.string.website_renren),
        QQ("qq", R.string.website_qq),
        FACEBOOK("facebook", R.string.website_facebook),
        TWITTER("twitter", R.string.website_twitter),
        FLICKER("flickr", R.string.website_flickr);

        /**
         * Each array's order sets the display order. A code appears only if it equals some
         * constant's site_code.
         */
        private static final String[] ZH_CN = new String[]{"sina", "qzone", "renren"};
        private static final String[] ZH_Hk_TW = new String[]{"sina", "qzone", "facebook"};
        private static final String[] OTHERS = new String[]{"facebook", "twitter", "flickr"};

        /**
         * Static, reassigned on every getShowWeb call and read only inside it.
         */
        private static String[] showArray = null;
        DefaultWeb(String code, int name) {
            this.site_code = code;
            this.site_name = name;
        }

        private String site_code;
        private int site_name;

        public String getName(Context context) {
            // The name is resolved from the string resource at call time, so it follows the
            // context's current locale.
            return context.getString(site_name);
        }

        public String getCode() {
            return site_code;
        }

        /**
         * 每个区域展示不同的默认微博
         */
        public static List<DefaultWeb> getShowWeb() {
            // Lowercasing with Locale.ENGLISH makes the match case-insensitive. Example: zh-TW
            // maps to sina, qzone and facebook, and any other value, such as en-us, maps to
            // facebook, twitter and flickr.
            String location = ShareModuleUtil.getLocationInfo().toLowerCase(Locale.ENGLISH);

            showArray = null;
            if ("zh-cn".equals(location)) {
                showArray = ZH_CN;
            } else if ("zh-hk".equals(location)) {
                showArray = ZH_Hk_TW;
            } else if ("zh-tw".equals(location)) {
                showArray = ZH_Hk_TW;
            } else {
                showArray = OTHERS;
            }

            List<DefaultWeb> list = new ArrayList<>();
            // The outer loop over the region array keeps that array's order rather than the enum
            // order. Example: zh-cn gives SINA, QZONE, RENREN, although QZONE comes first in the
            // enum.
            for (String s : showArray) {
                for (DefaultWeb web : values()) {
                    if (s.equals(web.site_code)) {
                        list.add(web);
                        break;
                    }
                }
            }

            return list;
        }
    }
}
