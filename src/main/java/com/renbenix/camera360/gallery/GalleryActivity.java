/*
 * Hosts the gallery and picks its first page from the launching intent's action: the photo page,
 * the video album, or the camera-folder album by default. Each page is opened through the state
 * manager with a Bundle of media type, path id and extras. Static launch helpers build those
 * intents and set or clear static flags for baby-picture and story selection, and for the story
 * picture limit. onNewIntent reopens the photo page when a reused instance receives the photo
 * action. On every pause, a gated check may start a background thread that collects unsent picture
 * descriptions from the photo provider, posts them to the cloud service, and marks those rows sent
 * once the server confirms.
 */
package com.renbenix.camera360.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.AlbumConstants;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.VideoAlbum;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.gallery.temps.GalleryUtil;
import com.renbenix.camera360.gallery.ui.PhotoSelector;
import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.baby360.R;
import us.renbenix.baby360.RemoteConstants;
import us.renbenix.cloudshare.support.HelperConsole;
import us.renbenix.lib.network.NetworkUtils;

/**
 *  INTENT_ACTION_ENTER_PHOTO_PAGE.进入相册界面大图.
 *  INTENT_ACTION_ENTER_VIDEO_ALBUM.进入视频相册界面.
 */
public class GalleryActivity extends RootActivity implements View.OnClickListener {

    public static final String TAG = "GalleryActivity";

    /**
     * Matched case-insensitively in both onCreate and onNewIntent to open the photo page.
     */
    private static final String INTENT_ACTION_ENTER_PHOTO_PAGE = "com.renbenix.camera360.gallery.photo";

    // 视频相册界面
    private static final String INTENT_ACTION_ENTER_VIDEO_ALBUM = "com.renbenix.camera360.gallery.video_album";

    private static final String INTENT_ACTION_VIEW_CHANGED_PHOTO = "com.renbenix.camera360.gallery.view_photo";

    // 标识是否是从宝宝故事进入的选择图片界面
    public static boolean mStorySelectPage = false;
    // 最多可以选择的图片张数(用于宝宝故事)
    public static int sCanSelectPicMaxCount = -1;

    // 标识是否是进入选择宝宝图片界面
    public static boolean sIsEnterSelectPage = false;

