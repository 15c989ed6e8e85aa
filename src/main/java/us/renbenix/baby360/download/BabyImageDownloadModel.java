/*
 * Lazily created singleton that turns a list of BabyPhoto items into download requests and hands
 * them to BabyImageDownloadService in one start intent.
 */
package us.renbenix.baby360.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;

import us.renbenix.baby360.timeline.model.BabyPhoto;

public class BabyImageDownloadModel {
    private static final String TAG = "ImageDownloadModel";
    /**
     * BabyPicTaskItem builds its save paths from this constant.
     */
    public static final String DOWNLOAD_PICTURE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/BabyPics/";
    private static volatile BabyImageDownloadModel sInstance;

    private BabyImageDownloadModel() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from both creating one.
     */
    public static BabyImageDownloadModel instance() {

        if (sInstance == null) {

            synchronized (BabyImageDownloadModel.class) {

                if (sInstance == null) {

                    sInstance = new BabyImageDownloadModel();
                }
            }
        }

        return sInstance;
    }

    public void downloadImage(Context context, ArrayList<BabyPhoto> items) {
        GLogger.i(TAG, "downloadImage items = " + (items == null ? 0 : items.size()));
        // A null or empty list returns before any request is built or the service is started.
        if (null == items || items.size() <= 0)
            return;

        ArrayList<Request> requests = new ArrayList<Request>(items.size());
        for (BabyPhoto item : items) {
            // Each photo gets its own task item, whose newAndSetRequest reserves a unique path.
            // Two photos with the same baby id therefore get id.jpg and id_2.jpg.
            BabyPicTaskItem babyPicTaskItem = new BabyPicTaskItem(item);
            Request request = babyPicTaskItem.newAndSetRequest();
            requests.add(request);
        }

        Intent intent = new Intent(context,BabyImageDownloadService.class);
        intent.setAction(BabyImageDownloadService.ACTION_DOWNLOAD_PICTURE);
        // The requests are Parcelable, so the service receives copies; writeToParcel leaves out
        // the cancel flag.
        intent.putParcelableArrayListExtra(BabyImageDownloadService.EXTRA_PICTURE_MEDIA_PATH, requests);
        context.startService(intent);
    }
}
