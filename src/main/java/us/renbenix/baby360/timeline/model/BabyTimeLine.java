/*
 * Turns one baby's data into the flat list of items a timeline shows. The data is sorted newest
 * first and grouped by calendar day into BabyDay objects. Each day gets height and weight from a
 * sandbox database table, plus banners that are already online, and the days are then flattened
 * into day titles, banners, single items and layout groups. The constructors, appendBabyDataList
 * and notifyDataListChanged all go through setBabyDataList, which calls genDay, then toItems,
 * combineDayContent and getDataArrayList. toItems clears and refills the same mItemList object, so
 * edits made by appendDirectory or updateBabyInfo last only until the next rebuild.
 */
package us.renbenix.baby360.timeline.model;

import android.content.Context;

import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.timeline.db.DBBannerTable;
import us.renbenix.baby360.timeline.db.DBBodyTable;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.utils.Statistics;

public class BabyTimeLine {

	/**
	 * The live list handed out by getItemList; toItems clears and refills this same instance
	 * rather than replacing it.
	 */
	private List<Object> mItemList = new ArrayList<Object>();

	private List<BabyData> mBabyDataList;
	private List<BabyDay> mBabyDayList;
	
	private Context mContext;
	private BabyInfo mBabyInfo;
	private BabyFamily mBabyFamily;
    /**
     * Banners are merged into the days only while this is 1.
     */
    private int mAction=1;

	public BabyTimeLine(Context context, BabyInfo babyInfo, BabyFamily babyFamily ) {
		this.mContext = context;
		this.mBabyInfo = babyInfo;
		this.mBabyFamily = babyFamily;
		try {
			// Builds an empty timeline; a failure is reported to Statistics instead of thrown,
			// leaving no day list.
			setBabyDataList(new ArrayList<BabyData>());
		} catch (Exception e) {
			Statistics.onThrowable(e);
		}
		mItemList = toItems();
	}

	public BabyTimeLine(Context context, BabyInfo babyInfo, BabyFamily babyFamily, int action ) {
		this(context, babyInfo, babyFamily);
        // Set only after the delegated constructor has already built the empty timeline, so the
        // action affects later rebuilds only.
        mAction = action;
	}

	/**
	 * Skips items the list already contains (by equals), then re-sorts and rebuilds everything; a
	 * null argument changes nothing.
	 */
	public void appendBabyDataList(List<BabyData> appendBabyDataList) throws Exception {

		if (mBabyDataList == null) {
			mBabyDataList = new ArrayList<BabyData>();
		}

		if (appendBabyDataList != null) {
			for (BabyData obj : appendBabyDataList) {
				if (!mBabyDataList.contains(obj)) {
					mBabyDataList.add(obj);
				}
			}
			setBabyDataList(mBabyDataList);
		}
	}

	/**
	 * 追加目录
	 */
	public void appendDirectory(List<?> directoryList) {
		if (mItemList == null) {
			mItemList = new ArrayList<Object>();
		}
		if (directoryList != null) {
			int size = mItemList.size();
			// Walks backwards so remove(i) does not shift unvisited entries; old directory entries
			// are dropped and the new ones end up after all timeline items.
			for (int i = size - 1; i >= 0; i--) {
				Object o = mItemList.get(i);
				if (o instanceof BabyDirectory) {
					mItemList.remove(i);
				}
			}
			mItemList.addAll(directoryList);
		}
	}

