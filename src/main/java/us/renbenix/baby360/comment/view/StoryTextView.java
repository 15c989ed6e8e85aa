/*
 * Renders a BabyStory's mixed list of text and image entries as one spannable text, with each
 * image drawn by a LoadingImageSpan sized to the view's width. Building the text does not fetch
 * images. The host passes scroll positions to onScroll, which starts ImageLoader requests for
 * spans near the visible window and releases the bitmaps of spans far from it. notifySpanChanged
 * makes the text re-measure and redraw a span whose bitmap changed, and releaseAllBitmap frees
 * every image. processStory must run first, because scrolling and lookups read the text and layout
 * it builds.
 */
package us.renbenix.baby360.comment.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.lib.util.DisplayUtil;
import com.rockerhieu.emoji.emojicon.EmojiconTextView;

import java.util.List;

import us.renbenix.baby360.album.offline.BabyStoryUploadTask;
import us.renbenix.baby360.comment.LoadingImageSpan;
import us.renbenix.baby360.comment.LoadingImageSpan.Status;
import us.renbenix.baby360.timeline.model.BabyStory;

/**
 * 故事界面的TextView表情显示类
 */
public class StoryTextView extends EmojiconTextView{

	// 图片预加载的区域为（最高点-mPreLoadDis，最底部+mPreLoadDis）
	private int mCurTop;
	private int mCurBottom;
	private int mPreLoadDis;

	public int screenWidth;

	private DisplayImageOptions mDisplayImageOptions =
			new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public boolean destroyed = false;

	public StoryTextView(Context context) {
		super(context);
		init();
	}

