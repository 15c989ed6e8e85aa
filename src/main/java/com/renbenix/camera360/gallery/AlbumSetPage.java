/*
 * Shows the sub-sets of one MediaSet as slots in a SlotView, each with a cover and its name, and
 * opens a set's page on tap. On resume it registers for content changes and reads the sub-set list
 * on a new thread under DataManager.LOCK; the list is handed to the GL-synchronized handler, which
 * replaces mSets, resizes the slot view and starts cover loads. Each cover is a microthumbnail
 * requested from the activity's thread pool; mLoading holds pending futures and mCovers finished
 * textures, both keyed by the set's Path, so a path is requested at most once while pending or
 * cached. Pause cancels loads and recycles every cover, so the next resume loads them again.
 */
package com.renbenix.camera360.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renbenix.album.Future;
import com.renbenix.album.FutureListener;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.opengles.BitmapTexture;
import com.renbenix.album.opengles.ColorTexture;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.camera360.gallery.data.ContentListener;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.data.VideoAlbum;
import com.renbenix.camera360.gallery.ui.PhotoSelector;
import com.renbenix.camera360.gallery.ui.SlotView;

import java.util.ArrayList;
import java.util.HashMap;

import us.renbenix.baby360.R;

/**
 * The list of the device's albums (the AlbumSet of "media-path-id"), one slot each with its cover
 * and name; a tap opens that album's grid.
 */
public class AlbumSetPage extends ActivityState {

    @SuppressWarnings("unused")
    private static final String TAG = "AlbumSetPage";

    private static final int MSG_SETS_LOADED = 1;
    private static final int MSG_COVER_DONE = 2;

    /**
     * ARGB values: an opaque fill for slots without a cover, and black at alpha 0xAA (170 of 255)
     * behind the name.
     */
    private static final int PLACEHOLDER_COLOR = 0xFF3A3F44;
    private static final int LABEL_BAND_COLOR = 0xAA000000;

    private MediaSet mMediaSet;
    private SlotView mSlotView;
    private SlotView.Spec mSlotViewSpec;
    private Handler mHandler;
    private boolean mIsActive;

    /**
     * Replaced only on the handler's thread; the renderer and openAlbum index into whichever list
     * is current.
     */
    private ArrayList<MediaSet> mSets = new ArrayList<MediaSet>();
    private final HashMap<Path, BitmapTexture> mCovers = new HashMap<Path, BitmapTexture>();
    private final HashMap<Path, Future<Bitmap>> mLoading = new HashMap<Path, Future<Bitmap>>();
    private final ColorTexture mPlaceholder = new ColorTexture(PLACEHOLDER_COLOR);
    private float mLabelFontSize;

