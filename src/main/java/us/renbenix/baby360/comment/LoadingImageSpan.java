/*
 * Inline image span for a StoryTextView. It first draws a solid-colour placeholder of a given
 * size, then serves as the image loader's target and listener, so a downloaded bitmap scaled to
 * the view's content width replaces the placeholder. getDrawable picks the bitmap when one is
 * held, and draw and getSize lay out whichever drawable is current, sitting above the baseline
 * with the configured paddings. After a load the span either re-sets the view's text so lines are
 * re-measured, or only asks the view to redraw it.
 */
package us.renbenix.baby360.comment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

import us.renbenix.baby360.comment.view.StoryTextView;

public class LoadingImageSpan extends DynamicDrawableSpan implements ImageAware, ImageLoadingListener {

    public static enum Status {
        UNLOADED, LOADING, LOADED
    }

    private String mUri;
    private ColorDrawable mColorDrawable;
    private BitmapDrawable mBitmapDrawable;
    /**
     * Held weakly so a pending load does not keep the view alive; once the reference is cleared,
     * onLoadingComplete ignores the result.
     */
    private WeakReference<StoryTextView> mStoryViewRef;
    private int mTopPadding;
    private int mBottomPadding;

    /**
     * Becomes LOADED only when onLoadingComplete accepts a bitmap, and UNLOADED on failure, cancel
     * or releaseBitmap; a rejected completion leaves it unchanged.
     */
    public Status status = Status.UNLOADED;

    /**
     * Reads the placeholder bounds, which setBitmapDrawable keeps in step with the loaded bitmap,
     * so the requested size follows the displayed size.
     */
    public String getUri() {
        Rect rect = mColorDrawable.getBounds();
        return getThumbnailUri(mUri, rect.width(), rect.height());
    }

    public static String getThumbnailUri(String uri, int width, int height) {
        if (TextUtils.isEmpty(uri)) {
            uri = "";
        } else if (width > 0 && height > 0 && uri.startsWith("http://")) {
            uri = uri + "?imageView/3/h/" + height + "/w/" + width + "/q/100";
        }
        return uri;
    }

    public Drawable getDrawable() {
        return mBitmapDrawable == null ? mColorDrawable : mBitmapDrawable;
    }

    /**
     * Copies the bitmap bounds onto the placeholder so getUri and a later releaseBitmap keep the
     * loaded size; passing null only drops the bitmap.
     */
    public void setBitmapDrawable(BitmapDrawable bitmapDrawable) {
        mBitmapDrawable = bitmapDrawable;
        if (mBitmapDrawable != null) {
            mColorDrawable.setBounds(bitmapDrawable.getBounds());
        }
    }

    /**
     * Falls back to the placeholder, which still has the last loaded size, so the layout does not
     * jump.
     */
    public void releaseBitmap() {
        mBitmapDrawable = null;
        status = Status.UNLOADED;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        final Drawable b = getDrawable();
        canvas.save();
        // Puts the drawable's bottom edge mBottomPadding above the line bottom; e.g. bottom 500,
        // drawable bottom 300 and padding 20 give a shift of 180.
        int transY = bottom - b.getBounds().bottom - mBottomPadding;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            // Reserves the drawable height plus both paddings above the baseline and nothing
            // below, e.g. height 300 with paddings 10 and 20 gives ascent -330.
            fm.ascent = -rect.bottom - mTopPadding - mBottomPadding;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        // The advance width is the drawable's right edge, so bounds are expected to start at x 0.
        return rect.right;
    }

    public LoadingImageSpan(StoryTextView storyView, int color, int width, int height, String uri) {
        mColorDrawable = new ColorDrawable(color);
        mColorDrawable.setBounds(0, 0, width, height);
        mUri = uri;
        mStoryViewRef = new WeakReference<StoryTextView>(storyView);
    }

    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        mBottomPadding = bottomPadding;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        status = Status.UNLOADED;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        StoryTextView storyTextView = mStoryViewRef.get();
        if (loadedImage != null
                && loadedImage.getHeight() > 0
                && loadedImage.getWidth() > 0
                && storyTextView != null
                && storyTextView.getContext() != null
                && !storyTextView.destroyed
                && storyTextView.isInVisibleArea(this)) {
            status = Status.LOADED;
            BitmapDrawable bitmapDrawable = new BitmapDrawable(storyTextView.getResources(), loadedImage);
            // Fits the bitmap to the content width keeping its aspect ratio, e.g. screenWidth 1080
            // with paddings 20 and 20 gives 1040, so a 520x400 bitmap gets rate 2.0 and bounds
            // 1040x800.
            int width = storyTextView.screenWidth -
                    storyTextView.getPaddingLeft() -
                    storyTextView.getPaddingRight();
            int realWidth = loadedImage.getWidth();
            int realHeight = loadedImage.getHeight();
            float rate = (float)width / realWidth;
            int relativeWidth = (int) (realWidth * rate);
            int relativeHeight = (int) (realHeight * rate);

            boolean needRelayout = true;
            // getWidth and getHeight still see the previous drawable here because
            // setBitmapDrawable runs afterwards; a change of more than 2 px on either side needs a
            // new layout.
            if (Math.abs(getWidth() - relativeWidth) > 2 || Math.abs(getHeight() - relativeHeight) > 2) {
                needRelayout = true;
            } else {
                needRelayout = false;
            }
            bitmapDrawable.setBounds(0, 0, relativeWidth, relativeHeight);
            setBitmapDrawable(bitmapDrawable);
            if (needRelayout) {
                // Setting the text again re-measures all spans; the else branch keeps line heights
                // and only redraws this span.
                storyTextView.setText(storyTextView.getEditableText());
            } else {
                storyTextView.notifySpanChanged(this);
            }

        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        status = Status.UNLOADED;
    }

    /**
     * Width and height report the current drawable's bounds, so before a load they are the
     * placeholder size given to the constructor.
     */
    @Override
    public int getWidth() {
        return getDrawable().getBounds().width();
    }

    @Override
    public int getHeight() {
        return getDrawable().getBounds().height();
    }

    @Override
    public ViewScaleType getScaleType() {
        return null;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public int getId() {
        return hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        return false;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        return false;
    }
}
