/*
 * Paints two vertical bands in the timeline background colour, growing inward from the left and
 * right edges. setCoverRate sets their combined width as a fraction of the view width and redraws.
 */
package us.renbenix.baby360.timeline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import us.renbenix.baby360.R;

public class LoadMoreCoverView extends View{
	private Paint mPaint;
	private float mCoverRate;
	private int mCoverColor = Color.WHITE;
	
	public LoadMoreCoverView(Context context) {
		super(context);
		init();
	}
	public LoadMoreCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public LoadMoreCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getContext().getResources().getColor(R.color.timeline_bg_color));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();
		
		// Each band gets half of the covered share. Width 400 with rate 0.5 gives 100 px per side,
		// covering 0–100 and 300–400; rate 1 covers the whole view, and rate 0 draws empty rects.
		int dis = (int) (width * mCoverRate * 0.5f);
		// 左侧遮盖
		canvas.drawRect(0, 0, dis, height, mPaint);
		// 右侧遮盖
		canvas.drawRect(width - dis, 0, width, height, mPaint);
	}
	
	public void setCoverRate(float coverRate) {
		this.mCoverRate = coverRate;
		// 刷新视图
		invalidate();
	}
}
