/*
 * Holds string values for the WeChat app ID and partner ID.
 */
package us.renbenix.baby360.share;

public class WXConstants {
    //微信分配给注册该渠道的appId
    public static String APP_ID = "YOUR_WX_APP_ID";
    public static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
}
