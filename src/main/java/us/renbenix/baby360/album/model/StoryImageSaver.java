/*
 * Runnable that splices a list of bitmaps into one JPEG and reports the result. run calls
 * isOrgPicMaked, which drives doOrgPic. Each bitmap is encoded and handed to a GPhotoJNI instance
 * as a grid image, then that same instance writes the spliced file into a folder chosen by
 * mShareOrSave. The result counts as a success only if the file exists afterwards; it is then
 * added to the media store, and the listener is called on whichever thread ran this task. The
 * bitmaps in the list are recycled during the work.
 */
package us.renbenix.baby360.album.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.Storage;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.lib.util.DisplayUtil;
import com.renbenix.lib.util.FileTool;
import com.renbenix.lib.util.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import vStudio.Android.GPhoto.GPhotoJNI;

/**
 * Description : 保存图片
 */
public class StoryImageSaver implements Runnable {

    /**
     * Values for mShareOrSave; only SAVE_STORY selects the public picture folder, and any other
     * value uses the share folder.
     */
    public static final int SHARE_STORY = 0;
    public static final int SAVE_STORY = 1;
    public static final String SPLICE_TEMP_PATH = FileTool.TEMP_DATA;

    /**
     * Width and margin passed to makeSpliceImage for the joined picture.
     */
    private static final int PUZZLE_SPLICE_PIC_WIDTH = 550;
    private static final int SPLICE_PIC_MARGIN = DisplayUtil.dpToPx(7.0F);

    private Context mContext;
    private List<Bitmap> mBitmaps;
    private GPhotoJNI mGPhotoJNI = null;
    private StoryPicCompleteListener mStoryPicCompleteListener;
    private int mShareOrSave;
    private int mShareChannelFlag;

    public StoryImageSaver(Context context, List<Bitmap> bitmaps,int shareOrSave,int shareChannelFlag) {
        mBitmaps = bitmaps;
        mShareOrSave = shareOrSave;
        mContext = context;
        mShareChannelFlag = shareChannelFlag;
    }

    @Override
    public void run() {
        String orgPicPath = isOrgPicMaked();
        boolean isSuccess = false;
        if(!TextUtils.isEmpty(orgPicPath)) {
            PGLog.i("ImageSaver", "success ..........");
            isSuccess = true;
        } else {
            PGLog.i("ImageSaver", "fial ..........");
            isSuccess = false;
        }
        addStorage(orgPicPath);
        if(mStoryPicCompleteListener != null) {
            // The listener gets isSuccess false and a null path when no file was written. It must
            // be set before run starts for it to be called.
            mStoryPicCompleteListener.onStoryPicComplete(isSuccess,orgPicPath,mShareOrSave,mShareChannelFlag);
        }
    }

    private String doOrgPic() {
        mGPhotoJNI = new GPhotoJNI();
        // Must come first: it sets the grid images on mGPhotoJNI, and makeSpliceImage below runs
        // on that same instance, which replaces the one made on the previous line.
        doSplicePic(mBitmaps);
        if(checkFileExsit() == null) {
            return "";
        }
        // The file is named by the current time to the second, so two runs in the same second and
        // folder target the same path.
        String filePath = checkFileExsit().getAbsolutePath()+ "/B360_story_" + TimeUtils.getStringDate(
                System.currentTimeMillis(),"yyyyMMdd_HHmmss")+".jpg";
        PGLog.i("FFF", "start make image..");
        // A failure here is only logged; the path is still returned, and isOrgPicMaked decides
        // success by whether the file exists.
        try {
            mGPhotoJNI.makeSpliceImage(mBitmaps.size(), PUZZLE_SPLICE_PIC_WIDTH, filePath, SPLICE_PIC_MARGIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PGLog.i("FFF","make image..");
        return filePath;

    }

    private void doSplicePic(List<Bitmap> pathArray) {
        mGPhotoJNI = new GPhotoJNI();
        for(int i=0;i<pathArray.size();i++) {
            Bitmap bitmap = pathArray.get(i);
            PGLog.i("StroyImageSaver", "size:" + pathArray.size());
            // Null entries are skipped but keep their index i, so grid slots match list positions,
            // while the count passed later is the full list size.
            if(bitmap == null) {
                continue;
            }
            PGLog.i("StroyImageSaver", "index:" + i + " width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());
            byte[] data = Bitmap2Bytes(bitmap);
            mGPhotoJNI.SetParams(90, true, false, 6, 0);

            mGPhotoJNI.setGridImage(i, data, data.length, 0);

        }
    }

    /**
     * Encodes at JPEG quality 70 and recycles bm, so each list bitmap is unusable once doSplicePic
     * has run.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        if(bm != null){
            bm.recycle();
        }
        return baos.toByteArray();
    }

    public interface StoryPicCompleteListener {
        void onStoryPicComplete(boolean isSuccess, String localPath,int shareOrSave,
                                int shareChannelFlag);
    }

    private String isOrgPicMaked() {
        String filePath = doOrgPic();
        File file = new File(filePath);
        if(!file.exists()) {
            filePath = null;
        }
        return filePath;
    }

    private File checkFileExsit() {
        File source = null;
        // SAVE_STORY goes to DCIM/BabyPics on external storage and everything else to a share
        // folder under the sandbox root. The method returns null only if the folder is missing and
        // mkdirs fails.
        if(mShareOrSave == SAVE_STORY) {
            source = new File(Environment.getExternalStorageDirectory().getPath(),
                    "/DCIM/BabyPics");
        } else {
            source = new File(SandBoxConstants.SAND_B0X_ROOT,"/"+"Baby360"+"_Share");
        }


        if(!source.exists()) {
            if(source.mkdirs()) {
                PGLog.i("chenyu","create file success");
            } else {
                PGLog.i("chenyu","create file failed");
                source = null;

            }

        } else{
            PGLog.i("chenyu","create file success");
        }


        return source;
    }

    public void setStoryPicCompleteListener(StoryPicCompleteListener mStoryPicCompleteListener) {
        this.mStoryPicCompleteListener = mStoryPicCompleteListener;
    }


    /**
     * Adds the saved picture to the media store.
     */
    private void addStorage(String path) {
        if(path == null) {
            return;
        }
        File sourceFile = new File(path);
        if(sourceFile.exists()) {
            String orientation = null;
            try {
                // A missing tag or unreadable EXIF data leaves orientation null, which is passed
                // on as 0.
                orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Storage.addImage(mContext.getContentResolver(), sourceFile.getName(),
                    sourceFile.lastModified(), null,
                    orientation == null ? 0 : Integer.parseInt(orientation), sourceFile);

        }

    }


}
