/*
 * Draws one album grid and keeps its micro thumbnails decoded. setModel registers a listener that
 * passes size and date tags to the SlotView and PhotoSelector and then calls requestThumbnails;
 * resume and visible-range changes call it too. requestThumbnails trims mThumbnails and mLoading
 * to the visible range plus CACHE_MARGIN on each side and submits decodes to the thread pool for
 * visible slots only. Each finished decode is posted to mHandler, which keeps the bitmap only if
 * its future is still the one registered in mLoading and the renderer is active. pause cancels
 * every decode and recycles every texture.
 */
package com.renbenix.camera360.gallery.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.renbenix.album.Future;
import com.renbenix.album.FutureListener;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.opengles.BitmapTexture;
import com.renbenix.album.opengles.ColorTexture;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.camera360.gallery.AlbumDataLoader;
import com.renbenix.camera360.gallery.RootActivity;
import com.renbenix.camera360.gallery.data.LocalMediaItem;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import us.renbenix.baby360.R;

/**
 * Draws the slots of an album grid: the item's micro thumbnail (decoded on the thread pool for the
 * visible slots), and over it the pressed, imported, waiting-for-tag and selected states kept by
 * the PhotoSelector; the date bands with their "select all" mark; the camera cell.
 */
public class AlbumSlotRenderer implements SlotView.SlotRenderer {

    private static final String TAG = "AlbumSlotRenderer";

    private static final int MSG_THUMBNAIL_DONE = 1;

    private static final int PLACEHOLDER_COLOR = 0xFF3A3F44;
    private static final int PRESSED_COLOR = 0x66000000;
    private static final int IMPORTED_COLOR = 0x99FFFFFF;
    private static final int WAITING_TAG_COLOR = 0x99000000;
    private static final int CAMERA_CELL_COLOR = 0xFF2B7FD9;
    private static final int VIDEO_BAND_COLOR = 0x88000000;

    // Slots kept decoded beyond the visible range, on each side.
    private static final int CACHE_MARGIN = 32;

    /** Sizes and colours of the date bands. */
    public static class SortTagSpec {
        public int titleFontSize;
        public int yearFontSize;
        public int titleColor;
        public int checkedColor;
        public int uncheckedColor;
    }

    private final RootActivity mActivity;
    private final SlotView mSlotView;
    private final PhotoSelector mPhotoSelector;
    private final SortTagSpec mSortTagSpec;
    private final Handler mHandler;

    private AlbumDataLoader mModel;
    private SlotFilter mSlotFilter;
    /**
     * -1 means no slot is pressed.
     */
    private int mPressedIndex = -1;
    /**
     * Set by setPressedUp; the press is then drawn once more and cleared in renderSlot.
     */
    private boolean mAnimatePressedUp;
    /**
     * False until resume and again after pause; while false no decode is started and arriving
     * bitmaps are recycled.
     */
    private boolean mActive;

    /**
     * End is exclusive, as the loops in requestThumbnails use i < end.
     */
    private int mVisibleStart, mVisibleEnd;
    /**
     * Keyed by Path, which compares type, id, time and row id, so an equal Path built again finds
     * the same texture.
     */
    private final HashMap<Path, BitmapTexture> mThumbnails = new HashMap<Path, BitmapTexture>();
    /**
     * Holds at most one decode per path; its presence is what the handler checks before accepting
     * a result.
     */
    private final HashMap<Path, Future<Bitmap>> mLoading = new HashMap<Path, Future<Bitmap>>();

    private final ColorTexture mPlaceholder = new ColorTexture(PLACEHOLDER_COLOR);
    private StringTexture mImportedText;
    private StringTexture mWaitingText;
    private StringTexture mCheckText;
    private StringTexture mVideoText;
    private StringTexture mCameraText;
    private StringTexture mSelectAllText;
    private StringTexture mSelectedAllText;

    /** Slots it turns down are drawn without selection marks. */
    public interface SlotFilter {
        public boolean acceptSlot(int index);
    }

