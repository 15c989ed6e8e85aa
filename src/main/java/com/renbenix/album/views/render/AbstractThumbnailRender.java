/*
 * Base renderer for thumbnail grid cells drawn on a GLESCanvas. The constructor loads the pressed,
 * selected and pre-selected frame textures and two text tags from resources once, and subclasses
 * then call the helpers for each cell. drawContent fits a texture into the cell's square under a
 * saved matrix. The frame and tag helpers all delegate to drawFrame, which draws a texture at the
 * current canvas origin, grown by a padding rect, so callers must translate the canvas first when
 * the target is not (0,0).
 */
package com.renbenix.album.views.render;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.views.ThumbnailView;

import us.renbenix.baby360.R;

public abstract class AbstractThumbnailRender implements ThumbnailView.Renderer {
    private final ResourceTexture mFramePressed;
    private final ResourceTexture mFrameSelected;
    private final ResourceTexture mFramepPreSelected;
    /**
     * Text tags drawn beside a sort tag in selection mode: the checked one shows the reselect-all
     * string and the unchecked one the select-all string, both with the same left-aligned
     * select-text paint.
     */
    protected final StringTexture mTagUnChecked;
    protected final StringTexture mTagChecked;

    protected AbstractThumbnailRender(Context context) {

        mFramePressed = new ResourceTexture(context, R.drawable.gg_grid_pressed);
        mFrameSelected = new ResourceTexture(context, R.drawable.albumset_selected);
        mFramepPreSelected = new ResourceTexture(context, R.drawable.albumset_preselected);

        int selectTextColor = context.getResources().getColor(R.color.album_select_text_color);
        TextPaint textPaint = PGAlbumUtils.getTextPaint(
                context.getResources().getDimensionPixelSize(R.dimen.album_day_font_size), selectTextColor, false);
        textPaint.setTextAlign(Paint.Align.LEFT);

        String chooseAlbum = context.getResources().getString(R.string.album_phoot_select_all);
        String reselectAll = context.getResources().getString(R.string.hide_album_page_reselect_all);

        mTagUnChecked = StringTexture.newInstance(chooseAlbum, textPaint);
        mTagChecked = StringTexture.newInstance(reselectAll, textPaint);
    }

    protected void drawContent(GLESCanvas canvas, Texture content,
                               int width, int height, int rotation) {
        // 2: save the matrix state
        canvas.save(GLESCanvas.SAVE_FLAG_MATRIX);
        int size = Math.min(width, height);
        // The rotation pivots on the centre of the size-by-size square, so a 200x150 cell rotates
        // about (75,75), not about the cell's own centre.
        if (rotation != 0) {
            canvas.translate(size / 2, size / 2);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-size / 2, -size / 2);
        }
        // A uniform scale fits the whole texture inside the square: a 300x600 texture in a 150
        // square gets min(0.5, 0.25) = 0.25 and is drawn 75x150 from the top-left corner.
        float scale = Math.min(
                (float) size / content.getWidth(), (float) size / content.getHeight());
        canvas.scale(scale, scale, 1);
        content.draw(canvas, 0, 0);
        // Restoring drops the rotate and scale, so overlays drawn after this use plain cell
        // coordinates again.
        canvas.restore();
    }

    /**
     * Always true here, so a pressed-up release ends on its first frame; a subclass can override
     * it to run longer.
     */
    protected boolean isPressedUpFrameFinished() {
        return true;
    }

    protected void drawPreSelectedFrame(GLESCanvas canvas, int width, int height) {
        drawFrame(canvas, new Rect(0, 0, 0, 0), mFramepPreSelected, 0, 0, width, height);
    }

    protected void drawPressedFrame(GLESCanvas canvas, int width, int height) {
        drawFrame(canvas, new Rect(0, 0, 0, 0), mFramePressed, 0, 0, width, height);
    }

    protected void drawSelectedFrame(GLESCanvas canvas, int width, int height) {
        drawFrame(canvas, new Rect(0, 0, 0, 0), mFrameSelected, 0, 0, width, height);
    }

    protected void drawCheckedBox(GLESCanvas canvas) {
        drawFrame(canvas, new Rect(0, 0, 0, 0), mTagChecked, 0, 0, mTagChecked.getWidth(), mTagChecked.getHeight());
    }

    protected void drawUncheckedBox(GLESCanvas canvas) {
        drawFrame(canvas, new Rect(0, 0, 0, 0), mTagUnChecked, 0, 0, mTagUnChecked.getWidth(), mTagUnChecked.getHeight());
    }

    /**
     * Pads the texture by p on each side: left and top move the origin out, and all four sides add
     * to the size. Every caller in these files passes an empty Rect, so the texture fills exactly
     * x, y, width, height.
     */
    protected static void drawFrame(
            GLESCanvas canvas, Rect p, Texture frame,
            int x, int y, int width, int height) {
        frame.draw(canvas, x - p.left, y - p.top,
                width + p.left + p.right,
                height + p.top + p.bottom);
    }
}
