/*
 * Declares the two rectangles a preview exposes: its frame and its touch-tap area.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Rect;

public interface PreviewRectInterface {
    Rect getFrameRect();

    Rect getTouchTapRect();
}
