/*
 * Draws a round background bitmap with an icon centered on it at two thirds of its size, and
 * animates a switch to a new icon by sliding the current icon up while the next one rises from
 * below the view and fades in. Sizing is fixed up front by initImgSize, which decodes the bitmaps
 * and stores scale factors, and onDraw draws only once an icon bitmap exists. rotateTo decodes the
 * incoming icon and posts FadeoutRunnable. That runnable advances deltaY and fRate on each frame
 * until the slide distance transY is reached, then drops the incoming bitmap and redecodes the
 * icon from the updated mIconId.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import us.renbenix.baby360.R;

public class SwitchIconView extends View {

    private Paint mPaint;
    private Matrix mMatrix;
    /**
     * Resource of the icon currently shown; rotateTo replaces it with the target id as soon as a
     * switch starts, not when the slide ends.
     */
    private int mIconId = R.drawable.snap_switch_context_auto;
    private int mBgId = R.drawable.bg_snap_switch_context_round;
    private Bitmap mBitmap;
    private Bitmap mIconImg;
    private Bitmap mNextIconImg;
    /**
     * Scale factors that map the background bitmap onto the target size; zero until an initImgSize
     * call sets them.
     */
    private float mBgSx = 0f;
    private float mBgSy = 0f;

    private float mIconSx = 0f;
    private float mIconSy = 0f;

    private FadeoutRunnable mFadeoutRunnable;

    public SwitchIconView(Context context) {
        super(context);
        init(context);
    }

    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImgSize(context, attrs);
        init(context);
    }

    public SwitchIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initImgSize(context, attrs);
        init(context);
    }

    /**
     * Recycles the old icon bitmap before decoding mIconId again, so any Bitmap reference taken
     * from mIconImg earlier is invalid afterwards.
     */
    private void initIcon() {
        if (null != mIconImg) {
            mIconImg.recycle();
            mIconImg = null;
        }
        mIconImg = BitmapFactory.decodeResource(getResources(), mIconId);
    }

    /**
     * Decodes the incoming icon and records rid as the current id, so a later initIcon decodes the
     * new icon.
     */
    private void initNextIcon(int rid) {
        if (null != mNextIconImg) {
            mNextIconImg.recycle();
            mNextIconImg = null;
        }
        mNextIconImg = BitmapFactory.decodeResource(getResources(), rid);
        mIconId = rid;
    }

    /**
     * Sizes the view as a square of side radio: the background fills it, the icon gets two thirds,
     * and transY, the slide distance, is five sixths. For example, radio 90 gives a 60 px icon; a
     * 120 px wide icon bitmap then scales by 0.5, and transY is 75.
     */
    public void initImgSize(int radio) {
        int layout_width = radio;
        int layout_height = radio;
        int bgDestWidth = layout_width;
        int bgDestHeight = layout_height;

        int iconDestWidth = layout_width * 2 / 3;
        int iconDestHeight = layout_height * 2 / 3;

        mBitmap = BitmapFactory.decodeResource(getResources(), mBgId);

        initIcon();

        mBgSx = (float) bgDestWidth / (float) mBitmap.getWidth();
        mBgSy = (float) bgDestHeight / (float) mBitmap.getHeight();

        mIconSx = (float) iconDestWidth / (float) mIconImg.getWidth();
        mIconSy = (float) iconDestHeight / (float) mIconImg.getHeight();

        // Only this overload sets transY; the attribute-based one leaves it at zero.
        transY = layout_height * 5 / 6;
    }

    /**
     * Reads layout_width and layout_height from the XML attributes (indexes 2 and 3 of the
     * requested array, -1 when absent) and derives the same scale factors as initImgSize(int).
     */
    private void initImgSize(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {//
                android.R.attr.id,//
                android.R.attr.background,//
                android.R.attr.layout_width,//
                android.R.attr.layout_height });

        int layout_width = ta.getDimensionPixelSize(2, -1);
        int layout_height = ta.getDimensionPixelSize(3, -1);

        ta.recycle();

        int bgDestWidth = layout_width;
        int bgDestHeight = layout_height;

        int iconDestWidth = layout_width * 2 / 3;
        int iconDestHeight = layout_height * 2 / 3;

        mBitmap = BitmapFactory.decodeResource(getResources(), mBgId);

        initIcon();

        mBgSx = (float) bgDestWidth / (float) mBitmap.getWidth();
        mBgSy = (float) bgDestHeight / (float) mBitmap.getHeight();

        mIconSx = (float) iconDestWidth / (float) mIconImg.getWidth();
        mIconSy = (float) iconDestHeight / (float) mIconImg.getHeight();
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mMatrix = new Matrix();

        mFadeoutRunnable = new FadeoutRunnable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != mIconImg) {
            drawWithFadeout(canvas);
        }
    }

    /**
     * Upward offset in pixels of both icons during a switch, and the crossfade factor from 0 (old
     * icon opaque) to 1 (new icon opaque).
     */
    private int deltaY = 0;
    private float fRate = 0.0f;

    /**
     * Each bitmap uses the same matrix pattern: preTranslate moves its center to the origin,
     * setScale applies the stored factors, and postTranslate moves it to the view center. The
     * paint is reset before each draw because the previous step changed its alpha.
     */
    private void drawWithFadeout(Canvas canvas) {
        mMatrix.reset();
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mMatrix.setScale(mBgSx, mBgSy);
        mMatrix.preTranslate(-mBitmap.getWidth() / 2, -mBitmap.getHeight() / 2);
        mMatrix.postTranslate(getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);

        mPaint.reset();
        mMatrix.reset();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mMatrix.setScale(mIconSx, mIconSy);
        mMatrix.preTranslate(-mIconImg.getWidth() / 2, -mIconImg.getHeight() / 2);
        mMatrix.postTranslate(getWidth() / 2, getHeight() / 2);
        // Moving the current icon up by deltaY slides it out of the top while it fades.
        mMatrix.postTranslate(0, (-deltaY));
        mPaint.setAlpha((int) (255 * (1 - fRate)));
        canvas.drawBitmap(mIconImg, mMatrix, mPaint);

        if (null != mNextIconImg) {
            mPaint.reset();
            mMatrix.reset();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mMatrix.setScale(mIconSx, mIconSy);
            mMatrix.preTranslate(-mNextIconImg.getWidth() / 2, -mNextIconImg.getHeight() / 2);
            // The incoming icon starts centered half its unscaled height below the bottom edge and
            // rises by the same deltaY, so both icons move together.
            mMatrix.postTranslate(getWidth() / 2, getHeight() + mNextIconImg.getHeight() / 2);
            mMatrix.postTranslate(0, (-deltaY));
            mPaint.setAlpha((int) (255 * fRate));
            canvas.drawBitmap(mNextIconImg, mMatrix, mPaint);
        }

    }

    /**
     * Ignores a request for the icon already set. initIcon runs before initNextIcon so the
     * outgoing icon is redecoded from the id still in place; if a switch is already running, that
     * id is the previous target.
     */
    public void rotateTo(int iconId) {
        if (mIconId != iconId) {
            initIcon();
            initNextIcon(iconId);
            start();
        }
    }

    /**
     * One animation frame per run: advances deltaY by 8 px and reposts itself until deltaY reaches
     * transY.
     */
    private class FadeoutRunnable implements Runnable {

        @Override
        public void run() {
            deltaY += 8;
            fRate = (float) (deltaY) / (float) (transY);
            // The crossfade snaps to complete once the slide passes 30 percent of transY. With
            // transY 75, deltaY 8 and 16 give 0.107 and 0.213, and deltaY 24 gives 0.32 and jumps
            // to 1. The old icon therefore vanishes on the third frame while the slide continues
            // to 80 on the tenth frame.
            fRate = fRate >= 0.3f ? 1.0f : fRate;
            invalidate();
            if (deltaY >= transY) {
                // stop now
                deltaY = 0;
                fRate = 0.0f;
                // At the end the incoming bitmap is dropped and initIcon decodes mIconId, which
                // now holds the new icon, so the view rests with the new icon centered and the
                // offsets reset.
                if (null != mNextIconImg) {
                    mNextIconImg.recycle();
                    mNextIconImg = null;
                }
                initIcon();
                invalidate();
                stop();
            } else {
                SwitchIconView.this.post(this);
            }
        }

    }

    /**
     * Removing pending callbacks first keeps only one frame chain running, so a rotateTo during a
     * switch restarts posting without doubling the speed; deltaY is not reset here.
     */
    public void start() {
        removeCallbacks(mFadeoutRunnable);
        post(mFadeoutRunnable);
    }

    private void stop() {
        removeCallbacks(mFadeoutRunnable);
    }

    /**
     * Slide distance in pixels for a switch, set by initImgSize(int).
     */
    private int transY = 0;

}
