package com.renbenix.camera360.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.renbenix.baby360.R;

/**
 * A row of the settings screen: title on the left; a description, a "new" mark and a "more"
 * arrow on the right. The screen sets the texts and shows or hides the parts.
 */
public class SettingMainItemMore extends RelativeLayout {

    private TextView mTitle;
    private TextView mDescription;
    private ImageView mNewImage;
    private ImageView mNextImage;

    public SettingMainItemMore(Context context) {
        this(context, null);
    }

    public SettingMainItemMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_main_item_more_titleview, this, true);
        mTitle = (TextView) findViewById(R.id.setting_item_title);
        mDescription = (TextView) findViewById(R.id.setting_item_description);
        mNewImage = (ImageView) findViewById(R.id.setting_item_new);
        mNextImage = (ImageView) findViewById(R.id.setting_item_next);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getDescription() {
        return mDescription;
    }

    public ImageView getNewImage() {
        return mNewImage;
    }

    public ImageView getNextImage() {
        return mNextImage;
    }
}
