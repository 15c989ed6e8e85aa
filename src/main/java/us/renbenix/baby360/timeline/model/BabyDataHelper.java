/*
 * Static helpers that let callers treat BabyPhoto, BabyVideo and BabyStory objects alike through
 * Object references, dispatching on the runtime type. Each method has its own fallback for other
 * objects: a default colour, 0, an empty string, an empty list, null or a fixed boolean. getHwRate
 * also turns width and height into a capped height-to-width ratio for sizing.
 */
package us.renbenix.baby360.timeline.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.offline.BabyStoryUploadTask;

public class BabyDataHelper {

    public static boolean isBabyData(Object data){
        return data!=null&&(data instanceof BabyPhoto || data instanceof BabyVideo || data instanceof BabyStory);

    }

    /**
     * Videos fall through to the loading colour, as do stories with no first image and any other
     * object.
     */
    public static int getImageAve(Object data){
        if(data instanceof BabyPhoto){
            return ((BabyPhoto)data).getImageAve();
        }else if(data instanceof BabyVideo){
            //TODO 视频的取色
        }else if(data instanceof BabyStory){
            BabyStoryUploadTask.Img img=((BabyStory)data).getFirstImage();
            if(img!=null) {
                return img.getImageAve();
            }
        }
        return Baby360Application.getAppContext().getResources().getColor(R.color.loading_color);
    }

    /**
     * Gives 0 for null or any other type.
     */
    public static int getId(Object data){
        if(data instanceof BabyPhoto){
            return ((BabyPhoto)data).getId();
        }else if(data instanceof BabyVideo){
            return ((BabyVideo) data).id;
        }else if(data instanceof BabyStory){
            return ((BabyStory) data).id;
        }
        return 0;
    }

    public static String getImageUri(Object data){
        String result=null;
        if(data instanceof BabyPhoto){
            result=((BabyPhoto)data).getUri();
        }else if(data instanceof BabyVideo){
            result=((BabyVideo)data).getCoverUrl();
        }else if(data instanceof BabyStory){
            result=((BabyStory) data).coverUrl;
        }

        if(!TextUtils.isEmpty(result) && !result.startsWith("http://") && !result.startsWith("https://") && !result.startsWith("file://")) {
            result = "file://" + result;
        }
        result=result==null?"":result;
        return result;
    }

    /**
     * Reads the item's comments through getComments and stores that list in its comment field.
     */
    public static void fillCommentList(Object data){
        setCommentList(data,getLocalComment(data));
    }

    /**
     * Each type supplies a different field: the photo's timestamp, the video's exifTime or the
     * story's day; other objects give 0.
     */
    public static long getTimeStamp(Object data){

        if(data instanceof  BabyPhoto){
            return ((BabyPhoto)data).getTimeStamp();
        }else if(data instanceof BabyVideo){
            return ((BabyVideo)data).exifTime;
        }else if(data instanceof BabyStory){
            return ((BabyStory)data).day;
        }
        return 0;
    }

    public static void setCommentList(Object data,List<BabyComment> commentList){
        if(data instanceof  BabyPhoto){
            ((BabyPhoto)data).comment = commentList;
        }else if(data instanceof BabyVideo){
            ((BabyVideo)data).comment = commentList;
        }else if(data instanceof BabyStory){
            ((BabyStory)data).comment = commentList;
        }
    }

    /**
     * Null and unknown types get a new empty list rather than null.
     */
    public static List<BabyComment> getLocalComment(Object data){
        if(data==null){
            return new ArrayList<>();
        }

        if(data instanceof  BabyPhoto){
            return ((BabyPhoto)data).getComments();
        }else if(data instanceof BabyVideo){
            return ((BabyVideo)data).getComments();
        }else if(data instanceof BabyStory){
            return ((BabyStory)data).getComments();
        }
        return new ArrayList<>();
    }

    /**
     * Only photos and videos with no description are grouped; stories and described items stand
     * alone.
     */
    public static boolean shouldInGroup(Object data){
        if(data instanceof BabyPhoto || data instanceof BabyVideo){
            if(TextUtils.isEmpty(getDescription(data))){
                return true;
            }
        }

        return false;
    }

    /**
     * A story is empty only when its content is null, so an empty string still counts as content.
     * For other objects the result is true only when the object is null.
     */
    public static boolean isEmpty(Object babyData){
        boolean result=true;
        if(babyData instanceof BabyPhoto){
            result=TextUtils.isEmpty(((BabyPhoto)babyData).getUri());
        }else if(babyData instanceof BabyStory){
            result=((BabyStory)babyData).content==null;
        }else if(babyData instanceof BabyVideo){
            result=TextUtils.isEmpty(((BabyVideo)babyData).getVideoUrl());
        }else{
            result=babyData==null;
        }
        return result;
    }

    /**
     * Defaults to true for null and for any other type, so only photos, stories and videos can
     * report not uploaded. Photos and stories compare their flag with 1.
     */
    public static boolean isUploaded(Object babyData){
        boolean result=true;
        if(babyData instanceof BabyPhoto){
            result=((BabyPhoto)babyData).isUploaded()==1;
        }else if(babyData instanceof BabyStory){
            result=((BabyStory)babyData).isUploaded==1;
        }else if(babyData instanceof BabyVideo){
            result=((BabyVideo)babyData).isUploaded();
        }
        return result;
    }

    /**
     * Stories and other types have no description here and give null.
     */
    public static String getDescription(Object data){
        if(data instanceof  BabyPhoto){
            return ((BabyPhoto)data).getDescription();
        }else if(data instanceof BabyVideo){
            return ((BabyVideo)data).getDescription();
        }
        return null;
    }

    public static float getHwRate(Object data){
        int h =0;
        int w =0;
        if(data instanceof BabyPhoto){
            h=((BabyPhoto)data).getHeight();
            w=((BabyPhoto)data).getWidth();
        }else if(data instanceof BabyVideo){
            h=((BabyVideo) data).getHeight();
            w=((BabyVideo) data).getWidth();
        }

        return getHwRate(w,h);
    }

    /**
     * Returns 0 when either side is 0 or negative, otherwise height over width capped at 4/3.
     * Example: 800 wide by 600 high gives 0.75, while 600 wide by 1200 high gives 2.0, which is
     * capped to about 1.333.
     */
    public static float getHwRate(int w,int h){
        float rate = 0.0f;
        if ( h> 0 && w > 0) {
            rate = ((float) h) / w;
            final float MAX_HEIGHT_LIMIT = 4.0f / 3.0f;
            if (rate > MAX_HEIGHT_LIMIT) {
                rate = MAX_HEIGHT_LIMIT;
            }
        }
        return rate;
    }

    /**
     * Stories and other objects are left unchanged.
     */
    public static void setDescription(Object babyData,String description){
        if(babyData instanceof BabyPhoto){
            ((BabyPhoto)babyData).setTextDescription(description);
        }else if(babyData instanceof BabyVideo){
            ((BabyVideo)babyData).setTextDescription(description);
        }
    }

}
