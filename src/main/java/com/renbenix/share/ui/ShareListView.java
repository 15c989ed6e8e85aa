/*
 * A dialog anchored to the bottom of the screen that lists share targets as full-width rows and
 * reports the chosen row's id to a listener. The constructor builds one visibility record per item
 * constant. initShowItems then decides which rows are visible, from installed apps, the
 * cloud-album flag and a country or language check. Each show() rebuilds the rows from those
 * records, and a click reads the item id back from the row's tag. Rotation is passed on to the
 * root RotateLayout.
 */
package com.renbenix.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.ui.Rotatable;
import com.renbenix.camera360.lib.ui.RotateLayout;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.Util;
import com.renbenix.share.ShareManager;
import com.renbenix.share.bind.BindManager;
import com.renbenix.share.website.WebSiteDefaultControl;

import java.util.ArrayList;
import java.util.Locale;

import us.renbenix.baby360.R;

public class ShareListView extends Dialog implements Rotatable, View.OnClickListener {
    /**
     * Each constant is also the item's index in mIsItemShowList, because the constructor adds
     * items in this order. get(ITEM_...) depends on that, so the values must stay 0..9 and in this
     * order.
     */
    public static final int ITEM_LOCAL_QQ = 0;
    public static final int ITEM_LOCAL_WX = 1;
    public static final int ITEM_LOCAL_WX_FRIENDS = 2;
    public static final int ITEM_LOCAL_INSTAGRAM = 3;
    public static final int ITEM_BEETALK_CHAT = 4;
    public static final int ITEM_BEETALK_BUZZ = 5;
    public static final int ITEM_LOCAL_SMS = 6;
    public static final int ITEM_WEBSITE = 7;
    public static final int ITEM_OTHER = 8;
    /**
     * Kept private because cancel is handled inside onClick and is never reported to the listener.
     */
    private static final int ITEM_CANCEL = 9;

    private ShareClickListener mOnClickListener;
    private ArrayList<ItemShowStatus> mIsItemShowList = new ArrayList<ItemShowStatus>();
    /**
     * Rows without their own background take these eight drawables in turn, wrapping back to the
     * first after the last.
     */
    private int[] mItemShowBgRes = new int[]{R.drawable.bg_share_list_item_0, R.drawable
            .bg_share_list_item_qq, R.drawable.bg_share_list_item_wechat, R.drawable.bg_share_list_item_wechat_friends, R.drawable
            .bg_share_list_item_instagram, R.drawable.bg_share_list_item_social_network, R.drawable.bg_share_list_item_1, R.drawable
            .bg_share_list_item_2};//set bg color for each item
    private int mItemCancelBgRes = R.drawable.bg_share_list_item_cancel;
    private RotateLayout mRotateLayout;
    private int mOrientation = 0;
    private LinearLayout mContainer;

    public interface ShareClickListener {
        void onShareItemClick(int itemType);
    }

