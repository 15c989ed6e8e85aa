/*
 * Shows a scrolling timeline of one child's photos and stories for a time range taken from the
 * launching intent, loaded through a BabyTimeLineIterator and drawn by TimeLineAdapter. Pulling
 * from the start resets the iterator and pulling from the end loads more; each async result goes
 * through refreshList, which adds family and baby info to the iterator's timeline before handing
 * it to the adapter. Upload tasks report through the Observer method update(), which switches
 * upload marks on single items on the UI thread. Scroll callbacks move a title bar between a fixed
 * title and the age string of the topmost day header, using a 0–2 rate held in the title view's
 * text and alpha. Results from child screens go to ChildTimelineHelper, and deletions and comment
 * changes go back to the caller when the user presses back.
 */
package us.renbenix.baby360.timeline;

import Ptr.PtrListView;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.camera.event.RefreshTimeLineEvent;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyInfoChangeEvent;
import us.renbenix.baby360.album.offline.BabyAlbumBuffer;
import us.renbenix.baby360.album.offline.BabyPhotoUploadTask;
import us.renbenix.baby360.album.utils.BabyAlbumUtils;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.model.BabyDataGroup;
import us.renbenix.baby360.timeline.model.BabyDayTitle;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeLine;
import us.renbenix.baby360.timeline.model.BabyTimeLineIterator;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.async.MultipleAsyncTaskFragmentActivity;

public class ChildTimelineActivity extends MultipleAsyncTaskFragmentActivity implements View.OnClickListener, Observer, AbsListView.OnScrollListener {
    /**
     * Log tag used by GLogger and PGLog calls in this class.
     */
    private final String TAG = ChildTimelineActivity.class.getSimpleName();

    /**
     * Preferences key that changeStatus writes and getRedDotStatus reads.
     */
    public static final String TIME_LINE_RED_DOT_STATUS = "TIME_LINE_RED_DOT_STATUS";
    /**
     * Value getRedDotStatus returns when the key has never been written.
     */
    public static final boolean TIME_LINE_RED_DOT_STATUS_VALUE_DEFAULT = false;

    protected PtrListView mListView;
    private TextView mTitleTxt;
    private ViewGroup mTitleLayout;

    /**
     * Shared by the refresh, observer and title code; onDestroy sets it to null so that late
     * callbacks which check it do nothing.
     */
    protected TimeLineAdapter mAdapter;
    /**
     * Source of the timeline data; reset() backs the pull from the start and moveNext() backs the
     * pull from the end.
     */
    protected BabyTimeLineIterator mBabyTimeLineIterator;

    /**
     * Extra keys written by appendIntentExtra; they differ from the "begin" and "end" keys read at
     * startup.
     */
    public static final String CHILD_TIMELINE_BEGIN = "childTimelineBegin";
    public static final String CHILD_TIMELINE_END = "childTimelineEnd";
    /**
     * Range bounds after startShowTimeLineData scales the launching extras by 1000; both must be
     * zero or more or the activity finishes.
     */
    private long mChildTimelineBegin;
    private long mChildTimelineEnd;
    /**
     * mTitleStr is the fixed title and mTitleAgeStr is the age string of the current top day
     * header; the title code tells them apart by which one the TextView currently holds.
     */
    private String mTitleStr, mTitleAgeStr;//现在显示在title中的文字
    /**
     * One-shot flag that checkTriggerPullRefresh consumes.
     */
    private boolean mAutoPullRefresh = false;

    /**
     * Copy of the "changed" extra from the last comment screen result, returned to the caller in
     * onBackPressed.
     */
    private boolean mChangedFromComment = false;
    /**
     * Filled from REQUEST_COMMENT results and returned under "deleted" only when it is non-empty.
     */
    private ArrayList<Parcelable> mDeletedDatas;//待删除的数据
    /**
     * onScroll keeps this child and its top (mPreViewTop) to measure how far the list moved
     * between two callbacks.
     */
    private View mPreCenterView;//上一次滑动是屏幕中心的view
    private int mPreViewTop;//上一次滑动时屏幕中心view距离顶部的距离

    /**
     * At most one snap animation runs at a time; while it runs, scroll-driven title changes are
     * skipped.
     */
    private ValueAnimator mTitleAnimator;

    // Android bug 36062 的规避处理
    private AndroidBug36062Workaround mAndroidBug36062Workaround;

