/*
 * Renders the bitmaps for the sort tags shown between album thumbnails. The constructor builds
 * three text paints from the spec and derives the vertical start offsets from the tag size.
 * setSortTagMetrics can change that size later, so the size and the offsets are guarded by the
 * maker's own monitor. requestTag wraps a MediaSet.SortTag in a job whose constructor formats the
 * label text and stores a start offset on the tag. The job's run later draws either a year badge
 * or one or two label lines into a pooled or new bitmap.
 */
package com.renbenix.album.views.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.utils.PGAlbumBitmapPool;
import com.renbenix.album.utils.PGAlbumUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ThumbnailSortTagMaker {
    private static final String TAG = "AlbumSortTagMaker";

    private Context mContext;
    private static final int FONT_COLOR_LABEL1 = 0xff898b8c;
    private static final int FONT_COLOR_LABEL2 = 0xffb5babf;
    private static final int FONT_COLOR_YEAR = 0xFFFFFFFF;
    private static final int BACKGROUND_COLOR = 0x00000000;
    private static final int BORDER_SIZE = 2;

    private ThumbnailRenderer.SortTagSpec mSpec;
    private TextPaint mLabelYearPaint;
    private TextPaint mLabel1Paint;
    private TextPaint mLabel2Paint;
    /**
     * Vertical offsets that center one line (pos1) or two lines (pos2) in the tag height. The
     * second line counts as 1.1 times its font size. Example: height 60 and label size 20 give a
     * second-line size of 16, so pos1 = (60-20)/2 = 20 and pos2 = (60-(20+17.6))/2 = 11.2.
     */
    private float mSortTagDrawPos1;//只有一行标签时的起始位置
    private float mSortTagDrawPos2;
    private int mSortTagWidth;
    private int mSortTagHeight;
    /**
     * Stroke width of the rounded bar behind the year text: year font size plus 4dp.
     */
    private int mYearBGHeight = 0;
    private SimpleDateFormat mDateFormatOrigin;
    private SimpleDateFormat mDateFormatOut;


    public static int getBorderSize() {
        return BORDER_SIZE;
    }

    public ThumbnailSortTagMaker(Context context, ThumbnailRenderer.SortTagSpec spec,
                                 int mSortTagWidth, int mSortTagHeight) {
        mSpec = spec;
        mContext = context;

        mLabelYearPaint = getTextPaint(spec.yearFontSize, FONT_COLOR_YEAR, false);
        mLabel1Paint = getTextPaint(spec.labelFontSize, FONT_COLOR_LABEL1, false);
        // Integer arithmetic, so a label size of 22 gives 22*4/5 = 17 for the second line.
        mLabel2Paint = getTextPaint(spec.labelFontSize * 4 / 5, FONT_COLOR_LABEL2, false);
        float m1h3 = mLabel1Paint.getTextSize();
        float m2h3 = mLabel2Paint.getTextSize();

        // The offsets are written under the same lock that setSortTagMetrics and the jobs use, so
        // readers never see a width without its matching offsets.
        synchronized (this) {
            this.mSortTagWidth = mSortTagWidth;
            this.mSortTagHeight = mSortTagHeight;
            mSortTagDrawPos1 = (mSortTagHeight - m1h3) / 2;
            mSortTagDrawPos2 = (mSortTagHeight - (m1h3 + m2h3 * 1.1f)) / 2;
        }

        mYearBGHeight = spec.yearFontSize + PGAlbumUtils.dpToPixel(mContext, 4);
        mDateFormatOrigin = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        mDateFormatOut = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    }

    private static TextPaint getTextPaint(int textSize, int color, boolean isBold) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setFilterBitmap(true);
        if (isBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return paint;
    }

    /**
     * Recomputes only when the width changes. A new height with an unchanged width is ignored, so
     * the old height and offsets stay in place.
     */
    public synchronized void setSortTagMetrics(int mSortTagWidth, int mSortTagHeight) {
        if (this.mSortTagWidth != mSortTagWidth) {
            this.mSortTagWidth = mSortTagWidth;
            this.mSortTagHeight = mSortTagHeight;
            float m1h3 = mLabel1Paint.getTextSize();
            float m2h3 = mLabel2Paint.getTextSize();
            mSortTagDrawPos1 = (mSortTagHeight - m1h3) / 2;
            mSortTagDrawPos2 = (mSortTagHeight - (m1h3 + m2h3 * 1.1f)) / 2;
        }
    }


    public AlbumThreadPool.Job<Bitmap> requestTag(MediaSet.SortTag tag) {
        return new AlbumSortTagJob(tag);
    }

    /**
     * Locks the paint because ellipsize measures with it and other threads may share it. The text
     * is cut with an ending ellipsis to lengthLimit pixels and drawn 8 pixels below y.
     */
    static void drawText(Canvas canvas, int x, int y, String text,
                         int lengthLimit, TextPaint paint) {
        synchronized (paint) {
            text = TextUtils.ellipsize(text,
                    paint, lengthLimit, TextUtils.TruncateAt.END).toString();
            canvas.drawText(text, x, y + 8, paint);
        }
    }

    /**
     * Captures the label text at request time. Drawing happens later in run, on whatever thread
     * the pool uses.
     */
    private class AlbumSortTagJob implements AlbumThreadPool.Job<Bitmap> {

        private String mTimeLabel;
        private boolean mShowYear = false;
        private String mOtherTagLabel;

        public AlbumSortTagJob(MediaSet.SortTag tag) {
            mShowYear = tag.isYearTag;
            if (mShowYear) {
                // A year tag shows only the first four characters of beginTime.
                mTimeLabel = tag.beginTime.substring(0, 4);
            } else {
                if (tag.beginTime.equals(tag.endTime)) {
                    try {
                        // Reformats the compact yyyyMMdd form with slashes. If parsing fails, the
                        // raw string is shown instead.
                        mTimeLabel = mDateFormatOut.format(mDateFormatOrigin.parse(tag.beginTime));
                    } catch (Exception e) {
                        mTimeLabel = tag.beginTime;
                    }
                } else {
                    String timeStart;
                    String timeEnd;
                    try {
                        timeStart = mDateFormatOut.format(mDateFormatOrigin.parse(tag.beginTime));
                        timeEnd = mDateFormatOut.format(mDateFormatOrigin.parse(tag.endTime));
                    } catch (Exception e) {
                        // If either end fails to parse, both raw strings are used, so the range
                        // never mixes formats.
                        timeStart = tag.beginTime;
                        timeEnd = tag.endTime;
                    }
                    mTimeLabel = timeStart + " - " + timeEnd;
                }
            }
            mOtherTagLabel = tag.tagName;
            boolean hasLabel2 = (mOtherTagLabel != null && mOtherTagLabel.length() > 0);
            // The offset depends on whether a second line exists. It is read under the maker's
            // lock so it matches the current metrics.
            synchronized (ThumbnailSortTagMaker.this) {
                if (hasLabel2) {
                    tag.drawBeginPos = mSortTagDrawPos2;
                } else {
                    tag.drawBeginPos = mSortTagDrawPos1;
                }
            }
        }

        @Override
        public Bitmap run(AlbumThreadPool.JobContext jc) {
            jc.setMode(AlbumThreadPool.MODE_NONE);
            Canvas canvas;
            int _mSortTagWidth, _mSortTagHeight;
            int adjust = 2 * BORDER_SIZE;
            // Takes a snapshot of the size so a concurrent setSortTagMetrics cannot change it
            // partway through drawing.
            synchronized (ThumbnailSortTagMaker.this) {
                _mSortTagWidth = mSortTagWidth;
                _mSortTagHeight = mSortTagHeight;
            }

            // The bitmap is two thirds of the tag width plus a border on each side. Example: tag
            // 300x60 gives 200+4 by 60+4, that is 204x64.
            Bitmap bitmap = PGAlbumBitmapPool.getInstance().get(_mSortTagWidth * 2 / 3 + adjust, _mSortTagHeight + adjust);
            if (bitmap == null) {
                // 宽度为标签宽度的三分之二，四周留出边框
                bitmap = Bitmap.createBitmap(_mSortTagWidth * 2 / 3 + adjust, _mSortTagHeight + adjust, Bitmap.Config.ARGB_8888);
            }
            canvas = new Canvas(bitmap);
            // Clips to the inner area and shifts the origin, so everything below draws at
            // coordinates starting at 0 inside the border.
            canvas.clipRect(BORDER_SIZE, BORDER_SIZE,
                    bitmap.getWidth() - BORDER_SIZE, bitmap.getHeight() - BORDER_SIZE);
            canvas.translate(BORDER_SIZE, BORDER_SIZE);
            // SRC mode replaces any pixels left in a pooled bitmap with BACKGROUND_COLOR instead
            // of blending over them.
            canvas.drawColor(BACKGROUND_COLOR, PorterDuff.Mode.SRC);
            if (mShowYear) {
                float yearWidth = mLabelYearPaint.measureText(mTimeLabel);
                // Centers the year horizontally across the full snapshot width, which is wider
                // than the bitmap.
                float sx = (_mSortTagWidth - yearWidth) / 2;
                float sy = (_mSortTagHeight) / 2.0f;
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setColor(0xff898b8c);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // A single straight segment stroked this thick with round caps forms a pill-shaped
                // background the length of the year text.
                paint.setStrokeWidth(mYearBGHeight);

                Path mPath = new Path();
                mPath.moveTo(sx, sy);
                mPath.lineTo(sx + yearWidth, sy);
                canvas.drawPath(mPath, paint);

                // Cancellation is checked before the text is drawn, and the job then returns null
                // instead of a bitmap.
                if (jc.isCancelled()) {
                    return null;
                }
                mLabelYearPaint.setTextAlign(Paint.Align.LEFT);
                Paint.FontMetricsInt fi = mLabelYearPaint.getFontMetricsInt();
                // The ascent is negative, so this moves the baseline about half the text height
                // below the vertical center, which centers the glyphs on the bar.
                float bx = sy + (fi.leading - fi.ascent) / 2;
                canvas.drawText(mTimeLabel, sx, bx, mLabelYearPaint);
            } else {
                float m1h3 = mLabel1Paint.getTextSize();
                float m2h3 = mLabel2Paint.getTextSize();
                float mPosHeight = m1h3;//第一行的高度
                float mSubGap = 0;//第一行与第二行间的高度
                if (mOtherTagLabel != null && mOtherTagLabel.length() > 0) {
                    mPosHeight += m2h3;
                    mSubGap = m2h3 * 0.1f;
                    mPosHeight += mSubGap;
                }
                // Centers the text block vertically. Example: height 60, sizes 20 and 16 give a
                // block of 20+16+1.6 = 37.6, so area_y = 11.2. The first baseline is then at 31.2
                // and the second at 48.8.
                float area_y = ((float) _mSortTagHeight - mPosHeight) / 2;
                int area_x = 0;
                if (jc.isCancelled()) {
                    return null;
                }
                // save and restore keep the baseline translations from leaking into later drawing
                // on this canvas.
                canvas.save();
                canvas.translate(0, area_y + m1h3);
                canvas.drawText(mTimeLabel, area_x, 0, mLabel1Paint);
                if (mOtherTagLabel != null && mOtherTagLabel.length() > 0) {
                    canvas.translate(0, m2h3 + mSubGap);
                    // Only the second line is ellipsized, to two thirds of the tag width. The time
                    // label is drawn at full length.
                    String realLabel2Text = TextUtils.ellipsize(mOtherTagLabel,
                            mLabel2Paint, _mSortTagWidth * 2 / 3,
                            TextUtils.TruncateAt.END).toString();
                    canvas.drawText(realLabel2Text, area_x, 0, mLabel2Paint);
                }
                canvas.restore();
            }
            return bitmap;
        }
    }
}
