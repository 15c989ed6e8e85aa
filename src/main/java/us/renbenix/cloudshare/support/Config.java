/*
 * Holds static settings for cloud sharing: server addresses, paths under external storage, upload
 * tuning numbers, response flags, and mutable switches. HelperConsole loads those switches from
 * preferences and writes them back. createCloudShareDirectory makes sure FILE_SUPPORT_PATH exists
 * as a directory, replacing a plain file found at that path.
 */
package us.renbenix.cloudshare.support;

import android.app.Activity;
import android.os.Environment;

import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>配置参数<p>
 */
public class Config {
	public static final String MAIN_SERVER_ADDRESS = "https://api.example";

    public static final String ROOT_SERVER_ADDRESS = "https://api.example";

	public final static String USER_ID_INVALID = "";

    public final static int ZOOM_IN_QUALITY = 90;

	/**
	 * Static Activity references are held for the life of the process and are not cleared anywhere
	 * in this class.
	 */
	public static Activity mActivity = null;

	public static Activity mUploadActivity = null;

	public final static String SUB_PATH = "/Camera360/CloudShare";

	/**
	 * Read once when the class loads, so a later change of the storage location is not picked up.
	 */
	public final static String ROOT_PATH = Environment.getExternalStorageDirectory().toString();

	public final static String FILE_SUPPORT_PATH = ROOT_PATH + SUB_PATH;

	public final static String TEMP_PICTURE_PATH = ROOT_PATH + SUB_PATH + "/.cloud_share_tmp_dir";

	public static final int UPLOAD_THREAD_COUNT = 1;

    public static final int TIME_OUT_COUNT_MAX = 3;

	public static final int THREAD_BUFFER_SIZE = 4096;

    /**
     * 12 * 1024 * 1024 = 12,582,912 bytes.
     */
    public static final int SPACE_SIZE = 12*1024*1024;

    public static final int SLEEP_TIME = 10000;

	public static final String APP_KEY = "";

   	public static String CLIENT_SIG = "";

	public static String OS = "";

    /**
     * These four flags stay false until HelperConsole.initCurrentStatus copies the stored
     * preferences in, and are then kept in step by its enable and disable methods.
     */
    public static boolean SET_AUTO_UPLOAD = false;

    public static boolean SET_WIFI_INFORMATION  = false;

    public static boolean SET_MOBILE_INFORMATION  = false;

    public static boolean SET_BATTY_INFORMATION  = false;

    public static final String CAMERA360_SANDBOX_PATH = ROOT_PATH + "/Camera360/TempData/.sandbox" ;

	public static final String APP_KEY_SECRET = "";

	public static final String MD5_KEY = "MD5_KEY_PLACEHOLDER";

	public static final String EFFEXT_PICTURE_FLAG = "100";

	public static final String ORG_PICTURE_FLAG = "100";

    public static final String SOUND_PICTURE_FLAG = "104";

	public static final String SUCCESS = "200";

    public static final int MAX_TRY_SEND_COUNT = 3;

	/**
	 * A shared mutable list that starts empty; anything that fills it affects every user of the
	 * class.
	 */
	public static final List<Map<String,Object>> ACTIVE_SERVER_LIST = new ArrayList<Map<String,Object>>() ;

	/**
	 * Starts equal to MAIN_SERVER_ADDRESS and can be reassigned at runtime.
	 */
	public static String ACTIVE_SERVER_ADDRESS = MAIN_SERVER_ADDRESS;

    public static void createCloudShareDirectory() {
        /*
         * 创建存放云共享临时文件目录
         */
        File dir = new File(Config.FILE_SUPPORT_PATH);
        boolean success = true;
        // Failures are only logged; callers get no result, so they cannot tell whether the
        // directory exists afterwards.
        if (!dir.exists()) {
            success = dir.mkdirs();
            if (!success) {
                GLogger.w("", "Create dir failed!");
            }
        } else {
            // A plain file at the path blocks mkdirs, so it is deleted first; mkdirs still runs if
            // the delete failed, and its result is logged too.
            if (dir.isFile()) {
                success = dir.delete();
                if (!success) {
                    GLogger.e("", "Delete file failed!");
                }
                success = dir.mkdirs();
                if (!success) {
                    GLogger.e("", "Create dir failed!");
                }
            }
        }
    }
}