	public StoryTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StoryTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		screenWidth = DisplayUtil.getScreenWidth(getContext());
		// Half the screen height. Images within this distance above or below the visible window
		// still count as visible in isInVisibleArea.
		mPreLoadDis = DisplayUtil.getScreenHeight(getContext()) / 2;
	}

    /**
     * 处理故事内容显示
     * @param babyStory 故事信息
     */
	public void processStory(final BabyStory babyStory) {
        if(babyStory != null) {
            setText("");
            final List<Object> list = babyStory.getContentList();
            int width = screenWidth - getPaddingLeft() - getPaddingRight();
            int padTop = DisplayUtil.dpToPx(getContext(), 18.0f);
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj instanceof BabyStoryUploadTask.Txt) {
                    String content = ((BabyStoryUploadTask.Txt) obj).content;
                    if (content == null) {
                        content = "";
                    }
                    // The neighbours decide how a text entry is spaced. Blank text next to an
                    // image becomes a single newline, so [Img, Txt("  "), Img] appends "\n". Blank
                    // text with no image neighbour is appended as it is.
                    Object preObj = (i == 0) ? null : list.get(i - 1);
                    Object nextObj = (i == list.size() - 1) ? null : list.get(i + 1);
                    if (!(preObj instanceof BabyStoryUploadTask.Img) && !(nextObj instanceof BabyStoryUploadTask.Img)) {
                        //前后都不是图片，直接追加文字
                        append(content);
                    } else if(content == null ||TextUtils.isEmpty(content.trim())){
                        //如果content为空串,追加一个回车
                        append("\n");
                    } else {
                        append(content);
                    }
                } else if (obj instanceof BabyStoryUploadTask.Img) {
                    BabyStoryUploadTask.Img imgAddPicture = (BabyStoryUploadTask.Img) obj;
                    String imgUri = imgAddPicture.url;
                    if (!TextUtils.isEmpty(imgUri)) {
                        if (!imgUri.startsWith("http://") && !imgUri.startsWith("https://") && !imgUri.startsWith("file://")) {
                            imgUri = "file://" + imgUri;
                        }
						int imgHeight;
						// Keeps the picture's aspect ratio at the span width, and swaps the sides
						// for a quarter turn. With width 1000, a 400x300 image gives 750, or 1333
						// at rotate 90. An unknown size falls back to 3:4, which gives 750.
						if (imgAddPicture.width > 0 && imgAddPicture.height > 0) {
							if (imgAddPicture.rotate == 90 || imgAddPicture.rotate == 270) {
								imgHeight = (int) ((float) imgAddPicture.width / imgAddPicture.height * width);
							} else {
								imgHeight = (int) ((float) imgAddPicture.height / imgAddPicture.width * width);
							}
						} else {
							imgHeight = (int) (width * 0.75f);
						}
						LoadingImageSpan imageSpan = new LoadingImageSpan(this, imgAddPicture.getImageAve(),width,
                                imgHeight, imgUri);
                        imageSpan.setBottomPadding(padTop);
                        // The URI string is the placeholder text, and the span over its full
                        // length draws the image in place of those characters.
                        SpannableString spannableString = new SpannableString(imgUri);
                        spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        append(spannableString);
                    }
                }
            }
            setText(getText());
        }
	}

	@SuppressWarnings("unchecked")
    public void  notifySpanChanged(Object span){
		Editable text = getEditableText();
		if(span == null || text == null){
			return ;
		}
		int start = text.getSpanStart(span);
		int end = text.getSpanEnd(span);
		//如果获取不到在text中的位置，继续处理是无意义的
		if(start < 0 || end <= start){
			return ;
		}
		
		 // Reporting the span as changed over its unchanged range makes watchers such as the text
		 // layout re-measure and redraw it, for example after its bitmap arrives or is released.
		 SpanWatcher[] spans = text.getSpans(start, end, SpanWatcher.class);
		 for (SpanWatcher spw : spans)
			 spw.onSpanChanged(text, span, start, end, start, end);
	}
	
	public void onScroll(int scrollToShowHeight, int top, int bottom){
		// top is this view's offset inside the scrolling parent, so -top is how far the view's own
		// top has scrolled past. With top -500 and a height of 1200, the window in view
		// coordinates runs from 500 to 1700.
		mCurTop = -top;
		mCurBottom = mCurTop + scrollToShowHeight;
		
		Editable text = getEditableText();
		
		if(text == null){
			return ;
		}
		
		LoadingImageSpan spans[] = text.getSpans(0, text.length(),LoadingImageSpan.class);
		
		for(int i = 0; i < spans.length; i++){
			LoadingImageSpan img = spans[i];
			//判断图片此时是否应该显示
			if(isInVisibleArea(img)){
				if(img.status == Status.UNLOADED){
					String url = img.getUri();
					// The span is set to LOADING before the request, so later scroll events do not
					// start a second download for it.
					img.status = Status.LOADING;
					//触发图片下载
					ImageLoader.getInstance().displayImage(url, img, mDisplayImageOptions, img);
				}
			} else{
				//如果非显示区域图片正在下载，停止下载 
				ImageLoader.getInstance().cancelDisplayTask(img);
				//释放非显示区域图片所占的内存
				img.releaseBitmap();
			}
		}
	}
	
	public boolean isInVisibleArea(LoadingImageSpan img){
		if(getLayout() == null){
			return false;
		}
		int position = getEditableText().getSpanStart(img);
		int line = getLayout().getLineForOffset(position);
		int top = getLayout().getLineTop(line);
		int bottom = getLayout().getLineBottom(line);
		// An overlap test with the window widened by mPreLoadDis on both sides. With a window of
		// 500 to 1700 and mPreLoadDis 960, a line at 2500 to 3000 passes, because 2500 - 960 =
		// 1540 is not beyond 1700.
		if(bottom + mPreLoadDis >= mCurTop && top - mPreLoadDis <= mCurBottom){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 释放所有图片的内存
	 */
	public void releaseAllBitmap() {
		Editable text = getEditableText();
		if (text == null) {
			return;
		}

		LoadingImageSpan spans[] = text.getSpans(0, text.length(),LoadingImageSpan.class);
		if (spans != null) {
			for (int i = 0; i < spans.length; i++) {
				spans[i].releaseBitmap();
				// Notifying after each release lets the layout redraw the span without its bitmap.
				notifySpanChanged(spans[i]);
			}
		}
	}

    /**
     * 表明界面已销毁
     */
    public void destroyed(){
        destroyed = true;
    }
}
