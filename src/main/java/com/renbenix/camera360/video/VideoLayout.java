/*
 * Arranges a camera video-recording screen as a custom ViewGroup, sizing and placing a top bar,
 * preview area, bottom bar and progress bar, picked by view ID, in rectangles computed from the
 * view size and a requested preview ratio (height over width). Both onMeasure and onLayout call
 * calcLayoutRect, which recomputes only when the size differs from the last one seen or a setter
 * has set needReLayout. It compares the screen ratio with the preview ratio to choose one of three
 * placement strategies. The frame and touch-tip areas are then pushed, in preview-relative
 * coordinates, to the tap-capture view and GL surface found in onFinishInflate, and the listener
 * is told the preview size. Children with any other ID are neither measured nor laid out by this
 * class.
 */
package com.renbenix.camera360.video;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.camera.view.TapCaptureView;
import com.renbenix.lib.log.GLogger;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.baby360.R;

/**
 * 视频录制Layout
 *
 */
public class VideoLayout extends ViewGroup {

    private final static String TAG = "VideoLayout";

    // 此处用于记录子控件ID，后续计算中使用
    private final static int TOP_ID = R.id.layout_camera_top_bar;
    private final static int PREVIEW_ID = R.id.layout_camera_preview;
    private final static int BOTTOM_ID = R.id.layout_camera_bottom_bar;
    private final static int PROGRESS_ID = R.id.layout_video_progress;

    /**
     * Requested preview height/width ratio; -1 means unset, and only values from 0.5 to 3.0 are
     * kept by setPreviewScale.
     */
    private float previewScale = -1.0f;
    private Rect preLayRect = null; // 预览View显示区域
    private Rect botLayRect = null; // 底部栏显示区域
    private Rect zoomLayRect = null; // ZoomBar的显示区域
    private Rect frameLayRect = null; // 边框的显示区域
    private Rect processLayRect = null; // 录像进度条的显示位置
    private Rect topLayRect = null;
    /**
     * Progress bar height in pixels, computed once as 5dp in frameLayRectCalc; 0 means not yet
     * computed.
     */
    private int processHeight = 0;
    /**
     * Last size used by calcLayoutRect; comparing against it lets repeated measure and layout
     * passes skip recalculation.
     */
    private int layHeight = 0;
    private int layWidth = 0;
    /**
     * Forces the next calcLayoutRect to recompute even at the same size; starts true so the first
     * pass always computes.
     */
    private boolean needReLayout = true;
    private boolean haveFrame = false; // 是否有边框

    private PreviewChangedListener listener = null;

    private TapCaptureView tapCaptureView = null;
    private PGGLSurfaceView pgglSurfaceView = null;
    private SurfaceView previewSurface = null;

    private int mSurfaceMargin = 0;
    private float fDefBottomHeight = 0;
    private int iZoomBarHeight = 0;
    private int iTopHeight = 0;
    /**
     * Threshold read from bottom_bar_height_remain_min: when the height left under a full-width
     * preview is at most this, the preview is shifted down by a third of that leftover.
     */
    private float fPreviewMaxSpace = 0;
    private float fMinBottomHeight = 0;
    private float fMaxBottomHeight = 0;


    /**
     * Receives the preview width and height in pixels each time calcLayoutRect recomputes; the
     * single call site passes bChanged as true.
     */
    public interface PreviewChangedListener {
        void onPreviewChanged(boolean bChanged, int realWidth, int realHeight);
    }