    /**
     * The layout must be set before initView looks up views, and views must exist before
     * initListener and startShowTimeLineData use them; the bus registration here is paired with
     * the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLogger.i(TAG, "onCreate");
        setContentView(R.layout.timeline_child_activity);
        initView();
        initListener();
        UIContants.loadUIContants(this);
        PGEventBus.getInstance().register(this);
        startShowTimeLineData();
    }

    private void initView() {
        // The fixed title text, shown at rate 0 of the title animation.
        mTitleStr = getString(R.string.setting_share_title_content);
        findViewById(R.id.timeline_child_title_back).setOnClickListener(this);
        mTitleTxt = (TextView) findViewById(R.id.timeline_title_txt);
        mTitleLayout = (ViewGroup) findViewById(R.id.timeline_titlebar);
        mListView = (PtrListView) findViewById(R.id.main_listview);
        mTitleTxt.setTextColor(Color.WHITE);
        mTitleTxt.setText(mTitleStr);

        // The workaround wraps the inner ListView; the scroll-to-top and scroll-state calls in
        // this class go through it.
        mAndroidBug36062Workaround = new AndroidBug36062Workaround(mListView.getListView());
    }

    private void initListener() {
        // Tapping the title text scrolls to the top, see onClick.
        mTitleTxt.setOnClickListener(this);
        // The activity itself drives the title animation from scroll events.
        mListView.getListView().setOnScrollListener(this);
    }

    private void startShowTimeLineData() {
        // Adds the empty view and the refresh listener before the adapter is attached.
        createPullToRefreshView();

        mListView.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every new finger-down tells the workaround that any earlier scroll has ended.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mAndroidBug36062Workaround.scrollEnd();
                }
                // Returning false leaves the touch to the list's normal handling.
                return false;
            }
        });
        // createPullToRefreshView set BOTH just before this, so pulls end up disabled while the
        // refresh listener stays registered.
        mListView.setMode(PtrListView.Mode.DISABLED);
        Intent intent = getIntent();
        // Without an intent there is no range to show, so the screen closes.
        if (intent == null) {
            finish();
        } else {
            // Both extras are multiplied by 1000, e.g. 1,500,000,000 becomes 1,500,000,000,000; a
            // missing extra gives -1 × 1000 = -1000, which fails the check below.
            mChildTimelineBegin = intent.getLongExtra("begin", -1) * 1000;
            mChildTimelineEnd = intent.getLongExtra("end", -1) * 1000;
            boolean isFavorite = intent.getBooleanExtra("isFavorite", false);
            if (mChildTimelineBegin < 0 || mChildTimelineEnd < 0) {
                finish();
            } else {
                // Header key combines the current album's baby id with the range start, e.g.
                // "42_1500000000000".
                mListView.setHeaderDateKey(Baby360.getMyAlbum().getBabyId() + "_" + mChildTimelineBegin);
                mBabyTimeLineIterator = Baby360.getMyAlbum().createChildBabyTimeLineIterator(mChildTimelineBegin, mChildTimelineEnd, isFavorite);
                // The adapter is created once, with a null timeline, and gets data only when
                // refreshList passes it one.
                if (mAdapter == null) {
                    mAdapter = new TimeLineAdapter(this, null, true);
                    mListView.getListView().setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
                Baby360.getMyAlbum().flush();
                ChildTimelineHelper.refreshTimeline(this);
            }
        }
    }

    /**
     * Returns the same intent with the range in scaled form and a marker flag added; a null intent
     * comes back as null with nothing added.
     */
    public Intent appendIntentExtra(Intent intent) {
        if (intent != null) {
            intent.putExtra("start_from_child_timeline", true);
            intent.putExtra(CHILD_TIMELINE_BEGIN, mChildTimelineBegin);
            intent.putExtra(CHILD_TIMELINE_END, mChildTimelineEnd);
        }
        return intent;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // "deleted" is added only when comment results left items to delete; "changed" is always
        // added.
        if (mDeletedDatas != null && mDeletedDatas.size() > 0) {
            intent = new Intent();
            intent.putParcelableArrayListExtra("deleted", mDeletedDatas);
        }

        intent.putExtra("changed", mChangedFromComment);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Upload observers added in onStart are removed here, together with the event bus
        // registration.
        super.onDestroy();
        GLogger.i(TAG, "onDestroy");
        stopListenUpload();
        PGEventBus.getInstance().unregister(this);
        // Nulling the adapter and list makes the null checks in async callbacks, update() and
        // completePullListView skip their work after destroy.
        mAdapter = null;
        if (mListView != null) {
            mListView.getListView().setAdapter(null);
        }
        mListView = null;

        mAndroidBug36062Workaround = null;

        // Frees decoded images held by the shared ImageLoader memory cache.
        ImageLoader.getInstance().clearMemoryCache();
    }