	/**
	 * 设置时间轴数据
	 */
	public void setBabyDataList(List<BabyData> datas) throws Exception {
		GLogger.i("BabyTimeLine", "setBabyDataList:" + (datas == null ? 0 : datas.size()));
		if (datas == null) {
			datas = new ArrayList<BabyData>();
		}
		// Orders newest first: timestamps 9 and 5 give 9 before 5. Nulls go last, and an object
		// that is not BabyData counts as timestamp 0.
		Comparator<Object> comparator = new Comparator<Object>() {

			@Override
			public int compare(Object lhs, Object rhs) {
				int result = 0;

				if (lhs == rhs) {		// 指向同一个对象
					return result;
				}
				if (lhs == null) {
					return 1;
				} else if (rhs == null) {
					return -1;
				}

				long lCtime = 0;
				if (BabyDataHelper.isBabyData(lhs)) {
					lCtime = BabyDataHelper.getTimeStamp(lhs);
				}
				long rCtime= 0;
				if (BabyDataHelper.isBabyData(rhs)) {
					rCtime = BabyDataHelper.getTimeStamp(rhs);
				}

				if (lCtime != rCtime) {
					result = (lCtime > rCtime) ? -1 : 1;
				}
				return result;
			}
		};
		Collections.sort(datas, comparator);

		// The caller's list object itself is kept and is sorted and filtered in place, not copied.
		mBabyDataList = datas;

		DBBodyTable dbBodyTable = new DBBodyTable(SandBoxSql.getInstance());
		// Backwards so removal is index-safe; each BabyData remaining gets its comment list
		// filled.
		for (int i = datas.size() - 1; i >= 0; i--) {
			Object obj = datas.get(i);
			if (!BabyDataHelper.isBabyData(obj)) {
				datas.remove(i);
				continue;
			}
			BabyDataHelper.fillCommentList(obj);
		}

		List<BabyDay> babyDaylist = genDay(datas);
		if (babyDaylist.size() > 0 && mAction == 1) {
            // Days are newest first, so the last day's start is the earliest time; banners are
            // queried from there up to now.
            long end = babyDaylist.get(0).getDayEndTime();
            long start = babyDaylist.get(babyDaylist.size() - 1).getDayStartTime();
            long now = System.currentTimeMillis();
            DBBannerTable bannerTable = new DBBannerTable(SandBoxSql.getInstance());
            List<BabyBanner> list = bannerTable.queryByCreateTime(mBabyInfo.babyId, start, now);
            for (BabyBanner data : list) {
				// Banners whose online time is still in the future are left out.
				if (data.onlineTime > now) {
					continue;
				}
				// A banner outside every existing day gets a new day, with height and weight
				// looked up, inserted in time order.
				BabyDay day = findBabyDay(babyDaylist, data);
				if (day == null) {
					day = new BabyDay(data.onlineTime);
					setDayHeightWeight(dbBodyTable, day);
					insertBabyDay(babyDaylist, day);
				}
				if (day.babyBannerList == null) {
					day.babyBannerList = new ArrayList<BabyBanner>();
				}
				day.babyBannerList.add(data);
			}
		}

		mBabyDayList = babyDaylist;
		mItemList = toItems();
	}

	/**
	 * 清除数据
	 */
	public void clearBabyDataList() {
		// Only the data list is emptied; days and items stay until the next rebuild.
		if (mBabyDataList != null) {
			mBabyDataList.clear();
		}
	}
	
	/**
	 * Returns the first day whose start and end (both inclusive) contain the banner's online time,
	 * or null.
	 */
	private BabyDay findBabyDay(List<BabyDay> babyDayList, BabyBanner banner) {
		BabyDay day = null;
		for (BabyDay datemp : babyDayList) {
			if (banner.onlineTime <= datemp.getDayEndTime() && banner.onlineTime >= datemp.getDayStartTime()) {
				day = datemp;
				break;
			}
		}
		return day;
	}

	/**
	 * Same inclusive range match as for banners, using the video's exifTime.
	 */
	private BabyDay findBabyDay(List<BabyDay> babyDayList, BabyVideo video) {
		BabyDay day = null;
		for (BabyDay datemp : babyDayList) {
			if (video.exifTime <= datemp.getDayEndTime() && video.exifTime >= datemp.getDayStartTime()) {
				day = datemp;
				break;
			}
		}
		return day;
	}

	/**
	 * Keeps the list newest first: with day ends 30, 20, 10, a day ending at 25 goes in at index
	 * 1; one ending before all of them is appended.
	 */
	private void insertBabyDay(List<BabyDay> babyDayList, BabyDay day) {
		long time = day.getDayEndTime();
		
		boolean isInsert = false;
		for (int i = 0; i < babyDayList.size(); i++) {
			BabyDay datemp = babyDayList.get(i);
			if (time > datemp.getDayEndTime()) {
				babyDayList.add(i, day);
				isInsert = true;
				break;
			}
		}
		if (!isInsert) {
			babyDayList.add(babyDayList.size(), day);
		}
	}

	/**
	 * 时间轴转列表项
	 */
	private List<Object> toItems() {
		mItemList.clear();
		
		if (mBabyDayList == null) {
			return mItemList;
		}
		for (int j = 0; j < mBabyDayList.size(); j++) {
			BabyDay day = mBabyDayList.get(j);
            List<Object> contents = day.getBabyDataList();
            
			BabyDayTitle babyDayTitle = new BabyDayTitle(mContext, day, mBabyInfo);
			mItemList.add(babyDayTitle);
			
			if (day.babyBannerList != null) {
				for (BabyBanner banner : day.babyBannerList) {
					mItemList.add(banner);
				}
			}
			
			combineDayContent(mItemList, contents);
		}
		
		return mItemList;
	}

