/*
 * Places a preview child and a bottom-bar child inside this container, sizing the preview to a
 * requested height-to-width ratio and giving the bottom bar whatever height the remaining space
 * allows. onMeasure and onLayout both call calcLayoutRect, which caches its result in preLayRect,
 * botLayRect and zoomLayRect. It recomputes only when the size differs from layWidth/layHeight or
 * needReLayout is set, and setPreviewScale sets that flag and requests a layout. The requested
 * ratio is compared with the view's own ratio to pick one of three calculators, and each
 * recalculation reports the new preview size to the PreviewChangedListener. During layout, the
 * filter indicator and the preview text are repositioned from the bottom bar's top edge.
 */
package com.renbenix.camera360.camera.controller;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renbenix.camera360.camera.view.TapCaptureView;
import com.renbenix.lib.log.GLogger;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.baby360.R;

/**
 * Children are matched by id. Only the PREVIEW_ID and BOTTOM_ID children are measured and laid out
 * by this class, and children marked GONE are skipped.
 */
public class CameraLayout extends ViewGroup {
    private static final String TAG = "CameraLayout";
    private static final int PREVIEW_ID = R.id.layout_camera_preview;
    private static final int BOTTOM_ID = R.id.layout_camera_bottom_bar;

    /**
     * Both views are looked up in onFinishInflate and dereferenced in onLayout without a null
     * check, so the inflated layout must contain these ids.
     */
    private View mCameraFilterIndicator;
    private View mCameraFilterText;

    /**
     * Holds the requested preview height divided by width. -1 means no valid ratio, and
     * calcLayoutRect then replaces it with the view's own height/width.
     */
    private float previewScale = -1.f;
    /**
     * Rectangles are in this view's coordinates and stay null until the first calcLayoutRect.
     */
    private Rect preLayRect = null;
    private Rect botLayRect = null;
    private Rect zoomLayRect = null;
    private int layHeight = 0;
    private int layWidth = 0;
    /**
     * Starts true so that the first measure always computes the rectangles.
     */
    private boolean needReLayout = true;
    private PreviewChangedListener listener = null;
    private TapCaptureView tapCaptureView = null;
    private boolean mIsNeedChangePosition = true;
    private PGGLSurfaceView pgglSurfaceView = null;
    private float fDefBottomHeight = 0f;
    private int iZoomBarHeight = 0;
    private int iTopHeight = 0;
    private float fPreviewMaxSpace = 0f;
    private float fMinBottomHeight = 0f;
    private float fMaxBottomHeight = 0f;

    public CameraLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraLayout(Context context) {
        super(context);
        init();
    }


    public void setPreviewChangedListener(PreviewChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tapCaptureView = (TapCaptureView) findViewById(R.id.tap_capture_tip_holder_view);
        pgglSurfaceView = (PGGLSurfaceView) findViewById(R.id.gls_camera);
        
        mCameraFilterIndicator = findViewById(R.id.camera_filter_indicator);
        mCameraFilterText = findViewById(R.id.text_preview_info);
    }

    /**
     * r and b become the width and height. Assigning layWidth and layHeight before calcLayoutRect
     * makes its size check match, so rectangles are recomputed here only when needReLayout is set;
     * otherwise the ones onMeasure produced are reused.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        r -= l;
        b -= t;
        layWidth = r;
        layHeight = b;
        calcLayoutRect(layWidth, layHeight);
        int i = 0;
        for (int cnt = getChildCount(); i < cnt; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            switch (child.getId()) {
                case PREVIEW_ID:
                    child.layout(preLayRect.left, preLayRect.top, preLayRect.right, preLayRect.bottom);
                    break;
                case BOTTOM_ID:
                    child.layout(botLayRect.left, botLayRect.top, botLayRect.right, botLayRect.bottom);
                    GLogger.i(TAG, "changed= " + changed);
                    // 更新滤镜指示提示
                    if (botLayRect != null && changed) {
                        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Places the indicator a fixed dimension above the bar's top edge; for
                        // example, a bar top of 1620 and a margin of 60 give a topMargin of 1560.
                        indicatorParams.topMargin = (int) (botLayRect.top - getResources().getDimension(R.dimen.camera_filter_indicator_margin));
                        mCameraFilterIndicator.setLayoutParams(indicatorParams);
                        
                        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        float textHeight = mCameraFilterText.getMeasuredHeight();
                        // botLayRect.top / 2 is integer division. With a top of 1621 and text 40
                        // high, the margin is 810 - 20 = 790, which puts the text's centre at half
                        // the bar's top.
                        textParams.topMargin = (int) (botLayRect.top / 2 - textHeight / 2f);
                        mCameraFilterText.setLayoutParams(textParams);
                    }
                    break;
            }
        }

    }

    /**
     * super.onMeasure sets this view's own measured size. The two known children are then measured
     * EXACTLY to the rectangles, and because this normally runs before onLayout, it is usually
     * where the recalculation happens.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        calcLayoutRect(width, height);
        int i = 0;
        for (int cnt = getChildCount(); i < cnt; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            switch (child.getId()) {
                case PREVIEW_ID:
                    int wm2 = MeasureSpec.makeMeasureSpec(preLayRect.right - preLayRect.left, MeasureSpec.EXACTLY);
                    int hm2 = MeasureSpec.makeMeasureSpec(preLayRect.bottom - preLayRect.top, MeasureSpec.EXACTLY);
                    child.measure(wm2, hm2);
                    break;
                case BOTTOM_ID:
                    int wm3 = MeasureSpec.makeMeasureSpec(botLayRect.right - botLayRect.left, MeasureSpec.EXACTLY);
                    int hm3 = MeasureSpec.makeMeasureSpec(botLayRect.bottom - botLayRect.top, MeasureSpec.EXACTLY);
                    child.measure(wm3, hm3);
                    break;
            }
        }

    }

    /**
     * An out-of-range ratio resets the field to -1 and always forces a relayout, so the next pass
     * falls back to the view's own ratio. A valid ratio within 0.01 of the current one is ignored:
     * 1.333 to 1.34 changes nothing, while 1.333 to 1.5 is stored and flags a relayout.
     * requestLayout only schedules a pass, so setting the fields after it still takes effect.
     */
    public void setPreviewScale(float previewScale) {
        if (!isValidPreviewScale(previewScale)) {
            this.previewScale = -1.f;
            needReLayout = true;
            requestLayout();
        } else {
            if (Math.abs(previewScale - this.previewScale) <= 0.01) {// 预览宽高比没有发生变化
                return;
            }
            requestLayout();
            this.previewScale = previewScale;
            needReLayout = true;

        }
    }

