/*
 * Replays photo deletions queued in a local table against the server, one synchronous request per
 * queued record. Each pass reads the records returned by queryByRange(0, 50) and calls the delete
 * API for every record with a non-empty picId. A queue row is removed only when the server reports
 * STATUS_OK. run() works on the calling thread, and isStarted is true while a pass is in progress.
 */
package us.renbenix.baby360.album.offline;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.log.GLogger;

import java.util.List;

import us.renbenix.baby360.album.api.ApiDeletePhoto;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.db.DBPhotoDelTable;
import us.renbenix.baby360.timeline.db.DBPhotoDelRecord;
import us.renbenix.baby360.utils.Statistics;

public class BabyPhotoDeleteTask implements Runnable {
    private final String TAG = BabyPhotoDeleteTask.class.getSimpleName();
    private Context mContext;
    private boolean mIsStarted = false;

    public BabyPhotoDeleteTask(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        doFlush();
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public void setStarted(boolean started) {
        mIsStarted = started;
    }

    private void doFlush() {
        setStarted(true);
        HttpStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);
        try {
            DBPhotoDelTable dbPhotoDelTable = new DBPhotoDelTable(SandBoxSql.getInstance());
            // Only the records returned for the range (0, 50) are handled in this pass; any others
            // wait for a later run.
            List<DBPhotoDelRecord> items = dbPhotoDelTable.queryByRange(0, 50);

            // The null check lets an empty or null query result end the pass without any request.
            for (int i = 0; items != null && i < items.size(); ++i) {
                DBPhotoDelRecord item = items.get(i);
                // Records with an empty picId are skipped and not removed, so they stay in the
                // table.
                if (!TextUtils.isEmpty(item.picId)) {
                    ApiDeletePhoto apiDeletePhoto = new ApiDeletePhoto(mContext, item.picId, item.babyId);
                    Response<ApiDeletePhoto.Response> uploadResponse = apiDeletePhoto.executeSync(network);
                    // On success the queue row is deleted by its local id. On failure the error is
                    // logged and the row is kept so a later pass retries it.
                    if (uploadResponse.isSuccess() && uploadResponse.result.status == BaseResponse.STATUS_OK) {
                        dbPhotoDelTable.deleteById(item.id);
                    } else {
                        GLogger.e(TAG, uploadResponse.error);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception stops the remaining records in this pass; it is reported to Statistics
            // and not rethrown.
            Statistics.onThrowable(ex);
        }
        // Runs after the catch as well, so the flag is cleared once the pass ends.
        setStarted(false);
    }
}
