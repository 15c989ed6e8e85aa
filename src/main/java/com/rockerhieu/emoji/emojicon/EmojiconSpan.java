package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws one emoji's drawable in place of its characters, size pixels high. The width follows the
 * drawable's own aspect ratio; a drawable without an intrinsic size is drawn square.
 */
public class EmojiconSpan extends DynamicDrawableSpan {
    private final Context mContext;
    private final int mResourceId;
    private final int mSize;
    private Drawable mDrawable;

    /**
     * @param verticalAlignment DynamicDrawableSpan.ALIGN_BOTTOM (0) or ALIGN_BASELINE (1)
     */
    public EmojiconSpan(Context context, int resourceId, int size, int verticalAlignment) {
        super(verticalAlignment);
        mContext = context;
        mResourceId = resourceId;
        mSize = size;
    }

    @Override
    public Drawable getDrawable() {
        if (mDrawable == null) {
            mDrawable = mContext.getResources().getDrawable(mResourceId);
            int width = mSize;
            int intrinsicWidth = mDrawable.getIntrinsicWidth();
            int intrinsicHeight = mDrawable.getIntrinsicHeight();
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                width = mSize * intrinsicWidth / intrinsicHeight;
            }
            mDrawable.setBounds(0, 0, width, mSize);
        }
        return mDrawable;
    }
}
