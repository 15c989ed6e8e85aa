/*
 * Draws and scrolls a vertical grid of thumbnails, with optional sort-tag headers, in an OpenGL
 * canvas. A ThumbnailLayout owns the geometry and visible ranges; this view owns the scroll
 * position and pushes it into the layout through updateScrollPosition. Each render advances the
 * scroller, layout, overscroll paper and thumbnail animation, draws the visible tags and
 * thumbnails through Renderer callbacks, or a centered empty-state image and text when there are
 * no thumbnails, and invalidates again while anything reports more work. Gestures from the base
 * class are mapped to thumbnail or tag indices by the layout and forwarded to Listener, while
 * UIListener hears of each interaction. Tag features work only when the layout is a
 * ThumbnailExpandLayout.
 */
package com.renbenix.album.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.animations.AnimationTime;
import com.renbenix.album.animations.ThumbnailAnim;
import com.renbenix.album.animations.ThumbnailRisingAnim;
import com.renbenix.album.animations.ThumbnailScatteringAnim;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.RelativePosition;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.layout.ThumbnailExpandLayout;
import com.renbenix.album.views.layout.ThumbnailLayout;
import com.renbenix.album.views.utils.ViewPaper;

import java.util.ArrayList;

import us.renbenix.baby360.R;

/**
 * 该类用于显示照片缩略图列表以及排序标签列表
 */

public class ThumbnailView extends GLAbsScrollWithHeadView {
    @SuppressWarnings("unused")
    private static final String TAG = "ThumbnailView";

    // Renderer class for ThumbnailView.
    // 该接口的回调用于绘制照片缩略图以及排序标签视图
    public interface Renderer {
        public void prepareDrawing();

        // render a thumbnail
        // 绘制缩略图视图，并返回绘制结果
        public abstract int renderThumbnail(GLESCanvas canvas, int index,
                                            int pass, int width, int height);

        // render a sort tag
        // 绘制排序标签视图，并返回绘制结果
        public abstract int renderSortTag(GLESCanvas canvas, int index, int width, int height);

        // 缩略图视图大小发生变化时回调该接口
        public abstract void onThumbnailSizeChanged(int width, int height);

        // 可见缩略图范围发生变化时回调该接口
        public abstract void onVisibleRangeChanged(int start, int end);

        // 可见标签范围发生变化时回调该接口
        public abstract void onVisibleTagRangeChanged(int start, int end);
    }

    /**
     * 该接口的回调可获知缩略图视图的滚动位置，并且在缩略图项以及标签被点击（有的地方称为按下，英文为Up）时回调
     * 对应的处理接口。
     */
    public interface Listener {
        // called when the scroll position is changed.
        public abstract void onScrollPositionChanged(int position, int total);

        // called when a press is released or cancelled.
        public abstract void onUp(boolean followedByLongPress);

        // called when some thumbnail is put down.
        public abstract void onDown(int index);

        // called when the long press is invoked.
        public abstract void onLongTap(int index);

        public abstract void onSingleTapUp(int index);

        public abstract void onSingleTagTapUp(int index);
    }

    /**
     * No-op Listener so callers can override only the callbacks they need.
     */
    public static class SimpleListener implements Listener {

        @Override
        public void onScrollPositionChanged(int position, int total) {
        }

        @Override
        public void onUp(boolean followedByLongPress) {
        }

        @Override
        public void onDown(int index) {
        }

        @Override
        public void onLongTap(int index) {
        }

        @Override
        public void onSingleTapUp(int index) {
        }

        public void onSingleTagTapUp(int index) {
        }
    }

    // These are the bit masks to return from Renderer.renderThumbnail() to
    // request additional rendering passes.
    public static final int RENDER_MORE_PASS = 1;
    /**
     * Only RENDER_MORE_FRAME is read in this view: a thumbnail that sets it makes render schedule
     * another frame.
     */
    public static final int RENDER_MORE_FRAME = 2;

    public static final boolean WIDE_SCROLLING = false;

    public static final int OVERSCROLL_3D = 0;
    public static final int OVERSCROLL_SYSTEM = 1;
    public static final int OVERSCROLL_NONE = 2;

    private Listener mListener;
    private UIListener mUIListener;
    private Renderer mRenderer;
    /**
     * -1 means no pending start index; setThumbnailCount checks for any other value.
     */
    private int mStartIndex = -1;

    private ThumbnailAnim mAnimation = null;
    /**
     * Shared scratch rect passed to every getThumbnailRect call, so its contents are valid only
     * until the next call.
     */
    private final Rect mTempRect = new Rect();

