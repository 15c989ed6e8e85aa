/*
 * Builds a shareable copy of a photo. setImage loads the picture on a worker thread, scales it to
 * the screen width and paints a birth badge and a name badge, each with its text, in the
 * lower-right corner. It then writes the result as a JPEG into the sandbox share folder and
 * reports the file's Uri to the listener. mText, mBirth and the listener are read inside that
 * thread, so setText, setBirth and setWaterMarkCompleteListener need to be called before setImage.
 * The share folder is emptied when the previous share, timed by a timestamp kept in the app
 * preferences, is more than a day old.
 */
package us.renbenix.baby360.album.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.lib.util.DisplayUtil;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.uilext.CenterCropDecoder;

public class WaterImageView extends ImageView {

    private static final String TAG = "WaterImageView";
    private String mText;
    private String mPath;
    private Uri mPicUri;
    private WaterMarkCompleteListener mWaterMarkCompleteListener;
    private String mBirth;

    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Gap left under the badges, in raw pixels; unlike the dp2Px values it does not scale with
     * screen density.
     */
    private int mTextPaddingBottom;
    private int mLogoPaddingRight;
    private Bitmap mBitmap;
    private Bitmap mLogoBitmap;
    private Bitmap mPathNameBitmap;
    private Bitmap mPathBirthBitmap;
    private float mTextX;
    private float mTextY;
    private RectF mRect;
    private Paint mPaint;

    public static final String SHARE_PATH = SandBoxConstants.BABY360_ROOT + "/share";//分享路径
    public static final String SHARE_PIC_LAST_TIME_KEY = "share_pic_last_time_key";
    private DisplayImageOptions mDisplayImageOptions;


    public WaterImageView(Context context) {
        super(context);
        init();
    }

