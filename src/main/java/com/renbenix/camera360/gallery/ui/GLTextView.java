/*
 * A GL-drawn text bar that shows one line of text with an optional left icon and an optional right
 * icon, and turns taps on either icon into click callbacks. Setters swap textures, recycle the old
 * ones, and set an invalidate bit that needRender reports; render draws the bar and then clears
 * that bit. The left icon can spin, which keeps needRender true for as long as it spins. Touches
 * go to a GestureDetector for taps, while onTouch swaps the right icon between its normal and
 * pressed images. The tap areas come from the icon sizes at layout time.
 */
package com.renbenix.camera360.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.album.animations.AnimationTime;
import com.renbenix.album.animations.FloatAnim;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.lib.util.Util;

public class GLTextView extends GLBaseView {
    private static final String TAG = "GLTextView";

    /**
     * Bit in mFlag that marks a pending redraw. Setters OR it in, and render clears it once a
     * frame has been drawn.
     */
    private static final int FLAG_INVALIDATE = 0x1;

    private static final int DEF_TEXT_COLOR = Color.GRAY;
    private static final int DEF_TEXT_SIZE = Util.dpToPixel(15);

    protected Context mContext;
    private String mText;
    private int mPaddingLeft, mPaddingRight, mPaddingTop, mPaddingBottom;
    private int mIconPadding;
    private StringTexture mTextTexture;
    private ResourceTexture mIconLeft;
    private ResourceTexture mIconRightNormal;
    private ResourceTexture mIconRightPressed;
    /**
     * The right-icon texture that render actually draws. It points at either mIconRightNormal or
     * mIconRightPressed, or is null when there is no right icon.
     */
    private ResourceTexture mIconRightShowing;
    private int mFlag;
    private int mBackGroundColor;
    private View.OnClickListener mIconLeftClickListener;
    private View.OnClickListener mIconRightClickListener;
    private Rect mIconLeftRect;
    private Rect mIconRightRect;
    private GestureDetector mGestureDetector;
    private boolean mIconLeftRotate = false;
    private FloatAnim mIconLeftAnimation;

