/*
 * Copies bundled data onto device storage: a raw resource becomes effect.db in the app's database
 * folder, and a texture zip from assets is copied into files/effect/installed/filter/texture,
 * unzipped there and then deleted. copyResourceData runs doCopyData only while a boolean flag in
 * private shared preferences is unset, so the asset copy repeats until one run succeeds.
 * AsyncUpdateListener declares callbacks for reporting whether an update is needed and how it
 * finished, with its duration.
 */
package us.renbenix.baby360.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.renbenix.lib.util.AssetsUtils;
import com.renbenix.lib.util.UnzipUtils;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import us.renbenix.baby360.R;

public final class UpdateAdapter {
    private static final String TAG = UpdateAdapter.class.getSimpleName();

    private static final String PACK_JSON = "/pack.json";
    /**
     * Chunk size, 8192 bytes, for each read in getContext.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    // 是否需要更新标识
    public static final String PG_EDIT_SDK_DATA_INIT = "PG_EDIT_SDK_DATA_INIT";

    /**
     * All members are static, so the class cannot be instantiated.
     */
    private UpdateAdapter() { }

    private static final String KEY_LIGHT_COLOR = "d76c0f4354ae1e34cb471e64f6419b56";
    private static final String PG_PREFERENCE_KEY_INIT_DATA = "pg_preference_key_init_data";

    /**
     * 更新异步数据回调
     */
    public interface AsyncUpdateListener {
        /**
         * 是否需要更新
         * @param need false不需要更新，true需要更新
         */
        void needUpdateAsync(boolean need);
        /**
         * 更新完成
         * @param succ false更新失败，true更新成功
         * @param costTime 耗时时间
         */
        void asyncUpdateFinish(boolean succ, long costTime);
    }

    /**
     * Uses the path of "shop.db" only to find the database directory, makes sure it exists, then
     * copies the raw resource effect into it as effect.db; any exception is printed and turns the
     * result into false.
     */
    public static boolean initDataByCopyDBFile(Context context){
        try {
            File dbName = context.getDatabasePath("shop.db");
            // The trailing separator is needed because file names are appended to this path by
            // plain string concatenation.
            String folderPath = dbName.getParentFile().getAbsolutePath() + File.separator;
            FileUtils.checkFolder(folderPath);

            long t = System.currentTimeMillis();
            GLogger.d(TAG, "Begin install default data: " + t + " folderPath =" + folderPath);

            GLogger.d(TAG, "t1: " + (System.currentTimeMillis() - t));

            FileUtils.copyToFile(
                    context.getResources().openRawResource(R.raw.effect),
                    new File(folderPath + "effect.db"));

            GLogger.d(TAG, "t4: " + (System.currentTimeMillis() - t));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将零碎的资源数据复制到文件系统：数据库，图标，纹理文件
     * @param context 上下文对象
     */
    public static boolean copyResourceData(Context context){
        boolean result = true;
        // The flag lives in a preferences file named PG_EDIT_SDK_DATA_INIT, under the same name in
        // lower case as its key.
        SharedPreferences shared = context.getSharedPreferences(PG_EDIT_SDK_DATA_INIT, Context.MODE_PRIVATE);
        boolean isInit = shared.getBoolean(PG_EDIT_SDK_DATA_INIT.toLowerCase(Locale.US), false);
        if (!isInit) {
            com.renbenix.lib.log.GLogger.i(TAG, "Do copy init data: db, icon, texture...");
            result = doCopyData(context);
            // 更新CopyData的状态，避免下次继续CopyData
            SharedPreferences.Editor editor = shared.edit();
            // Storing result rather than true means a failed copy leaves the flag false, so the
            // next call tries again.
            editor.putBoolean(PG_EDIT_SDK_DATA_INIT.toLowerCase(Locale.US), result);
            editor.commit();
        }
        // Already initialized means no work and a true result.
        return result;
    }

    /**
     * Builds both paths from the lower-cased folder name: for a folder named filter, asset
     * init/filter/texture/texture.zip is copied to <dir>/texture/texture.zip and unzipped beside
     * itself. Returns false only when an exception is thrown.
     */
    private static boolean copyAndUnzip(Context context, File dir) {
        try {
            final String assets = "init";
            String orderId = dir.getName().toLowerCase(Locale.US);
            File texture = new File(dir, "texture" + File.separator + "texture.zip");
            String copy = assets + File.separator + orderId + File.separator + "texture" + File.separator + "texture.zip";
            AssetsUtils.copyAssetsFileTo(context, copy, texture);
            GLogger.i("FUCK", "textureZip.exists()= "+ texture.exists() +" type = " + orderId + "   " + texture.getAbsolutePath());
            // If the copy produced no file, unzipping and deleting are skipped, yet the method
            // still returns true.
            if (texture.exists()) {
                UnzipUtils.unzip(texture.getAbsolutePath(), texture.getParentFile().getAbsolutePath() + File.separator);
                com.renbenix.lib.util.FileUtils.deleteFile(texture);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Target folder is files/effect/installed/filter; a false from copyAndUnzip is passed straight
     * back.
     */
    public static boolean doCopyData(Context context){
        File product = new File(context.getFilesDir(), "effect" + "/" + "installed");
        File filter = new File(product, "filter");

        if (!copyAndUnzip(context, filter)) return false;

        return true;
    }

    /**
     * Reads the stream to its end into memory and decodes the bytes as UTF-8; a read error ends
     * the loop and keeps whatever was already read.
     */
    private static String getContext(InputStream inputStream) {
        String context = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[BUFFER_SIZE];
        int i = 0;
        try {
            while ((i = inputStream.read(b)) != -1) {
                baos.write(b, 0, i);
            }
            baos.flush();
        } catch (Exception e) {
        }
        try {
            context = new String(baos.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return context;
    }

}
