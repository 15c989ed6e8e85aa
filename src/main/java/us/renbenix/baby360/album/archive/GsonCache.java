/*
 * Keeps one object of type T both in memory and as a Gson JSON file at getCacheDir() + "/" +
 * getCacheFileName(). Subclasses supply the type, the directory, the file name and the empty
 * default. The constructor creates the folder and loads the file at once. After that, save and
 * clear update the file and the memory copy together, and getObject serves the memory copy. A
 * missing, empty or malformed file yields createEmptyObject(), and I/O errors are only reported to
 * Statistics.
 */
package us.renbenix.baby360.album.archive;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import us.renbenix.baby360.utils.Statistics;

/**
 * base class for Gson cache
 *
 */
public abstract class GsonCache<T> {
    public final static String TAG = GsonCache.class.getName();
    private T mMemCache;
    /**
     * The abstract getters are called from here, so a subclass's overrides run before its own
     * constructor body and must not depend on its instance fields.
     */
    public GsonCache(){
        FileUtils.checkFolder(getCacheDir());
        mMemCache = loadObject();
    }
    protected abstract Type getObjectType();
    protected abstract T createEmptyObject();
    protected abstract String getCacheDir();
    protected abstract String getCacheFileName();

    public void save(T babyInfo){
        // Null is ignored entirely, so neither the file nor the memory copy is overwritten with
        // null.
        if (babyInfo != null){
            saveToFile(new Gson().toJson(babyInfo));
            mMemCache = babyInfo;
        }
    }
    public void clear() {
        saveToFile("");
        // The empty file written above makes a later loadObject agree with this fresh empty
        // object.
        mMemCache = createEmptyObject();
    }
    public T getObject() throws JsonSyntaxException{
        // Reloading from disk happens only when the memory copy is null. Otherwise the file is not
        // reread, even if something else changed it.
        if (mMemCache != null){
            return mMemCache;
        } else {
            mMemCache = loadObject();
            return mMemCache;
        }
    }
    private T loadObject() {
        String result = getFromFile(getFilePath());
        T obj;
        try {
            if (result == null || TextUtils.isEmpty(result)) {
                obj = createEmptyObject();
            } else {
                Gson gson = new Gson();
                obj = gson.fromJson(result, getObjectType());
            }
        }catch (JsonSyntaxException e){
            Statistics.onThrowable(e);
            obj = createEmptyObject();
        }
        return obj;
    }
    private void saveToFile(String jsonData) {
        File babyCoverCacheFile = new File(getFilePath());
        try {
            FileUtils.writeFileContent(babyCoverCacheFile, jsonData);
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    private String getFromFile(String filePath) {
        File file = new File(filePath);
        // A missing file returns "" instead of null, which loadObject then turns into
        // createEmptyObject().
        String content = "";
        try {
            if (file.exists()){
                content = FileUtils.getFileContent(file);
            }
        } catch (IOException e) {
            Statistics.onThrowable(e);
        }
        return content;
    }
    private String getFilePath() {
        return getCacheDir() + "/" + getCacheFileName();
    }
}