    /**
     * Each dirty notice starts another load thread; overlapping loads each post their own list,
     * and the last one handled is kept.
     */
    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            loadSets();
        }
    };

    private final GLBaseView mRootPane = new GLBaseView() {
        @Override
        protected void renderBackground(GLESCanvas canvas) {
            canvas.clearBuffer(getContentPaneBackground());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The slot view is inset by the spec padding, its top lowered further by
            // header_bar_height; e.g. top 0, paddingTop 10, header 48 puts it at 58.
            mSlotView.layout(left + mSlotViewSpec.paddingLeft,
                    top + mSlotViewSpec.paddingTop + mSlotViewSpec.header_bar_height,
                    right - mSlotViewSpec.paddingRight, bottom - mSlotViewSpec.paddingBottom);
        }
    };

    private final SlotView.SlotRenderer mRenderer = new SlotView.SlotRenderer() {
        @Override
        public void prepareDrawing() {
        }

        @Override
        public int renderSlot(GLESCanvas canvas, int index, int pass, int width, int height) {
            // Slots past the current list draw nothing.
            if (index >= mSets.size()) {
                return 0;
            }
            MediaSet set = mSets.get(index);
            BitmapTexture cover = mCovers.get(set.getPath());
            if (cover != null) {
                cover.draw(canvas, 0, 0, width, height);
            } else {
                mPlaceholder.draw(canvas, 0, 0, width, height);
            }
            String name = set.getName() == null ? "" : set.getName();
            // A label texture is built and recycled for each slot drawn; the band is the label
            // height plus 8, leaving 4 pixels above and below the text, which starts 6 pixels from
            // the left.
            StringTexture label = StringTexture.newInstance(name, mLabelFontSize, 0xFFFFFFFF, false);
            int band = label.getHeight() + 8;
            canvas.fillRect(0, height - band, width, band, LABEL_BAND_COLOR);
            label.draw(canvas, 6, height - band + 4);
            label.recycle();
            return 0;
        }

        @Override
        public void renderSortTag(GLESCanvas canvas, int index, int width, int height) {
        }

        @Override
        public void renderCameraSlot(GLESCanvas canvas, int width, int height) {
        }

        @Override
        public void onSlotSizeChanged(int width, int height) {
        }

        @Override
        public void onVisibleSlotRangeChanged(int visibleStart, int visibleEnd) {
        }

        @Override
        public void onVisibleTagRangeChanged(int visibleStart, int visibleEnd) {
        }
    };

    @Override
    protected void onCreate(Bundle data, Bundle restoreState) {
        UIConfig.AlbumPage config = UIConfig.AlbumPage.get(mActivity);
        mSlotViewSpec = config.slotViewSpec;
        mLabelFontSize = config.sortTagSpec.titleFontSize;
        mSlotView = new SlotView(mActivity, mSlotViewSpec, SlotView.MODE_CONTRACT);
        mSlotView.setSlotRenderer(mRenderer);
        mSlotView.setListener(new SlotView.SimpleListener() {
            @Override
            public void onSingleTapUp(int index) {
                openAlbum(index);
            }
        });
        mRootPane.addComponent(mSlotView);

        // The path comes from the page's bundle; a missing "media-type" reads as 0.
        mMediaSet = mActivity.getDataManager().getMediaSet(
                new Path(data.getInt("media-type"), data.getString("media-path-id")), "");

        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_SETS_LOADED:
                        // loadCovers skips paths already cached or pending, so a repeated list
                        // starts only the missing covers.
                        mSets = (ArrayList<MediaSet>) message.obj;
                        mSlotView.setSlotCount(mSets.size());
                        loadCovers();
                        break;
                    case MSG_COVER_DONE: {
                        Object[] result = (Object[]) message.obj;
                        Path path = (Path) result[0];
                        Bitmap bitmap = (Bitmap) result[1];
                        // The path leaves mLoading in every case; a bitmap that arrives after
                        // pause is not kept, since mIsActive is then false.
                        mLoading.remove(path);
                        if (bitmap != null && mIsActive) {
                            mCovers.put(path, new BitmapTexture(bitmap));
                            mSlotView.invalidate();
                        }
                        break;
                    }
                    default:
                        // Only the two messages above are ever posted to this handler.
                        throw new AssertionError(message.what);
                }
            }
        };
    }

    private void openAlbum(int index) {
        // Taps while paused or outside the current list are ignored.
        if (!mIsActive || index < 0 || index >= mSets.size()) {
            return;
        }
        MediaSet set = mSets.get(index);
        Bundle data = new Bundle();
        data.putInt("media-type", set.getPath().getType());
        data.putString("media-path-id", set.getPath().getPathId());
        data.putString("media-name", set.getName());
        // A VideoAlbum opens a VideoAlbumPage, any other set an AlbumPage, with the set's path
        // under the same keys this page reads in onCreate.
        mActivity.getStateManager().startState(
                set instanceof VideoAlbum ? VideoAlbumPage.class : AlbumPage.class, data);
    }

    /**
     * Reads the albums on a worker thread (the set reloads itself and tells when it has more).
     */
    private void loadSets() {
        new Thread("AlbumSetPage-load") {
            @Override
            public void run() {
                ArrayList<MediaSet> sets = new ArrayList<MediaSet>();
                synchronized (DataManager.LOCK) {
                    mMediaSet.reload();
                    for (int i = 0, n = mMediaSet.getSubMediaSetCount(); i < n; i++) {
                        sets.add(mMediaSet.getSubMediaSet(i));
                    }
                }
                mHandler.obtainMessage(MSG_SETS_LOADED, sets).sendToTarget();
            }
        }.start();
    }

    private void loadCovers() {
        for (final MediaSet set : mSets) {
            final Path path = set.getPath();
            // A path is requested once while pending or cached.
            if (mCovers.containsKey(path) || mLoading.containsKey(path)) {
                continue;
            }
            // A set with no cover item keeps the placeholder and is tried again on the next
            // loadCovers call.
            MediaItem cover = set.getCoverMediaItem();
            if (cover == null) {
                continue;
            }
            mLoading.put(path, mActivity.getThreadPool().submit(
                    cover.requestImage(MediaItem.TYPE_MICROTHUMBNAIL),
                    new FutureListener<Bitmap>() {
                        @Override
                        public void onFutureDone(Future<Bitmap> future) {
                            // A cancelled future yields a null bitmap; the result is posted so
                            // mLoading and mCovers are changed only on the handler's thread.
                            Bitmap bitmap = future.isCancelled() ? null : future.get();
                            mHandler.obtainMessage(MSG_COVER_DONE,
                                    new Object[]{path, bitmap}).sendToTarget();
                        }
                    }));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before loading so that cover results are accepted.
        mIsActive = true;
        mActivity.getTopActionBar().setPhotoSelector(PhotoSelector.getInstance());
        mActivity.getTopActionBar().setActvityState(this);
        setContentPane(mRootPane);
        setContentPaneBackground(Utils.intColorToFloatARGBArray(mActivity.getResources()
                .getColor(R.color.album_thumnail_background_color)));
        mMediaSet.addContentListener(mSourceListener);
        loadSets();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
        mMediaSet.removeContentListener(mSourceListener);
        // Pending loads are cancelled and every cover recycled, so the next resume requests all
        // covers afresh.
        for (Future<Bitmap> future : mLoading.values()) {
            future.cancel();
        }
        mLoading.clear();
        for (BitmapTexture texture : mCovers.values()) {
            texture.recycle();
        }
        mCovers.clear();
    }
}
