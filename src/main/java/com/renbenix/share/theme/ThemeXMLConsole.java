/*
 * Reads and writes the cached template list and two single-id marker files as UTF-8 text, and
 * parses the list JSON into ThemeXMLStruct objects. loadJSONFile and parse feed the lookups
 * (default template, id membership, uploadModel), and uploadModel hands the matching struct to
 * ThemeNetConsole for the download. I/O and JSON failures are logged or printed rather than
 * thrown, so callers see null, false, or an empty or shorter list instead of an exception.
 */
package com.renbenix.share.theme;

import android.content.Context;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.ShareConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cached share-template list (the JSON answer of ThemeNetConsole, kept in
 * THEME_TEMPLATE_FILE_NAME) and the selected / push-default template ids, each kept in a small
 * file under ShareConstants.TEMPLATE_DATA.
 */
public class ThemeXMLConsole {
    private static final String TAG = "ThemeXMLConsole";

    private static final String SELECT_FILE = ShareConstants.TEMPLATE_DATA + "/" + ThemeNetConsole.SELECT_THEME_ID_TEMP;
    private static final String PUSH_DEFAULT_FILE = ShareConstants.TEMPLATE_DATA + "/push_default.temp";

    /**
     * Writes the list JSON to the file (directories are made as needed).
     */
    public void saveJSONFile(String fileName, String json) {
        writeFile(fileName, json);
    }

    /**
     * The cached list, empty when there is none or it can't be read.
     */
    public static List<ThemeXMLStruct> loadJSONFile(String fileName) {
        String json = readFile(fileName);
        // A missing or unreadable file gives null here, but an empty list is returned rather than
        // null, so callers can iterate directly.
        if (json == null) {
            return new ArrayList<ThemeXMLStruct>();
        }
        return parse(json);
    }

    /**
     * The template marked default ("1") in the list, null when none is.
     */
    public ThemeXMLStruct getDefaultInformation(List<ThemeXMLStruct> list) {
        if (list == null) {
            return null;
        }
        for (ThemeXMLStruct struct : list) {
            // The first entry whose "default" string is exactly "1" wins; values such as "0" or "
            // 1" do not match.
            if ("1".equals(struct.getDefault())) {
                return struct;
            }
        }
        return null;
    }

    public ThemeXMLStruct getDefaultInformation(String json) {
        return getDefaultInformation(parse(json));
    }

    public static boolean isStyeIdIn(List<ThemeXMLStruct> list, String styleId) {
        if (list == null || styleId == null) {
            return false;
        }
        for (ThemeXMLStruct struct : list) {
            // Only the argument is trimmed, so a styleId of " 12 " matches a template whose id is
            // 12.
            if (styleId.trim().equals(String.valueOf(struct.getId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the template of styleId ready to use: it must be in the cached list, and its picture
     * is downloaded (kept when already there). isActivity only goes to the log.
     */
    public boolean uploadModel(Context context, String styleId, boolean isActivity) {
        GLogger.i(TAG, "uploadModel " + styleId + " activity:" + isActivity);
        List<ThemeXMLStruct> list = loadJSONFile(ThemeNetConsole.THEME_TEMPLATE_FILE_NAME);
        for (ThemeXMLStruct struct : list) {
            // Only the first matching id is tried. When no entry matches, or the cached list is
            // empty, the result is false and nothing is downloaded.
            if (styleId != null && styleId.trim().equals(String.valueOf(struct.getId()))) {
                // True only when simpleDownload returns 1; any other return value counts as
                // failure.
                return new ThemeNetConsole(context).simpleDownload(struct) == 1;
            }
        }
        return false;
    }

    /**
     * The entry of the activity content for the template id: the content is a JSON object keyed
     * by id, or an array of objects with an "id". Null when there is none.
     */
    public static JSONObject getActivityJson(String content, String id) {
        try {
            String text = content.trim();
            // Example: content [{"id":"7"}] with id "7" returns that array element. Content
            // {"7":{...}} takes the object branch below and returns the value under key "7".
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (id.equals(obj.optString("id"))) {
                        return obj;
                    }
                }
                return null;
            }
            // optJSONObject gives null when the key is absent or its value is not an object.
            return new JSONObject(text).optJSONObject(id);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setSelect(int id) {
        writeFile(SELECT_FILE, String.valueOf(id));
    }

    public static String getSelect() {
        return readFile(SELECT_FILE);
    }

    public static void removeSelect() {
        // Deleting a file that does not exist just returns false, which is ignored, so repeated
        // calls have no effect.
        new File(SELECT_FILE).delete();
    }

    public static void setPushDefault(int id) {
        writeFile(PUSH_DEFAULT_FILE, String.valueOf(id));
    }

    public static String getPushDefault() {
        return readFile(PUSH_DEFAULT_FILE);
    }

    public static void removePushTheme() {
        new File(PUSH_DEFAULT_FILE).delete();
    }

    private static List<ThemeXMLStruct> parse(String json) {
        List<ThemeXMLStruct> list = new ArrayList<ThemeXMLStruct>();
        if (json == null) {
            return list;
        }
        try {
            // The whole text must be a JSON array; if it is not, the outer catch leaves the list
            // empty.
            JSONArray array = new JSONArray(json.trim());
            for (int i = 0; i < array.length(); i++) {
                // Each element is parsed in its own try. An entry missing any field read with a
                // getX call is skipped, while the rest are kept.
                try {
                JSONObject jsonData = array.getJSONObject(i);
                ThemeXMLStruct xmlStruct = new ThemeXMLStruct();
                xmlStruct.setId(jsonData.getInt("id"));
                xmlStruct.setUrlPrefix(jsonData.getString("url_prefix").trim());
                xmlStruct.setSmall(jsonData.getString("small").trim());
                xmlStruct.setTitle(jsonData.getString("name").trim());
                JSONArray previewArray = jsonData.getJSONArray("preview");
                // Only the first preview entry is used; an empty preview array throws and drops
                // this entry.
                JSONObject previewData = previewArray.getJSONObject(0);
                xmlStruct.setPreviewName(previewData.getString("name").trim());
                xmlStruct.setPreviewUrl(previewData.getString("url").trim());
                xmlStruct.setActivity(jsonData.getInt("activity_id"));
                xmlStruct.setTag(jsonData.getString("tag"));
                xmlStruct.setDefault(jsonData.getString("default"));
                xmlStruct.setUpdate(jsonData.getString("update_time").trim());
                // description, content and push are optional and stay null when absent.
                xmlStruct.setDescription(jsonData.optString("description", null));
                xmlStruct.setContent(jsonData.optString("content", null));
                xmlStruct.setPush(jsonData.optString("push", null));
                list.add(xmlStruct);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static void writeFile(String fileName, String text) {
        File file = new File(fileName);
        File dir = file.getParentFile();
        // Missing parent directories are created so that the first write under TEMPLATE_DATA can
        // succeed.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates the file, so each call replaces its whole content.
            fos = new FileOutputStream(file);
            fos.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            GLogger.e(TAG, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String readFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from the length at open time. The loop keeps reading because one
            // read may return fewer bytes. If the file shrinks meanwhile, reading ends at -1 and
            // only the off bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = fis.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
