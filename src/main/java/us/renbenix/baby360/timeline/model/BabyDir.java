/*
 * Shows either a timeline directory or a favorite collection through one interface, so a list can
 * display both the same way. The wrapped value is held as a plain Object, and each getter branches
 * on its runtime type. Only BabyDirectory carries a time range, so getTimeBegin and getTimeEnd
 * return 0 for a favorite. Title, description and cover fall back to empty strings when the object
 * is neither type.
 */
package us.renbenix.baby360.timeline.model;

import android.content.res.Resources;

import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.api.ApiNavigation.Favorite;

public class BabyDir {
    
    /**
     * Set only by the two constructors; a null argument sends every getter to its fallback branch.
     */
    private Object mObj;
    
    public BabyDir(BabyDirectory directory) {
        mObj = directory;
    }
    
    public BabyDir(Favorite favorite) {
        mObj = favorite;
    }
    
    public String getTitle() {
        String title;
        if (mObj instanceof BabyDirectory) {
            title = ((BabyDirectory) mObj).time.label;
        }
        else if (mObj instanceof Favorite) {
            title = ((Favorite) mObj).label;
        }
        else {
            title = "";
        }
        return title;
    }
    
    /**
     * Joins the non-zero counts in photo, story, video order and puts the localized separator only
     * between parts. Example: 3 photos, 0 stories and 2 videos give the photo text, a separator,
     * then the video text; all zero give an empty string.
     */
    public String getDescription(Resources resources) {
    	int picNum, storyNum, videoNum;
        if (mObj instanceof BabyDirectory) {
        	picNum = ((BabyDirectory) mObj).dataNum.picNum;
        	storyNum = ((BabyDirectory) mObj).dataNum.storyNum;
        	videoNum = ((BabyDirectory) mObj).dataNum.videoNum;
        }
        else if (mObj instanceof Favorite) {
        	picNum = ((Favorite) mObj).dataNum.picNum;
        	storyNum = ((Favorite) mObj).dataNum.storyNum;
        	videoNum = ((Favorite) mObj).dataNum.videoNum;
        }
        else {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (picNum > 0) {
        	sb.append(String.format(resources.getString(R.string.timeline_directory_description_photo), picNum));
        }
        if (storyNum > 0) {
        	if (sb.length() > 0) sb.append(resources.getString(R.string.timeline_directory_description_comma));
        	sb.append(String.format(resources.getString(R.string.timeline_directory_description_story), storyNum));
        }
        if (videoNum > 0) {
        	if (sb.length() > 0) sb.append(resources.getString(R.string.timeline_directory_description_comma));
        	sb.append(String.format(resources.getString(R.string.timeline_directory_description_video), videoNum));
        }
        
        return sb.toString();
    }
    
    public boolean isFavorite() {
        return mObj instanceof Favorite;
    }
    
    public long getTimeBegin() {
        if (mObj instanceof BabyDirectory) {
            return ((BabyDirectory) mObj).time.begin;
        }
        return 0;
    }
    
    public long getTimeEnd() {
        if (mObj instanceof BabyDirectory) {
            return ((BabyDirectory) mObj).time.end;
        }
        return 0;
    }
    
    /**
     * A directory uses the first photo in its cover list, and a favorite uses its single cover
     * photo. A missing photo yields an empty string.
     */
    public String getCoverUri() {
        BabyPhoto photo = null;
        if (mObj instanceof BabyDirectory) {
            List<BabyPhoto> cover = ((BabyDirectory) mObj).cover;
            if (cover != null && cover.size() > 0) {
                photo = cover.get(0);
            }
        }
        else if (mObj instanceof Favorite) {
            photo = ((Favorite) mObj).cover;
        }
        return photo == null ? "" : photo.getUriWithPrefix();
    }
}
