/*
 * Keeps app settings as string key/value pairs in a private properties file, which is read whole
 * and rewritten whole on each access. Every read goes through getProperties and every write goes
 * through saveProperties(Context, Properties). Each of these first takes an exclusive lock on a
 * separate lock file, so other holders of that lock wait. The typed setters turn values into
 * strings, and the typed getters parse them back, using the caller's default when a key is absent.
 * The grouped helpers read or write several upload and login keys in one pass and return them as
 * maps.
 */
package org.renbenix.cloudshare.support;

import android.content.Context;

import com.renbenix.lib.log.GLogger;

import us.renbenix.cloudshare.support.Config;
import us.renbenix.cloudshare.support.HelperConsole;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Properties;

/**
 * 获取特定的prefernce信息
 * 
 * @ClassName: SharedPreferencesSettings
 */
public class SharedPreferencesSettings {

    /**
     * Only cleanPreference synchronizes on this. The read and write paths are serialized in the
     * process on the class, and between processes by the file lock on cloudlock.txt.
     */
    private final static Object LOCK = new Object();

    /**
     * save a piece of preference
     * @param context context
     * @param prop properties
     */
    private static synchronized void saveProperties(Context context, Properties prop) {
        // These are declared outside the try so the finally block can close whatever was opened
        // before a failure.
        FileOutputStream fos = null;
        FileOutputStream fosLock = null;
        FileLock fl = null;
        try {
            // A writable stream is opened on the lock file because FileChannel.lock() takes an
            // exclusive lock, and that needs a channel opened for writing.
            fosLock = context.openFileOutput("cloudlock.txt",
                    Context.MODE_PRIVATE);
            // This blocks until the lock on the whole lock file is free; cloud.properties is
            // opened only after the lock is held.
            fl = fosLock.getChannel().lock();
            // MODE_PRIVATE without append truncates the file, so the full set of properties must
            // be written below; any key not in prop is lost.
            fos = context.openFileOutput(
                    "cloud.properties", Context.MODE_PRIVATE);
            prop.store(fos, "saveFreePuzzlePic prop "
                    + System.currentTimeMillis());
        } catch (IOException e) {
        } finally {
            // Each release or close has its own try, so a failure in one still lets the others
            // run.
            if (fl != null) {
                try {
                    fl.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fosLock != null)
                try {
                    fosLock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * save preference
     * @param context context
     * @param paramName paramName
     * @param paramValue paramValue
     */
    private static void saveProperties(Context context, String paramName, String paramValue) {
		// This loads the whole file, changes one key and writes the whole set back, because
		// saveProperties(Context, Properties) replaces the file contents. Properties is a
		// Hashtable, so a null name or value throws NullPointerException here.
		Properties prop = getProperties(context);
		prop.setProperty(paramName, paramValue);
		saveProperties(context, prop);
	}

    /**
     * Escapes characters above 0x80 as \\uXXXX.
     */
    private static String decodeUnicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (char ch : str.toCharArray()) {
			if (ch > 128)
				sb.append("\\u").append(Integer.toHexString(ch));
			else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

    /**
     * 获得应用内部存储的信息
     * 存储内容的文件为cloud.properties
     * @param context context
     * @return Properties
     */
    private static synchronized Properties getProperties(Context context) {
		// This is returned as is when the file cannot be read, so callers get an empty set rather
		// than null.
		Properties prop = new Properties();
		FileInputStream fis = null;
        FileOutputStream fosLock = null;
		FileLock fl = null;
		try {
			fosLock = context.openFileOutput("cloudlock.txt",
					Context.MODE_PRIVATE);
			// The reader uses the same lock file as the writer, opened for output here too because
			// an exclusive lock needs a writable channel. This keeps a read from seeing a file
			// that another holder is part way through rewriting.
			fl = fosLock.getChannel().lock();
			// Before the first save the file does not exist; the FileNotFoundException is logged
			// and the empty set is returned.
			fis = context.openFileInput("cloud.properties");
			// Any other read error is swallowed below, leaving whatever keys were loaded before
			// the failure.
			prop.load(fis);
		} catch (FileNotFoundException e) {
			GLogger.w("System.err", e.getMessage());
		} catch (IOException e) {
		} finally {
            if (fl != null)
                try {
                    fl.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (fosLock != null)
                try {
                    fosLock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return prop;
	}

    /**
     * 从本地存储中获得具体的prefence参数
     * @param context context
     * @param paramName name
     * @return 对应的value
     */
	private static String getProperties(Context context, String paramName) {
		// Returns null when the key is absent, and the typed getters treat null as "use the
		// default".
		Properties prop = getProperties(context);
		return prop.getProperty(paramName);
	}

	/**
	 * Each setter stores String.valueOf of its value, so 42L becomes "42" and true becomes "true",
	 * for the matching getter to parse back.
	 */
	public static void setPreferences(Context context, String paramName, long paramValue) {
		saveProperties(context, paramName, String.valueOf(paramValue));
	}

	public static void setPreferences(Context context, String paramName, String paramValue) {
		saveProperties(context, paramName, paramValue);
	}

	public static void setPreferences(Context context, String paramName, boolean paramValue) {
		saveProperties(context, paramName, String.valueOf(paramValue));
	}

    public static void setPreferences(Context context, String fieldName, int fieldValue) {
        saveProperties(context, fieldName, String.valueOf(fieldValue));
    }

    public static boolean getPreferences(Context context, String paramName,
            boolean paramDefaultValue) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a stored "1" or
        // "yes" reads as false, not as the default.
        String tempString = getProperties(context, paramName);
        return tempString != null ? Boolean.parseBoolean(tempString) : paramDefaultValue;
    }

    public static int getPreferences(Context context, String fieldName, int fieldDefaultValue) {
        String tempString = getProperties(context, fieldName);
        // A stored value that is not a decimal int, such as "abc" or "3000000000", makes parseInt
        // throw NumberFormatException; the default is used only when the key is missing.
        return tempString != null ? Integer.parseInt(tempString) : fieldDefaultValue;
    }
	
	public static String getPreferences(Context context, String fieldName, String fieldDefaultValue) {
		String tempString = getProperties(context, fieldName);
		return tempString != null ? tempString : fieldDefaultValue;
	}

    public static long getPreferences(Context context, String fieldName, long fieldDefaultValue) {
        String tempString = getProperties(context, fieldName);
        // The same holds for long: "42" gives 42, while a non-numeric value throws
        // NumberFormatException.
        return tempString != null ? Long.parseLong(tempString) : fieldDefaultValue;
    }
	
    /**
     * 清理SharedPreferences文件信息
     * @param context
     */
    public static void cleanPreference(Context context) {
        synchronized(LOCK) { 
        	HelperConsole.cleanPreference(context);
        }
    }

    /**
     * 清理遗留下来的用户信息
     *
     * @param context Context
     */
    public static void clearBeforeUserInfo(Context context) {
        // This stores an empty string instead of removing the key, so the key stays present and
        // getPreferencesForLogin still reports hasExtraData as "true".
        SharedPreferencesSettings.setPreferences(context, "user_extradata", "");
    }

    /**
     * 上传设置信息
     * @param context context
     * @param oType oType
     * @param isCharging Config.SET_BATTY_INFORMATION
     * @param isAutoUpload Config.SET_AUTO_UPLOAD
     */
    public static void setPreferencesForUploadSetting(Context context, String oType,
            boolean isCharging, boolean isAutoUpload) {
        // The HelperConsole call runs before the properties file is read or written.
        HelperConsole.setNetShowStatus(oType, context);
        Properties prop = getProperties(context);
        // Config's static fields are set before the file is written, so they change even if the
        // write fails. Both keys then go out in one rewrite of the file.
        Config.SET_BATTY_INFORMATION = isCharging;
        prop
                .setProperty("preference_power", String.valueOf(isCharging));
        Config.SET_AUTO_UPLOAD = isAutoUpload;
        prop.setProperty("preference_upload",
                String.valueOf(isAutoUpload));
        saveProperties(context, prop);
    }

    /**
     * 获得本地保存的上传参数设置
     * @param context context
     * @return 上传相关的信息
     */
    public static HashMap<String, Boolean> getPreferencesForUploadSetting(Context context) {
        HashMap<String, Boolean> settingArgs = new HashMap<String, Boolean>();
        // One file read serves all four keys. A missing key gives false for that entry.
        Properties prop = getProperties(context);
        boolean is_wifi = false;
        String is_wifi_String = prop.getProperty("preference_wifi");
        if (is_wifi_String != null) {
            is_wifi = Boolean.parseBoolean(is_wifi_String);
        }

        boolean is_threeG = false;
        String is_threeG_String = prop.getProperty("preference_mobile");
        if (is_threeG_String != null) {
            is_threeG = Boolean.parseBoolean(is_threeG_String);
        }

        boolean is_charging = false;
        String is_charging_String = prop.getProperty("preference_power");
        if (is_charging_String != null) {
            is_charging = Boolean.parseBoolean(is_charging_String);
        }

        boolean is_auto_upload = false;
        String is_auto_upload_String = prop.getProperty("preference_upload");
        if (is_auto_upload_String != null) {
            is_auto_upload = Boolean.parseBoolean(is_auto_upload_String);
        }
        // The map keys differ from the stored keys: preference_wifi goes to "wifi",
        // preference_mobile to "threeg", preference_power to "onlyCharging" and preference_upload
        // to "valve". In this class, wifi and mobile are written only through the generic
        // setPreferences.
        settingArgs.put("wifi", is_wifi);
        settingArgs.put("threeg", is_threeG);
        settingArgs.put("onlyCharging", is_charging);
        settingArgs.put("valve", is_auto_upload);
        return settingArgs;
    }

    /**
     * 获得登录信息
     * @param context context
     * @return 包含用户名等信息
     */
    public static HashMap<String, String> getPreferencesForLogin(Context context) {
        HashMap<String, String> settingArgs = new HashMap<String, String>();
        Properties prop = getProperties(context);
        // This records whether the key exists at all, so a value cleared to "" by
        // clearBeforeUserInfo still counts as present.
        boolean user_extradata_String = prop.getProperty("user_extradata") != null;
        String user_id = prop.getProperty("camera_user_id", "");
        // Unlike the other fields, this one has no default, so "expire" maps to null when the key
        // is missing.
        String user_expire_String = prop.getProperty("user_expire");
        String key_String = prop.getProperty("local_key", "");
        String name_String = prop.getProperty("user_name", "");
        String userExtraData = prop.getProperty("user_extradata", "");
        settingArgs.put("userId", user_id);
        settingArgs.put("expire", user_expire_String);
        settingArgs.put("pwd", key_String);
        settingArgs.put("email", name_String);
        settingArgs.put("extraData", userExtraData);
        // The flag is stored as the string "true" or "false" because the map holds only strings.
        settingArgs.put("hasExtraData", String.valueOf(user_extradata_String));
        return settingArgs;
    }

}
