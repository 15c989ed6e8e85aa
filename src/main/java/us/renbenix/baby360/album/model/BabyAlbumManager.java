/*
 * Coordinates the user's baby albums: it wraps server calls for creating, listing, editing,
 * unbinding and invitations in AsyncFuture objects whose adapt callbacks write results into
 * BabyInfoCache and BabyFamilyCache, and it answers local questions from those caches. The current
 * baby is whatever BabyInfoCache.getBabyInfo returns. getMyAlbum, getBabyMember, switchMyAlbum and
 * modifyBabyInfo read that entry, and createMyAlbum, switchMyAlbum and syncBabyList replace it.
 * syncBabyList also fills mDeleteBabyList, which getDeleteBabyList exposes until clearDeleteList
 * sets it back to null. WeChat invitation extras are kept as JSON in shared preferences, and
 * message counters come from the local message table.
 */
package us.renbenix.baby360.album.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.eventbus.PGEventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.api.ApiAcceptInvitation;
import us.renbenix.baby360.album.api.ApiBabyCreateAlbum;
import us.renbenix.baby360.album.api.ApiEditBaby;
import us.renbenix.baby360.album.api.ApiEditBabyRelation;
import us.renbenix.baby360.album.api.ApiGetBabyMember;
import us.renbenix.baby360.album.api.ApiGetBabys;
import us.renbenix.baby360.album.api.ApiRefuseInvitation;
import us.renbenix.baby360.album.api.ApiSendInvitation;
import us.renbenix.baby360.album.api.ApiUnbindAlbum;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.login.model.BaseResponseAdapter;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBCommentTable;
import us.renbenix.baby360.timeline.db.DBMessageTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.wxapi.WXExtraInfo;
import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncFutureAdapter;
import us.renbenix.lib.async.AsyncFutureHandler;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Handler;
import us.renbenix.lib.async.Result;

public class BabyAlbumManager {

    /**
     * Album object for the current baby, built lazily by getMyAlbum and replaced whenever the
     * cached current baby id no longer matches it.
     */
    private BabyAlbum mMyAlbum;
    private Context mContext;
    /**
     * Null until the first sync that returns a non-empty list; after that it holds the bound
     * babies from the previous cache that the server no longer returns.
     */
    private List<BabyInfo> mDeleteBabyList;

    public BabyAlbumManager(Context context) {
        this.mContext = context;
    }

