/*
 * Supplies one site's friend list, either from a file cache in app storage or by a fetch on a new
 * AtManager thread, and reports through IAtProcess callbacks. getPeoples chooses between cache and
 * fetch. startThread calls beforeThread on the caller's thread and starts the worker. run then
 * calls beforeSave and finish for each site that answered, or fail, and ends with afterThread. The
 * cache file name is the site code followed by AT_FILE, shared by getPeoples, saveFile and
 * clearFile.
 */
package com.renbenix.share.at;

import android.app.Activity;
import android.content.Context;

import com.renbenix.share.bind.BindManager;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import us.renbenix.baby360.R;

/**
 * 介绍：好友管理类
 * 
 */
public class AtManager extends Thread {
	//本地好友数据有效时间
	private final static long UPDATE_TIME = 1000*60*60*36*1;//36小时
	//缓存文件路径
	private final static String AT_FILE = "atfile.txt";
	private IAtProcess mAtProcess;
	private Context mContext;
	private WebSiteInfoBean mWSIB;

	public AtManager(Context context,WebSiteInfoBean web,IAtProcess process) {
		mContext = context;
		mWSIB = web;
		mAtProcess = process;

	}

	/**
	 * With renew, always fetches in the background. Otherwise it reads the file for web.site_code
	 * and fetches only when the file is missing, unreadable or stale. Without a fetch, afterThread
	 * runs in the finally on the caller's thread; with one, the worker runs it when it ends.
	 */
	public static void getPeoples(WebSiteInfoBean web, Activity act,
			IAtProcess process, boolean renew) {

		if (renew) {
			startThread(web,act,process);
		} else {
			ObjectInputStream ois = null;
			FileInputStream fis = null;
			// Set once a worker starts, so afterThread runs only once: in the finally below when
			// no worker started, and in run otherwise.
			boolean started = false;
			try {
				AtBean at = null;
				try {
					fis = act.openFileInput(web.site_code + AT_FILE);
					ois = new ObjectInputStream(fis);
					at = (AtBean) ois.readObject();
				} catch (Exception e) {
					//缓存读取失败时按无缓存处理
					at = null;
				}
				if (at != null) {
					// Cached beans get the current site name and default drawable id, because
					// resource ids can differ between builds of the app.
					Iterator iter = at.getmAttentionMap().values().iterator();
					AtAttentionBean aab = null;
					while (iter.hasNext()) {
						aab = (AtAttentionBean) iter.next();
						aab.setSite(web.site_name);
						aab.setDefHead(R.drawable.img_portal_defaut);
					}
				}
				// UPDATE_TIME is 129,600,000 ms, so a file fetched 20 hours ago is served while
				// one from 40 hours ago triggers a fetch.
				if (at != null
						&& (System.currentTimeMillis() - at.getLastTime() <= UPDATE_TIME)) {
					if (process != null) {
						process.finish(at);
					}
				} else {
					startThread(web,act,process);
					started = true;
				}
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (process != null && !started) {
					process.afterThread();
				}
			}
		}
	}

	private static void startThread(WebSiteInfoBean web, Activity act,
			IAtProcess process) {
		if (process != null) {
			process.beforeThread();
		}
		// The application context lets the worker outlive the activity without holding a reference
		// to it.
		AtManager am = new AtManager(act.getApplicationContext(),web,process);
		am.start();
	}

	@Override
	public void run() {

		// getAt takes a list of sites; only this manager's site is sent, and the reply carries a
		// sites array.
		List<WebSiteInfoBean> wsibs = new ArrayList<WebSiteInfoBean>();
		wsibs.add(mWSIB);
		try {
			ServiceConnection sCon = ServiceConnection
					.getServiceConnection(mContext);
			String result = sCon.getAt(
					BindManager.getDispatchBean(mContext).getAuth(), mContext,
					wsibs);
			JSONObject jobj = new JSONObject(result);
			// An overall status other than "200" reports fail without reading any site.
			if (!"200".equals(jobj.getString("status"))) {
				if (mAtProcess != null) {
					mAtProcess.fail();
				}
			} else {
				JSONArray jary = jobj.getJSONArray("sites");
				JSONObject jobjTemp = null;
				for (int i = 0; i < jary.length(); i++) {
					jobjTemp = jary.getJSONObject(i);
					AtBean atTemp = null;
					if ("200".equals(jobjTemp.getString("status"))) {
						atTemp = new AtBean();
						// getPeoples later checks this timestamp against UPDATE_TIME.
						atTemp.setLastTime(System.currentTimeMillis());
						atTemp.setSite_code(jobjTemp.getString("site_code"));

						JSONArray jaryFriends = jobjTemp
								.getJSONArray("friends");
						JSONObject jobjTemp1 = null;
						AtAttentionBean aabTemp = null;
						for (int j = 0; j < jaryFriends.length(); j++) {
							jobjTemp1 = jaryFriends.getJSONObject(j);
							aabTemp = new AtAttentionBean();
							aabTemp.setName(jobjTemp1.getString("name"));
							aabTemp.setUid(jobjTemp1.getString("uid"));
							
							aabTemp.setAt(jobjTemp1.getString("at"));
							aabTemp.setHead(jobjTemp1.getString("head"));
							aabTemp.setSite(mWSIB.site_name);
							aabTemp.setDefHead(R.drawable.img_portal_defaut);
							if (atTemp.getmAttentionMap() == null) {
								atTemp.setmAttentionMap(new HashMap<String, AtAttentionBean>());
							}
							// Keyed by uid, so a later friend with the same uid replaces the
							// earlier one.
							atTemp.getmAttentionMap().put(aabTemp.getUid(),
									aabTemp);
						}
						if (mAtProcess != null) {
							mAtProcess.beforeSave(atTemp);
							// An empty friend list is still passed to finish but is not saved, so
							// any existing cache file for the site stays.
							if (jaryFriends.length() != 0) {
								AtManager.saveFile(mContext, atTemp);
							}
							mAtProcess.finish(atTemp);
						}

					} else {
						// When callbacks exist, the first failing site ends the loop; the finally
						// block still calls afterThread.
						if (mAtProcess != null) {
							mAtProcess.fail();
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any network, auth or JSON error is reported as fail, and afterThread runs after it.
			e.printStackTrace();
			if (mAtProcess != null) {
				mAtProcess.fail();
			}
		} finally {
			if (mAtProcess != null) {
				mAtProcess.afterThread();
			}
		}
	}

	/**
	 * 保存本地文件
	 */
	public static void saveFile(Context context, AtBean atBean) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces an existing file for the same site code. Write errors are only
			// printed, so callers cannot tell whether the save worked.
			fos = context.openFileOutput(atBean.getSite_code() + AT_FILE,
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(atBean);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns false when no cache file exists for the site.
	 */
	public static boolean clearFile(Context context, String site_code) {
		return context.deleteFile(site_code + AT_FILE);
	}
}
