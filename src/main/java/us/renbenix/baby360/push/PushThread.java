/*
 * A worker thread that delivers saved and newly queued push messages and records each outcome as a
 * file under the push cache folder. File names are a status digit, a fail-count digit, a yyyyMMdd
 * day, "_", the id and ".json". Pending files live in "activity" and finished ones in "history".
 * run checks whether now is inside the notify window, purges old history, loads the history ids,
 * then passes the saved activity files and then the in-memory queue through dealPushBean and
 * updatePushBean, and finally stops the service. Any message whose id is in history is deleted
 * instead of shown.
 */
package us.renbenix.baby360.push;

import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.TimeUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;

import us.renbenix.baby360.push.utils.PushUtils;

public class PushThread extends Thread {
	public static final int PUSH_SUCCESS = 1;
	public static final int PUSH_FAIL = 2;
	
	/**
	 * Notify window as offsets from local midnight: after 09:00 and before 22:00 local standard
	 * time.
	 */
	private static final int START_CLOCK = 9 * 60 * 60 * 1000;  // 9:00
	private static final int END_CLOCK = 22 * 60 * 60 * 1000;   // 10:00pm
	private static final int DAY_TIME = 24 * 60 * 60 * 1000;
	private static final int ZONE_OFFSET = TimeZone.getDefault().getRawOffset();
	/**
	 * History files dated before today minus 15 days are purged by clearHistory.
	 */
	private static final long OLD_DAY_INTERVAL  = 15 * (long) DAY_TIME;

	private Queue<FileBean> queue = null;
	private WeakReference<PushService> serviceRef = null;
	private String pushPath = null;
	private String day = null;
	private String oldDay = null;
	private long timeMillis = 0;
	private String activityPath = null;
	private String historyPath = null;
	private Set<String> historyIdSet = null;
	private boolean canNotify = false; // 当前是否在通知时间内
	
	
	public PushThread(PushService service) {
		setName("push thread");
		serviceRef = new WeakReference<PushService>(service);
		// Holds at most 10 beans; once it is full, offer in addPushBean drops new ones without
		// error.
		queue = new ArrayBlockingQueue<FileBean>(10);
		pushPath = getPushPath(service);
		GLogger.i("newpush", "push path : " + pushPath);
		day = TimeUtils.getStringDate(timeMillis, "yyyyMMdd");
	}
	
	@Override
	public void run() {
		try {
			GLogger.i("newpush", "push thread start");
			PushCenter pCenter = new PushCenter(serviceRef);
			// Example: with a +8h offset and 13:30 UTC, local time is 21:30, inside 09:00–22:00,
			// so canNotify is true.
			timeMillis = System.currentTimeMillis();
			long timePush = timeMillis + ZONE_OFFSET;
			long timeTodayStart = timePush / DAY_TIME * DAY_TIME;
			long timeEndClock = timeTodayStart + END_CLOCK;
			long timeStartClock = timeTodayStart + START_CLOCK;
			if (timePush > timeStartClock && timePush < timeEndClock) {
				canNotify = true;
			} else {
				canNotify = false;
			}
			day = TimeUtils.getStringDate(timeMillis, "yyyyMMdd");
			// Fixed-width yyyyMMdd strings sort like the dates they hold, which clearHistory
			// relies on when it compares them as strings.
			oldDay = TimeUtils.getStringDate(timeMillis - OLD_DAY_INTERVAL, "yyyyMMdd");
			if (pushPath != null) {
				activityPath = pushPath + File.separator + "activity";
				boolean bool = FileUtils.checkFolder(activityPath);
				// A folder that can't be ensured is set to null, which turns off every read and
				// write for it.
				if (!bool) activityPath = null;
				historyPath = pushPath + File.separator + "history";
				bool = FileUtils.checkFolder(historyPath);
				if (!bool) historyPath = null;
			}
			// Purging runs before ids are loaded, so ids whose history files were purged no longer
			// block a message.
			clearHistory();
			historyIdSet = getHistoryIsSet();
			Queue<FileBean> fileQueue = readFileQueue();
			// Saved activity files are handled first, then beans queued through addPushBean.
			while (true) {
				FileBean fbean = fileQueue.poll();
				if (fbean == null) break;
				fbean = dealPushBean(fbean, pCenter);
				updatePushBean(fbean);
			}
			while (true) {
				FileBean fbean = queue.poll();
				if (fbean == null) break;
				fbean = dealPushBean(fbean, pCenter);
				updatePushBean(fbean);
			}
			PushService service = serviceRef.get();
			if (service != null) {
				service.stopSelf();
			}
		} catch (Exception e) {
			GLogger.e("newpush", e);
		}
		
	}
	
