/*
 * Holds the album grid's layout values and sort-tag values, read from resources into a lazily
 * created singleton that callers share.
 */
package com.renbenix.camera360.gallery;

import android.content.Context;
import android.content.res.Resources;

import com.renbenix.camera360.gallery.ui.AlbumSlotRenderer;
import com.renbenix.camera360.gallery.ui.SlotView;

import us.renbenix.baby360.R;

/**
 * Sizes of the gallery pages, read once from resources.
 */
public final class UIConfig {

    private UIConfig() {
    }

    public static class AlbumPage {
        private static AlbumPage sInstance;

        public SlotView.Spec slotViewSpec;
        public AlbumSlotRenderer.SortTagSpec sortTagSpec;

        /**
         * Synchronized, so concurrent first calls build only one instance. Later calls ignore
         * their context and return the values read the first time.
         */
        public static synchronized AlbumPage get(Context context) {
            if (sInstance == null) {
                sInstance = new AlbumPage(context);
            }
            return sInstance;
        }

        private AlbumPage(Context context) {
            Resources r = context.getResources();

            slotViewSpec = new SlotView.Spec();
            // Both column counts are kept, so the grid can pick one per orientation without
            // reading resources again.
            slotViewSpec.columsLand = r.getInteger(R.integer.gallery_album_columns_land);
            slotViewSpec.columsPort = r.getInteger(R.integer.gallery_album_columns_port);
            slotViewSpec.slotGap = r.getDimensionPixelSize(R.dimen.gallery_album_slot_gap);
            slotViewSpec.tagHeight = r.getDimensionPixelSize(R.dimen.gallery_album_tag_height);
            slotViewSpec.paddingLeft = r.getDimensionPixelSize(R.dimen.gallery_album_padding_horizontal);
            // Horizontal padding is symmetric, and there is no bottom padding.
            slotViewSpec.paddingRight = slotViewSpec.paddingLeft;
            slotViewSpec.paddingTop = r.getDimensionPixelSize(R.dimen.gallery_album_padding_top);
            slotViewSpec.paddingBottom = 0;
            // The two bar heights are pixel sizes, like the values above.
            slotViewSpec.header_bar_height = r.getDimensionPixelSize(R.dimen.gallery_header_bar_height);
            slotViewSpec.rooter_bar_height = r.getDimensionPixelSize(R.dimen.gallery_rooter_bar_height);

            sortTagSpec = new AlbumSlotRenderer.SortTagSpec();
            // Font sizes are pixel sizes; the colours are ARGB ints taken from the resources.
            sortTagSpec.titleFontSize = r.getDimensionPixelSize(R.dimen.gallery_sort_tag_font_size);
            sortTagSpec.yearFontSize = r.getDimensionPixelSize(R.dimen.gallery_sort_tag_year_font_size);
            sortTagSpec.titleColor = r.getColor(R.color.gallery_sort_tag_text_color);
            sortTagSpec.checkedColor = r.getColor(R.color.baby_tag_color);
            sortTagSpec.uncheckedColor = r.getColor(R.color.baby_tag_default_color);
        }
    }
}
