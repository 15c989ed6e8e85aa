/*
 * Holds the photo analysis items for a recommendation; the list is stored as given, not copied.
 */
package us.renbenix.baby360.timeline.model;

import com.renbenix.camera360.gallery.babyAnalysise.BabyPicAnalysisItem;

import java.util.ArrayList;

public class BabyRecommend {
    public ArrayList<BabyPicAnalysisItem> babyPicAnalysisItemList;
    public BabyRecommend(ArrayList<BabyPicAnalysisItem> babyPicAnalysisItemList) {
        this.babyPicAnalysisItemList = babyPicAnalysisItemList;
    }

}
