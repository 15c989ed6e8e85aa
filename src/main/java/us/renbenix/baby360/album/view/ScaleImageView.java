/*
 * Overrides setPressed, which the view system calls as a touch presses or releases the view, to
 * scale the image about its pivot to 90% while pressed and back to full size afterwards.
 */
package us.renbenix.baby360.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that shrinks a little while it is pressed.
 */
public class ScaleImageView extends ImageView {

    private static final float PRESSED_SCALE = 0.9f;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The scale is set outright, not multiplied, so repeated press calls never shrink the view
        // further.
        float scale = pressed ? PRESSED_SCALE : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
