/*
 * Stores app settings as text key-value pairs in the private file cloud.properties, using
 * java.util.Properties for the format. Every read loads the whole file and every write rewrites
 * the whole file. Both hold an exclusive FileLock on the separate file cloudlock.txt, which guards
 * access across processes. The static synchronized file methods also serialize callers inside one
 * process on the class monitor. The public typed setters turn values into strings with
 * String.valueOf, and the typed getters parse them back, falling back to the caller's default when
 * a key is absent.
 */
package us.renbenix.cloudshare.support;

import android.content.Context;

import com.renbenix.lib.log.GLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Properties;

public class SharedPreferencesSettings {

    /**
     * Used only by cleanPreference; the file methods lock on the class instead.
     */
    private static final Object LOCK = new Object();

    private static synchronized void saveProperties(Context context, Properties prop) {
        FileOutputStream fos = null;
        FileOutputStream fostmp = null;
        FileLock fl = null;
        try {
            // cloudlock.txt holds no data and only carries the lock; opening it for output creates
            // it when absent.
            fostmp = context.openFileOutput("cloudlock.txt", Context.MODE_PRIVATE);
            // lock() blocks until no other process holds the lock, so a reader never sees a
            // half-written file.
            fl = fostmp.getChannel().lock();
            // Opened only after the lock is held, because opening for output empties
            // cloud.properties, and the full set is then written back.
            fos = context.openFileOutput("cloud.properties", Context.MODE_PRIVATE);
            prop.store(fos, "saveFreePuzzlePic prop " + System.currentTimeMillis());
        } catch (IOException e) {
            // ignored; resources are released in finally
        } finally {
            // The lock is released before the streams are closed; each close is tried on its own,
            // so one failure does not skip the rest.
            if (fl != null) {
                try {
                    fl.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fostmp != null) {
                try {
                    fostmp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Read-modify-write of the full set. If the file holds a=1 and this sets b=2, the file
     * afterwards holds a=1 and b=2.
     */
    private static void saveProperties(Context context, String key, String value) {
        Properties properties = getProperties(context);
        properties.setProperty(key, value);
        saveProperties(context, properties);
    }

    private static String decodeUnicode(String theString) {
        StringBuilder outBuffer = new StringBuilder();
        for (char aChar : theString.toCharArray()) {
            if ((aChar > 0x0080)) {
                outBuffer.append("\\u").append(Integer.toHexString(aChar));
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    /**
     * Returns an empty Properties on first run, when cloud.properties does not exist yet. The
     * FileNotFoundException is only logged.
     */
    private static synchronized Properties getProperties(Context c) {
        Properties prop = new Properties();
        FileInputStream fis = null;
        FileOutputStream fostmp = null;
        FileLock fl = null;
        try {
            // Reads lock the same file as writes, so a read waits for any write in progress.
            fostmp = c.openFileOutput("cloudlock.txt", Context.MODE_PRIVATE);
            fl = fostmp.getChannel().lock();
            fis = c.openFileInput("cloud.properties");
            prop.load(fis);
        } catch (FileNotFoundException e) {
            GLogger.w("System.err", e.getMessage());
        } catch (IOException e) {

        } finally {
            if (fl != null) {
                try {
                    fl.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fostmp != null) {
                try {
                    fostmp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return prop;
    }

    /**
     * Returns null when the key is absent; the typed getters below rely on this to choose the
     * default.
     */
    private static String getProperties(Context c, String key) {
        Properties p = getProperties(c);
        return p.getProperty(key);
    }

    // 保存key-value
    public static void setPreferences(Context c, String key, long value) {
        saveProperties(c, key, String.valueOf(value));
    }

    // 保存key-value
    public static void setPreferences(Context c, String key, String value) {
        saveProperties(c, key, value);
    }

    // 保存key-value
    public static void setPreferences(Context c, String key, boolean value) {
        saveProperties(c, key, String.valueOf(value));
    }

    // 保存key-value
    public static void setPreferences(Context c, String key, int value) {
        saveProperties(c, key, String.valueOf(value));
    }

    // 根据key获取value
    public static boolean getPreferences(Context c, String key, boolean defV) {
        // parseBoolean gives true only for "true", ignoring case; any other stored text, such as
        // "1", reads as false.
        String value = getProperties(c, key);
        if (value != null) {
            return Boolean.parseBoolean(value);
        } else {
            return defV;
        }
    }

    // 根据key获取value
    public static int getPreferences(Context c, String key, int defV) {
        // Throws NumberFormatException if the stored text is not an int, for example "true" or a
        // value too large for int.
        String v = getProperties(c, key);
        if (v != null) {
            return Integer.parseInt(v);
        } else {
            return defV;
        }
    }

    // 根据key获取value
    public static String getPreferences(Context c, String key, String defV) {
        String v = getProperties(c, key);
        if (v != null) {
            return v;
        } else {
            return defV;
        }
    }

    // 根据key获取value
    public static long getPreferences(Context c, String key, long defV) {
        // Same as the int getter but with long range, so values written by the long setter read
        // back unchanged.
        String v = getProperties(c, key);
        if (v != null) {
            return Long.parseLong(v);
        } else {
            return defV;
        }
    }

    /**
     * LOCK serializes only calls to this method. The file methods are serialized in the process on
     * the class, and between processes by the file lock.
     */
    public static void cleanPreference(Context c) {
        synchronized (LOCK) {
            HelperConsole.cleanPreference(c);
        }
    }

    /**
     * 获得登录所需信息
     *
     * @return key: email;pwd;userId;expire;extraData;hasExtraData
     */
    public static HashMap<String, String> getPreferencesForLogin(Context c) {
        // All keys come from a single load, so the values are consistent with each other. expire
        // has no default and is null when unset.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        Properties properties = getProperties(c);
        // This tests whether the key exists, not whether it is empty. After clearBeforeUserInfo,
        // hasExtraData is "true" and extraData is "".
        boolean hasExtraData = (properties.getProperty("user_extradata") != null);
        String searchUserName = properties.getProperty("camera_user_id", "");
        String searchExpire = properties.getProperty("user_expire");
        String password = properties.getProperty("local_key", "");
        String email = properties.getProperty("user_name", "");
        String extraData = properties.getProperty("user_extradata", "");
        hashMap.put("userId", searchUserName);
        hashMap.put("expire", searchExpire);
        hashMap.put("pwd", password);
        hashMap.put("email", email);
        hashMap.put("extraData", extraData);
        hashMap.put("hasExtraData", String.valueOf(hasExtraData));
        return hashMap;
    }

    public static void clearBeforeUserInfo(Context c) {
        // Stores an empty string rather than removing the key.
        saveProperties(c, "user_extradata", "");
    }

    public static void setPreferencesForUploadSetting(Context c, String isNetShow, boolean powerPreference, boolean uploadPreference) {
        HelperConsole.setNetShowStatus(isNetShow, c);

        Properties properties = getProperties(c);
        // The static Config flags are updated in memory as well as on disk, and both keys are
        // written with one save.
        Config.SET_BATTY_INFORMATION = powerPreference;
        properties.setProperty("preference_power", String.valueOf(powerPreference));

        Config.SET_AUTO_UPLOAD = uploadPreference;
        properties.setProperty("preference_upload", String.valueOf(uploadPreference));

        saveProperties(c, properties);
    }

    public static HashMap<String, Boolean> getPreferencesForUploadSetting(Context c) {
        HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();

        Properties properties = getProperties(c);
        String wifiPreference = properties.getProperty("preference_wifi");
        // Each flag defaults to false when its key was never saved. The stored keys are renamed in
        // the result, for example preference_upload becomes "valve".
        boolean wifi = (wifiPreference != null) ? Boolean.parseBoolean(wifiPreference) : false;

        String mobilePreference = properties.getProperty("preference_mobile");
        boolean threeG = (mobilePreference != null) ? Boolean.parseBoolean(mobilePreference) : false;

        String powerPreference = properties.getProperty("preference_power");
        boolean onlyCharging = (powerPreference != null) ? Boolean.parseBoolean(powerPreference) : false;

        String uploadPreference = properties.getProperty("preference_upload");
        boolean valve = (uploadPreference != null) ? Boolean.parseBoolean(uploadPreference) : false;

        hashMap.put("wifi", wifi);
        hashMap.put("threeg", threeG);
        hashMap.put("onlyCharging", onlyCharging);
        hashMap.put("valve", valve);

        return hashMap;
    }
}
