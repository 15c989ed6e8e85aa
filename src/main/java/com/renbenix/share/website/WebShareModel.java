/*
 * Shares media to the user's bound sites. startShare checks the network, picks the active bound
 * sites or uses a given list, chooses the upload endpoint and checks per-site prerequisites. It
 * then shows the dialog and starts a thread that executes run. run computes a CRC32 and a once
 * value, reuses the previous share's picture id and once when the photo matches or on restart, and
 * drops sites whose binding expired. It then posts the share and turns the JSON reply into a
 * per-site result map that it passes to finish. Each early-exit callback in startShare is followed
 * by a return, so finish is reached only through run. The two static fields carry state across
 * instances from one share to the next.
 */
package com.renbenix.share.website;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.ShareConstants;
import com.renbenix.share.bind.BindManager;
import com.renbenix.share.bind.BindSharedPreferences;
import com.renbenix.share.bind.DispatchBean;
import com.renbenix.share.net.ServiceConnection;
import us.renbenix.baby360.share.util.ShareModuleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

import us.renbenix.baby360.R;

/**
 * 分享流程
 */
public class WebShareModel implements Runnable {

    private Context mContext;
    private WebShareBean mWebShareBean;
    /**
     * Set only when startShare gets a null list. A restart with a list keeps the value from this
     * instance's earlier call.
     */
    private String mUrl;
    private List<WebSiteInfoBean> mWebList;
    private IShareProcess mShareProcess;
    private boolean mIsReStart;
    /**
     * Shared by all instances: the last media share whose reply gave a non-null picture id. run
     * uses it to reuse pid and once.
     */
    private static WebShareBean mLastWebShareBean;
    /**
     * Once value of the most recent run, recorded in the finally block whether the run succeeded
     * or failed, and reused on restart.
     */
    private static String mLastOnce;

    public WebShareModel(Activity activity, IShareProcess iSharedProcess){
        // Keeps the application context, so the model does not hold the activity.
        this.mContext = activity.getApplicationContext();
        this.mShareProcess = iSharedProcess;
    }

    /**
     * 开始分享
     * @param webShareBean
     */
    public void startShare(WebShareBean webShareBean){
        // Shares to the active bound sites, not as a restart.
        startShare(webShareBean,null,false);
    }

