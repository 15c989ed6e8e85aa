/*
 * Draws a scrollable grid of slots on a GL canvas. Where slots go is left to one of three slot
 * layouts, picked by mode in the constructor, and how they look is left to a SlotRenderer. View
 * size, slot count and scroll position are fed into the layout, which rebuilds slot rects and the
 * visible ranges. Each frame, render advances the scroller, the layout and any thumbnail
 * animation, shifts the canvas by the scroll offset, and asks the renderer to draw tag bands, the
 * camera cell and the visible slots. Touches are hit-tested through the layout and passed to the
 * listener. Tags only take effect once setSlotCount runs after them.
 */
package com.renbenix.camera360.gallery.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.renbenix.album.animations.AnimationTime;
import com.renbenix.album.animations.ThumbnailAnim;
import com.renbenix.album.animations.ThumbnailRisingAnim;
import com.renbenix.album.animations.ThumbnailScatteringAnim;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.RelativePosition;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.GLAbsScrollWithHeadView;
import com.renbenix.camera360.gallery.RootActivity;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.ui.layout.AddExtraSlotLayout;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;
import com.renbenix.camera360.gallery.ui.layout.ContractSlotLayout;
import com.renbenix.camera360.gallery.ui.layout.ExpandSlotLayout;

import java.util.ArrayList;

/**
 * The vertically scrolling grid of the gallery pages. A slot layout places the slots (and, with
 * sort tags, the date bands above each group); a SlotRenderer draws them; the listener hears taps
 * by slot or tag index (-2 is the camera cell of the MODE_ADD_EXTRA layout).
 */
public class SlotView extends GLAbsScrollWithHeadView {

    @SuppressWarnings("unused")
    private static final String TAG = "SlotView";

    /** Date bands above each group, no camera cell (the pickers). */
    public static final int MODE_EXPAND = 0;
    /** A plain grid without bands (the album list). */
    public static final int MODE_CONTRACT = 1;
    /** Date bands and a camera cell before the first slot (the import grid). */
    public static final int MODE_ADD_EXTRA = 2;

    public static final int RENDER_MORE_PASS = 1;
    /**
     * Bit in renderSlot's result that asks render to schedule one more frame.
     */
    public static final int RENDER_MORE_FRAME = 2;

    /**
     * Layout parameters read by the slot layouts. ExpandSlotLayout uses columsLand when the view
     * is wider than it is tall and columsPort otherwise, uses tagHeight for each band, and adds
     * rooter_bar_height twice to the content length.
     */
    public static class Spec {
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public int header_bar_height;
        public int rooter_bar_height;
        public int columsLand = -1;
        public int columsPort = -1;
        public int slotGap = -1;
        public int tagHeight;
    }

    /**
     * Draws into a canvas already translated to the element's top-left, so each call draws at the
     * origin within the given width and height.
     */
    public interface SlotRenderer {
        public void prepareDrawing();

        /**
         * render always passes 0 as pass, and only the RENDER_MORE_FRAME bit of the result is
         * read.
         */
        public int renderSlot(GLESCanvas canvas, int index, int pass, int width, int height);

        public void renderSortTag(GLESCanvas canvas, int index, int width, int height);

        public void renderCameraSlot(GLESCanvas canvas, int width, int height);

        public void onSlotSizeChanged(int width, int height);

        public void onVisibleSlotRangeChanged(int visibleStart, int visibleEnd);

        public void onVisibleTagRangeChanged(int visibleStart, int visibleEnd);
    }

    /**
     * Indices are slot indices, except in onSingleTagTapUp, where they are sort-tag indices.
     */
    public interface Listener {
        public void onDown(int index);

        public void onUp(boolean followedByLongPress);

        public void onSingleTapUp(int index);

        public void onSingleTagTapUp(int index);

        public void onLongTap(int index);
    }

    /**
     * No-op adapter, so callers override only the callbacks they need.
     */
    public static class SimpleListener implements Listener {
        @Override
        public void onDown(int index) {
        }

        @Override
        public void onUp(boolean followedByLongPress) {
        }

        @Override
        public void onSingleTapUp(int index) {
        }

        @Override
        public void onSingleTagTapUp(int index) {
        }

        @Override
        public void onLongTap(int index) {
        }
    }

    /**
     * Fixed at construction, so a view cannot change modes later.
     */
    private final BaseSlotLayout mLayout;
    private SlotRenderer mRenderer;
    private Listener mListener;
    /**
     * Stays null until a start*Animation call; each new call replaces the previous animation.
     */
    private ThumbnailAnim mAnimation = null;
    /**
     * Filled by getSlotRect for each slot drawn, so no Rect is allocated per slot per frame.
     */
    private final Rect mTempRect = new Rect();

