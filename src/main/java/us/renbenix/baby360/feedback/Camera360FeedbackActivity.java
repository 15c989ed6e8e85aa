/*
 * Shows a logged-in user's feedback conversation, sends new feedback and copies the server's
 * replies into a content provider table. onCreate checks login, builds the views, fills the list
 * from CMessageManager and may upload a message handed in through the intent. Each onResume starts
 * a server query, and a broadcast of UPDATE_UI_ACTION starts another. Both query and upload
 * replies are parsed on a new thread that writes the table, then send MESSAGE_UPDATE_UI to mHander
 * so updateFeedbackUI runs on the UI thread. A failed upload shows a toast and schedules at most
 * one delayed retry per screen, and the mDestory flag stops background work from touching the UI
 * once onDestroy has run.
 */
package us.renbenix.baby360.feedback;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskActivity;

/**
 * 描述：意见反馈详细页面
 */
public class Camera360FeedbackActivity extends AsyncTaskActivity implements View.OnClickListener {

    /**
     * Used twice: as the intent extra holding a Camera360FeedbackData to send, and as the
     * saved-state key for the boolean mNewMessageSent.
     */
    public static final String EXTRA_KEY_NEW_MESSAGE = "new_message_key";

    public static final String EXTRA_KEY_CAN_LOGGIN_FLAG = "can_login_flag";

    /**
     * Receiving this action while the screen is between onResume and onPause starts a fresh server
     * query.
     */
    public static final String UPDATE_UI_ACTION = "com.renbenix.camear360.feedback.updateui.broadcast";

    private static final String TAG = "test";

    private Button mBackButton; // 返回按钮

    private ListView mFeedbackList; // 显示反馈信息的列表

    private EditText mFeedbackMessage; // 要发送的文字信息

    private Button mSubmitFeedbackButton; // 提交反馈信息

    private Camera360FeedbackAdapter mFeedbackAdapter; // Adapter

    private UpdateUIBroadcastReceiver mBroadcast; // 用户数据发送改变后，更新UI的广播接收者;

    private BSProgressDialog mWaitProgressDialog;// 等待进度条

    private ApiQueryFeedbackData mQueryFeedbackDataFuture; // 查询数据Future

    private ApiUploadFeedbackData mUploadFeedbackDataFuture; // 上传数据的Future

    private ContentResolver mContentResolver; // 内容解析器

    /**
     * Volatile because it is set on the UI thread in onDestroy and read by the parse threads and
     * the retry runnable.
     */
    private volatile boolean mDestory = false; // 当前Activity是否已经被销毁了

    private static final int MESSAGE_UPDATE_UI = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so background threads use it to get updateFeedbackUI back onto the UI thread.
     */
    private Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_UI:
                    updateFeedbackUI();
                    break;

