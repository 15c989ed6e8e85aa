package com.renbenix.album.views.layout;

/**
 * Mutable holder of thumbnail grid settings. Each public field keeps its default until a caller
 * such as AlbumPage assigns it.
 */
public class ThumbnailLayoutSpec {
	    public int placeholderColor = 0xFF000000;
	    public boolean labelOverLay = false;
	    public int labelHeight = 0;
	    public int rowsLand = -1;
	    public int rowsPort = -1;
	    public int thumbnailGap = -1;

	    public int header_bar_height = -1;
	    public int footer_height = -1;
}