    public SlotView(RootActivity activity, Spec spec, int mode) {
        super(activity.getAndroidContext());
        // Any mode other than 0 or 1, for example 5, falls through to AddExtraSlotLayout.
        switch (mode) {
            case MODE_EXPAND:
                mLayout = new ExpandSlotLayout();
                break;
            case MODE_CONTRACT:
                mLayout = new ContractSlotLayout();
                break;
            default:
                mLayout = new AddExtraSlotLayout();
                break;
        }
        // The spec is set before any size is known; the layout computes nothing from it until it
        // gets a size or a slot count.
        mLayout.setSlotSpec(spec);
    }

    public void setSlotRenderer(SlotRenderer renderer) {
        mRenderer = renderer;
        mLayout.setSlotRender(renderer);
        if (mRenderer != null) {
            // Sends the current slot size and visible range at once, because the layout may have
            // computed them before this renderer was attached.
            mRenderer.onSlotSizeChanged(mLayout.getSlotWidth(), mLayout.getSlotHeight());
            mRenderer.onVisibleSlotRangeChanged(getVisibleSlotStart(), getVisibleSlotEnd());
            // Only an ExpandSlotLayout, or a subclass of it, has tags, so only then is the tag
            // range sent.
            if (mLayout instanceof ExpandSlotLayout) {
                ExpandSlotLayout layout = (ExpandSlotLayout) mLayout;
                mRenderer.onVisibleTagRangeChanged(layout.getVisibleTagStart(),
                        layout.getVisibleTagEnd());
            }
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Sets the tags before the count: the layout places the slots when the count changes.
     */
    public void setSortTags(ArrayList<MediaSet.SortTag> tags) {
        // With other layouts the tags are dropped without notice, and getSortTags and getSlotPos
        // return null.
        if (mLayout instanceof ExpandSlotLayout) {
            ((ExpandSlotLayout) mLayout).setSortTags(tags);
        }
    }

    public ArrayList<MediaSet.SortTag> getSortTags() {
        return mLayout instanceof ExpandSlotLayout
                ? ((ExpandSlotLayout) mLayout).getSortTags() : null;
    }

    public ArrayList<BaseSlotLayout.SlotPos> getSlotPos() {
        return mLayout instanceof ExpandSlotLayout
                ? ((ExpandSlotLayout) mLayout).getSlotPos() : null;
    }

    /**
     * Lays the slots out for a new count (and the tags set before); the layout is redone even when
     * only the tags changed.
     */
    public void setSlotCount(int slotCount) {
        // When the count is unchanged, the layout is rebuilt by calling setSize with the view's
        // current size.
        if (slotCount == mLayout.getSlotCount()) {
            mLayout.setSize(getWidth(), getHeight());
        } else {
            mLayout.setSlotCount(slotCount);
        }
        // The content length may have shrunk, so the current scroll is clamped again against the
        // new limit.
        setScrollPosition(getScrollY());
        invalidate();
    }

    public int getVisibleSlotStart() {
        return mLayout.getVisibleSlotStart();
    }

    public int getVisibleSlotEnd() {
        return mLayout.getVisibleSlotEnd();
    }

    public void setScrollPosition(int position) {
        // Keeps the position within [0, scroll limit]; for example, with a limit of 800, both 1000
        // → 800 and -50 → 0.
        position = Utils.clamp(position, 0, getScrollLimit(false));
        scrollerSetPosition(position);
        updateScrollPosition(position, false, false);
    }

    private void updateScrollPosition(int position, boolean force, boolean inAnim) {
        // Stops early when the position has not moved, which avoids needless visible-range scans.
        if (!force && position == getScrollY()) {
            return;
        }
        if (inAnim) {
            // render takes this branch, while the scroller animation is advancing.
            setScrollY(position);
        } else {
            setScrollYNotInAnimation(position);
        }
        // The layout is never given a negative position.
        mLayout.setScrollPosition(position < 0 ? 0 : position);
    }

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
        // A relayout without a size change leaves the slot rects as they are.
        if (!changeSize) {
            return;
        }
        mLayout.setSize(right - left, bottom - top);
        // Re-clamps the scroll, since the new size may change the content length and the scroll
        // limit.
        setScrollPosition(getScrollY());
    }

    @Override
    public void render(GLESCanvas canvas) {
        super.render(canvas);
        if (mRenderer == null) {
            return;
        }
        mRenderer.prepareDrawing();

        // One timestamp is shared by the scroller, the layout and the thumbnail animation, so all
        // three advance to the same frame.
        long now = AnimationTime.get();
        boolean more = scrollerAdvanceAnimation(now);
        more |= mLayout.advanceAnimation(now);
        // The layout gets the scroller's new position before drawing, so the visible ranges used
        // below match this frame.
        updateScrollPosition(scrollerGetPosition(), false, true);
        if (mAnimation != null) {
            more |= mAnimation.calculate(now);
        }

        canvas.save();
        // Turns content coordinates, where the layout keeps its rects, into view coordinates.
        canvas.translate(-getScrollX(), -getScrollY());

        if (mLayout instanceof ExpandSlotLayout) {
            ExpandSlotLayout layout = (ExpandSlotLayout) mLayout;
            ArrayList<MediaSet.SortTag> tags = layout.getSortTags();
            if (tags != null) {
                // Only tags in the visible range [start, end) are drawn.
                for (int i = layout.getVisibleTagStart(); i < layout.getVisibleTagEnd(); i++) {
                    Rect pos = tags.get(i).pos;
                    canvas.save();
                    canvas.translate(pos.left, pos.top);
                    mRenderer.renderSortTag(canvas, i, pos.width(), pos.height());
                    canvas.restore();
                }
            }
        }
        if (mLayout instanceof AddExtraSlotLayout) {
            Rect camera = ((AddExtraSlotLayout) mLayout).getCameraRect();
            if (camera != null) {
                canvas.save();
                canvas.translate(camera.left, camera.top);
                mRenderer.renderCameraSlot(canvas, camera.width(), camera.height());
                canvas.restore();
            }
        }
        // Slots are drawn from the last visible to the first, so a lower index is drawn later and
        // lands on top where rects overlap during an animation.
        for (int i = mLayout.getVisibleSlotEnd() - 1; i >= mLayout.getVisibleSlotStart(); i--) {
            Rect rect = mLayout.getSlotRect(i, mTempRect);
            canvas.save();
            canvas.translate(rect.left, rect.top);
            // The animation transform is applied after the move to the slot origin, so it acts
            // relative to that slot.
            if (mAnimation != null && mAnimation.isActive()) {
                mAnimation.apply(canvas, i, rect);
            }
            int result = mRenderer.renderSlot(canvas, i, 0, rect.width(), rect.height());
            canvas.restore();
            if ((result & RENDER_MORE_FRAME) != 0) {
                more = true;
            }
        }
        canvas.restore();

        renderParent(canvas);

        // Asks for another frame while the scroller, the layout, the animation or any slot still
        // reports work left.
        if (more) {
            invalidate();
        }
    }

    @Override
    public boolean isEnd() {
        // At or past the layout's scroll limit counts as the end.
        return getScrollY() >= mLayout.getScrollLimit();
    }

    @Override
    protected boolean isScrollVertical() {
        return true;
    }

    @Override
    protected int getScrollLimit(boolean includeHead) {
        // The limit is the layout's value, the same whether or not the head is included.
        return mLayout.getScrollLimit();
    }

    @Override
    protected void eventFling() {
    }

    @Override
    protected void eventScroll(int overDistance) {
    }

    @Override
    protected void eventSingleTapUp(MotionEvent e) {
        if (mListener == null) {
            return;
        }
        // Event coordinates are relative to the view; the layout adds its scroll position before
        // testing.
        int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
        if (index != -1) {
            mListener.onSingleTapUp(index);
        } else if (mLayout instanceof ExpandSlotLayout) {
            index = ((ExpandSlotLayout) mLayout).getTagIndexByPosition(e.getX(), e.getY());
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
        int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
        if (index != -1 && mListener != null) {
            mListener.onLongTap(index);
        }
    }

    @Override
    protected boolean eventShowPress(MotionEvent e) {
        int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
        // Neither -1 (nothing hit) nor -2 (the camera cell) gets onDown; returning false means no
        // press is shown.
        if (index != -1 && index != -2) {
            if (mListener != null) {
                mListener.onDown(index);
            }
            return true;
        }
        return false;
    }

    public void startScatteringAnimation(RelativePosition position) {
        mAnimation = new ThumbnailScatteringAnim(position);
        mAnimation.start();
        // Redraws only when there are slots to animate; otherwise the animation waits for the next
        // frame that draws slots.
        if (mLayout.getSlotCount() != 0) {
            invalidate();
        }
    }

    public void startRisingAnimation() {
        mAnimation = new ThumbnailRisingAnim();
        mAnimation.start();
        if (mLayout.getSlotCount() != 0) {
            invalidate();
        }
    }
}
