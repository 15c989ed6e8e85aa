/*
 * Parses an activity-type push payload into a bean and turns it into a notification that opens
 * PushActivity. notify first downloads the image into the push cache, replacing earlier files, and
 * asks ThemeXMLConsole to upload the style's model. It then copies the fields into Intent extras
 * under the same keys used for JSON parsing.
 */
package us.renbenix.baby360.push.business.activity;

import android.content.Context;
import android.content.Intent;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.theme.ThemeXMLConsole;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import us.renbenix.baby360.push.PushBean;
import us.renbenix.baby360.push.PushDataBean;
import us.renbenix.baby360.push.PushNotifyBean;
import us.renbenix.baby360.push.utils.FileUtils;
import us.renbenix.baby360.push.utils.PushNotify;
import us.renbenix.baby360.push.utils.PushUtils;

public class PushActivityBean implements PushDataBean {
    private static final String TAG = "newpush";

    /**
     * These keys serve both as JSON field names in getDataBean and as Intent extra names read by
     * PushActivity.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MSG = "msg";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_LINK = "link";
    public static final String KEY_STYLE_ID="actId";

    private String title = null;
    private String msg = null;
    private String image = null;
    private String link = null;
    private String styleId = null;

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getStyleId(){
        return styleId;
    }

    /**
     * Each of the five keys must be present. Any missing key or invalid JSON makes the whole parse
     * return null rather than a partly filled bean.
     */
    public static PushActivityBean getDataBean(String json) {
        PushActivityBean bean = null;
        try {
            GLogger.i(TAG,"json : " + json);
            JSONObject jsonObject = new JSONObject(json);
            bean = new PushActivityBean();
            bean.title = jsonObject.getString(KEY_TITLE);
            bean.msg = jsonObject.getString(KEY_MSG);
            bean.image = jsonObject.getString(KEY_IMAGE);
            bean.link = jsonObject.getString(KEY_LINK);
            bean.styleId = jsonObject.getString(KEY_STYLE_ID);
        } catch (Exception e) {
            GLogger.i(TAG,"push error" + e);
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }


    /**
     * Returns 0 when the image step yields null or the link is null, 1 when showNotify succeeds,
     * and 2 when it fails. The casts require the push data to be a PushActivityBean.
     */
    public static int notify(Context context, PushBean pushBean, int notifyId) {
        PushDataBean pushDataBean = pushBean.getData();
        PushNotifyBean notifyBean = pushBean.getNotifi();
        String title = ((PushActivityBean) pushDataBean).getTitle();
        String link = ((PushActivityBean) pushDataBean).getLink();
        String msg = ((PushActivityBean) pushDataBean).getMsg();
        String image = ((PushActivityBean) pushDataBean).getImage();
        String styleId = ((PushActivityBean) pushDataBean).getStyleId();
        // The download, including clearing the cache, happens before the link check, so it runs
        // even when 0 is returned for a null link.
        image = downloadFile(context, image,styleId);
        if (image == null) {
            return 0;
        }
        Intent intent = new Intent(context, PushActivity.class);
        if (link == null) {
            return 0;
        }
        GLogger.i(TAG, "title: " + title + " msg: " + msg);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_LINK, link);
        intent.putExtra(KEY_MSG, msg);
        intent.putExtra(KEY_IMAGE, image);
        intent.putExtra(KEY_STYLE_ID,styleId);

        // The notification's own title, message and id go under separate extra names alongside the
        // content fields.
        intent.putExtra("notify_title", notifyBean.getTitle());
        intent.putExtra("notify_msg", notifyBean.getMsg());
        intent.putExtra("notify_id", notifyId);

        boolean result = PushNotify.showNotify(context, intent, notifyId);
        GLogger.i(TAG,"push_activity notify: " + result);

        return result == true ? 1 : 2;
    }

    /**
     * Returns the full path of the downloaded file, or null if the download throws. When the
     * download is skipped because img or the cache path is empty, img comes back unchanged. The
     * model upload runs only after a successful download, and its result is only logged and never
     * changes the return value.
     */
    private static String downloadFile(Context context, String img,String styleId) {
        String path = PushUtils.getPushCachePath(context, ".media");
        if (path != null) {
            File file = new File(path);
            // The cache folder is emptied first, so only the latest push image is kept there.
            deleteFiles(file);
        }

        boolean result = false;
        if (!PushUtils.isNull(img) && path != null) {
            try {
                String name = FileUtils.downloadFile(img, path);
                img = path + File.separator + name;
                result = true;
            } catch (IOException e) {
                img = null;
                result = false;
                GLogger.e(TAG, e);
            }
        }
        if(result){
            try{
                ThemeXMLConsole console = new ThemeXMLConsole();
                result = console.uploadModel(context.getApplicationContext(),styleId,true);
                GLogger.i(TAG,"upload "+result);
            } catch (Exception e){
                result = false;
                GLogger.i(TAG,"upload "+result);
            }
        }
        return img;
    }



    /**
     * Nested folders are emptied first because File.delete removes only empty directories. The top
     * folder itself is kept, and a non-directory argument is left alone.
     */
    private static void deleteFiles(File file){
        if(file.isDirectory()){
            for(File f : file.listFiles()){
                if(f.isDirectory()){
                    deleteFiles(f);
                }
                f.delete();
            }
        }
    }

}
