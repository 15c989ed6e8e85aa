/*
 * Persists one baby's directory list as a JSON array in a file under the sandbox root, with an
 * in-memory copy per instance. The constructor loads the list at once from the sandbox file, or
 * from the same relative path in the app files directory when the sandbox file is empty or
 * missing. save writes the JSON and then replaces the memory copy. clear empties the sandbox file,
 * deletes the old-path file and leaves an empty list in memory.
 */
package us.renbenix.baby360.album.archive;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.renbenix.baby360.timeline.model.BabyDirectory;
import us.renbenix.baby360.utils.Statistics;

public class BabyDirectoryCache {
    public static final String TAG = BabyDirectoryCache.class.getName();
    public static final String FILE_PATH = "/baby_directories";
    /**
     * %s takes the baby id, so id b1 maps to /baby_directories/b1.json and a null id maps to
     * /baby_directories/null.json.
     */
    public static final String FILE_NAME = FILE_PATH + "/%s.json";

    private Context mContext;

    private String mBabyId;

    private List<BabyDirectory> mMemCache;

    public BabyDirectoryCache(Context context, String babyId) {
        mContext = context;
        mBabyId = babyId;
        // The sandbox folder is checked only when an id is given.
        if (!TextUtils.isEmpty(babyId)) {
            FileUtils.checkFolder(SandBoxConstants.SAND_BOX + FILE_PATH);
        }
        mMemCache = loadDirectories();
    }

    /**
     * 保存目录列表到文件
     */
    public void save(List<BabyDirectory> directoryList) {
        // A null list is ignored, leaving both the file and the memory copy untouched.
        if (directoryList == null) {
            return;
        }
        String json = new Gson().toJson(directoryList);
        saveToFile(json);
        mMemCache = directoryList;
    }

    /**
     * 清空目录列表的file
     */
    public void clear() {
        saveToFile("");
        new File(getPrevFilePath()).delete();
        mMemCache = new ArrayList<BabyDirectory>();
    }


    /**
     * mMemCache is set by the constructor, save and clear, so the reload branch runs only when an
     * earlier load produced null.
     */
    public List<BabyDirectory> getDirectories() throws JsonSyntaxException {
        if (mMemCache != null) {
            return mMemCache;
        }
        mMemCache = loadDirectories();
        return mMemCache;
    }

    /**
     * 从文件读取, 如果当前路径没有则读取旧路径
     */
    private List<BabyDirectory> loadDirectories() {
        String userInfo = getFromFile(getFilePath());
        // An empty current file also falls back to the old files-dir path, which clear() deletes.
        if (TextUtils.isEmpty(userInfo)) {
            userInfo = getFromFile(getPrevFilePath());
        }

        List<BabyDirectory> result;
        try {
            if (userInfo == null || TextUtils.isEmpty(userInfo)) {
                result = new ArrayList<BabyDirectory>();
            } else {
                Gson gson = new Gson();
                Type resultType = new TypeToken<List<BabyDirectory>>() {
                }.getType();
                result = gson.fromJson(userInfo, resultType);
            }
        } catch (JsonSyntaxException e) {
            Statistics.onThrowable(e);
            result = new ArrayList<BabyDirectory>();
        }
        return result;
    }

    /**
     * 保存内容到文件
     */
    private void saveToFile(String relation) {
        File file = new File(getFilePath());
        try {
            FileUtils.writeFileContent(file, relation);
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * 获取文件内容
     */
    private String getFromFile(String path) {
        File file = new File(path);

        String result = "";
        try {
            // A missing file reads as an empty string, which loadDirectories treats as an empty
            // list.
            if (!file.exists()) {
                result = "";
            } else {
                result = FileUtils.getFileContent(file);
            }
        } catch (IOException e) {
            Statistics.onThrowable(e);
        }
        return result;
    }

    private String getFilePath() {
        return SandBoxConstants.SAND_BOX + String.format(Locale.US, FILE_NAME, mBabyId);
    }

    private String getPrevFilePath() {
        return mContext.getFilesDir() + String.format(Locale.US, FILE_NAME, mBabyId);
    }
}
