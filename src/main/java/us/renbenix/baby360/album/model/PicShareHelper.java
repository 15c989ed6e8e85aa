package us.renbenix.baby360.album.model;

import android.app.Activity;
import android.net.Uri;

import us.renbenix.baby360.share.ShareManager;

/**
 * Shares one baby photo of the photo share screen to a website app (WeChat chat or moments,
 * Weibo, Qzone, QQ) through ShareManager, and tells whether that app is installed.
 */
public class PicShareHelper {

    private final Activity mActivity;

    public PicShareHelper(Activity activity) {
        mActivity = activity;
    }

    public boolean checkSSOIsExist(ShareWebName shareWebName) {
        return ShareManager.checkSSOIsExist(mActivity, toShareManagerName(shareWebName));
    }

    public void shareBabyPicToWebSite(Uri uri, ShareWebName shareWebName) {
        ShareManager.shareBabyPicToWebSite(mActivity, uri, toShareManagerName(shareWebName));
    }

    private static ShareManager.ShareWebName toShareManagerName(ShareWebName shareWebName) {
        switch (shareWebName) {
            case WEIXIN_FRIEDNS_LINES:
                return ShareManager.ShareWebName.WEIXIN_FRIEDNS_LINES;
            case WEIBO:
                return ShareManager.ShareWebName.WEIBO;
            case QZONE:
                return ShareManager.ShareWebName.QZONE;
            case QQ:
                return ShareManager.ShareWebName.QQ;
            default:
                return ShareManager.ShareWebName.WEIXIN_FRIENDS;
        }
    }

    public enum ShareWebName {
        WEIXIN_FRIENDS, WEIXIN_FRIEDNS_LINES, WEIBO, QZONE, QQ
    }
}