    private ThumbnailLayout mLayout;

    /**
     * Defaults to no overscroll effect; the paper is used only under OVERSCROLL_3D.
     */
    private int mOverscrollEffect = OVERSCROLL_NONE;
    private final ViewPaper mPaper = new ViewPaper();
    /**
     * Scroll position captured in render just before this frame's update, so isPaperAcitivated can
     * tell whether an edge was reached during this frame.
     */
    private int mOldScrollY = 0;

    private SynchronizedHandler mHandler;

    // no-thumbnail hint textures
    private StringTexture mNoThumbnailTextTexture;
    private ResourceTexture mNoThumbnailImgTexture;

    private Context mContext;

    public static final int FONT_COLOR_DATE = 0xffcbcfd2;

    /**
     * The layout is kept for the life of the view; most methods call into it without a null check.
     */
    public ThumbnailView(PGBaseFragment activity, ThumbnailLayout layout) {
        super(activity.getAndroidContext());
        mContext = activity.getAndroidContext();
        mLayout = layout;
        mHandler = new SynchronizedHandler(activity.getGLController());
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setUserInteractionListener(UIListener listener) {
        mUIListener = listener;
    }

    // 该回调首先调用UIListener的onUserInteraction()接口回调，然后调用父类的onTouch()处理输入
    @Override
    protected boolean onTouch(MotionEvent event) {
        if (mUIListener != null)
            mUIListener.onUserInteraction();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Releasing the finger releases the paper, and invalidate starts the frames its
                // spring-back needs.
                mPaper.onRelease();
                invalidate();
                break;
        }
        return super.onTouch(event);
    }

    public void setExtraLengthInBottom(int extraLengthInBottom) {
        if (mLayout != null) {
            mLayout.setExtraLengthInBottom(extraLengthInBottom);
            // When the view is expanded or the last thumbnail is on screen, the position jumps to
            // the new limit so the bottom stays pinned while the extra length changes.
            if (mLayout.isScrollPositionExpand() || mLayout.isLastThumbnailShow()) {
                setScrollPosition(getScrollLimit(false));
            }
        }
    }

    public void setThumbnailRenderer(Renderer render) {
        mRenderer = render;
        if (mRenderer != null) {
            // A new renderer is told the current thumbnail size and visible ranges at once, since
            // those callbacks otherwise fire only on later changes.
            mRenderer.onThumbnailSizeChanged(mLayout.getThumbnailWidth(),
                    mLayout.getThumbnailHeight());
            mRenderer.onVisibleRangeChanged(getVisibleStart(), getVisibleEnd());

            if (mLayout instanceof ThumbnailExpandLayout) {
                ThumbnailExpandLayout expandSlotLayout = (ThumbnailExpandLayout)mLayout;
                mRenderer.onVisibleTagRangeChanged(expandSlotLayout.getVisibleTagStart(),
                        expandSlotLayout.getVisibleTagEnd());
            }
        }
    }

