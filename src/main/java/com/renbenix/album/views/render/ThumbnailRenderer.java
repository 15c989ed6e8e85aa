/*
 * Concrete cell renderer for the album thumbnail grid, drawing each photo, an audio badge, press
 * and selection frames, and the date sort-tag rows with a weekday or today label or a select
 * toggle. setModel wraps a ThumbnailDataLoader in a ThumbnailDataWindow that caches entries. The
 * view reports its visible ranges to that window, and the window's listener invalidates or resizes
 * the view when content or size changes. prepareDrawing caches the selector's selection mode for
 * the frame, so it should run before renderThumbnail and renderSortTag. Press feedback is driven
 * by mPressedIndex and mAnimatePressedUp, set through setPressedIndex and setPressedUp.
 */
package com.renbenix.album.views.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.renbenix.album.adapters.ThumbnailDataWindow;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.image.CloudMediaItem;
import com.renbenix.album.data.loader.ThumbnailDataLoader;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.opengles.BitmapTexture;
import com.renbenix.album.opengles.ColorTexture;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.selectors.PhotoSelector;
import com.renbenix.album.views.ThumbnailView;
import com.renbenix.album.views.ViewConfigs;
import com.renbenix.album.views.layout.ThumbnailLayoutSpec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import us.renbenix.baby360.R;

public class ThumbnailRenderer extends AbstractThumbnailRender {

    @SuppressWarnings("unused")
    private static final String TAG = "ThumbnailViewRender";
    /**
     * Passed to the data window as its cache size.
     */
    private static final int CACHE_SIZE = 96;
    /**
     * Placeholder colour for cells with no bitmap yet and no usable average colour.
     */
    private static final int WAIT_LOADING_DEFAULT_COLOR = 0xff9e9f9f;
    private static final int FONT_COLOR_WEEK = 0xffb5babf;

    @SuppressWarnings("unused")
    private static final boolean ENABLE_COLORFUL_DEFAULT_TEXTURE = true;

    private MediaPath mHighlightItemPath = null;
    private final ColorTexture mWaitLoadingDefaultTexture;
    private final BitmapTexture mPhotoSound;

    private boolean mAnimatePressedUp;
    /**
     * -1 means no cell is pressed.
     */
    private int mPressedIndex = -1;
    /**
     * Side length of the square audio badge in pixels, rounded from album_music_sign_height.
     */
    private int mAudioIconWith = 0;

    private PGBaseFragment mFragment;
    // the content adapter for this render
    private ThumbnailDataLoader mData;
    private ThumbnailView mThumbnailView;
    private boolean mInSelectionMode;
    private PhotoSelector mMediaSelector;
    private ThumbnailDataWindow mDataWindow;
    private ThumbnailFilter mThumbnailFilter;

    private int mTagWidth;
    private int mSortTagOffsetX = 0;

    protected final ThumbnailRenderer.SortTagSpec mSortTagSpec;

    /**
     * Texture drawn for a tag that covers only today.
     */
    private StringTexture mTodayTexture;
    /**
     * One texture per pgcommon_week entry, indexed by the tag's week digit.
     */
    private StringTexture[] mWeeksTexture;
    /**
     * The date at construction as yyyyMMdd, compared with a tag's beginTime and endTime; it is
     * fixed when the renderer is built.
     */
    private String mTodayString;

