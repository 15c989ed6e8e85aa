/*
 * Shows a photo behind a dimmed cover with a circular window, lets the user drag and pinch it, and
 * cuts out the part under the circle from the file at stored resolution. setImageFile reads the
 * EXIF rotation and decodes a downsampled bitmap, recording the sample size, and setFitMatrix
 * builds mImageMatrix, which maps that unrotated bitmap, turned, onto the view. Touches go to
 * either the scroll or the scale detector, which edit mImageMatrix in place, and on the final lift
 * checkAndRebound animates the matrix so the image covers the circle again. cropImage inverts
 * mImageMatrix, scales by the sample size, decodes only that region of the file and saves it as
 * PNG.
 */
package us.renbenix.baby360.album.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renbenix.lib.image.Exif;
import com.renbenix.lib.util.DisplayUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import us.renbenix.uilext.util.PhotoUtil;

public class CropImageView extends View implements ScaleGestureDetector.OnScaleGestureListener
                                , GestureDetector.OnGestureListener
{

    /** Object fields  */
    private Bitmap mBitmap;

    /**
     * Source file path, kept so cropImage can reopen the file with a region decoder.
     */
    private String mPath;

    /**
     * Scratch rect for bitmap bounds, overwritten by getProperMatrix and checkAndRebound.
     */
    private RectF mBitmapRect = new RectF();

    /**
     * Whole view bounds, set in onMeasure; setFitMatrix lays out its fit against it.
     */
    private RectF mDstRect = new RectF();

    /**
     * Square bounding the crop circle in view pixels; it stays zero-sized until the first measure,
     * which setFitMatrix reads as layout not yet done.
     */
    private RectF mCropRect = new RectF();

    private RectF mTempRect = new RectF();

    /**
     * Factor between the decoded bitmap and the file's pixels; cropImage multiplies by it to reach
     * file coordinates, so it must match the bitmap currently shown.
     */
    private int mInSampleSize = 1;

    /**
     * Set once setFitMatrix has run with a nonzero crop rect; onMeasure retries the fit while it
     * is false.
     */
    private boolean mIsInitialized;

    private MatrixTypeEvaluator mMatrixTypeEvaluator = new MatrixTypeEvaluator();

    private ScaleGestureDetector scaleGestureDetector;

    private GestureDetector gestureDetector;

    /**
     * True once the current gesture has had two or more pointers; reset on each ACTION_DOWN.
     */
    private boolean mIsScaleMode;

    /**
     * Maps the decoded, unrotated bitmap to view pixels, including EXIF rotation, pan and zoom;
     * onDraw draws with it and cropImage inverts it.
     */
    private Matrix mImageMatrix;

    private ValueAnimator mReboundAnimator;

    private boolean mIsRebounding;

    /**
     * EXIF rotation in degrees, applied through the matrix and to the cropped result rather than
     * to the decoded bitmap.
     */
    private int mRotateDegree;

    /**
     * Stored pixel size of the file, read from the bounds-only decode.
     */
    private int mBitmapRealWidth;

    private int mBitmapRealHeight;

    /**
     * Crop circle radius in view pixels: 40% of the padded width, so the circle spans 80% of it.
     */
    private float mRadius;

    /** CropFrame */
    private Paint mCoverPaint;

    private float mCx,mCy;

    /**
     * Outer radius of the dim cover, the larger screen side, so the ring reaches past every corner
     * of a view no bigger than the screen.
     */
    private float mCoverRadius;

    private int mStrokeWidth;

    /**
     * Widest region, in pixels, that cropImage decodes before it starts subsampling.
     */
    private static final int MAX_AVATAR_SIZE = 512;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleGestureDetector = new ScaleGestureDetector(getContext() , this);
        gestureDetector = new GestureDetector(getContext(), this);
        mImageMatrix  = new Matrix();
        mCoverPaint = new Paint();
        mCoverPaint.setAntiAlias(true);
        mStrokeWidth = DisplayUtil.dpToPx(context , 3.0f);
    }

    /**
     * Stores the path, reads its EXIF orientation, decodes a memory-fitting copy and refits the
     * matrix through setImageBitmap.
     */
    public void setImageFile(String path) {
        mPath = path;
        if(TextUtils.isEmpty(path)) {
            setImageBitmap(null);
        }
        mRotateDegree = Exif.getPhotoOrientation(path);
        Bitmap bitmap = getProperSizeBitmap(path);
        setImageBitmap(bitmap);
    }

    /**
     * Returns a copy turned by the given degrees and recycles the original; with a null bitmap,
     * zero degrees or an OutOfMemoryError the original comes back unchanged.
     */
    private Bitmap rotateBitmap(Bitmap oldBitmap , int rotate) {
        Bitmap rotateBitmap = null;
        if(oldBitmap != null && rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate);
            try {
                rotateBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
                mRotateDegree = rotate;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if(rotateBitmap != null) {
                // createBitmap can hand back the source itself, which must not be recycled since
                // it is the bitmap being returned.
                if(oldBitmap != rotateBitmap) {
                    oldBitmap.recycle();
                }
                return rotateBitmap;
            }
        }
        return oldBitmap;
    }

    /**
     * A null bitmap leaves the matrix as it was, and onDraw then draws nothing.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        setFitMatrix();
        invalidate();
    }

    /**
     * Get the bitmap satisfied the requirement.
     *
     */
    private Bitmap getProperSizeBitmap(String path) {
        // Picks an even inSampleSize that keeps the decode under the platform's maximum bitmap
        // size and, for images within that size, under half of the heap limit; returns null when
        // the file is missing.
        if(path == null || !new File(path).exists())
            return null;

        int maxBitmapDimension = PhotoUtil.getMaxSupportedBitmapSize();
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);
        mBitmapRealWidth = options.outWidth;
        mBitmapRealHeight = options.outHeight;
        options.inJustDecodeBounds = false;
        // Longest side over the limit: a 5000x3000 image against a 4096 limit gives 1.22, so the
        // sample size becomes (int)2.22 = 2.
        int len = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
        float ratio = (float)len/maxBitmapDimension;
        if(ratio < 1.0f) {//depend on the max left memory 0.5
            // Images within the size limit are judged by memory instead: 4 bytes per pixel against
            // half of maxMemory.
            float freeMemory =  Runtime.getRuntime().maxMemory() * 0.5f;
            long wantedSize = options.outHeight*options.outWidth*4;
            ratio = wantedSize/freeMemory;
        }

        if(ratio <= 1) {
            options.inSampleSize = 1;
        } else {
            // Rounds past the ratio and then up to an even value: ratio 2.5 gives 3, then 4.
            options.inSampleSize = (int)(ratio + 1.0f);
            if(options.inSampleSize % 2 != 0) {
                options.inSampleSize++;
            }
        }

        mInSampleSize = options.inSampleSize;

        // Up to five attempts; each OutOfMemoryError doubles the sample size and keeps
        // mInSampleSize in step so cropImage scales back correctly.
        for(int i = 0; i < 5; i++) {
            try {
                if(i == 0) {
                    bitmap = BitmapFactory.decodeFile(path, options);
                } else {
                    options.inSampleSize = (mInSampleSize *= 2);
                    bitmap = BitmapFactory.decodeFile(path, options);
                }
                // Returns the first decode that doesn't throw, even if it yields null.
                return bitmap;
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    //Set the fit matrix for the first time the bitmap is loaded
    private void setFitMatrix() {
        /**
         * Fit strategy:
         * Fit center and fill
         */
        if(mBitmap == null){
            return;
        }
        // The fit needs a measured crop rect; before the first measure it clears mIsInitialized so
        // onMeasure tries again.
        if(mCropRect.width() <= 0 && mCropRect.height() <=0) {
            mIsInitialized = false;
            return;
        }
        mIsInitialized = true;
        RectF showRect = new RectF(mDstRect);
        // Taller or square bitmaps span the view width and are centered vertically: 1000x2000 in a
        // 1080x1600 view gets a 1080x2160 rect from y -280 to 1880. The decoded bitmap's own sides
        // are compared, before EXIF rotation.
        if(mBitmap.getWidth() <= mBitmap.getHeight()) {//Fit width
            float height =  mBitmap.getHeight()/((float)mBitmap.getWidth()) * showRect.width();
            float cy = showRect.centerY();
            showRect.top = cy - height/2;
            showRect.bottom = cy + height/2;
            getProperMatrix(mImageMatrix, showRect, true);
        }else {
            // Wider bitmaps get a height equal to the view width, centered vertically, and a width
            // from their aspect: 2000x1000 in 1080x1600 gives 2160x1080, spanning x -540 to 1620.
            float cy = mDstRect.centerY();
            showRect.top = cy - mDstRect.width()/2;
            showRect.bottom = cy + mDstRect.width()/2;
            float width = mBitmap.getWidth()/((float)mBitmap.getHeight()) * showRect.height();
            float cx = showRect.centerX();
            showRect.left = cx - width/2;
            showRect.right = cx + width/2;
            getProperMatrix(mImageMatrix, showRect, true);
        }
    }



    /**
     * Overwrites the matrix so the bitmap, turned by mRotateDegree, is scaled to fit inside
     * dstRect and centered there; with centerCrop it is then enlarged about that center until it
     * covers dstRect.
     */
    private void getProperMatrix(Matrix matrix , RectF dstRect, boolean centerCrop) {
        if(mBitmap != null && matrix != null) {
            mBitmapRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            // The rotated bounds are what must fit, since a 90 or 270 degree turn swaps width and
            // height.
            if(mRotateDegree != 0) {
                //rotate image
                matrix.setRotate(mRotateDegree, mBitmapRect.centerX(), mBitmapRect.centerY());
                matrix.mapRect(mBitmapRect);
            }
            mTempRect.set(mBitmapRect);
            // setRectToRect resets the matrix, so the rotation is added afterwards around the
            // target center; the unrotated bitmap shares its center with the rotated bounds, so
            // turning it there lands it in the fitted box.
            matrix.setRectToRect(mBitmapRect, dstRect, Matrix.ScaleToFit.CENTER);

            if(mRotateDegree != 0) {
                matrix.postRotate(mRotateDegree, dstRect.centerX(), dstRect.centerY());
            }
            matrix.mapRect(mTempRect);//重新定位到图片中心的目标区域

            // With no rotation, 1000x2000 fitted into 800x800 becomes 400x800; width 400 < 800
            // gives ratio 2, so 800x1600 covers the target.
            if(centerCrop) {
                //Crop center
                float ratio = 1f;
                if(mTempRect.width() < dstRect.width()) {
                    ratio = dstRect.width()/mTempRect.width();
                }else if(mTempRect.height() < dstRect.height()){
                    ratio = dstRect.height()/mTempRect.height();
                }
                matrix.postScale(ratio, ratio, dstRect.centerX(), dstRect.centerY());
            }
        }
    }

    /**
     * Derives the crop circle and cover size from the measured size; onLayout redoes the fit once
     * these rects are set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mRadius = (getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight()) * 0.4f;
        mCx = getMeasuredWidth()/2f;
        mCy = getMeasuredHeight()/2f;
        if(!mIsInitialized) {
            setFitMatrix();
        }
        mDstRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mCropRect.set(mCx - mRadius, mCy - mRadius,
                    mCx + mRadius, mCy + mRadius);

        mCoverRadius = Math.max(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight(getContext()));
    }

    /**
     * Refits whenever the view's bounds change, which discards any pan or zoom the user made.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed) {
            setFitMatrix();
            invalidate();
        }
    }

    /**
     * Draws a translucent black ring around the crop circle, then a white border on it. The ring's
     * stroke is centered between mRadius and mCoverRadius and widened by one border width, so its
     * inner edge sits at mRadius minus half the border, hidden under the white stroke with no gap.
     */
    private void drwaCover(Canvas canvas){
        mCoverPaint.setColor(Color.argb(170, 0, 0, 0));
        mCoverPaint.setStyle(Paint.Style.STROKE);
        mCoverPaint.setStrokeWidth(mCoverRadius - mRadius + mStrokeWidth);
        float radius = mCoverRadius - mRadius;
        canvas.drawCircle(mCx, mCy, radius / 2 + mRadius, mCoverPaint);
        mCoverPaint.setStyle(Paint.Style.STROKE);
        mCoverPaint.setColor(Color.WHITE);
        mCoverPaint.setStrokeWidth(mStrokeWidth);
        canvas.drawCircle(mCx, mCy, mRadius, mCoverPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing, not even the cover, is drawn until a bitmap is set.
        if(mBitmap != null ) {
            canvas.drawBitmap(mBitmap,mImageMatrix,null);
            drwaCover(canvas);
        }
    }

    /**
     * Sends each gesture to one detector: the scroll detector until a second finger appears, then
     * the scale detector for the rest of that gesture. Only the final lift or a cancel starts the
     * rebound, since a secondary pointer's lift reports ACTION_POINTER_UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsScaleMode = false;
        }

        if(!mIsScaleMode && event.getPointerCount() > 1) {
            mIsScaleMode = true;
        }

        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            checkAndRebound();
        }
        // The returned value decides whether this view keeps receiving the gesture's later events.
        return mIsScaleMode ? scaleGestureDetector.onTouchEvent(event) : gestureDetector.onTouchEvent(event);
    }


    /**
     * Crop the selected region image and return the path of saved crop image.
     */
    public String cropImage() {
        // Returns the saved path, or null with no bitmap or on any decode or save failure.
        if(mBitmap == null) {
            return null;
        }
        mTempRect.set(mCropRect);
        Matrix matrix = new Matrix();
        // The inverse takes view pixels to decoded-bitmap pixels, undoing rotation, pan and zoom;
        // scaling by the sample size then reaches file pixels, so (100,150,400,450) with sample 2
        // becomes (200,300,800,900).
        mImageMatrix.invert(matrix);//invert matrix
        matrix.mapRect(mTempRect);
        matrix.setScale(mInSampleSize, mInSampleSize);
        matrix.mapRect(mTempRect);

        Rect srcRect = new Rect();
        // Casting truncates each edge toward zero.
        srcRect.set((int)mTempRect.left, (int)mTempRect.top, (int)mTempRect.right, (int)mTempRect.bottom);
        String path = null;
        BitmapRegionDecoder decoder = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(mPath, false);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Wide regions are subsampled to about MAX_AVATAR_SIZE: 1200 px wide gives ceil(2.34)
            // = 3, bumped to an even 4, so about 300 px.
            if(srcRect.right - srcRect.left > MAX_AVATAR_SIZE) {//此处减少内存占用
                float scale = (srcRect.right - srcRect.left) / ((float) MAX_AVATAR_SIZE);
                int inSampleSize = (int) Math.ceil(scale);
                if(inSampleSize % 2 != 0) {
                    inSampleSize++;
                }
                options.inSampleSize = inSampleSize;
            }
            Bitmap bitmap = decoder.decodeRegion(srcRect, options);
            // The region decoder reads stored pixels without EXIF rotation, so the turn is applied
            // to the small result.
            if(mRotateDegree != 0) {
                bitmap = rotateBitmap(bitmap, mRotateDegree);
            }
            path = saveBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Frees the decoder's native resources on every path.
            if(decoder != null) {
                decoder.recycle();
            }
        }

        return path;
    }

    /**
     * Maps a rect from rotated-image coordinates (the file's size, with sides swapped for 90 and
     * 270) to stored file coordinates: moves the origin to the rotated image's center, turns by
     * the negative angle, then shifts to the stored image's center.
     */
    private Rect getRectBeforeRotate(Rect rect) {
        RectF rectF = new RectF(rect);
        int width ,height;
        if(mRotateDegree == 90 || mRotateDegree == 270) {
            width = mBitmapRealHeight;
            height = mBitmapRealWidth;
        }else {
            width = mBitmapRealWidth;
            height = mBitmapRealHeight;
        }
        rectF.offset(-width/2f, -height/2f);
        Matrix m = new Matrix();
        m.setRotate(-mRotateDegree, 0, 0);
        m.mapRect(rectF);
        rectF.offset(mBitmapRealWidth/2f, mBitmapRealHeight/2f);
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        return rect;
    }

    /**
     * Writes PNG to a fixed crop_temp.png in the external cache, or in the internal cache when
     * that file can't be created, replacing any earlier crop, and returns the path used. PNG is
     * lossless, so the quality of 100 has no effect.
     */
    public String saveBitmap(Bitmap bitmap) throws IOException {
        String path = getContext().getExternalCacheDir() + File.separator + "crop_temp.png";
        File f = new File(path);
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(!f.exists()) {
            path = getContext().getCacheDir()+ File.separator + "crop_temp.png";
            f = new File(path);
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    // ============================== Rebound ================================

    /**
     * Make sure the edge of image always fill the corresponding edge of the crop frame
     */
    private void checkAndRebound() {
        // Computes a target matrix and animates there from the current one. If the image's shorter
        // on-screen side is below the circle's diameter it is refitted to cover the crop square;
        // otherwise it is only shifted so no edge lies inside the square.
        if(mBitmap == null || mImageMatrix == null) {
            return;
        }
        Matrix matrix = new Matrix();
        boolean needScale ;
        mIsRebounding = true;
        mBitmapRect.set(0,0,mBitmap.getWidth(), mBitmap.getHeight());
        mImageMatrix.mapRect(mBitmapRect);//Find the position of the image in the current matrix
        // The shorter side decides: 700x1200 against an 800 diameter needs scaling, 900x1200 does
        // not.
        needScale = mBitmapRect.width() < mBitmapRect.height() ?
                mBitmapRect.width() < mRadius*2 : mBitmapRect.height() < mRadius*2;

        float left = mBitmapRect.left;
        float top = mBitmapRect.top;
        float right = mBitmapRect.right;
        float bottom = mBitmapRect.bottom;

        float dx = 0;
        float dy = 0;

        if(needScale) {
            getProperMatrix(matrix, mCropRect, true);
        }else {
            RectF newRect = new RectF(mBitmapRect);
            // At most one edge per axis is corrected: with the square spanning x 108 to 972 and
            // the image's left edge at 150, dx = -42.
            if(left > mCx - mRadius) {
                dx = mCx - mRadius - left;
            }else if(right < mCx + mRadius ){
                dx = mCx + mRadius - right;
            }
            if(top > mCy - mRadius) {
                dy = mCy - mRadius - top;
            }else if(bottom < mCy + mRadius){
                dy = mCy + mRadius - bottom;
            }
            newRect.offset(dx, dy);
            // newRect keeps the image's on-screen size, so without centerCrop the rebuilt matrix
            // keeps the zoom and only moves the image.
            getProperMatrix(matrix, newRect, false);
        }

        // Built once and reused; each run sets fresh start and end values.
        if(mReboundAnimator == null) {
            mReboundAnimator = ValueAnimator.ofObject(mMatrixTypeEvaluator, new Matrix(mImageMatrix), matrix);
            mReboundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The evaluator returns one shared Matrix, so its values are copied into
                    // mImageMatrix at once.
                    Matrix midMatrix = (Matrix) animation.getAnimatedValue();
                    mImageMatrix.set(midMatrix);
                    invalidate();
                }
            });

            mReboundAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared only here; end() from endReBounding also reaches this callback.
                    mIsRebounding = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mReboundAnimator.setDuration(300);
        }
        // The start is a copy because the update listener writes into mImageMatrix, which would
        // otherwise change the start value mid-animation.
        mReboundAnimator.setObjectValues(new Matrix(mImageMatrix), matrix);
        mReboundAnimator.start();
    }


    /**
     * Jumps a running rebound straight to its final matrix.
     */
    public void endReBounding() {
        if(mReboundAnimator != null && mReboundAnimator.isRunning()) {
            mReboundAnimator.end();
        }
    }

    /**
     * @return true while the rebound animation is running
     */
    public boolean isRebounding() {
        return mIsRebounding;
    }


    /**Gesture Methods**/
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture so later moves reach onScroll.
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
        // Scroll distances are previous minus current position, hence the negation to move the
        // image with the finger.
        mImageMatrix.postTranslate(-distanceX, -distanceY);
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**Scale Gesture Methods**/
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous event and is applied about the fingers' focal
        // point; no limit is applied here.
        float sc = detector.getScaleFactor();
        mImageMatrix.postScale(sc, sc, detector.getFocusX(), detector.getFocusY());
        invalidate();
        return true;
    }

    /**
     * Returning true lets the detector deliver onScale for this gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
