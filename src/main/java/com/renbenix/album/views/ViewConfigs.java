/*
 * Reads the album page's pixel sizes, row counts and colors from the app's resources once per
 * process. AlbumPage.get builds the single AlbumPage on its first call and returns that same
 * object afterwards, so its public fields are mutable state shared by every caller.
 */
package com.renbenix.album.views;

import android.content.Context;
import android.content.res.Resources;

import com.renbenix.album.views.layout.ThumbnailLayoutSpec;
import com.renbenix.album.views.render.ThumbnailRenderer;

import us.renbenix.baby360.R;

public final class ViewConfigs {
	    public ThumbnailLayoutSpec albumSetSpec;
	    public int paddingLeft;
	    public int paddingRight;
	    public int paddingTop;
	    public int paddingBottom;

	    public static class AlbumPage {
	        private static AlbumPage sInstance;

	        /**
	         * Synchronized so that concurrent first calls still build only one instance. Later
	         * calls ignore their context and return the values cached from the first call.
	         */
	        public static synchronized AlbumPage get(Context context) {
	            if (sInstance == null) {
	                sInstance = new AlbumPage(context);
	            }
	            return sInstance;
	        }

	        /**
	         * Set from the color resource, while albumSpec.placeholderColor keeps its default of
	         * opaque black.
	         */
	        public int placeholderColor;
	        public ThumbnailLayoutSpec albumSpec;
	        public ThumbnailRenderer.SortTagSpec sortTagSpec;
	        public int paddingLeft;
	        public int paddingRight;

	        /**
	         * getDimensionPixelSize converts each dimension to whole pixels. Both row counts are
	         * stored, so callers can pick one per orientation without reading the resources again.
	         */
	        private AlbumPage(Context context) {
	            Resources r = context.getResources();
	            placeholderColor = r.getColor(R.color.album_placeholder);
	            albumSpec = new ThumbnailLayoutSpec();
	            albumSpec.rowsLand = r.getInteger(R.integer.pgalbum_rows_land);
	            albumSpec.rowsPort = r.getInteger(R.integer.pgalbum_rows_port);
	            albumSpec.thumbnailGap = r.getDimensionPixelSize(R.dimen.pgalbum_thumbnail_gap);
	            albumSpec.labelHeight = r.getDimensionPixelSize(R.dimen.pgalbum_thumbnail_label_height);
	            albumSpec.header_bar_height = r.getDimensionPixelSize(R.dimen.pgalbum_action_bar_height);
	            albumSpec.footer_height = r.getDimensionPixelSize(R.dimen.pgalbum_footer_height);
	            paddingLeft = r.getDimensionPixelSize(R.dimen.pgalbum_padding_left);
	            paddingRight = r.getDimensionPixelSize(R.dimen.pgalbum_padding_right);

	            // dividerHeight is the difference between two item spacings
	            sortTagSpec = new ThumbnailRenderer.SortTagSpec();
	            sortTagSpec.yearFontSize = r.getDimensionPixelSize(
	                    R.dimen.pgalbum_thumbnail_year_font_size);
	            sortTagSpec.labelFontSize = r.getDimensionPixelSize(
	                    R.dimen.pgalbum_thumbnail_label_font_size);
	            sortTagSpec.dividerHeight = r.getDimensionPixelSize(
	                    R.dimen.pgalbum_thumbnail_divider_line_height);
	        }
	    }

}
