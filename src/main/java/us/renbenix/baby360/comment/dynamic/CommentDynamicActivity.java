/*
 * Shows the signed-in user's comment messages in a pull-to-refresh list, optionally narrowed to
 * one baby when the FILTER_BABYID extra is set. A BabyMessageIterator supplies pages as async
 * tasks: moveFirst on start, reset on a pull from the top, and moveNext on a pull from the bottom.
 * Each result passes through filterMessage before it reaches the shared mList that the adapter
 * renders. Tapping a row marks it read and opens the commented photo, video or story in
 * CommentPicActivity. New-message flags are cleared after the first load and again on destroy,
 * scoped by whether a baby filter is active.
 */
package us.renbenix.baby360.comment.dynamic;

import Ptr.PtrListView;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.comment.BabyMessageIterator;
import us.renbenix.baby360.comment.CommentPicActivity;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.TimelineHelper;
import us.renbenix.baby360.timeline.model.BabyMessage;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskFragmentActivity;

/**
 * 评论动态
 */
public class CommentDynamicActivity extends AsyncTaskFragmentActivity implements View.OnClickListener, CommentCleanDialog.CommentClickListener,
        PtrListView.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * 日志TAG
     **/
    private static final String TAG = CommentDynamicActivity.class.getSimpleName();
    /**
     * Boolean intent extra; when true, the list starts a pull-to-refresh right after setup or when
     * a new intent arrives.
     */
    public static final String AUTO_PULL_REFRESH = "AUTO_PULL_REFRESH";

    /**
     * Intent extra holding a baby id; a non-empty value limits the shown messages to that baby and
     * scopes flag clearing to the current album.
     */
    public  static final  String FILTER_BABYID = "filter_babyid";

    private TitleView mTitleView;
    private PtrListView mListView;
    private CommentDynamicAdapter mAdapter;
    /**
     * Pages through comment messages; its moveFirst, reset and moveNext tasks feed the list.
     */
    private BabyMessageIterator mCommentMessageIterator;

    private CommentCleanDialog mDialog;

    /**
     * Filtered messages currently shown. The adapter holds the same reference, so in-place changes
     * here reach it on the next notify.
     */
    private List<BabyMessage> mList;
    /**
     * Options for the clear action sheet; it holds only the clear-all label.
     */
    private String[] mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login the activity closes and opens the timeline instead; the return keeps
        // view setup and data loading from running.
        if (!Baby360.getAppUser().isLogin()) {
            finish();
            TimeLineActivity.launch(this);
            return;
        }

        setContentView(R.layout.comment_dynamic_activity);

        initViews();
        initValues();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later filterMessage and showAlbumMessagesOnly calls
        // read the new extras.
        setIntent(intent);

        Boolean autoPull = intent.getBooleanExtra(AUTO_PULL_REFRESH, false);
        if (autoPull) {
            mListView.setStartRefreshing();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTitleView.setBackgroundColor(this.getResources().getColor(R.color.title_bar_bg));
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        mTitleView = (TitleView) findViewById(R.id.f_dynamic_comment_title_view);
        mTitleView.setTiTleText(getString(R.string.message_list_title));
        mTitleView.setRightBtnText(getString(R.string.message_clear));
        // The clear button stays disabled until a load returns messages.
        mTitleView.getRightBtn().setEnabled(false);

        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.title_right_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.title_right_btn).setOnClickListener(this);

        mListView = (PtrListView) findViewById(R.id.lv_dynamic_comment);
        mListView.setMode(PtrListView.Mode.BOTH);
        mListView.setScrollingWhileRefreshingEnabled(true);
        // The footer text is set in a posted runnable, so it runs on a later pass of the UI loop
        // after the list view is set up.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                /**设置最底部文字*/
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.comment_dynamic_loadmore));
                mListView.setFooterText(sb.toString());
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initValues() {

        mInfo = new String[]{getString(R.string.message_clear_all)};

        mCommentMessageIterator = new BabyMessageIterator(this.getApplicationContext());
        mList = new ArrayList<BabyMessage>();
        mAdapter = new CommentDynamicAdapter(this, mList);

        mListView.getListView().setEmptyView(findViewById(R.id.message_empty_bg));
        mListView.getListView().setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.getListView().setOnItemClickListener(this);
        // Loads the first page; on success the filtered list replaces mList.
        attachAsyncTaskResult(mCommentMessageIterator.moveFirst(), new AsyncResult<List<BabyMessage>>() {

            @Override
            public void onSuccess(List<BabyMessage> babyCommentMessages) {
                mList = filterMessage(babyCommentMessages);
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();

                // babyCommentMessages is the same list that filterMessage trimmed in place. With a
                // filter active, the clear button is therefore enabled only if messages for that
                // baby remain.
                mTitleView.getRightBtn().setEnabled(!babyCommentMessages.isEmpty());
                // Flags are cleared once the first page is shown; the tab indicator is then
                // switched off only if the album manager counts no new messages.
                clearNewMessageFlags();

                // 判断是否要清除动态tab的新消息提示
                if (Baby360.getAlbumManager().getNewMessageCount() <= 0) {
                    TimelineHelper.changeNewMsgIndicatorStatus(false);
                }
            }

            @Override
            public void onError(Exception e) {
                CommonToast.makeText(CommentDynamicActivity.this, getString(R.string.network_error_tip), Toast.LENGTH_LONG).show();
            }
        });

        // Checked after the adapter and refresh listener are attached, so the triggered refresh
        // reaches onPullStartToRefresh.
        Boolean autoPull = getIntent().getBooleanExtra(AUTO_PULL_REFRESH, false);
        if (autoPull) {
            mListView.setStartRefreshing();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                Statistics.SlideMenu.pushCenterEvent("点击返回按钮");
                break;
            // Opens the action sheet with the single option held in mInfo.
            case R.id.title_right_btn:
                Statistics.SlideMenu.pushCenterEvent("点击清空");
                showActionSheet(mInfo);
                break;
        }
    }

    @Override
    public void onCommentItemClick(int ResID) {
        switch (ResID) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLogger.i(TAG, "onDestroy");
        // Dismissed before the activity goes away; the field is nulled so the instance is no
        // longer held.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // Clears new-message flags again, so flags set after the first load are cleared as well.
        clearNewMessageFlags();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is reduced by one before indexing the adapter, so position 1 maps to
        // the first message.
        BabyMessage commentMessage = (BabyMessage) mAdapter.getItem(position - 1);

        // A new message is marked read in two places: locally, so the red dot disappears on the
        // notify below, and in the album store.
        if (commentMessage.isNew == 1){
            Statistics.SlideMenu.pushCenterEvent("点击新消息");
            commentMessage.isNew = 0;
            // 清空通知消息
            Baby360.getMyAlbum().clearNewCommentMessageFlag(commentMessage);
        } else {
            Statistics.SlideMenu.pushCenterEvent("点击旧消息");
        }

        mAdapter.notifyDataSetChanged();

        // dataType 1, 2 and 3 open a photo, a video or a story; any other type only updates the
        // read state. When the item is not found locally, a placeholder carrying just the data id
        // and baby id is passed on.
        if (commentMessage.dataType == 1) {
            BabyPhoto babyPhoto = Baby360.getBabyPhoto(commentMessage.dataId);
            if (babyPhoto == null) {
                babyPhoto = new BabyPhoto();
                babyPhoto.picId = commentMessage.dataId;
                babyPhoto.babyId = commentMessage.babyId;
            }
            gotoCommentPic(babyPhoto);
        }else if (commentMessage.dataType == 2) {
            BabyVideo babyVideo = Baby360.getBabyVideo(commentMessage.dataId);
            if (babyVideo == null) {
                babyVideo = new BabyVideo();
                babyVideo.vId = commentMessage.dataId;
                babyVideo.babyId = commentMessage.babyId;
            }
            gotoCommentVideo(babyVideo);
        }
        else if (commentMessage.dataType == 3) {
            BabyStory babyStory = Baby360.getBabyStory(commentMessage.dataId);
            if (babyStory == null) {
                babyStory = new BabyStory();
                babyStory.storyId = commentMessage.dataId;
                babyStory.babyId = commentMessage.babyId;
            }
            gotoCommentStory(babyStory);
        }
    }


    /**
     * Opens CommentPicActivity with the item as click_photo and a one-item photo_list; the video
     * and story variants below send the same two extras.
     */
    private void gotoCommentPic(BabyPhoto babyPhoto) {
        Statistics.onEvent("大图_大图页面PV", "从消息列表进入");

        ArrayList<BabyPhoto> newPhotos = new ArrayList<BabyPhoto>();
        newPhotos.add(babyPhoto);
        Intent intent = new Intent(this, CommentPicActivity.class);
        intent.putExtra("click_photo", babyPhoto);
        intent.putParcelableArrayListExtra("photo_list", newPhotos);
        startActivity(intent);
    }

    private void gotoCommentVideo(BabyVideo BabyVideo) {
        Statistics.onEvent("视频详情页面_视频页面PV", "从消息列表进入");

        ArrayList<BabyVideo> newPhotos = new ArrayList<BabyVideo>();
        newPhotos.add(BabyVideo);
        Intent intent = new Intent(this, CommentPicActivity.class);
        intent.putExtra("click_photo", BabyVideo);
        intent.putParcelableArrayListExtra("photo_list", newPhotos);
        startActivity(intent);
    }

    private void gotoCommentStory(BabyStory BabyStory) {
        Statistics.onEvent("寄语详情页面_寄语页面PV", "从消息列表进入");

        ArrayList<BabyStory> newPhotos = new ArrayList<BabyStory>();
        newPhotos.add(BabyStory);
        Intent intent = new Intent(this, CommentPicActivity.class);
        intent.putExtra("click_photo", BabyStory);
        intent.putParcelableArrayListExtra("photo_list", newPhotos);
        startActivity(intent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clears all stored comment messages whatever option index was chosen, then empties the
        // shown list; setList notifies the adapter.
        Baby360.getMyAlbum().clearAllCommentMessages();

        mList.clear();
        mAdapter.setList(mList);

        mTitleView.getRightBtn().setEnabled(false);
    }

    @Override
    public void onPullStartToRefresh(final PtrListView refreshView) {
        // reset restarts paging, so the loaded page replaces mList rather than extending it.
        attachAsyncTaskResult(mCommentMessageIterator.reset(), new AsyncResult<List<BabyMessage>>() {

            @Override
            public void onSuccess(List<BabyMessage> babyCommentMessages) {
                mList = filterMessage(babyCommentMessages);
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                refreshView.onRefreshComplete();
                mTitleView.getRightBtn().setEnabled(!babyCommentMessages.isEmpty());
            }

            @Override
            public void onError(Exception e) {
                refreshView.onRefreshComplete();
                CommonToast.makeText(CommentDynamicActivity.this, getString(R.string.network_error_tip), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPullEndToRefresh(final PtrListView refreshView) {
        // Appends the next page to mList. With a filter active, a page whose messages all belong
        // to other babies adds nothing.
        attachAsyncTaskResult(mCommentMessageIterator.moveNext(), new AsyncResult<List<BabyMessage>>() {

            @Override
            public void onSuccess(List<BabyMessage> babyCommentMessages) {
                mList.addAll(filterMessage(babyCommentMessages));
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                // In both outcomes, completion waits 800 ms before the refresh state is closed.
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                }, 800);
            }

            @Override
            public void onError(Exception e) {
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                }, 800);
                CommonToast.makeText(CommentDynamicActivity.this, getString(R.string.network_error_tip), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * True when FILTER_BABYID holds a non-empty baby id; a missing or empty extra means messages
     * from all albums are shown.
     */
    private boolean showAlbumMessagesOnly() {
        if (getIntent() != null) {
            String fliterBabyId = getIntent().getStringExtra(FILTER_BABYID);
            if (!TextUtils.isEmpty(fliterBabyId)) {
                return true;
            }
        }
        return false;//default show all album's messages
    }

    /**
     * 按宝贝ID过滤消息
     */
    private List<BabyMessage> filterMessage(List<BabyMessage> origin){
        // A null page yields null and skips filtering.
        if (origin == null) {
            return null;
        }
        String fliterBabyId = null;
        if (getIntent() != null) {
            fliterBabyId = getIntent().getStringExtra(FILTER_BABYID);
        }
        // Filtering removes messages from origin in place and returns that same list. For example,
        // filter id b1 over babyIds b1, b2, b1 leaves the two b1 messages. With no filter, the
        // list is returned unchanged.
        if (!TextUtils.isEmpty(fliterBabyId)) {
            for (Iterator<BabyMessage> iterator = origin.iterator(); iterator.hasNext();){
                BabyMessage msg = iterator.next();
                if (!fliterBabyId.equals(msg.babyId)) {
                    iterator.remove();
                }
            }
        }
        return origin;
    }

    private void clearNewMessageFlags(){
        // With a baby filter, only the current album's flags are cleared; otherwise the album
        // manager's flags are cleared.
        if (showAlbumMessagesOnly()) {
            Baby360.getMyAlbum().clearAllNewMessageFlags();
        } else {
            Baby360.getAlbumManager().clearAllNewMessageFlags();
        }
    }
}
