/*
 * Holds one baby's album details with its member list, as returned by the member API and kept in
 * BabyFamilyCache. An instance made with the default constructor has no babyId and an empty member
 * list, which isValid reports as false.
 */
package us.renbenix.baby360.album.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BabyFamily {
    public String babyName;
    public String babyId;
    public String avatar;
    public int gender;
    public String authCode;
    private String birthDay;
    public String expecteDate;
    public int picCount;
    private List<BabyMember> babyRelation;

    public BabyFamily() {
        babyRelation = new ArrayList<BabyMember>();
    }

    public long getBirthday() {
        // birthDay holds seconds as text; "1500000000" gives 1500000000000 milliseconds.
        return Long.parseLong(birthDay) * 1000;
    }
    public void setBirthDay(String birthDay){
        this.birthDay=birthDay;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, BabyFamily.class);
    }

    public List<BabyMember> getBabyRelation() {
        return babyRelation;
    }

    public void setBabyRelation(List<BabyMember> babyRelation) {
        this.babyRelation = babyRelation;
    }

    public boolean isValid() {
        return babyId != null;
    }
}