    public ThumbnailRenderer(PGBaseFragment albumPageFragment, ThumbnailView thumbnailView,
                             PhotoSelector mediaSelector, SortTagSpec sortTagSpec) {
        super(albumPageFragment.getActivity());
        this.mFragment = albumPageFragment;
        mThumbnailView = thumbnailView;
        mMediaSelector = mediaSelector;
        mWaitLoadingDefaultTexture = new ColorTexture(WAIT_LOADING_DEFAULT_COLOR);

        mAudioIconWith = Math.round(albumPageFragment.getResources().getDimension(R.dimen.album_music_sign_height));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decoded as ARGB_8888 so the badge keeps its alpha channel.
        mPhotoSound = new BitmapTexture(BitmapFactory.decodeResource(albumPageFragment.getResources(), R.drawable.sound_on, options));

        mSortTagSpec = sortTagSpec;

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(mSortTagSpec.labelFontSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(FONT_COLOR_WEEK);
        textPaint.setFilterBitmap(true);

        String todayStr = albumPageFragment.getActivity().getString(R.string.pgcommon_today);
        this.mTodayTexture = StringTexture.newInstance(todayStr, textPaint);

        String[] weeks = albumPageFragment.getActivity().getResources().getStringArray(R.array.pgcommon_week);
        this.mWeeksTexture = new StringTexture[weeks.length];
        for (int i = 0; i < weeks.length; i++) {
            String week = weeks[i];
            this.mWeeksTexture[i] = StringTexture.newInstance(week, textPaint);
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        this.mTodayString = formatter.format(new Date());

    }

    public void setModel(ThumbnailDataLoader model) {
        // An old window is detached first: its listener is cleared and the view's count set to 0,
        // so it no longer drives redraws.
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            mThumbnailView.setThumbnailCount(0);
            mDataWindow = null;
        }
        if (model != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            //获取手机的像素密度等信息

            mFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            ThumbnailLayoutSpec thumbnailLayoutSpec = ViewConfigs.AlbumPage.get(mFragment.getActivity()).albumSpec;
            ViewConfigs.AlbumPage albumPageConfig = ViewConfigs.AlbumPage.get(mFragment.getActivity());

            // Tag width is the display width minus the page's horizontal padding, capped by the
            // display height. For example, 1080x1920 with 24 px padding on each side gives
            // min(1032, 1920) = 1032.
            mTagWidth = Math.min(displayMetrics.widthPixels - albumPageConfig.paddingRight - albumPageConfig.paddingLeft, displayMetrics.heightPixels);

            mDataWindow = new ThumbnailDataWindow(mFragment, model, CACHE_SIZE, mSortTagSpec, mTagWidth, thumbnailLayoutSpec.labelHeight);

            mDataWindow.setListener(new MyDataListener());
            mThumbnailView.setThumbnailCount(model.size());
            mData = model;
        }
    }

    public void setHighlightItemPath(MediaPath path) {
        // Compares references, so only a different path object triggers a redraw.
        if (mHighlightItemPath == path) return;
        mHighlightItemPath = path;
        mThumbnailView.invalidate();
    }

    public void setThumbnailFilter(ThumbnailFilter slotFilter) {
        mThumbnailFilter = slotFilter;
    }

    @Override
    public void prepareDrawing() {
        // Read once per frame so every cell drawn in that frame sees the same mode.
        mInSelectionMode = mMediaSelector.inSelectionMode();
    }


    @Override
    public void onVisibleRangeChanged(int visibleStart, int visibleEnd) {
        if (mDataWindow != null) {
            mDataWindow.setActiveWindow(visibleStart, visibleEnd);
        }
    }

    @Override
    public void onVisibleTagRangeChanged(int visibleStart, int visibleEnd) {
        if (mDataWindow != null) {
            mDataWindow.setActiveTagWindow(visibleStart, visibleEnd);
        }
    }

    @Override
    public void onThumbnailSizeChanged(int width, int height) {
    }

    @Override
    public int renderSortTag(GLESCanvas canvas, int index, int width, int height) {
        // Translations here accumulate on the caller's canvas and are not restored by this method.
        // The label is drawn vertically centred at mSortTagOffsetX. Non-year tags then get either
        // a right-aligned toggle, centred in the row, in selection mode, or else a right-aligned
        // weekday or today label placed at sortTag.drawBeginPos. It always returns 0, asking for
        // no extra frame.
        if (mDataWindow != null) {
            final ThumbnailDataWindow.SortTagEntry tagEntry = mDataWindow.getSortTagEntry(index);
            if (tagEntry != null) {
                Texture content = tagEntry.bitmapTexture;

                final MediaSet.SortTag sortTag = mDataWindow.getSortTag(index);

                if (content != null) {
                    if (sortTag.isYearTag) {
                        // Centres the tag-width band in the view and drops the tag by a quarter of
                        // the row; a 1080-wide view with a 1032 tag width shifts right by 24.
                        canvas.translate((mThumbnailView.getWidth() - mTagWidth) / 2, height / 4); // 年 标签
                    }
                    int archHeight = content.getHeight();
                    content.draw(canvas, mSortTagOffsetX, (height - archHeight) / 2);
                }
                if (!sortTag.isYearTag) {
                    if (mInSelectionMode) {
                        if (sortTag.checked) {
                            canvas.translate(mThumbnailView.getWidth() - mTagChecked.getWidth(),
                                    (height - mTagChecked.getHeight()) / 2);
                            drawCheckedBox(canvas);
                        } else {
                            canvas.translate(mThumbnailView.getWidth() - mTagUnChecked.getWidth(),
                                    (height - mTagUnChecked.getHeight()) / 2);
                            drawUncheckedBox(canvas);
                        }
                    } else {
                        StringTexture relateWeekTexture = getRelateWeekTexture(sortTag);
                        if (relateWeekTexture != null) {
                            canvas.translate(
                                    mThumbnailView.getWidth() - relateWeekTexture.getWidth(),
                                    sortTag.drawBeginPos);
                            relateWeekTexture.draw(canvas, 0, 0);
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int renderThumbnail(GLESCanvas canvas, int index,
                               int pass, int width, int height) {
        // A cell the filter rejects draws nothing.
        if (mThumbnailFilter != null && !mThumbnailFilter.acceptThumbnail(index)) {
            return 0;
        }

        ThumbnailDataWindow.AlbumEntry entry = mDataWindow.get(index);
        // No entry means the window has nothing for this index, so the cell is left blank.
        if (entry == null) {
            return 0;
        }

        int renderRequestFlags = 0;
        Texture content = entry.bitmapTexture;
        if (content == null) {
            // Use the cloud item's average color as a placeholder while loading
            if (entry.item instanceof CloudMediaItem) {
                int pixel = ((CloudMediaItem) entry.item).avgColor;
                // A negative average colour counts as none. Values up to 0x00ffffff carry only RGB
                // and get full alpha, so 0x336699 becomes 0xff336699. Larger non-negative values
                // keep their own alpha byte.
                if (pixel >= 0) {
                    if(pixel <= 0x00ffffff) {
                        pixel = 0xff000000 + pixel;
                    }
                    content = new ColorTexture(pixel);
                }
            }

            if (content == null) {
                content = mWaitLoadingDefaultTexture;
            }

            // Colour placeholders take the cell's size, so drawContent scales them like a
            // cell-sized bitmap; a square cell gives a scale of 1.
            if (content instanceof ColorTexture) {
                ((ColorTexture) content).setSize(width, height);
            }
        }
        drawContent(canvas, content, width, height, entry.rotation);

        if (mData != null) {
            // The audio check reads the loader directly, not the window entry.
            MediaItem item = mData.get(index);
            if (item != null && item.hasAudio()) {
                renderExpand(canvas, width, height);
            }
        }
        // Overlay flags such as RENDER_MORE_FRAME are passed back so the view keeps redrawing.
        renderRequestFlags |= renderOverlay(canvas, index, entry, width, height);
        return renderRequestFlags;
    }

    protected int renderExpand(GLESCanvas canvas, int width, int height) {
        // 2: save the matrix state
        canvas.save(GLESCanvas.SAVE_FLAG_MATRIX);

        // The offset is 6/5 of the icon size: a 40 px icon is drawn at (width-48, height-48),
        // leaving an 8 px margin at the right and bottom.
        int padding = mAudioIconWith * 6 / 5;

        canvas.translate(width - padding, height - padding);

        drawPhotoSound(canvas, mAudioIconWith, mAudioIconWith);

        canvas.restore();
        return 0;
    }

    protected void drawPhotoSound(GLESCanvas canvas, int width, int height) {
        if (mPhotoSound != null) {
            drawFrame(canvas, new Rect(0, 0, 0, 0), mPhotoSound, 0, 0, width, height);
        }
    }

    private int renderOverlay(GLESCanvas canvas,
                              int index, ThumbnailDataWindow.AlbumEntry entry, int width, int height) {
        int renderRequestFlags = 0;
        // Only one frame is drawn per cell, in this priority: the pressed cell, then the
        // highlighted path (by reference), then the selected or pre-selected frame in selection
        // mode.
        if (mPressedIndex == index) {
            // While releasing, no pressed frame is drawn and another frame is requested. The press
            // state is cleared once isPressedUpFrameFinished reports true, which the base class
            // does on the first frame.
            if (mAnimatePressedUp) {
                // 2: request another frame
                renderRequestFlags |= ThumbnailView.RENDER_MORE_FRAME;
                // 如果还在做动画则继续和父控的更新 request
                if (isPressedUpFrameFinished()) {
                    mAnimatePressedUp = false;
                    mPressedIndex = -1;
                }
            } else {
                drawPressedFrame(canvas, width, height);
            }
        } else if (entry.path != null && mHighlightItemPath == entry.path) {
            drawSelectedFrame(canvas, width, height);
        } else if (mInSelectionMode) {
            if (mMediaSelector.isItemSelected(
                    entry.path, index)) {
                drawSelectedFrame(canvas, width, height);
            } else {
                drawPreSelectedFrame(canvas, width, height);
            }
        }

        return renderRequestFlags;
    }

    public void setPressedIndex(int index) {
        if (mPressedIndex == index) return;
        mPressedIndex = index;
        mThumbnailView.invalidate();
    }

    public void setPressedUp() {
        // A release with nothing pressed is ignored.
        if (mPressedIndex == -1) return;
        mAnimatePressedUp = true;
        mThumbnailView.invalidate();
    }

    /**
     * Both forward to the data window, so setModel must have been given a loader before resume or
     * pause is called.
     */
    public void resume() {
        mDataWindow.resume();
    }

    public void pause() {
        mDataWindow.pause();
    }

    public static interface ThumbnailFilter {
        boolean acceptThumbnail(int index);
    }

    /**
     * Bridges window events to the view. onSizeChanged updates the view's tags and count first,
     * then hands the selector the view's resulting tags and positions, so this order must stay. An
     * empty result also invalidates explicitly so the grid clears.
     */
    private class MyDataListener implements ThumbnailDataWindow.DataListener {

        @Override
        public void onContentChanged() {
            mThumbnailView.invalidate();
        }

        @Override
        public void onSizeChanged(int size, ArrayList<MediaSet.SortTag> allSortTag) {
            mThumbnailView.setSortTags(allSortTag);// 分段标签的集合
            mThumbnailView.setThumbnailCount(size);

            mMediaSelector.setTagsAndSlotPos(mThumbnailView.getSortTags(),
                    mThumbnailView.getThumbnailPos());

            if (size == 0) {
                mThumbnailView.invalidate();
            }

        }
    }

    /**
     * Only labelFontSize is used here, for the weekday and today paint; the whole spec is also
     * passed to the data window.
     */
    public static class SortTagSpec {
        public int yearFontSize;
        public int labelFontSize;
        public int dividerHeight;
    }

    /**
     * Today wins when a tag begins and ends on today's date. Otherwise a single-character week
     * string is parsed and taken modulo the number of weekday textures, so "7" with 7 entries
     * gives index 0. Empty, longer or non-numeric strings return null and no label is drawn.
     */
    private StringTexture getRelateWeekTexture(MediaSet.SortTag sortTag) {
        StringTexture relateWeekTexture = null;

        boolean isToday = false;
        // 判断是今天照片
        if (this.mTodayString != null && this.mTodayString.equals(sortTag.beginTime) && sortTag.beginTime.equals(sortTag.endTime)) {
            isToday = true;
        }

        if (isToday) {
            relateWeekTexture = this.mTodayTexture;
        } else if (sortTag.week != null && sortTag.week.length() > 0) {
            try {
                if (sortTag.week.length() == 1) {
                    int index = Integer.parseInt(sortTag.week);
                    relateWeekTexture = this.mWeeksTexture[index % this.mWeeksTexture.length];
                }
            } catch (Exception e) {
            }
        }

        return relateWeekTexture;
    }
}
