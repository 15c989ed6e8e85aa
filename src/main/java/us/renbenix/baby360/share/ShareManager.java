/*
 * Sends images, video links and web links to a fixed set of social apps, either by building an
 * explicit ACTION_SEND intent aimed at a hard-coded package and activity, or by handing off to
 * helper classes (LocalQQShare, LocalQzoneShare, LocalWBShare, LocalWXShare) after an install
 * check. The three intent-based methods map a ShareWebName to a package/activity pair through the
 * same switch, and checkSSOIsExist asks the package manager whether that pair is among the
 * installed image-send handlers. checkSSOIsExist can overwrite the static QZONE_ACTIVITY_NAME with
 * the full class name it finds, so calling it before sharing to QZONE changes which component the
 * share methods address. Every member is static.
 */
package us.renbenix.baby360.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.lib.log.GLogger;
import com.renbenix.share.local.LocalQQShare;
import com.renbenix.share.local.LocalQzoneShare;

import java.io.File;
import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.utils.CommonUtils;
import us.renbenix.baby360.album.view.CommonToast;

public class ShareManager {

    public static final int POSITION_WEIXIN = 0;
    public static final int POSITION_WEIXIN_FRIEND = 1;
    public static final int POSITION_QZINE = 2;       //QQ空间
    public static final int POSITION_WEIBO = 3;       //新浪微博
    public static final int POSITION_QQ = 4;       //腾讯QQ
    public static final int POSITION_SAVE = 5; //保存
    public static final int POSITION_MORE = 6; //更多

    private static final String TAG = "ShareUtil";

    /**
     * Package/activity pairs used to address one exact component; both WEIXIN entries share one
     * package and differ only in activity.
     */
    private static final String WEIXIN_FRIENDS_PACKAGE_NAME = "com.tencent.mm";
    private static final String WEIXIN_FRIENDS_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WEIXIN_FRIENDS_LINES_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String WEIXIN_FRIENDS_LINES_PACKAGE_NAME = "com.tencent.mm";

    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    /**
     * The tablet variant has its own package but the same activity name string as the phone
     * variant.
     */
    private static final String QQ_PACKAGE_NAME_PAD = "com.tencent.mobileqqi";
    private static final String QQ_ACTIVITY_NAME_PAD = "com.tencent.mobileqq.activity.JumpActivity";
    private static final String QQ_ACTIVITY_NAME = "com.tencent.mobileqq.activity.JumpActivity";
    private static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";
    private static final String WEIBO_ACTIVITY_NAME = "com.sina.weibo.ComposerDispatchActivity";
    private static final String QZONE_PACKAGE_NAME = "com.qzone";
    /**
     * Not final: it starts as a bare class name, which checkSSOIsExist matches by substring and
     * then replaces with the full name of the matching installed activity; later share calls read
     * the replaced value.
     */
    private static String QZONE_ACTIVITY_NAME = "QZonePublishMoodActivity";

    /**
     * Type codes for shareToWXFriends and shareToWXChats; any other value makes those methods do
     * nothing after the install check.
     */
    public static final int SHARE_TYPE_IMAGE = 0;
    public static final int SHARE_TYPE_LINK = 1;