    public ShareListView(Activity context) {
        super(context, R.style.RenbeNixApiDialog);

        // add(index, item) is only valid here because each index equals the current list size;
        // adding out of order would throw or shift entries.
        mIsItemShowList.add(ITEM_LOCAL_QQ, new ItemShowStatus(ITEM_LOCAL_QQ, R.string.big_picture_share_item_qq, false));
        mIsItemShowList.add(ITEM_LOCAL_WX, new ItemShowStatus(ITEM_LOCAL_WX, R.string.big_picture_share_item_wx_chats, false));
        mIsItemShowList.add(ITEM_LOCAL_WX_FRIENDS, new ItemShowStatus(ITEM_LOCAL_WX_FRIENDS, R.string.big_picture_share_item_wx_friends, false));
        mIsItemShowList.add(ITEM_LOCAL_INSTAGRAM, new ItemShowStatus(ITEM_LOCAL_INSTAGRAM, R.string.big_picture_share_item_instagram, false));
        mIsItemShowList.add(ITEM_BEETALK_CHAT, new ItemShowStatus(ITEM_BEETALK_CHAT, R.string.big_picture_share_item_beetalk_chats, false));
        mIsItemShowList.add(ITEM_BEETALK_BUZZ, new ItemShowStatus(ITEM_BEETALK_BUZZ, R.string.big_picture_share_item_beetalk_buzz, false));
        mIsItemShowList.add(ITEM_LOCAL_SMS, new ItemShowStatus(ITEM_LOCAL_SMS, R.string.big_picture_share_item_sms, false));
        // Only the website, other and cancel rows are visible by default, so they are the only
        // rows shown if initShowItems is never called.
        mIsItemShowList.add(ITEM_WEBSITE, new ItemShowStatus(ITEM_WEBSITE, R.string.big_picture_share_item_website, true));
        mIsItemShowList.add(ITEM_OTHER, new ItemShowStatus(ITEM_OTHER, R.string.big_picture_share_item_other, true));
        ItemShowStatus cancelItem = new ItemShowStatus(ITEM_CANCEL, R.string.cancel, true);
        cancelItem.setBgResId(mItemCancelBgRes);

        mIsItemShowList.add(ITEM_CANCEL, cancelItem);
        setContentView(R.layout.ab_layout_share_list);

        mRotateLayout = (RotateLayout) findViewById(R.id.share_rl);
        mContainer = (LinearLayout) mRotateLayout.findViewById(R.id.share_item_container);
        // Applies the starting orientation 0 without animation, so the layout begins unrotated.
        setOrientation(mOrientation, false);
        BindManager.getWebSitesSilence(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to the full display width and docks it to the bottom. The popup
        // animation is applied only when the setting model enables animations.
        WindowManager m = (WindowManager) getContext().getSystemService(Context
                .WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();


        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setGravity(Gravity.BOTTOM);
        if (CameraBusinessSettingModel.instance().getAnimationEnable()) {
            getWindow().setWindowAnimations(R.style.popup_dialog);
        }
        getWindow().setAttributes(p);

    }

    @SuppressWarnings("deprecation")
    private void refreshUI() {
        // Counts only visible rows that lack their own background. For example, if the QQ row is
        // hidden and the WX row is shown, WX gets drawable 0. Cancel has its own background and
        // does not advance the count.
        int showIndex = 0;
        ImageView shareSite_icon_1 = null;
        ImageView shareSite_icon_2 = null;
        ImageView shareSite_icon_3 = null;
        ArrayList<ImageView> webSiteImageViewList = new ArrayList<>();
        // The rows are cleared and rebuilt on every call, so visibility changes made since the
        // last show take effect.
        mContainer.removeAllViews();
        for (ItemShowStatus isis : mIsItemShowList) {
            if (isis.isShow) {
                View view;
                // The website row is inflated from a layout that holds three icon slots. They are
                // collected in order so that bitmaps can be assigned to them below.
                if (isis.itemId == ITEM_WEBSITE) {

                    view = LayoutInflater.from(getContext()).inflate(R.layout.ab_layout_share_item_website,
                            null);
                    shareSite_icon_1 = (ImageView) view.findViewById(R.id.share_site_icon_1);
                    shareSite_icon_2 = (ImageView) view.findViewById(R.id.share_site_icon_2);
                    shareSite_icon_3 = (ImageView) view.findViewById(R.id.share_site_icon_3);
                    webSiteImageViewList.add(shareSite_icon_1);
                    webSiteImageViewList.add(shareSite_icon_2);
                    webSiteImageViewList.add(shareSite_icon_3);

                } else {
                    TextView textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(0xFF8B6810);
                    textView.setTextSize(16);
                    textView.setClickable(true);
                    int padding = Util.dpToPixel(5);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setText(isis.nameResId);
                    view = textView;

                }
                if (isis.hasBgResId()) {
                    view.setBackgroundResource(isis.bgResId);
                } else {
                    view.setBackgroundResource(mItemShowBgRes[showIndex]);
                    showIndex++;
                    showIndex %= mItemShowBgRes.length;
                }

                // Every row is full width with a fixed height taken from a dimension resource.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R
                        .dimen.share_selectd_item_height));
                // The item id stored as the tag is what onClick reads to know which row was
                // pressed.
                view.setTag(isis.itemId);
                view.setOnClickListener(this);
                mContainer.addView(view, ll);
            }
        }

        //set share site icon
        ArrayList<Bitmap> webSiteBindBitmapsList = WebSiteDefaultControl.getDefShareBitmapList(getContext(),
                3);

        // At most three bitmaps are applied, in order, to the icon slots. A null list leaves the
        // icons as they are.
        if (webSiteBindBitmapsList != null) {
            for (int i = 0; i < webSiteBindBitmapsList.size(); i++) {
                if (i == 3) {
                    break;
                }
                webSiteImageViewList.get(i).setImageBitmap(webSiteBindBitmapsList.get(i));

            }
        }

    }

    public void setOnClickListener(ShareClickListener shareClickListener) {
        mOnClickListener = shareClickListener;
    }

