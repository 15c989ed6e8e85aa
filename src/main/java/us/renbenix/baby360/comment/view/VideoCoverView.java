/*
 * An image view that always draws its drawable stretched to fill its bounds, keeping the parent's
 * fixed-width behaviour but never resizing its height to match the drawable.
 */
package us.renbenix.baby360.comment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import us.renbenix.uilext.view.FixedWidthImageView;

public class VideoCoverView extends FixedWidthImageView {

    /**
     * Each constructor sets FIT_XY after calling super, so the stretch applies however the view is
     * built or inflated.
     */
    public VideoCoverView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public VideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public VideoCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_XY);
    }

    // Height is not derived from the drawable; the cover is stretched to the view bounds.
    @Override
    protected void updateHeightByDrawable(int width, Drawable drawable) {
    }
}
