/*
 * Static helpers that keep a TimeLineActivity's adapter and list view in step with the album's
 * timeline after another screen returns a result or cached family or baby data changes. Most
 * methods read extras from a result Intent, patch either the BabyTimeLine or the adapter's item
 * list, then hand the timeline back with setBabyTimeLine and call notifyDataSetChanged so the list
 * redraws; several also post a setSelection to scroll to the affected item. The activity's
 * mAdapter, mListView and mBabyTimeLineIterator are shared state read directly, and
 * refreshTimeline is what assigns the iterator; some methods return early while it is null, others
 * fetch the timeline from the album instead. Invite prompts are tracked per baby id in the default
 * SharedPreferences, read by checkInvite and cleared by setInvited.
 */
package us.renbenix.baby360.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyDataGroup;
import us.renbenix.baby360.timeline.model.BabyDataHelper;
import us.renbenix.baby360.timeline.model.BabyDayTitle;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeLine;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.lib.async.AsyncSuccessResult;

public class TimelineHelper {
    public static final String TAG = TimelineHelper.class.getSimpleName();

    /**
     * Replaces the activity's iterator with a fresh one from the album and ties the async
     * moveFirst to the activity, so the list is rebuilt only when loading succeeds;
     * checkTriggerPullRefresh runs on both success and error.
     */
    public static void refreshTimeline(final TimeLineActivity activity) {
        activity.mBabyTimeLineIterator = Baby360.getMyAlbum().getBabyTimeLineIterator();
        activity.attachAsyncTaskResult(activity.mBabyTimeLineIterator.moveFirst(), new AsyncSuccessResult<Boolean>() {
            @Override
            public void onSuccess(Boolean babyTimeLine) {
                activity.refreshList();
                activity.checkTriggerPullRefresh();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // A load error is shown only when the adapter is in its empty state, so items
                // already on screen stay visible after a failed reload.
                if (activity.mAdapter != null && activity.mAdapter.hasEmpty()) {
                    activity.mAdapter.setLoadError();
                }
                activity.checkTriggerPullRefresh();
            }
        });

    }

    /**
     * Finds the BabyDayTitle whose day time matches the returned extra, stores the new height and
     * weight on it, and then patches that title's visible row in place rather than rebuilding the
     * whole list.
     */
    public static void updateBodyInfo(TimeLineActivity activity, Intent data) {
        if(data == null || activity.mAdapter == null || activity.mBabyTimeLineIterator == null) {
            return;
        }
        // Missing extras default to -1 for the day and 0 for height and weight; a day of -1
        // matches only a title whose day time is -1.
        long dayTime = data.getLongExtra("babydayinfo_update_daytime", -1);
        float height = data.getFloatExtra("height", 0);
        float weight = data.getFloatExtra("weight", 0);

        if(activity.mAdapter.mItemList == null) {
            return;
        }

        List<Object> itemList = activity.mAdapter.mItemList;
        BabyDayTitle updatedDayTitle = null;
        for(int i=0;i<itemList.size();i++) {
            Object obj = itemList.get(i);
            if(obj instanceof BabyDayTitle) {
                BabyDayTitle dayTitle = (BabyDayTitle)obj;
                if(dayTitle.getDayTime() == dayTime) {
                    dayTitle.updateBodyInfo(activity, height, weight);
                    updatedDayTitle = dayTitle;
                    // Stops at the first matching title, so any later title with the same day time
                    // is left unchanged.
                    break;
                }
            }
        }
        if(updatedDayTitle != null) {
            // Rows are looked up by their BabyDayTitle tag, so when the row is not currently
            // attached to the list nothing further is done here.
            View convertView =  activity.mListView.getListView().findViewWithTag(updatedDayTitle);
            if(convertView != null) {
                TextView bodyInfoTxt = (TextView)convertView.findViewById(R.id.timeline_day_title_info);
                TextView ageTxt = (TextView)convertView.findViewById(R.id.timeline_day_title_age);
                ViewGroup aboveLayout = (ViewGroup) convertView.findViewById(R.id.timeline_day_title_above);
                if (bodyInfoTxt == null || ageTxt == null || aboveLayout == null) {
                    return;
                }
                RelativeLayout.LayoutParams  aboveLp = (RelativeLayout.LayoutParams)aboveLayout.getLayoutParams();
                if(aboveLp == null) {
                    return;
                }

                // With no info text the above-block gets CENTER_VERTICAL; with text, passing 0 as
                // the anchor removes that rule again, so the row can switch either way on repeated
                // updates.
                if(TextUtils.isEmpty(updatedDayTitle.getBabyInfoStr())) {
                    bodyInfoTxt.setVisibility(View.GONE);
                    aboveLp.addRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    bodyInfoTxt.setText(updatedDayTitle.getBabyInfoStr());
                    bodyInfoTxt.setVisibility(View.VISIBLE);
                    aboveLp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                }
            }
        }
    }

