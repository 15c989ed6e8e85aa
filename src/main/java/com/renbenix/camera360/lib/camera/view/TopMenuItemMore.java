/*
 * Menu row that inflates a text label and a "new" marker image into itself. It takes the label
 * from the standard android:text attribute and exposes both child views through getters.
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

import us.renbenix.baby360.R;

public class TopMenuItemMore extends LinearLayout {
    
    private TextView tvTextView = null;
    
    private ImageView imgNewTagView;

    public TopMenuItemMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TopMenuItemMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopMenuItemMore(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Every constructor ends here, and the one without attributes skips the label lookup.
     * getString(0) returns null when android:text is absent, which leaves the label empty.
     */
    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.top_menu_item_more, this);
        tvTextView = (TextView) view.findViewById(R.id.tv_top_menu_item);
        imgNewTagView = (ImageView) view.findViewById(R.id.img_top_menu_item_new);
        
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
    
    public TextView getTextView() {
        return tvTextView;
    }
    
    public ImageView getImgNewTagView() {
        return imgNewTagView;
    }
    
    /**
     * Does not call super, so isEnabled() keeps its earlier value. Enabling only toggles
     * clickability and picks the text colours from CameraTopMenuView.mTextColorRes, index 1 when
     * enabled and 0 when disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setClickable(enabled);

        if (tvTextView != null) {
            ColorStateList colorStates = enabled ? CameraTopMenuView.mTextColorRes[1] : CameraTopMenuView.mTextColorRes[0];
            tvTextView.setTextColor(colorStates);
        }
    }
}