    //下拉刷新
    private void createPullToRefreshView() {
        // BOTH enables pull from start and pull from end; scrolling stays allowed while a refresh
        // runs.
        mListView.setMode(PtrListView.Mode.BOTH);
        mListView.setScrollingWhileRefreshingEnabled(true);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.timeline_child_empty, null);
        ((ViewGroup) mListView.getParent()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.getListView().setEmptyView(emptyView);
        mListView.setOnRefreshListener(new PtrListView.OnRefreshListener() {
            // A pull from the end loads more items, and a pull from the start reloads from the
            // beginning.
            @Override
            public void onPullEndToRefresh(PtrListView refreshView) {
                doPullFromEnd();
            }

            @Override
            public void onPullStartToRefresh(PtrListView refreshView) {
                doPullFromStart();
            }
        });
    }

    private void doPullFromStart() {
        // Without a network the pull indicator is closed at once and a toast shown, so the
        // iterator is never touched.
        if (!ShareModuleUtil.hasNet(this)) {
            completePullListView();
            CommonToast.makeText(getApplicationContext(), getString(R.string.network_error_tip), Toast.LENGTH_SHORT).show();
        } else {
            // On success the rebuilt timeline is pushed to the adapter before the indicator is
            // closed.
            attachAsyncTaskResult(mBabyTimeLineIterator.reset(), new AsyncResult<Void>() {
                @Override
                public void onSuccess(Void data) {
                    refreshList();
                    completePullListView();
                }

                @Override
                public void onError(Exception e) {

                    completePullListView();
                    GLogger.e(TAG, e);
                    // Only a Fault with status 10917 shows the dialog; other Fault statuses are
                    // just logged, and non-Fault errors show a timeout toast.
                    if (e instanceof Fault) {
                        Fault fault = (Fault) e;
                        if (fault.getStatus() == 10917) {
                            showUnbindedDialog();
                        }
                    } else {
                        CommonToast.makeText(getApplicationContext(), getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    public void setTimelineLoadingComplete() {
        // Does nothing once onDestroy has cleared the list.
        if (mListView == null) {
            return;
        }
        View view = mListView.getEmptyView();
        if (view != null) {
            View btn_empty = view.findViewById(R.id.timeline_empty_empty);
            View loading = view.findViewById(R.id.timeline_empty_loading);
            // Swaps the loading indicator in the empty view for the empty-state view.
            btn_empty.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    private void doPullFromEnd() {
        if (!ShareModuleUtil.hasNet(this)) {
            completePullListView();
            CommonToast.makeText(getApplicationContext(), getString(R.string.network_error_tip), Toast.LENGTH_SHORT).show();
        } else {
            // moveNext reports through hasMore whether more pages exist.
            attachAsyncTaskResult(mBabyTimeLineIterator.moveNext(), new AsyncResult<Boolean>() {
                @Override
                public void onSuccess(Boolean hasMore) {
                    if (mListView != null) {
                        // Completion and refresh are posted to the list's queue; the runnable
                        // checks again because the activity may be destroyed before it runs.
                        mListView.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mListView != null) {
                                    mListView.onRefreshComplete();
                                    refreshList();
                                }
                            }
                        });
                    }
                    // The list is still refreshed when no more data exists; the toast only tells
                    // the user.
                    if (!hasMore) {
                        Toast.makeText(ChildTimelineActivity.this, getString(R.string.timeline_nomore_content), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception e) {
                    completePullListView();
                    CommonToast.makeText(getApplicationContext(), getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    private void showUnbindedDialog() {
        PGLog.i("dev", "fuck------------------------");
        // The dialog cannot be dismissed by tapping outside it; its positive button closes it and
        // switches the album through BabyAlbumUtils.
        final CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.user_have_unbind));
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
                BabyAlbumUtils.switchAlbum(ChildTimelineActivity.this);
            }
        };
        dialog.setPositiveOnClickLister(positiveOnClickLister);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    protected void refreshList() {
        // No-op once onDestroy has cleared the adapter.
        if (mAdapter != null) {//网络回调修改列表
            GLogger.v(TAG, "refresh Timeline");
            //刷新列表组装的数据
            BabyTimeLine tmpTimeLine = mBabyTimeLineIterator.getTimeLine();
            // The family from BabyFamilyCache and the album's current baby info are merged into
            // the timeline before the adapter gets it, so each refresh shows the latest values.
            if (tmpTimeLine != null) {
                tmpTimeLine.updateBabyFamily(new BabyFamilyCache(this).getBabyFamily());
                tmpTimeLine.updateBabyInfo(this, Baby360.getMyAlbum().getBabyInfo());
                mAdapter.setBabyTimeLine(tmpTimeLine);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeline_child_title_back:
                onBackPressed();
                break;
            // No break, so after logging the statistics event a title tap falls through to the
            // scroll-to-top case.
            case R.id.timeline_title_txt:
                Statistics.onEvent("首页_首页各按钮点击", "点击顶部bar回到顶部");
                // 继续执行回到顶部
            case R.id.timelime_to_top:
                // Scrolling goes through the workaround rather than straight to the list.
                mAndroidBug36062Workaround.smoothScrollPosition(0);
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        PGLog.i(TAG, "onResume");
        // Title bar colour is set again on every resume.
        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.timeline_color_primary));
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        // The album is flushed and the family fetched again on each resume.
        Baby360.getMyAlbum().flush();
        updateBabyFamily();
    }

    protected void checkTriggerPullRefresh() {
        // Runs at most once per setting of the flag: it clears the flag, shows the refresh
        // indicator and starts a pull from the start.
        if (mAutoPullRefresh) {
            mAutoPullRefresh = false;
            mListView.setStartRefreshing();
            doPullFromStart();
        }
    }

    protected void onPause() {
        super.onPause();
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            // Clears keep-screen-on whenever the screen leaves the foreground.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void startListenUpload() {
        // Gets the pending-upload count from the task for the timeline's baby id and shows it
        // right away, before any observer callback arrives.
        BabyPhotoUploadTask photoUploadTask = Baby360.getAlbumBuffer().getBabyPhotoUploadTask(mBabyTimeLineIterator.getTimeLine().getBabyInfo().babyId);
        if (mAdapter != null) {
            mAdapter.photosToUpload = photoUploadTask.queryDataCountToUpload();
            mAdapter.updateUploadStatus(mListView.getListView());
        }
        BabyAlbumBuffer albumbuffer = Baby360.getAlbumBuffer();
        // java.util.Observable.addObserver does not add an observer that is already registered, so
        // calling this on each onStart leaves one registration per task.
        albumbuffer.getBabyPhotoUploadTask(Baby360.getMyAlbum().getBabyId()).addObserver(this);
        albumbuffer.getBabyStoryUploadTask(Baby360.getMyAlbum().getBabyId()).addObserver(this);
    }

    private void stopListenUpload() {
        // Removes this activity from the same two upload tasks that startListenUpload observes.
        BabyAlbumBuffer albumbuffer = Baby360.getAlbumBuffer();
        albumbuffer.getBabyPhotoUploadTask(Baby360.getMyAlbum().getBabyId()).deleteObserver(this);
        albumbuffer.getBabyStoryUploadTask(Baby360.getMyAlbum().getBabyId()).deleteObserver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Upload state is shown again and listened to each time the screen becomes visible.
        startListenUpload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAdapter != null) {
            // Stops pending image work when the screen is hidden; the list itself is kept.
            mAdapter.cancleAllImageTask();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//界面跳转回来
        // Each request code goes to one ChildTimelineHelper method; most run only for RESULT_OK.
        switch (requestCode) {
            case 1111:
                if (resultCode == RESULT_OK && data != null) {
                    ChildTimelineHelper.insertStory(this, data);
                }
                break;
            case TimeLineAdapter.REQUEST_BODY_INFO:
                if (resultCode == RESULT_OK) {
                    ChildTimelineHelper.updateBodyInfo(this, data);
                }
                break;
            case TimeLineAdapter.REQUEST_CHANGE_COVER:
                if (resultCode == RESULT_OK) {
                    ChildTimelineHelper.updateCover(this, data);
                }
                break;
            case TimeLineAdapter.REQUEST_COMMENT:
                // The comment case runs for any result code and a null intent; the deleted items
                // and the "changed" flag both come from it.
                mDeletedDatas = ChildTimelineHelper.updateFromComment(this, data, resultCode);
                mChangedFromComment = data != null ? data.getBooleanExtra("changed", false) : false;
                break;
            case TimeLineAdapter.REQUEST_FAMILY:
                // The family is reloaded whatever result the family screen returned.
                ChildTimelineHelper.updateBabyFamily(this);
                break;
            case TimeLineAdapter.REQUEST_USER_INFO:
                if (resultCode == RESULT_OK) {
                    ChildTimelineHelper.updateUserInfo(this);
                }
                break;
        }
    }

    public void onEvent(RefreshTimeLineEvent e) {//刷新最新列表
        // Event bus handler: the timeline is refreshed, then the photo upload task for the
        // timeline's baby is asked for its total progress.
        ChildTimelineHelper.refreshTimeline(this);
        if (mBabyTimeLineIterator != null) {
            BabyPhotoUploadTask photoUploadTask = Baby360.getAlbumBuffer()
                    .getBabyPhotoUploadTask(mBabyTimeLineIterator.getTimeLine().getBabyInfo().babyId);
            photoUploadTask.notifyTotalProgress();
        }
    }

    /**
     * Receives BabyInfoChangeEvent from the bus but takes no action.
     */
    public void onEvent(BabyInfoChangeEvent event) {
    }

    public void onEvent(StoryEditedEvent event) {
        // Passes the edited story from the event to the helper.
        ChildTimelineHelper.updateStory(this, event.babyStory);
    }

    private void updateBabyFamily() {
        // Fetches family members asynchronously; errors are ignored and a success after destroy is
        // skipped by the adapter check.
        Baby360.getAlbumManager().getBabyMember().get(new AsyncResult<BabyFamily>() {
            @Override
            public void onSuccess(BabyFamily result) {
                if (mAdapter != null) {
                    mBabyTimeLineIterator.getTimeLine().updateBabyFamily(result);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception error) {
            }
        });
    }

    public void changeStatus(boolean tag) {
        SharedPreferences pref = Baby360.getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        // commit() writes to storage synchronously on the calling thread.
        editor.putBoolean(TIME_LINE_RED_DOT_STATUS, tag);
        editor.commit();
    }

    public boolean getRedDotStatus() {
        SharedPreferences pref = Baby360.getPreferences();
        return pref.getBoolean(TIME_LINE_RED_DOT_STATUS, TIME_LINE_RED_DOT_STATUS_VALUE_DEFAULT);
    }

    public void changeSildeDotStatus(boolean tag) {
        SharedPreferences pref = Baby360.getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        // Separate key from TIME_LINE_RED_DOT_STATUS, with no matching reader in this class.
        editor.putBoolean("SLIDE_SHOW_RED_DOT", tag);
        editor.commit();
    }

    /**
     * 延时停止下拉加载
     */
    private void completePullListView() {
        if (mListView != null) {
            // The pull indicator closes 200 ms later instead of at once; the runnable checks the
            // list again in case onDestroy cleared it first.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                }
            }, 200);
        }
    }

    // 图片上传观察者
    public void update(Observable o, final Object arg) {
        // Upload-task Observer callback; java.util.Observable calls it on the notifying thread, so
        // all work is moved to the UI thread and skipped after destroy.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null || mListView == null) {
                    return;
                }

                // A null or Integer argument is the pending-upload count; null counts as 0.
                if (arg == null || arg instanceof Integer) {//还有待上传的图片
                    mAdapter.photosToUpload = arg instanceof Integer ? (Integer) arg : 0;
                    mAdapter.updateUploadStatus(mListView.getListView());
                    GLogger.i(TAG, "update num=" + mAdapter.photosToUpload);
                } else if (arg instanceof BabyPhoto) {
                    // A BabyPhoto argument is located by its group index, then by equals() among
                    // that group's items.
                    int groupIndex = mAdapter.getGroupObjectIndex(arg);
                    if (groupIndex >= 0 && groupIndex < mAdapter.getCount()) {
                        BabyDataGroup group = (BabyDataGroup) mAdapter.getItem(groupIndex);
                        BabyPhoto photo = null;
                        //arg:观察者变化传回来的item，
                        //group组中的item
                        for (int i = 0; group.getDatas() != null && i < group.getDatas().length; i++) {
                            if (arg.equals(group.getDatas()[i])) {
                                photo = (BabyPhoto) group.getDatas()[i];
                                break;
                            }
                        }

                        // Only a change in upload state touches the view, and the row is found by
                        // the photo used as its tag; the model is updated even if the row is
                        // off-screen.
                        if (photo != null && ((BabyPhoto) arg).isUploaded() != photo.isUploaded()) {
                            ViewGroup itemView = (ViewGroup) mListView.getListView().findViewWithTag(photo);
                            View uploadMark = null;
                            if (itemView != null) {
                                uploadMark = itemView.findViewById(R.id.photo_upload_mark);
                            }
                            if (uploadMark != null) {
                                // An upload state of 1 hides the mark; any other value shows it.
                                uploadMark.setVisibility(((BabyPhoto) arg).isUploaded() == 1 ? View.GONE : View.VISIBLE);
                            }
                            photo.setUploaded(((BabyPhoto) arg).isUploaded());
                        }
                    }
                } else if (arg instanceof BabyStory) {
                    if (mAdapter != null && mAdapter.mItemList != null) {
                        BabyStory observableStory = (BabyStory) arg;
                        // Stories are found in the adapter's item list by equals(); an unknown
                        // story gives -1 and is ignored.
                        int pos = mAdapter.mItemList.indexOf(observableStory);
                        if (pos >= 0) {
                            BabyStory story = (BabyStory) mAdapter.getItem(pos);
                            // The model is updated first, then the mark on the visible row, where
                            // 1 hides it just as for photos.
                            if (story.isUploaded != observableStory.isUploaded) {
                                story.isUploaded = observableStory.isUploaded;
                                ViewGroup itemView = (ViewGroup) mListView.getListView().findViewWithTag(story);
                                View uploadMark = null;
                                if (itemView != null) {
                                    uploadMark = itemView.findViewById(R.id.timeline_story_upload_mark);
                                }
                                if (uploadMark != null) {
                                    uploadMark.setVisibility(observableStory.isUploaded != 1 ? View.VISIBLE : View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    //<editor-fold desc="--------------------------- 顶部悬浮bar动画处理   ---------------------------">
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, the title snaps to whichever end is closer: a rate below 1
        // animates to 0 (fixed title), otherwise to 2 (age string).
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            float rate = getTitleStatusRate();
            animTitleState(rate, rate < 1.0f ? 0.0f : 2.0f);
        }
        if (mAndroidBug36062Workaround != null) {
            mAndroidBug36062Workaround.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // preOffsetY is the previous top of the tracked child minus its current top, e.g. 300 then
        // 280 gives 20 (content moved up); the middle visible child becomes the new tracked view.
        if (view.getChildCount() == 0) {
            return;
        }
        float preOffsetY = 0;
        if (mPreCenterView != null) {
            preOffsetY = mPreViewTop - mPreCenterView.getTop();
        }
        mPreCenterView = view.getChildAt(view.getChildCount() / 2);
        mPreViewTop = mPreCenterView.getTop();
        if (preOffsetY != 0) {
            animTitle(preOffsetY);
        }
    }

    private void animTitleState(float startState, float endState) {
        // A new animation starts only when none is running, so a snap in progress is never
        // replaced.
        if (mTitleAnimator == null || !mTitleAnimator.isRunning()) {
            mTitleAnimator = ValueAnimator.ofFloat(startState, endState);
            mTitleAnimator.setDuration(200);
            mTitleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue();
                    changeTitleStatusByRate(rate);
                }
            });
            mTitleAnimator.start();
        }
    }

    /**
     * 根据状态参数rate，改变相关title样式
     *
     * @param rate 0-2
     */
    private void changeTitleStatusByRate(float rate) {
        // Rate is clamped to 0–2: below 1 the fixed title fades out and moves up, e.g. rate 0.5
        // with height 40 gives alpha 0.5 and translationY -20; at 1 and above the age string fades
        // in from below, e.g. rate 1.5 gives alpha 0.5 and translationY 20.
        int viewHeight = mTitleTxt.getHeight();
        if (rate < 0.0f) {
            rate = 0.0f;
        } else if (rate > 2.0f) {
            rate = 2.0f;
        }
        if (rate < 1.0f) {
            if (mTitleStr != mTitleTxt.getText()) {
                mTitleTxt.setText(mTitleStr);
            }
            mTitleTxt.setAlpha(1.0f - rate);
            mTitleTxt.setTranslationY(-viewHeight * rate);
        } else {
            if (mTitleTxt.getText() != mTitleAgeStr) {
                mTitleTxt.setText(mTitleAgeStr);
            }
            mTitleTxt.setAlpha(rate - 1.0f);
            mTitleTxt.setTranslationY(viewHeight * (2 - rate));
        }
    }

    /**
     * 当前状态参数rate
     *
     * @return 0-2
     */
    private float getTitleStatusRate() {
        // Inverse of changeTitleStatusByRate: the fixed title with alpha 0.25 gives 0.75, and the
        // age string with alpha 0.25 gives 1.25.
        float rate = 0.0f;
        if (mTitleTxt.getText().equals(mTitleStr)) {
            rate = 1.0f - mTitleTxt.getAlpha();
        } else {
            rate = 1.0f + mTitleTxt.getAlpha();
        }
        return rate;
    }

    /**
     * 根据start,end和rate计算color
     *
     * @param rate 0-1.0f
     */
    private int getGradientColor(int startColor, int endColor, float rate) {
        // Interpolates each ARGB channel linearly and truncates to int, e.g. black to white at
        // rate 0.5 gives each colour channel 127.
        int startA = Color.alpha(startColor);
        int startR = Color.red(startColor);
        int startG = Color.green(startColor);
        int startB = Color.blue(startColor);
        int endA = Color.alpha(endColor);
        int endR = Color.red(endColor);
        int endG = Color.green(endColor);
        int endB = Color.blue(endColor);
        return Color.argb((int) (startA + (endA - startA) * rate), (int) (startR + (endR - startR) * rate), (int) (startG + (endG - startG) * rate),
                (int) (startB + (endB - startB) * rate));
    }

    /**
     * 返回悬浮顶部的BabyDayTitle
     *
     * @return BabyDayTitle
     */
    private BabyDayTitle getTitleBabyDayTitle() {
        // Header rows are subtracted from the first visible position, then the search walks back
        // to index 0 for the nearest BabyDayTitle; null when none is found.
        BabyDayTitle dayTitle = null;
        if (mAdapter != null) {
            final ListView lv = mListView.getListView();
            int firstVisiblePos = lv.getFirstVisiblePosition() - lv.getHeaderViewsCount();
            if (mAdapter.getItem(firstVisiblePos) instanceof BabyDayTitle) {
                dayTitle = (BabyDayTitle) mAdapter.getItem(firstVisiblePos);
            } else {
                for (int i = firstVisiblePos; i >= 0; i--) {
                    if (mAdapter.getItem(i) instanceof BabyDayTitle) {
                        dayTitle = (BabyDayTitle) mAdapter.getItem(i);
                        break;
                    }
                }
            }
        }
        return dayTitle;
    }

    /**
     * 标题根据滑动距离动态变化
     */
    private void animTitle(float preOffsetY) {
        // With no day header above, the title resets to the fixed text and the age string is
        // cleared.
        BabyDayTitle dayTitle = getTitleBabyDayTitle();
        if (dayTitle == null) {
            if (mTitleStr != mTitleTxt.getText()) {
                mTitleTxt.setText(mTitleStr);
            }
            mTitleAgeStr = null;
        } else {
            // If the age string is on screen, the new one replaces it at once; otherwise it is
            // only stored for the next switch.
            if (mTitleTxt.getText() == mTitleAgeStr) {
                mTitleAgeStr = dayTitle.getBabyAgeStr();
                if (mTitleTxt.getText() != mTitleAgeStr) {
                    mTitleTxt.setText(mTitleAgeStr);
                }
            } else {
                mTitleAgeStr = dayTitle.getBabyAgeStr();
            }
            int viewHeight = mTitleTxt.getHeight();
            // Skipped while a snap animation runs or before layout gives a height; 20 px of
            // movement at height 40 adds 20 / 40 / 2 = 0.25 to the rate.
            if (viewHeight != 0 && (mTitleAnimator == null || !mTitleAnimator.isRunning())) {
                float rate = getTitleStatusRate();
                rate += preOffsetY / viewHeight / 2.0f;
                changeTitleStatusByRate(rate);
            }
        }
    }
    //</editor-fold>
}