    /**
     *
     * @param webShareBean
     * @param list  为null时使用已激活的绑定网站，否则使用传入的网站列表
     */
    public void startShare(WebShareBean webShareBean,List<WebSiteInfoBean> list,boolean isReStart){
        GLogger.i("share","=====>startShare");
        this.mIsReStart = isReStart;
        
        if (!ShareModuleUtil.hasNet(mContext)) {
            if(mShareProcess != null){
                mShareProcess.noNet();
            }
            return;
        }
        // Assigned only after the network check, so a call without network leaves the previous
        // bean in place.
        this.mWebShareBean = webShareBean;

        if(list == null) {
            mWebList = new ArrayList<WebSiteInfoBean>();
            DispatchBean tempDispatch = BindManager.getDispatchBean(mContext);
            // A missing dispatch or an empty bind array counts as having no binding.
            if (tempDispatch == null || tempDispatch.getBindArray() == null || tempDispatch.getBindArray().size() == 0) {
                if (mShareProcess != null) {
                    mShareProcess.noBind();
                }
                return;
            }

            // Type 1 sends media bytes, whose CRC32 run computes. It posts to shareaudio.json when
            // sound info is non-empty and to share.json otherwise. Any other type reads the cloud
            // share info and picks cloudshareaudio.json or cloudshare.json.
            if (mWebShareBean.getShareType() == 1) {
                if (webShareBean.getSoundInfo() != null && !"".equals(webShareBean.getSoundInfo())) {
                    mUrl = tempDispatch.getShare() + "/shareaudio.json";
                    GLogger.i("Test", "share sound photo!");
                } else {
                    mUrl = tempDispatch.getShare() + "/share.json";
                }
            } else {
                if (webShareBean.getCloudShareInfo().isAudioPhoto()) {
                    mUrl = tempDispatch.getShare() + "/cloudshareaudio.json";
                } else {
                    mUrl = tempDispatch.getShare() + "/cloudshare.json";
                }
            }
            GLogger.i("share", "share url:" + mUrl);
            
            for (WebSiteInfoBean wsib : tempDispatch.getBindArray()) {
                // Only activated bindings take part; inactive ones are skipped without notice
                // unless none remain.
                if (wsib.isActivate()) {
                    mWebList.add(wsib);
                }
            }
            if (mWebList.size() == 0) {
                if (mShareProcess != null) {
                    mShareProcess.noActive();
                }
                return;
            }

            // Elapsed seconds since the dispatch's location time, plus its stored timespan.
            // Example: a location time 10000 ms ago and a timespan of 50 give 10 + 50 = 60.
            long locationTime = (System.currentTimeMillis() - tempDispatch.getLocationTime()) / 1000;
            webShareBean.setTimespan(String.valueOf(locationTime + tempDispatch.getTimespan()));
        }else{
            // The caller's list is used as is, without the active filter. run later removes
            // expired entries from this same list object.
            mWebList = list;
        }
        
        for (WebSiteInfoBean wsib : mWebList) {
            // refresh site info on restart when timespan or nickname is missing
            if(mIsReStart && (wsib.getTimespan() <= 0 || wsib.getNickName() == null)){
                BindSharedPreferences.refreshWebSiteInfo(mContext, wsib);
            }
            // if location id is empty when jiepang bind.
            if ("jiepang".equals(wsib.site_code) && (mWebShareBean.getLocation_id() == null || "".equals(mWebShareBean.getLocation_id()))){
                if(mShareProcess != null){
                    mShareProcess.noLocationIdForJiepang();
                }
                // Returns before the dialog and the thread, so finish is not called for this case.
                return;
            }
        }

        if(mShareProcess != null){
            // The dialog is shown on the calling thread before the worker starts.
            mShareProcess.showDialog(mWebShareBean);
        }
        // Each call starts a new thread, and it works on this instance's fields.
        Thread thread = new Thread(this);
        thread.start();
    }

    public void reStartShare(List<WebSiteInfoBean> list){
        // Reuses this instance's last bean. Because the list is non-null, mUrl keeps the endpoint
        // chosen by the earlier call.
        startShare(mWebShareBean, list, true);
    }

