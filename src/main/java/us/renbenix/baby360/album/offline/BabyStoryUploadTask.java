/*
 * Uploads a baby's pending text-and-image stories. Local images inside each story's content list
 * are uploaded first and their entries rewritten to the returned storage key. The content is then
 * re-serialised with Gson and sent either as a new story or as an edit of an existing one.
 * doUpload applies the network rule once, then makes at most two passes over the rows queried with
 * isUploaded 0. A story whose image fails is skipped for that pass. A story the server saves is
 * marked uploaded and written back with the server's content and storyId. Image progress is scaled
 * across the story's local images and reported through the inherited result map.
 */
package us.renbenix.baby360.album.offline;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.google.gson.Gson;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.log.GLogger;

import java.util.List;

import us.renbenix.baby360.album.api.ApiAddStory;
import us.renbenix.baby360.album.api.ApiEditStory;
import us.renbenix.baby360.album.api.ApiUploadStoryPhoto;
import us.renbenix.baby360.album.model.ResponseStoryData;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyUploadResult;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.network.ProgressMultipartEntity;

public class BabyStoryUploadTask extends BabyUploadTokenTask {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_IMAGE_ALIAS = "img";
    public static final String TYPE_TEXT = "text";
    public static final int UPLOAD_TYPE_ADD = 0;
    public static final int UPLOAD_TYPE_EDIT = 1;

    public static final int DEFAULT_TIMEOUT_MS = 300000;
    public static final int DEFAULT_MAX_RETRIES = 0;
    public static final int DEFAULT_BACKOFF_MULT = 0;
    private static final String TAG = "BabyWishUploadTask";

    private Context mContext;

    public BabyStoryUploadTask(Context context, String babyId) {
        super(context, babyId, "direct");
        mContext = context;
    }

    @Override
    protected void doUpload() throws Exception {

        PGLog.i("HHH","开始上传寄语...........");
        // The Wi-Fi rule of BabyPhotoUploadTask is applied once, before any pass, and not before
        // each story.
        if (!BabyPhotoUploadTask.canUploadPhoto(mContext)) {
            setStarted(false);
            notifyTotalProgress();
            return;
        }

        // At most two passes. An empty query result returns at once, so the second pass runs only
        // while the query still returns rows, such as stories that failed in the first pass.
        for (int i = 0; i < 2; ++i) {
            DBStoryTable t = new DBStoryTable(SandBoxSql.getInstance());
            List<BabyStory> uploadList = t.queryByIsUploaded(getBabyId(), 0);

            if(uploadList == null || uploadList.size() == 0) {
                return;
            }

            initResultMap(uploadList);

            //遍历需要上传的寄语
            for (int j = 0; j < uploadList.size(); ++j) {
                final BabyStory story = uploadList.get(j);
                boolean uploadCancel = false;
                //获取寄语内容
                List<Object> datas = story.getContentList();
                // Counted before the loop because the loop strips the storage prefix from
                // already-uploaded urls, which would then look local. The count is the divisor for
                // this story's progress.
                int localImageCount = getLocalImageCount(datas);
                int localImagePosition = 0;
                //遍历数据，先上传图片
                if (datas != null && datas.size() > 0) {
                    for (int index = 0; index < datas.size(); index++) {
                        Object obj = datas.get(index);
                        if (obj instanceof Img) {
                            Img img = (Img) obj;
                            //图片已上传
                            if (img.url.startsWith("http://storage.example/")) {
                                img.url = img.url.replace("http://storage.example/", "").trim();
                                datas.set(index, img);
                            } else {
                                //图片上传
                                ApiUploadStoryPhoto.Data m = upload(story, img.url,localImagePosition,localImageCount, getToken());
                                // A failed image marks the story's result as an error and abandons
                                // the story for this pass. The content is not sent and the row
                                // keeps isUploaded 0.
                                if(m == null){
                                    BabyUploadResult failed = mResultMap.get(story);
                                    if (failed != null) {
                                        failed.status = BabyUploadResult.STATUS_ERROR;
                                        notifyItemProgress(failed);
                                    }
                                    uploadCancel = true;
                                    break;
                                }
                                String uriPath = m.key;
                                img.url = uriPath;
                                datas.set(index, img);
                                localImagePosition++;
                            }
                        }

                    }
                }

                if(uploadCancel){
                    continue;
                }
                //拼装content
                story.setContent(new Gson().toJson(datas));

                //上传
                ResponseStoryData data = null;
                // With no storyId the story is created, and its day is converted from milliseconds
                // to seconds (e.g. 1500000000000 becomes 1500000000). Otherwise the existing story
                // is edited.
                if (TextUtils.isEmpty(story.storyId)) {
                    notifyItemProgress(story);
                    notifyTotalProgress();
                    data = addStory(story.babyId, story.getStringContent(), String.valueOf(story.day/1000), story.roleName);
                } else {
                    notifyItemProgress(story);
                    notifyTotalProgress();
                    data = editStory(story.babyId, story.getStringContent(), story.storyId);
                }

                //上传成功
                if (data != null){
                    PGLog.i("HHH","story upload success ");
                    story.isUploaded = 1;
                    notifyItemProgress(story);
                    BabyUploadResult result = mResultMap.get(story);
                    if (result == null) {
                        notifyItemProgress(new BabyUploadResult(story, 1f, BabyUploadResult.STATUS_SUCCESS));
                    } else {
                        result.status = BabyUploadResult.STATUS_SUCCESS;
                        result.progress = 1f;
                        notifyItemProgress(result);
                        mResultMap.remove(story);
                    }
                    //更新数据库
                    story.setContent(data.content);
                    story.storyId = data.storyId;
                    update(story);
                    notifyTotalProgress();
                    //上传失败
                }else{
                    PGLog.i("HHH","story upload fail ");
                    BabyUploadResult result = mResultMap.get(story);
                    if(result != null){
                        result.status = BabyUploadResult.STATUS_ERROR;
                        notifyItemProgress(result);
                    }
                }
            }
        }
    }

