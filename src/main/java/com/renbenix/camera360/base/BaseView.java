package com.renbenix.camera360.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renbenix.camera360.lib.ui.Rotatable;

/**
 * Base of the camera screen's panels (menus, preview, tap-to-capture): a RelativeLayout that
 * takes the device orientation. The panel itself keeps its layout; subclasses turn the views in
 * it that should stay upright.
 */
public class BaseView extends RelativeLayout implements Rotatable {

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
    }
}