    @Override
    public void run() {
        //分享前述预处理
        if(mWebShareBean != null){
            // Runs on the worker thread. mShareProcess must be non-null here because it is called
            // without a check.
            this.mShareProcess.processBefore(mWebShareBean);
            //crc32
            if (mWebShareBean.getShareType() == 1) {
                // The checksum covers all the media bytes and is stored as a decimal string, which
                // the reuse checks below compare.
                CRC32 crc=new CRC32();
                crc.update(mWebShareBean.getMedia(), 0, mWebShareBean.getMedia().length);
                mWebShareBean.setCrc32(String.valueOf(crc.getValue()));
            }
            // A fresh millisecond timestamp, which the reuse rules below may replace.
            mWebShareBean.setOnce(String.valueOf(System.currentTimeMillis()));
        }
        
        if(mWebShareBean != null && mWebShareBean.getShareType() == 1){
            //电子相册检测
            if(mLastWebShareBean != null){
                //相册话题的状流程或者一次分享流程点击重试接口
                if(!mIsReStart && mLastWebShareBean.getTitle() != null && 
                        mLastWebShareBean.getTitle().equals(mWebShareBean.getTitle()) &&
                        mLastWebShareBean.getStyle_id() != null &&
                        mLastWebShareBean.getStyle_id().equals(mWebShareBean.getStyle_id()) &&
                        mLastWebShareBean.getCrc32() != null &&
                        mLastWebShareBean.getCrc32().equals(mWebShareBean.getCrc32()) &&
                        mLastWebShareBean.getAt() != null && 
                        mLastWebShareBean.getAt().equals(mWebShareBean.getAt()) &&
                        mLastWebShareBean.getLocation() != null && 
                        mLastWebShareBean.getLocation().equals(mWebShareBean.getLocation())){
                    // All five fields matched on a fresh start, so both pid and once come from the
                    // last share. A null field in the last bean blocks this rule.
                    mWebShareBean.setPid(mLastWebShareBean.getPid());
                    mWebShareBean.setOnce(mLastWebShareBean.getOnce());
                }
                //相同图片沿用上次的pid
                if(mLastWebShareBean.getCrc32() != null &&
                        mLastWebShareBean.getCrc32().equals(mWebShareBean.getCrc32())){
                    // This check also runs on restart, and it runs even when the rule above
                    // already copied the pid.
                    mWebShareBean.setPid(mLastWebShareBean.getPid());
                }
            }
            //相册重试机制once
            if(mIsReStart &&  mLastOnce != null){
                // On restart, the previous run's once overrides both the new timestamp and any
                // once copied above.
                mWebShareBean.setOnce(mLastOnce);
            }
        }
        
        // Each site starts as a failed, non-rebind result keyed by site_code; a later site with
        // the same code replaces the earlier entry.
        Map<String, ShareResultBean> resultMap = new HashMap<String, ShareResultBean>();
        Iterator<WebSiteInfoBean> iterator = mWebList.iterator();
        while (iterator.hasNext()) {
            WebSiteInfoBean wsib = iterator.next();
            ShareResultBean srb = new ShareResultBean();
            srb.setWsib(wsib);
            srb.setSuccess(false);
            srb.setReBind(false);
            resultMap.put(wsib.site_code, srb);

            // Expiry is timespan in ms plus expire_in seconds converted to ms. Example: timespan
            // 1000000 and expire_in 3600 give 4600000. Past that time the site is marked for
            // rebind, its binding is cleared and it leaves mWebList, but its result stays in the
            // map.
            long localExpire = wsib.getTimespan() + wsib.getExpire_in() * 1000L;
            if (System.currentTimeMillis() > localExpire) {
                srb.setReBind(true);
                BindManager.clearWebSite(srb.getWsib(), mContext);
                iterator.remove();
            }
        }

        int successCount = 0;
        GLogger.i("share", "mWebList size:" + (mWebList == null ? 0 : mWebList.size()));
        try {
            // When every site has expired, this return still runs the finally block, so finish
            // reports the rebind results with zero successes.
            if(mWebList == null || mWebList.isEmpty()){
                return;
            }
            String result = null;
            // Encodes only the sites still in the list after the expiry pass.
            mWebShareBean.setEncode_site_info(ShareModuleUtil.getEncodeSiteInfo(mWebList));

            // Photo Wall
            String albumUrl = "";
            GLogger.i("share", "share photoWall");
            // albumUrl stays an empty string when no photo wall is needed, and a preset cloud
            // album URL is used without a request.
            if(mWebShareBean.getShareType() == 2
                    && mWebShareBean.getCloudShareInfo().isNeedPhotoWall()){
                if(mWebShareBean.getCloudShareInfo().cloudAlbumUrl != null
                        && mWebShareBean.getCloudShareInfo().cloudAlbumUrl.length() > 0){
                    albumUrl = mWebShareBean.getCloudShareInfo().cloudAlbumUrl;
                } else {
                    try {
                        ServiceConnection mConn = ServiceConnection.getServiceConnection(mContext);
                        String photoWallUrl = ShareConstants.HOST_CLOUD + "/mobile/share/getPhotoWallLinks";
                        String photoWallResult = mConn.getPhotoWallLinks(photoWallUrl, 
                                mWebShareBean.getCloudShareInfo(), mWebShareBean.getTitle(), mWebList);
                        JSONObject photowall = new JSONObject(photoWallResult);
                        GLogger.i("share", "photoWallResult:" + photowall);
                        // A status other than 200 leaves albumUrl empty, and the share still goes
                        // ahead.
                        if("200".equals(photowall.getString("status"))){
                            JSONObject dataObject = photowall.getJSONObject("data");
                            albumUrl = dataObject.getString("puburl");
                        }
                    } catch (Exception e) {
                        // A failure sets albumUrl to null, which skips the upload below.
                        albumUrl = null;
                        GLogger.i("share", "photoWallResult exception\n" + e.toString());
                    }
                }
            }

            GLogger.i("share", "share sharePhotoes");
            // When albumUrl is null the upload is skipped and result stays null for the parse
            // below.
            if(albumUrl != null){
                ServiceConnection mConn = ServiceConnection.getServiceConnection(mContext);
                result = mConn.sharePhotoes(mWebShareBean, mUrl, mContext, mShareProcess, albumUrl); 
                GLogger.e("share", "result:" + result);
            }
            // Reports full progress after the upload call, before the reply is parsed.
            mShareProcess.rate(100);

            JSONObject jsonobj = null;
            jsonobj = new JSONObject(result);
            String reqCode = jsonobj.getString("status");
            String reqMsg = jsonobj.getString("message");
            // Overall status 200 means the reply has a site_result array that updates each site's
            // result by its site_code.
            if("200".equals(reqCode)){
                JSONArray jsonArr = jsonobj.getJSONArray("site_result");
                for(int i=0; i< jsonArr.length(); i++){
                    JSONObject tempjson = jsonArr.getJSONObject(i);
                    ShareResultBean srb = resultMap.get(tempjson.getString("site_code"));
                    String shareCode = tempjson.getString("status");
                    String reqShareMessage = tempjson.getString("message");
                    srb.setMessage(reqShareMessage);

                    GLogger.i("share", "share result:" + shareCode + ", " + srb.getWsib().site_name);

                    if ("200".equals(shareCode)) {
                        srb.setSuccess(true);
                        successCount++;

                        // is_refresh must be present on a success. Refresh data is stored only
                        // when the token is non-empty and the expiry is positive.
                        int refresh = tempjson.getInt("is_refresh");
                        if (refresh == 1) {
                            String refreshToken = tempjson.getString("refresh_token");
                            long expiredTime = tempjson.getLong("expire_time");
                            if (!TextUtils.isEmpty(refreshToken) && (expiredTime > 0)) {
                                srb.setRefreshToken(refreshToken);
                                srb.setExpiredTime(expiredTime);
                                srb.setIsRefresh(true);
                            }
                        }

                        //电子相册保存
                        mWebShareBean.setPid(jsonobj.getString("picture_id"));
                        // The pid comes from the top-level picture_id, so every successful site
                        // sets the same value. A non-null pid makes this bean the reference for
                        // the next share.
                        if(mWebShareBean.getPid() != null){
                            mLastWebShareBean = mWebShareBean;
                        }
                    } else if ("401".equals(shareCode)){
                        // A 401 for a site marks it for rebind and clears its stored binding.
                        srb.setReBind(true);
                        BindManager.clearWebSite(srb.getWsib(), mContext);
                    }
                }
            }else {
                // Any other overall status gives every result the top-level message, and each
                // result stays unsuccessful.
                Iterator<ShareResultBean> it = resultMap.values().iterator();
                while (it.hasNext()) {
                    ShareResultBean srb = it.next();
                    GLogger.i("share", "share result else:" + reqCode + ", set rebind true, " + srb.getWsib().site_name);
                    srb.setMessage(reqMsg);
                }
                
                // For 50104, the pid and the last bean are cleared so the next share does not
                // reuse them.
                if("50104".equals(reqCode)){
                    mWebShareBean.setPid(null);
                    mLastWebShareBean = null;
                }
            }
        } catch (Exception e) {
            GLogger.w("share", "share Exception:" + e.toString());
            
            // A failure anywhere from the upload through the parsing gives every result the
            // no-connect message. successCount keeps whatever was counted before the failure.
            String netErrorMsg = mContext.getString(R.string.no_connect);
            Iterator<ShareResultBean> it = resultMap.values().iterator();
            while (it.hasNext()) {
                ShareResultBean srb = it.next();
                srb.setMessage(netErrorMsg);
            }
        }finally{
            if(mShareProcess != null){
                if(mWebShareBean != null){
                    // The once is recorded even after a failure, so a restart can send the same
                    // once again.
                    mLastOnce = mWebShareBean.getOnce();
                }
                mShareProcess.finish(resultMap, successCount);
            }
        }
    }
}
