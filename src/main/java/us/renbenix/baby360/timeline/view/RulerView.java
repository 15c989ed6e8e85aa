/*
 * Draws a scrollable ruler, laid out horizontally or vertically according to the XML "orientation"
 * attribute, with one tick per tenth of a unit, a long tick every fifth tick and a number every
 * tenth. setMax builds the tick coordinate arrays, and onDraw then paints the frame, the clipped
 * ticks and numbers, an optional marker for a previous value, and a cursor that stays fixed on
 * screen. The view moves its own content with scrollTo and scrollBy. The value under the cursor is
 * worked out from the scroll offset plus mCursorPosRate, with mSpacing pixels per tenth.
 * GestureDetector callbacks drive dragging and, through RulerScroller, flings, and each scroll
 * step reports the clamped value to OnRulerScrollListener.
 */
package us.renbenix.baby360.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renbenix.lib.util.DisplayUtil;

import us.renbenix.baby360.R;
import us.renbenix.baby360.utils.Statistics;

/**
 * RulerView for indicate height and weight
 * 
 */
public class RulerView extends View implements GestureDetector.OnGestureListener {

    private static final String MAX_LEN_INFO = "1888天前";

    // Previous info value and its label
    private float mPreInfoData;
    /**
     * Label drawn inside the previous-value mark. When it is null or empty, no text is drawn and
     * the mark keeps its intrinsic width.
     */
    private String mPreStr;
    private TextView mPreTxt;

    // Long and short line
    private int mShortColor = Color.WHITE;
    private int mLongColor = Color.WHITE;

    // Gray color text
    private int mPreColor = -6513508;

    // Frame Color
    private int mFrameColor = Color.WHITE;
    private int mBgColor = -4527875;

    // Number in single screen
    private int NUM_IN_SCREEN = 60;

    // Dp define
    private int mStrokeWidthDP = 2;
    private int mFramwWidthDP = 3;

    private int mShortLenDP = 15;
    private int mLongLenDP = 25;

    /**
     * Lower bound for mSpacing, so ticks stay apart when the screen width divided by NUM_IN_SCREEN
     * is very small.
     */
    private int mMinSpacingDP = 2;

    /**
     * Converted with spToPx, while mNumberSizeSP is converted with dpToPx in init.
     */
    private int mInfoSizeSP = 6;
    private int mNumberSizeSP = 11;

    // Horizontal
    private static final int HORIZONTAL = 0;

    // Vertical
    static final int VERTICAL = 1;

    // Position percent below
    private static final float BOTTOM_PERCENT_HEIGHT = 0.9f;
    /**
     * Fraction of the cursor bitmap's size subtracted from an exact layout width or height to
     * place the tick base line.
     */
    private static final float BOTTOM_PERCENT_WIDTH = 0.9f;

    // Orientation, default horizontal
    private int mOrientation = HORIZONTAL;

    /**
     * Every tick as a segment of four floats (x0, y0, x1, y1), the layout Canvas.drawLines
     * expects, so tick i starts at index i*4. In vertical mode tick 0 is at the top and stands for
     * the max value.
     */
    private float[] mLines;
    /**
     * Same length as mLines, but only long-tick slots (i % 5 == 0) are filled and the other slots
     * stay zero. mShortLines is the mirror image.
     */
    private float[] mLongLines;
    private float[] mShortLines;

    private Paint mLinePaint;

    /**
     * Reused by drawNumber and drawPreInfo so no metrics object is allocated per draw.
     */
    private Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
    private TextPaint mTextPaint;
    private int mNumberSize;

    /**
     * Nine-patch marks that drawPreInfo widens to the right when the label needs more room.
     */
    private NinePatchDrawable mToRightMarkDrawable;
    private NinePatchDrawable mToBottomMarkDrawable;

    private int mInfoSize;

    private Bitmap mToLeftCursorBitmap;
    private Bitmap mToTopCursorBitmap;

    /**
     * Recomputed on every draw by drawFrame and then reused as the clip for the previous-value
     * mark.
     */
    private RectF mFrameRect = new RectF();

    // Max value to set
    private int mMax;

    // Line length definiton relative to mLineBaseMargin
    private int mShortLen;
    private int mLongLen;

    // Space between lines
    private int mSpacing;

    // Line width
    private int mStrokeWidth;

    // Base margin
    private int mLineBaseMargin;