    public AlbumSlotRenderer(RootActivity activity, SlotView slotView, PhotoSelector selector,
            SortTagSpec sortTagSpec) {
        mActivity = activity;
        mSlotView = slotView;
        mPhotoSelector = selector;
        mSortTagSpec = sortTagSpec;
        // The decode callback posts its result here rather than touching the two maps from the
        // pool thread.
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MSG_THUMBNAIL_DONE) {
                    ThumbnailResult result = (ThumbnailResult) message.obj;
                    // A result whose future is no longer registered (cancelled, trimmed out of
                    // range, or cleared by pause) has no owner, so its bitmap is recycled at once;
                    // a removed path gives null, which never equals the future.
                    if (mLoading.get(result.path) != result.future) {
                        if (result.bitmap != null) {
                            result.bitmap.recycle();
                        }
                        return;
                    }
                    mLoading.remove(result.path);
                    if (result.bitmap != null) {
                        // A decode that finished after pause is recycled instead of cached.
                        if (mActive) {
                            mThumbnails.put(result.path, new BitmapTexture(result.bitmap));
                            mSlotView.invalidate();
                        } else {
                            result.bitmap.recycle();
                        }
                    }
                }
            }
        };
    }

    public void setModel(AlbumDataLoader model) {
        mModel = model;
        if (model != null) {
            model.setDataListener(new AlbumDataLoader.DataListener() {
                @Override
                public void onContentChanged(int size, ArrayList<MediaSet.SortTag> tags) {
                    mSlotView.setSortTags(tags);
                    mSlotView.setSlotCount(size);
                    ArrayList<com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout.SlotPos> pos =
                            mSlotView.getSlotPos();
                    // The selector gets tags and slot positions only when both exist.
                    if (tags != null && pos != null) {
                        mPhotoSelector.setTagsAndSlotPos(tags, pos);
                    }
                    // The count may have changed, so the visible range is checked again for
                    // missing thumbnails.
                    requestThumbnails();
                }
            });
        }
    }

    public void setPressedIndex(int index) {
        // Pressing the same slot again changes nothing and skips the redraw.
        if (mPressedIndex == index) return;
        mPressedIndex = index;
        mAnimatePressedUp = false;
        mSlotView.invalidate();
    }

    public void setPressedUp() {
        // Without a pressed slot there is no release to show.
        if (mPressedIndex == -1) return;
        mAnimatePressedUp = true;
        mSlotView.invalidate();
    }

    public void setSlotFilter(SlotFilter slotFilter) {
        mSlotFilter = slotFilter;
    }

    public void resume() {
        mActive = true;
        requestThumbnails();
    }

    public void pause() {
        mActive = false;
        for (Future<Bitmap> future : mLoading.values()) {
            future.cancel();
        }
        mLoading.clear();
        for (BitmapTexture texture : mThumbnails.values()) {
            texture.recycle();
        }
        mThumbnails.clear();
    }

    @Override
    public void prepareDrawing() {
        // mImportedText doubles as the flag for all seven textures, which are built together on
        // the first call.
        if (mImportedText != null) {
            return;
        }
        float small = mSortTagSpec.titleFontSize;
        mImportedText = StringTexture.newInstance(
                mActivity.getString(R.string.gallery_slot_imported), small, 0xFF333333, true);
        mWaitingText = StringTexture.newInstance(
                mActivity.getString(R.string.gallery_slot_waiting_tag), small, 0xFFFFFFFF, false);
        mCheckText = StringTexture.newInstance("\u2713", small, 0xFFFFFFFF, true);
        mVideoText = StringTexture.newInstance("\u25B6", small, 0xFFFFFFFF, false);
        mCameraText = StringTexture.newInstance(
                mActivity.getString(R.string.gallery_slot_camera), small, 0xFFFFFFFF, true);
        mSelectAllText = StringTexture.newInstance(
                mActivity.getString(R.string.gallery_tag_select_all), small,
                mSortTagSpec.uncheckedColor, false);
        mSelectedAllText = StringTexture.newInstance(
                mActivity.getString(R.string.gallery_tag_deselect_all), small,
                mSortTagSpec.checkedColor, false);
    }

    @Override
    public int renderSlot(GLESCanvas canvas, int index, int pass, int width, int height) {
        // A slot whose item is not loaded yet gets only the placeholder, with no overlays.
        MediaItem item = mModel == null ? null : mModel.get(index);
        BitmapTexture thumbnail = item == null ? null : mThumbnails.get(item.getPath());
        if (thumbnail != null) {
            thumbnail.draw(canvas, 0, 0, width, height);
        } else {
            mPlaceholder.draw(canvas, 0, 0, width, height);
        }
        if (item == null) {
            return 0;
        }

        if (item.isVideo()) {
            // The band is the text height plus 8 px; the triangle sits 6 px from the left and 4 px
            // inside the band.
            int band = mVideoText.getHeight() + 8;
            canvas.fillRect(0, height - band, width, band, VIDEO_BAND_COLOR);
            mVideoText.draw(canvas, 6, height - band + 4);
        }

        if (index == mPressedIndex) {
            canvas.fillRect(0, 0, width, height, PRESSED_COLOR);
            // After release the dark overlay is drawn for this last frame, then the press is
            // cleared and the invalidate redraws the slot without it.
            if (mAnimatePressedUp) {
                mPressedIndex = -1;
                mAnimatePressedUp = false;
                mSlotView.invalidate();
            }
        }

        // Overlays are drawn in order, so the imported veil lies under the waiting-tag veil and
        // the selection border lies over both.
        if (item instanceof LocalMediaItem && ((LocalMediaItem) item).isImport) {
            canvas.fillRect(0, 0, width, height, IMPORTED_COLOR);
            mImportedText.draw(canvas, (width - mImportedText.getWidth()) / 2,
                    (height - mImportedText.getHeight()) / 2);
        }

        if (mPhotoSelector.isItemWaitingTag(index)) {
            canvas.fillRect(0, 0, width, height, WAITING_TAG_COLOR);
            mWaitingText.draw(canvas, (width - mWaitingText.getWidth()) / 2,
                    (height - mWaitingText.getHeight()) / 2);
        }

        // A slot the filter turns down never shows selection marks, even if the selector holds it.
        boolean accept = mSlotFilter == null || mSlotFilter.acceptSlot(index);
        if (accept && mPhotoSelector.isItemSelected(item.getPath(), index)) {
            // The border scales with the slot: width 200 gives 200/40 = 5 px, while width 60 gives
            // 1, raised to the 2 px minimum.
            int border = Math.max(2, width / 40);
            int color = mSortTagSpec.checkedColor;
            canvas.fillRect(0, 0, width, border, color);
            canvas.fillRect(0, height - border, width, border, color);
            canvas.fillRect(0, 0, border, height, color);
            canvas.fillRect(width - border, 0, border, height, color);
            // The check badge is a square of text height plus 8 in the top-right corner, with the
            // check mark centred across it and 4 px from the top.
            int badge = mCheckText.getHeight() + 8;
            canvas.fillRect(width - badge, 0, badge, badge, color);
            mCheckText.draw(canvas, width - badge + (badge - mCheckText.getWidth()) / 2, 4);
        }
        return 0;
    }

    @Override
    public void renderSortTag(GLESCanvas canvas, int index, int width, int height) {
        ArrayList<MediaSet.SortTag> tags = mSlotView.getSortTags();
        // An index past the tag list draws nothing.
        if (tags == null || index >= tags.size()) {
            return;
        }
        MediaSet.SortTag tag = tags.get(index);
        String title = tag.time == null ? "" : tag.time;
        if (tag.isYearTag) {
            // Year tags keep only the first four characters of the time text; shorter titles are
            // drawn whole.
            title = title.length() >= 4 ? title.substring(0, 4) : title;
            // Tag titles differ per band, so their textures are built and recycled on each draw
            // rather than cached.
            StringTexture year = StringTexture.newInstance(title, mSortTagSpec.yearFontSize,
                    mSortTagSpec.titleColor, true);
            year.draw(canvas, 0, (height - year.getHeight()) / 2);
            year.recycle();
            return;
        }
        StringTexture text = StringTexture.newInstance(title, mSortTagSpec.titleFontSize,
                mSortTagSpec.titleColor, false);
        text.draw(canvas, 0, (height - text.getHeight()) / 2);
        text.recycle();

        // The select-all mark shows only in selection mode; a checked tag shows the deselect text
        // in the checked colour.
        if (mPhotoSelector.inSelectionMode()) {
            StringTexture mark = tag.checked ? mSelectedAllText : mSelectAllText;
            mark.draw(canvas, width - mark.getWidth(), (height - mark.getHeight()) / 2);
        }
    }

    @Override
    public void renderCameraSlot(GLESCanvas canvas, int width, int height) {
        canvas.fillRect(0, 0, width, height, CAMERA_CELL_COLOR);
        mCameraText.draw(canvas, (width - mCameraText.getWidth()) / 2,
                (height - mCameraText.getHeight()) / 2);
    }

    @Override
    public void onSlotSizeChanged(int width, int height) {
    }

    @Override
    public void onVisibleSlotRangeChanged(int visibleStart, int visibleEnd) {
        mVisibleStart = visibleStart;
        mVisibleEnd = visibleEnd;
        requestThumbnails();
    }

    @Override
    public void onVisibleTagRangeChanged(int visibleStart, int visibleEnd) {
    }

    /**
     * Starts decoding the thumbnails of the visible slots, and drops those far out of view.
     */
    private void requestThumbnails() {
        if (!mActive || mModel == null) {
            return;
        }
        // Example: visible 40 to 60 with 70 items keeps 8 to min(70, 92) = 70; a visible start of
        // 10 keeps from 0.
        int keepStart = Math.max(0, mVisibleStart - CACHE_MARGIN);
        int keepEnd = Math.min(mModel.size(), mVisibleEnd + CACHE_MARGIN);
        HashMap<Path, Integer> keep = new HashMap<Path, Integer>();
        for (int i = keepStart; i < keepEnd; i++) {
            MediaItem item = mModel.get(i);
            if (item != null) {
                keep.put(item.getPath(), i);
            }
        }
        // Textures of paths outside the kept range are recycled before removal so their memory is
        // freed.
        for (Iterator<Map.Entry<Path, BitmapTexture>> it = mThumbnails.entrySet().iterator();
                it.hasNext(); ) {
            Map.Entry<Path, BitmapTexture> entry = it.next();
            if (!keep.containsKey(entry.getKey())) {
                entry.getValue().recycle();
                it.remove();
            }
        }
        // A cancelled decode still reports back, and the handler drops it because its path is no
        // longer in mLoading.
        for (Iterator<Map.Entry<Path, Future<Bitmap>>> it = mLoading.entrySet().iterator();
                it.hasNext(); ) {
            Map.Entry<Path, Future<Bitmap>> entry = it.next();
            if (!keep.containsKey(entry.getKey())) {
                entry.getValue().cancel();
                it.remove();
            }
        }
        // Only visible slots start decodes; the margin slots only keep what is already decoded.
        for (int i = mVisibleStart; i < Math.min(mVisibleEnd, mModel.size()); i++) {
            final MediaItem item = mModel.get(i);
            if (item == null) {
                continue;
            }
            final Path path = item.getPath();
            // Skipping paths already decoded or loading keeps one decode per path.
            if (mThumbnails.containsKey(path) || mLoading.containsKey(path)) {
                continue;
            }
            Future<Bitmap> future = mActivity.getThreadPool().submit(
                    item.requestImage(MediaItem.TYPE_MICROTHUMBNAIL),
                    new FutureListener<Bitmap>() {
                        @Override
                        public void onFutureDone(Future<Bitmap> future) {
                            ThumbnailResult result = new ThumbnailResult();
                            result.path = path;
                            result.future = future;
                            // A cancelled future yields a null bitmap, which the handler ignores
                            // after its identity check.
                            result.bitmap = future.isCancelled() ? null : future.get();
                            mHandler.obtainMessage(MSG_THUMBNAIL_DONE, result).sendToTarget();
                        }
                    });
            mLoading.put(path, future);
        }
    }

    /**
     * Carries the future as well as the path so the handler can tell a current decode from a
     * replaced one.
     */
    private static class ThumbnailResult {
        Path path;
        Bitmap bitmap;
        Future<Bitmap> future;
    }
}
