/*
 * Text view that clips both its background fill and its emoji-capable text to a left-hand fraction
 * of the clip bounds, so raising the show rate over time reveals it left to right.
 */
package us.renbenix.baby360.photofilm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.rockerhieu.emoji.emojicon.EmojiconTextView;

public class SubtitleTextView extends EmojiconTextView {
    private int mBgColor;
    /**
     * Fraction of the width shown: 1 shows everything, 0 nothing.
     */
    private float mShowRate = 1f;
    private Paint mBgPaint = new Paint();
    private Rect mClipBounds = new Rect();

    public SubtitleTextView(Context context) {
        super(context);
    }

    public SubtitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowRate(float showRate) {
        mShowRate = showRate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore pair keeps the narrowed clip from affecting later drawing on this
        // canvas.
        canvas.save();

        canvas.getClipBounds(mClipBounds);

        // draw background
        mBgPaint.setStyle(Paint.Style.FILL);
        // With clip bounds 0 to 400 and a rate of 0.5, the visible edge lands at 200.
        int offset = (int) (mClipBounds.left + (mClipBounds.right - mClipBounds.left) * mShowRate);
        canvas.clipRect(mClipBounds.left, mClipBounds.top, offset, mClipBounds.bottom);
        mBgPaint.setColor(mBgColor);
        // Fills the whole view, but only the clipped part shows; the text drawn next is cut at the
        // same edge.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBgPaint);

        // draw content
        super.onDraw(canvas);

        canvas.restore();
    }

    public void setBgColor(int bgColor) {
        // No invalidate, so the new color appears on the next draw.
        mBgColor = bgColor;
    }
}
