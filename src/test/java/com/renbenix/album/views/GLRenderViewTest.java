/*
 * Builds a pane with two side-by-side blocks inside a GLRenderView, measures and lays it out at
 * 200x100, and draws it into a bitmap. Native graphics mode gives real pixels to read, so the
 * colors show where each block was drawn. One tap then checks which child gets the touch and in
 * which coordinates.
 */
package com.renbenix.album.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.album.opengles.GLESCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The software GL root lays out its content pane to the view's size, renders the tree onto the
 * view's canvas (children at their bounds), and hands a tap to the topmost child under it, in
 * that child's own coordinates. The album and gallery pages rest on this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLRenderViewTest {

    /**
     * A child that fills its own bounds with one color and records where ACTION_DOWN landed; -1
     * means it was never touched.
     */
    private static class Block extends GLBaseView {
        final int color;
        float downX = -1, downY = -1;

        Block(int color) {
            this.color = color;
        }

        @Override
        public void render(GLESCanvas canvas) {
            canvas.fillRect(0, 0, getWidth(), getHeight(), color);
        }

        @Override
        protected boolean onTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            // Returns true, so the child takes the whole gesture.
            return true;
        }
    }

    @Test
    public void rendersTreeAndDispatchesTapToChildUnderIt() {
        final Block left = new Block(Color.RED);
        final Block right = new Block(Color.BLUE);
        // Splits the pane's width in two: at 200 wide, left covers x 0 to 100 and right covers 100
        // to 200, each at full height.
        GLBaseView pane = new GLBaseView() {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int half = (r - l) / 2;
                left.layout(0, 0, half, b - t);
                right.layout(half, 0, r - l, b - t);
            }
        };
        pane.addComponent(left);
        pane.addComponent(right);

        GLRenderView view = new GLRenderView(RuntimeEnvironment.getApplication());
        view.setContentPane(pane);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Layout at 200x100 also sizes the content pane, which the width check below confirms.
        view.layout(0, 0, 200, 100);

        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        assertEquals(200, pane.getWidth());
        // Each point is the centre of one half, so each reads that block's color.
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(Color.BLUE, bitmap.getPixel(150, 50));

        long now = SystemClock.uptimeMillis();
        // x 150 falls in the right block, whose left edge is at 100, so it sees x 50; y stays 40
        // because its top is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 40, 0));

        // The left block never received the down event.
        assertEquals(-1f, left.downX, 0f);
        assertEquals(50f, right.downX, 0.01f);
        assertEquals(40f, right.downY, 0.01f);
    }
}
