/*
 * Locates a secondary external storage volume and measures free space on storage. The volume
 * lookup first asks a vendor-specific class through reflection. If that gives nothing, it scans
 * the system volume table and accepts only a directory where a test file can be created. The space
 * query checks the primary storage state before reading file-system block counts. It returns
 * negative status codes when no byte count can be given.
 */
package com.renbenix.camera360.gallery.temps;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.renbenix.lib.log.GLogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 提供获取可用存储空间的工具类
 *
 */
public class RenbenixEnvironment {
	
	// Volume 文件存在位置
	private static final String VOLD_FILE_NAME = "/system/etc/vold.fstab";
	/**
	 * 默认外置sdcard
	 */
	private static final String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();  

	private static final String TEST_FILE_NAME = "sd_test";

	private static final String TAG = "RenbenixEnvironment";
	
	/**
	 * The three status codes are negative, so they never collide with a byte count from
	 * getAvailableSpace.
	 */
	public static final long PREPARING = -2;
	/**
	 * 获取可用空间的常量
	 */
	public static final long UNAVAILABLE = -1;
	/**
	 * 未知空间的常量
	 */
	public static final long UNKNOWN_SIZE = -3;
	/**
	 * 内存不足阈值
	 */
	public static final long LOW_STORAGE_THRESHOLD = 50000000L;

	/**
	 * @return The extended sdcard directory.
	 */
	@Deprecated
	public static File getExternalAltStorageDirectory() {
		// 先进行Motorola特有的获取扩展sdcard的方式进行获取
		File file = getMotoExtSD();
		if (file == null) {
			// 不由Motorola的方式返回，继续使用vold.fstab文件的方式进行查找。
			FileInputStream fins = null;
			DataInputStream in = null;
			BufferedReader reader = null;
			try {
				// Scans each "dev_mount" line split on single spaces. The second token must start
				// with "sdcard", and the third, the mount point, must differ from primary storage.
				// Text after a colon is cut, so "/mnt/ext:auto" becomes "/mnt/ext".
				fins = new FileInputStream(VOLD_FILE_NAME);
				in = new DataInputStream(fins);
				reader = new BufferedReader(new InputStreamReader(in));
				String strLine = null;
				while ((strLine = reader.readLine()) != null) {
					if (strLine.startsWith("dev_mount")) {
						String[] tokens = strLine.split(" ");
						// Checking if it is SD-card
						if (tokens.length > 2 && tokens[1].startsWith("sdcard")
								&& !tokens[2].equals(EXTERNAL_STORAGE)) {
							String extSdcard = tokens[2].split(":")[0];
							file = new File(extSdcard);
							// Only the first matching line is used: it gives the directory if a
							// test file can be created there, otherwise null.
							if (file.exists() && isDirCanAccess(file)) {
								return file;
							}
							return null;
						}
					}
				}
				// With no matching line, file stays null; a read error is logged and also ends
				// with the value of file.
				return file;
			} catch (FileNotFoundException e) {
				GLogger.i(TAG, "Error: " + e.getMessage());
			} catch (IOException e) {
				GLogger.i(TAG, "Error: " + e.getMessage());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						GLogger.i(TAG, "Close file error.");
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						GLogger.i(TAG, "Close file error.");
					}
				}
			}
		}
		return file;
	}

	/**
	 * 判断目录是否可写
	 */
	private static boolean isDirCanAccess(File dir) {
		// Writable means a fresh test file could be created and then removed. If that file already
		// exists, createNewFile returns false and the directory counts as not writable.
		boolean canAccess = false;
		File test = new File(dir.getAbsolutePath() + File.separator + TEST_FILE_NAME);
		try {
			if (test.createNewFile()) {
				test.delete();
				canAccess = true;
			}
		} catch (IOException ex) {
		}
		return canAccess;
	}

	private static File getMotoExtSD() {
		File file = null;
		try {
			Class<?> c = Class.forName("com.motorola.android.storage.MotoEnvironment");
			Method getExternalStorage = c.getMethod("getExternalAltStorageDirectory");
			Method getExternalStorageState = c.getMethod("getExternalAltStorageState");
			// The class object is passed as the receiver, which reflection ignores for static
			// methods. A volume whose state is not mounted gives null, as does any lookup failure.
			file = (File) getExternalStorage.invoke(c);
			String state = (String) getExternalStorageState.invoke(c);
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				file = null;
			}
		} catch (ClassNotFoundException e) {
			GLogger.i(TAG,"Motorola api get external sdcard error.");
		} catch (NoSuchMethodException e) {
			GLogger.i(TAG,"Motorola api get external sdcard error.");
		} catch (IllegalAccessException e) {
			GLogger.i(TAG,"Motorola api get external sdcard error.");
		} catch (InvocationTargetException e) {
			GLogger.i(TAG,"Motorola api get external sdcard error.");
		} catch (IllegalArgumentException e) {
			GLogger.i(TAG,"Motorola api get external sdcard error.");
		} catch (Exception e) {
			GLogger.i(TAG,"Motorola api get external sdcard error.");
		}
		return file;
	}
	
	  /**
     * Returns the number of available bytes. If the given path does not reside
     * on a mounted file system, UNAVAILABLE is returned.
     */
    public static long getAvailableSpace(String path) {
        // The state checked is that of primary external storage, whatever path is given. The
        // path's directory is created if needed and must be a writable directory.
        String state = Environment.getExternalStorageState();
        Log.d(TAG, "External storage state=" + state);
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }
        File dir = new File(path);
        dir.mkdirs();
        if (dir.isDirectory() && dir.canWrite()) {
            try {
                StatFs stat = new StatFs(path);
                long blockSize = stat.getBlockSize();
                long availBlocks = stat.getAvailableBlocks();
                // Free bytes are available blocks times block size; for example, 1000 blocks of
                // 4096 bytes give 4,096,000.
                return availBlocks * blockSize;
            } catch (Exception e) {
            	Log.i(TAG, "Fail to access external storage", e);
            	return UNKNOWN_SIZE;
            }
        }
        return UNAVAILABLE;
    }
}