    /**
     *
     * @param context
     *            当前启动画面的Context
     * @param showPhotoPage
     *            是否直接进入大图界面
     */
    public static void launch(Context context, boolean showPhotoPage) {
        Intent intent = new Intent(context, GalleryActivity.class);
        // Without the photo flag the intent has no action, so onCreate falls through to the
        // default Camera-folder album.
        if (showPhotoPage) {
            intent.setAction(INTENT_ACTION_ENTER_PHOTO_PAGE);
        }

        // Both selection flags are static, so each plain launch clears whatever an earlier select
        // launch left set.
        sIsEnterSelectPage = false;
        mStorySelectPage = false;

        // CLEAR_TOP with SINGLE_TOP reuses a running instance through onNewIntent, which opens
        // the photo page on top of the page shown when the new action asks for it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 启动进入视频相册
     * @param context
     */
    public static void launchVideo(Context context) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.setAction(INTENT_ACTION_ENTER_VIDEO_ALBUM);

        sIsEnterSelectPage = false;
        mStorySelectPage = false;

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Carries no reuse flags; the result goes back to the calling activity under requestCode.
     */
    public static void launch(Activity context, boolean showPhotoPage,
            int requestCode) {

        Intent intent = new Intent(context, GalleryActivity.class);
        if (showPhotoPage) {
            intent.setAction(INTENT_ACTION_ENTER_PHOTO_PAGE);
        }

        sIsEnterSelectPage = false;
        mStorySelectPage = false;

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends the clicked position and a list of photo IDs as extras. The photo-page starter that
     * takes an Intent reads them back as the index hint and the photo_id_list argument, with the
     * position defaulting to 0.
     */
    public static void launch(Context context, boolean showPhotoPage,
            int click_item_position, ArrayList<Integer> list) {
        sIsEnterSelectPage = false;
        mStorySelectPage = false;

        Intent intent = new Intent(context, GalleryActivity.class);
        if (showPhotoPage) {
            intent.setAction(INTENT_ACTION_ENTER_PHOTO_PAGE);
        }
        intent.putExtra(FEED_BACK_CLICK_EVENT, click_item_position);
        // 将图片ID集合传递到大图界面
        intent.putIntegerArrayListExtra(KEY_PHOTO_ID_LIST, list);
        context.startActivity(intent);
    }


    /**
     * 启动进入选择宝宝图片界面
     * @param context
     * @param requestCode
     */
    public static void launchSelectBabyPicPage(Activity context, int requestCode) {
        Intent intent = new Intent(context, GalleryActivity.class);

        // Only this static flag sets this launch apart from a plain album launch. The intent has
        // no action, so onCreate opens the default album page.
        sIsEnterSelectPage = true;
        mStorySelectPage = false;

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动进入选择宝宝图片界面(启动创建宝宝故事进入)
     * @param context
     * @param requestCode
     */
    public static void launchSelectBabyStoryPicPage(Activity context, int requestCode, int maxPicCount) {
        Intent intent = new Intent(context, GalleryActivity.class);

        // Kept in a static field and reset to -1 in onDestroy, so the limit lasts only until this
        // activity is destroyed.
        sCanSelectPicMaxCount = maxPicCount;

        sIsEnterSelectPage = false;
        mStorySelectPage = true;

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动进入视频相册页
     * @param context
     */
    public static void launchVideoAlbumPage(Activity context) {
        Intent intent = new Intent(context, GalleryActivity.class);
        // Unlike launchVideo, this leaves both selection flags as they were and sets no reuse
        // flags.
        intent.setAction(INTENT_ACTION_ENTER_VIDEO_ALBUM);
        context.startActivity(intent);
    }

    public static void startDefaultPageAlbum(RootActivity activity) {
        // The bucket id comes from GalleryUtil applied to the DCIM/Camera folder under external
        // storage. AlbumPage receives it as a string, typed as a system album and titled Camera.
        int mBucketId = GalleryUtil.getBucketId(Environment
                .getExternalStorageDirectory().toString()
                + "/DCIM/Camera");
        Bundle data = new Bundle();
        data.putInt("media-type", DataManager.MEDIA_TYPE_SYSTEM_ALBUM);
        data.putString("media-path-id",
                String.valueOf(mBucketId));
        data.putString("media-name",
                "Camera");
        activity.getStateManager().startState(AlbumPage.class, data);
    }

    /**
     * 启动进入视频相册页
     * @param activity
     */
    public static void startVideoAlbum(RootActivity activity) {
        // Uses the same bundle shape as the Camera album, but the bucket comes from
        // VideoAlbum.Path, the title from a string resource, and the page is VideoAlbumPage.
        int mBucketId = GalleryUtil.getBucketId(VideoAlbum.Path);
        Bundle data = new Bundle();
        data.putInt("media-type", DataManager.MEDIA_TYPE_SYSTEM_ALBUM);
        data.putString("media-path-id",
                String.valueOf(mBucketId));
        data.putString("media-name",activity.getString(R.string.album_video_title));
        activity.getStateManager().startState(VideoAlbumPage.class, data);
    }

    public static void startDefaultPagePhoto(RootActivity activity) {

        // The album media info
        Bundle data = new Bundle();
        // Targets the C360 album through the fixed path-c360 id rather than a bucket id, with no
        // index hint or ID list.
        data.putInt("media-type", DataManager.MEDIA_TYPE_C360_ALBUM);
        data.putString("media-path-id",
                "path-c360");

        data.putBoolean("is-come-from-camera", true);
        activity.getStateManager().startState(PhotoPage.class, data);
    }


    public static void startDefaultPagePhoto(RootActivity activity, Intent intent) {
        Bundle data = new Bundle();
        // When the intent carries no clicked position, the photo page gets index hint 0.
        data.putInt("index-hint", intent.getIntExtra(FEED_BACK_CLICK_EVENT, 0));
        data.putInt("media-type", DataManager.MEDIA_TYPE_C360_ALBUM);
        data.putString("media-path-id",
                "path-c360");

        data.putBoolean("is-come-from-camera", true);
        // Read with the literal key, which equals KEY_PHOTO_ID_LIST; a missing extra puts null
        // into the bundle.
        data.putIntegerArrayList("photo_id_list", intent.getIntegerArrayListExtra("photo_id_list"));
        activity.getStateManager().startState(PhotoPage.class, data);
    }

    /**
     * These keys are shared by the launch overload that writes the clicked position and ID list
     * and by the photo-page starter that reads them.
     */
    private static final String KEY_PHOTO_ID_LIST = "photo_id_list";
    public static final String FEED_BACK_CLICK_EVENT = "click_photo";

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the photo action is handled here; any other action, including the video one, leaves
        // the current page in place.
        if (INTENT_ACTION_ENTER_PHOTO_PAGE.equalsIgnoreCase(intent.getAction())) {
            startDefaultPagePhoto(this, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.album_main);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        // A saved bundle takes precedence: the state manager restores its pages and the intent's
        // action is ignored, so re-creation does not push a second initial page.
        if (savedInstanceState != null) {
            getStateManager().restoreFromState(savedInstanceState);
        } else {
            Intent intent = getIntent();
            // A null action, as sent by the select launches and by launch without the photo flag,
            // makes every equalsIgnoreCase test false and so reaches the default album branch.
            String action = intent.getAction();
            if (INTENT_ACTION_ENTER_PHOTO_PAGE
                    .equalsIgnoreCase(action)) {
                PGLog.i(TAG, "------------------------正常进入大图 action");
                startDefaultPagePhoto(this, intent);
            }
            // 视频相册界面
            else if (INTENT_ACTION_ENTER_VIDEO_ALBUM
                    .equalsIgnoreCase(action)) {
                startVideoAlbum(this);
            }
            else {
                PGLog.i(TAG, "------------------------正常进入小图 action");
                startDefaultPageAlbum(this);
            }
        }
        // get rid of the top bar.

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
     protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 上传照片图片描述信息
        startPostPicDesInfo();
        GLogger.i(TAG, "isFinishing = " + isFinishing());

        // The shared PhotoSelector is cleared only when the activity is finishing, so an ordinary
        // pause keeps whatever it holds.
        if (isFinishing()) {
            PhotoSelector.getInstance().clearResource();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the story limit to its -1 default, so a later launch that does not set it cannot
        // inherit the old value.
        sCanSelectPicMaxCount = -1;
    }

    /**
     * 是否需要上传图片描述
     * @return
     */
    private boolean isNeedUploadPicDesInfo() {
        // Returns true only when the user is logged in, the network is available, descriptions are
        // flagged as changed, and either no upload time is stored (0) or at least a week has
        // passed since it.
        boolean isNeedUpload = false;

        // 必须是已经登录的，才去上传图片描述信息用户
        boolean isLogin = HelperConsole.isLogin(this);
        if (isLogin == false) {
            return isNeedUpload;
        }

        // 没有网络情况下，也不去请求网络上传服务器
        boolean isAvailableNetWork = NetworkUtils.isAvailableNetWork(this);
        if (isAvailableNetWork == false) {
            return isNeedUpload;
        }

        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        boolean isChangedPicDesciribe = model.getIsChangedPicDesciribe();
        // 上传的条件是图片有变化
        if (isChangedPicDesciribe) {
            // 宝宝照片图片描述，一周上传一次
            long lastUpdatePicInfoTime = model.getFirstUploadPicInfoTime();
            // One week in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000, compared against
            // the wall clock, which a reboot does not restart.
            long updatePicInfoToken = 604800000;
            long current = System.currentTimeMillis();
            // Example: with a stored time of 1,000,000 and a current time of 605,800,000 the
            // difference is exactly 604,800,000, so the upload goes ahead; one millisecond earlier
            // it would wait.
            if (lastUpdatePicInfoTime == 0 || (current - lastUpdatePicInfoTime) >= updatePicInfoToken) {
                // The stored time moves forward here, before any request is made, so the next
                // attempt waits a full week whether or not this upload succeeds.
                isNeedUpload = true;
                // 更新最新上传的时间
                model.setFirstUploadPicInfoTime(current);
            }
        }

        return isNeedUpload;
    }

    /**
     * 上传图片的描述信息
     */
    private void startPostPicDesInfo() {
        // 是否需要上传照片信息逻辑
        boolean isNeedUploadPicDesInfo = isNeedUploadPicDesInfo();
        // This gate runs on the thread that calls onPause. Because it advances the stored time,
        // two pauses in a row start at most one upload.
        if (isNeedUploadPicDesInfo == false) {
            return;
        }

        // The query, JSON building, blocking network call and row updates all run on this plain
        // thread, and nothing is posted back to the UI.
        new Thread() {
            @Override
            public void run() {
                String whereClause = "eftAppendix is not null";
                ContentResolver localContentResolver = getContentResolver();
                Cursor cursor = localContentResolver.query(C360Photo.CONTENT_URI,
                        new String[]{"id", "eftAppendix"}, whereClause, null, null);
                // A null cursor ends the work silently, and the change flag stays set for a later
                // pause.
                if (cursor != null) {
                    // 描述Json格式
                    // 示例如下：{"desc":{"530bc282":"xx1","530bc283":"xx2"}}
                    JSONObject uploadJson = new JSONObject();
                    // Declared final so the anonymous request's getParams can read it when the
                    // request body is built.
                    final JSONObject uploadJsonContent = new JSONObject();
                    // 记录更新了的ID号
                    ArrayList<String> ids = new ArrayList<String>();
                    // 保存已经更新描述信息了的Json
                    ArrayList<String> picDesciribe = new ArrayList<String>();
                    try {
                        while (cursor.moveToNext()) {
                            String eftAppendix = cursor
                                    .getString(cursor.getColumnIndex("eftAppendix"));
                            int id = cursor.getInt(cursor.getColumnIndex("id"));
                            JSONObject picInfoJson;
                            try {
                                picInfoJson = new JSONObject(eftAppendix);
                                // Each appendix must hold a describe array of [sentFlag, key,
                                // text]. The key becomes a field of the desc object and the text
                                // becomes its value.
                                JSONArray jsonArray = picInfoJson.getJSONArray("describe");
                                // 首先判断是否是已经更新过了的标识(true为已经被更新过了)
                                boolean isUpdate = jsonArray.getBoolean(0);
                                // 没有被更新过的话重新上传
                                if (isUpdate == false) {
                                    // A repeated key overwrites the earlier text, while both rows
                                    // are still queued for updating.
                                    uploadJsonContent.put(jsonArray.getString(1), jsonArray.getString(2));
                                    // 更新更新状态(true为已经被更新过了)
                                    jsonArray.put(0, true);
                                    // The string is captured after the flag was flipped to true,
                                    // so it is the appendix as it will be stored once the server
                                    // confirms; ids and picDesciribe stay index-aligned.
                                    ids.add(String.valueOf(id));
                                    picDesciribe.add(picInfoJson.toString());
                                }
                            } catch (Exception e1) {
                                // A malformed row, such as bad JSON, a missing describe array, a
                                // short array or a non-boolean flag, is skipped and the loop goes
                                // on.
                                e1.printStackTrace();
                            }
                        }

                        uploadJson.put("desc", uploadJsonContent);

                        // 图片更新信息,请求服务器上传图片描述信息
                        if (uploadJsonContent.length() > 0) {
                            // Path segments are joined with File.separator, which is '/' on
                            // Android.
                            String netAddress = RemoteConstants.HOST_CLOUD + File.separator + "mobile" + File.separator + "picture"
                                    + File.separator + "setDescByCrc32";
                            // The listeners are null because the request is never queued; the
                            // response is read directly from performRequest below.
                            StringRequest request = new StringRequest(Request.Method.POST, netAddress, null, null) {
                                // Volley calls this while encoding the POST body. The common
                                // parameters come first, and desc is added last, replacing any
                                // desc already in the map.
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    // 构建公共请求参数
                                    Map<String, String> params = AlbumConstants.buildCommonRequestParam(GalleryActivity.this);
                                    // 最后将更新的图片描述信息，加入请求参数
                                    params.put("desc", uploadJsonContent.toString());
                                    return params;
                                }
                            };
                            // 1、创建HttpStack
                            HttpStack httpStatic = new HurlStack();
                            // 2、创建基于HttpStack接口的实现,底层用于发起网络请求
                            BasicNetwork basicNetwork = new BasicNetwork(httpStatic);
                            try {
                                // performRequest blocks this thread until a response arrives and
                                // throws VolleyError on failure, which is caught below with no row
                                // updated.
                                NetworkResponse networkResponse = basicNetwork.performRequest(request);
                                int statusCode = networkResponse.statusCode;
                                GLogger.i(TAG, "statusCode = " + statusCode);
                                // Both the HTTP status and the JSON status field must be 200
                                // before any row is marked sent. Otherwise the rows and the change
                                // flag stay as they were, although the weekly time has already
                                // moved.
                                if (statusCode == 200) {
                                    JSONObject obj = new JSONObject(new String(networkResponse.data));
                                    int resultCode = obj.getInt("status");
                                    GLogger.i(TAG, "resultCode = " + resultCode);
                                    if (resultCode == 200) {
                                        // One ContentValues object is reused; each pass replaces
                                        // its eftAppendix value before updating the row with the
                                        // matching id.
                                        ContentValues updateContentValues = new ContentValues();
                                        // 文件上传成功，更新表
                                        for (int i = 0; i < ids.size(); i ++) {
                                            String info = picDesciribe.get(i);
                                            updateContentValues.put("eftAppendix", info);
                                            localContentResolver.update(C360Photo.CONTENT_URI, updateContentValues,
                                                    "id = ?", new String[] { ids.get(i) });
                                        }

                                        // 上传成功后重置图片描述的变化状态
                                        CameraBusinessSettingModel.instance().setIsChangedPicDesciribe(false);
                                    }
                                }
                            } catch (VolleyError volleyError) {
                                volleyError.printStackTrace();
                            }
                        }
                    } catch (JSONException e1) {
                        // A JSONException from building the request data or from parsing the
                        // response body ends this run.
                        e1.printStackTrace();
                    } finally {
                        // The finally block closes the cursor on every path out of the try,
                        // including the case where nothing was unsent.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }
        }.start();
    }
}