    /**
     * Writes the story row through a new DBStoryTable on the sandbox database; exceptions
     * propagate to doUpload.
     */
    public void update(BabyStory story) throws Exception {
        DBStoryTable t = new DBStoryTable(SandBoxSql.getInstance());
        t.update(story);
    }

    //上传
    private ApiUploadStoryPhoto.Data upload(final BabyStory story, final String uri, final int localImagePosition,final int localImageCount, String token) throws Exception {

        RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);

        final ApiUploadStoryPhoto apiUploadFile = new ApiUploadStoryPhoto(getContext(), token, uri, "image/*");
        apiUploadFile.setRetryPolicy(retryPolicy);
        // One result entry per story is shared by all of that story's image uploads, so progress
        // accumulates on the same object.
        if (mResultMap.get(story) == null) {
            mResultMap.put(story, new BabyUploadResult(story, 0f, BabyUploadResult.STATUS_UPLOADING));
        }
        final BabyUploadResult uploadResult = mResultMap.get(story);
        apiUploadFile.setProgressListener(new ProgressMultipartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                try {
                    long total = apiUploadFile.getSafeMultipartEntity().getContentLength();
                    float p = (float) num / total;
                    GLogger.i(TAG, "transferred=" + num + "/" + total);

                    // Progress is spread evenly over the story's local images. With 4 local
                    // images, the image at position 1 half sent gives 1/4 + 0.5/4 = 0.375. With no
                    // local images, nothing is reported.
                    if(localImageCount != 0) {
                        p = (float) localImagePosition / localImageCount + p / localImageCount;
                        uploadResult.progress = p;
                        uploadResult.status = BabyUploadResult.STATUS_UPLOADING;
                        notifyItemProgress(uploadResult);
                    }
                } catch (Exception e) {
                    Statistics.onThrowable(e);
                    uploadResult.status = BabyUploadResult.STATUS_ERROR;
                    notifyItemProgress(uploadResult);
                }
            }
        });

        // Same blocking setup as the photo upload: the stack is sized from the multipart body
        // length and the request runs on the calling thread.
        long contentLength = apiUploadFile.getSafeMultipartEntity().getContentLength();
        HttpStack stack = new HurlStreamStack((int) contentLength);
        BasicNetwork network = new BasicNetwork(stack);
        Response<ApiUploadStoryPhoto.Data> response = apiUploadFile.executeSync(network);


        ApiUploadStoryPhoto.Data result = null;
        if (response.isSuccess()) {
            result = response.result;
        } else {
            GLogger.i(TAG, uri + " failed to upload.\n" + response.error);
             checkAuthFailureError(response.error);
        }

        return result;
    }

    /**
     * Creates a story on the server and returns its data. Returns null when babyId is empty, the
     * request fails or the reply status is not OK.
     */
    private ResponseStoryData addStory(String babyId, String wish, String timestamp, String roleName) throws Exception {

        if (TextUtils.isEmpty(babyId)) {
            return null;
        }

        RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);

        final ApiAddStory apiAddStory = new ApiAddStory(getContext(), babyId, wish, timestamp, roleName);

        apiAddStory.setRetryPolicy(retryPolicy);


        long contentLength = apiAddStory.getSafeMultipartEntity().getContentLength();
        HttpStack stack = new HurlStreamStack((int) contentLength);
        BasicNetwork network = new BasicNetwork(stack);

        Response<ApiAddStory.Resp> response = apiAddStory.executeSync(network);

        ResponseStoryData result = null;
        if (response.isSuccess() && response.result.status == BaseResponse.STATUS_OK) {
            result = response.result.data;
        } else {
            // Builds one exception to log: the transport error, or a Fault carrying the server's
            // status and message, or a bare Exception when neither applies.
            Exception e = new Exception();
            if(!response.isSuccess() && response.error != null){
                e = response.error;
            }else if(response.isSuccess() && response.result.status != BaseResponse.STATUS_OK){
                e = new Fault(response.result.status,response.result.message);
            }
            GLogger.i(TAG, " failed to add wish" + e);
            //断网失败统计无用
            if (ShareModuleUtil.hasNet(getContext()))
                Statistics.onThrowable(e);
        }
        return result;
    }


    /**
     * Same flow as addStory, but edits the story identified by storyId and sends no day or role
     * name.
     */
    private ResponseStoryData editStory(String babyId, String wish, String storyId) throws Exception {

        if (TextUtils.isEmpty(babyId)) {
            return null;
        }

        RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);

        final ApiEditStory apiEditStory = new ApiEditStory(getContext(), babyId, wish, storyId);

        apiEditStory.setRetryPolicy(retryPolicy);


        long contentLength = apiEditStory.getSafeMultipartEntity().getContentLength();
        HttpStack stack = new HurlStreamStack((int) contentLength);
        BasicNetwork network = new BasicNetwork(stack);

        Response<ApiEditStory.Resp> response = apiEditStory.executeSync(network);


        ResponseStoryData result = null;
        if (response.isSuccess() && response.result.status == BaseResponse.STATUS_OK) {
            result = response.result.data;
        } else {
            Exception e = new Exception();
            if(!response.isSuccess() && response.error != null){
                e = response.error;
            }else if(response.isSuccess() && response.result.status != BaseResponse.STATUS_OK){
                e = new Fault(response.result.status,response.result.message);
            }
            GLogger.i(TAG, " failed to edit wish" + e);
            //断网失败统计无用
            if (ShareModuleUtil.hasNet(getContext()))
                Statistics.onThrowable(e);
        }
        return result;

    }


    /**
     * Counts Img entries whose url lacks the storage prefix; other entry types, and a null or
     * empty list, add nothing.
     */
    private int getLocalImageCount(List<Object> datas) {
        int localImageCount = 0;
        if (datas != null && datas.size() > 0) {
            for (int index = 0; index < datas.size(); index++) {
                Object obj = datas.get(index);
                if (obj instanceof Img) {
                    Img img = (Img) obj;
                    //本地照片
                    if (!img.url.startsWith("http://storage.example/")) {
                        localImageCount += 1;
                    }
                }
            }
        }
        return localImageCount;
    }

    /**
     * Image entry of a story's content list; Gson serialises these public fields into the story
     * content.
     */
    public static class Img {
        public String url;
        public int width;
        public int height;
        public String type;
        public String imageAve;
        public int rotate;
        public static final int DEFAULT_IMAGE_AVE = Color.GRAY;

        public Img() {

        }

        public Img(String url, int width, int height, String type, String imageAve, int rotate) {
            this.url = url;
            this.width = width;
            this.height = height;
            this.type = type;
            this.imageAve = imageAve;
            this.rotate = rotate;
        }

        /**
         * Parses imageAve with Integer.decode, so "0x336699", "#336699" or a decimal string are
         * accepted. It forces full alpha with 0xFF000000, e.g. "0x336699" gives 0xFF336699. An
         * empty or unparsable value yields Color.GRAY.
         */
        public int getImageAve() {
            int ave = DEFAULT_IMAGE_AVE;
            if(!TextUtils.isEmpty(imageAve)) {
                try {
                    ave = Integer.decode(imageAve) | 0xFF000000;
                } catch (Exception e) {
                }
            }
            return ave;
        }
    }

    /**
     * Text entry of the content list, holding the text and its type.
     */
    public  static class Txt {
        public String content;
        public String type;

        public Txt(String content, String type) {
            this.content = content;
            this.type = type;
        }

        public Txt() {

        }
    }

}