    /**
     * The ymd string is sent as "expecteDate" when gender equals BABY_NOT_BIRTH (0) and as
     * "birthDay" otherwise, so gender also acts as the born or unborn switch. On success the
     * returned baby becomes the current baby and is appended to the cached list.
     */
    public AsyncFuture<BabyInfo> createMyAlbum(String babyName, int gender, String ymd, String roleName, Uri iconUri) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("babyName", babyName);
        params.put("gender", gender + "");
        params.put("roleName", roleName);
        if (gender == BabyInfo.BABY_NOT_BIRTH) {
            params.put("expecteDate", ymd);
        } else {
            params.put("birthDay", ymd);
        }
        return new AsyncFutureHandler<BabyInfo>(new ApiBabyCreateAlbum(mContext, params, iconUri)) {
            @Override
            public BabyInfo adapt(BabyInfo data) throws Exception {
                // The creator is bound to the new album, so isBabyBinded and switchMyAlbum accept
                // it at once.
                data.isBinding = 1;
                BabyInfoCache babyInfoCache = new BabyInfoCache(mContext);
                babyInfoCache.saveBabyInfo(data);
                //添加到列表中
                BabyInfoCache cache = new BabyInfoCache(mContext);
                List<BabyInfo> babyInfoList = cache.getAllBabyInfo();
                // Appended without a duplicate check, so an entry with the same babyId already in
                // the list would appear twice.
                babyInfoList.add(data);
                cache.saveAllBabyInfo(babyInfoList);

                return data;
            }
        };
    }

    /**
     * sync baby info list.
     *
     * @return false if the list is empty or the current baby was unbound with no other bound baby left.
     */
    public AsyncFuture<Boolean> syncBabyList() {
        // The adapt callback runs on the server reply and returns true when a bound current baby
        // remains after the cache is replaced; every path posts BabyInfoChangeEvent before
        // returning.
        return new AsyncFutureAdapter<Boolean, ApiGetBabys.Data>(new ApiGetBabys(mContext)) {
            @Override
            public Boolean adapt(ApiGetBabys.Data data) {
                // A missing or empty server list skips all cache updates and leaves
                // mDeleteBabyList as it was, then reports false.
                if (data.babyRelation != null && data.babyRelation.size() > 0) {
                    BabyInfoCache cache = new BabyInfoCache(mContext);
                    List<BabyInfo> babyInfoList = cache.getAllBabyInfo();
                    // A fresh list on each non-empty sync, so entries from an earlier sync are
                    // dropped.
                    mDeleteBabyList = new ArrayList<BabyInfo>();
                    for (BabyInfo babyInfo : babyInfoList) {
                        // contains relies on BabyInfo.equals, which compares babyId only, so a
                        // baby whose other fields changed still counts as present. Example: cache
                        // holds bound A and B, the server returns A and C, so only B is collected.
                        if (!data.babyRelation.contains(babyInfo) && babyInfo.isBinding == 1) { //如果已被删除的宝贝
                            PGLog.i("zhouwei", "被删除baby +1 ");
                            mDeleteBabyList.add(babyInfo);
                        }
                    }
                    // The whole cached list is replaced by the server list; the current baby entry
                    // is read separately on the next step.
                    cache.saveAllBabyInfo(data.babyRelation);  //更新宝贝列表
                    boolean flag = false;
                    BabyInfo babyInfo = cache.getBabyInfo();
                    //判断是否删除的是当前宝宝
                    for (BabyInfo info : data.babyRelation) {
                        // The current baby is cleared when it has no id, when the server no
                        // longer lists it, or when the server lists it with isBinding 0.
                        if (TextUtils.isEmpty(babyInfo.babyId) || !data.babyRelation.contains(babyInfo)
                                || (info.babyId.equals(babyInfo.babyId) && info.isBinding == 0)) {
                            // The first two clauses do not depend on info, so when they hold the
                            // loop stops on its first pass; the third needs a server entry with
                            // the current id whose isBinding is 0.
                            flag = true;
                            cache.clearBabyInfo();
                            PGLog.i("BabyAlbumManager", "gotoAlbum babyId:" + info.babyId);
                            break;
                        }
                    }

                    // With the current baby cleared, the first server entry with isBinding 1
                    // becomes current and true is returned; if none is bound, control reaches the
                    // final return false with no current baby left.
                    if (flag) { //删除的当前宝贝,取下一个回到相册
                        for (BabyInfo info : data.babyRelation) {
                            if (info.isBinding == 1) {
                                cache.saveBabyInfo(info); //保存宝贝信息
                                PGLog.i("BabyAlbumManager", "gotoAlbum babyId:" + info.babyId);
                                PGEventBus.getInstance().post(new BabyInfoChangeEvent());
                                return true;
                            }
                        }
                    } else {
                        PGEventBus.getInstance().post(new BabyInfoChangeEvent()); //通知宝宝个数发送变化
                        return true;
                    }
                }else{
                    PGEventBus.getInstance().post(new BabyInfoChangeEvent()); //通知宝宝个数发送变化
                    return false;
                }
                PGEventBus.getInstance().post(new BabyInfoChangeEvent()); //通知宝宝个数发送变化
                return false;
            }

            @Override
            public Result<Boolean> adaptError(Exception error) {
                // On request failure the call still succeeds with true when a current baby with a
                // non-null babyId is cached, so work can go on from the cache; otherwise the error
                // is passed on.
                BabyInfo current=new BabyInfoCache(mContext).getBabyInfo();
                if(current.isValid()){
                    return Result.success(true);
                }else{
                    return Result.error(error);
                }
            }
        };
    }


    /**
     * Only a cached entry with the given id and isBinding 1 becomes current; an unknown or unbound
     * id changes nothing. The cached family for that baby is passed through
     * BabyMemberUtil.getAcceptBabyFammily and saved again before the album is flushed.
     */
    public void switchMyAlbum(String babyId) {
        BabyInfoCache cache = new BabyInfoCache(mContext);
        List<BabyInfo> babyInfoList = cache.getAllBabyInfo();
        for (BabyInfo babyInfo : babyInfoList) {
            if (babyInfo.babyId.equals(babyId) && babyInfo.isBinding == 1) {
                cache.saveBabyInfo(babyInfo);
                //自动更新家庭成员信息
                BabyFamilyCache babyFamilyCache = new BabyFamilyCache(mContext);
                BabyFamily babyFamily = babyFamilyCache.getBabyFamilyById(babyId);
                 if(null!=babyFamily) {
                     // A family with no member list is left as cached.
                     if (null != babyFamily.getBabyRelation() && babyFamily.getBabyRelation().size() > 0) {
                         babyFamily = BabyMemberUtil.getAcceptBabyFammily(babyFamily);
                         babyFamilyCache.saveBabyFimily(babyFamily);
                     }
                 }
                // Because the cached current id has just changed, getMyAlbum builds a new
                // BabyAlbum for it before flush is called.
                getMyAlbum().flush();
                return;
            }
        }
    }

    /**
     * Switches only when both ids are non-empty and differ; with no current baby nothing happens,
     * even when a target is given.
     */
    public void switchMyAlbumIfNeeded(String targetBabyId) {
        if (!TextUtils.isEmpty(targetBabyId)) {
            String currentBabyId = Baby360.getMyAlbum().getBabyId();
            if (!TextUtils.isEmpty(currentBabyId) && !currentBabyId.equals(targetBabyId)) {
                switchMyAlbum(targetBabyId);
            }
        }
    }


    /**
     * True when the current album's role name for this user equals the father or mother string
     * resource, or when currentUserId is the logged-in user's own id. The role test compares
     * against the localized resource strings.
     */
    public boolean canUnBindAlbum(String currentUserId) {
        boolean result = false;
        String lastRoleName = Baby360.getMyAlbum().getMyRoleName();
        if (mContext.getString(R.string.role_father).equals(lastRoleName) || mContext.getString(R.string.role_mother).equals(lastRoleName)) {
            result = true;
        } else {
            User user = Baby360.getAppUser();
            if (user.isLogin() && currentUserId != null && currentUserId.equals(user.getInfo().userId)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The reply is discarded and neither cache is changed here.
     */
    public AsyncFuture<Void> unbindAlbum(String userId) {
        return new AsyncFutureAdapter<Void, ApiUnbindAlbum.Data>(new ApiUnbindAlbum(mContext, userId)) {
            @Override
            public Void adapt(ApiUnbindAlbum.Data data) {
                return null;
            }
        };
    }

    /**
     * A missing babyId becomes "", so the equals test below never sees null. Example: the cached
     * id changes from "a" to "b", so a new BabyAlbum for "b" replaces the old one and is marked
     * visited.
     */
    public BabyAlbum getMyAlbum() {
        String babyId = "";
        BabyInfo info = new BabyInfoCache(mContext).getBabyInfo();
        if (info.babyId != null) babyId = new BabyInfoCache(mContext).getBabyInfo().babyId;
        //当前宝宝信息从缓存中获取
        PGLog.i("BabyAlbumManager", "babyId:--" + babyId);
        if (mMyAlbum == null) {
            mMyAlbum = new BabyAlbum(mContext, babyId);
            mMyAlbum.markAsVisited();
        }
        if (!babyId.equals(mMyAlbum.getBabyId())) {
            mMyAlbum = new BabyAlbum(mContext, babyId);
            mMyAlbum.markAsVisited();
        }
        return mMyAlbum;
    }

    /**
     * Works in two stages: a background handler on the api saves every returned family to
     * BabyFamilyCache, then adapt picks the current baby's family from the same reply.
     */
    public AsyncFuture<BabyFamily> getBabyMember() {
        ApiGetBabyMember api = new ApiGetBabyMember(mContext);
        api.setHandlerInBackground(new Handler<ApiGetBabyMember.BabyFamilyResp>() {
            @Override
            public ApiGetBabyMember.BabyFamilyResp adapt(ApiGetBabyMember.BabyFamilyResp babyFamilyResp) throws Exception {
                List<BabyFamily> babyFamilyList = babyFamilyResp.data;
                // Saving happens whenever the reply has a family list, even if none belongs to the
                // current baby.
                if (babyFamilyList != null) {
                    BabyFamilyCache babyFamilyCache = new BabyFamilyCache(mContext);
                    babyFamilyCache.saveAllBabyFamily(babyFamilyList);
                }
                return babyFamilyResp;
            }
        });
        return new AsyncFutureAdapter<BabyFamily, ApiGetBabyMember.BabyFamilyResp>(api) {
            @Override
            public BabyFamily adapt(ApiGetBabyMember.BabyFamilyResp babyFamilyResp) {
                List<BabyFamily> babyFamilyList = babyFamilyResp.data;
                BabyFamily myDeatil = null;
                List<BabyMember> acceptedBabyMemberList = new ArrayList<BabyMember>();
                // Picks the family whose babyId matches the current baby. If none matches (or the
                // reply has no family list), an empty BabyFamily is returned; its isValid is false
                // and nothing is cached for it.
                if (babyFamilyList == null) babyFamilyList = new ArrayList<BabyFamily>();
                for (BabyFamily babyFamily : babyFamilyList) {
                    // The current baby id is read from the cache again for each family compared.
                    if (babyFamily.babyId.equals(new BabyInfoCache(mContext).getBabyInfo().babyId)) {
                        myDeatil = babyFamily;
                        PGLog.i("BabyAlbumManager", "宝宝名字:" + myDeatil.babyName);
                        break;
                    }
                }
                if (myDeatil == null) {
                    myDeatil = new BabyFamily();
                } else {
                    // Only members with isBinding 1 are kept, and this filtered family is what is
                    // saved and returned.
                    for (BabyMember babyMember : myDeatil.getBabyRelation()) {
                        if (babyMember.isBinding() == 1) {
                            acceptedBabyMemberList.add(babyMember);
                        }
                    }
                    myDeatil.setBabyRelation(acceptedBabyMemberList);
                    BabyFamilyCache babyFamilyCache = new BabyFamilyCache(mContext);
                    babyFamilyCache.saveBabyFimily(myDeatil);
                }
                return myDeatil;
            }

            @Override
            public void get(AsyncResult<BabyFamily> result) {
                BabyFamilyCache babyFamilyCache = new BabyFamilyCache(mContext);
                BabyFamily family = babyFamilyCache.getBabyFamily();
                if (family.isValid()) result.onSuccess(family);
                super.get(result);
            }
        };
    }

    /**
     * 缓存微信邀请扩展信息
     */
    public void saveWxInvitation(WXExtraInfo info) {
        // Stored as JSON under WXExtraInfo.TAG; commit writes synchronously.
        String saveValue = new Gson().toJson(info);
        Baby360.getPreferences().edit().putString(WXExtraInfo.TAG, saveValue).commit();
    }

    /**
     * 检查是否有微信邀请扩展信息
     *
     * @return
     */
    public boolean checkWxInvitation() {
        // Relies on getWxInvitation, which may also delete the stored entry as a side effect.
        return getWxInvitation() != null;
    }

    /**
     * 获取微信邀请扩展信息
     *
     * @return
     */
    public WXExtraInfo getWxInvitation() {
        // Returns null when nothing is stored, when the JSON does not parse (the exception is
        // reported to Statistics), or when the invitation's baby is already bound; in that last
        // case the stored entry is removed, so later checks also return false.
        WXExtraInfo info = null;
        String value = Baby360.getPreferences().getString(WXExtraInfo.TAG, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                info = new Gson().fromJson(value, WXExtraInfo.class);
                if (info != null && Baby360.getAlbumManager().isBabyBinded(info.babyId)) {//同一个宝贝
                    Baby360.getAlbumManager().clearWxInvitation();
                    info = null;
                }
            } catch (JsonSyntaxException e) {
                Statistics.onThrowable(e);
            }
        }
        return info;
    }

    /**
     * 清除微信邀请扩展信息
     */
    public void clearWxInvitation() {
        Baby360.getPreferences().edit().remove(WXExtraInfo.TAG).commit();
    }

    public AsyncFuture<Void> sendInvitation(String logInRoleId, String label, String mAccountName) {
        // The baby id is read when this method is called, not when the future runs, so the
        // invitation targets the baby that was current at that moment.
        BaseResponseAdapter<ApiSendInvitation.Data> adapter = new BaseResponseAdapter<ApiSendInvitation.Data>(new ApiSendInvitation(mContext, logInRoleId, label, mAccountName, Baby360.getMyAlbum().getBabyId()));
        return new AsyncFutureAdapter<Void, ApiSendInvitation.Data>(adapter) {
            @Override
            public Void adapt(ApiSendInvitation.Data data) {
                PGLog.i("BabyAlbumManager", "send invitation success");
                return null;
            }
        };
    }

    public AsyncFuture<Void> acceptInvitation(String babyId) {
        // Only the server call is made; no cache is updated on success.
        return new AsyncFutureAdapter<Void, ApiAcceptInvitation.Data>(new ApiAcceptInvitation(mContext, babyId)) {
            @Override
            public Void adapt(ApiAcceptInvitation.Data data) {
                PGLog.i("BabyAlbumManager", "accept invite success");
                return null;
            }
        };
    }

    /**
     * After the server accepts the refusal, the first cached entry with that babyId is removed and
     * the list saved; the current baby entry is left untouched.
     */
    public AsyncFuture<Void> refusedInvitation(final String babyId) {
        return new AsyncFutureAdapter<Void, ApiRefuseInvitation.Data>(new ApiRefuseInvitation(mContext, babyId)) {
            @Override
            public Void adapt(ApiRefuseInvitation.Data data) {
                PGLog.i("BabyAlbumManager", "refuse invitation success");
                List<BabyInfo> babyInfos = new BabyInfoCache(mContext).getAllBabyInfo();
                for (int i = 0; i < babyInfos.size(); i++) {
                    if (babyId.equals(babyInfos.get(i).babyId)) {
                        PGLog.i("BabyAlbumManager", "has delete");
                        // Breaking right after remove(i) keeps the shifted indexes from being
                        // walked, so only the first match is removed.
                        babyInfos.remove(i);
                        break;
                    }
                }
                new BabyInfoCache(mContext).saveAllBabyInfo(babyInfos);
                return null;
            }
        };
    }

    public AsyncFuture<BabyInfo> modifyBabyInfo(String babyName, long birthDay, long expecteDate, int gender, Uri uri) {
        // The current baby id is captured here, before the request runs.
        String babyId = getMyAlbum().getBabyId();
        return new AsyncFutureHandler<BabyInfo>(new ApiEditBaby(
                mContext,
                babyId,
                babyName,
                birthDay,
                expecteDate,
                gender,
                uri
        )) {
            @Override
            public BabyInfo adapt(BabyInfo babyInfo) throws Exception {
                BabyInfoCache cache = new BabyInfoCache(mContext);
                // The server's returned BabyInfo is saved as the current baby entry.
                cache.saveBabyInfo(babyInfo);
                return babyInfo;
            }
        };

    }
    /**
     * Same rule as canUnBindAlbum: a father or mother role on the current album, or editing one's
     * own entry as the logged-in user.
     */
    public boolean canModifyBabyRelation(String currentUserId){

        boolean result = false;
        String lastRoleName = Baby360.getMyAlbum().getMyRoleName();
        if (mContext.getString(R.string.role_father).equals(lastRoleName) || mContext.getString(R.string.role_mother).equals(lastRoleName)) {
            result = true;
        } else {
            User user = Baby360.getAppUser();
            if (user.isLogin() && currentUserId != null && currentUserId.equals(user.getInfo().userId)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only the logged-in user's own entry qualifies, whatever the role.
     */
    public boolean canModifyBabyAvatar(String currentUserId) {
        User user = Baby360.getAppUser();
        return user.isLogin() && currentUserId != null && currentUserId.equals(user.getInfo().userId);
    }


    /**
     * True only when roleName is the father or mother string and a member of the cached current
     * family already holds that same role. Example: asking for the mother role while a member is
     * already the mother returns true; any other role name always returns false.
     */
    public boolean isExsitUniqueRoleName(String roleName){
        //父母 身份更新，唯一判断
        //1: 唯一判断
        String parent = mContext.getString(R.string.role_father);
        String mother = mContext.getString(R.string.role_mother);

        BabyFamilyCache babyFamilyCache = new BabyFamilyCache(mContext);
        BabyFamily babyFamily = babyFamilyCache.getBabyFamily();
        List<BabyMember> babyMemberList = babyFamily.getBabyRelation();
        for(BabyMember babyMember : babyMemberList){
            if((babyMember.roleName.equals(parent)&&roleName.equals(parent))||(babyMember.roleName.equals(mother)&&roleName.equals(mother))){
                return true;
            }
        }
        return false;
    }

    public AsyncFuture<ApiEditBabyRelation.Data> modifyBabyRelation(final String userId, final String roleName) {
        ApiEditBabyRelation babyRelation = new ApiEditBabyRelation(mContext, userId, roleName);
        // On success, the locally stored photos and comments of userId get the new role name, so
        // local data matches without refetching.
        return  new AsyncFutureHandler<ApiEditBabyRelation.Data>(babyRelation){
            @Override
            public ApiEditBabyRelation.Data adapt(ApiEditBabyRelation.Data data) throws Exception {
                DBPhotoTable dbPhotoTable = new DBPhotoTable(SandBoxSql.getInstance());
                dbPhotoTable.updateRoleByUserId(userId, roleName);
                DBCommentTable dbCommentTable = new DBCommentTable(SandBoxSql.getInstance());
                dbCommentTable.updateRoleByUserId(userId, roleName);
                return data;
            }
        };

    }


    /**
     * Returns the cached list sorted: unbound entries first, newest sendTime first; then the rest
     * by BabyMemberUtil.getMemberRalation ascending, ties broken by oldest createTime. Null
     * entries go last. Example: unbound sendTime 200 and 100, bound with relations 1 and 2 give
     * the order 200, 100, relation 1, relation 2.
     */
    public List<BabyInfo> getBabyList() {
        BabyInfoCache babyInfoCache = new BabyInfoCache(mContext);
        List<BabyInfo> babyInfoList = babyInfoCache.getAllBabyInfo();
        Comparator<BabyInfo> comparator = new Comparator<BabyInfo>() {
            @Override
            public int compare(BabyInfo lhs, BabyInfo rhs) {
                if (lhs == rhs) {
                    return 0;
                } else if (lhs == null) {
                    return 1;
                } else if (rhs == null) {
                    return -1;
                }
                if (lhs.isBinding == 0 && rhs.isBinding == 0) {//邀请好友
                    long delta = lhs.sendTime - rhs.sendTime;
                    if (delta > 0) {
                        return -1;
                    } else if (delta == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else if (lhs.isBinding == 1 && rhs.isBinding == 0) {
                    return 1;
                } else if (lhs.isBinding == 0 && rhs.isBinding == 1) {
                    return -1;
                } else {
                    int lhsRalation = BabyMemberUtil.getMemberRalation(lhs.roleName);
                    int rhsRalation = BabyMemberUtil.getMemberRalation(rhs.roleName);
                    if (lhsRalation == rhsRalation) {
                        long delta = lhs.createTime - rhs.createTime;
                        if (delta < 0) {
                            return -1;
                        } else if (delta == 0) {
                            return 0;
                        } else {
                            return 1;
                        }
                    } else if (lhsRalation < rhsRalation) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }
        };
        Collections.sort(babyInfoList, comparator);
        return babyInfoList;
    }
    /**
     * Null before the first non-empty sync and after clearDeleteList.
     */
    public List<BabyInfo> getDeleteBabyList(){
        return mDeleteBabyList;
    }
    /**
     * Ids in cached order, unbound entries included.
     */
    public List<String> getBabyIdList(){
        List<BabyInfo> babyInfoList = new BabyInfoCache(mContext).getAllBabyInfo();
        List<String> babyIds=new ArrayList<String>();
        for(BabyInfo info:babyInfoList){
            babyIds.add(info.babyId);
        }
        return babyIds;
    }

    /**
     * True only for a non-empty id whose entry, as found by Baby360.getBabyInfo in the cached
     * list, has isBinding 1.
     */
    public boolean isBabyBinded(String babyId){
        boolean result=false;
        if(!TextUtils.isEmpty(babyId)) {
            BabyInfoCache cache = new BabyInfoCache(mContext);
            //遍历baby列表
            BabyInfo babyInfo=Baby360.getBabyInfo(babyId, cache.getAllBabyInfo());
            if (babyInfo.isBinding == 1) {
                return true;
            }
        }
        return result;
    }

    /**
     * Setting the field to null makes getDeleteBabyList return null afterwards.
     */
    public void clearDeleteList() {
        if(mDeleteBabyList!=null){
            mDeleteBabyList.clear();
            mDeleteBabyList=null;
        }
    }

    /**
     * 获取新消息数量
     */
    public int getNewMessageCount(){
        // Any exception from the table is reported to Statistics and 0 is returned.
        int count=0;
        try {
            DBMessageTable table = new DBMessageTable(SandBoxSql.getInstance());
            count= table.queryNewMessageCount();
        }catch (Exception e){
            Statistics.onThrowable(e);
        }
        return count;
    }

    /**
     * Sets the new flag to 0 on every message row; failures are reported and swallowed.
     */
    public void clearAllNewMessageFlags(){
        try {
            DBMessageTable table = new DBMessageTable(SandBoxSql.getInstance());
            table.updateAllNewFlags(0);
        }catch (Exception e){
            Statistics.onThrowable(e);
        }
    }
}