    public GLTextView(Context context, int measureWidth, int measureHeight) {
        mContext = context;
        mMeasuredWidth = measureWidth;
        mMeasuredHeight = measureHeight;
        mIconPadding = PGAlbumUtils.dpToPixel(context, 8);
        // Padding is given in dp and converted to pixels, so every side starts at 10 dp.
        setPadding(10);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean result = false;

                int x = (int) e.getX();
                int y = (int) e.getY();

                // The left icon is checked first, so a tap inside both areas fires only the left
                // listener. Listeners always receive a null View.
                if (mIconLeft != null && mIconLeftRect != null && mIconLeftClickListener != null
                        && mIconLeftRect.contains(x, y)) {
                    mIconLeftClickListener.onClick(null);
                    result = true;
                } else if (mIconRightNormal != null && mIconRightRect != null && mIconRightClickListener != null
                        && mIconRightRect.contains(x, y)) {
                    mIconRightClickListener.onClick(null);
                    result = true;
                } else {
                    // If neither icon area was hit, the default listener result is returned and no
                    // callback fires.
                    result = super.onSingleTapUp(e);
                }

                return result;
            }
        });
    }

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
        super.onLayout(changeSize, left, top, right, bottom);
        PGLog.i(TAG, "onLayout");
        // Tap areas are built only here, so they match whatever icons were present at the last
        // layout. Both areas span the full height, and each is widened by twice the side padding.
        // For example, a 40 px icon with 20 px padding gives an 80 px wide area.
        if (mIconLeft != null)
            mIconLeftRect = new Rect(left, top, mIconLeft.getWidth() + mPaddingLeft * 2, bottom);

        if (mIconRightNormal != null)
            mIconRightRect = new Rect(right - mIconRightNormal.getWidth() - mPaddingRight * 2, top, right, bottom);
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // The detector sees every event first, so taps are handled even though the code below only
        // deals with the pressed image.
        mGestureDetector.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mIconRightNormal != null && mIconRightRect != null && mIconRightClickListener != null) {
                    if (mIconRightRect.contains(x, y)) {
                        // Pressing inside the right area shows the pressed image until the
                        // matching up or cancel event arrives.
                        mIconRightShowing = mIconRightPressed;
                        mFlag |= FLAG_INVALIDATE;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIconRightNormal != null && mIconRightRect != null && mIconRightClickListener != null) {
                    // Goes back to the normal image on any release or cancel. The flag is set
                    // only when the image actually changes.
                    if (mIconRightShowing != mIconRightNormal) {
                        mIconRightShowing = mIconRightNormal;
                        mFlag |= FLAG_INVALIDATE;
                    }
                }
                break;
        }

        // Every event is consumed, whether or not it landed on an icon.
        return true;
    }

    public void setBackGroundColor(int color) {
        mBackGroundColor = color;
    }

    public void setLeftIconClickListener(View.OnClickListener clickListener) {
        mIconLeftClickListener = clickListener;
    }

    public void setRightIconClickListener(View.OnClickListener clickListener) {
        mIconRightClickListener = clickListener;
    }

    public void setTextAndHeightWrap(String text) {
        setText(text);
        if (mTextTexture != null) {
            // Height becomes the text height plus the vertical padding. For example, 20 px text
            // with 20 px top and 20 px bottom padding gives 60. If no texture exists, the height
            // is left unchanged.
            mMeasuredHeight = mTextTexture.getHeight() + mPaddingTop + mPaddingBottom;
        }
    }

    public void setText(String text) {
        // Passing the same text (null included) does nothing, which avoids rebuilding the texture
        // and forcing a redraw.
        if(!TextUtils.equals(text, mText)) {
            StringTexture oldStringTexture = mTextTexture;
            mTextTexture = StringTexture.newInstance(text, StringTexture.getPaintNoShadow(DEF_TEXT_SIZE, DEF_TEXT_COLOR));
            mText = text;
            if (oldStringTexture != null) {
                // The old texture is recycled only after its replacement is assigned, so the field
                // is never left pointing at a recycled texture.
                oldStringTexture.recycle();
            }
            mFlag |= FLAG_INVALIDATE;
        }
    }

    public void setIconLeft(int resId) {
        // A negative id removes the left icon. Any other id loads a new texture only when it
        // differs from the current one.
        if (resId < 0) {
            ResourceTexture oldLeftTexture = mIconLeft;
            mIconLeft = null;
            if (oldLeftTexture != null) {
                oldLeftTexture.recycle();
            }
            mFlag |= FLAG_INVALIDATE;
        } else if (mIconLeft == null || mIconLeft.getResId() != resId) {
            ResourceTexture oldResourceTexture = mIconLeft;
            mIconLeft = new ResourceTexture(mContext, resId);
            if (oldResourceTexture != null) {
                oldResourceTexture.recycle();
            }
            mFlag |= FLAG_INVALIDATE;
        }
    }

    public void setIconRight(int resNormalId, int resPressedId) {
        // A normal id of 0 removes the right icon and both of its textures.
        if (resNormalId == 0) {
            ResourceTexture oldNormalTexture = mIconRightNormal;
            ResourceTexture oldPressedTexture = mIconRightPressed;
            mIconRightNormal = null;
            mIconRightPressed = null;
            mIconRightShowing = null;
            if (oldNormalTexture != null) {
                oldNormalTexture.recycle();
            }
            if (oldPressedTexture != null) {
                oldPressedTexture.recycle();
            }
            mFlag |= FLAG_INVALIDATE;
        } else {
            if(resPressedId == 0) {
                mIconRightPressed = null;
            }
            // New textures are loaded only when the normal id changes, and the pressed texture is
            // rebuilt together with it. The bar then returns to showing the normal image.
            if (mIconRightNormal == null || mIconRightNormal.getResId() != resNormalId) {
                ResourceTexture oldResourceTexture = mIconRightNormal;

                mIconRightNormal = new ResourceTexture(mContext, resNormalId);
                if (oldResourceTexture != null) {
                    oldResourceTexture.recycle();
                }

                oldResourceTexture = mIconRightPressed;
                mIconRightPressed = resPressedId == 0 ? null : new ResourceTexture(mContext, resPressedId);
                if (oldResourceTexture != null) {
                    oldResourceTexture.recycle();
                }

                mIconRightShowing = mIconRightNormal;
                mFlag |= FLAG_INVALIDATE;
            }
        }
    }

    public void setIconLeftRotate(boolean rotate) {
        if (mIconLeftRotate != rotate) {
            if (!mIconLeftRotate) {// 开启动画
                // Animates from 0 to 360 with a duration of 1000. It is started lazily in render,
                // and needRender stays true while rotation is on.
                mIconLeftAnimation = new FloatAnim(0, 360, 1000);
            } else {// 关闭动画
                mIconLeftAnimation = null;
                mFlag |= FLAG_INVALIDATE;
            }
            mIconLeftRotate = rotate;
        }
    }

    public void setIconPadding(int iconPadding) {
        mIconPadding = iconPadding;
    }

    public void setPadding(int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        mPaddingLeft = PGAlbumUtils.dpToPixel(mContext, paddingLeft);
        mPaddingRight = PGAlbumUtils.dpToPixel(mContext, paddingRight);
        mPaddingTop = PGAlbumUtils.dpToPixel(mContext, paddingTop);
        mPaddingBottom = PGAlbumUtils.dpToPixel(mContext, paddingBottom);
    }

    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }


    @Override
    public int getHeight() {
        // Until layout gives a positive size, the size passed to the constructor or set through
        // setTextAndHeightWrap is used.
        return super.getHeight() <= 0 ? mMeasuredHeight : super.getHeight();
    }

    @Override
    public int getWidth() {
        return super.getWidth() <= 0 ? mMeasuredWidth : super.getWidth();
    }

    public boolean needRender() {
        // Returns true while the left icon rotates, so each frame is redrawn, or while a setter
        // has flagged a change.
        return mIconLeftRotate || (mFlag & FLAG_INVALIDATE) == FLAG_INVALIDATE;
    }

    @Override
    public void render(GLESCanvas canvas) {
        // render expects a text texture, so setText must have been called first. Drawing happens
        // inside the padding box: after the translate, (0,0) is the padded top-left corner.
        int contentHeight = getHeight() - mPaddingBottom - mPaddingTop;
        canvas.save();
        canvas.fillRect(-getWidth() * 0.5f, 0, getWidth() * 2f, getHeight(), mBackGroundColor);
        canvas.translate(mPaddingLeft, mPaddingTop);

        int textXOffset = 0;
        // Centers the text vertically. For example, with height 60, padding 20 and 20, and text
        // 20, contentHeight is 20 and the offset is 0.
        int textYOffset = (contentHeight - mTextTexture.getHeight()) / 2;
        PGLog.i(TAG, "render");
        if (mIconLeft != null) {
            int offsetX = 0;
            int offsetY = (contentHeight - mIconLeft.getHeight()) / 2;
            FloatAnim iconLeftAnimation = mIconLeftAnimation;
            if (mIconLeftRotate && iconLeftAnimation != null) {
                if (!iconLeftAnimation.isActive()) {
                    iconLeftAnimation.start();
                }
                canvas.save();

                canvas.translate(offsetX, offsetY);
                // Moving to the icon center, rotating about the z axis, and then moving back makes
                // the icon spin around its own center instead of its corner.
                canvas.translate(mIconLeft.getWidth() / 2, mIconLeft.getHeight() / 2);
                iconLeftAnimation.calculate(AnimationTime.get());
                float angel = iconLeftAnimation.get();
                PGLog.i(TAG, "render angel = " + angel);
                canvas.rotate(angel, 0, 0, 1);
                canvas.translate(-mIconLeft.getWidth() / 2, -mIconLeft.getHeight() / 2);
                mIconLeft.draw(canvas, 0, 0);

                canvas.restore();
            } else {
                mIconLeft.draw(canvas, offsetX, offsetY);
            }
            // With a left icon, the text starts after the icon width plus mIconPadding, which
            // defaults to 8 dp.
            textXOffset = mIconLeft.getWidth() + mIconPadding;
        }

        if (mIconRightShowing != null) {
            // This is measured in the padded space. For example, with width 300, padding 20 and
            // 20, and a 40 px icon, offsetX is 220, which becomes 240 on screen and leaves 20 px
            // at the right edge.
            int offsetX = getWidth() - mPaddingLeft - mPaddingRight - mIconRightShowing.getWidth();
            int offsetY = (contentHeight - mIconRightShowing.getHeight()) / 2;
            mIconRightShowing.draw(canvas, offsetX, offsetY);
        }

        mTextTexture.draw(canvas, textXOffset, textYOffset);
        canvas.restore();

        if ((mFlag & FLAG_INVALIDATE) == FLAG_INVALIDATE) {
            mFlag &= ~FLAG_INVALIDATE;
        }
    }

}
