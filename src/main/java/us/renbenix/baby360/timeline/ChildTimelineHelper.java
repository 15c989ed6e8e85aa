/*
 * Static helpers that keep ChildTimelineActivity's list in step with results from other screens
 * and with reloads of the timeline. Each reads or writes the activity's adapter, item list,
 * pull-to-refresh list view and timeline iterator directly, so those fields must be set up first;
 * most of the helpers return early on a null adapter. Updates follow one pattern: change the
 * model, call notifyDataSetChanged or patch a visible row found by its tag, then post a
 * setSelection to the list view so the scroll happens after the new layout. Height, weight, cover,
 * story and comment results arrive as Intent extras.
 */
package us.renbenix.baby360.timeline;

import Ptr.PtrListView;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyDataHelper;
import us.renbenix.baby360.timeline.model.BabyDayTitle;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeLine;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.lib.async.AsyncSuccessResult;

/**
 * 宝宝时间轴界面的辅助方法
 */
public class ChildTimelineHelper {

    public static final String TAG = ChildTimelineHelper.class.getSimpleName();

    /**
     * Reloads from the first page: moveFirst starts an async load, and attachAsyncTaskResult
     * routes its outcome to this callback.
     */
    public static void refreshTimeline(final ChildTimelineActivity activity) {
        activity.attachAsyncTaskResult(activity.mBabyTimeLineIterator.moveFirst(),
                new AsyncSuccessResult<Boolean>() {
                    @Override
                    public void onSuccess(Boolean hasMore) {
                        // Posting to the list view runs the UI work on the main thread; mode BOTH
                        // re-enables pulling from both ends once loading has finished.
                        activity.mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.refreshList();
                                activity.checkTriggerPullRefresh();
                                activity.setTimelineLoadingComplete();
                                if (activity.mListView != null) {
                                    activity.mListView.setMode(PtrListView.Mode.BOTH);
                                }
                            }
                        });
                    }