    /**
     * Accepts every point; x and y are never read.
     */
    public boolean isInFocusTouchArea(float x, float y) {
        return true;
    }

    /**
     * Reads each dimension once. The zoom bar and top bar heights are rounded to the nearest pixel
     * by adding 0.5 before the int cast (99.6 becomes 100); the bottom-bar limits stay floats and
     * are rounded where used.
     */
    private void init() {
        fDefBottomHeight = getResources().getDimension(R.dimen.bottom_bar_def_height);
        iZoomBarHeight = (int) (getResources().getDimension(R.dimen.zoom_tool_bar_height) + 0.5f);
        iTopHeight = (int) (getResources().getDimension(R.dimen.top_menu_bar_height) + 0.5f);
        fPreviewMaxSpace = getResources().getDimension(R.dimen.bottom_bar_height_remain_min);
        fMinBottomHeight = getResources().getDimension(R.dimen.bottom_bar_height_min);
        fMaxBottomHeight = getResources().getDimension(R.dimen.bottom_bar_height_max);
    }

    /**
     * The range 0.5 to 3.0 is inclusive; the -1 sentinel and zero both fail.
     */
    private boolean isValidPreviewScale(float previewScale) {
        return previewScale >= 0.5f && previewScale <= 3.0f;
    }

    /**
     * Compares height/width ratios. A 1080x1920 view gives 1.78: a preview ratio within 0.02 of
     * that fills the view, a larger one takes the Lt path, and a smaller one takes the Gt path.
     */
    private void calcLayoutRect(int width, int height) {
        boolean needCalc;
        if (!needReLayout && layWidth == width && layHeight == height) {
            needCalc = false;
        } else {
            needCalc = true;
        }
        if (needCalc) {

            needReLayout = false;
            layWidth = width;
            layHeight = height;
            float screenF = (float) height / (float) width;
            // The screen ratio is stored in previewScale, so if it is in range it remains the
            // scale for later sizes until setPreviewScale changes it.
            if (!isValidPreviewScale(previewScale)) {
                previewScale = screenF;
            }
            if (Math.abs(screenF - previewScale) <= 0.02) {
                calcRectLayEqPre(width, height);
            } else if (screenF < previewScale) {
                calcRectLayLtPre(width, height);
            } else {
                calcRectLayGtPre(width, height);
            }
            if (listener != null && preLayRect != null) {
                listener.onPreviewChanged(true, preLayRect.right - preLayRect.left, preLayRect.bottom - preLayRect.top);
            }
        }
    }

    /**
     * The preview fills the view and the default-height bar overlaps its lower edge. With height
     * 1920, a bottom height of 300 and a zoom bar of 100, the bar spans 1620-1920 and the zoom
     * rectangle spans 1520-1620.
     */
    private void calcRectLayEqPre(int width, int height) {
        preLayRect = new Rect(0, 0, width, height);
        int bottomHeight = (int) (fDefBottomHeight + 0.5f);
        int botTop = height - bottomHeight;
        int zoomTop = botTop - iZoomBarHeight;
        zoomLayRect = new Rect(0, zoomTop, width, botTop);
        botLayRect = new Rect(0, botTop, width, height);
    }

