/*
 * Parses a push payload string as JSON into a bean holding its integer "scene" field. getDataBean
 * logs and returns null when the string is not valid JSON or has no integer scene, so callers must
 * check for null.
 */
package us.renbenix.baby360.push.business.scene;

import com.renbenix.lib.log.GLogger;

import org.json.JSONObject;

import us.renbenix.baby360.push.PushDataBean;

public class PushSceneBean implements PushDataBean {
    private static final String KEY_SCENE = "scene";

    private int scene = 0;

    public int getScene() {
        return scene;
    }

    public static PushSceneBean getDataBean (String dataString) {
        PushSceneBean bean = null;
        try {
            JSONObject json = new JSONObject(dataString);
            bean = new PushSceneBean();

            int scene = json.getInt(KEY_SCENE);
            bean.scene = scene;
        } catch (Exception ex) {
            GLogger.i("newpush", "push error:" + ex);
            ex.printStackTrace();
            bean = null;
        }
        return bean;
    }
}