    public static void updateCover(TimeLineActivity activity, Intent data) {
        if (data != null) {
            String imgPath = data.getStringExtra("filePath");
            String uri = "file://" + imgPath;
            Baby360.getMyAlbum().setCoverUri(uri);
            GLogger.i(TAG, "set Cover:" + imgPath);
            if (activity.mAdapter != null) {
                activity.mAdapter.loadCover(activity.mListView, uri);
            }
        }
    }

    public static void recoveryDefaultCover(TimeLineActivity activity) {
        resetCover(activity);
    }

    /**
     * Passing null to loadCover is how the cover is reset; recoveryDefaultCover delegates here.
     */
    public static void resetCover(TimeLineActivity activity) {
        if (activity.mAdapter != null) {
            activity.mAdapter.loadCover(activity.mListView, null);
        }

    }

    /**
     * After a comment screen returns, refreshes the adapter and, if the item that screen showed
     * has no row on screen, scrolls to it. Only RESULT_OK pushes the album's timeline into the
     * adapter; any other result just notifies.
     */
    public static void updateFromComment(final TimeLineActivity activity, Intent data, int resultCode) {
        if (data != null) {
            Parcelable obj = data.getParcelableExtra("cur_photo");
            boolean changed = data.getBooleanExtra("changed", false);
            int index = 0;
            if (activity.mAdapter != null && activity.mAdapter.mItemList != null) {

                if (resultCode == Activity.RESULT_OK) {
                    BabyTimeLine babyTimeLine = Baby360.getMyAlbum().getBabyTimeLineIterator().getTimeLine();

                    // The timeline rebuilds its derived list only when the returned changed flag
                    // is set.
                    if (changed) {
                        babyTimeLine.notifyDataListChanged();
                    }
                    activity.mAdapter.setBabyTimeLine(babyTimeLine);
                }
                activity.mAdapter.notifyDataSetChanged();
                boolean changedDate = data.getBooleanExtra("changedDate", false);
                // A date change that leaves the adapter empty or in its empty state starts the
                // pull-to-refresh.
                if ((activity.mAdapter.isEmpty() || activity.mAdapter.hasEmpty()) && activity.mListView != null && changedDate) {
                    activity.mListView.setStartRefreshing();
                }
                // No tagged view means the item's row is not on screen. Photos and videos scroll
                // to their group row, stories to their own index in mItemList, anything else to
                // item 0. Example: a photo grouped at item 4 with one header view selects position
                // 5.
                if (activity.mListView.getListView().findViewWithTag(obj) == null) {
                    if (obj instanceof BabyPhoto) {
                        index = activity.mAdapter.getGroupObjectIndex(obj);
                    } else if (obj instanceof BabyVideo) {
                        index = activity.mAdapter.getGroupObjectIndex(obj);
                    } else if (obj instanceof BabyStory) {
                        index = activity.mAdapter.mItemList.indexOf(obj);
                    } else {
                        index = 0;
                    }

                    // A story not found in mItemList gives -1, and no scroll happens.
                    if (index >= 0) {
                        final int i = index;
                        // Posted so setSelection runs after the list has handled the data set just
                        // notified.
                        activity.mListView.post(new Runnable() {

                            @Override
                            public void run() {
                                ListView listView = activity.mListView.getListView();
                                listView.setSelection(i + listView.getHeaderViewsCount());
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Reloads the family from BabyFamilyCache, applies it to the iterator's timeline, rebuilds the
     * derived list and redraws; updateUserInfo reuses this path.
     */
    public static void updateBabyFamily(TimeLineActivity activity) {
        if (activity == null || activity.mAdapter == null || activity.mBabyTimeLineIterator == null) {
            return;
        }
        activity.mAdapter.updateInviteStatus(true);
        BabyTimeLine babyTimeLine = activity.mBabyTimeLineIterator.getTimeLine();
        BabyFamily babyFamily = new BabyFamilyCache(activity).getBabyFamily();
        babyTimeLine.updateBabyFamily(babyFamily);
        babyTimeLine.notifyDataListChanged();
        activity.mAdapter.setBabyTimeLine(babyTimeLine);
        activity.mAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the cached BabyInfo to the album's timeline and hands it to the adapter; unlike
     * updateBabyFamily it does not call notifyDataSetChanged here.
     */
    public static void updateBabyInfo(TimeLineActivity activity) {
        BabyTimeLine babyTimeLine = Baby360.getMyAlbum().getBabyTimeLineIterator().getTimeLine();
        BabyInfo babyInfo = new BabyInfoCache(activity).getBabyInfo();

        if (activity.mAdapter != null) {
            babyTimeLine.updateBabyInfo(activity, babyInfo);
            activity.mAdapter.setBabyTimeLine(babyTimeLine);
        }
    }

    public static void updateUserInfo(TimeLineActivity activity) {
        updateBabyFamily(activity);
    }

    /**
     * Inserts the returned story into the timeline's data list so the list stays ordered newest
     * first, then scrolls to it. data must not be null, because the extra is read before any
     * check.
     */
    public static void insertStory(final TimeLineActivity activity, Intent data) {
        BabyStory babyStory = data.getParcelableExtra("story");
        if (babyStory == null || activity.mAdapter == null) {
			return;
		}
        BabyTimeLine babyTimeLine = Baby360.getMyAlbum().getBabyTimeLineIterator().getTimeLine();
        List<BabyData> dataList = babyTimeLine.getBabyDataList();
        if (dataList == null) {
            dataList = new ArrayList<BabyData>();
        }
        // The story goes before the first entry whose timestamp is not newer than its day, or at
        // the end if every entry is newer. Example: timestamps 300, 200, 100 and day 150 insert at
        // index 2; day 50 reaches the last entry unmatched and is appended.
        if (dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                long time = BabyDataHelper.getTimeStamp(dataList.get(i));
                if (babyStory.day >= time) {
                    dataList.add(i, babyStory);
                    break;
                } else if (i == dataList.size() - 1) {
                    dataList.add(babyStory);
                    break;
                }
            }
        } else {
            dataList.add(babyStory);
        }

        // Errors while applying the list or scrolling are printed and swallowed; the story may
        // already be in the data list by then.
        try {
            babyTimeLine.setBabyDataList(dataList);
            activity.mAdapter.setBabyTimeLine(babyTimeLine);
            activity.mAdapter.notifyDataSetChanged();
            // Index is looked up after notifyDataSetChanged so it reflects the rebuilt item list.
            final int index = activity.mAdapter.getItemIndex(babyStory);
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
            e.printStackTrace();
        }

    }

    /**
     * Replaces the entry equal to the returned story in mItemList with the returned instance and
     * redraws, without rebuilding the timeline; a story not found there is ignored.
     */
    public static void updateStory(TimeLineActivity activity, BabyStory babyStory) {
        if (babyStory != null && activity.mAdapter != null && activity.mAdapter.mItemList != null) {
            int index = activity.mAdapter.mItemList.indexOf(babyStory);
            if (index >= 0 && index <= activity.mAdapter.mItemList.size()) {
                activity.mAdapter.mItemList.set(index, babyStory);
                activity.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the same flag under both red-dot keys in the app's preferences; commit saves
     * synchronously.
     */
    public static void changeNewMsgIndicatorStatus(boolean flag) {
        SharedPreferences sharedPreferences = Baby360.getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SLIDE_SHOW_RED_DOT", flag);
        editor.putBoolean("TIME_LINE_RED_DOT_STATUS", flag);
        editor.commit();
    }

    /**
     * Returns the invite card to show, or null. Both prompts default to shown for a baby id; an
     * empty id or both prompts dismissed gives null before the family is read. When both parents
     * are missing and both prompts are on, the mother invite wins.
     */
    public static TimelineInvite checkInvite(Activity activity, String babyId) {
        boolean show_invite_mother;
        boolean show_invite_father;
        if(!TextUtils.isEmpty(babyId)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            show_invite_mother = prefs.getBoolean("show_invite_mother_" + babyId,
                    true);
            show_invite_father = prefs.getBoolean("show_invite_father_" + babyId,
                    true);
            if(!(show_invite_father || show_invite_mother)) {
                return null;
            }
        } else {
            return null;
        }
        BabyFamilyCache familyCache = new BabyFamilyCache(activity);
        BabyFamily babyFamily = familyCache.getBabyFamily(Baby360.getMyAlbum().getBabyId());
        List<BabyMember> members = babyFamily.getBabyRelation();
        if (members != null) {
            boolean hasMother = false;
            boolean hasFather = false;
            // Scans roles until both a father and a mother are seen.
            for (BabyMember member : members) {
                if (BabyMemberUtil.getMemberRalation(member.roleName) == BabyMemberUtil.FATHER) {
                    hasFather = true;
                } else if (BabyMemberUtil.getMemberRalation(member.roleName) == BabyMemberUtil.MOTHER) {
                    hasMother = true;
                }

                if (hasFather && hasMother) {
                    break;
                }
            }

            if (hasFather && hasMother) {
                return null;
            }
            // Example: a family with only a father and both prompts on gives a MOTHER invite; only
            // a mother with the father prompt dismissed gives null.
            if (!hasMother && show_invite_mother) {
                return new TimelineInvite(BabyMemberUtil.MOTHER);
            } else if (!hasFather && show_invite_father) {
                return new TimelineInvite(BabyMemberUtil.FATHER);
            }
        }

        // Also reached when the family has no relation list.
        return null;
    }

    /**
     * Turns off the prompt for one role of the given baby so checkInvite stops offering it; a role
     * that is neither FATHER nor MOTHER writes nothing, though commit still runs.
     */
    public static void setInvited(Context context, int role, String babyId) {
        if(TextUtils.isEmpty(babyId)) {
            return;
        }
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (role == BabyMemberUtil.FATHER) {
            editor.putBoolean("show_invite_father_" + babyId, false);
        } else if (role == BabyMemberUtil.MOTHER) {
            editor.putBoolean("show_invite_mother_" + babyId, false);
        }
        editor.commit();
    }

    /**
     * Removes entries a child screen reported deleted from the timeline's data list, matched with
     * indexOf and therefore equals, each deleted item removing at most one entry. The adapter is
     * rebuilt only if something was removed or the changed flag is set.
     */
    public static void updateFromChild(TimeLineActivity timeLineActivity, Intent data) {

        if (data != null && timeLineActivity.mAdapter != null && timeLineActivity.mBabyTimeLineIterator != null) {
            boolean changed = data.getBooleanExtra("changed", false);
            boolean removed = false;
            int index = 0;
            ArrayList<Parcelable> deletedDatas = data.getParcelableArrayListExtra("deleted");
            BabyTimeLine babyTimeLine = timeLineActivity.mBabyTimeLineIterator.getTimeLine();

            if (deletedDatas != null && deletedDatas.size() > 0 && babyTimeLine != null && babyTimeLine.getBabyDataList() != null) {
                List<BabyData> dataList = babyTimeLine.getBabyDataList();
                for (Object obj : deletedDatas) {
                    index = dataList.indexOf(obj);
                    if (index >= 0) {
                        dataList.remove(index);
                        removed = true;
                    }
                }
            }
            if (removed || changed) {
                babyTimeLine.notifyDataListChanged();
                timeLineActivity.mAdapter.setBabyTimeLine(babyTimeLine);
                timeLineActivity.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies the edited description onto the matching object the adapter holds, found either as
     * its own row or inside a group row. A full rebuild happens only when the description switches
     * between empty and non-empty; a change between two non-empty texts just updates the held
     * object without notifying the adapter.
     */
    public static void updateBabyDataDescription(TimeLineActivity activity, BabyData babyData) {
        if (BabyDataHelper.isBabyData(babyData) && activity != null && activity.mAdapter != null && activity.mBabyTimeLineIterator != null && activity.mBabyTimeLineIterator.getTimeLine() != null) {
            int index = activity.mAdapter.getItemIndex(babyData);
            int groupIndex = activity.mAdapter.getGroupObjectIndex(babyData);
            if (index >= 0 || groupIndex >= 0) {
                Object dataInTimeline = null;
                // A direct row is used when found; the group row is searched only otherwise.
                if (index >= 0) {
                    dataInTimeline = activity.mAdapter.getItem(index);
                } else if (groupIndex >= 0) {
                    BabyDataGroup dataGroup = (BabyDataGroup) activity.mAdapter.getItem(groupIndex);
                    Object[] datas = dataGroup.getDatas();
                    // Inside a group the match is by equals, so the instance held by the group,
                    // not the passed one, receives the new text.
                    for(int i=0; datas != null && i < datas.length;i++) {
                        if (babyData.equals(datas[i])) {
                            dataInTimeline = datas[i];
                            break;
                        }
                    }
                }
                if (dataInTimeline != null) {
                    String description = babyData.getDescription();
                    String desInTimeline = BabyDataHelper.getDescription(dataInTimeline);
                    // Example: "" to "hi" or "hi" to "" rebuilds; "hi" to "hello" does not.
                    boolean shouldRebuild = ((TextUtils.isEmpty(description) && !TextUtils.isEmpty(desInTimeline)) ||
                            (!TextUtils.isEmpty(description) && TextUtils.isEmpty(desInTimeline)));
                    BabyDataHelper.setDescription(dataInTimeline, description);
                    if (shouldRebuild) {
                        BabyTimeLine babyTimeLine = activity.mBabyTimeLineIterator.getTimeLine();
                        babyTimeLine.notifyDataListChanged();
                        activity.mAdapter.setBabyTimeLine(babyTimeLine);
                        activity.mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