    // Cursor view
    private View mCursorPosAchorView;
    /**
     * Cursor position as a fraction of measured height (vertical) or width (horizontal). For
     * example, 0.5 puts the cursor at the middle. getScrollbyValue and getRealValue both use it,
     * so the value always refers to the point under the cursor.
     */
    private float mCursorPosRate;

    // Screen width
    private int mScreenWidth;

    // Whether the set value is reapplied on layout
    private boolean mAdjustValue;

    // The value from setTo method
    private float mValueFromSet;

    private RulerScroller mRulerScroller;

    /**
     * Half the measured size, refreshed in onMeasure.
     */
    private float mCx, mCy;

    /**
     * Set in onDown and cleared by the first handled scroll, so the statistics event is sent at
     * most once per gesture.
     */
    private boolean mScrollStatistics;

    /**
     * Holds -1 until the first onScroll of a gesture locks it to the dominant axis, using the
     * VERTICAL/HORIZONTAL constants.
     */
    private int mScrollDirection;

    /**
     * attrs must be non-null because init iterates over it. This is the only constructor, the one
     * used by XML inflation.
     */
    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Only the cursor bitmap and mark drawable for the chosen orientation are loaded.
     * getLineBasePos and the draw methods read just those, so the orientation must not change
     * after this point.
     */
    private void init(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("orientation".equals(name)) {
                try {
                    // An integer attribute value is used as is. If parsing throws
                    // NumberFormatException, the raw text is compared with "vertical" and anything
                    // else means horizontal.
                    mOrientation = attrs.getAttributeIntValue(i, 0);
                } catch (NumberFormatException e) {
                    String value = attrs.getAttributeValue(i);
                    mOrientation = "vertical".equals(value) ? VERTICAL : HORIZONTAL;
                }
                // Stops at the first orientation attribute.
                break;
            }
        }

