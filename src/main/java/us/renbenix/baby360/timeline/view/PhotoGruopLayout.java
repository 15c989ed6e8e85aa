/*
 * Lays out three child PhotoLayout tiles according to a mode number. MODE_BANNER and 0 show only
 * the first tile; 1 shows two equal squares side by side; 2 puts a large square on the left beside
 * two small stacked squares; 3 mirrors that with the large square on the right. Measuring with any
 * other mode hides all three tiles. setPhotoLayoutMode stores the mode, passes target image sizes
 * to each tile's image view and measures again, and onMeasure and onLayout read the same mMode.
 * Height is the tallest visible tile plus vertical padding.
 */
package us.renbenix.baby360.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.lib.util.DisplayUtil;

import us.renbenix.baby360.R;

/**
 * 时间轴中的图片显示控件
 * 最多3张
 * 1张图片的时候有banner全屏图片和按宽高比显示两种形式
 */
public class PhotoGruopLayout extends ViewGroup {
    /**
     * Height-to-width ratio for mode 0, used when child1 reports no positive ratio of its own.
     */
    public static final float MODE1_RATE_DEFAULT = 0.75f;
    public static final int MODE_BANNER = -1;
	private Context mContext;
	private int mPhotoMargin;
	private PhotoLayout mChild1;
	private PhotoLayout mChild2;
	private PhotoLayout mChild3;
	
	/**
	 * Selects the arrangement. It is set only through setPhotoLayoutMode, so it is 0 until that is
	 * first called.
	 */
	private int mMode;
	
