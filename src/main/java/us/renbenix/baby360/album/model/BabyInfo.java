/*
 * Describes one baby album as the current user sees it: identity, birth or due date, the user's
 * role, binding state and counts. equals rests on babyId alone, which the list checks in
 * BabyAlbumManager rely on, while compare matches the full set of shown fields.
 */
package us.renbenix.baby360.album.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import us.renbenix.baby360.utils.TextUtil;

public class BabyInfo {
    public static final int FEMALE = 2;
    public static final int MALE = 1;
    /**
     * Used as a gender value to mark an unborn baby; createMyAlbum then sends the expected date
     * instead of a birthday.
     */
    public static final int BABY_NOT_BIRTH = 0;
    public String babyName;
    public String babyId;
    public String avatar;
    /**
     * 1 male 2 female
     */
    public int gender;
    public String authCode;
    private String birthDay;
    /**
     * 预产期
     */
    private String expecteDate;
    /**
     * 绑定状态 1为已绑定 0为未绑定
     */
    public int isBinding;
    /**
     * 权限
     */
    public int authority;
    /**
     * 已有多少照片
     */
    public int picCount;
    /**
     * 角色称呼
     */
    public String roleName;
    /**
     * 封面
     */
    public String cover;
    /**
     * 当前登录的用户角色（被邀请人角色标签）
     */
    public String sendRoleName;
    /**
     * 邀请时间
     */
    public long sendTime;
    /**
     * 相册创建时间
     */
    public long createTime;

    @Override
    public String toString() {
        return new Gson().toJson(this, BabyInfo.class);
    }

    public long getBirthday() {
        // The stored value is seconds as text, scaled to milliseconds; null gives 0, for example
        // "86400" gives 86400000. Text that is not a number throws NumberFormatException.
        return Long.parseLong(birthDay==null?"0":birthDay) * 1000;
    }

    public long getExpecteDate() {
        // Unlike getBirthday, an empty string also maps to 0.
        return Long.parseLong(TextUtils.isEmpty(expecteDate)?"0":expecteDate) * 1000;
    }


    public long getBirthdayForMills() {
        // Returns the stored number unscaled, in the same units the server sent.
        return Long.parseLong(birthDay==null?"0":birthDay);
    }

    public long getExpecteForMills() {
        return Long.parseLong(TextUtils.isEmpty(expecteDate)?"0":expecteDate);
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setExpecteDate(String expecteDate) {
        this.expecteDate = expecteDate;
    }

    public boolean isValid() {
        return babyId != null;
    }

    @Override
    public boolean equals(Object o) {
        // An instance with a null babyId equals only itself.
        return this == o || (o instanceof BabyInfo && babyId != null
                && babyId.equals(((BabyInfo) o).babyId));
    }

    public boolean compare(Object o) {
        if (o instanceof BabyInfo) {
            BabyInfo b = (BabyInfo) o;
            // True only when both ids are non-null and every listed field matches; createTime is
            // not part of the test.
            return (b.babyId != null && babyId != null
                    && TextUtil.strEquals(babyId, b.babyId)
                    && TextUtil.strEquals(babyName, b.babyName)
                    && TextUtil.strEquals(birthDay, b.birthDay)
                    && gender == b.gender
                    && TextUtil.strEquals(avatar, b.avatar)
                    && TextUtil.strEquals(expecteDate, b.expecteDate)
                    && TextUtil.strEquals(roleName, b.roleName)
                    && isBinding == b.isBinding
                    && authority == b.authority
                    && picCount == b.picCount
                    && TextUtil.strEquals(sendRoleName, b.sendRoleName)
                    && sendTime == b.sendTime
                    && TextUtil.strEquals(cover, b.cover));
        }
        return false;
    }


}
