/*
 * Edit text that, after its normal drawing, paints the number of characters left out of a fixed 40
 * near its bottom-right corner in a small grey anti-aliased paint.
 */
package com.renbenix.camera360.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带字数限制的输入框
 *
 */
public class LimitWordEditText extends EditText {
    private TextPaint mTextPaint;
    private int mMaxLength;

    private LimitWordEditText (Context context){
        this(context,null);
    }

    public LimitWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LimitWordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * init default value
     */
    private void init(){
        // default value
        mMaxLength = 40;

        // The counter paint copies the view paint's density so the size 13 scales to pixels, e.g.
        // 13 × 2.0 = 26 px on a density-2 screen.
        TextPaint srcPaint = getPaint();
        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mTextPaint.density = srcPaint.density ;
        mTextPaint.setColor(Color.parseColor("#dbdbdb"));
        mTextPaint.setTextSize(13 * mTextPaint.density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 在右下角绘制剩余可输入字数
        String curCount = String.valueOf(mMaxLength - getText().length());

        int bound_width = getMeasuredWidth();
        int bound_height = getMeasuredHeight();

        Rect rect = new Rect();
        mTextPaint.getTextBounds(curCount, 0, curCount.length(), rect);
        int text_width = rect.width();
        int text_height = rect.height();

        // Placed at the right edge minus the text width, less the right padding, with the baseline
        // at the bottom edge minus the text height, e.g. a 300×120 view, a 20×14 text box and
        // padding 10 draw at x 270, baseline 106.
        int x = bound_width - text_width;
        int y = bound_height - text_height;

        canvas.drawText(curCount, x - getPaddingRight(), y, mTextPaint);

    }
}
