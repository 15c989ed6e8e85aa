/*
 * Draws a tap-to-capture hint: a text label on a black background drawable, centered horizontally
 * on the tap rectangle supplied by a PreviewRectInterface and placed a fixed offset below that
 * rectangle's top. Nothing is drawn until setPreviewRectInterface provides an interface whose
 * rectangle is non-null. Offsets are given for a 1280 px reference and scaled by the canvas width
 * on each draw.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renbenix.camera360.photoedit.PreviewRectInterface;

import us.renbenix.baby360.R;

/**
 * 提示用户点击屏幕进行拍照
 */

public class TapCaptureTipView extends View {

    private float mDelata = 40f;
    private float mStrokeWidth = 4f;
    /**
     * Reference size in pixels in which mDelata and mStrokeWidth are expressed.
     */
    private float mOrgHeightPix = 1280f;
    private int mAlpha = 153;
    private Paint mPaint = new Paint();

    private PreviewRectInterface previewRectInterface = null;
    private Rect textRect = null;
    private Paint textPaint = null;
    private Rect backPadding = null;

    public TapCaptureTipView(Context context) {
        super(context);
        init();
    }

    public TapCaptureTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TapCaptureTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setAlpha(mAlpha);
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFFFFF00);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (previewRectInterface == null) {
            super.onDraw(canvas);
            return;
        }

        Rect rect = previewRectInterface.getTouchTapRect();
        if(rect == null) {
            super.onDraw(canvas);
        } else {
            int top = rect.top;
            // Ratio of the reference size to the canvas width; dividing by it scales the design
            // offsets down. A 640 px wide canvas gives 2, so the 40 px offset becomes 20, and a
            // rectangle top of 300 places the background at y 320.
            float density = mOrgHeightPix / (float)canvas.getWidth();
            float strokeWidth = mStrokeWidth / density;
            mPaint.setStrokeWidth(strokeWidth);

            float delta = mDelata / density;
            float y1 = top + delta;

            // Allocates the text paint and rectangles on the first draw; later draws reuse them.
            initRect();

            float textSize = getContext().getResources().getDimension(R.dimen.touch_snap_tips_text_size);
            textPaint.setTextSize(textSize);
            String text = getContext().getResources().getString(R.string.camera_tap_to_capture);
            textPaint.getTextBounds(text, 0, text.length(), textRect);
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);

            Drawable drawable = getContext().getResources().getDrawable(R.drawable.bg_circle_black);
            drawable.getPadding(backPadding);

            float x0 = (( rect.left + rect.right ) / 2.0f);
            // x1 is the vertical top of the background, not an x coordinate.
            float x1 = y1;
            // draw background
            float fontW =  textRect.right - textRect.left;
            float fontH = textRect.bottom - textRect.top;
            // textRect.top is negative, being the glyph top above the baseline, so the text drawn
            // below gets its baseline at x1 plus half the spare height minus textRect.top. For
            // example, fontH 30, top -24 and vertical padding 20 give backH 50 and a baseline at
            // x1 + 34, so the glyphs run from x1 + 10 to x1 + 40, centered.
            float backW = backPadding.left + backPadding.right + fontW;
            float backH = backPadding.top + backPadding.bottom + fontH;
            // The background is the text bounds grown by the drawable's padding, centered on x0
            // with its top at x1.
            drawable.setBounds((int)(x0 - backW / 2.0f) , (int)(x1), (int)(backW / 2.0f + x0), (int)(x1 + backH));
            drawable.draw(canvas);
            // draw text..
            canvas.drawText(text, 0, text.length(), (int)(x0 - fontW / 2.0f), (int)((backH - fontH) / 2.0f + x1 - textRect.top), textPaint);
        }
    }

    /**
     * Setting the interface does not trigger a redraw; a later invalidate is needed for the hint
     * to appear.
     */
    public void setPreviewRectInterface(PreviewRectInterface previewRectInterface) {
        this.previewRectInterface = previewRectInterface;
    }

    private void initRect() {
        if(textPaint == null) textPaint = new Paint();
        if (textRect == null) textRect = new Rect();
        if (backPadding == null) backPadding = new Rect();
    }

}