        if (mOrientation == VERTICAL) {
            mToLeftCursorBitmap = BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.setbabyinfo_cursor_toleft);
            mToRightMarkDrawable = (NinePatchDrawable) getResources().getDrawable(
                    R.drawable.setbabyinfo_mark_toright);
            // Bounds are set to the intrinsic size here so the mark has a size before the first
            // draw.
            mToRightMarkDrawable.setBounds(0, 0, mToRightMarkDrawable.getIntrinsicWidth(),
                    mToRightMarkDrawable.getIntrinsicHeight());
        } else {
            mToTopCursorBitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.setbabyinfo_cursor_totop);
            mToBottomMarkDrawable = (NinePatchDrawable) getResources().getDrawable(
                    R.drawable.setbabyinfo_mark_tobottom);
            mToBottomMarkDrawable.setBounds(0, 0, mToBottomMarkDrawable.getIntrinsicWidth(),
                    mToBottomMarkDrawable.getIntrinsicHeight());
        }

        // Base margin
        mLineBaseMargin = DisplayUtil.dpToPx(getResources(), 2.0f);

        // Line width
        mStrokeWidth = DisplayUtil.dpToPx(getResources(), mStrokeWidthDP);

        // Line length
        mShortLen = DisplayUtil.dpToPx(getResources(), mShortLenDP);
        mLongLen = DisplayUtil.dpToPx(getResources(), mLongLenDP);

        // Information size
        mInfoSize = DisplayUtil.spToPx(getResources(), mInfoSizeSP);
        mNumberSize = DisplayUtil.dpToPx(getResources(), mNumberSizeSP);

        // Spacing
        mScreenWidth = DisplayUtil.getScreenWidth(this.getContext());
        // Splits the screen width into NUM_IN_SCREEN tick gaps. For example, 1080 / 60 = 18 px per
        // tenth, or 180 px per unit. onMeasure refreshes mScreenWidth but does not recompute this.
        mSpacing = mScreenWidth / NUM_IN_SCREEN;

        final int minSpcing = DisplayUtil.dpToPx(getResources(), mMinSpacingDP);
        if (mSpacing < minSpcing) {
            mSpacing = minSpcing;
        }

        // Initialize Paint
        mLinePaint = new Paint();
        // Tick stroke width. drawFrame changes it for the border and restores it afterwards.
        mLinePaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);

        // The scroller gets this view and the orientation. Fling, stop and rebound requests go
        // through it.
        mRulerScroller = new RulerScroller(this, mOrientation);
    }

    // Refresh screen width, text size and center after measuring
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mScreenWidth = DisplayUtil.getScreenWidth(this.getContext());
        // drawNumber and drawPreInfo set their own text sizes before drawing, so this is only a
        // starting value.
        mTextPaint.setTextSize(mInfoSize);

        mCx = getMeasuredWidth() / 2f;
        mCy = getMeasuredHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is painted first and outside the padding clip, so ticks and numbers end up on
        // top of its fill.
        drawFrame(canvas);

        canvas.save();
        // Clip bounds are in scrolled content coordinates, so the padding inset follows the scroll
        // and ticks never paint into the padding.
        Rect rect = canvas.getClipBounds();

        rect.left += getPaddingLeft();
        rect.top += getPaddingTop();
        rect.right -= getPaddingRight();
        rect.bottom -= getPaddingBottom();

        canvas.clipRect(rect);

        // Draw lines
        // Draw short lines
        if (mShortLines != null) {
            mLinePaint.setColor(mShortColor);
            // drawLines takes four floats per segment, so the zeroed slots of the other category
            // add nothing visible across the ruler.
            canvas.drawLines(mShortLines, mLinePaint);
        }

        // Draw long lines
        if (mLongLines != null) {
            mLinePaint.setColor(mLongColor);
            canvas.drawLines(mLongLines, mLinePaint);
        }

        drawNumber(canvas);
        canvas.restore();
        // Draw preinfo
        canvas.save();
        // The mark is clipped to the frame so a widened mark cannot spill past the rounded border.
        canvas.clipRect(mFrameRect);
        drawPreInfo(canvas);
        canvas.restore();
        // The cursor is drawn last and unclipped, so it sits above everything else.
        drawCursor(canvas);
    }

    /**
     * Walks the long ticks and labels every tenth tick (one whole unit). Vertical labels count
     * down from max because tick 0 is at the top. For example, with max 5, tick 20 gets "3".
     * Horizontal labels count up, so tick 20 gets "2".
     */
    private void drawNumber(Canvas canvas) {
        if (mLongLines != null) {
            String nm;
            // Must match the tick count built by initLines* for the same max, otherwise the
            // indexing below runs past mLongLines.
            int lineNum = getMax() * 10 + 1;
            float l, t, r, b;
            for (int i = 0; i < lineNum; i++) {
                int index = i * 4;

                if (i == 0 || i % 5 == 0) {
                    l = mLongLines[index];
                    t = mLongLines[index + 1];
                    r = mLongLines[index + 2];
                    b = mLongLines[index + 3];
                    // Draw a number at every tenth line
                    if (i % 10 == 0) {
                        mTextPaint.setTextSize(mNumberSize);
                        mTextPaint.getFontMetrics(mFontMetrics);
                        mTextPaint.setColor(Color.WHITE);
                        float ascent = Math.abs(mFontMetrics.ascent);
                        float x, y;
                        if (mOrientation == VERTICAL) {
                            nm = String.valueOf(getMax() - i / 10);
                            float len = mTextPaint.measureText(nm);
                            // Right-aligns the text two margins to the left of the tick's start.
                            // Adding half the ascent to the tick's y roughly centers the text on
                            // it vertically.
                            x = l - mLineBaseMargin * 2 - len;
                            y = b + ascent / 2;
                        } else {
                            nm = String.valueOf(i / 10);
                            // Centered horizontally on the tick and placed two margins above its
                            // top end.
                            x = l - mTextPaint.measureText(nm) / 2;
                            y = t - mLineBaseMargin * 2;

                        }
                        canvas.drawText(nm, x, y, mTextPaint);
                    }
                }
            }
        }
    }

    /**
     * The frame runs from half the leading padding to the tick base line along the cross axis and
     * spans the visible length along the ruler axis. Adding the scroll offset keeps it fixed on
     * screen while the content moves.
     */
    private void drawFrame(Canvas canvas) {
        if (mOrientation == VERTICAL) {
            mFrameRect.left = getPaddingLeft() * 0.5f;
            mFrameRect.top = this.getScrollY() + this.getPaddingTop() * 0.5f;
            mFrameRect.right = getLineBasePos();
            mFrameRect.bottom = this.getMeasuredHeight() + this.getScrollY() - getPaddingTop()
                    * 0.5f;
        } else if (mOrientation == HORIZONTAL) {
            mFrameRect.left = getScrollX() + getPaddingLeft() * 0.5f;
            mFrameRect.top = this.getPaddingTop() * 0.5f;
            mFrameRect.right = this.getMeasuredWidth() + this.getScrollX() - getPaddingLeft() * 0.5f;
            mFrameRect.bottom = getLineBasePos();
        }

        // Corner radius of 6 dp, shared by the stroke and the fill.
        float radius = DisplayUtil.dpToPx(getResources(), 6.0f);

        mLinePaint.setColor(mFrameColor);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(DisplayUtil.dpToPx(getResources(), mFramwWidthDP));
        // Stroke first, then a fill of the same rect. The fill covers the inner half of the
        // stroke, so only the outer half of the border stays visible.
        canvas.drawRoundRect(mFrameRect, radius, radius, mLinePaint);

        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(mBgColor);
        canvas.drawRoundRect(mFrameRect, radius, radius, mLinePaint);
        // Restores the tick stroke width. The FILL style is left in place, but drawLines strokes
        // its segments regardless of style.
        mLinePaint.setStrokeWidth(mStrokeWidth);
    }

    // Draw cursor
    private void drawCursor(Canvas canvas) {

        // Draw vertical cursor
        if (mOrientation == VERTICAL && mToLeftCursorBitmap != null) {
            // The bitmap's left edge sits one margin inside the base line. It is vertically
            // centered at mCursorPosRate of the height, and scrollY keeps it on screen.
            float l = getLineBasePos() - mLineBaseMargin;
            float t = (getMeasuredHeight() * mCursorPosRate - mToLeftCursorBitmap.getHeight() / 2f);
            canvas.drawBitmap(mToLeftCursorBitmap, l, this.getScrollY() + t, null);
        } else if (mOrientation == HORIZONTAL && mToTopCursorBitmap != null) {
            // Horizontal counterpart: centered at mCursorPosRate of the width, with its top one
            // margin above the base line.
            float l = (getMeasuredWidth() * mCursorPosRate - mToTopCursorBitmap.getWidth() / 2f);
            float t = getLineBasePos() - mLineBaseMargin;
            canvas.drawBitmap(mToTopCursorBitmap, this.getScrollX() + l, t, null);
        }
    }

    // Draw mark of the previous info
    private void drawPreInfo(Canvas canvas) {
        // A value at or below 1e-07 means there is no previous value. The value maps to a tick by
        // truncating tenths. For example, with max 120, the value 75.36 gives (1200 - 753.6) =
        // 446.4, truncated to 446, so index 1784 in vertical mode. In horizontal mode the same
        // value gives 753, so index 3012.
        if (mPreInfoData > 1e-07 && mLines != null) {
            float l = 0.0f, t = 0.0f, r = 0.0f, b = 0.0f;

            int index;

            final float value = mPreInfoData;

            if (mOrientation == VERTICAL) {
                index = (int) (getMax() * 10 - value * 10) * 4;
            } else {
                index = (int) (value * 10) * 4;
            }

            // index > 0 leaves out tick 0, and the upper check skips values that fall beyond the
            // built ruler.
            if (index > 0 && index + 3 < mLines.length) {
                l = mLines[index];
                t = mLines[index + 1];
                r = mLines[index + 2];
                b = mLines[index + 3];

                float textLen = 0;
                Rect padRc = new Rect();
                Rect str = new Rect();

                if (!TextUtils.isEmpty(mPreStr)) {
                    mTextPaint.setTextSize(mInfoSize);
                    mTextPaint.setColor(getResources().getColor(R.color.timeline_color_text));
                    textLen = mTextPaint.measureText(mPreStr);
                }

                if (mOrientation == VERTICAL) {
                    mToRightMarkDrawable.getPadding(padRc);

                    // The mark's right edge sits one margin left of where the long tick starts (r
                    // is the base line), and the mark is vertically centered on the tick's y.
                    int bdl = (int) (r - mLongLen - mLineBaseMargin - mToRightMarkDrawable
                            .getIntrinsicWidth());
                    int bdr = (int) (r - mLongLen - mLineBaseMargin);
                    int bdt = (int) (t - mToRightMarkDrawable.getIntrinsicHeight() / 2f);
                    int bdb = (int) (t + mToRightMarkDrawable.getIntrinsicHeight() / 2f);

                    // str is the nine-patch content box inside its padding, where the label is
                    // centered.
                    str.set(bdl + padRc.left, bdt + padRc.top, bdr - padRc.right, bdb - padRc.bottom);

                    // If the text is wider than the mark's content box, the mark grows to the
                    // right only and its left edge stays put. str is widened along with it.
                    if (textLen - str.width() > 0) {
                        bdr += textLen - str.width();
                        str.right = bdr - padRc.right;
                    }
                    mToRightMarkDrawable.setBounds(bdl, bdt, bdr, bdb);
                    mToRightMarkDrawable.draw(canvas);

                } else {
                    mToBottomMarkDrawable.getPadding(padRc);
                    // The mark is centered on the tick's x, with its bottom edge one margin above
                    // the top of a long tick.
                    int bdl = (int) (l - mToBottomMarkDrawable.getIntrinsicWidth() / 2f);
                    int bdr = (int) (l + mToBottomMarkDrawable.getIntrinsicWidth() / 2f);
                    int bdt = (int) (b - mLongLen - mLineBaseMargin - mToBottomMarkDrawable
                            .getIntrinsicHeight());
                    int bdb = (int) (b - mLongLen - mLineBaseMargin);

                    str.set(bdl + padRc.left, bdt + padRc.top, bdr - padRc.right, bdb - padRc.bottom);

                    // Same widening as in vertical mode. The mark grows only to the right, so a
                    // wide label is no longer centered on the tick.
                    if (textLen - str.width() > 0) {
                        bdr += textLen - str.width();
                        str.right = bdr - padRc.right;
                    }

                    mToBottomMarkDrawable.setBounds(bdl, bdt, bdr, bdb);
                    mToBottomMarkDrawable.draw(canvas);

                }

                if (!TextUtils.isEmpty(mPreStr)) {
                    mTextPaint.getFontMetrics(mFontMetrics);
                    float ascent = Math.abs(mFontMetrics.ascent);
                    // Centers the text in the content box, using half the ascent to approximate
                    // vertical centering.
                    canvas.drawText(mPreStr, str.centerX() - textLen / 2f, str.centerY() + ascent
                            / 2f, mTextPaint);
                }
            }

        }
    }

    // Initialize line structure
    private void initLinesHorizontal(int max) {
        // Ticks end one margin short of the base line. Depends on getLineBasePos, so layout params
        // and the orientation's resources must already exist.
        int lineBase = getLineBasePos() - mLineBaseMargin;

        if (0 != max) {
            int lineNum = max * 10 + 1;

            // Assembly line
            mLines = new float[lineNum * 4];

            int ptrIndex;
            int preIndex;
            int i;

            // Assembly line
            for (i = 0; i < lineNum; i++) {
                ptrIndex = i * 4;

                if (i == 0) {
                    mLines[ptrIndex] = 0;
                    mLines[ptrIndex + 1] = lineBase - mLongLen;
                    mLines[ptrIndex + 2] = 0;
                    mLines[ptrIndex + 3] = lineBase;
                } else {
                    preIndex = (i - 1) * 4;
                    if (i % 5 == 0) {
                        mLines[ptrIndex] = mLines[preIndex + 2] + mSpacing;
                        mLines[ptrIndex + 1] = lineBase - mLongLen;
                        mLines[ptrIndex + 2] = mLines[ptrIndex];
                        mLines[ptrIndex + 3] = lineBase;
                    } else {
                        mLines[ptrIndex] = mLines[preIndex + 2] + mSpacing;
                        mLines[ptrIndex + 1] = lineBase - mShortLen;
                        mLines[ptrIndex + 2] = mLines[ptrIndex];
                        mLines[ptrIndex + 3] = lineBase;
                    }
                }
            }

            // Long lines
            mLongLines = new float[lineNum * 4];

            // Short lines
            mShortLines = new float[lineNum * 4];

            // Splits mLines into the long and short arrays so each category can be drawn in one
            // drawLines call with its own color.
            for (i = 0; i < lineNum; i++) {
                ptrIndex = i * 4;
                // Long line
                if (i == 0 || i % 5 == 0) {
                    mLongLines[ptrIndex] = mLines[ptrIndex];
                    mLongLines[ptrIndex + 1] = mLines[ptrIndex + 1];
                    mLongLines[ptrIndex + 2] = mLines[ptrIndex + 2];
                    mLongLines[ptrIndex + 3] = mLines[ptrIndex + 3];
                } else {
                    mShortLines[ptrIndex] = mLines[ptrIndex];
                    mShortLines[ptrIndex + 1] = mLines[ptrIndex + 1];
                    mShortLines[ptrIndex + 2] = mLines[ptrIndex + 2];
                    mShortLines[ptrIndex + 3] = mLines[ptrIndex + 3];
                }
            }
        }
    }

    /**
     * Mirror of initLinesHorizontal: horizontal segments ending at the base line, with y = i *
     * mSpacing and tick 0 at the top.
     */
    private void initLinesVertical(int max) {
        int lineBase = getLineBasePos() - mLineBaseMargin;

        if (0 != max) {
            int lineNum = max * 10 + 1;

            // Assembly line
            mLines = new float[lineNum * 4];

            int ptrIndex;
            int preIndex;
            int i;

            // Assembly line
            for (i = 0; i < lineNum; i++) {
                ptrIndex = i * 4;

                if (i == 0) {
                    mLines[ptrIndex] = lineBase - mLongLen;
                    mLines[ptrIndex + 1] = 0;
                    mLines[ptrIndex + 2] = lineBase;
                    mLines[ptrIndex + 3] = 0;
                } else {
                    preIndex = (i - 1) * 4;
                    if (i % 5 == 0) {
                        mLines[ptrIndex] = lineBase - mLongLen;
                        mLines[ptrIndex + 1] = mLines[preIndex + 3] + mSpacing;
                        mLines[ptrIndex + 2] = lineBase;
                        mLines[ptrIndex + 3] = mLines[ptrIndex + 1];
                    } else {
                        mLines[ptrIndex] = lineBase - mShortLen;
                        mLines[ptrIndex + 1] = mLines[preIndex + 3] + mSpacing;
                        mLines[ptrIndex + 2] = lineBase;
                        mLines[ptrIndex + 3] = mLines[ptrIndex + 1];
                    }
                }
            }

            // Long lines
            mLongLines = new float[lineNum * 4];

            // Short lines
            mShortLines = new float[lineNum * 4];

            for (i = 0; i < lineNum; i++) {
                ptrIndex = i * 4;
                // Long line
                if (i == 0 || i % 5 == 0) {
                    mLongLines[ptrIndex] = mLines[ptrIndex];
                    mLongLines[ptrIndex + 1] = mLines[ptrIndex + 1];
                    mLongLines[ptrIndex + 2] = mLines[ptrIndex + 2];
                    mLongLines[ptrIndex + 3] = mLines[ptrIndex + 3];
                } else {
                    mShortLines[ptrIndex] = mLines[ptrIndex];
                    mShortLines[ptrIndex + 1] = mLines[ptrIndex + 1];
                    mShortLines[ptrIndex + 2] = mLines[ptrIndex + 2];
                    mShortLines[ptrIndex + 3] = mLines[ptrIndex + 3];
                }
            }
        }
    }

    // Position of the line base
    private int getLineBasePos() {
        // Returns the base-line coordinate on the cross axis (x when vertical, y when horizontal).
        // It reads getLayoutParams(), so it must run after the view has layout params.
        int lineBase;
        if (mOrientation == VERTICAL) {
            int width = getLayoutParams().width;
            if (width > 0) {
                lineBase = (int) (width - mToLeftCursorBitmap.getWidth() * BOTTOM_PERCENT_WIDTH);
            } else {
                // With a wrap or match width, the base is taken from the mark's intrinsic width,
                // so resizing the mark in drawPreInfo does not move it.
                lineBase = (int) (mLongLen + mToRightMarkDrawable.getIntrinsicWidth() * 1.3f + getPaddingLeft() * 0.5f);
            }

        } else {
            int height = getLayoutParams().height;
            if (height > 0) {
                lineBase = (int) (height - mToTopCursorBitmap.getHeight() * BOTTOM_PERCENT_HEIGHT);
            } else {
                // Reads the mark's current bounds height. drawPreInfo only ever widens the mark
                // and keeps its intrinsic height, so this value stays stable.
                lineBase = (int) (getPaddingTop() * 0.5f + mToBottomMarkDrawable.getBounds()
                        .height() * 1.5f + mLongLen);
            }
        }
        return lineBase;
    }

    public void setPreBabyInfo(float info, String str) {
        // No invalidate is called here, so the mark appears on the next draw. The value is in
        // ruler units, and 0 hides the mark.
        mPreInfoData = info;
        mPreStr = str;
    }

    /**
     * Set the max and cursor position
     * 
     * @param max
     * @param cursorPosRate , the position height rate of cursor
     */
    public void setMax(int max, float cursorPosRate) {
        this.mMax = max;
        this.mCursorPosRate = cursorPosRate;
        // While this flag is set, each onLayout scrolls back to mValueFromSet, so the ruler
        // follows size changes until the user touches it.
        mAdjustValue = true;

        // Rebuilds every tick array for the new max.
        if (mOrientation == VERTICAL) {
            initLinesVertical(max);
        } else {
            initLinesHorizontal(max);
        }
    }

    /**
     * Set the max and cursor position
     * 
     * @param max
     * @param cursorPosAnchorView , the position achor view of cursor
     */
    public void setMax(int max, View cursorPosAnchorView) {
        this.mMax = max;
        // With an anchor, onLayout recomputes mCursorPosRate from window positions, but only in
        // vertical mode.
        this.mCursorPosAchorView = cursorPosAnchorView;
        mAdjustValue = true;

        if (mOrientation == VERTICAL) {
            initLinesVertical(max);
        } else {
            initLinesHorizontal(max);
        }
    }

    /**
     * Number of whole units on the ruler, which is also the largest value setToValue accepts.
     */
    public int getMax() {
        return mMax;
    }

    /**
     * Pixels between neighboring ticks, one tenth of a unit.
     */
    public int getSpacing() {
        return mSpacing;
    }

    // Reapply the set value while it still needs adjusting
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // For vertical setup
        if (mCursorPosAchorView != null && mOrientation == VERTICAL) {
            // Rate = (anchor window y - ruler window y) / measured height, then abs. For example,
            // an anchor 300 px below the top of a 600 px tall ruler gives 0.5.
            final int[] lineLoc = new int[2];
            mCursorPosAchorView.getLocationInWindow(lineLoc);

            final int[] heightRulerLoc = new int[2];
            this.getLocationInWindow(heightRulerLoc);

            mCursorPosRate = (float) (lineLoc[1] - heightRulerLoc[1]) / this.getMeasuredHeight();
            mCursorPosRate = Math.abs(mCursorPosRate);
        }

        // Re-scrolls without notifying the listener, so layout passes do not report a value
        // change.
        if (mAdjustValue) {
            setToValue(mValueFromSet, false);
        }
    }

    /**
     * Scroll offset that places val under the cursor: val * 10 ticks * mSpacing, minus the
     * cursor's offset. In vertical mode val is measured from the top, so it becomes max - val. For
     * example, horizontal val 3.5 with spacing 18, width 1000 and rate 0.5 gives 630 - 500 = 130.
     */
    public float getScrollbyValue(float val) {
        float scrollLen;
        int maxLen;
        if (this.mOrientation == VERTICAL) {
            val = mMax - val;
            maxLen = this.getMeasuredHeight();
            scrollLen = val * 10 * mSpacing - maxLen * mCursorPosRate;
        } else {
            maxLen = this.getMeasuredWidth();
            scrollLen = val * 10 * mSpacing - maxLen * mCursorPosRate;
        }
        return scrollLen;
    }

    // Set it's value
    public void setToValue(float val) {
        setToValue(val, true);
    }

    // Set it's value
    public void setToValue(float val, boolean notify) {
        // Clamps the value to [0, mMax] before scrolling.
        if (val < 0) {
            val = 0;
        } else if (val > mMax) {
            val = mMax;
        }

        // Truncated to whole pixels, so getRealValue may later read back a slightly smaller value.
        int scrolllen = (int) getScrollbyValue(val);
        if (this.mOrientation == VERTICAL) {
            scrollTo(0, scrolllen);
        } else {
            scrollTo(scrolllen, 0);
        }

        // Stores the clamped value, which onLayout reapplies while mAdjustValue is set.
        mValueFromSet = val;

        if (notify)
            notifyScrolled();
    }

    public float getValueLenInScreen() {
        if (mOrientation == VERTICAL) {
            // Units visible at once. For example, 1080 / 18 / 10 = 6.
            return (float) getMeasuredHeight() / mSpacing / 10;
        } else {
            return (float) getMeasuredWidth() / mSpacing / 10;
        }
    }

    public void notifyScrolled() {
        // Reads the value from the current scroll and stores it unclamped. The copy given to the
        // listener is clamped to [0, max] and snapped to max when within 0.01 of it.
        float val = getRealValue();
        mValueFromSet = val;

        if (val < 0) {
            val = 0;
        } else if (val > mMax) {
            val = mMax;
        } else if (Math.abs(val - mMax) < 0.01) {
            val = mMax;
        }

        if (onRulerScrollListener != null) {
            onRulerScrollListener.onRulerScroll(this, val);
        }
    }

    /**
     * Inverse of getScrollbyValue. For example, scrollX 130 + 1000 * 0.5 = 630, and 630 / 18 * 0.1
     * = 3.5. Vertical mode subtracts the result from max.
     */
    public float getRealValue() {
        float len;
        float value;

        if (mOrientation == VERTICAL) {
            len = this.getScrollY() + this.getMeasuredHeight() * mCursorPosRate;
            value = len / mSpacing * 0.1f;
            value = mMax - value;
        } else {
            len = this.getScrollX() + this.getMeasuredWidth() * mCursorPosRate;
            value = len / mSpacing * 0.1f;
        }
        return value;
    }

    public float getCenterX() {
        return mCx;
    }

    public void onActionUp() {
        // Must be called by the owner when the finger lifts, because the GestureDetector listener
        // gets no up callback. It asks the scroller for a rebound check only when no fling is
        // running.
        if (mRulerScroller != null && !mRulerScroller.isScrolling()) {
            mRulerScroller.checkForRebound();
        }
    }

    // ----Set listener
    private OnRulerScrollListener onRulerScrollListener;

    // On scroll listener define
    public interface OnRulerScrollListener {
        void onRulerScroll(RulerView view, float value);
    }

    public void setOnRulerScrollListener(OnRulerScrollListener onRulerScrollListener) {
        this.onRulerScrollListener = onRulerScrollListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Resets the axis lock, stops onLayout from re-applying the set value, re-arms the
        // statistics event and halts any running fling.
        mScrollDirection = -1;
        mAdjustValue = false;

        mScrollStatistics = true;
        mRulerScroller.stop();
        // Returning true lets the detector go on to deliver scroll and fling events for this
        // gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The first scroll of a gesture fixes the axis from its larger delta. Later deltas are
        // applied only if that axis matches the ruler's orientation.
        if (mScrollDirection < 0) {
            if (Math.abs(distanceY) > Math.abs(distanceX))
                mScrollDirection = VERTICAL;
            else
                mScrollDirection = HORIZONTAL;
        }

        if (this.mOrientation == VERTICAL && mScrollDirection == VERTICAL) {
            // distanceY from GestureDetector is the previous position minus the current one, so
            // scrollBy moves the content with the finger.
            this.scrollBy(0, (int) distanceY);
            notifyScrolled();
            if (mScrollStatistics) {
                // Event sent once per gesture because mScrollStatistics is cleared right after.
                Statistics.onEvent("\u9996\u9875_\u6dfb\u52a0\u8eab\u9ad8\u4f53\u91cd", "\u6ed1\u52a8\u8eab\u9ad8");
                mScrollStatistics = false;
            }
        } else if (this.mOrientation == HORIZONTAL && mScrollDirection == HORIZONTAL) {
            this.scrollBy((int) distanceX, 0);
            notifyScrolled();
            if (mScrollStatistics) {
                Statistics.onEvent("\u9996\u9875_\u6dfb\u52a0\u8eab\u9ad8\u4f53\u91cd", "\u6ed1\u52a8\u4f53\u91cd");
                mScrollStatistics = false;
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are ignored when the speed along the ruler's axis is under 500 px/s.
        float velocity = this.mOrientation == VERTICAL ? velocityY : velocityX;
        if (!(Math.abs(velocity) < 500)) {
            // Only a fling on the axis this gesture locked, and matching the ruler's orientation,
            // starts the scroller.
            if (this.mOrientation == VERTICAL && mScrollDirection == VERTICAL) {
                mRulerScroller.startByVelocityY(velocityY);
            } else if (this.mOrientation == HORIZONTAL && mScrollDirection == HORIZONTAL) {
                mRulerScroller.startByVelocityX(velocityX);
            }
        }
        return true;
    }
}