    @Override
    public void render(GLESCanvas canvas) {
        super.render(canvas);
        if (mRenderer == null)
            return;
        // 1. 预绘制
        mRenderer.prepareDrawing();

        // 2. 在绘制之前需组件和处理相关动画
        long currentTimeMillis = AnimationTime.get();
        // The flags are ORed so that one still-running source (scroller, layout, paper or item
        // animation) is enough to request another frame.
        boolean more = scrollerAdvanceAnimation(currentTimeMillis);
        more |= mLayout.advanceAnimation(currentTimeMillis);
        // Captured before updateScrollPosition moves the view to the scroller's position;
        // isPaperAcitivated compares the two.
        mOldScrollY = getScrollY();
        updateScrollPosition(scrollerGetPosition(), false, true);

        boolean paperActive = isPaperAcitivated();
        more |= paperActive;
        more |= advanceAnimation(currentTimeMillis);

        // 3. 开始绘制
        canvas.save();
        // Draw the slots
        canvas.translate(-getScrollX(), -getScrollY());
        // With zero thumbnails, the empty-state hint is drawn in place of any tags or thumbnails.
        if (mLayout.getThumbnailCount() != 0) {
            if (mLayout instanceof ThumbnailExpandLayout) {
                ThumbnailExpandLayout expandSlotLayout = (ThumbnailExpandLayout)mLayout;
                ArrayList<MediaSet.SortTag> tags = expandSlotLayout.getSortTags();
                if (tags != null && tags.size() > 0) {
                    // Tags are drawn before thumbnails, so a thumbnail that overlaps a tag covers
                    // it.
                    for (int i = expandSlotLayout.getVisibleTagStart(); i < expandSlotLayout
                            .getVisibleTagEnd(); i++) {
                        renderSortTag(canvas, i, tags.get(i).pos);
                    }
                }
            }
            // Thumbnails are drawn from the last visible index down to the first, so lower indices
            // land on top; only pass 0 is drawn.
            for (int i = mLayout.getVisibleEnd() - 1; i >= mLayout.getVisibleStart(); i--) {
                int result = renderItem(canvas, i, 0, paperActive);
                if ((result & RENDER_MORE_FRAME) != 0) {
                    more = true;
                }
            }
        } else {
            ensureNoThumbnailRes();
            float noThumbnailViewHeight = mNoThumbnailTextTexture.getHeight()
                    + mNoThumbnailImgTexture.getHeight();
            // Centers image and text together in the height minus 48 dp; e.g. height 1000 px, 48
            // dp = 96 px, content 200 px gives yTrans (1000 - 96 - 200) / 2 = 352.
            float yTrans = (getHeight() - PGAlbumUtils.dpToPixel(mContext, 48) - noThumbnailViewHeight) / 2.0F;
            float xTransImg = (getWidth() - mNoThumbnailImgTexture.getWidth()) / 2.0F;
            canvas.translate(xTransImg, yTrans);
            mNoThumbnailImgTexture.draw(canvas, 0, 0);
            // The canvas is already shifted by xTransImg, so that shift is subtracted to center
            // the text; the image height moves the text just below the image.
            float xTransText = (getWidth() - mNoThumbnailTextTexture.getWidth()) / 2.0F
                    - xTransImg;
            canvas.translate(xTransText, mNoThumbnailImgTexture.getHeight());
            mNoThumbnailTextTexture.draw(canvas, 0, 0);
        }
        canvas.restore();
        
        // 绘制父类视图（即标题等）
        renderParent(canvas);
        
        // Invalidating only while more is true lets the view stop redrawing once every animation
        // has settled.
        if (more) {
            invalidate();
        }
    }

    // render a sort tag
    private void renderSortTag(GLESCanvas canvas, int index, Rect rect) {
        // Each tag is translated to its rect's top-left corner, so the renderer draws in local
        // coordinates of the given width and height.
        canvas.save(3);
        canvas.translate(rect.left, rect.top, 0);
        mRenderer.renderSortTag(canvas, index, rect.right - rect.left, rect.bottom - rect.top);
        canvas.restore();
    }

    // render a thumbnail
    private int renderItem(GLESCanvas canvas, int index, int pass, boolean paperActive) {
        canvas.save(3);
        Rect rect = mLayout.getThumbnailRect(index, mTempRect);
        // When the paper is active, its transform replaces the plain translate and bends each
        // thumbnail according to its rect and the scroll position.
        if (paperActive) {
            canvas.multiplyMatrix(mPaper.getTransform(false, rect, getScrollY()), 0);
        } else {
            canvas.translate(rect.left, rect.top, 0);
        }
        // The thumbnail animation is applied after positioning, so it works relative to the
        // thumbnail's own origin.
        if (mAnimation != null && mAnimation.isActive()) {
            mAnimation.apply(canvas, index, rect);
        }
        int result = mRenderer.renderThumbnail(canvas, index, pass, rect.right - rect.left,
                rect.bottom - rect.top);
        canvas.restore();
        return result;
    }

    private boolean isPaperAcitivated() {
        boolean more = false;
        int currentScroll = mOldScrollY;
        // Only OVERSCROLL_3D drives the paper; the other effects return false here.
        switch (mOverscrollEffect) {
            case OVERSCROLL_3D: {
                int newPos = getScrollY();
                int limit = getScrollLimit(false);
                // An edge counts as hit only when the previous frame was inside the range and this
                // frame sits exactly at 0 or at the limit.
                if ((currentScroll > 0 && newPos == 0)
                        || (currentScroll < limit && newPos == limit)) {
                    float v = scrollerGetVelocity();
                    // Velocity is negated at the bottom edge, so the paper sees the bottom edge as
                    // the mirror of the top.
                    if (newPos == limit)
                        v = -v;
                    if (!Float.isNaN(v))
                        mPaper.edgeReached(v);
                }
                more = mPaper.advanceAnimation();
                break;
            }
        }
        return more;
    }

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
        // Runs only on a size change; the center index is taken from the old visible range before
        // the layout is resized.
        if (!changeSize)
            return;
        int visibleCenterIndex = (mLayout.getVisibleStart() + mLayout.getVisibleEnd()) / 2;
        mLayout.setThumbnailViewSize(right - left, bottom - top);
        // Scrolls just enough to keep the old center thumbnail visible at the new size.
        resetVisibleRange(visibleCenterIndex);