    /**
     * The preview keeps the full height and is narrowed and centred. Width 1080, height 1920 and
     * scale 2.0 give a preview width of 960, left 60 and right 1020, and the full-width bar still
     * covers the preview's bottom.
     */
    private void calcRectLayLtPre(int width, int height) {
        float fWidthTemp = (float) height / previewScale;
        int left = (int) ((width - fWidthTemp) / 2f + 0.5f);
        int right = width - left;

        preLayRect = new Rect(left, 0, width - left, height);

        int bottomHeight = (int) (fDefBottomHeight + 0.5f);
        int botTop = height - bottomHeight;
        int zoomTop = botTop - iZoomBarHeight;
        zoomLayRect = new Rect(left, zoomTop, right, botTop);
        botLayRect = new Rect(0, botTop, width, height);

    }

    /**
     * The preview starts at full width with height width * scale, and the height left over selects
     * the case.
     */
    private void calcRectLayGtPre(int width, int height) {
        float fHeightTemp = width * previewScale;
        int iHeightTemp = (int) (0.5f + fHeightTemp);
        float fRemainHeight = height - fHeightTemp;
        // With a small leftover, the preview is shifted down by a third of it. For width 1080,
        // scale 1.7 and height 1920, the leftover of 84 (if within fPreviewMaxSpace) puts the
        // preview at 28-1864, and the default bar overlaps it.
        if (fRemainHeight <= fPreviewMaxSpace) {
            int top = (int) ((fRemainHeight) / 3f + 0.5f);
            preLayRect = new Rect(0, top, width, top + iHeightTemp);
            int bottomHeight = (int) (fDefBottomHeight + 0.5f);
            int botTop = height - bottomHeight;
            int zoomTop = botTop - iZoomBarHeight;
            zoomLayRect = new Rect(0, zoomTop, width, botTop);
            botLayRect = new Rect(0, botTop, width, height);
        } else if (fRemainHeight < fMinBottomHeight) {
            fHeightTemp = height - fMinBottomHeight;
            float fWidthTemp = fHeightTemp / previewScale;
            int left = (int) ((width - fWidthTemp) / 2f + 0.5f);
            int right = width - left;
            int preHeight = (int) (0.5f + fHeightTemp);

            int botTop = height - (int) (fMinBottomHeight + 0.5f);
            int zoomTop = botTop - iZoomBarHeight;
            preLayRect = new Rect(left, 0, right, preHeight);
            zoomLayRect = new Rect(left, zoomTop, right, botTop);
            botLayRect = new Rect(0, botTop, width, height);

        } else if (fRemainHeight < fMaxBottomHeight) {
            int botTop = (int) (0.5f + fHeightTemp);
            int zoomTop = botTop - iZoomBarHeight;
            preLayRect = new Rect(0, 0, width, botTop);
            zoomLayRect = new Rect(0, zoomTop, width, botTop);
            botLayRect = new Rect(0, botTop, width, height);
        } else {
            int iRemainHeight = (int) (height - iTopHeight - fHeightTemp + 0.5f);
            if (iRemainHeight <= fMaxBottomHeight) {
                int botTop = height - iRemainHeight;
                int zoomTop = botTop - iZoomBarHeight;
                preLayRect = new Rect(0, iTopHeight, width, botTop);
                zoomLayRect = new Rect(0, zoomTop, width, botTop);
                botLayRect = new Rect(0, botTop, width, height);
            } else {
                // When the excess over the maximum bar height is no more than a zoom bar, the bar
                // shrinks by iZoomBarHeight. The preview rectangle then extends down to the bar,
                // ending iZoomBarHeight taller than width * scale.
                float fRemainOther = iRemainHeight - fMaxBottomHeight;
                if (fRemainOther <= iZoomBarHeight) {
                    int botTop = height - iRemainHeight + iZoomBarHeight;
                    int zoomTop = botTop - iZoomBarHeight;
                    preLayRect = new Rect(0, iTopHeight, width, botTop);
                    zoomLayRect = new Rect(0, zoomTop, width, botTop);
                    botLayRect = new Rect(0, botTop, width, height);
                } else {
                    // The bar takes the maximum height and the preview keeps its scaled height,
                    // offset below the top bar by a third of the spare space. Height 2400, width
                    // 1080, scale 1.333, top 150, maximum 600 and zoom 100 give a preview at
                    // 187-1627, zoom at 1700-1800 and the bar at 1800-2400.
                    int botTop = height - (int) (fMaxBottomHeight + 0.5f);
                    fRemainOther = fRemainOther - iZoomBarHeight;
                    int zoomTop = botTop - iZoomBarHeight;
                    int preTop = (int) (iTopHeight + (fRemainOther) / 3f + 0.5f);
                    preLayRect = new Rect(0, preTop, width, preTop + iHeightTemp);
                    zoomLayRect = new Rect(0, zoomTop, width, botTop);
                    botLayRect = new Rect(0, botTop, width, height);
                }
            }
        }
    }

    /**
     * calcLayoutRect passes true for isPortrait on every call, together with the preview
     * rectangle's width and height in pixels.
     */
    public static interface PreviewChangedListener {
        void onPreviewChanged(boolean isPortrait, int previewWidth, int previewHeight);
    }
}