    /**
     * initialization show items and its icon
     *
     * @param isCloudAlbum flag for cloud album activity
     */
    public void initShowItems(boolean isCloudAlbum) {
        // Must run before show() for these checks to affect the rows. Both WX rows follow the same
        // install check.
        boolean installedQQ = ShareManager.validateQQInstall(getContext());
        boolean installedWX = ShareManager.validateWeChatInstall(getContext());
        mIsItemShowList.get(ITEM_LOCAL_QQ).isShow = installedQQ;
        mIsItemShowList.get(ITEM_LOCAL_WX).isShow = installedWX;
        mIsItemShowList.get(ITEM_LOCAL_WX_FRIENDS).isShow = installedWX;
        // Cloud album mode shows SMS and hides other, Instagram and both BeeTalk rows. Outside it,
        // SMS is hidden and other is shown.
        if (isCloudAlbum) {
            mIsItemShowList.get(ITEM_OTHER).isShow = false;
            mIsItemShowList.get(ITEM_LOCAL_SMS).isShow = true;
            mIsItemShowList.get(ITEM_LOCAL_INSTAGRAM).isShow = false;
            mIsItemShowList.get(ITEM_BEETALK_CHAT).isShow = false;
            mIsItemShowList.get(ITEM_BEETALK_BUZZ).isShow = false;
        } else {
            mIsItemShowList.get(ITEM_OTHER).isShow = true;
            mIsItemShowList.get(ITEM_LOCAL_SMS).isShow = false;
            boolean installedInstagram = ShareManager.validateLocalAppInstall(getContext(),
                    "com.instagram.android");
            boolean showBeeTalk = true;
            // A stored country code takes priority, and only "th" shows BeeTalk. With no code
            // stored and no request in progress, the default locale language decides: "th" shows
            // BeeTalk and saves "th" so later calls take the first branch; otherwise BeeTalk is
            // hidden and a country request is started. While a request is in progress, BeeTalk
            // stays hidden.
            String countryCode = PGCameraPreferences.get().getUserCountryCode();
            GLogger.d("cx", "countryCode:" + countryCode);
            if (countryCode != null && countryCode.length() > 0) {
                if ("th".equalsIgnoreCase(countryCode)) {
                    showBeeTalk = true;
                } else {
                    showBeeTalk = false;
                }
            } else if (!ShareManager.duringReqNationForBeeTalk()) {
                if ("th".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                    showBeeTalk = true;
                    PGCameraPreferences.get().setUserCountryCode("th");
                } else {
                    showBeeTalk = false;
                    ShareManager.reqNationForBeeTalk(getContext());
                }

            } else {
                showBeeTalk = false;
            }

            mIsItemShowList.get(ITEM_LOCAL_INSTAGRAM).isShow = installedInstagram;
            mIsItemShowList.get(ITEM_BEETALK_CHAT).isShow = showBeeTalk;
            mIsItemShowList.get(ITEM_BEETALK_BUZZ).isShow = showBeeTalk;
        }
    }

    @Override
    public void show() {
        refreshUI();
        super.show();
    }

    //hiding dismisses the dialog
    @Override
    public void hide() {
        super.dismiss();
    }


    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Only the root layout is rotated. The null check covers calls made before mRotateLayout
        // has been found.
        Rotatable[] indicators = {
                mRotateLayout
        };
        for (Rotatable indicator : indicators) {
            if (indicator != null) {
                indicator.setOrientation(orientation, animation);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // -1 is the no-item value. A missing or non-Integer tag makes the unboxing cast throw,
        // which is caught, so the click is ignored.
        int itemId = -1;
        try {
            itemId = (Integer) v.getTag();
        } catch (Exception ignore) {
        }
        if (itemId >= 0) {
            // Cancel only closes the dialog. Any other item is reported to the listener, if one is
            // set, before the dialog closes.
            if (itemId == ITEM_CANCEL) {
                hide();
            } else {
                if (mOnClickListener != null) {
                    mOnClickListener.onShareItemClick(itemId);
                }
                hide();
            }
        }
    }

    /**
     * Visibility and appearance for one row. A bgResId of -1 means no fixed background, so
     * refreshUI takes a colour from the shared list instead.
     */
    private static class ItemShowStatus {
        public int nameResId;
        public boolean isShow;
        public int itemId;
        public int bgResId = -1;

        public ItemShowStatus(int itemId, int nameResId, boolean isShow) {
            this.itemId = itemId;
            this.nameResId = nameResId;
            this.isShow = isShow;
        }

        public void setBgResId(int bgResId) {
            this.bgResId = bgResId;
        }

        public boolean hasBgResId() {
            return bgResId != -1;
        }
    }
}