    /**
     * Runs of consecutive items that shouldInGroup accepts are packed into groups; every other
     * item is added as it is.
     */
    private void combineDayContent(List<Object> outItems, List<Object> contents) {
        if (contents == null || outItems == null) {
            return;
        }
        for (int i = 0; i < contents.size(); i++) {
            Object nonGroupObj = contents.get(i);
            if (BabyDataHelper.shouldInGroup(nonGroupObj)) {
                int index = -1;
                for (int j = i + 1; j < contents.size(); j++) {
                    Object temTmp = contents.get(j);
                    if (!BabyDataHelper.shouldInGroup(temTmp)) {
                        index = j;
                        break;
                    }
                }
                List<BabyDataGroup> temList;
                if (index < 0) {
                    temList = getDataArrayList(contents.subList(i, contents.size()));
                    outItems.addAll(temList);
                    break;
                } else {
                    temList = getDataArrayList(contents.subList(i, index));
                    outItems.addAll(temList);
                    // Sets i to index - 1 so the loop's increment lands on the first item outside
                    // the run: i = 2 and index = 5 give i = 4, then 5.
                    i += index - i - 1;      // 减1的原因是循环自动+1
                }
            } else {
                outItems.add(nonGroupObj);
            }
        }
    }

	/**
	 * Removes, in place, replies and comments whose role is neither father nor mother, walking
	 * backwards; the same list is returned.
	 */
	private List<BabyComment> filterCommentList(List<BabyComment> commentList) {
		for (int i = commentList.size() - 1; i >= 0; i--) {
			BabyComment comment = commentList.get(i);
			int ralation = BabyMemberUtil.getMemberRalation(comment.roleName);
			if (comment.isReply() || (ralation != BabyMemberUtil.FATHER && ralation != BabyMemberUtil.MOTHER)) {
				commentList.remove(i);
			}
		}

		return commentList;
	}