    public WaterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScreenWidth = DisplayUtil.getScreenWidth(getContext());
        mScreenHeight = DisplayUtil.getScreenHeight(getContext());
        mTextPaddingBottom = 44;
        mLogoPaddingRight = (int) dp2Px(10);
        // The badge bitmaps are decoded once per view and reused for every watermark this view
        // draws.
        mLogoBitmap = decodeBitmap(R.drawable.pic_share_logo);
        mPathNameBitmap = decodeBitmap(R.drawable.pic_share_path_name);
        mPathBirthBitmap = decodeBitmap(R.drawable.pic_share_path_birth);
        // Options for the synchronous load in setImage: caching in memory and on disk, full 32-bit
        // color, EXIF orientation applied, and decoder extras with center crop and default both
        // turned off.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setCenterCrop(false).setUseDefault(false))
                .build();
    }

    /**
     * Decodes a drawable resource. On the first OutOfMemoryError it clears the image loader's
     * memory cache and tries once more; a second OutOfMemoryError is not caught.
     */
    private Bitmap decodeBitmap(int resId) {
        Bitmap temp;
        try {
            temp = BitmapFactory.decodeResource(getResources(), resId);
        } catch (OutOfMemoryError oom) {
            ImageLoader.getInstance().getMemoryCache().clear();
            temp = BitmapFactory.decodeResource(getResources(), resId);
        }
        return temp;
    }

    /**
     *  拼图
     * @param bitmap
     * @param bitmapLogo
     * @param text
     * @return
     */
    private Bitmap getWaterPic(Bitmap bitmap,Bitmap bitmapLogo,String text,String birth) {
        // Keeps the name short enough for the badge: "Abcdefgh" becomes "Abcde...", while five
        // characters or fewer pass unchanged.
        if (text.length() > 5) {
            text = text.substring(0,5) + "...";
        }

        PGLog.i("WaterImageView","getWaterPic");
        // Scales to the screen width while keeping the aspect ratio. For a 2000x3000 photo on a
        // 1080-pixel-wide screen, imagePercent is about 1.85 and the height is 3000 / 1.85 = 1620.
        float imagePercent = (float) bitmap.getWidth() / mScreenWidth;
        float scaleHeight = (float) bitmap.getHeight() / imagePercent;
        int imageWidth = mScreenWidth;
        int imageHeight = (int) scaleHeight;
        Bitmap imageBitmap;
        try{
            imageBitmap = Bitmap
                    .createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // On failure the memory cache is cleared and allocation is retried once; null is
            // returned if that also fails, and setImage then skips saving.
            Statistics.onThrowable(e);
            ImageLoader.getInstance().getMemoryCache().clear();
            try {
                imageBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e2) {
                Statistics.onThrowable(e2);
                return null;
            }
        }

        //使用Paint和Canvas修改Bitmap
        Canvas cv = new Canvas(imageBitmap);
        // With left and top at 0, the rectangle covers the whole canvas, so the photo is stretched
        // to exactly imageWidth by scaleHeight.
        RectF rect = new RectF();
        rect.right = imageWidth;
        rect.bottom = scaleHeight;
        cv.drawBitmap(bitmap, null, rect, null);

        RectF birthRect = new RectF();
        // The birth badge sits flush with the right edge, and its bottom is mTextPaddingBottom
        // pixels above the image bottom.
        birthRect.left = imageWidth - mPathBirthBitmap.getWidth();
        birthRect.top = imageHeight - mTextPaddingBottom - mPathBirthBitmap.getHeight();
        birthRect.right = imageWidth;
        birthRect.bottom = imageHeight - mTextPaddingBottom;
        cv.drawBitmap(mPathBirthBitmap,null,birthRect,null);

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth((float) 2);
        mPaint.setTextSize(dp2Px(14));

        float mBirthWidth = mPaint.measureText(birth);
        // The birth text's right end lands 40dp from the right edge. Its baseline is a third of
        // the badge height above the badge bottom.
        mTextX = imageWidth - dp2Px(40) - mBirthWidth;
        mTextY = imageHeight - mTextPaddingBottom - mPathBirthBitmap.getHeight()/3;
        cv.drawText(mBirth, mTextX, mTextY, mPaint);

        // The name badge is also right-aligned and stacked above the birth badge with a 5dp gap.
        cv.drawBitmap(mPathNameBitmap,imageWidth - mPathNameBitmap.getWidth(),imageHeight - mTextPaddingBottom - mPathBirthBitmap.getHeight() - mPathNameBitmap.getHeight() - dp2Px(5),null);

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth((float) 2);
        mPaint.setTextSize(dp2Px(16));
        Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();
        float mNameWidth = mPaint.measureText(text);
        mTextX = imageWidth - mPathNameBitmap.getWidth() / 2 - mNameWidth / 2;
        PGLog.i("devlog","imageWidth:" + imageWidth + " mWidth:" + mPathNameBitmap.getWidth() + " textWidth:" + mNameWidth);
        mTextY = imageHeight - mTextPaddingBottom - mPathBirthBitmap.getHeight() - dp2Px(5) - mPathNameBitmap.getHeight()/3;

        //baseline = maxHeight + “padding.下” + (“fontHeight” - “padding.下” + “padding.上”) /2 - fontMetrics.top
        float baseline = mTextY + ((mPathNameBitmap.getHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top);
        float distance = (mPathNameBitmap.getHeight() - (mPathNameBitmap.getHeight() - (fontMetricsInt.bottom - fontMetricsInt.top)) / 2 - fontMetricsInt.bottom);

        // With center alignment, x is the middle of the text, so the name is centered horizontally
        // on the name badge.
        mPaint.setTextAlign(Paint.Align.CENTER);

        mTextX = imageWidth - mPathNameBitmap.getWidth()/2;
        float textHeightFromTop = Math.abs(mPaint.getFontMetrics().ascent);
        // Takes the badge's vertical center, adds half the font ascent so the glyphs sit centered
        // on it, and then raises the text by a further 1dp.
        mTextY = imageHeight - mTextPaddingBottom - mPathBirthBitmap.getHeight() - dp2Px(5) - mPathNameBitmap.getHeight()/2 + textHeightFromTop/2 - dp2Px(1);
        cv.drawText(text,mTextX,mTextY,mPaint);
        //保存canvas
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return imageBitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 80 into the Baby360_Share folder, creating the folder
     * if needed.
     */
    public void saveBitmapToJPG(Bitmap bitmap){
        OutputStream stream = null;
        File path = new File(SandBoxConstants.SAND_B0X_ROOT,"/Baby360_Share");
        if(path.exists() || path.mkdirs()){
            try {
                stream = null;
                // The current time in milliseconds makes the name unique per save, such as
                // share_1500000000000.jpg.
                File file = new File(path.getPath(), "/share_" + System.currentTimeMillis() + ".jpg");
                stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

                PGLog.i("devlog", "保存水印图片");
                // mPicUri changes only when the file was opened. If the folder cannot be created
                // or the file cannot be opened, it keeps its previous value, which is null on a
                // fresh view.
                mPicUri = Uri.fromFile(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            PGLog.i("devlog","create file failed");
        }
    }

    public void setText(String text) {
        mText = text;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setBirth(String birth) {
        mBirth = birth;
    }

    public Uri getPicUri() {
        return mPicUri;
    }

    /**
     * Does the whole load, watermark and save sequence off the UI thread and then notifies the
     * listener from that same worker thread.
     */
    public void setImage(final String path) {
        mPath = path;
        new Thread() {
            @Override
            public void run() {
                // The cleanup runs before this share's file is written, so the new file is never
                // removed by it.
                checkIsNeedDeleteShareFolder();
                Bitmap originalBitmap = ImageLoader.getInstance().loadImageSync(path,mDisplayImageOptions);
                if(originalBitmap != null){
                    originalBitmap = getWaterPic(originalBitmap, null, mText,mBirth);
                    if (originalBitmap != null) {
                        saveBitmapToJPG(originalBitmap);
                    }
                    PGLog.i("devlog", "bitmap loading complete");
                }
                // The listener is called even when loading or drawing failed, and then it receives
                // whatever mPicUri already held. The listener must be set, and any UI work it does
                // has to be posted to the main thread.
                mWaterMarkCompleteListener.onWaterMarkComplete(mPicUri);

                SharedPreferences pref = Baby360.getPreferences();
                SharedPreferences.Editor editor = pref.edit();
                // The completion time is stored after every attempt, and
                // checkIsNeedDeleteShareFolder uses it on the next call.
                editor.putLong(SHARE_PIC_LAST_TIME_KEY, System.currentTimeMillis());
                editor.commit();
            }
        }.start();
    }

    /**
     * 检查 分享图片文件夹是否需要删除
     */
    private void checkIsNeedDeleteShareFolder() {
        SharedPreferences pref = Baby360.getPreferences();
        long old = pref.getLong(SHARE_PIC_LAST_TIME_KEY, 0);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, or one day. A stored 0 means no share has happened
        // yet, so nothing is deleted then.
        if (old != 0 && System.currentTimeMillis() - old > 24 * 60 * 60 * 1000) {
            //文件夹需要清理
            try {
                File path = new File(SandBoxConstants.SAND_B0X_ROOT,"/Baby360_Share");
                FileUtils.deleteFile(path);
                PGLog.i(TAG, "checkIsNeedDeleteShareFloder should delete it.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * dp转化为px
     * @param dp
     * @return
     */
    private float dp2Px(int dp){
        // Converts dp to pixels and adds 0.5 so that integer casts round. At density 3, 10dp gives
        // 30.5, which init stores as 30.
        float scale = getResources().getDisplayMetrics().density;
        return (dp * scale + 0.5f);
    }

    public void setWaterMarkCompleteListener(WaterMarkCompleteListener listener) {
        mWaterMarkCompleteListener = listener;
    }

    public interface WaterMarkCompleteListener {
        public void onWaterMarkComplete(Uri uri);
    }

}
