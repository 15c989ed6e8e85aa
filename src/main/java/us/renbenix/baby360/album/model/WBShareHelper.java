/*
 * Shares a video to Weibo through the Weibo SDK by sending one message that holds a text object
 * and a video object. The constructor stores the title, description, thumbnail bitmap and video
 * URL, then calls init() to create and register the share API instance that sendMultiMessage later
 * uses. sendMultiMessage builds the text from a string resource and the video object from the
 * stored fields, wraps both in a request, and sends it only when the share type is SHARE_CLIENT,
 * which opens the Weibo client's share screen. The static isInstalledWeiBo builds its own API
 * instance, so it works without constructing a helper.
 */
package us.renbenix.baby360.album.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.renbenix.album.common.PGLog;
import com.renbenix.lib.image.BitmapUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import us.renbenix.baby360.R;

public class WBShareHelper {

    public final static String KEY_SHARE_TYPE = "key_share_type";
    /**
     * 微博客户端分享 {@link SendMultiMessageToWeiboRequest }
     */
    public final static int SHARE_CLIENT = 1;
    /**
     * 微博 Web 页分享 {@link SendMultiMessageToWeiboRequest }
     */
    public final static int SHARE_ALL_IN_ONE = 2;


    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VEDIO = "vedio";

    /**
     * 对我的app来说，此处不要使用demo中的APP_KEY
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    public static final String DESCRIPTION = "这是粑粑麻麻给我拍的照片,超萌超可耐滴。";

    /**
     * 微博微博分享接口实例
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Starts as SHARE_CLIENT, and sendMultiMessage sends only while it still equals SHARE_CLIENT.
     */
    private int mShareType = SHARE_CLIENT;

    private Activity mActivity;

    private String mTitle;

    private String mDescription;

    private Bitmap mBitmap;

    private String mUrl;

    private String mImageUrl;


    /**
     * Fields are assigned before init() so that mActivity is already set when createWeiboAPI
     * receives it.
     */
    public WBShareHelper(Activity activity, String title, String description, Bitmap bitmap, String videoUrl) {
        mTitle = title;
        mDescription = description;
        mBitmap = bitmap;
        mUrl = videoUrl;
        mActivity = activity;
        init();
    }

    public void init() {
        // registerApp is called once per helper here, so every later sendMultiMessage goes through
        // an already-registered instance.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, APP_KEY);
        mWeiboShareAPI.registerApp();
    }

    public static boolean isInstalledWeiBo(Context context) {
        IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
        return weiboShareAPI.isWeiboAppInstalled();
    }

    public void sendMultiMessage(final String shareType) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The message carries two parts: text from getTextObj and the video from getVideoObj; the
        // image object is not attached.
        weiboMessage.textObject = getTextObj();

        weiboMessage.mediaObject = getVideoObj();


        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        if (mShareType == SHARE_CLIENT) {
            // The transaction set from the current millisecond time identifies the request; two
            // sends in the same millisecond would share an id.
            mWeiboShareAPI.sendRequest(mActivity, request);
            PGLog.i("devlog", "发送请求微薄。。。");

        }
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // The text is "@" followed by the weibo_share_content string, so it depends on a live
        // activity to resolve the resource.
        textObject.text = "@" + mActivity.getString(R.string.weibo_share_content);
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.actionUrl = mUrl;
        imageObject.imagePath = mUrl;

        return imageObject;
    }

    private String getSharedText() {

        String text = mActivity.getString(R.string.baby_album_baby_name);
        String demoUrl = "www.demo.example";
        String content = mActivity.getString(R.string.baby_album_baby_name);

        return String.format(content, mActivity.getString(R.string.baby_album_baby_birthday), demoUrl);

    }

    /**
     * 创建多媒体（视频）消息对象。
     *
     * @return 多媒体（视频）消息对象。
     */

    private VideoObject getVideoObj() {
        // 创建媒体消息
        VideoObject videoObject = new VideoObject();
        // A fresh GUID is generated on every call, so each send carries a new media identifier.
        videoObject.identify = Utility.generateGUID();
        videoObject.title = mTitle;
        videoObject.description = mDescription;
        // The thumbnail is the constructor bitmap passed through BitmapUtils.scaleBitmap(mBitmap,
        // 100, 0).
        videoObject.setThumbImage(BitmapUtils.scaleBitmap(mBitmap, 100, 0));

        // The action, data and HD data URLs all point at the same video URL; the duration is fixed
        // at 10 and the default text reuses the title.
        videoObject.actionUrl = mUrl;
        videoObject.dataUrl = mUrl;
        videoObject.dataHdUrl = mUrl;
        videoObject.duration = 10;
        videoObject.defaultText = mTitle;

        return videoObject;
    }
}
