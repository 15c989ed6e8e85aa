/*
 * Parses a theme push payload with integer theme and defaultTheme fields and applies it through
 * ThemeXMLConsole's stored select and push-default ids. notify reads the PushThemeBean carried by
 * a PushBean. Theme 0 goes through dealDefaultTheme, which reloads and records the pushed default
 * id only when no push default is stored or the stored one differs. Any other theme passes the
 * default id straight to uploadModel without recording it. clearDefaultThemeCache runs before each
 * reload, so a selection equal to the old push default does not outlive it.
 */
package us.renbenix.baby360.push.business.theme;

import android.content.Context;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.theme.ThemeXMLConsole;

import org.json.JSONObject;

import us.renbenix.baby360.push.PushBean;
import us.renbenix.baby360.push.PushDataBean;

public class PushThemeBean implements PushDataBean {

    private static final String KEY_THEME = "theme";
    private static final String KEY_DEFAULT = "defaultTheme";

    private static final String TAG = "newpush";

    private int theme = 0;
    /**
     * getDataBean overwrites this on every bean it returns; a missing or non-integer defaultTheme
     * makes it return null instead.
     */
    private int defaultScene = 100084;

    public int getTheme() {
        return theme;
    }

    public int getDefaultScene() {
        return defaultScene;
    }

    public static PushThemeBean getDataBean(String dataString) {
        PushThemeBean bean = null;
        try {
            JSONObject json = new JSONObject(dataString);
            bean = new PushThemeBean();

            int theme = json.getInt(KEY_THEME);
            bean.theme = theme;

            int defaultScene = json.getInt(KEY_DEFAULT);
            bean.defaultScene = defaultScene;

        } catch (Exception ex) {
            GLogger.i(TAG, "push error:" + ex);
            ex.printStackTrace();
            bean = null;
        }
        return bean;
    }

    /**
     * Returns dealDefaultTheme's 1 or 2 when theme is 0, and 0 for any other theme because that
     * branch never assigns notifyId. The casts assume getData() holds a PushThemeBean and throw
     * ClassCastException otherwise.
     */
    public static int notify(Context context, PushBean bean, int id) {
        int notifyId = 0;

        PushDataBean dataBean = bean.getData();
        bean.getNotifi();

        int theme = ((PushThemeBean) dataBean).getTheme();
        GLogger.v(TAG, "theme:" + theme);
        if (theme == 0) {
            notifyId = dealDefaultTheme(context, (((PushThemeBean) dataBean).getDefaultScene()));
        } else { //主动更新打开主题
            ThemeXMLConsole tc = new ThemeXMLConsole();
            tc.uploadModel(context.getApplicationContext(), String.valueOf((((PushThemeBean) dataBean).getDefaultScene())), false);
        }

        return notifyId;
    }

    // Returns 1 when the default theme was (re)loaded, 2 otherwise
    private static int dealDefaultTheme(Context context, int defaultThemeId) {

        GLogger.v(TAG, "defaultThemeId:" + defaultThemeId);

        // Ids 0 and 99999 both skip loading: stored selection and push theme state are cleared and
        // 2 is returned.
        if (defaultThemeId == 0 || defaultThemeId == 99999) {
            clearDefaultThemeCache();
            GLogger.v(TAG, "success: false");
            return 2;
        } else {
            String tempDefId = ThemeXMLConsole.getPushDefault();
            boolean needUploadSelect = false;

            // A stored id equal to the pushed one after trimming means nothing is reloaded. For
            // example, stored " 12 " and pushed 12 returns 2 with no change.
            if (tempDefId == null) {
                needUploadSelect = true;
            } else {
                if (!String.valueOf(defaultThemeId).equals(tempDefId.trim())) {
                    ThemeXMLConsole.removePushTheme();
                    needUploadSelect = true;
                }
            }

            if (needUploadSelect) {
                clearDefaultThemeCache();
                ThemeXMLConsole tc = new ThemeXMLConsole();
                // Only a successful uploadModel records the id as both selection and push default.
                // On failure the cache is already cleared, so neither is set and 2 is returned.
                boolean rst1 = tc.uploadModel(context.getApplicationContext(), String.valueOf(defaultThemeId), false);
                if (rst1) {
                    GLogger.i(ThemeXMLConsole.class.getName(), "dealDefaultTheme");
                    ThemeXMLConsole.setSelect(defaultThemeId);
                    ThemeXMLConsole.setPushDefault(defaultThemeId);
                }
                GLogger.v(TAG, "success: " + rst1);
                return rst1 ? 1 : 2;
            } else {
                GLogger.v(TAG, "needUploadSelect: " + needUploadSelect);
                GLogger.v(TAG, "success: false");
                return 2;
            }
        }
    }

    private static void clearDefaultThemeCache() {
        // A selection that is missing, or equal to the current push default after trimming, is
        // removed; any other selection survives. The push theme entry is removed in every case. A
        // null push default never equals a selection, so such a selection is kept.
        String selectId = ThemeXMLConsole.getSelect();
        if (selectId == null) {
            ThemeXMLConsole.removeSelect();
            ThemeXMLConsole.removePushTheme();
        } else {
            String defId = ThemeXMLConsole.getPushDefault();
            if (selectId.trim().equals(defId)) {
                ThemeXMLConsole.removeSelect();
            }
            ThemeXMLConsole.removePushTheme();
        }
    }
}
