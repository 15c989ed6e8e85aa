package us.renbenix.baby360.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import us.renbenix.baby360.album.model.WBShareHelper;

/**
 * The Weibo share of the share module. The message is built and sent by WBShareHelper (text plus
 * the video or link with its thumbnail); this adds the check for a stored sign-in.
 */
public class LocalWBShare extends WBShareHelper {

    public LocalWBShare(Activity activity, String title, String description, Bitmap bitmap, String url) {
        super(activity, title, description, bitmap, url);
    }

    /**
     * True when a Weibo sign-in is stored and has not expired; otherwise WBAuthActivity signs in
     * first.
     */
    public static boolean isAuthed(Context context) {
        return AccessTokenKeeper.readAccessToken(context).isSessionValid();
    }

    public void sendMultiMessage() {
        sendMultiMessage(TYPE_VEDIO);
    }
}