                default:
                    break;
            }

        };

    }; // 更新UI的消息发送者

    /**
     * Feedback URI
     */
    private static final Uri BASEURI = Camera360FeedbackDatabaseField.CONTENT_URI;

    private static final String[] FEEDBACK_PROJECTION = new String[] {
            "message",
            "name", "time",
            "status"
    };

    private static final String SORT = "time ASC";

    private String mIntentType;

    private boolean mNewMessageSent; // the upload of the message passed in has started

    private static final String TYPE = "app://renbenix.android.team.feedback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() inside onCreate sends the activity straight to onDestroy, so onResume and
        // onPause, which need the views and adapter, don't run for a logged-out user.
        if (!Baby360.getAppUser().isLogin()) {
            finish();
            TimeLineActivity.launch(this);
        } else {
            setContentView(R.layout.umeng_fb_activity_conversation);
            initViews();
            // Needs initViews first, since it uses mFeedbackList; it shows the stored messages
            // before any upload starts.
            updateFeedbackUI();
            // A recreated screen keeps the same intent; its message is sent again only if the
            // first screen could not start the upload.
            mNewMessageSent = savedInstanceState != null
                    && savedInstanceState.getBoolean(EXTRA_KEY_NEW_MESSAGE);
            // Runs after mNewMessageSent is restored, so a recreated screen skips a message
            // already handed to the uploader.
            updateData();
        }

    }

    /**
     * Sends the intent's message at most once per screen. sendMessage returns false only when
     * there is no network, so mNewMessageSent stays false, is saved, and a recreated screen tries
     * again.
     */
    private void updateData() {
        Camera360FeedbackData newMsg = (Camera360FeedbackData) getIntent()
                .getSerializableExtra(EXTRA_KEY_NEW_MESSAGE);

        if (newMsg != null && !mNewMessageSent) {
            mNewMessageSent = sendMessage(newMsg);
        }

        // TYPE serves as both the extra key and the value it must hold; mIntentType is set only on
        // an exact match.
        String string = getIntent().getStringExtra(TYPE);

        if (TYPE.equals(string)) {
            mIntentType = TYPE;
        }

    }

    /**
     * Null selection removes every row, so a following bulk insert leaves the table holding only
     * the latest server list.
     */
    private void deleteFeedbackTable() {
        int deleteCount = mContentResolver.delete(BASEURI, null, null);

        GLogger.i(TAG, "deleteCount=" + deleteCount);
    }

    private void bulkInsertFeedback(ContentValues[] list) {
        mContentResolver.bulkInsert(BASEURI, list);
    }

    /**
     * 将用户的反馈信息提交到数据库中
     * 
     * @param feedbackData
     */
    private void insertFeedbackInfoToDatabase(Camera360FeedbackData feedbackData) {
        // Same column names as the bulk rows written in parseQueryDataFromServer; the message is
        // trimmed before storing.
        ContentValues values = new ContentValues();
        values.put("message", feedbackData.getMessage().trim());
        values.put("name", feedbackData.getName());
        values.put("time", feedbackData.getTime());
        values.put("status", feedbackData.getStatus());
        mContentResolver.insert(BASEURI, values);
    }

    @Override
    protected void onResume() {
        // A query starts on every resume, replacing any earlier one.
        queryFeedbackDataFromServer();
        // The null check stops a second registration; onPause unregisters and resets the field so
        // the next resume registers again.
        if (mBroadcast == null) {
            mBroadcast = new UpdateUIBroadcastReceiver();
            registerReceiver(mBroadcast, new IntentFilter(UPDATE_UI_ACTION));
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can tell whether the intent's message has already been handed to the
        // uploader.
        outState.putBoolean(EXTRA_KEY_NEW_MESSAGE, mNewMessageSent);
    }

    @Override
    protected void onPause() {
        if (null != mBroadcast) {
            unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }

        // Leaving the screen counts all feedback as read.
        CameraBusinessSettingModel.instance().setUnreadFeedbackCount(0);
        mFeedbackAdapter.clearUserInfo();
        // This drops list refreshes that are queued but not yet handled.
        mHander.removeMessages(MESSAGE_UPDATE_UI);
        // A dialog left over from an upload still in flight is hidden when the screen goes to the
        // background.
        hideProgressDialog();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set before the cancels so a parse thread that is already running won't post a UI update
        // afterwards.
        mDestory = true;
        if (mQueryFeedbackDataFuture != null) {
            mQueryFeedbackDataFuture.cancel(true);
        }

        if (mUploadFeedbackDataFuture != null) {
            mUploadFeedbackDataFuture.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.umeng_fb_back: {
                finish();
            }
                break;
            case R.id.umeng_fb_send: {
                String message = mFeedbackMessage.getText().toString();

                // Empty input is ignored; text is trimmed only after this check.
                if (!TextUtils.isEmpty(message)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mFeedbackMessage.getWindowToken(), 0);
                    message = message.trim();
                    Camera360FeedbackData feedbackData = new Camera360FeedbackData(message, "me",

                    -1L, 0);
                    boolean res = sendMessage(feedbackData);

                    // The input is kept when there is no network so the user can send it again.
                    if (res) {
                        mFeedbackMessage.setText("");
                    }

                }
            }
                break;
            case R.id.umeng_fb_reply_content:
                mFeedbackMessage.setFocusable(true);
                break;
            default:
                break;
        }

    }

    /**
     * 发送消息
     */
    private boolean sendMessage(Camera360FeedbackData message) {
        // True means an upload was started, not that it succeeded; the outcome arrives later in
        // uploadFeedbackDataToServer's callbacks.
        boolean isSend = false;
        if (!ShareModuleUtil.hasNet(getApplicationContext())) {

            CommonToast.makeText(Camera360FeedbackActivity.this, R.string.network_error_tip,
                    Toast.LENGTH_LONG).show();

        } else {
            CMessage cMessage = new CMessage();
            cMessage.feedbackData = message;
            cMessage.type = CMessage.TYPE_FEEDBACK_SEND;
            uploadFeedbackDataToServer(cMessage);
            isSend = true;

        }

        return isSend;
    }

    /**
     * Must run before updateFeedbackUI and before any database helper, because it sets the list
     * and mContentResolver that they use.
     */
    private void initViews() {
        mContentResolver = getContentResolver();
        mFeedbackList = (ListView) findViewById(R.id.umeng_fb_reply_list);
        mBackButton = (Button) findViewById(R.id.umeng_fb_back);
        mBackButton.setOnClickListener(this);

        mSubmitFeedbackButton = (Button) findViewById(R.id.umeng_fb_send);
        mSubmitFeedbackButton.setOnClickListener(this);

        mFeedbackMessage = (EditText) findViewById(R.id.umeng_fb_reply_content);
    }

    /**
     * 更新列表
     */
    private void updateFeedbackUI() {
        // The list comes from the CMessageManager singleton, not from the feedback table; the
        // first call creates the adapter and later calls reuse it.
        List<CMessage> lists = CMessageManager.getInstance().getCMessageList();
        if (mFeedbackAdapter == null) {
            mFeedbackAdapter = new Camera360FeedbackAdapter(this, lists);
            mFeedbackAdapter.setFeedbackDatas(lists);
            mFeedbackList.setAdapter(mFeedbackAdapter);
        } else {
            mFeedbackAdapter.setFeedbackDatas(lists);
            mFeedbackAdapter.notifyDataSetChanged();
        }
        // Asks for the position equal to the item count, one past the last index, so the list
        // shows its end.
        mFeedbackList.setSelection(mFeedbackAdapter.getCount());
        // The empty click listener is replaced on every refresh.
        mFeedbackAdapter.setOnItemCClickLisenter(new Camera360FeedbackAdapter.CClickLisenter() {

            @Override
            public void OnTextClick(int postion) {
            }

        });

    }

    /**
     * 从服务器查询数据
     */
    private void queryFeedbackDataFromServer() {
        // Any earlier query is cancelled before a new one takes its place in the field.
        if (mQueryFeedbackDataFuture != null) {
            mQueryFeedbackDataFuture.cancel(true);
        }
        mQueryFeedbackDataFuture = new ApiQueryFeedbackData(this, null);
        mQueryFeedbackDataFuture.get(new AsyncResult<String>() {
            @Override
            public void onSuccess(final String s) {
                Log.i(TAG, "服务器返回的反馈数据:" + s);
                // JSON parsing and the database delete and insert run on a new thread, not on the
                // thread that delivers the result.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(s);
                            Iterator<String> keys = object.keys();

                            while (keys.hasNext()) {
                                String key = keys.next();

                                // A status other than 200 ends the loop, so dialogs is parsed only
                                // if it is iterated before status; a status of 200 just moves to
                                // the next key.
                                if (key.equals("status")) {
                                    int status = object.getInt(key);
                                    if (status != 200) {
                                        break;
                                    } else {
                                        continue;
                                    }
                                }

                                if (key.equals("dialogs")) {
                                    JSONArray array = object.getJSONArray(key);
                                    parseQueryDataFromServer(array);
                                }
                            }

                            // The list is refreshed after any reply that parses, whatever its
                            // status, unless the screen is destroyed.
                            if (!mDestory) {
                                mHander.sendEmptyMessage(MESSAGE_UPDATE_UI);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * 将反馈数据提交到服务器上
     * 
     * @param cMessage
     */
    private void uploadFeedbackDataToServer(final CMessage cMessage) {
        // A new send or a retry cancels any upload still running before starting its own.
        if (mUploadFeedbackDataFuture != null) {
            mUploadFeedbackDataFuture.cancel(true);
        }
        mUploadFeedbackDataFuture = new ApiUploadFeedbackData(this, cMessage);
        // The dialog is hidden in both callbacks and in onPause.
        showProgressDialog();
        mUploadFeedbackDataFuture.get(new AsyncResult<String>() {
            @Override
            public void onSuccess(final String s) {
                hideProgressDialog();

                new Thread() {
                    @Override
                    public void run() {
                        JSONObject object;
                        try {
                            object = new JSONObject(s);
                            Iterator<String> keys = object.keys();

                            while (keys.hasNext()) {
                                String key = keys.next();

                                if (key.equals("status")) {
                                    int status = object.getInt(key);
                                    if (status != 200) {
                                        break;
                                    } else {
                                        continue;
                                    }
                                }

                                if (key.equals("dialogs")) {
                                    JSONArray array = object.getJSONArray(key);
                                    // Unlike the query path, returned dialogs are added to the
                                    // table row by row without clearing it first.
                                    parseUploadDataFromServer(array);
                                }
                            }

                            if (!mDestory) {
                                mHander.sendEmptyMessage(MESSAGE_UPDATE_UI);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }

            @Override
            public void onError(Exception e) {
                hideProgressDialog();
                showUploadErrorMessage();
                // The counter allows one retry per screen: the first failure posts a retry after
                // TIME_INTERBAL (5000 ms at first), doubles it to 10000 and sets the count to 1,
                // so a second failure only shows the toast.
                if (mRepeatCount <= 0) {
                    mHander.postDelayed(new ReUploadFeedbackMessage(cMessage), TIME_INTERBAL);
                    TIME_INTERBAL = TIME_INTERBAL * 2;
                    mRepeatCount++;
                }
            }
        });
    }

    /**
     * Static, so a doubled delay carries over to retries on later screens; mRepeatCount, an
     * instance field, starts at 0 for each new screen.
     */
    private static long TIME_INTERBAL = 5000;

    private int mRepeatCount = 0;

    /**
     * Posted on mHander so the retry runs on the UI thread, where it can show the progress dialog.
     */
    private class ReUploadFeedbackMessage implements Runnable {

        CMessage feedbackMessage;

        public ReUploadFeedbackMessage(CMessage feedbackMessage) {
            this.feedbackMessage = feedbackMessage;
        }

        @Override
        public void run() {
            // Skips the retry if the screen was destroyed during the delay.
            if (feedbackMessage != null && !mDestory) {
                uploadFeedbackDataToServer(feedbackMessage);
            }
        }

    }

    /**
     * 解析来自服务器的数据
     * 
     * @param array
     */
    private void parseQueryDataFromServer(JSONArray array) {
        // Each dialog object is read key by key: msg, name and time are copied and other keys are
        // ignored, so a missing key leaves the default value from the no-argument constructor.
        // status is never read from the reply.
        try {
            ArrayList<Camera360FeedbackData> dataLists = new ArrayList<Camera360FeedbackData>();
            if (array != null) {
                int size = array.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject object = array.getJSONObject(i);
                        Iterator<String> keys = object.keys();

                        Camera360FeedbackData itemData = new Camera360FeedbackData();
                        while (keys.hasNext()) {
                            String key = keys.next();

                            if (key.equals("msg")) {
                                String message = object.getString(key);
                                itemData.setMessage(message);
                                continue;
                            }

                            if (key.equals("name")) {
                                itemData.setName(object.getString(key));
                                continue;
                            }

                            if (key.equals("time")) {
                                itemData.setTime(object.getLong(key));
                            }
                        }

                        dataLists.add(itemData);
                    }
                }
            }

            // Example: three parsed dialogs clear the table and insert three rows; an empty or
            // null array leaves the existing rows in place.
            int size = dataLists.size();

            if (size > 0) {
                // The clear happens only after every entry parsed, so a JSONException above leaves
                // the old table untouched.
                deleteFeedbackTable();

                ContentValues[] values = new ContentValues[size];

                for (int i = 0; i < size; i++) {
                    Camera360FeedbackData itemData = dataLists.get(i);

                    values[i] = new ContentValues();
                    values[i].put("message", itemData.getMessage());
                    values[i].put("name", itemData.getName());
                    values[i].put("time", itemData.getTime());
                    values[i].put("status", itemData.getStatus());

                }

                bulkInsertFeedback(values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析服务器返回的数据
     * 
     * @param array
     */
    private void parseUploadDataFromServer(JSONArray array) {
        // Same per-key parsing as parseQueryDataFromServer, but each entry is inserted as soon as
        // it is parsed, so a JSONException partway keeps the rows inserted before it.
        try {
            if (array != null) {
                int size = array.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject object = array.getJSONObject(i);
                        Iterator<String> keys = object.keys();

                        Camera360FeedbackData itemData = new Camera360FeedbackData();
                        while (keys.hasNext()) {
                            String key = keys.next();

                            if (key.equals("msg")) {
                                String message = object.getString(key);
                                itemData.setMessage(message);
                                continue;
                            }

                            if (key.equals("name")) {
                                itemData.setName(object.getString(key));
                                continue;
                            }

                            if (key.equals("time")) {
                                itemData.setTime(object.getLong(key));
                            }
                        }

                        // Goes through insertFeedbackInfoToDatabase, which trims the message.
                        insertFeedbackInfoToDatabase(itemData);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户数据发送改变后，更新UI的广播接收者;
     */
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {
        /**
         * Only starts a server query; the list refresh follows through the query's parse thread
         * and mHander.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            queryFeedbackDataFromServer();
        }
    }

    /**
     * Centred short toast shown on each failed upload, including the failure of a retry.
     */
    private void showUploadErrorMessage() {
        CommonToast toast = CommonToast.makeText(this, R.string.feedback_upload_fail,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
