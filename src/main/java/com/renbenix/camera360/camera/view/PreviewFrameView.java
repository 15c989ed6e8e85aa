/*
 * Draws an opaque black mask over everything outside a frame rectangle supplied by a
 * PreviewRectInterface. With no interface, or when it returns no rectangle, only the default View
 * drawing runs. The frame is clamped to the canvas clip bounds before the mask is built, so the
 * hole never reaches past the drawable area.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renbenix.camera360.photoedit.PreviewRectInterface;

public class PreviewFrameView extends View {
	
	private PreviewRectInterface previewRectInterface = null;
	private Paint backPaint = null;
	private Rect cRect = new Rect();

	public PreviewFrameView(Context context) {
		super(context);
		init();
	}
	
	public PreviewFrameView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}
	
	public PreviewFrameView(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
		init();
	}

	@Override
    protected void onDraw(Canvas canvas)
    {
        if (null == previewRectInterface)
        {
            super.onDraw(canvas);
        }
        else
        {
            Rect rect = previewRectInterface.getFrameRect();
            if (null == rect)
            {
                super.onDraw(canvas);
            }
            else
            {
                // Clamps the frame to the clip: with clip (0, 0, 1080, 1920) and frame (-10, 420,
                // 1080, 1500), left becomes 0 and the hole is (0, 420, 1080, 1500).
                canvas.getClipBounds(cRect);
                int left = rect.left;
                int right = rect.right;
                int top = rect.top;
                int bottom = rect.bottom;

                if (cRect.left > left)
                {
                    left = cRect.left;
                }
                if (cRect.top > top)
                {
                    top = cRect.top;
                }
                if (cRect.right < right)
                {
                    right = cRect.right;
                }
                if (cRect.bottom < bottom)
                {
                    bottom = cRect.bottom;
                }

                // The outer rectangle runs clockwise and the inner one counter-clockwise, so under
                // the path's default winding fill the inner area cancels out. Only the band around
                // the frame is painted, which in that example is y 0 to 420 and 1500 to 1920.
                Path path = new Path();
                path.addRect(cRect.left, cRect.top, cRect.right, cRect.bottom, Path.Direction.CW);
                path.addRect(left, top, right, bottom, Path.Direction.CCW);

                canvas.drawPath(path, backPaint);
                super.onDraw(canvas);
           }
        }

    }

	public void setPreviewRectInterface(PreviewRectInterface previewRectInterface)
	{
		this.previewRectInterface = previewRectInterface;
	}
	
	private void init()
	{
		backPaint = new Paint();
        backPaint.setColor(0xFF000000);
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.FILL);
	}
}
