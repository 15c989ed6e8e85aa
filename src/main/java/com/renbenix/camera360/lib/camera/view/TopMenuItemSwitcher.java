/*
 * Menu row with a text label and an on/off image, labelled from android:text like the other top
 * menu items. The checked state lives only in mChecked and shows through the image swapped in
 * setChecked, so nothing here toggles it on click.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.lib.util.ViewUtils;

import us.renbenix.baby360.R;

public class TopMenuItemSwitcher extends LinearLayout {
    private TextView tvTextView = null;
    
    private ImageView mSwitchView;
    
    /**
     * Starts false, but the switch image is only set by setChecked, so the layout's own image
     * shows until that is first called.
     */
    private boolean mChecked = false;

    public TopMenuItemSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TopMenuItemSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopMenuItemSwitcher(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.top_menu_item_switcher, this);
        tvTextView = (TextView) view.findViewById(R.id.tv_top_menu_item);
        mSwitchView = (ImageView) view.findViewById(R.id.img_top_menu_item);
        
        if (attrs != null) {
            int[] attrsArray = new int[] {
                android.R.attr.text
            };
            TypedArray typedArray = context.obtainStyledAttributes(attrs, attrsArray);
            String textValue = typedArray.getString(0);
            tvTextView.setText(textValue);
            typedArray.recycle();
        }
    }
    
    public ImageView getSwichView() {
        return mSwitchView;
    }
    
    public boolean isChecked() {
        return mChecked;
    }
    
    /**
     * Index 1 of CameraTopMenuView.sOtherSettingSwitchImgRes is the checked image and index 0 the
     * unchecked one.
     */
    public void setChecked(boolean bChecked) {
        mChecked = bChecked;
        int index = mChecked ? 1 : 0;
        mSwitchView.setImageResource(CameraTopMenuView.sOtherSettingSwitchImgRes[index]);
    }
    
    /**
     * Does not call super, so isEnabled() is unchanged. The switch image gets 255f when enabled
     * and 102f when disabled through ViewUtils, and the label colour uses index 1 when enabled and
     * 0 when disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setClickable(enabled);
        ViewUtils.setViewAlpha(mSwitchView, enabled ? 255f : 102f);

        if (tvTextView != null) {
            ColorStateList colorStates = enabled ? CameraTopMenuView.mTextColorRes[1] : CameraTopMenuView.mTextColorRes[0];
            tvTextView.setTextColor(colorStates);
        }
    }
}