                    // On failure the list is not rebuilt, but the loading state still ends and
                    // pull-to-refresh is re-enabled, so the screen is not left stuck in loading.
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        activity.mListView.setMode(PtrListView.Mode.BOTH);
                        activity.setTimelineLoadingComplete();
                        activity.checkTriggerPullRefresh();
                    }
                }
        );
    }


    /**
     * Applies a height and weight edit to the matching day header. A missing daytime extra gives
     * -1 and missing sizes give 0.0, so a result without a day matches no header unless one has a
     * day time of -1.
     */
    public static void updateBodyInfo(final ChildTimelineActivity activity, Intent data) {
        if(null == data || null == activity.mAdapter || null == activity.mBabyTimeLineIterator){
            return;
        }
        long daytime = data.getLongExtra("babydayinfo_update_daytime", -1);
        float h = data.getFloatExtra("height", 0.0f);
        float w = data.getFloatExtra("weight", 0.0f);
        if(null != activity.mAdapter.mItemList) {
            List<Object> itemList = activity.mAdapter.mItemList;
            BabyDayTitle updateItem = null;
            // Only the first BabyDayTitle with the same day time is updated.
            for(int i = 0; i < itemList.size(); i++) {
                Object item = itemList.get(i);
                if (item instanceof BabyDayTitle){
                    BabyDayTitle dayTitle = (BabyDayTitle) item;
                    if(daytime == dayTitle.getDayTime()) {
                        dayTitle.updateBodyInfo(activity, h, w);
                        updateItem = dayTitle;
                        break;
                    }
                }
            }
            if(null != updateItem) {
                // Rows are tagged with their model object, so this finds the header only while it
                // is on screen; an off-screen header receives just the model change.
                View view = activity.mListView.getListView().findViewWithTag(updateItem);
                if(null != view) {
                    TextView textBodyInfo = (TextView) view.findViewById(R.id.timeline_day_title_info);
                    TextView textDaysAge = (TextView) view.findViewById(R.id.timeline_day_title_age);
                    // The age view is looked up only for this check; its text is not changed.
                    if(textBodyInfo == null || textDaysAge == null) {
                        return;
                    }
                    // An empty info string hides the line instead of showing a blank row.
                    if(TextUtils.isEmpty(updateItem.getBabyInfoStr())){
                        textBodyInfo.setVisibility(View.GONE);
                    }else{
                        textBodyInfo.setText(updateItem.getBabyInfoStr());
                        textBodyInfo.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public static void updateCover(ChildTimelineActivity activity, Intent data) {
        if (data != null) {
            String filePath = data.getStringExtra("filePath");
            String coverPathUri = "file://" + filePath;
            Baby360.getMyAlbum().setCoverUri(coverPathUri);
            GLogger.i(TAG, "set Cover:" + filePath);
            if (activity.mAdapter != null) {
                activity.mAdapter.loadCover(activity.mListView, coverPathUri);
            }
        }
    }

    public static void recoveryDefaultCover(ChildTimelineActivity activity) {
        resetCover(activity);
    }

    public static void resetCover(ChildTimelineActivity activity) {
        if (activity.mAdapter != null) {
            activity.mAdapter.loadCover(activity.mListView, null);
        }
    }

    /**
     * Returns the deleted list for the caller to act on, or null when there is no result Intent;
     * the list is returned even when the adapter is not ready.
     */
    public static ArrayList<Parcelable> updateFromComment(final ChildTimelineActivity activity, Intent data, int resultCode) {
        /**
         * 更新timeline界面上的内容，如评论。
         */
        if (data == null) {
            return null;
        }

        /**
         * 读取被删除的对象
         */
        ArrayList<Parcelable> deletedList = data.getParcelableArrayListExtra("deleted");

        final Parcelable curPhoto = data.getParcelableExtra("cur_photo");

        boolean dataChange = data.getBooleanExtra("changed", false);

        if (activity.mAdapter != null && activity.mAdapter.mItemList != null) {
            // Only an OK result re-attaches the timeline, but the adapter is refreshed for any
            // result code.
            if (resultCode == Activity.RESULT_OK) {
                /**
                 * 更新实体数据
                 */
                BabyTimeLine timeLine = activity.mBabyTimeLineIterator.getTimeLine();
                if (dataChange) {
                    timeLine.notifyDataListChanged();
                }

                activity.mAdapter.setBabyTimeLine(timeLine);
            }
            /**
             * 刷新适配器
             */
            activity.mAdapter.notifyDataSetChanged();

            boolean changed = data.getBooleanExtra("changedDate", false);

            /**
             * 如果适配器是空的，重新刷新
             */
            if ((activity.mAdapter.isEmpty() || activity.mAdapter.hasEmpty())
            		&& (activity.mListView != null) && changed)
            {
            	// Starts a pull refresh only when the date changed and the adapter is empty or
            	// reports hasEmpty.
            	activity.mListView.setStartRefreshing();
            }

            /**
             * 如果当前显示界面不包含当前索引的对象，则滚动到改该对象的位置
             */
            if (activity.mListView.getListView().findViewWithTag(curPhoto) == null) {
                // Defaults to 0, so a current item of any other type, or none, scrolls to the
                // first data row. Photos and videos are located by their group's index and stories
                // by their own position in the item list. indexOf gives -1 for a story that is not
                // in the list, and that skips the scroll.
                int index = 0;

                if (curPhoto instanceof BabyPhoto) {
                    index = activity.mAdapter.getGroupObjectIndex(curPhoto);
                }else if (curPhoto instanceof BabyVideo){
                    index = activity.mAdapter.getGroupObjectIndex(curPhoto);
                } else if (curPhoto instanceof BabyStory) {
                    index = activity.mAdapter.mItemList.indexOf(curPhoto);
                }

                /**
                 * 滚动到该索引位置
                 */
                if (index >= 0) {
                    final int i = index;
                    activity.mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            ListView listView = activity.mListView.getListView();
                            // Selection positions count header views, so item 3 with one header
                            // row selects position 4.
                            listView.setSelection(i + listView.getHeaderViewsCount());
                        }
                    });
                }
            }
        }
        return deletedList;
    }

    /**
     * Family changes need a full reload from the first page.
     */
    public static void updateBabyFamily(final ChildTimelineActivity activity) {
        refreshTimeline(activity);
    }

    public static void updateUserInfo(final ChildTimelineActivity activity) {
        /**
         * 更新用户信息，如果发生成功，则刷新适配器
         */
        updateBabyFamily(activity);
    }

    /**
     * The story arrives in the Intent and is merged into the album's shared timeline rather than
     * through the activity's iterator.
     */
    public static void insertStory(final ChildTimelineActivity activity, Intent data) {
        BabyStory story = data.getParcelableExtra("story");
        if (story == null || activity.mAdapter == null) {
            return;
        }
        BabyTimeLine timeLine = Baby360.getMyAlbum().getBabyTimeLineIterator().getTimeLine();

        List<BabyData> dataList = timeLine.getBabyDataList();
        if (dataList == null) {
            dataList = new ArrayList<BabyData>();
        }

        if (dataList.size() == 0) {
            dataList.add(story);
        } else {
            // Keeps the list newest first by inserting before the first entry whose timestamp is
            // not later than the story's day. With timestamps 300, 200, 100 and a day of 250, the
            // story goes in at index 1; with a day of 50, no entry qualifies, so the last-index
            // check appends it. A story with an equal timestamp is placed ahead of the existing
            // entry.
            for (int i = 0; i < dataList.size(); i++) {
                long ds = BabyDataHelper.getTimeStamp(dataList.get(i));
                if (story.day >= ds) {
                    dataList.add(i, story);
                    break;
                }

                if (i == dataList.size() - 1) {
                    dataList.add(story);
                    break;
                }
            }
        }

        try {
            timeLine.setBabyDataList(dataList);
            activity.mAdapter.setBabyTimeLine(timeLine);
            activity.mAdapter.notifyDataSetChanged();
            // The index is looked up after the adapter has been given the new timeline, and the
            // scroll is posted so it runs after the new data is laid out.
            final int index = activity.mAdapter.getItemIndex(story);
            if (index >= 0) {
                activity.mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        ListView listView = activity.mListView.getListView();
                        listView.setSelection(index + listView.getHeaderViewsCount());
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while applying the list is printed and swallowed, and no scroll happens.
            e.printStackTrace();
        }
    }

    public static void updateStory(final ChildTimelineActivity activity, BabyStory story) {
        if(story == null || activity.mAdapter == null ){
            return;
        }
        if (activity.mAdapter.mItemList != null) {

            // indexOf matches by equals, so an edited copy replaces the stored story in place; a
            // story not found in the list leaves the adapter untouched.
            int index = activity.mAdapter.mItemList.indexOf(story);
            if(index >= 0 && index <= activity.mAdapter.mItemList.size()) {
                activity.mAdapter.mItemList.set(index, story);
                activity.mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Sets the slideshow and timeline red-dot flags to the same value; commit writes them
     * synchronously.
     */
    public static void changeNewMsgIndicatorStatus(boolean isShown){
        SharedPreferences preferences = Baby360.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SLIDE_SHOW_RED_DOT" ,isShown);
        editor.putBoolean("TIME_LINE_RED_DOT_STATUS" ,isShown);
        editor.commit();
    }
}