	public void addPushBean(PushBean pushBean) {
		if (pushBean == null) return;
		if (queue == null) queue = new ArrayBlockingQueue<FileBean>(10);
		// A new bean has no file, so updatePushBean writes its JSON to a fresh file instead of
		// renaming one.
		FileBean fbean = new FileBean(pushBean.getId(), day);
		fbean.pushBean = pushBean;
		queue.offer(fbean);
	}
	
	public void clear() {
		if (queue != null) {
			queue.clear();
			queue = null;
		}
	}
	
	private void clearHistory() {
		if (historyPath == null) return;
		File historyFold = new File(historyPath);
		File[] delFiles = historyFold.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// 目录和命名不合规的文件也一并删除
				if (pathname.isDirectory()) return true;
				String fileName = pathname.getName();
				int index = fileName.indexOf('_');
				// A valid name has its first '_' at index 10 (two status digits plus eight date
				// digits) and ends in ".json"; needing more than 15 characters ensures a non-empty
				// id, e.g. "12yyyyMMdd_a.json".
				if (index != 10) return true;
				if (!fileName.endsWith(".json")) return true;
				if (fileName.length() <= 15) return true;
				// Characters 2–9 hold the file's day; files before oldDay are deleted.
				String filed = fileName.substring(2, 10);
				if (oldDay.compareTo(filed) > 0) return true;
				
				return false;
			}
		});
		for (File df : delFiles) {
			df.delete();
		}
	}
	
	/**
	 * Returns the "push" folder inside the external cache dir, or null if either folder can't be
	 * ensured.
	 */
	public static String getPushPath(PushService service) {
		File pathFile = PushUtils.getExternalCacheDir(service);
		if (pathFile == null) return null;
		if (!FileUtils.checkFolder(pathFile)) return null;
		String path = pathFile.getAbsolutePath();
		path += File.separator + "push";
		if (!FileUtils.checkFolder(path)) return null;
		return path;
	}
	
	private Queue<FileBean> readFileQueue() {
		Queue<FileBean> fileQueue = new LinkedList<FileBean>();
		if (activityPath != null) {
			File folder = new File(activityPath);
			File[] filelist = folder.listFiles();
			FileBean fbBean = null;
			for (File jsonFile : filelist) {
				fbBean = getFileBean(jsonFile);
				if (fbBean != null) {
					fileQueue.add(fbBean);
				}
			}
		}
		return fileQueue;
	}
	
	private FileBean getFileBean(File file) {
		FileBean fileBean = null;
		String fname = file.getName();
		if (!fname.endsWith(".json")) {
			file.delete();
			return null;
		}
		// Badly named files are deleted, not skipped, so they are not read again.
		int index = fname.indexOf('_');
		if (index != 10) {
			file.delete();
			return null;
		}
		// The first two characters are read as single digits: "21…" gives success 2 and failCount
		// 1.
		int success = fname.charAt(0) - '0';
		int count = fname.charAt(1) - '0';
		String date = fname.substring(2, 10);
		// The id is the text between the '_' at index 10 and the ".json" suffix.
		String id = fname.substring(11, fname.length() - 5);
		fileBean = new FileBean(id, date);
		fileBean.failCount = count;
		fileBean.success = success;
		fileBean.file = file;
		PushBean pushBean = null;
		try {
			String json = FileUtils.getFileContent(file);
			pushBean = PushBean.getPushBean(json);
		} catch (Exception e) {
			GLogger.e("push", e);
			pushBean = null;
		}
		// A file whose content doesn't parse into a PushBean is deleted.
		if (pushBean == null) {
			file.delete();
			return null;
		} else {
			fileBean.pushBean = pushBean;
		}
		
		return fileBean;
	}
	
	private Set<String> getHistoryIsSet() {
		Set<String> hisIdSet = new HashSet<String>();
		if (historyPath == null) return hisIdSet;
		File hisFold = new File(historyPath);
		File[] files = hisFold.listFiles();
		String name = null;
		for (File hf : files) {
			name = hf.getName();
			int index = name.indexOf('_');
			// Malformed names are deleted; the id is taken the same way as in getFileBean.
			if (!(name.endsWith(".json") && index == 10)) {
				hf.delete();
				continue;
			}
			String id = name.substring(11, name.length() - 5);
			hisIdSet.add(id);
		}
		return hisIdSet;
	}
	
	private FileBean dealPushBean(FileBean fbean, PushCenter pCenter) {
		// Returning null tells updatePushBean there is nothing to persist.
		if (fbean == null || fbean.pushBean == null) return null;
		if (historyIdSet.contains(fbean.id)) {
			if (fbean.file != null) fbean.file.delete();
			return null;
		}
		// Outside the notify window a bean is kept unchanged, so it is saved back as it was.
		if (!canNotify) return fbean;
		PushBean pushBean = fbean.pushBean;
		Date from = pushBean.getFrom();
		Date to = pushBean.getTo();
		// Status codes used here: 0 pending, 1 sent, PUSH_FAIL or higher failed, 3 expired.
		if (from != null && from.getTime() > timeMillis) {
			fbean.success = 0;
		} else if (to != null && to.getTime() < timeMillis) {
			// 已过发送时间, 不发送
			fbean.success = 3;
			fbean.day = day;
		} else {
			// PushCenter returns 0 when the service is gone; that matches neither branch, so day
			// and failCount stay unchanged.
			fbean.success = pCenter.dealPushMessage(pushBean);
			if (fbean.success == PushThread.PUSH_SUCCESS) {
				fbean.day = day;
			} else if (fbean.success >= PushThread.PUSH_FAIL) {
				fbean.day = day;
				// 当失败次数超过后, 不再显示
				fbean.failCount++;
			}
		}
		return fbean;
	}
	
	private void updatePushBean(FileBean fBean) {
		// Example: a bean that fails with failCount 0 gets failCount 1 and is saved to activity as
		// "21<day>_<id>.json"; a second failure raises failCount to 2, so it moves to history as
		// "22<day>_<id>.json".
		if (fBean == null || fBean.pushBean == null) return;
		// 超过失败次数 发送成功后
		if (fBean.failCount >= 2 || fBean.success == PushThread.PUSH_SUCCESS) {
			if (historyPath == null) return;
			String fName = String.valueOf(fBean.success) + String.valueOf(fBean.failCount) + 
					fBean.day + "_" +fBean.id + ".json";
			File historyFile = new File(historyPath + File.separator + fName);
			// The id comes from the message JSON; the file is written only if its canonical parent
			// is exactly the target folder, so an id holding path separators is skipped.
			if (!isInFolder(historyFile, historyPath)) return;
			if (fBean.file != null) {
				// A file loaded from activity is moved; a queued bean with no file has its JSON
				// written instead.
				fBean.file.renameTo(historyFile);
			} else {
				try {
					GLogger.d("push", "historyFile: " + historyFile);
					FileUtils.writeFileContent(historyFile, fBean.pushBean.getJson());
				} catch (Exception e) {
					GLogger.d("push", e);
				}
			}
			// Adding the id here makes later beans with the same id in this run get dropped.
			historyIdSet.add(fBean.id);
		} else {
			// Pending beans (0) and beans that failed exactly once (PUSH_FAIL with failCount below
			// 2) stay in activity, under a name carrying the new status and count.
			if (((fBean.success == 0) || (fBean.success == PushThread.PUSH_FAIL)) && 
					(activityPath != null)) {
				String fName = String.valueOf(fBean.success) + String.valueOf(fBean.failCount) + 
						fBean.day + "_" +fBean.id + ".json";
				File newFile = new File(activityPath + File.separator + fName);
				if (!isInFolder(newFile, activityPath)) return;
				if (fBean.file != null) {
					fBean.file.renameTo(newFile);
				} else {
					try {
						GLogger.d("push", "newFile: " + newFile);
						FileUtils.writeFileContent(newFile, fBean.pushBean.getJson());
					} catch (Exception e) {
						GLogger.d("push", e);
					}
				}
			} else if (fBean.success == 3 && fBean.file != null) {
				fBean.file.delete();
			}
		}
	}
	
	/**
	 * Compares canonical paths, so "." and ".." parts and links can't make a file look as if it
	 * sits in the folder.
	 */
	private static boolean isInFolder(File file, String folder) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(new File(folder).getCanonicalFile());
		} catch (Exception e) {
			GLogger.d("push", e);
			return false;
		}
	}
	
	/**
	 * Pairs a PushBean with the status, fail count, day and id encoded in its file name, plus the
	 * backing file if there is one.
	 */
	private static class FileBean {
		
		private File file = null;
		// 当状态为失败的时, 记录失败的次数
		private int failCount = 0;
		private int success = 0;
		private String day = null;
		private String id = null;
		private PushBean pushBean = null;
		
		private FileBean(String id, String day) {
			this.id = id;
			this.day = day;
		}
	}
}