    /**
     * share pic to the given web site
     *
     * @param context
     * @param shareImage
     * @param shareWebName
     */
    public static void shareBabyPicToWebSite(Context context, Uri shareImage, ShareWebName shareWebName) {
        // A null shareWebName throws NullPointerException at this switch, before the try block, so
        // it reaches the caller.
        String packageName = null;
        String activityName = null;
        switch (shareWebName) {
            case WEIXIN_FRIENDS:
                packageName = WEIXIN_FRIENDS_PACKAGE_NAME;
                activityName = WEIXIN_FRIENDS_ACTIVITY_NAME;
                break;
            case WEIXIN_FRIEDNS_LINES:
                packageName = WEIXIN_FRIENDS_LINES_PACKAGE_NAME;
                activityName = WEIXIN_FRIENDS_LINES_ACTIVITY_NAME;
                break;
            case QZONE:
                packageName = QZONE_PACKAGE_NAME;
                activityName = QZONE_ACTIVITY_NAME;
                break;
            case QQ:
                if (CommonUtils.isTablet(context)) {
                    packageName = QQ_PACKAGE_NAME_PAD;
                    activityName = QQ_ACTIVITY_NAME_PAD;
                } else {
                    packageName = QQ_PACKAGE_NAME;
                    activityName = QQ_ACTIVITY_NAME;
                }
                break;
            case WEIBO:
                packageName = WEIBO_PACKAGE_NAME;
                activityName = WEIBO_ACTIVITY_NAME;
                break;
        }
        // Any failure from here on, including the exception startActivity throws when the target
        // app is absent, is only printed, so the caller gets no signal; checkSSOIsExist can be
        // used beforehand to test the target.
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(packageName, activityName);
            intent.setComponent(comp);
            intent.setAction("android.intent.action.SEND");
            intent.setType("image/*");
            // Only the WEIXIN_FRIENDS target gets FLAG_ACTIVITY_NEW_TASK; setFlags replaces any
            // earlier flags rather than adding to them.
            if (packageName.equals(WEIXIN_FRIENDS_PACKAGE_NAME) && activityName.equals(WEIXIN_FRIENDS_ACTIVITY_NAME)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The WEIBO target also receives caption text made of "@" followed by the
            // weibo_share_content string resource.
            if (packageName.equals(WEIBO_PACKAGE_NAME) && activityName.equals(WEIBO_ACTIVITY_NAME)) {
                intent.putExtra(Intent.EXTRA_TEXT, "@" + context.getString(R.string.weibo_share_content));
            }
            intent.putExtra(Intent.EXTRA_STREAM, shareImage);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * share video to the given web site
     *
     * @param context
     * @param shareImage
     * @param shareWebName
     * @param path
     */
    public static void shareBabyVideoToWebSite(Context context, Uri shareImage, Uri path, ShareManager.ShareWebName shareWebName, String title, String description) {
        String packageName = null;
        String activityName = null;
        switch (shareWebName) {
            case WEIXIN_FRIENDS:
                packageName = WEIXIN_FRIENDS_PACKAGE_NAME;
                activityName = WEIXIN_FRIENDS_ACTIVITY_NAME;
                break;
            case WEIXIN_FRIEDNS_LINES:
                packageName = WEIXIN_FRIENDS_LINES_PACKAGE_NAME;
                activityName = WEIXIN_FRIENDS_LINES_ACTIVITY_NAME;
                break;
            case QZONE:
                packageName = QZONE_PACKAGE_NAME;
                activityName = QZONE_ACTIVITY_NAME;
                break;
            case QQ:
                if (CommonUtils.isTablet(context)) {
                    packageName = QQ_PACKAGE_NAME_PAD;
                    activityName = QQ_ACTIVITY_NAME_PAD;
                } else {
                    packageName = QQ_PACKAGE_NAME;
                    activityName = QQ_ACTIVITY_NAME;
                }
                break;
            case WEIBO:
                packageName = WEIBO_PACKAGE_NAME;
                activityName = WEIBO_ACTIVITY_NAME;
                break;
        }
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(packageName, activityName);
            intent.setComponent(comp);
            intent.setAction("android.intent.action.SEND");
            intent.setType("image/*");
            if (packageName.equals(WEIXIN_FRIENDS_PACKAGE_NAME) && activityName.equals(WEIXIN_FRIENDS_ACTIVITY_NAME)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (packageName.equals(WEIBO_PACKAGE_NAME) && activityName.equals(WEIBO_ACTIVITY_NAME)) {
                // Title and path are joined with no separator: title "Day" and path "v1" give
                // "Dayv1 @" followed by the string resource.
                intent.putExtra(Intent.EXTRA_TEXT, title + path.toString() + " @" + context.getString(R.string.weibo_share_content));
                // For WEIBO the cover is looked up in the image loader's disk cache, keyed by the
                // Uri's string form, and replaced by the cached file's absolute path parsed as a
                // Uri with no scheme.
                if (shareImage != null) {
                    File fcover = ImageLoader.getInstance().getDiskCache().get(shareImage.toString());
                    shareImage = Uri.parse(fcover.getAbsolutePath());
                }
            }
            // && binds tighter than ||, so this tests three package/activity pairs; both QZONE
            // comparisons read the same static field, so a QZONE target always matches here.
            if (packageName.equals(QQ_PACKAGE_NAME) && activityName.equals(QQ_ACTIVITY_NAME) ||
                    packageName.equals(QQ_PACKAGE_NAME_PAD) && activityName.equals(QQ_ACTIVITY_NAME) ||
                    packageName.equals(QZONE_PACKAGE_NAME) && activityName.equals(QZONE_ACTIVITY_NAME)) {
                // QQ/QQ空间：以文本附带视频地址
                intent.putExtra(Intent.EXTRA_TEXT, "视频地址：" + path.toString());
            }
            // Targets outside the WEIBO, QQ and QZONE branches receive only the cover stream, with
            // no video address.
            intent.putExtra(Intent.EXTRA_STREAM, shareImage);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * check sso is exist
     *
     * @param context
     * @param shareWebName
     * @return
     */
    public static boolean checkSSOIsExist(Context context, ShareWebName shareWebName) {
        // Stays false when no activity matches, including when no app handles image sends at all.
        boolean result = false;
        String packageName = null;
        String activityName = null;
        switch (shareWebName) {
            case WEIXIN_FRIENDS:
                packageName = WEIXIN_FRIENDS_PACKAGE_NAME;
                activityName = WEIXIN_FRIENDS_ACTIVITY_NAME;
                break;
            case WEIXIN_FRIEDNS_LINES:
                packageName = WEIXIN_FRIENDS_LINES_PACKAGE_NAME;
                activityName = WEIXIN_FRIENDS_LINES_ACTIVITY_NAME;
                break;
            case QZONE:
                packageName = QZONE_PACKAGE_NAME;
                activityName = QZONE_ACTIVITY_NAME;
                break;
            case QQ:
                if (CommonUtils.isTablet(context)) {
                    packageName = QQ_PACKAGE_NAME_PAD;
                    activityName = QQ_ACTIVITY_NAME_PAD;
                } else {
                    packageName = QQ_PACKAGE_NAME;
                    activityName = QQ_ACTIVITY_NAME;
                }
                break;
            case WEIBO:
                packageName = WEIBO_PACKAGE_NAME;
                activityName = WEIBO_ACTIVITY_NAME;
                break;
        }
        {
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("image/*");
            PackageManager pManager = context.getPackageManager();
            List<ResolveInfo> resInfo = pManager.queryIntentActivities(it, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    ActivityInfo activityInfo = info.activityInfo;
                    GLogger.i(TAG, "activityInfo.packageName = " + activityInfo.packageName + " activityInfo.name = " + activityInfo.name);
                    // Matching is by substring on both names; because QQ_PACKAGE_NAME is a prefix
                    // of QQ_PACKAGE_NAME_PAD, the phone lookup also accepts an activity from the
                    // tablet package, and the bare QZONE name accepts any activity whose full name
                    // contains it.
                    if (activityInfo.packageName.contains(packageName) && activityInfo.name.contains(activityName)) {
                        // Only a QZONE match contains this prefix, so only then is the full
                        // matched class name written to the shared static, changing the component
                        // the share methods use on their next QZONE call.
                        if (activityInfo.name.contains("com.qzone")) {
                            QZONE_ACTIVITY_NAME = activityInfo.name;
                        }

                        result = true;
                        // The first matching handler decides the result; later entries are not
                        // checked.
                        break;
                    }
                }
            }
        }
        return result;
    }


    /**
     * system share
     *
     * @param context
     * @param shareImage
     */
    public static void systemShare(Context context, String activityTitle, Uri shareImage) {
        // Shows the system chooser titled activityTitle instead of a fixed app; this method has no
        // try/catch, so a failed launch propagates to the caller. FLAG_ACTIVITY_NEW_TASK lets a
        // non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, shareImage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, activityTitle));
    }

    /**
     * show share sso not exist toast
     *
     * @param context
     */
    public static void showShareWebNotExistToast(Context context) {
        // Uses CommonToast with a string resource, whereas showNoSetupMessage uses a plain Toast
        // with inline text.
        CommonToast toast = CommonToast.makeText(context, R.string.share_web_not_exist_tips, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Each of the three switches has a case for every value; a value added without a case leaves
     * packageName null, which the share methods' try blocks catch and print, while checkSSOIsExist
     * throws from contains whenever any image-send handler exists.
     */
    public enum ShareWebName {
        WEIXIN_FRIENDS, WEIXIN_FRIEDNS_LINES, QZONE, QQ, WEIBO
    }

    /**
     * share to QQ
     *
     * @param context
     * @param title
     * @param description
     * @param thumbImage
     * @param targetUrl
     */
    public static void shareToQQ(Activity context, final String title, final String description, final String thumbImage, final String targetUrl) {
        // The install check gates the call; the helper gets null as its second argument and the
        // remaining strings unchanged.
        boolean isCanShare = LocalQQShare.validateInstall(context);
        if (!isCanShare) {
            showNoSetupMessage(context);
        } else {
            LocalQQShare qqShare = new LocalQQShare();
            qqShare.sharePicture(context, null, title, description, thumbImage, targetUrl);
        }
    }

    /**
     * share to Qzine
     *
     * @param context
     * @param title
     * @param description
     * @param thumbImage
     * @param targetUrl
     */
    public static void shareToQzine(Activity context, String title, String description, String thumbImage, String targetUrl) {
        // Same flow as shareToQQ, using the Qzone helper.
        boolean isCanShare = LocalQzoneShare.validateInstall(context);
        if (!isCanShare) {
            showNoSetupMessage(context);
        } else {
            LocalQzoneShare qzoneShare = new LocalQzoneShare();
            qzoneShare.sharePicture(context, null, title, description, thumbImage, targetUrl);
        }
    }

    /**
     * share to sina weibo
     */
    public static void shareToWB(Activity context, Bitmap shareImage, String imageUrl, String title, String targetUrl, String description) {
        // An installed app is not enough: without a stored token the WBAuthActivity screen is
        // opened instead of sending.
        boolean isCanShare = LocalWBShare.isInstalledWeiBo(context);
        if (!isCanShare) {
            showNoSetupMessage(context);
        } else {
            // 判断 WBToken 是否存在
            if (LocalWBShare.isAuthed(context)) {
                LocalWBShare wbShareHelp = new LocalWBShare(context, title, description, shareImage, targetUrl);
                wbShareHelp.sendMultiMessage();
            } else {
                // The auth screen receives strings only, under the keys title, description,
                // imageUrl and videoUrl, with targetUrl stored under videoUrl; the Bitmap is not
                // passed, so imageUrl is what reaches it.
                Intent intent = new Intent(context, WBAuthActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("description", description);
                bundle.putString("imageUrl", imageUrl);
                bundle.putString("videoUrl", targetUrl);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }

    /**
     * share to weixin friends
     *
     * @param context
     * @param bitmap
     * @param url
     * @param title
     * @param description
     * @param type
     */
    public static void shareToWXFriends(Activity context, Bitmap bitmap, String url, String title, String description, int type) {
        boolean isCanShare = LocalWXShare.validateInstall(context);
        if (!isCanShare) {
            showNoSetupMessage(context);
        } else {
            // The type picks the two boolean flags: SHARE_TYPE_LINK passes false then true,
            // SHARE_TYPE_IMAGE passes true then false.
            if (type == SHARE_TYPE_LINK) {
                LocalWXShare.sendImageToWeiXinFriends(context, bitmap, url, false, title, description, true);
            }
            else if (type == SHARE_TYPE_IMAGE) {
                LocalWXShare.sendImageToWeiXinFriends(context, bitmap, url, true, title, description, false);
            }
        }
    }

    /**
     * share to weixin chats
     *
     * @param context
     * @param bitmap
     * @param url
     * @param title
     * @param description
     * @param type
     */
    public static void shareToWXChats(Activity context, Bitmap bitmap, String url, String title, String description, int type) {
        // Same logic as shareToWXFriends with the branches written in reverse order, sending
        // through sendImageToWeiXinChats.
        boolean isCanShare = LocalWXShare.validateInstall(context);
        if (isCanShare) {
            if (type == SHARE_TYPE_LINK) {
                LocalWXShare.sendImageToWeiXinChats(context, bitmap, url, false, title, description, true);
            } else if (type == SHARE_TYPE_IMAGE) {
                LocalWXShare.sendImageToWeiXinChats(context, bitmap, url, true, title, description, false);
            }
        } else {
            showNoSetupMessage(context);
        }
    }

    /**
     * Shared fallback for every helper-based method whose install check fails; the message is an
     * inline string, not a resource.
     */
    private static void showNoSetupMessage(Context context) {
        Toast.makeText(context, "没有安装该应用", Toast.LENGTH_SHORT).show();
    }
}
