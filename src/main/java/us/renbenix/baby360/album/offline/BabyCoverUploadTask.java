/*
 * Uploads a cover picture that was saved for later sending, then copies it into the local baby
 * info. run does one flush: it reads the pending cover from BabyCoverCache, writes a square crop
 * to a temporary file, and sends it over a BasicNetwork built for this call. On success it clears
 * the pending entry, writes the cover into BabyInfoCache and asks the album manager for a fresh
 * baby list. The started flag is raised around the upload so callers can see that a flush is under
 * way.
 */
package us.renbenix.baby360.album.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.DisplayUtil;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.api.ApiEditBabyCover;
import us.renbenix.baby360.album.archive.BabyCoverCache;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncIgnoreResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.uilext.util.PhotoUtil;

public class BabyCoverUploadTask implements Runnable {
    /**
     * Set to true just before the upload and back to false once the upload branch ends; an early
     * return for no pending cover leaves it unchanged.
     */
    private boolean mIsStarted = false;
    private Context mContext;

    public BabyCoverUploadTask(Context context) {
        this.mContext = context;
    }

    @Override
    public void run() {
        doFlush();
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public void setStarted(boolean value) {
        this.mIsStarted = value;
    }

    private void doFlush() {
        BabyCoverCache coverCache = new BabyCoverCache(mContext);
        // With no pending cover there is no network work and no flag change.
        if (!coverCache.exists()) {
            return;
        }

        setStarted(true);
        HttpStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);
        BabyInfo info = coverCache.getCoverInfo();
        // An empty crop result falls back to the original cover string; if that is empty too, the
        // request is built with the baby id alone and no image Uri.
        String tmpFile = centerCropCover(info.cover);
        String coverPath = TextUtils.isEmpty(tmpFile) ? info.cover : tmpFile;
        ApiEditBabyCover editCover = TextUtils.isEmpty(coverPath) ?
                new ApiEditBabyCover(mContext, info.babyId) :
                new ApiEditBabyCover(mContext, info.babyId, Uri.parse(coverPath));
        Response<BaseResponse<BabyInfo>> response = editCover.executeSync(network);
        GLogger.i("BabyCoverUploadTask", "upload Cover:" + info.cover);
        if (!response.isSuccess() || response.result == null || response.result.status != BaseResponse.STATUS_OK) {
            // The error reported is the transport error first, then the server's status and
            // message as a Fault, and a bare Exception only when neither exists. The pending cover
            // is not cleared, so a later flush tries again.
            Exception error;
            if (response.error != null) {
                error = response.error;
            } else if (response.result != null) {
                error = new Fault(response.result.status, response.result.message);
            } else {
                error = new Exception();
            }

            Statistics.onThrowable(error);
            if (!TextUtils.isEmpty(tmpFile)) {
                new File(tmpFile).delete();
            }
        } else {
            // The pending cover is cleared only after the server accepted the upload; the temp
            // file is deleted either way.
            coverCache.clear();
            if (!TextUtils.isEmpty(tmpFile)) {
                new File(tmpFile).delete();
            }
            BabyInfoCache babyInfoCache = new BabyInfoCache(mContext);
            BabyInfo infoCache = babyInfoCache.getBabyInfo();
            // When the uploaded baby is not the current one, its entry in the full list is updated
            // and the whole list is saved; a baby missing from that list leaves the caches
            // untouched. The original cover string is stored, not the temporary crop.
            if (!info.babyId.equals(infoCache.babyId)) {
                List<BabyInfo> babyInfoList = babyInfoCache.getAllBabyInfo();
                for (BabyInfo item : babyInfoList) {
                    if (item.babyId.equals(info.babyId)) {
                        item.cover = info.cover;
                        babyInfoCache.saveAllBabyInfo(babyInfoList);
                        break;
                    }
                }
            } else {
                infoCache.cover = info.cover;
                babyInfoCache.saveBabyInfo(infoCache);
            }
            GLogger.i("BabyCoverUploadTask", "upload Cover Success:" + info.cover);
            // A baby list synced alongside this upload may have been answered before it and would
            // put the old cover back; a sync sent now brings the baby with the uploaded cover.
            Baby360.getAlbumManager().syncBabyList().get(new AsyncIgnoreResult<Boolean>());
        }
        setStarted(false);
    }

    /**
     * Returns the path of a cropped copy saved under the app's files dir. Returns an empty string
     * when the uri is empty, names a drawable, or the save does not succeed.
     */
    private String centerCropCover(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        if (uri.startsWith("drawable://")) {
            return "";
        }
        String src = new String(uri);
        if (src.startsWith("file://")) {
            src = src.substring("file://".length());
        }

        // Both target sides use the screen width, so a screen 1080 pixels wide asks for a 1080 by
        // 1080 crop.
        int with = DisplayUtil.getScreenWidth(mContext);
        Bitmap bitmap = PhotoUtil.getCenterCropBitmap(src,
                with,
                with,
                true);
        if (bitmap != null) {
            GLogger.i("BabyCoverUploadTask", "upload cover:" + bitmap.getWidth() +
                    "X" + bitmap.getHeight());
        }
        // The name joins the current millisecond count with the source file name, e.g. 12345 and
        // a.jpg give .../cover/12345a.jpg, so repeated uploads of one picture get different names.
        String cacheFile = mContext.getFilesDir().getAbsolutePath() +
                "/cover/" + System.currentTimeMillis() + new File(uri).getName();
        boolean rst = false;
        try {
            rst = FileUtils.saveBitmap(cacheFile, bitmap, 100);
        } catch (IOException e) {
            Statistics.onThrowable(e);
        }

        cacheFile = rst ? cacheFile : "";
        return cacheFile;

    }

}
