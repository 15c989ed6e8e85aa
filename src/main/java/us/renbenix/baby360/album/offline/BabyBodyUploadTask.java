/*
 * Uploads baby height and weight records that the local database marks as pending, one synchronous
 * request per record. Each record the server accepts is marked uploaded. run() does the whole
 * flush on the calling thread, and isStarted reports true for as long as a flush is running.
 */
package us.renbenix.baby360.album.offline;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.List;

import us.renbenix.baby360.album.api.ApiSetBody;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.db.DBBodyTable;
import us.renbenix.baby360.timeline.model.BabyBody;
import us.renbenix.baby360.utils.Statistics;

/**
 * 上传服务器数据统计Task
 */
public class BabyBodyUploadTask implements Runnable {
    private Context mContext;
    private boolean mIsStarted = false;

    public BabyBodyUploadTask(Context context) {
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
        // A fresh Volley network is created for each flush, and requests run through executeSync,
        // so the calling thread blocks on each one in turn.
        HttpStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);

        try {
            DBBodyTable dbBodyTable = new DBBodyTable(SandBoxSql.getInstance());
            List<BabyBody> babyBodies = dbBodyTable.queryToUpload();
            for (BabyBody babyBody : babyBodies) {
                // day is divided by 1000 with long integer division, so a value of 86,399,999 is
                // sent as 86,399.
                ApiSetBody apiSetBody = new ApiSetBody(mContext,babyBody.babyId, babyBody.day / 1000L, babyBody.height, babyBody.weight);
                Response<BaseResponse<Void>> response = apiSetBody.executeSync(network);
                // A record is marked uploaded only on a successful response with a non-null body
                // and STATUS_OK; any other outcome leaves it pending for the next flush.
                if (response.isSuccess() && response.result != null && response.result.status == BaseResponse.STATUS_OK) {
                    dbBodyTable.updateUploaded(babyBody.id);
                }
            }
        } catch (Exception ex) {
            // An exception ends the loop, so records after the failing one stay pending until a
            // later run.
            ex.printStackTrace();
            Statistics.onThrowable(ex);
        }

        // Also reached after a caught exception, so the started flag is always cleared when
        // doFlush returns normally.
        setStarted(false);
    }
}
