package us.renbenix.baby360.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.renbenix.lib.log.GLogger;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Sends pictures, links and invitations to WeChat through the WeChat SDK: to a chat (session) or
 * to Moments (timeline).
 */
public class LocalWXShare {

    private static final String TAG = "LocalWXShare";

    /**
     * WeChat refuses thumbnails over 32 KB, so they are scaled to this size first.
     */
    private static final int THUMB_SIZE = 150;

    public static boolean validateInstall(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXConstants.APP_ID);
        return api.isWXAppInstalled();
    }

    public static void sendImageToWeiXinChats(Activity activity, Bitmap bitmap, String url, boolean isImage,
                                              String title, String description, boolean isWebPage) {
        send(activity, bitmap, url, isImage, title, description, isWebPage, SendMessageToWX.Req.WXSceneSession);
    }

    public static void sendImageToWeiXinFriends(Activity activity, Bitmap bitmap, String url, boolean isImage,
                                                String title, String description, boolean isWebPage) {
        send(activity, bitmap, url, isImage, title, description, isWebPage, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Sends app data (the JSON in extInfo) to a chat. WeChat hands it back to this app when the
     * receiver opens the message (WXEntryActivity).
     */
    public static void sendAppDataToFriend(Activity activity, String title, String description, String extInfo, Bitmap bitmap) {
        WXAppExtendObject appData = new WXAppExtendObject();
        appData.extInfo = extInfo;
        WXMediaMessage msg = new WXMediaMessage(appData);
        msg.title = title;
        msg.description = description;
        if (bitmap != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        sendReq(activity, "appdata", msg, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * An image message carries the bitmap itself; a web page message carries the url, with the
     * bitmap as its thumbnail. With neither flag set nothing is sent.
     */
    private static void send(Activity activity, Bitmap bitmap, String url, boolean isImage, String title,
                             String description, boolean isWebPage, int scene) {
        WXMediaMessage msg;
        if (isImage) {
            msg = new WXMediaMessage(new WXImageObject(bitmap));
        } else if (isWebPage) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
        } else {
            return;
        }
        if (bitmap != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        sendReq(activity, isImage ? "img" : "webpage", msg, scene);
    }

    private static void sendReq(Activity activity, String type, WXMediaMessage msg, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WXConstants.APP_ID);
        api.registerApp(WXConstants.APP_ID);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tells the answers to the requests apart.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean sent = api.sendReq(req);
        GLogger.i(TAG, "sendReq " + req.transaction + " scene " + scene + ": " + sent);
    }
}