	/**
	 * 生成天列表
	 */
	private List<BabyDay> genDay(List<BabyData> datas) {
		DBBodyTable dbBodyTable = null;
		try {
			dbBodyTable = new DBBodyTable(SandBoxSql.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<BabyDay> babyDayList = new ArrayList<BabyDay>();
		BabyDay current = null;
		Calendar pre = Calendar.getInstance();
		Calendar cur = Calendar.getInstance();
		for (int i=0; i<datas.size(); i++) {
			Object obj = datas.get(i);
			if (current == null) {
				current = new BabyDay(BabyDataHelper.getTimeStamp(obj));
				current.addBabyData(obj);
				setDayHeightWeight(dbBodyTable, current);
			} else {
				pre.setTimeInMillis(BabyDataHelper.getTimeStamp(datas.get(i - 1)));
				cur.setTimeInMillis(BabyDataHelper.getTimeStamp(obj));
				if (pre.get(Calendar.YEAR) == cur.get(Calendar.YEAR)
						&& pre.get(Calendar.MONTH) == cur.get(Calendar.MONTH)
						&& pre.get(Calendar.DAY_OF_MONTH) == cur.get(Calendar.DAY_OF_MONTH)) {
					current.addBabyData(obj);
				} else {
					babyDayList.add(current);
					i--;
					current = null;
				}
				pre.clear();
				cur.clear();
			}
		}
		if (current != null) {
			babyDayList.add(current);
		}
		
		return babyDayList;
	}

	/**
	 * Copies height and weight from the first body row stored within the day's time range.
	 */
	private void setDayHeightWeight(DBBodyTable dbBodyTable, BabyDay day) {
		if (dbBodyTable == null || day == null) {
			return;
		}

		if (dbBodyTable != null) {
			List<BabyBody> bodyList =  dbBodyTable.queryByCreateTime(mBabyInfo.babyId, day.getDayStartTime(), day.getDayEndTime());
			if (bodyList.size() > 0) {
				BabyBody body = bodyList.get(0);
				day.setBabyHeight(body.height);
				day.setBabyWeidht(body.weight);
			}
		}
	}

	/**
	 * Refreshes height and weight for the day containing time and returns it; returns null if
	 * there is no day list, the table cannot be opened, or no matching day has a body row.
	 */
	public BabyDay updateBabyDayTitle(long time) {

		if (mBabyDayList == null) {
			return null;
		}

		DBBodyTable dbBodyTable = null;
		try {
			dbBodyTable = new DBBodyTable(SandBoxSql.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dbBodyTable != null) {
			for (BabyDay day : mBabyDayList) {
				if (day.isInThisDay(time)) {
					List<BabyBody> bodyList = dbBodyTable.queryByCreateTime(mBabyInfo.babyId, day.getDayStartTime(), day.getDayEndTime());
					if (bodyList.size() > 0) {
						BabyBody body = bodyList.get(0);
						day.setBabyHeight(body.height);
						day.setBabyWeidht(body.weight);
						return day;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据数据源生成分组列表
	 */
	private List<BabyDataGroup> getDataArrayList(List<Object> objs) {
		// Copies the input so that removing items here does not change the caller's subList or its
		// backing list.
		List<Object> origdata = new ArrayList<Object>(objs);
		int num = 0;
		int itemType = 0;
		List<BabyDataGroup> objectList = new ArrayList<BabyDataGroup>();
		while (origdata != null && origdata.size() != 0) {
			num = 0;
			if(origdata.size() == 1){
				num = 1;
				itemType = BabyDataGroup.MODE_1;
			} else if(origdata.size() == 2){
				num = 2;
				itemType = BabyDataGroup.MODE_11;
			} else {
				//取第一个,总是按第一个的值大小,排版列数
				Object obj = origdata.get(0);
				long stamp = BabyDataHelper.getTimeStamp(obj);
				// With three or more items left, the first item's timestamp mod 3 picks the chunk:
				// 0 gives a pair, 1 or 2 give three items with different modes. A negative
				// timestamp gives a negative remainder, so num stays 0 and the loop stops.
				int cnt = (int) (stamp % 3);
				switch (cnt) {
					case 0: {
						num = 2;
						itemType = BabyDataGroup.MODE_11;
					}
					break;
					case 1: {
						num = 3;
						itemType = BabyDataGroup.MODE_12;
					}
					break;
					case 2: {
						num = 3;
						itemType = BabyDataGroup.MODE_21;
					}
					break;
					default:
						break;
				}
			}
			if(num > 0){
				Object[] objBean = new Object[num];
				for (int i = 0; i < num; i++) {
					objBean[i] = origdata.get(0);
					origdata.remove(0);
				}
				BabyDataGroup group = new BabyDataGroup(itemType, objBean);
				objectList.add(group);
			} else {
				break;
			}
		}
		// Avoids ending on a single item. A group of three followed by one becomes two pairs with
		// mode 1. A pair followed by one becomes a single group of three with mode 2. Example:
		// four items whose first timestamp is 7 give [3][1], then [2][2].
		if(objectList.size() > 1) {
			BabyDataGroup group = objectList.get(objectList.size() - 1);
			Object[] lastObjBeans = group.getDatas();
			if(lastObjBeans.length == 1){
				BabyDataGroup pregGroup = objectList.get(objectList.size() - 2);
				Object[] preObjBeans = pregGroup.getDatas();
				if(preObjBeans.length == 3){
					Object[] preObj = new Object[2];
					Object[] lastObj = new Object[2];
					preObj[0] = preObjBeans[0];
					preObj[1] = preObjBeans[1];
					
					lastObj[0] = preObjBeans[2];
					lastObj[1] = lastObjBeans[0];
					
					group.setDatas(lastObj);
					group.setMode(1);
					
					pregGroup.setDatas(preObj);
					pregGroup.setMode(1);
				} else if(preObjBeans.length == 2) {
					Object[] lastObj = new Object[3];
					
					lastObj[0] = preObjBeans[0];
					lastObj[1] = preObjBeans[1];
					lastObj[2] = lastObjBeans[0];
					
					objectList.remove(pregGroup);
					
					group.setDatas(lastObj);
					group.setMode(2);
				}
			}
		}
		return objectList;
	}

	/**
	 * Rebuilds from the current data list; errors are only printed.
	 */
	public void notifyDataListChanged() {
		try {
			setBabyDataList(mBabyDataList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateBabyInfo(Context context, BabyInfo info) {
		if (info != null) {
			boolean isUpdateDirectoryAge = false;
			if (mBabyInfo != null) {
				// Day-title ages are recalculated only when the birthday or expected date has
				// changed.
				if (mBabyInfo.getBirthday() != info.getBirthday() || mBabyInfo.getExpecteDate() != info.getExpecteDate()) {
					isUpdateDirectoryAge = true;
				}
			}
			mBabyInfo = info;
			// Replaces the first item only if it is already a BabyInfo.
			if (mItemList != null && mItemList.size() > 0 && mItemList.get(0) instanceof BabyInfo) {
				mItemList.set(0, mBabyInfo);
			}
			if (isUpdateDirectoryAge) {
				for (Object obj : mItemList) {
					if (obj instanceof BabyDayTitle) {
						((BabyDayTitle) obj).updateAge(context, mBabyInfo);
					}
				}
			}
		}
	}

	public void updateBabyFamily(BabyFamily babyFamily) {
		// A null family is ignored.
		if (babyFamily != null) {
			mBabyFamily = babyFamily;
		}
	}
	
	public List<BabyData> getBabyDataList() {
		return mBabyDataList;
	}

	public List<Object> getItemList() {
		return mItemList;
	}

	public BabyInfo getBabyInfo() {
		return mBabyInfo;
	}
	
	public BabyFamily getBabyFamily() {
		return mBabyFamily;
	}
}
