/*
 * Static helpers for the cloud share upload code: file and buffer checksums, device and OS
 * identifiers, battery and storage checks, and keyed digests with DES/CBC encryption. It also
 * reads and writes upload preferences through SharedPreferencesSettings, mirroring them into
 * Config's static flags. isCanUpload combines the signed-in user, the auto-upload preference, the
 * network rule and the battery rule into one yes/no answer. initCurrentStatus loads the flags at
 * startup; until then they keep their defaults of false.
 */
package us.renbenix.cloudshare.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import us.renbenix.baby360.login.model.User;
import us.renbenix.lib.network.NetworkUtils;

/**
 * 处理数据，对文件数据进行解析等
 */
public class HelperConsole {

    /**
	 * 计算文件的CRC32值
	 * @param filePath
	 * @return file CRC32
	 */
    public static final synchronized long getCRC32forFile(String filePath)
    {

        // A missing file, a read error and an empty file all return 0, since the checksum of no
        // bytes is also 0.
        File f = null;
        long lResult = 0;
        byte[] crc32_buffer = new byte[Config.THREAD_BUFFER_SIZE];
        
        try
        {
            f = new File(filePath);
            
            if (f.exists())
            {
            	CRC32 crc32 = new CRC32();
            	crc32.reset();
            	
            	InputStream input = new FileInputStream(f);
            	
            	int nReadLength = -1;
            	
            	// read returns -1 at end of file; a short read feeds only the nReadLength bytes it
            	// filled into the checksum.
            	while ((nReadLength = input.read(crc32_buffer)) != -1)
                {
                    crc32.update(crc32_buffer, 0, nReadLength);
                }

            	input.close();
                
            	lResult = crc32.getValue();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return lResult;
    }

    /**
     * 计算byte类型数据的CRC32值
     * @param buffer byte[] data buffer
     * @return buffer CRC32
     */
    public static long getCRC32ForByte(byte[] buffer)
    {
        // A null or empty buffer returns 0, the same value the checksum of zero bytes would give.
        if (buffer == null || buffer.length == 0)
        {
            return 0;
        }
        else
        {
            CRC32 crc32 = new CRC32();

            crc32.reset();

            crc32.update(buffer);

            return crc32.getValue();
        }
    }

    /**
     * 获取设备的IMEI值
     * @param context
     * @return deviceID
     */
    public static String getDeviceID(Context context)
    {
        String mDeviceId = null;

        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId can return null; that is mapped to "" so callers always get a non-null
        // string.
        mDeviceId = mTelephonyManager.getDeviceId();

        if (null == mDeviceId)
        {
            mDeviceId = "";
        }

        return mDeviceId;
    }

    public static String getAndroidID(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    
    public static String getOSVersion()
    {
        // Joins four Build fields with '|', giving model|device|display|release.
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MODEL);
        sb.append("|");
        sb.append(Build.DEVICE);
        sb.append("|");
        sb.append(Build.DISPLAY);
        sb.append("|");
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    public static boolean getBatteryStatus(Context context) {
        // Registering a null receiver for the sticky battery broadcast only returns its last
        // intent; nothing stays registered.
        Intent batteryBroadcast = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int status = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Both charging and a full battery count as true; discharging, not charging and unknown
        // give false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

    }
	
    /**
     * Hashes the UTF-8 input, formats each digest byte into a string, then hashes that string
     * again and formats the result. If the algorithm or encoding is missing, it returns null
     * instead of throwing.
     */
    public static String password_md5 (String inputStr)
    {
        StringBuffer strResult = null;
        byte[] bzpassword_1 = null;
        MessageDigest md5 = null;
        int i = 0;

        try
        {
            md5 = MessageDigest.getInstance("");
            md5.update(inputStr.getBytes("UTF-8"));

            StringBuffer sb_1 = new StringBuffer();
            // digest() also resets the MessageDigest, so the update below starts a new hash of the
            // first result's text.
            bzpassword_1 = md5.digest();
            for (i = 0; i < bzpassword_1.length; i++)
            {
                sb_1.append(String.format("", bzpassword_1[i]));
            }

            md5.update(sb_1.toString().getBytes("UTF-8"));

            StringBuffer sb_2 = new StringBuffer();
            bzpassword_1 = md5.digest();
            for (i = 0; i < bzpassword_1.length; i++)
            {
                sb_2.append(String.format("", bzpassword_1[i]));
            }

            strResult = sb_2;

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return (strResult != null ? strResult.toString() : null);
    }

    /**
     * Hashes the UTF-8 text, XORs each digest byte with the key bytes in a repeating cycle, and
     * formats each result byte. Example: with a 3-byte key, digest bytes 0..5 use key bytes
     * 0,1,2,0,1,2.
     */
    public static String md5(String _text, String _key)
    {
        StringBuffer data = new StringBuffer();
        MessageDigest msgDigest = null;

        try
        {
            msgDigest = MessageDigest.getInstance("");
            msgDigest.reset();

            byte[] bzText = msgDigest.digest(_text.getBytes("UTF-8"));
            byte[] bzKey = _key.getBytes("UTF-8");

            for (int i = 0; i < bzText.length; i++)
            {
                // An empty _key makes i % 0 throw ArithmeticException, which the catch blocks here
                // do not handle, so the key must be non-empty.
                byte ch = (byte) (bzText[i] ^ bzKey[i % bzKey.length]);
                data.append(String.format("", ch));
            }

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

        return data.toString();
    }

    /**
     * 对文本进行DES加密并做Base64编码
     * @param _text
     * @param _key
     * @param _sn
     * @param _url_encrypt
     * @return
     */
    public static String encryptDESBase64(String _text, String _key, String _sn, boolean _url_encrypt)
    {
        String result = null;
        try
        {
            // Derives the cipher key from _key and _sn; the result must be at least 8 characters,
            // or substring below throws.
            String secret = HelperConsole.md5(_key, _sn);

            if (secret == null || secret.isEmpty())
            {
                return null;
            }
            // The same first 8 characters serve as both the 8-byte DES key and the CBC IV, so
            // equal inputs always give equal ciphertext.
            byte[] bkey = secret.substring(0, 8).getBytes("UTF-8");
            byte[] iv = secret.substring(0, 8).getBytes("UTF-8");

            result = DES.encryptDES(_text, bkey, iv);

            if (result == null)
            {
                return null;
            }

            // Base64.DEFAULT breaks output into lines, so the newlines are stripped to give one
            // continuous string.
            result = result.replace("\n", "");

            if (_url_encrypt)
            {
                // URL-encoding turns the Base64 characters '+', '/' and '=' into percent escapes
                // so the result fits in a query string.
                result = URLEncoder.encode(result);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    private static class DES
    {
        /**
         * Returns the DES/CBC/PKCS5 ciphertext in Base64, or null if any step of the cipher fails.
         * Padding rounds the input up to a multiple of 8 bytes, so a 5-byte text gives 8 bytes and
         * 12 Base64 characters.
         */
        public static String encryptDES(String encryptString, byte[] key, byte[] iv)
        {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec sks = new SecretKeySpec(key, "DES");

            byte[] encryptedByte;
            try
            {
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, sks, zeroIv);
                // getBytes() without a charset uses the platform default encoding for the
                // plaintext.
                encryptedByte = cipher.doFinal(encryptString.getBytes());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }

            return Base64.encodeToString(encryptedByte, Base64.DEFAULT);
        }
    }

    /**
     * 获取当前用户的token
     * @param context
     * @return user_key
     */
    public static String loadLocalKey(Context context)
    {
        String key = "";
        User user = User.create(context);
        User.Info info = user.getInfo();
        if (info != null) {
            // Returns "" when there is no user info; otherwise whatever token the info holds.
            key = info.token;
        }

        return key;
    }

    public static boolean isLogin(Context context)
    {
        User user = User.create(context);
        return user.isLogin();
    }

    /**
     * 用户上传图片，保存他的上传信息
     * @param context
     * @param nPicCount 上传图片数量
     */
    public static void saveUserUploadedPicture(Context context, int nPicCount)
    {
    	// Overwrites the stored picture count; it does not add to it.
    	SharedPreferencesSettings.setPreferences(context, PICTURE_COUNT , nPicCount);
    }


    private static final String UPLOAD_PIC_SIZE = "upload_pic_size";
    public static final String PICTURE_COUNT = "picture_count";
    private static final String ALBUM_COUNT = "album_count";
    private static final String LAST_USER_NAME = "last_user_name";
    private static final String LASTEST_UPLOAD_TIME = "lastest_upload_time";

    /**
     *  保存用户创建专辑数信息
     * @param nAlbumCount
     */
    public static void saveUserUploadedAlbum(Context context, int nAlbumCount)
    {
    	SharedPreferencesSettings.setPreferences(context, ALBUM_COUNT , nAlbumCount);
    }

    /**
     * 判断是否能存储图片
     * @return
     */
    public static boolean sdcardAvailable(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 返回Sdcard的可用空间，若没有挂载Sdcard则返回0
     * @param
     * @return
     */
    public static long availableSpace(){
        if(!sdcardAvailable()){
            return 0;
        }
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        long total = availCount * blockSize;
        if(total < 0){
            total = -total;
        }
        GLogger.w("Space", "Space : " + total);
        return total;
    }

    public static final String PREFERENCE_UPLOAD = "preference_upload";

    public static final String PREFERENCE_WIFI = "preference_wifi";

    public static final String PREFERENCE_MOBILE = "preference_mobile";

    public static final String PREFERENCE_POWER = "preference_power";

    /**
     * 得到当前自动上传的状态
     * @return
     */
    public static boolean getCurrentAutoUpload(Context context){
        // Each getter defaults to false when nothing is stored yet.
        return SharedPreferencesSettings.getPreferences(context, PREFERENCE_UPLOAD, false);
    }

    /**
     * 设置当前自动上传状态为disable
     */
    public static void disableCurrentAutoUpload(Context context){
        // The Config flag is set before being persisted, so in-memory and stored values match
        // after the call.
        Config.SET_AUTO_UPLOAD = false;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_UPLOAD, Config.SET_AUTO_UPLOAD);
    }


    /**
     * 设置当前自动上传状态为enable
     */
    public static void enableCurrentAutoUpload(Context context){
        Config.SET_AUTO_UPLOAD = true;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_UPLOAD, Config.SET_AUTO_UPLOAD);
    }


    /**
     * 得到当前wifi设置状态
     * @return
     */
    public static boolean getCurrentWifiInformation(Context context){
        return SharedPreferencesSettings.getPreferences(context, PREFERENCE_WIFI, false);
    }

    /**
     * 设置当前wifi设置状态为disable
     */
    public static void disableCurrentWifiInformation(Context context){
        Config.SET_WIFI_INFORMATION = false;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_WIFI, Config.SET_WIFI_INFORMATION);
    }


    /**
     * 得到当前移动网络设置状态
     * @return
     */
    public static boolean getCurrentMobileInformation(Context context){
        return SharedPreferencesSettings.getPreferences(context, PREFERENCE_MOBILE, false);
    }

    public static void enableCurrentMobileInformation(Context context){
        Config.SET_MOBILE_INFORMATION = true;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_MOBILE, Config.SET_MOBILE_INFORMATION);
    }

    /**
     * 设置当前移动网络设置状态为disable
     */
    public static void disableCurrentMobileInformation(Context context){
        Config.SET_MOBILE_INFORMATION = false;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_MOBILE, Config.SET_MOBILE_INFORMATION);
    }


    /**
     * 得到当前电池电量设置状态
     * @return
     */
    public static boolean getCurrentBattyInformation(Context context){
        return SharedPreferencesSettings.getPreferences(context, PREFERENCE_POWER, false);
    }

    /**
     * 设置当前电池电量状态为disable
     */
    public static void disableCurrentBattyInformation(Context context){
        Config.SET_BATTY_INFORMATION = false;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_POWER, Config.SET_BATTY_INFORMATION);
    }


    /**
     * 初始化Config的各个参数
     */
    public static void initCurrentStatus(Context context){
        // Copies all four stored switches into Config so later code can read the flags without a
        // Context.
        Config.SET_AUTO_UPLOAD = HelperConsole.getCurrentAutoUpload(context);

        Config.SET_WIFI_INFORMATION = getCurrentWifiInformation(context);

        Config.SET_MOBILE_INFORMATION = getCurrentMobileInformation(context);

        Config.SET_BATTY_INFORMATION = getCurrentBattyInformation(context);
    }

    /**
     * 添加对现在网络状态进行判断
     * @param context
     * @return
     */
    public static boolean getCurrentNetEnable(Context context){
        int nCurrentNetType = NetworkUtils.currentNetType(context);
        boolean threeg = HelperConsole.getCurrentMobileInformation(context);
        // With mobile uploads allowed, every network type but 16 passes; otherwise only type 1
        // passes.
        if(threeg){
            if(16 != nCurrentNetType){
                return true;
            } else {
                return false;
            }
        } else if(1 == nCurrentNetType){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断耗电状态
     * @return
     */
    public static boolean getCurrentBattyEnable(Context context){
        // Blocks only when the battery option is on and the device is neither charging nor full;
        // with the option off it always returns true.
        if(getCurrentBattyInformation(context) && !HelperConsole.getBatteryStatus(context)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 把时间戳格式化为日期字符串
     * @return
     */
    public static String getDateByTimeToken(long timeToken)
    {
        // Formats epoch milliseconds as yyyy-MM-dd in the default time zone; a new formatter per
        // call means no formatter is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return formatter.format(new Date(timeToken));
    }

    /**
     * 返回是否是在上传图片的时候
     * @param context
     * @return
     */
    public static boolean isTimeForUpload(Context context){
        long lastestTime = SharedPreferencesSettings.getPreferences(context, LASTEST_UPLOAD_TIME, 0L);

        long currentTime = System.currentTimeMillis();

        // 30 * 60 * 1000 = 1,800,000 ms, so uploads are due more than 30 minutes after the stored
        // time; a missing value reads as 0 and always passes.
        if(currentTime - lastestTime >  30*60*1000){
            return true;
        }
        return false;
    }

    public static boolean isCanUpload(Context context){
    	User user = User.create(context);
    	User.Info info = user.getInfo();
        // Conditions run left to right and stop at the first false, so network and battery state
        // are only read when a valid user has auto-upload on.
        if (info != null && !info.userId.equals(Config.USER_ID_INVALID) && getCurrentAutoUpload(context) && getCurrentNetEnable(context) && getCurrentBattyEnable(context)) return true;
        return false;
    }

    public static String getCloudUserId(Context context){
    	String userId = "";
    	User user = User.create(context);
    	User.Info info = user.getInfo();
        if (info != null) userId = info.userId;
        // When the stored id equals Config.USER_ID_INVALID, the IMEI from ToolUtil stands in as
        // the cloud user id.
        if (userId.equals(Config.USER_ID_INVALID))
        {
        	userId = ToolUtil.getIMEI(context);
        }
        return userId;
    }

    /**
     * 清除当前的偏好设置
     */
    public static void cleanPreference(Context context){
        // Turns all four switches off, both in Config and in stored preferences.
        disableCurrentAutoUpload(context);

        disableCurrentWifiInformation(context);

        disableCurrentMobileInformation(context);

        disableCurrentBattyInformation(context);
    }

    public static void setNetShowStatus(String s, Context context){
        // Only an empty string enables mobile uploads; any other value, including null, disables
        // them.
        if("".equals(s)){
            enableCurrentMobileInformation(context);
        } else {
            disableCurrentMobileInformation(context);
        }
    }

    public static final String USER_INFORMATION_LOCAL_KEY = "local_key";
    public static final String USER_INFORMATION_USER_EXPIRE = "user_expire";
    private static final String USER_INFORMATION_TYPE = "type";
    private static final String USER_INFORMATION_TOKEN = "token";
    public static final String USER_INFORMATION_USER_NAME = "user_name";
    public static final String USER_INFORMATION_EXTRA_DATA = "user_extradata";
    public static final String USER_INFORMATION_USER_ID = "camera_user_id";

    private static final String USER_INFORMATION_USER_ID_STR = "user_id_str";
}
