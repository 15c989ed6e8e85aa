/*
 * Shows the latest capture thumbnail inside a 1 px white border, keeping the previous thumbnail in
 * a background image view and placing the new one in a foreground view stacked above it,
 * optionally animated. mLastBitmap carries the last shown bitmap between calls so the next
 * setThumb can move it behind. Orientation changes are applied to both image views together.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.camera360.ui.AnimUtils;

public class ThumbnailView extends FrameLayout {
    private RotateImageView mBackground;
    private RotateImageView mForeGround;
    /**
     * Low-alpha white shown when there is no thumbnail.
     */
    private static final int TRAN_WHITE = 0x1AFFFFFF;
    private Bitmap mLastBitmap;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-pixel padding over a white background forms the border around the images.
        setPadding(1, 1, 1, 1);
        setBackgroundColor(Color.WHITE);
        mBackground = new RotateImageView(context);
        mForeGround = new RotateImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mForeGround.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addView(mBackground);
        // Added last, the foreground draws over the background.
        this.addView(mForeGround);
    }

    public ThumbnailView(Context context) {
        this(context, null);
    }

    /**
     * Animates only when a live previous bitmap exists, so the first thumbnail appears without
     * motion.
     */
    public void setThumb(Bitmap thumb) {
        if (mLastBitmap != null && !mLastBitmap.isRecycled()) {
            setThumb(thumb, true);
        } else {
            setThumb(thumb, false);
        }
    }

    /**
     * Bitmaps are never recycled here. A null or recycled thumb clears both views and the
     * remembered bitmap, and the white border color comes back with the next valid thumb.
     */
    public void setThumb(Bitmap thumb, boolean needAnim) {

        if (thumb != null && !thumb.isRecycled()) {
            setBackgroundColor(Color.WHITE);
            if (mLastBitmap != null && !mLastBitmap.isRecycled()) {
                mBackground.setImageBitmap(mLastBitmap);
            } else {
                mBackground.setImageBitmap(null);
            }
            mForeGround.setImageBitmap(thumb);
            if (needAnim) {
                AnimUtils.moveUpToCenter(mForeGround);
            }

            mLastBitmap = thumb;
        } else {
            setBackgroundColor(TRAN_WHITE);
            mForeGround.setImageBitmap(null);
            mBackground.setImageBitmap(null);
            mLastBitmap = null;
        }
    }

    public void setOrientation(int orientation, boolean animation) {
        mBackground.setOrientation(orientation, animation);
        mForeGround.setOrientation(orientation, animation);
    }

    public RotateImageView getForegroundView() {
        return mForeGround;
    }

    public RotateImageView getBackgroundView() {
        return mBackground;
    }

}
