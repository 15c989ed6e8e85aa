/*
 * Replaces the user nickname with one built from baby info, but only while it still equals the
 * mobile number. It also clears the cached baby relation and the static baby info.
 */
package us.renbenix.baby360.album.utils;

import android.content.Context;

import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.archive.BabyRelationCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.model.User;
import us.renbenix.lib.async.AsyncIgnoreResult;

public class UserUtils {

    public static void saveUserNickName(Context context, BabyInfo babyInfo){
        User mUser = User.create(context);
        final User.Info info = mUser.getInfo();
        //如果昵称仅为手机号码
        if(info.nickname.equals(info.mobile)){
            // The new name joins babyName and roleName with a fixed separator. The remote change's
            // result goes to AsyncIgnoreResult, and the local info is updated and saved
            // regardless.
            mUser.changeNickname(babyInfo.babyName + "的" + babyInfo.roleName).get(new AsyncIgnoreResult<Void>());
            info.nickname = babyInfo.babyName + "的" + babyInfo.roleName;
            mUser.save();
        }
    }

    public static void clearUserInfoCache(Context context){
        BabyRelationCache cache = new BabyRelationCache(context);
        cache.clearBabyRelation();
        BabyInfoCache.setBabyInfoList(null);
        BabyInfoCache.setBabyInfo(null);
    }

}
