/*
 * Helpers that shrink a bitmap before it is held in memory. getImageSize picks a target of about
 * the screen width. scalBitmap re-encodes the bitmap to JPEG bytes and decodes them back with an
 * inSampleSize chosen against that target. The input bitmap is recycled along the way, so callers
 * get a new bitmap back and must stop using the one they passed in.
 */
package us.renbenix.baby360.album.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.Utils;
import com.renbenix.lib.util.DisplayUtil;

import java.io.ByteArrayOutputStream;

/**
 * Description : 针对大图片进行处理,以减少内存消耗
 */
public class StoryImageFactory {

    /**
     * 对图片进行适当的缩放以减少内存消耗
     * @param imageCount 图片的数量
     * @param bmWidth    图片的宽度
     * @param bmHeight   图片的高度
     * @return 处理后的图片的尺寸
     */
    public static BitmapSize getImageSize(int imageCount,int bmWidth,int bmHeight) {
        int widht = DisplayUtil.getScreenWidth();
        // rate scales bmHeight down to the screen width, so height ends up near the screen width:
        // with a 1080 screen and bmHeight 1200, rate is about 1.11 and height about 1080.
        float rate = bmHeight / (float)widht;
        int height = (int) (bmHeight / rate);
        PGLog.i("OOM", "sampleSize:" + "widht:" + widht + " height:" + height );
        return new BitmapSize(widht,height);
    }

    public static Bitmap scalBitmap(Bitmap bitmap,int count) {
        PGLog.i("StoryImageFactory "," start width:"+bitmap.getWidth()+" height:"+bitmap.getHeight());

        BitmapSize size = StoryImageFactory.getImageSize(count,900,1200);
        // 创建图片的 options
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Encodes at JPEG quality 70 and recycles the source bitmap; decoding these bytes is what
        // lets inSampleSize take effect.
        byte[] bytes = Bitmap2Bytes(bitmap);
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();
        // 根据宽高和屏幕的宽高计算缩放的 sampleSize
        int sampleSizeW = Math.round((float) bmWidth / (float) size.getWidth());
        int sampleSizeH = Math.round((float) bmHeight / (float) size.getHeight());
        int sampleSize = Utils.nextPowerOf2(Math.max(Math.max(sampleSizeW, sampleSizeH), 1));
        opts.inSampleSize = sampleSize;
        // decode 图片
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmt = BitmapFactory.decodeByteArray(bytes,0,bytes.length,opts);
        PGLog.i("StoryImageFactory ", "end size: width:"+bmt.getWidth()+" height:"+bmt.getHeight());

        return bmt;
    }


    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        if(bm != null){
            bm.recycle();
        }
        return baos.toByteArray();
    }
}