        if (mOverscrollEffect == OVERSCROLL_3D) {
            mPaper.setSize(right - left, bottom - top);
        }
    }

    // Setter function
    public void setThumbnailCount(int thumbnailCount) {
        mLayout.setThumbnailCount(thumbnailCount);
        if (mStartIndex != -1) {
            setCenterIndex(mStartIndex);
            mStartIndex = -1;
        }
        // Re-clamps the current position against the limit for the new count, e.g. when fewer
        // thumbnails shorten the range.
        setScrollPosition(getScrollY());
    }

    public void setSortTags(ArrayList<MediaSet.SortTag> tags) {
        if (mLayout instanceof ThumbnailExpandLayout) {
            ((ThumbnailExpandLayout)mLayout).setSortTags(tags);
        }
    }

    public ArrayList<MediaSet.SortTag> getSortTags() {
        // Returns null when the layout is not a ThumbnailExpandLayout.
        return mLayout instanceof ThumbnailExpandLayout ? ((ThumbnailExpandLayout)mLayout)
                .getSortTags()
                : null;
    }

    public ArrayList<ThumbnailLayout.ThumbnailPos> getThumbnailPos() {
        return mLayout instanceof ThumbnailExpandLayout ? mLayout.getThumbnailPos() : null;
    }

    public void setCenterIndex(int index) {
        int thumbnailCount = mLayout.getThumbnailCount();
        // Out-of-range indices are ignored, so this is a no-op when there are no thumbnails.
        if (index < 0 || index >= thumbnailCount)
            return;
        Rect rect = mLayout.getThumbnailRect(index, mTempRect);
        // Puts the thumbnail's middle at the view's middle: top 1200, bottom 1400, height 800
        // gives (2600 - 800) / 2 = 900, and 900 + 400 = 1300 is the thumbnail's center;
        // setScrollPosition then clamps it.
        int position = (rect.top + rect.bottom - getHeight()) / 2;
        setScrollPosition(position);
    }

    public void resetVisibleRange(int centerIndex) {
        Rect rect = mLayout.getThumbnailRect(centerIndex, mTempRect);
        int visibleBegin = getScrollY();
        int visibleLength = getHeight();
        int visibleEnd = visibleBegin + visibleLength;
        int thumbnailBegin = rect.top;
        int thumbnailEnd = rect.bottom;
        int position = visibleBegin;
        // A thumbnail taller than the view leaves the position unchanged, since it cannot fit in
        // any case.
        if (visibleLength < thumbnailEnd - thumbnailBegin) {
            position = visibleBegin;
        } else if (thumbnailBegin < visibleBegin) {
            position = thumbnailBegin;
        } else if (thumbnailEnd > visibleEnd) {
            // Scrolls the minimum amount to bring the bottom into view: view 0..800 and thumbnail
            // 900..1100 give 1100 - 800 = 300.
            position = thumbnailEnd - visibleLength;
        }
        setScrollPosition(position);
    }

    // Clamps the position to the scroll range and applies it.
    public void setScrollPosition(int position) {
        // For example, -50 becomes 0, and a value past the limit becomes the limit; the scroller
        // and the view are then moved together.
        position = Utils.clamp(position, 0, getScrollLimit(false));
        scrollerSetPosition(position);
        updateScrollPosition(position, false, false);
    }

    private void updateScrollPosition(int position, boolean force, boolean inAnim) {
        // Unchanged positions are skipped unless forced, so the layout and listener hear only real
        // moves.
        if (!force && position == getScrollY())
            return;

        if (!inAnim) {
            setScrollYNotInAnimation(position);
        } else
            setScrollY(position);

        // The layout never gets a negative position; the listener gets the raw position along with
        // the limit.
        mLayout.setScrollPosition(position < 0 ? 0 : position);
        if (mListener != null) {
            mListener.onScrollPositionChanged(position, getScrollLimit(false));
        }
    }

    // Getter function
    public int getVisibleStart() {
        return mLayout.getVisibleStart();
    }

    public int getVisibleEnd() {
        return mLayout.getVisibleEnd();
    }

    @Override
    public boolean isEnd() {
        return mLayout.isEnd();
    }

    @Override
    public boolean isBegin() {
        // Counts as at the beginning only when both the layout and the head view from the base
        // class are at their starts.
        return mLayout.isBegin() && super.isBegin();
    }

    @Override
    protected boolean isScrollVertical() {
        return true;
    }

    @Override
    protected int getScrollLimit(boolean includeHead) {
        // A negative limit (content shorter than the view) becomes 0 unless the head is included:
        // -50 yields 0 when includeHead is false.
        int limit = mLayout.getScrollLimit();
        if (includeHead || limit > 0) {
            return limit;
        } else {
            return 0;
        }
    }

    @Override
    protected void eventFling() {
        if (mUIListener != null) {
            mUIListener.onUserInteractionBegin();
        }
    }

    @Override
    protected void eventScroll(int overDistance) {
        // Only the 3D effect consumes overscroll distance; a zero distance is ignored.
        if (mOverscrollEffect == OVERSCROLL_3D && overDistance != 0) {
            mPaper.overScroll(overDistance);
        }
    }

    @Override
    protected void eventSingleTapUp(MotionEvent e) {
        // -1 means no thumbnail is under the point; tags are hit-tested only after that miss, and
        // only with an expand layout.
        int index = mLayout.getThumbnailIndexByPosition(e.getX(), e.getY());
        if (mListener == null)
            return;
        if (index != -1) {
            mListener.onSingleTapUp(index);
        } else if (mLayout instanceof ThumbnailExpandLayout) {
            index = ((ThumbnailExpandLayout)mLayout).getTagIndexByPosition(e.getX(), e.getY());
            if (index != -1) {
                mListener.onSingleTagTapUp(index);
            }
        }
    }

    @Override
    protected void eventCancelDown(boolean isLongPress) {
        if (mListener != null) {
            mListener.onUp(isLongPress);
        }
    }

    @Override
    protected void eventLongPress(MotionEvent e) {
        int index = mLayout.getThumbnailIndexByPosition(e.getX(), e.getY());
        // Long presses outside any thumbnail are dropped.
        if (index == -1 || mListener == null)
            return;
        mListener.onLongTap(index);
    }

    @Override
    protected boolean eventShowPress(MotionEvent e) {
        boolean onTouchThumbnail = false;

        int index = mLayout.getThumbnailIndexByPosition(e.getX(), e.getY());

        if (index != -1) {
            onTouchThumbnail = true;
            if (mListener != null) {
                mListener.onDown(index);
            }
        }

        // Tells the base class whether the press landed on a thumbnail; onDown is sent only when
        // one was hit and a listener is set.
        return onTouchThumbnail;
    }

    public void startScatteringAnimation(RelativePosition position) {
        // The new animation replaces any running one and starts even when nothing is drawn; a
        // redraw is requested only if thumbnails have a height.
        mAnimation = new ThumbnailScatteringAnim(position);
        mAnimation.start();
        if (mLayout.getThumbnailHeight() == 0)
            return;
        invalidate();
    }

    public void startRisingAnimation() {
        // Same as the scattering start, except that the redraw is skipped when there are no
        // thumbnails.
        mAnimation = new ThumbnailRisingAnim();
        mAnimation.start();
        if (mLayout.getThumbnailCount() == 0)
            return;
        invalidate();
    }

    public boolean advanceAnimation(long currentTimeMillis) {
        // render ORs this result into its more flag; with no animation it returns false.
        return mAnimation != null ? mAnimation.calculate(currentTimeMillis) : false;
    }

    public void setOverscrollEffect(int kind) {
        mOverscrollEffect = kind;
        // The scroller's own overfling is enabled only for OVERSCROLL_SYSTEM; the paper gets its
        // size in onLayout only if 3D is already set, so set the effect before layout.
        scrollerSetOverfling(kind == OVERSCROLL_SYSTEM);
    }

    private void ensureNoThumbnailRes() {
        // Both textures are created lazily on the first empty-state draw and rebuilt together if
        // either is missing.
        if (mNoThumbnailTextTexture == null || mNoThumbnailImgTexture == null) {
            float textSize = PGAlbumUtils.dpToPixel(mContext, 14);
            mNoThumbnailTextTexture = StringTexture.newInstance(mContext
                    .getString(R.string.pgtext_loading_no_data), textSize,
                    0xffabb2ba, false);
            mNoThumbnailImgTexture = new ResourceTexture(mContext, R.drawable.ab_cloud_load_no_data);
        }
    }

}
