package com.renbenix.album.views;

import android.graphics.drawable.Drawable;

/**
 * An entry of the album's share menu: type 0 a local target (a title), type 1 a web site (an
 * icon), type 2 the "other" button. The id is the caller's and comes back with the click.
 */
public class ShareItem {
    private int mShareType;
    private int mItemId;
    private String mTitle;
    private Drawable mIcon;

    public int getShareType() {
        return mShareType;
    }

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public int getItemId() {
        return mItemId;
    }

    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }
}
