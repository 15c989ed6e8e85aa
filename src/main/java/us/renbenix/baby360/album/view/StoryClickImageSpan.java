package us.renbenix.baby360.album.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A picture in the story editor. It draws a small clear mark in its top right corner; a tap on
 * that mark removes the picture (the span and the text it covers) and tells the listener.
 */
public class StoryClickImageSpan extends ClickableImageSpan {

    /** Told after a picture has been removed from the text. */
    public interface ClearImageSpanListener {
        void onClearImage(View view);
    }

    private static final int CLEAR_MARK_DP = 24;

    private ClearImageSpanListener mListener;
    private final int mClearSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Where the drawable was last drawn, in the text layout's coordinates.
    private float mDrawX;
    private int mDrawTop;

    public StoryClickImageSpan(Context context, Drawable drawable) {
        super(drawable);
        mClearSize = (int) (context.getResources().getDisplayMetrics().density * CLEAR_MARK_DP);
    }

    public void setClearImageSpanListener(ClearImageSpanListener listener) {
        mListener = listener;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        Rect b = getDrawable().getBounds();
        mDrawX = x;
        mDrawTop = bottom - b.bottom;

        float cx = x + b.right - mClearSize / 2f;
        float cy = mDrawTop + mClearSize / 2f;
        float r = mClearSize / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(0xffffffff);
        mPaint.setStrokeWidth(r / 4);
        float d = r / 2;
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, mPaint);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, mPaint);
    }

    @Override
    public boolean onClick(View widget, Spannable buffer, MotionEvent event) {
        TextView tv = (TextView) widget;
        float x = event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
        float y = event.getY() - tv.getTotalPaddingTop() + tv.getScrollY();
        Rect b = getDrawable().getBounds();
        float right = mDrawX + b.right;
        boolean onMark = x >= right - mClearSize && x <= right
                && y >= mDrawTop && y <= mDrawTop + mClearSize;
        if (!onMark) {
            return false;
        }
        // The tap is taken on both down and up; the picture goes on up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int start = buffer.getSpanStart(this);
            int end = buffer.getSpanEnd(this);
            buffer.removeSpan(this);
            if (start >= 0 && end >= start && buffer instanceof Editable) {
                ((Editable) buffer).delete(start, end);
            }
            if (mListener != null) {
                mListener.onClearImage(widget);
            }
        }
        return true;
    }

    /** Drops the listener, so a span still held by the text no longer reaches the screen. */
    public void release() {
        mListener = null;
    }
}
