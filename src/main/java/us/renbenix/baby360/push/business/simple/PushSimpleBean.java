package us.renbenix.baby360.push.business.simple;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.lib.log.GLogger;

import org.json.JSONObject;

import us.renbenix.baby360.album.BabyNewAlbumActivity;
import us.renbenix.baby360.album.FamilyMemberActivity;
import us.renbenix.baby360.album.offline.BabyAlbumSynchronizer;
import us.renbenix.baby360.comment.dynamic.CommentDynamicActivity;
import us.renbenix.baby360.feedback.Camera360FeedbackActivity;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.push.PushBean;
import us.renbenix.baby360.push.PushDataBean;
import us.renbenix.baby360.push.PushNotifyBean;
import us.renbenix.baby360.push.utils.PushNotify;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.api.ApiBabyTimeLine;
import us.renbenix.baby360.utils.Statistics;

public class PushSimpleBean implements PushDataBean {

    public static final String KEY_INTENT_HEADER = "app://";
    public static final String KEY_INTENT_HEADER_HTTP = "http";
    public static final String ACTION_CAMERA = "app://renbenix.android.team.cameraView";
    public static final String ACTION_GALLERy = "app://renbenix.android.team.albumView";
    public static final String ACTION_FEEDBACK  = "app://renbenix.android.team.feedback";

    //for baby360
    public static final String ACTION_VIEW_NEW_PHOTO = "app://baby360/album/newPhoto";
    public static final String ACTION_VIEW_NEW_COMMENT = "app://baby360/album/newComment";
    public static final String ACTION_INVITATION_ACCEPTED = "app://baby360/invitation/accept";
    public static final String ACTION_INVITATION_REQUEST = "app://baby360/invitation/request";

    private static final String KEY_LINK = "link";
    private static final String KEY_BABY_ID = "babyId";
    private String link = null;
    private String babyId = null;


    public static PushSimpleBean getDataBean(String json){
        PushSimpleBean bean = null;
        try{
            JSONObject obj = new JSONObject(json);
            bean = new PushSimpleBean();

            bean.link = obj.getString(KEY_LINK);
            if(obj.has(KEY_BABY_ID)) {
                bean.babyId = obj.getString(KEY_BABY_ID);
            }

        } catch (Exception e) {
            GLogger.i("newpush", "push error:" + e);
            bean = null;
        }

        return bean;
    }

    /**
     * Expects pushBean.getData() to hold a PushSimpleBean, otherwise the cast throws. needNotify
     * serves as both the notification id and the PendingIntent request code.
     */
    public  static int notity(Context context, PushBean pushBean, int needNotify){
        PushDataBean pushDataBean = pushBean.getData();

        PushNotifyBean notifyBean = pushBean.getNotifi();
        String link = ((PushSimpleBean)pushDataBean).getLink();
        String babyId = ((PushSimpleBean)pushDataBean).getBabyId();
        Intent intent = new Intent();
        int result = 0;
        // Links with any other prefix, including http ones, return 0 with no side effects and no
        // notification.
        if(!link.startsWith(PushSimpleBean.KEY_INTENT_HEADER)){
            return result;
        }
        GLogger.i("push", "before update link:" + link + " babyId:" + (babyId == null ? "null" : babyId));
       if(PushSimpleBean.ACTION_FEEDBACK.equals(link)){
           CameraBusinessSettingModel.instance().addNewFlagInMyCenter(2);

           // The stored unread feedback count rises by one per feedback push, and this happens
           // before the foreground check below.
           int unreadCount = CameraBusinessSettingModel.instance().getUnreadFeedbackCount() ;
           CameraBusinessSettingModel.instance().setUnreadFeedbackCount(unreadCount + 1) ;

           try{
               // If the feedback screen is the top activity, a broadcast asks it to refresh and
               // the method returns 1 without a notification. Any exception here, such as an empty
               // task list, falls through to the normal notification path.
               ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
               ComponentName cn = mActivityManager.getRunningTasks(1).get(0).topActivity;
               String className = cn.getShortClassName();
               if (className != null && className.contains(".Camera360FeedbackActivity")) {
                   Intent intent2 = new Intent("com.renbenix.camear360.feedback.updateui.broadcast");
                   context.sendBroadcast(intent2);
                   return 1;
               }
           }catch (Exception e){
               e.printStackTrace();
           }

           intent = new Intent(context, Camera360FeedbackActivity.class);
           //marks the feedback page as opened from a push
           intent.putExtra(PushSimpleBean.ACTION_FEEDBACK, PushSimpleBean.ACTION_FEEDBACK);
       }
        if(PushSimpleBean.ACTION_VIEW_NEW_PHOTO.equals(link)) {
            ApiBabyTimeLine apiBabyTimeLine = new ApiBabyTimeLine(context, 50, babyId, false, 1);
            // executeSync blocks the calling thread until the timeline request finishes. The local
            // album is synced only on a successful response with status 200. Sync errors are
            // reported to Statistics and do not stop the notification.
            Response<BaseResponse<ApiBabyTimeLine.Data>> response = apiBabyTimeLine.executeSync();
            if(response.isSuccess() && response.result != null && response.result.status == 200){
                try{
                    BabyAlbumSynchronizer sync = new BabyAlbumSynchronizer(context, babyId);
                    sync.syncTimeLine(response.result.data);
                }catch (Exception e){
                    Statistics.onThrowable(e);
                }
            }
            intent = new Intent(context, TimeLineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("key_push_statistics", "value_push_statistics");
            intent.putExtra("TIME_LINE_AUTO_PULL_REFRESH", true);
            intent.putExtra("TIME_LINE_SWITCH_ALBUM", babyId);
        }
        if(PushSimpleBean.ACTION_INVITATION_ACCEPTED.equals(link)) {
            intent = new Intent(context, FamilyMemberActivity.class);
            intent.putExtra("key_push_statistics", "value_push_statistics");
            intent.putExtra("KEY_SWITCH_ALBUM", babyId);
        }
        if(PushSimpleBean.ACTION_INVITATION_REQUEST.equals(link)){
            intent = new Intent(context, BabyNewAlbumActivity.class);
            intent.putExtra("key_baby_id", babyId);
            intent.putExtra("key_push_statistics", "value_push_statistics");
        }
        if(PushSimpleBean.ACTION_VIEW_NEW_COMMENT.equals(link)){
            intent = new Intent(context, CommentDynamicActivity.class);
            intent.putExtra("AUTO_PULL_REFRESH", true);
        }

        // Set before the show check, so a push whose show flag is not 1, or that has no notify
        // bean, still returns 1 after its side effects.
        result = 1;
        if(pushBean.getShow() != 1){
            notifyBean  = null;
        }
        if(notifyBean == null) {
            return result;
        }

        // PushNotify.showNotify reads these extras back and uses KEY_ID as the notification id.
        intent.putExtra(PushNotify.KEY_TITLE, notifyBean.getTitle());
        intent.putExtra(PushNotify.KEY_MSG, notifyBean.getMsg());
        intent.putExtra(PushNotify.KEY_ID, needNotify);
        boolean isShow = PushNotify.showNotify(context, intent, needNotify);
        GLogger.i("newpush", "push_simple notify: " + isShow);

        // showNotify returns false only when reading the extras failed, and that case maps to 2.
        if(isShow) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    public String getLink(){
        return link;
    }

    public String getBabyId(){
        return babyId;
    }
}