	public PhotoGruopLayout(Context context) {
		super(context);
		init();
	}
	public PhotoGruopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		mContext = getContext();
		mPhotoMargin = (int) mContext.getResources()
				.getDimension(R.dimen.timeline_photo_margin);
	}
	
	@Override
    protected void onFinishInflate() {
    	// Exactly three children are required, and each must be a PhotoLayout or the casts below
    	// fail.
    	if (getChildCount() != 3) {
    		throw new RuntimeException("PhotoGroupLayout must have 3 childs");
    	}
    	mChild1 = (PhotoLayout) getChildAt(0);
    	mChild2 = (PhotoLayout) getChildAt(1);
    	mChild3 = (PhotoLayout) getChildAt(2);
    }
	
	public void setPhotoLayoutMode(int mode) {
		// Passes a 0x0 image size; only MODE_BANNER reads those values.
		setPhotoLayoutMode(mode, 0, 0);
	}

	/**
	 * 设置显示图片的模式
	 * @param mode
	 * @param imgWidth 图片的宽度
	 * @param imgHeight 图片的高度
	 */
	public void setPhotoLayoutMode(int mode, int imgWidth, int imgHeight) {
		mMode = mode;
		setChildImageSize(imgWidth, imgHeight);
		// Measures at once with the last measured width, so children get sizes before the next
		// layout pass. Before the first measure that width is 0, and measureChilds returns without
		// doing anything.
		measureChilds(getMeasuredWidth());
	}
	
	private void setChildImageSize(int imgWidth, int imgHeight) {
		// Target sizes come from the screen width minus this view's padding, not from the measured
		// width that measureChilds uses.
		int parentWidth = DisplayUtil.getScreenWidth(mContext) - getPaddingRight() - getPaddingLeft();
		switch (mMode) {
		case MODE_BANNER:
		    // Scales the image height by the same factor that brings its width to parentWidth: a
		    // 2000x1000 image with parentWidth 1000 gives 1000 / (2000 / 1000) = 500.
		    int childHeight = (int) (imgHeight / (imgWidth * 1.0f / parentWidth));
		    mChild1.photoImageView.setImageSize(parentWidth, childHeight);
		    break;
		case 0:
			float hwRate = MODE1_RATE_DEFAULT;
			if(mChild1.getHwRate() > 0){
				hwRate = mChild1.getHwRate();
			}
			mChild1.photoImageView.setImageSize(parentWidth, (int)(parentWidth * hwRate));
			break;
		case 1:
			int childWidth = (parentWidth - mPhotoMargin) / 2;
			mChild1.photoImageView.setImageSize(childWidth, childWidth);
			mChild2.photoImageView.setImageSize(childWidth, childWidth);
			break;
		case 2:
			// With 1080 px and a margin of 10, childWidth is (1080 - 20) / 3 = 353 and the large
			// tile is 353 * 2 + 10 = 716, which equals two small tiles plus the margin between
			// them.
			childWidth = (parentWidth  - mPhotoMargin * 2) / 3;
			mChild1.photoImageView.setImageSize(childWidth * 2 + mPhotoMargin, childWidth * 2 + mPhotoMargin);
			mChild2.photoImageView.setImageSize(childWidth, childWidth);
			mChild3.photoImageView.setImageSize(childWidth, childWidth);
			
			break;
		case 3:
			childWidth = (parentWidth  - mPhotoMargin * 2) / 3;
			mChild1.photoImageView.setImageSize(childWidth , childWidth);
			mChild2.photoImageView.setImageSize(childWidth, childWidth);
			mChild3.photoImageView.setImageSize(childWidth * 2 + mPhotoMargin, childWidth * 2 + mPhotoMargin);
			break;
		}
	}
	
	private void measureChilds(int widthSize) {
		// 宽度未确定时不测量
		if (widthSize <= 0) {
			return;
		}
		switch (mMode) {
		//banner模式
		case MODE_BANNER:
		    // 只有child1 可见
            ImageLoader.getInstance().cancelDisplayTask(mChild2.photoImageView.imageViewAware);
            // Tiles that become GONE have their pending image loads cancelled.
            ImageLoader.getInstance().cancelDisplayTask(mChild3.photoImageView.imageViewAware);
            mChild1.setVisibility(VISIBLE);
            mChild2.setVisibility(GONE);
            mChild3.setVisibility(GONE);
            // 宽高为child1图片的宽高
            int child1WidthMeasuerSpec = MeasureSpec.makeMeasureSpec(mChild1.photoImageView.imageViewAware.getWidth(), MeasureSpec.EXACTLY);
            int child1HeidthMeasuerSpec = MeasureSpec.makeMeasureSpec(mChild1.photoImageView.imageViewAware.getHeight(), MeasureSpec.EXACTLY);
            mChild1.measure(child1WidthMeasuerSpec, child1HeidthMeasuerSpec);
		    break;
		case 0:
		    // 只有child1 可见
            ImageLoader.getInstance().cancelDisplayTask(mChild2.photoImageView.imageViewAware);
            ImageLoader.getInstance().cancelDisplayTask(mChild3.photoImageView.imageViewAware);
            mChild1.setVisibility(VISIBLE);
            mChild2.setVisibility(GONE);
            mChild3.setVisibility(GONE);
            
            float hwRate = MODE1_RATE_DEFAULT;
			if(mChild1.getHwRate() > 0){
				hwRate = mChild1.getHwRate();
			}
			// 宽度为控件宽度减去左右边距，高度按宽高比计算
			int childWidth = widthSize - getPaddingLeft() - getPaddingRight();
			// widthSize 1000 with no padding and the default ratio gives 1000x750.
			int childHeight = (int) (childWidth * hwRate);
            child1WidthMeasuerSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            child1HeidthMeasuerSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            mChild1.measure(child1WidthMeasuerSpec, child1HeidthMeasuerSpec);
			break;
		case 1:
		    // child1 和 child2可见
		    ImageLoader.getInstance().cancelDisplayTask(mChild3.photoImageView.imageViewAware);
            mChild1.setVisibility(VISIBLE);
            mChild2.setVisibility(VISIBLE);
            mChild3.setVisibility(GONE);
            
			 // widthSize 1000 with no padding and a margin of 10 gives (1000 - 10) / 2 = 495 per
			 // square. A pixel lost to integer division lands in the gap, because onLayout
			 // right-aligns child2.
			 childWidth = (widthSize - getPaddingLeft() - getPaddingRight() - mPhotoMargin) / 2;
			 childHeight = childWidth;
            int child2WidthMeasuerSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int child2HeidthMeasuerSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            
            mChild1.measure(child2WidthMeasuerSpec, child2HeidthMeasuerSpec);
            mChild2.measure(child2WidthMeasuerSpec, child2HeidthMeasuerSpec);
			break;
		case 2:
		    // Modes 2 and 3 show every tile, so no load is cancelled.
		    mChild1.setVisibility(VISIBLE);
		    mChild2.setVisibility(VISIBLE);
		    mChild3.setVisibility(VISIBLE);
			childWidth = (widthSize - getPaddingLeft() - getPaddingRight() - mPhotoMargin * 2) / 3;
            
			// The large tile spans two small cells plus the margin, so its edge lines up with the
			// stacked pair.
			child1WidthMeasuerSpec = MeasureSpec.makeMeasureSpec(childWidth * 2 + mPhotoMargin, MeasureSpec.EXACTLY);
            child1HeidthMeasuerSpec = MeasureSpec.makeMeasureSpec(childWidth * 2 + mPhotoMargin, MeasureSpec.EXACTLY);
			mChild1.measure(child1WidthMeasuerSpec, child1HeidthMeasuerSpec);
			
			child2WidthMeasuerSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
			int child2HeightMeasuerSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
			mChild2.measure(child2WidthMeasuerSpec, child2HeightMeasuerSpec);
			mChild3.measure(child2WidthMeasuerSpec, child2HeightMeasuerSpec);
			break;
		case 3:
		    mChild1.setVisibility(VISIBLE);
            mChild2.setVisibility(VISIBLE);
            mChild3.setVisibility(VISIBLE);
		    childWidth = (widthSize - getPaddingLeft() - getPaddingRight() - mPhotoMargin * 2) / 3;
            
			child1WidthMeasuerSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            child1HeidthMeasuerSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
			mChild1.measure(child1WidthMeasuerSpec, child1HeidthMeasuerSpec);
			
			mChild2.measure(child1WidthMeasuerSpec, child1HeidthMeasuerSpec);
			
			child2WidthMeasuerSpec = MeasureSpec.makeMeasureSpec(childWidth * 2 + mPhotoMargin, MeasureSpec.EXACTLY);
			child2HeightMeasuerSpec = MeasureSpec.makeMeasureSpec(childWidth * 2 + mPhotoMargin, MeasureSpec.EXACTLY);
			mChild3.measure(child2WidthMeasuerSpec, child2HeightMeasuerSpec);
			break;

		default:
		    // 全不显示
            ImageLoader.getInstance().cancelDisplayTask(mChild1.photoImageView.imageViewAware);
            ImageLoader.getInstance().cancelDisplayTask(mChild2.photoImageView.imageViewAware);
            ImageLoader.getInstance().cancelDisplayTask(mChild3.photoImageView.imageViewAware);
            mChild1.setVisibility(GONE);
            mChild2.setVisibility(GONE);
            mChild3.setVisibility(GONE);
		    break;
		}
	}
	
	/**
	 * 测量布局, 计算布局所以view所占的大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		
		measureChilds(widthSize);
		
		// 高度设置为最高的孩子的高度
		int height = 0;
		int childHeight = 0;
		// GONE children are skipped, so hidden tiles with stale measurements add no height.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				childHeight = getChildAt(i).getMeasuredHeight();
				if (childHeight > height) {
					height = childHeight;
				}
			}
		}
		// With the mode 2 figures above, the tallest tile is 716, so the group is 716 plus top and
		// bottom padding.
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(widthSize, height);

	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// w and h are this view's own size; tiles are pinned to the right or bottom edge by
		// subtracting padding and measured size from them.
		int w = r - l;
		int h = b - t;
		switch (mMode) {
		case MODE_BANNER:
		    mChild1.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft()
                    + mChild1.getMeasuredWidth(), getPaddingTop() + mChild1.getMeasuredHeight());
		    break;
		case 0:
			mChild1.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft()
					+ mChild1.getMeasuredWidth(), getPaddingTop() + mChild1.getMeasuredHeight());
			break;
		case 1:
			// 2个图片时每张宽度约为该控件测量的宽度的一半
			mChild1.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mChild1.getMeasuredWidth(), getPaddingTop() + mChild1.getMeasuredHeight());
			// child2 takes its bottom from child1's measured height, which is the same value
			// because both were measured with one spec.
			mChild2.layout(w - getPaddingRight() - mChild2.getMeasuredWidth(), getPaddingTop(), w - getPaddingRight(), getPaddingTop() + mChild1.getMeasuredHeight());
			break;
		case 2:
			 // 第一张图应该占据3张图宽度的2/3
			mChild1.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mChild1.getMeasuredWidth(), getPaddingTop() + mChild1.getMeasuredHeight());
			mChild2.layout(w - getPaddingRight() - mChild2.getMeasuredWidth(), getPaddingTop(), w - getPaddingRight(), getPaddingTop() + mChild2.getMeasuredHeight());
			// child3 is pinned to the bottom edge. With the 353/716 figures, the small tiles sit
			// at 0–353 and 363–716, leaving the margin between them.
			mChild3.layout(w - getPaddingRight() - mChild3.getMeasuredWidth(), h - getPaddingBottom()  - mChild3.getMeasuredHeight(), w - getPaddingRight(), h - getPaddingBottom());
			break;
		case 3:
			mChild1.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mChild1.getMeasuredWidth(), getPaddingTop() + mChild1.getMeasuredHeight());
			// Mode 3 stacks child1 and child2 on the left, top and bottom, and pins the large
			// child3 to the top right.
			mChild2.layout(getPaddingLeft(), h - getPaddingBottom()  - mChild2.getMeasuredHeight(), getPaddingLeft() + mChild2.getMeasuredWidth(), h - getPaddingBottom());
			 // 第三张图应该占据3张图宽度的2/3
			mChild3.layout(w - getPaddingRight() - mChild3.getMeasuredWidth(), getPaddingTop(), w - getPaddingRight(), getPaddingTop() + mChild3.getMeasuredHeight());
			break;
		// Unknown modes lay out nothing, to match measureChilds hiding every tile.
		default:
			break;
		}
	}
	
	public int getMode() {
		return mMode;
	}
	
	/**
	 * Gap in pixels between tiles, read once from the timeline_photo_margin dimension.
	 */
	public int getPhotoMargin() {
		return mPhotoMargin;
	}
}
