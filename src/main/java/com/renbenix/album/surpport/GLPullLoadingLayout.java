/*
 * Draws the header or footer strip of a pull-to-refresh view on a GL canvas, with a text label
 * centered across the width and an icon at a fixed left inset, both chosen by the current state.
 * The owner pushes states in through setState and calls inLoadingAnimation once per frame to
 * advance the spinner and learn whether another frame is needed. It then calls render with the
 * strip's bounds. The type only decides which way the arrow points, so the same class serves both
 * the top and the bottom edge.
 */
package com.renbenix.album.surpport;

import android.content.Context;
import android.text.TextPaint;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.utils.PGAlbumUtils;

import us.renbenix.baby360.R;

public class GLPullLoadingLayout {

    public static final int TYPE_PULL_DOWN = 0;
    public static final int TYPE_PULL_UP = 1;
    private static final int DEFAULT_TEXT_COLOR = 0xffcbcfd2;
    private static final int DEFAULT_TEXT_SIZE = PGAlbumUtils.dpToPixel(14);
    private static final int DEFAULT_IMG_LENGTH = PGAlbumUtils.dpToPixel(25);
    /**
     * Height of the band in which label and icon are centered; render centers them inside this
     * band rather than inside the whole bounds it is given.
     */
    private static final int DEFAULT_LENGTH = PGAlbumUtils.dpToPixel(55);

    private StringTexture mLoadingTexture;
    private StringTexture mPullTexture;
    private StringTexture mReleaseTexture;

    private int mType;
    private int mHeight;
    private GLPullToRefreshView.State mState = GLPullToRefreshView.State.RESET;
    private Texture mIconDown;
    private Texture mIconLoading;
    /**
     * Spinner angle in degrees, kept in 0..355 by inLoadingAnimation and cleared by setState as
     * soon as a non-refreshing state arrives.
     */
    private int mRotateLoading;

    public GLPullLoadingLayout(Context context, int loadingTextResId, int pullTextResId, int releaseTextResId, int type) {
        this(context, context.getString(loadingTextResId), context.getString(pullTextResId),
                context.getString(releaseTextResId), type);
    }

    public GLPullLoadingLayout(Context context, String loadingText, String pullText, String releaseText, int type) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(DEFAULT_TEXT_SIZE);
        paint.setAntiAlias(true);
        paint.setColor(DEFAULT_TEXT_COLOR);
        mType = type;
        mLoadingTexture = StringTexture.newInstance(loadingText, paint);
        mPullTexture = StringTexture.newInstance(pullText, paint);
        mReleaseTexture = StringTexture.newInstance(releaseText, paint);
        mHeight = DEFAULT_LENGTH;
        mIconDown = new ResourceTexture(context, R.drawable.fetch_at_icon_down);
        mIconLoading = new ResourceTexture(context, R.drawable.fetch_at_icon_loading);
    }

    public boolean inLoadingAnimation() {
        boolean ret = false;
        if(GLPullToRefreshView.State.isRefreshingState(mState)) {
            ret = true;
            // Each call advances five degrees, so at one call per frame a full turn takes 72
            // frames.
            mRotateLoading = (mRotateLoading + 5) % 360;
        }
        return ret;
    }

    public void setState(GLPullToRefreshView.State state) {
        this.mState = state;
        if(!GLPullToRefreshView.State.isRefreshingState(mState)) {
            mRotateLoading = 0;
        }
    }

    public void render(GLESCanvas canvas, int left, int top, int right, int bottom) {
        if(mHeight <= 0) return;
        StringTexture toDrawStringTexture;
        Texture toDrawImgTexture;
        float rotateAngel = 0f;
        switch (mState) {
            case HEAD_REFRESHING:
            case TAIL_REFRESHING:
            case MANUAL_REFRESHING:
                toDrawStringTexture = mLoadingTexture;
                toDrawImgTexture = mIconLoading;
                break;
            case RELEASE_TO_REFRESH:
                toDrawStringTexture = mReleaseTexture;
                toDrawImgTexture = mIconDown;
                // Each type uses opposite angles in the pull and release states, so the arrow
                // flips as the drag crosses the threshold, and the header and footer arrows point
                // opposite ways in the same state.
                if(mType == TYPE_PULL_DOWN) {
                    rotateAngel = 180f;
                } else {
                    rotateAngel = 0f;
                }
                break;
            default:
                toDrawStringTexture = mPullTexture;
                toDrawImgTexture = mIconDown;
                if(mType == TYPE_PULL_DOWN) {
                    rotateAngel = 0f;
                } else {
                    rotateAngel = 180f;
                }
                break;
        }

        // draw string
        canvas.save(GLESCanvas.SAVE_FLAG_MATRIX);
        int toDrawStringTextureW = toDrawStringTexture.getWidth();
        int toDrawStringTextureH = toDrawStringTexture.getHeight();
        float xTrans = (right - left - toDrawStringTextureW) / 2f;
        float yTrans ;
        // A zero top marks the header, whose bounds end at bottom, and the label is centered in
        // the last mHeight pixels above bottom: with bottom 100, mHeight 55 and a 20-pixel label,
        // yTrans is 100 - (55 - 17.5) = 62.5. Otherwise the band starts at top and bottom is not
        // used.
        if(top == 0) {
            yTrans = bottom - (mHeight - (mHeight - toDrawStringTextureH) / 2f);
        } else {
            yTrans = top + ((mHeight - toDrawStringTextureH) / 2f);
        }
        canvas.translate(xTrans, yTrans);
        toDrawStringTexture.draw(canvas, 0, 0);
        canvas.restore();

        // draw icon
        canvas.save(GLESCanvas.SAVE_FLAG_MATRIX);
        int toDrawImgTextureWH = toDrawImgTexture.getHeight();
        if(top == 0) {
            yTrans = bottom - (mHeight - (mHeight - DEFAULT_IMG_LENGTH) / 2f);
        } else {
            yTrans = top + ((mHeight - DEFAULT_IMG_LENGTH) / 2f);
        }
        canvas.translate(PGAlbumUtils.dpToPixel(30), yTrans);
        canvas.translate(DEFAULT_IMG_LENGTH / 2, DEFAULT_IMG_LENGTH / 2);
        // The icon turns about the center of its box because the canvas is moved there first and
        // back afterwards; % binds before +, so only the fixed flip angle is reduced modulo 360.
        canvas.rotate(mRotateLoading + rotateAngel % 360f, 0, 0, 1);
        canvas.translate(-DEFAULT_IMG_LENGTH / 2, -DEFAULT_IMG_LENGTH / 2);
        // The texture's height is mapped onto the icon box and the same factor is used on both
        // axes, so the icon keeps its aspect ratio.
        float scale = (DEFAULT_IMG_LENGTH * 1f) / toDrawImgTextureWH;
        canvas.scale(scale, scale, 1f);
        toDrawImgTexture.draw(canvas, 0, 0);
        canvas.restore();
    }

}
