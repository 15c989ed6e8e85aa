package us.renbenix.baby360.album.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import us.renbenix.baby360.R;
import us.renbenix.baby360.share.ShareManager;

/**
 * The "recommend to friends" panel of the settings screen: WeChat, QQ, SMS and mail. A tap hands
 * the item's view id to the ShareClickListener; the WeChat and QQ shares of the recommendation
 * text (which carries the portal link) go through ShareManager.
 */
public class ShareAppView extends Dialog implements View.OnClickListener {

    private ShareClickListener mShareClickListener;

    public ShareAppView(Activity activity) {
        super(activity, R.style.RenbeNixApiDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_app_view);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.share_item_wachat).setOnClickListener(this);
        findViewById(R.id.share_item_qq).setOnClickListener(this);
        findViewById(R.id.share_item_message).setOnClickListener(this);
        findViewById(R.id.share_item_mail).setOnClickListener(this);
    }

    public void setShareClickListener(ShareClickListener listener) {
        mShareClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mShareClickListener != null) {
            mShareClickListener.onShareItemClick(v.getId());
        }
    }

    public boolean checkSSOIsExist(Activity activity, ShareWebName shareWebName) {
        return ShareManager.checkSSOIsExist(activity, toShareManagerName(shareWebName));
    }

    /** Shares the text as a link to the portal: a WeChat chat message or a QQ message. */
    public void shareBabyPicToWebSite(Activity activity, String content, ShareWebName shareWebName) {
        String title = activity.getString(R.string.setting_share_title_content);
        String url = activity.getString(R.string.portal_url);
        switch (shareWebName) {
            case WEIXIN_FRIENDS:
                ShareManager.shareToWXChats(activity, null, url, title, content, ShareManager.SHARE_TYPE_LINK);
                break;
            case QQ:
                ShareManager.shareToQQ(activity, title, content, null, url);
                break;
        }
    }

    private static ShareManager.ShareWebName toShareManagerName(ShareWebName shareWebName) {
        return shareWebName == ShareWebName.QQ ? ShareManager.ShareWebName.QQ : ShareManager.ShareWebName.WEIXIN_FRIENDS;
    }

    public interface ShareClickListener {
        void onShareItemClick(int shareItemId);
    }

    public enum ShareWebName {
        WEIXIN_FRIENDS, QQ
    }
}
