/*
 * Draws one indicator dot as an anti-aliased filled circle centered in the view, using the
 * selected or unselected color as ExpressionPointLayout toggles its selected state.
 */
package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * tab上的pointview
 */
class ExpressionPointView extends View {

    private int mSelectedColor = Color.BLACK;
    private int mUnSelectedColor = Color.GRAY;
    private Paint mPaint = new Paint();

    public ExpressionPointView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
    }

    /**
     * The color setters don't redraw; a new color appears on the next onDraw.
     */
    public void setSelectedColor(int selectedColor){
        mSelectedColor = selectedColor;
    }

    public void setUnSelectedColor(int unSelectedColor){
        mUnSelectedColor = unSelectedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is half the smaller side, so a 3 by 5 pixel view gets a 1.5 pixel circle.
        float radius = Math.min(getWidth(), getHeight())/2.0f;
        float cx = getWidth()/2.0f;
        float cy = getHeight()/2.0f;
        if(isSelected()){
            mPaint.setColor(mSelectedColor);
        }else{
            mPaint.setColor(mUnSelectedColor);
        }
        canvas.drawCircle(cx, cy, radius, mPaint);
    }

}
