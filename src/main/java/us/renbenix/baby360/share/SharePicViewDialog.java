package us.renbenix.baby360.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import us.renbenix.baby360.R;

/**
 * Share sheet of the comment screen for stories and videos. The positions are those of
 * ShareManager: WeChat, Moments, Qzone, Weibo, QQ, save, and "more" (the system chooser) last,
 * which can be taken away and put back.
 */
public class SharePicViewDialog extends BaseShareView {

    private ShareClickListener mShareClickListener;
    private PicItem mMoreItem;

    public SharePicViewDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void setShareClickListener(ShareClickListener listener) {
        mShareClickListener = listener;
    }

    /**
     * The order gives the positions passed to the listener (ShareManager.POSITION_*).
     */
    @Override
    public void initData() {
        mItems = new ArrayList<PicItem>();
        mItems.add(new PicItem(R.drawable.album_photo_share_by_weixin, getContext().getString(R.string.share_wechat_friend)));
        mItems.add(new PicItem(R.drawable.album_photo_share_by_weixin_timeline, getContext().getString(R.string.share_wechat_moments)));
        mItems.add(new PicItem(R.drawable.album_share_pohto_by_qq_zone, getContext().getString(R.string.share_QQ_zone)));
        mItems.add(new PicItem(R.drawable.album_share_photo_by_sina_weibo, getContext().getString(R.string.share_sina_weibo)));
        mItems.add(new PicItem(R.drawable.album_photo_share_by_qq, getContext().getString(R.string.share_QQ_friend)));
        mItems.add(new PicItem(R.drawable.album_photo_share_save, getContext().getString(R.string.share_save_to_local)));
        mMoreItem = new PicItem(R.drawable.album_photo_share_more, getContext().getString(R.string.share_more));
        mItems.add(mMoreItem);
    }

    /**
     * Puts "more" back as the last item. Works once the sheet is shown.
     */
    public void addMorBtn() {
        if (!mItems.contains(mMoreItem)) {
            mItems.add(mMoreItem);
            notifyItemsChanged();
        }
    }

    /**
     * Takes "more" away. Works once the sheet is shown.
     */
    public void removeMorBtn() {
        if (mItems.remove(mMoreItem)) {
            notifyItemsChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mShareClickListener != null) {
            mShareClickListener.onShareItemClick(this, position);
        }
    }

    public interface ShareClickListener {
        void onShareItemClick(SharePicViewDialog dialog, int position);
    }
}