    /**
     * Every constructor runs init so the dimension fields hold pixel values before the first
     * measure.
     */
    public VideoLayout(Context context) {
        super(context);
        init();
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setPreviewChangedListener(PreviewChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must happen before the first measure so frameLayRectCalc can push frame
        // rectangles; frameLayRectCalc skips a push when its view is null.
        tapCaptureView = (TapCaptureView) findViewById(R.id.tap_capture_tip_holder_view);
        pgglSurfaceView = (PGGLSurfaceView) findViewById(R.id.gls_camera);
        previewSurface = (SurfaceView)findViewById(R.id.sur_camera);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Because layWidth and layHeight are set before the call, calcLayoutRect here recomputes
        // only when needReLayout is set; size changes are normally caught during onMeasure.
        layWidth = r - l;
        layHeight = b - t;
        calcLayoutRect(layWidth, layHeight);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children are skipped, but their rectangles are still computed, so showing them
            // later needs no recalculation.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            switch (child.getId()) {
            case TOP_ID:
                child.layout(topLayRect.left, topLayRect.top, topLayRect.right , topLayRect.bottom);
                break;
            case PREVIEW_ID:
                child.layout(preLayRect.left, preLayRect.top, preLayRect.right , preLayRect.bottom);
                break;
            case BOTTOM_ID:
                child.layout(botLayRect.left, botLayRect.top, botLayRect.right, botLayRect.bottom);
                break;
            case PROGRESS_ID:
                child.layout(processLayRect.left, processLayRect.top, processLayRect.right, processLayRect.bottom);
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec size is used whatever the mode, so AT_MOST and UNSPECIFIED specs are treated
        // like exact sizes.
        int width  = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        calcLayoutRect(width, height);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            switch (child.getId()) {
            case PREVIEW_ID:
                // Each known child gets EXACTLY specs matching its rectangle, so it cannot choose
                // a size of its own.
                int iWidthSpec = MeasureSpec.makeMeasureSpec(preLayRect.right - preLayRect.left, MeasureSpec.EXACTLY);
                int iHeightSpec = MeasureSpec.makeMeasureSpec(preLayRect.bottom - preLayRect.top, MeasureSpec.EXACTLY);
                child.measure(iWidthSpec, iHeightSpec);
                break;
            case BOTTOM_ID:
                // The bar's top is moved to the bottom of the tap view's touch-tap rectangle;
                // botLayRect is changed in place, so onLayout uses this top as long as
                // calcLayoutRect does not rebuild the rectangle in between.
                botLayRect.top = tapCaptureView.getTouchTapRect().bottom;
                int childWidthSpec = MeasureSpec.makeMeasureSpec(botLayRect.right - botLayRect.left, MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(botLayRect.bottom - botLayRect.top, MeasureSpec.EXACTLY);
                GLogger.i("TEST", "onMeasure botLayRect = " + botLayRect.toString());
                child.measure(childWidthSpec, childHeightSpec);
                break;
            case PROGRESS_ID:
                int progWidthSpec = MeasureSpec.makeMeasureSpec(processLayRect.right - processLayRect.left, MeasureSpec.EXACTLY);
                int progHeightSpec = MeasureSpec.makeMeasureSpec(processLayRect.bottom - processLayRect.top, MeasureSpec.EXACTLY);
                child.measure(progWidthSpec, progHeightSpec);
                break;
            case TOP_ID:
                int topWidthSpec = MeasureSpec.makeMeasureSpec(topLayRect.right - topLayRect.left, MeasureSpec.EXACTLY);
                int topHeightSpec = MeasureSpec.makeMeasureSpec(topLayRect.bottom - topLayRect.top, MeasureSpec.EXACTLY);
                child.measure(topWidthSpec, topHeightSpec);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Returns the top bar height in pixels; topLayRect exists only after the first calcLayoutRect,
     * so this must be called after a measure pass.
     */
    public int getVideoViewTopMargin() {
        return topLayRect.bottom;
    }

    /**
     * Only a real change marks the layout dirty and requests a new pass.
     */
    public void setHaveFrame(boolean haveFrame) {
        if (haveFrame != this.haveFrame) {
            this.haveFrame = haveFrame;
            needReLayout = true;
            requestLayout();
        }
    }

    /**
     * Out-of-range values reset the ratio to -1 so the screen ratio is used; changes of 0.01 or
     * less are ignored, though requestLayout runs in every case.
     */
    public void setPreviewScale(float previewScale) {
        if (!isValidPreviewScale(previewScale)) {
            this.previewScale = -1.0f;
            needReLayout = true;
        } else if (Math.abs(previewScale - this.previewScale) > 0.01) {
            this.previewScale = previewScale;
            needReLayout = true;
        }
        requestLayout();
    }

    /**
     * x and y are relative to the preview's origin: with the preview starting at left 60 and a
     * frame spanning 60 to 1020, x is accepted from 0 to 960. Needs a prior layout pass, since
     * frameLayRect and preLayRect start null.
     */
    public boolean isInFocusTouchArea(float x, float y) {
        GLogger.i("TEST", "isInFocusTouchArea x = " + x + " y= " + y);
        GLogger.i("TEST", "isInFocusTouchArea frameLayRect  = " + frameLayRect.toString());
        GLogger.i("TEST", "isInFocusTouchArea preLayRect  = " + preLayRect.toString());
        return x >= frameLayRect.left - preLayRect.left && x <= frameLayRect.right - preLayRect.left && y >= frameLayRect.top - preLayRect.top && y <= frameLayRect.bottom - preLayRect.top;
    }

    /**
     * Adding 0.5f before the int cast rounds the pixel sizes to the nearest pixel.
     */
    private void init() {
        fDefBottomHeight = getResources().getDimension(R.dimen.bottom_bar_def_height);
        iZoomBarHeight = (int) (getResources().getDimension(R.dimen.zoom_tool_bar_height) + 0.5f);
        iTopHeight = (int) (getResources().getDimension(R.dimen.top_menu_bar_height) + 0.5f);
        fPreviewMaxSpace = getResources().getDimension(R.dimen.bottom_bar_height_remain_min);
        fMinBottomHeight = 0;
        fMaxBottomHeight = getResources().getDimension(R.dimen.bottom_bar_height_max);
    }

    /**
     * Both bounds are inclusive.
     */
    private boolean isValidPreviewScale(float previewScale) {
        return previewScale >= 0.5f && previewScale <= 3.0f;
    }

    private void calcLayoutRect(int width, int height) {

        boolean needCalc = needReLayout || layWidth != width || layHeight != height;

        if (needCalc) {

            needReLayout = false;
            layWidth = width;
            layHeight = height;

            // Screen ratio as height over width; a 1080x1920 view gives about 1.778.
            float screenF = 1.0f * height / width;
            GLogger.i("TEST", "calcLayoutRect width = " + width + " height = " + height);
            GLogger.i("TEST", "calcLayoutRect screenF = " + screenF + " previewScale = " + previewScale);

            // An unset ratio becomes the screen ratio, which takes the equal branch below; because
            // it is stored in previewScale, later passes treat it as a requested ratio until
            // setPreviewScale changes it.
            if (!isValidPreviewScale(previewScale)) {
                previewScale = screenF;
            }

            // Unlike iTopHeight, this height is truncated rather than rounded.
            float topHeight = getResources().getDimension(R.dimen.top_menu_bar_height);
            topLayRect = new Rect(0, 0, width, (int) topHeight);

            // 计算预览显示区域
            if (Math.abs(screenF - previewScale) <= 0.02) {
                GLogger.i("TEST", "111111111111");
                // 预览显示区域等于屏幕
                calcRectLayEqPre(width, height);
            } else if (screenF < previewScale) {
                // Preview relatively taller than the screen: it keeps the full height and is
                // narrowed and centred.
                GLogger.i("TEST", "222222222222");
                calcRectLayLtPre(width, height);
            } else {
                // Screen relatively taller than the preview: the preview keeps the full width and
                // calcRectLayGtPre places it vertically.
                GLogger.i("TEST", "3333333333333");
                calcRectLayGtPre(width, height);
            }

            // The listener is called from inside measure or layout, so it runs on every
            // recalculation.
            if (null != listener) {
                if (null != preLayRect) {
                    listener.onPreviewChanged(true, preLayRect.right - preLayRect.left, preLayRect.bottom - preLayRect.top);
                }
            }
        }
    }

    /**
     * The preview fills the view; the bottom bar of default height and the zoom band just above it
     * both overlap the preview's lower part.
     */
    private void calcRectLayEqPre(int width, int height) {

        preLayRect = new Rect(0, 0, width, height);

        int bottomHeight = (int) (fDefBottomHeight + 0.5f);
        int botTop = height - bottomHeight;
        int zoomTop = botTop - iZoomBarHeight;
        zoomLayRect = new Rect(0, zoomTop, width, botTop);

        botLayRect = new Rect(0, botTop, width, height);

        frameLayRect = frameLayRectCalc(0, width);
    }

    private void calcRectLayLtPre(int width, int height) {
        // Width at the requested ratio: with 1080x1920 and ratio 2.0, wf is 960 and left is
        // (int)(60 + 0.5) = 60, giving a preview from 60 to 1020.
        float wf = height / previewScale;
        int left = (int) ((width -wf) / 2.0f + 0.5f);
        int right = width - left;
        preLayRect = new Rect(left, 0, width - left, height);

        int bottomHeight = (int) (fDefBottomHeight + 0.5f);
        int botTop = height - bottomHeight;
        int zoomTop = botTop - iZoomBarHeight;
        zoomLayRect = new Rect(left, zoomTop, right, botTop);

        // The bottom bar still spans the whole width while the zoom band matches the narrowed
        // preview.
        botLayRect = new Rect(0, botTop, width, height);
        frameLayRect = frameLayRectCalc(left, right);
    }

    private void calcRectLayGtPre(int width, int height) {
        // 出现高度 > width 的预览区域， 比较以下几种情况
        float fHeightTemp = previewScale * width;
        int iHeightTemp = (int) (0.5f + fHeightTemp);
        float fRemainHeight = height - fHeightTemp;
        // 1、剩余高度 <= 最小留白区域
        if(fRemainHeight <= fPreviewMaxSpace) {
            GLogger.i("TEST", "4444444444");
            // a) 剩余空间的三分之一留在顶部
            int top = (int)(fRemainHeight / 3f + 0.5f);
            preLayRect = new Rect(0, top, width, top + iHeightTemp);
            // 底部及聚焦框top Y计算
            int bottomHeight = (int) (fDefBottomHeight + 0.5f);
            int botTop = height - bottomHeight;
            int zoomTop = botTop - iZoomBarHeight;
            zoomLayRect = new Rect(0, zoomTop, width, botTop);
            botLayRect = new Rect(0, botTop, width, height);
            frameLayRect = frameLayRectCalc(0, width);
        }
        // 2、剩余高度 < 底部高度最小值
        else if(fRemainHeight < fMinBottomHeight) {
            GLogger.i("TEST", "5555555555555");
            // 需要调整分辨率（保持比例不变）
            // a) 降低分辨率（preview高度降低为 height - minBottomHeight）
            fHeightTemp = height - fMinBottomHeight;
            // Width follows from the reduced height so the ratio holds; the left margin centres
            // the preview.
            float fWidthTemp = fHeightTemp / previewScale;
            int left = (int) ((width - fWidthTemp) / 2.0f + 0.5f);
            int right = width - left;
            int preHeight = (int)(0.5f + fHeightTemp);
            // 底部及聚焦框top Y计算
            int botTop = height - (int)(fMinBottomHeight + 0.5f);
            int zoomTop = botTop - iZoomBarHeight;
            preLayRect = new Rect(left, 0, right, preHeight);
            zoomLayRect = new Rect(left, zoomTop, right, botTop);
            botLayRect = new Rect(0, botTop, width, height);
            frameLayRect = frameLayRectCalc(left, right);
        }
        // 3、剩余高度 < 底部高度最大值
        else if(fRemainHeight < fMaxBottomHeight) {

            GLogger.i("TEST", "6666666666666666");
            // The preview is pinned at the top and the bottom bar takes all the remaining height;
            // the zoom band covers the preview's lowest iZoomBarHeight pixels.
            int botTop = (int)(0.5f + fHeightTemp);
            int zoomTop = botTop - iZoomBarHeight;
            preLayRect = new Rect(0, 0, width, botTop);
            zoomLayRect = new Rect(0, zoomTop, width, botTop);
            botLayRect = new Rect(0, botTop, width, height);
            frameLayRect = frameLayRectCalc(0, width);
        }
        // 4、剩余高度 >= 底部高度最大值
        else {

            // Height left after the top bar and the preview, rounded; for example 2340 - 150 -
            // 1440 gives 750.
            int iRemainHeight = (int)(height - iTopHeight - fHeightTemp + 0.5f);
            //      a、去掉顶部栏后剩余高度 <= 底部高度最大值
            if(iRemainHeight <= fMaxBottomHeight) {

                GLogger.i("TEST", "777777777777");
                // With those numbers botTop is 1590, so the preview runs from 150 to 1590, exactly
                // its scaled height of 1440.
                int botTop = height - iRemainHeight;
                int zoomTop = botTop - iZoomBarHeight;
                preLayRect = new Rect(0, iTopHeight, width, botTop);
                zoomLayRect = new Rect(0, zoomTop, width, botTop);
                botLayRect = new Rect(0, botTop, width, height);
                frameLayRect = frameLayRectCalc(0, width);
            }
            //      b、去掉顶部栏后剩余高度 > 底部高度最大值
            else {

                float fRemainOther = iRemainHeight - fMaxBottomHeight;
                //      i) 剩余高度把ZoomBar耗尽
                if(fRemainOther <= iZoomBarHeight) {

                    GLogger.i("TEST", "888888888888");
                    // The bottom bar becomes iRemainHeight minus iZoomBarHeight tall, at most
                    // fMaxBottomHeight; the preview extends iZoomBarHeight past its scaled height,
                    // and the zoom band covers that extra strip.
                    int botTop = height - iRemainHeight + iZoomBarHeight;
                    int zoomTop = botTop - iZoomBarHeight;
                    preLayRect = new Rect(0, iTopHeight, width, botTop);
                    zoomLayRect = new Rect(0, zoomTop, width, botTop);
                    botLayRect = new Rect(0, botTop, width, height);
                    frameLayRect = frameLayRectCalc(0, width);
                }
                //      ii) 剩余高度没有把ZoomBar用完
                else {

                    GLogger.i("TEST", "999999999999");
                    // The bottom bar is capped at its maximum height, and the space left after the
                    // zoom band is split: a third goes above the preview, the rest below it; for
                    // example 180 spare pixels put preTop 60 below the top bar.
                    int botTop = height - (int)(fMaxBottomHeight + 0.5f);
                    fRemainOther -= iZoomBarHeight;
                    // 剩余空间的三分之一留在预览顶部，Zoom在底部以上
                    int zoomTop = botTop - iZoomBarHeight;
                    int preTop = (int)(iTopHeight + (fRemainOther / 3f) + 0.5f);
                    preLayRect = new Rect(0, preTop, width, preTop + iHeightTemp);
                    zoomLayRect = new Rect(0, zoomTop, width , botTop);
                    botLayRect = new Rect(0, botTop, width, height);
                    frameLayRect = frameLayRectCalc(0, width);
                }
            }
        }
    }

    /**
     * Needs preLayRect and topLayRect already set, and zoomLayRect too when there is no frame.
     * With a frame it builds a square under the top bar and the progress bar beneath it; without
     * one, the frame is the preview itself.
     */
    private Rect frameLayRectCalc(int left, int right) {
        Rect frameRect = null;
        if (haveFrame) {

            GLogger.i("TEST", "frameLayRectCalc left  = " + left + " right = " + right);
            GLogger.i("TEST", "preLayRect = " + preLayRect.toString());
            // The frame is square: a span of 60 to 1020 gives a 960-pixel-tall frame.
            int frameHeight = right - left;
            preLayRect.height();
            int preFrameTop = topLayRect.bottom;
            frameRect =  new Rect(left, preFrameTop, right, preFrameTop + frameHeight);

            // 进度条高度固定为5dp
            if (processHeight == 0) {
                float scale = getResources().getDisplayMetrics().density;
                // 5dp in pixels, truncated; at density 3.0 this is 15.
                processHeight = (int)(5.0f * scale);
            }
            // The progress bar sits directly under the frame and is processHeight tall.
            processLayRect = new Rect(0, preFrameTop + frameHeight, right,  preFrameTop + frameHeight + processHeight);

            GLogger.i("TEST", "frameRect = " + frameRect.toString());
            GLogger.i("TEST", "processLayRect = " + processLayRect.toString());

            // 计算边框相对预览区域的位置并传递
            int frameL = frameRect.left - preLayRect.left;
            int frameT = frameRect.top - preLayRect.top;
            int frameR = frameRect.right - preLayRect.left;
            int frameB = frameRect.bottom - preLayRect.top;
            Rect preRect = new Rect(frameL, frameT, frameR, frameB);

            // The touch-tip top is kept at or below iTopHeight so the tap area does not reach
            // under the top bar; like preRect, it is relative to the preview.
            Rect touchTipRect = new Rect(frameL, Math.max(frameRect.top, iTopHeight) - preLayRect.top, frameR, frameB);
            GLogger.i("TEST", "preRect = " + preRect.toString());
            GLogger.i("TEST", "touchTipRect = " + touchTipRect.toString());
            if (tapCaptureView != null) {
                tapCaptureView.setFrameRect(preRect);
                tapCaptureView.setTouchTipRect(touchTipRect);
            }
            if (pgglSurfaceView != null) {
                pgglSurfaceView.setFrameRect(preRect);
            }
        } else {
            // The returned frame is the same Rect instance as preLayRect, so a later change to one
            // shows in the other.
            frameRect = preLayRect;
            int preR = preLayRect.width();
            // Touch-tip top relative to the preview: a preview at top 0 with a 150-pixel top bar
            // gives 150, and a preview starting at 200 gives 0.
            int preT = Math.max(preLayRect.top, iTopHeight) - preLayRect.top;
            if (tapCaptureView != null) {
                tapCaptureView.setFrameRect(null);
                // The touch-tip area ends at the zoom band top or the preview bottom, whichever is
                // higher, so taps on the zoom band fall outside it.
                tapCaptureView.setTouchTipRect(new Rect(0, preT, preR, Math.min(zoomLayRect.top, preLayRect.bottom) - preLayRect.top));
            }
            if (pgglSurfaceView != null) {
                pgglSurfaceView.setFrameRect(null);
            }
        }
        return frameRect;
    }
}
